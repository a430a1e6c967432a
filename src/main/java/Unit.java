/*
 * Drives short-lived attack objects and effects on a tile map, each set up by a numeric kind and,
 * for most kinds, a Monster record. A constructor sets position, direction and velocity, then
 * initState picks the kind's flags, sprite, ranges and damage. Each update runs in a fixed order:
 * the ending state, bounds and wall checks, movement by radius and height, the kind's own
 * behaviour, and spin animation. Damage goes through Game.applyHit, to Game.units when friendly
 * and otherwise to Game.player and Game.ally. setState(-1) starts the ending animation picked
 * through Game.actionIndices and, for dropping units, first deals an area hit.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Fields such as state, posX, posY, radius, height, layer, ticks, frameIndex and actionIndex are
 * inherited; move treats radius and height as the per-update x and y steps.
 */
public final class Unit extends MapObject {
    public int[] hitBox;  // checked against targets
    /**
     * Animation style set per kind in initState, from 1 to 5 in the branches that set it, and 0
     * when no branch does.
     */
    public byte animType = 0;
    public boolean drops = false;   // damages targets around it when destroyed
    public boolean flies = false;
    public boolean sneaky = false;  // passes through solid tiles
    public boolean isFriendly;  // hits Game.units when set, otherwise the player and partner
    public int dmg;             // damage applied per hit
    /**
     * isHitWall also uses it: rows above the map count as a wall only when spd is zero or less.
     */
    public int spd;             // added to the vertical speed each update
    public boolean isStatic = false;  // does not move on its own
    public int headingOffset;       // speed along the heading
    public int heading;             // angle of movement in degrees
    public int weaponIndex;         // picks the entry of Game.actionIndices used when destroyed
    /**
     * Passed to advanceFrameWrapTo by the spin step; initState sets 2 for kinds 7 and 17 and 4 for
     * kind 41.
     */
    public int animRate = 0;
    /**
     * Copied from mInfo.evadeCount or from pet slot 0's stats.hardHit depending on kind; kinds 11
     * and 12 set it to 0.
     */
    public int startFrame;
    /**
     * Per-kind range pair from initState: fixed numbers, mInfo.experience and mInfo.score, pet
     * stats, or for kind 8 a value from the scroll speed.
     */
    public int rangeMin;
    public int rangeMax;
    public byte frameOffset = 0;
    /**
     * Set per kind in initState; every branch that sets highlyAnimated sets it to false.
     */
    public boolean highlyAnimated;
    public boolean walkThrough;
    public boolean hitsAll;

    /**
     * These start false and are turned on only by the matching kinds in initState.
     */
    public boolean isAttack = false;
    public boolean isAOEAttack = false;
    /**
     * Turned on for kinds 11 and 12.
     */
    public boolean canWarp = false;

    /**
     * Supplies damage, startFrame and ranges; stays null with the positional stationary
     * constructor, so initState branches that read it need one of the other constructors.
     */
    public Monster mInfo = null;
    /**
     * Copied from mInfo.dropChance and mInfo.kills by the constructors that take a Monster, and 0
     * otherwise.
     */
    public int maxLife = 0;
    public int maxCount = 0;
    public boolean isMinion;        // skips movement on the first update

    public boolean spin = false; // advances its own animation each update

    static {
        int[] combinerColor = {
                0xFFFFFF,
                0xAFBCFF,
                0x2348FF
        };
    }

    // stationary units
    public Unit(int x, int y, byte type, byte direction, boolean friendly) {
        kind = (short) type;
        this.isFriendly = friendly;
        super.posX = x;
        super.posY = y;
        // Static units skip the position, floating and wall checks and never call accelerate or
        // move in update.
        this.isStatic = true;
        // The direction byte is kept in layer, which initState passes to setTransform or
        // setActionIndex for some kinds.
        this.layer = direction;
        // mInfo stays null and headingOffset and heading stay 0 here, so any setVelocity in
        // initState yields zero speed and kinds whose branch reads mInfo (1, 2, 10, 33, 34, 35,
        // 41) cannot use this constructor.
        initState();
    }

    /**
     * Builds a static unit around a given hitBox with damage and ranges from a Monster; posX and
     * posY are not set here.
     */
    public Unit(byte type, int[] hitBox, Monster mInfo, byte direction) {
        kind = (short) type;
        this.mInfo = mInfo;
        // dmg, maxLife and maxCount are read from mInfo first, so a null Monster throws a
        // NullPointerException at this point.
        this.dmg = this.mInfo.level;
        this.maxLife = this.mInfo.dropChance;
        this.maxCount = this.mInfo.kills;
        // Monster kinds 99 and 96 make the unit friendly; kind 96 on difficulty 2 also replaces
        // the damage with the player's level.
        if ( this.mInfo.kind == 99 ) {
            this.isFriendly = true;
        } else if ( this.mInfo.kind == 96 ) {
            if ( Game.difficulty == 2 ) {
                dmg = Game.player.level;
            }
            this.isFriendly = true;
        } else {
            this.isFriendly = false;
        }
        this.hitBox = hitBox;
        this.isStatic = true;
        this.layer = direction;
        initState();
    }

    // moving unit
    public Unit(int x, int y, byte type, int speed, int angle, byte direction, int weaponSpeed, Monster mInfo) {
        // isMinion makes the first update skip accelerate and move; update clears it at the end of
        // a full pass, so movement starts on the next update.
        this.isMinion = true;
        kind = (short) type;
        this.mInfo = mInfo;
        this.dmg = this.mInfo.level;
        this.maxLife = this.mInfo.dropChance;
        this.maxCount = this.mInfo.kills;
        // weaponSpeed becomes spd, the amount accelerate adds to height.
        this.spd = weaponSpeed;
        // Friendly for Monster kinds 99 and 96; unlike the hitBox constructor there is no
        // difficulty rule for damage here.
        if ( this.mInfo.kind != 99 && this.mInfo.kind != 96 ) {
            this.isFriendly = false;
        } else {
            this.isFriendly = true;
        }
        this.layer = direction;
        this.headingOffset = speed;
        this.heading = angle;
        // The velocity is computed from speed and angle before posX and posY are set; initState
        // recomputes it for kinds that call setVelocity again.
        setVelocity(this.headingOffset, this.heading);
        super.posX = x;
        super.posY = y;
        initState();
    }

    /**
     * Configures the unit from kind, and for kinds 1, 2 and 10 also from mInfo.kind; each branch
     * sets only what it lists, so skipped fields keep their defaults or constructor values, and
     * kinds with no case get no setup.
     */
    private void initState() {
        switch (kind) {
            case 1:
                animType = 1;
                // The Monster kind picks the preset: the listed kinds are attacks with fixed
                // ranges, while the default branch takes startFrame and both ranges from the
                // Monster.
                switch (mInfo.kind) {
                    case 4:
                        animType = 1;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 10;
                        rangeMax = 20;
                        highlyAnimated = false;
                        walkThrough = true;
                        hitsAll = false;
                        break;
                    case 5:
                        animType = 1;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 12;
                        rangeMax = 25;
                        highlyAnimated = false;
                        walkThrough = false;
                        hitsAll = true;
                        break;
                    case 6:
                        animType = 1;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 16;
                        rangeMax = 30;
                        highlyAnimated = false;
                        walkThrough = false;
                        hitsAll = false;
                        break;
                    case 7:
                        animType = 2;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 5;
                        rangeMax = 25;
                        highlyAnimated = false;
                        walkThrough = false;
                        hitsAll = false;
                        break;
                    case 8:
                        animType = 4;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 12;
                        rangeMax = 25;
                        highlyAnimated = false;
                        walkThrough = true;
                        hitsAll = false;
                        break;
                    case 9:
                        animType = 3;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 12;
                        rangeMax = 30;
                        highlyAnimated = false;
                        walkThrough = false;
                        hitsAll = false;
                        break;
                    case 14:
                        animType = 3;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 10;
                        rangeMax = 20;
                        highlyAnimated = false;
                        walkThrough = false;
                        hitsAll = false;
                        break;
                    case 16:
                        animType = 4;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 3;
                        rangeMax = 30;
                        // Kind 16 calls Game.shake(8) as soon as the unit is built, not when it
                        // hits.
                        Game.shake(8);
                        highlyAnimated = false;
                        walkThrough = true;
                        hitsAll = true;
                        break;
                    case 26:
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        // rangeMin is negative for this preset and rangeMax comes from
                        // mInfo.score.
                        rangeMin = -2;
                        rangeMax = mInfo.score;
                        highlyAnimated = false;
                        walkThrough = false;
                        hitsAll = false;
                        break;
                    case 39:
                        isAttack = true;
                        isAOEAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 0;
                        rangeMax = 25;
                        highlyAnimated = false;
                        walkThrough = true;
                        hitsAll = true;
                        break;
                    case 99:
                        // Ranges come from the first pet's stats; with no pet in slot 0,
                        // startFrame and both ranges stay 0.
                        if (Game.petScreen.getPetAt(0) != null) {
                            startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                            rangeMin = Game.petScreen.getPetAt(0).stats.knockback;
                            rangeMax = 20;
                        }
                        highlyAnimated = false;
                        walkThrough = false;
                        hitsAll = false;
                        break;
                    default:
                        startFrame = mInfo.evadeCount;
                        rangeMin = mInfo.experience;
                        rangeMax = mInfo.score;
                        highlyAnimated = false;
                        walkThrough = false;
                        hitsAll = false;
                        break;
                }
                break;
            case 2:
                // Kind 2 has its own animType per Monster kind, and its default falls back to
                // pet-slot stats like Monster kind 99 under kind 1.
                animType = 1;
                switch (mInfo.kind) {
                    case 4:
                        animType = 5;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 20;
                        rangeMax = 40;
                        highlyAnimated = false;
                        walkThrough = true;
                        hitsAll = false;
                        break;
                    case 5:
                        animType = 4;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 20;
                        rangeMax = 33;
                        highlyAnimated = false;
                        walkThrough = true;
                        hitsAll = true;
                        break;
                    case 7:
                        animType = 4;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 15;
                        rangeMax = 28;
                        highlyAnimated = false;
                        walkThrough = true;
                        hitsAll = false;
                        break;
                    case 14:
                        animType = 5;
                        isAttack = true;
                        startFrame = mInfo.evadeCount;
                        rangeMin = 20;
                        rangeMax = 40;
                        highlyAnimated = false;
                        walkThrough = true;
                        hitsAll = false;
                        break;
                    default:
                        if (Game.petScreen.getPetAt(0) != null) {
                            startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                            rangeMin = Game.petScreen.getPetAt(0).stats.knockback;
                            rangeMax = 20;
                        }
                        highlyAnimated = false;
                        walkThrough = false;
                        hitsAll = false;
                        break;
                }
                break;
            case 3:
                animType = 3;
                isAttack = true;
                isAOEAttack = true;
                // Guarded pet read: startFrame stays 0 when slot 0 is empty, while the ranges are
                // fixed.
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMax = 20;
                rangeMin = 2;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                break;
            case 5:
                animType = 1;
                isAttack = true;
                // Unlike the guarded branches, this reads pet slot 0 without a null check, so kind
                // 5 needs a pet there.
                startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 3;
                rangeMax = 22;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                break;
            case 6:
                animType = 2;
                if (Game.petScreen.getPetAt(0) != null) {
                    startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                    rangeMin = Game.petScreen.getPetAt(0).stats.knockback;
                    rangeMax = Game.petScreen.getPetAt(0).stats.floating;
                }
                highlyAnimated = false;
                walkThrough = false;
                hitsAll = false;
                break;
            case 7:
                isAttack = true;
                spin = true;
                // Uses the first bullet sheet and the direction in layer as its transform; flies
                // makes update check Game.isFloating instead of Game.validatePosition.
                super.setSprite(Game.bulletSheets[0]);
                this.weaponIndex = 6;
                setVelocity(this.headingOffset, this.heading);
                this.rangeMin = 5;
                this.rangeMax = 30;
                this.highlyAnimated = false;
                this.walkThrough = false;
                this.hitsAll = false;
                setTransform(layer);
                animRate = 2;
                this.flies = true;
                break;
            case 8:
                isAttack = true;
                isAOEAttack = true;
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                // Range scales with scroll speed: a scrollSpeed of 640 gives 640 >> 7 = 5, times 4
                // = 20.
                rangeMax = (Game.scrollSpeed >> 7) * 4;
                rangeMin = 1;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                break;
            case 10:
                // Starts from the Monster's values, then Monster kinds 15, 17 and 27 override
                // sprite, ranges or weaponIndex; update calls seekTarget for this kind.
                spin = true;
                startFrame = mInfo.evadeCount;
                rangeMin = mInfo.experience;
                rangeMax = mInfo.score;
                highlyAnimated = false;
                walkThrough = false;
                hitsAll = false;
                switch (mInfo.kind) {
                    case 15:
                        isAttack = true;
                        rangeMin = 4;
                        rangeMax = 20;
                        super.setSprite(Game.sprites[8]);
                        setActionIndex(13);
                        this.weaponIndex = 0;
                        break;
                    case 17:
                        isAttack = true;
                        rangeMin = 1;
                        rangeMax = 20;
                        super.setSprite(Game.sprites[10]);
                        setActionIndex(13);
                        this.weaponIndex = 0;
                        break;
                    case 27:
                        super.setSprite(Game.bulletSheets[6]);
                        this.weaponIndex = 4;
                        break;
                    default:
                        break;
                }
                setVelocity(this.headingOffset, this.heading);
                setTransform(layer);
                break;
            case 11:
                // Fixed damage 5; the hitBox is taken from the sprite's transformed box 0, so
                // setSprite must run first, and the direction in layer becomes the action index.
                dmg = 5;
                canWarp = true;
                isAOEAttack = true;
                isAttack = true;
                spin = true;
                startFrame = 0;
                rangeMin = 0;
                rangeMax = 50;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = false;
                super.setSprite(Game.sheets[4]);
                this.hitBox = super.getTransformedBox(0, true, true);
                setActionIndex(layer);
                break;
            case 12:
                // Fixed damage 50; unlike kind 11 it sets no hitBox and keeps the one given by the
                // constructor, which the default branch of update attacks with.
                dmg = 50;
                isAOEAttack = true;
                canWarp = true;
                isAttack = true;
                spin = true;
                startFrame = 0;
                rangeMin = 0;
                rangeMax = 50;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = false;
                super.setSprite(Game.sheets[5]);
                break;
            case 16:
                isAttack = true;
                // sneaky lets isHitWall ignore solid tiles, and the transform is fixed at 6
                // instead of taken from layer.
                sneaky = true;
                isAOEAttack = true;
                spin = true;
                super.setSprite(Game.bulletSheets[4]);
                this.weaponIndex = 0;
                setVelocity(this.headingOffset, this.heading);
                this.rangeMin = 0;
                this.rangeMax = 30;
                this.highlyAnimated = false;
                this.walkThrough = true;
                this.hitsAll = true;
                setTransform((byte) 6);
                break;
            case 17:
                // A zero headingOffset makes setVelocity give no motion; damage copies
                // Game.player.range, and ticks starts from Game.randomRange(101, 150), which
                // render compares against 100.
                headingOffset = 0;
                ticks = Game.randomRange(101, 150);
                dmg = Game.player.range;
                isAttack = true;
                sneaky = true;
                isAOEAttack = true;
                spin = true;
                super.setSprite(Game.bulletSheets[2]);
                this.weaponIndex = 5;
                setVelocity(this.headingOffset, this.heading);
                this.rangeMin = 0;
                this.rangeMax = 20;
                this.highlyAnimated = false;
                this.walkThrough = false;
                this.hitsAll = true;
                setTransform((byte) 4);
                animRate = 2;
                break;
            case 18:
                // drops makes setState(-1) deal an area hit with the sprite's box 1 before the
                // ending animation.
                drops = true;
                isAttack = true;
                spin = true;
                super.setSprite(Game.bulletSheets[1]);
                this.weaponIndex = 7;
                setVelocity(this.headingOffset, this.heading);
                this.rangeMin = 1;
                this.rangeMax = 25;
                this.highlyAnimated = false;
                this.walkThrough = false;
                this.hitsAll = false;
                setTransform(layer);
                break;
            case 19:
                sneaky = true;
                isAttack = true;
                isAOEAttack = true;
                spin = true;
                super.setSprite(Game.bulletSheets[4]);
                this.weaponIndex = 7;
                setVelocity(this.headingOffset, this.heading);
                this.rangeMin = 0;
                this.rangeMax = 30;
                this.highlyAnimated = false;
                this.walkThrough = false;
                this.hitsAll = true;
                setTransform(layer);
                break;
            case 33:
                spin = true;
                super.setSprite(Game.bulletSheets[14]);
                this.weaponIndex = 1;
                setVelocity(this.headingOffset, this.heading);
                // updateFacing runs after the velocity is set and picks a sprite action from
                // heading in 18-degree slices; kinds 34 and 35 share the sheet but skip this step.
                updateFacing();
                startFrame = mInfo.evadeCount;
                rangeMin = mInfo.experience;
                rangeMax = mInfo.score;
                highlyAnimated = false;
                walkThrough = false;
                hitsAll = false;
                break;
            case 34:
            case 35:
                spin = true;
                super.setSprite(Game.bulletSheets[14]);
                this.weaponIndex = 1;
                setVelocity(this.headingOffset, this.heading);
                startFrame = mInfo.evadeCount;
                rangeMin = mInfo.experience;
                rangeMax = mInfo.score;
                highlyAnimated = false;
                walkThrough = false;
                hitsAll = false;
                break;
            case 40:
                // Kinds 40 and 49 to 56 are timed effects: update fires them on chosen frames,
                // ends them when their animation wraps, and does not end them on wall hits.
                isAttack = true;
                spin = true;
                super.setSprite(Game.fireSheet);
                this.weaponIndex = 0;
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 10;
                rangeMax = 15;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                break;
            case 41:
                isAttack = true;
                sneaky = true;
                spin = true;
                // face towards the player
                if (posX > Game.player.posX) {
                    layer = 2;
                    heading = 180;
                } else {
                    layer = 0;
                    heading = 0;
                }
                super.setSprite(Game.bulletSheets[16]);
                this.weaponIndex = 4;
                // Velocity is computed after the heading choice above, so headingOffset is applied
                // toward the player's side: 180 degrees with layer 2 when the unit is right of the
                // player, else 0 with layer 0.
                setVelocity(this.headingOffset, this.heading);
                startFrame = mInfo.evadeCount;
                rangeMin = 0;
                rangeMax = 30;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                setTransform(layer);
                animRate = 4;
                break;
            case 48:
                animType = 4;
                isAttack = true;
                // Like kind 5, this reads pet slot 0 without a null check, so kind 48 needs a pet
                // there.
                startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 16;
                rangeMax = 10;
                highlyAnimated = false;
                walkThrough = false;
                hitsAll = false;
                break;
            case 49:
                isAttack = true;
                spin = true;
                super.setSprite(Game.iceSheet);
                this.weaponIndex = 0;
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 2;
                rangeMax = 20;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                setTransform(layer);
                break;
            case 50:
                isAttack = true;
                spin = true;
                super.setSprite(Game.lightSheet);
                this.weaponIndex = 0;
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 2;
                rangeMax = 20;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                break;
            case 51:
                isAttack = true;
                spin = true;
                super.setSprite(Game.lightSheet);
                setActionIndex(1);
                this.weaponIndex = 0;
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 10;
                rangeMax = 15;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                break;
            case 52:
            case 55:
                isAttack = true;
                spin = true;
                super.setSprite(Game.iceSheet);
                // Kinds 52 and 55 start on an action from Game.randomRange(1, 2); update treats
                // any nonzero action as the travelling phase until a wall hit switches to action
                // 0.
                setActionIndex(Game.randomRange(1, 2));
                this.weaponIndex = 0;
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 2;
                rangeMax = 20;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                setTransform(layer);
                break;
            case 53:
                isAttack = true;
                spin = true;
                super.setSprite(Game.fireSheet);
                this.weaponIndex = 0;
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 0;
                rangeMax = 20;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                break;
            case 54:
                isAttack = true;
                spin = true;
                super.setSprite(Game.lightSheet);
                setActionIndex(2);
                this.weaponIndex = 0;
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 0;
                rangeMax = 20;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                break;
            case 56:
                isAttack = true;
                spin = true;
                super.setSprite(Game.bulletSheets[2]);
                this.weaponIndex = 0;
                if (Game.petScreen.getPetAt(0) != null) startFrame = Game.petScreen.getPetAt(0).stats.hardHit;
                rangeMin = 10;
                rangeMax = 15;
                highlyAnimated = false;
                walkThrough = true;
                hitsAll = true;
                setTransform(layer);
                break;
            case 76:
                isAttack = true;
                spin = true;
                super.setSprite(Game.bulletSheets[2]);
                this.weaponIndex = 5;
                setVelocity(this.headingOffset, this.heading);
                this.rangeMin = 5;
                this.rangeMax = 18;
                this.highlyAnimated = false;
                this.walkThrough = false;
                this.hitsAll = false;
                setTransform(layer);
                this.flies = true;
                break;
            default:
                break;
        }
    }

    /**
     * Splits speed along angle into an x step in radius and a y step in height; the product is
     * shifted right 14 bits, dividing by 16384, so a trig value of 16384 with speed 10 gives a
     * step of 10, and negative products round down.
     */
    private void setVelocity(int speed, int angle) {
        super.radius = (Game.cos(angle) * speed) >> 14;
        super.height = (Game.sin(angle) * speed) >> 14;
    }

    /**
     * Draws at the screen position from getScreenX and getScreenY; kind 17 is not drawn while
     * ticks is 100 or more.
     */
    public final void render(Graphics g) {
        if ( kind == 17 ) {
            if ( ticks >= 100 ) {
                return;
            }
        }
        this.paint(g, getScreenX(), getScreenY());
    }

    /**
     * Runs one step and returns true only when a moving unit fails its floating or position check,
     * or a static kind 11 or 12 is no longer floating; every other path returns false.
     */
    public final boolean update() {
        // A unit in state -1 only plays its animation; once the frames wrap it becomes -2 and
        // nothing else runs this update.
        if ( state == -1 ) {
            if (super.advanceFrameWrapped()) {
                setState((byte) -2);
            }
            return false;
        }

        if ( !isStatic ) {
            // Flying units must stay floating and others must keep a valid position; failing
            // either sets state -2 and returns true at once.
            if ( flies ) {
                if ( !Game.isFloating(this) ) {
                    setState((byte) -2);
                    return true;
                }
            } else {
                if ( !Game.validatePosition(this) ) {
                    setState((byte) -2);
                    return true;
                }

            }

            // hitting a wall ends most kinds
            if ( state != -1 ) {
                // Kinds 40 and 49 to 56 ignore walls here, with 52 and 55 checking walls in their
                // own branch below; other kinds enter state -1 and return, skipping this update's
                // movement.
                if ( isHitWall() ) {
                    switch (kind) {
                        case 40:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56: {
                            break;
                        }
                        default: {
                            setState((byte) -1);
                            return false;
                        }
                    }
                }
            }
        } else {
            // Static kinds 11 and 12 return true without changing state once Game.isFloating
            // fails; other static kinds go on.
            switch (kind) {
                case 11:
                case 12: {
                    if (!Game.isFloating(this)) {
                        return true;
                    }
                    break;
                }
            }
        }

        if ( !isStatic ) {
            // accelerate runs before move, so the vertical step already includes spd on the same
            // update.
            if (!isMinion) {
                accelerate();
                move();
            }
        }
        // update
        switch ( kind ) {
            // Kind 10 hits the first target it touches and then enters state -1.
            case 10:
                seekTarget();
                break;
            // Kind 11 damages every target it overlaps on each update and has no ending of its own
            // here.
            case 11:
                fireAtTargets();
                break;
            case 40:
            case 53:
            case 56:
                // frameIndex is checked before advancing, so the hit lands on the update that
                // shows frame 2, and each touching target takes dmg once per such update.
                if ( frameIndex == 2 ) {
                    fireAtTargets();
                }
                if ( super.advanceFrameWrapped() ) {
                    setState((byte)-2);
                }
                break;
            case 49:
                if ( frameIndex == 4 ) {
                    fireAtTargets();
                }
                if (frameIndex == 8) {
                    fireAtTargets();
                }
                if ( super.advanceFrameWrapped() ) {
                    setState((byte) -2);
                }
                break;
            case 50:
            case 51:
                // Even frames fire: frames 0, 2, 4 and so on each deal a hit.
                if ( frameIndex % 2 == 0 ) {
                    fireAtTargets();
                }
                if ( super.advanceFrameWrapped() ) {
                    setState((byte)-2);
                }
                break;
            case 52:
                // Kind 52 fires every other tick in both phases, counted by ticks, which this
                // branch increments at the end.
                if (ticks % 2 == 0) {
                    fireAtTargets();
                }
                if ( actionIndex == 0 ) {
                    if (super.advanceFrameWrapped()) {
                        setState((byte)-2);
                    }
                } else {
                    // While travelling, the speed grows by Game.random(2) whenever it is under a
                    // fresh Game.random(23); the new velocity applies from the next update because
                    // move already ran.
                    if (headingOffset < Game.random(23)) {
                        headingOffset += Game.random(2);
                    }
                    setVelocity(headingOffset, heading);
                    // On a wall the unit switches to action 0, stops, and is lifted by up to
                    // rowOffset; with posY >> 7 at 50, rowOffset is 50 % 24 + 1 = 3. state is
                    // written directly, so setState's drop hit and ending animation do not run.
                    if (isHitWall()) {
                        setActionIndex(0);
                        state = 0;
                        height = 0;
                        radius = 0;
                        int rowOffset = (super.posY >> 7) % 24 + 1;
                        super.posY -= Game.random(rowOffset);
                        // ticks restarts at 0 so the landed phase counts afresh.
                        ticks = 0;
                    }
                }
                ticks++;
                break;
            case 54:
                if ( frameIndex == 3 ) {
                    fireAtTargets();
                }
                if ( super.advanceFrameWrapped() ) {
                    setState((byte)-2);
                }
                break;
            case 55:
                if (actionIndex == 0) {
                    if ( frameIndex == 5 ) {
                        fireAtTargets();
                    }
                    if ( super.advanceFrameWrapped() ) {
                        setState((byte)-2);
                    }
                } else {
                    // While travelling, kind 55 fires only every fourth tick; once landed it fires
                    // on frame 5 and ends when its frames wrap.
                    if (ticks % 4 == 0) {
                        fireAtTargets();
                    }
                    if (headingOffset < Game.random(23)) {
                        headingOffset += Game.random(2);
                    }
                    setVelocity(headingOffset, heading);
                    if (isHitWall()) {
                        setActionIndex(0);
                        state = 0;
                        height = 0;
                        radius = 0;
                        int rowOffset = (super.posY >> 7) % 24 + 1;
                        super.posY -= Game.random(rowOffset);
                        ticks = 0;
                    }
                }
                ticks++;
                break;
            // Every kind without its own case hits once with its hitBox and then disappears
            // straight away (state -2), without a death animation.
            default: {
                this.attackTargets();
                setState((byte)-2);
                break;
            }
        }

        // Spin units advance their frames with animRate unless listed below, where 40 and 49 to 56
        // already stepped frames above; a unit that entered state -1 this update is left to its
        // ending animation.
        if ( spin && state != -1 ) {
            switch (kind) {
                case 12:
                case 16:
                case 19:
                case 40:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56: {
                    break;
                }
                default: {
                    this.advanceFrameWrapTo(this.animRate);
                    break;
                }
            }
        }
        // Clearing isMinion here lets movement start on the next update; the early returns above
        // leave it set.
        isMinion = false;
        return false;
    }

    /**
     * Maps heading to an action index in 18-degree slices offset by 6 degrees: heading 0 gives 6
     * and index 0, heading 15 gives 21 and index 1, and heading -10 gives -4, brought to 356 and
     * index 19.
     */
    private void updateFacing() {
        int tempH = heading + 6;
        // Values of 360 and above drop whole turns, so 366 becomes 6.
        if ( tempH >= 360 ) {
            tempH = tempH - ((tempH / 360) * 360);
        } else if ( tempH < 0 ) {
            tempH = Math.abs(tempH);
            tempH = 360 - (tempH - ((tempH / 360) * 360));
        }
        setActionIndex(tempH / 18);
    }

    /**
     * Deals dmg once to each target whose box 0 overlaps hitBox, so hitBox must be set before this
     * runs.
     */
    private void attackTargets() {
        if ( isFriendly ) {
            byte searched = 0;
            // The loop counts non-null slots, including those in state -1, and stops once
            // Game.unitLimit of them have been seen, so later slots are not scanned.
            for (byte i = 0; i < Game.units.length; i++) {
                if ( Game.units[i] != null ) {
                    if ( Game.units[i].state != -1 ) {
                        int[] targetBox = Game.units[i].getTransformedBox(0, true, true);
                        if ( SpriteAnimator.boxesOverlap(hitBox, targetBox) ) {
                            Game.applyHit(Game.units[i], dmg, this);
                        }
                    }
                    searched++;
                }
                if (searched >= Game.unitLimit) {
                    return;
                }
            }
        } else {
            // Hostile units test only the player and the ally, each when present and not in state
            // -1; both can be hit by the same call.
            if ( Game.player != null ) {
                if (Game.player.state != -1) {
                    int[] targetBox = Game.player.getTransformedBox(0, true, true);
                    if (SpriteAnimator.boxesOverlap(hitBox, targetBox)) {
                        Game.applyHit(Game.player, dmg, this);
                    }
                }
            }
            if ( Game.ally != null ) {
                if (Game.ally.state != -1) {
                    int[] targetBox = Game.ally.getTransformedBox(0, true, true);
                    if (SpriteAnimator.boxesOverlap(hitBox, targetBox)) {
                        Game.applyHit(Game.ally, dmg, this);
                    }
                }
            }
        }
    }

    /**
     * Adds spd to height while height is below a draw from Game.random(23), then caps it at
     * another draw; each comparison uses a fresh draw, so the limit varies between updates.
     */
    private void accelerate() {
        if ( height < Game.random(23) ) {
            height += spd;
            if (height > Game.random(23)) {
                height = Game.random(23);
            }
        }
    }

    /**
     * Unlike fireAtTargets, stops after the first hit and puts the unit into state -1, so it
     * damages one target at most.
     */
    private void seekTarget() {
        if ( isFriendly ) {
            byte searched = 0;
            for (byte i = 0; i < Game.units.length; i++) {
                if ( Game.units[i] != null ) {
                    // Targets in state -1 or 7 are passed over, as are targets for which
                    // Game.hasShield is true unless this unit's kind is 27; collision uses box 0
                    // of both sprites.
                    if ( Game.units[i].state != -1 && Game.units[i].state != 7
                            && (!Game.hasShield(Game.units[i]) || kind == 27)
                            && collidesWithAnimator(0, Game.units[i], 0) ) {
                        Game.applyHit(Game.units[i], dmg, this);
                        setState((byte) -1);
                        return;
                    }
                    searched++;
                }
                if (searched >= Game.unitLimit) {
                    return;
                }
            }
        } else {
            // The player is checked before the ally, so when both touch only the player is hit.
            if ( Game.player != null && Game.player.state != -1 && collidesWithAnimator(0, Game.player, 0) ) {
                Game.applyHit(Game.player, dmg, this);
                setState((byte) -1);
                return;
            }
            if ( Game.ally != null && Game.ally.state != -1 && collidesWithAnimator(0, Game.ally, 0) ) {
                Game.applyHit(Game.ally, dmg, this);
                setState((byte) -1);
                return;
            }
        }
    }

    /**
     * Hits every touching target without ending the unit; how often it fires is decided by the
     * update branch that calls it.
     */
    private void fireAtTargets() {
        if ( isFriendly ) {
            byte searched = 0;
            for (byte i = 0; i < Game.units.length; i++) {
                if ( Game.units[i] != null ) {
                    if ( Game.units[i].state != -1 && collidesWithAnimator(0, Game.units[i], 0) ) {
                        // Before the hit, kinds 17 and 21 slow to a Game.random(3) speed while
                        // ticks is under 10, and kind 25 zeroes its x step.
                        switch (kind) {
                            case 17:
                            case 21:
                                if ( ticks < 10 ) {
                                    headingOffset = Game.random(3);
                                    setVelocity(headingOffset, heading);
                                }
                                break;
                            case 25:
                                super.radius = 0;
                                break;
                            default:
                                break;
                        }
                        Game.applyHit(Game.units[i], dmg, this);
                    }
                    searched++;
                }
                if (searched >= Game.unitLimit) {
                    return;
                }
            }
        } else {
            if ( Game.player != null && Game.player.state != -1 && collidesWithAnimator(0, Game.player, 0) ) {
                Game.applyHit(Game.player, dmg, this);
            }
            if ( Game.ally != null && Game.ally.state != -1 && collidesWithAnimator(0, Game.ally, 0) ) {
                Game.applyHit(Game.ally, dmg, this);
            }
        }
    }

    /**
     * Adds the x and y steps to the position; isHitWall reads positions shifted right by 7.
     */
    private void move() {
        super.posX += super.radius;
        super.posY += super.height;
    }

    /**
     * Stores the new state; only -1 has side effects.
     */
    public final void setState(byte id) {
        this.state = id;
        switch (id) {
            case -1:
                // A dropping unit first switches hitBox to the sprite's box 1 for good and hits
                // everything in it, with kind 24 also calling Game.shake(8).
                if ( drops ) {
                    this.hitBox = super.getTransformedBox(1, true, true);
                    this.attackTargets();
                    if (kind == 24) {
                        Game.shake(8);
                    }
                }
                // The action is reset to 0 and then set to the entry of Game.actionIndices picked
                // by weaponIndex, which update's state -1 branch plays until it wraps.
                super.setActionIndex(0);
                super.setActionIndex(Game.actionIndices[weaponIndex]);
                break;
            default:
                break;
        }
    }

    /**
     * Converts the position to a tile cell by shifting right 7 and dividing by 24, then reports a
     * hit when the cell is off the map or, for non-sneaky units, holds a tile value above 32; posX
     * 6144 gives 48 and column 2.
     */
    private boolean isHitWall() {
        boolean flagHit = false;
        // Division truncates toward zero, so a shifted y from -1 to -23 still gives row 0; only
        // -24 and below give a negative row.
        int tempY = (super.posY >> 7);
        tempY = tempY / 24;
        int tempX = (super.posX >> 7);
        tempX = tempX / 24;
        // Width is read from row 0, so the map needs a first row and later rows at least as wide.
        if ( tempX > Game.tileMap[0].length - 1 ) {
            flagHit = true;
        } else if ( tempX < 0 ) {
            flagHit = true;
        } else if ( tempY > Game.tileMap.length - 1 ) {
            flagHit = true;
        } else if ( tempY < 0 ) {
            // Above the top edge the row clamps to 0 and counts as a wall only when spd is 0 or
            // less, so a unit with positive spd is tested against row 0 instead.
            tempY = 0;
            if ( spd <= 0 ) {
                flagHit = true;
            }
        }
        // Reached only for in-map cells, so the index is in range; tileMap is indexed by row
        // first, then column.
        if ( !flagHit ) {
            if (!sneaky) {
                if (Game.tileMap[tempY][tempX] > 32) {
                    flagHit = true;
                }
            }
        }
        return flagHit;
    }
}

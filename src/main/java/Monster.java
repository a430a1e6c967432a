/*
 * Represents one map actor (enemy, ally or scripted figure). It holds the actor's stats and AI
 * counters, runs one behaviour step per tick, applies gravity and tile collision, and draws the
 * actor with its shadow, health bar and hurt icon. posX and posY are fixed-point values with 7
 * fractional bits: every map test shifts them right by 7 to get pixels, then divides by the
 * 24-pixel tile size to index Game.tileMap. update() passes movement to ActorMover according to
 * kind and aiMode, then applyGravity() resolves jumps and falls through checkCollision(), which
 * snaps posY and may change state. A dying actor passes through state -1 and then state -2.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends MapObject
{
    // --- Identity & location ---
    public int     originX;            // 出生坐标（水平移动目标）
    /**
     * Read only once the actor has died: update() adds spawnY * Game.rewardMultiplier to the
     * score, for example 50 * 2 = 100.
     */
    public int     spawnY;

    public boolean isAlly;
    /**
     * Set from Game.itemName(kind). drawHealthBar draws it above the bar for every kind except 99,
     * and the two-argument constructor never sets it.
     */
    public String  label           = null;

    // --- Stats ---
    public int     hp;                 // 当前血量
    /**
     * Divisor for the health bar fill, so it must be non-zero whenever drawHealthBar runs. The
     * fill stays inside the frame only while hp is between 0 and maxHp.
     */
    public int     maxHp;              // 最大血量
    public int     attackPower;
    public int     defense;
    public int     speed;
    public int     score;
    public int     experience;
    public int     gold;
    public int     dropChance;
    public int     level;
    public int     kills;
    public int     range;
    public int     stamina;
    public int     evadeCount;
    public int     luck;
    /**
     * accelerate() adds this to height on each airborne tick, and canWalkAhead() adds accel >> 7
     * pixels to its feet probe. When accel is 0 or less, a grounded actor that loses support sets
     * isAttacking instead of starting to fall.
     */
    public int     accel;              // 下落加速度
    /**
     * Jump strength. jump() sets height to -Game.random(energy), or to energy + 5 when crouching.
     * For kind 39, each landing subtracts skillTable[3][0], and a landing that does not bounce
     * restores energy to maxEnergy.
     */
    public int     energy;
    public int     maxEnergy;
    /**
     * update() lowers this by one per live tick while it is positive.
     */
    public byte    hurtTimer;

    // --- Sprite & hitbox ---
    public byte    frameCount      = 0;
    public byte    spawnIndex;
    public byte    spawnCount;
    /**
     * halfWidth and halfHeight are whole pixels, not fixed-point. They are added to posX >> 7 and
     * posY >> 7 before the division by 24.
     */
    public int     halfWidth;          // 碰撞点X
    public int     halfHeight;         // 碰撞点Y

    public byte[]  comboFrames    = null;
    public byte[]  animationData  = null;
    public byte[][] hitboxes      = null;
    public int[][] routes         = null;
    /**
     * For kind 39, checkCollision reads skillTable[3][0] on every landing, so such actors need at
     * least four rows.
     */
    public short[][] skillTable   = null;

    // 血条渲染
    public int     healthBarTimer = 10;
    /**
     * drawHealthBar clears this each time healthBarTimer runs down to 0 and is reset to 10.
     */
    public boolean flashing       = false;

    public boolean isDead         = false;
    /**
     * At 0, update() runs the kind's behaviour or the aiMode behaviour. A positive value skips the
     * behaviour and counts down by one per tick. A negative value sends most kinds to
     * ActorMover.updateMonster instead.
     */
    public int     stunTimer      = 0;
    /**
     * Only element 0 is used here. markHit sets it, resetHit clears it, and draw reads it for
     * every visible kind other than 90 and 99, so the array must exist before such an actor is
     * drawn.
     */
    public boolean[] hitFlags     = null;

    // 状态机
    public byte    prevAction;
    /**
     * Index into Game.actionIndices that selects the dying action for every kind except 35, 36 and
     * 37.
     */
    public int     idleAnim;
    /**
     * isReady() becomes true only once cooldown is strictly above this limit.
     */
    public int     cooldownLimit;
    public int     cooldown       = 0;
    public byte    savedAction;
    public boolean isAttacking;
    public boolean isJumping       = false;
    public boolean isCrouching     = false;
    /**
     * Used only by kind 99 in applyGravity: when it is above 9 - 4 * Game.tableRow, the scroll
     * speed gets an extra boost as the actor walks off an edge.
     */
    public int     moveCounter;
    /**
     * While this is non-zero, applyGravity returns at once, so the actor neither falls nor runs
     * landing checks. update() counts it down by one per tick.
     */
    public byte    pauseTimer     = 0;
    public byte    shotAction;
    public int     turnCounter;
    /**
     * Used by kinds that have no branch of their own. update() calls updateAlert for 0,
     * updateReturn for 1 and updateWait for 2, and runs no behaviour for any other value.
     */
    public byte    aiMode         = 0;
    /**
     * When set, the next non-attacking tick calls wander() after gravity and then clears the flag.
     */
    public boolean pendingReset   = false;
    /**
     * setState clears this whenever the new state is anything but 42, so the lock survives only
     * while the actor stays in state 42.
     */
    public boolean isLocked       = false;

    public byte    turnFlag       = 0;
    public byte    cornerFlag     = 0;
    public byte    restFlag       = 0;

    public boolean isSilent       = false;

    // 连击计数
    public int     maxCombo       = 20;
    /**
     * markHit raises this and resetHit zeroes it. draw shows a text line above the actor once it
     * exceeds maxCombo, which means 21 hits with the default of 20.
     */
    public int     comboCount     = 0;
    public int     pushCount      = 0;

    public byte[]  stepSeq;
    public byte    waitTimer;
    /**
     * Rolled in the first constructor and copied into waitTimer as its starting value.
     */
    public byte    aggression;
    public byte    hitIconFrame   = 0;
    public int     waitCounter    = 0;
    public int     speedStep;
    public byte    slideLock      = 0;
    public byte    faction;

    // === Constructors ===

    public Monster(int tileX, int tileY, short monsterType, byte initialLayer, boolean ally, int reservedValue, int speedValue)
    {
        // The fields taken from the arguments are already set when GameConfig.initMonsterByType
        // runs below, so the per-kind setup can read kind, position, layer and speed.
        isAlly   = ally;
        reserved = reservedValue;
        kind     = monsterType;
        posX     = Game.random(tileX);
        // Stores the starting posX so that patrol() can keep the walk within 60 pixels on either
        // side of it.
        originX  = posX;
        posY     = Game.random(tileY);
        layer    = initialLayer;
        speed    = speedValue;

        GameConfig.initMonsterByType(this);

        // Hidden actors skip this block, so they get no initial state, jitter or wait values from
        // this constructor.
        if (!Game.isHidden(this))
        {
            // setState(1) runs before prevAction is copied, so prevAction starts out equal to the
            // initial state.
            setState((byte)1);
            pushCount += Game.randomRange(-3, 3);
            prevAction = state;
            // aggression is drawn from Game.randomRange(10, 50), and waitTimer starts at the same
            // value.
            aggression  = (byte) Game.randomRange(10, 50);
            waitTimer  = aggression;
            // On level 76, every kind except 34 starts in aiMode 1, so update() calls
            // ActorMover.updateReturn instead of updateAlert.
            if (Game.currentLevel == 76 && kind != 34)
            {
                aiMode = 1;
            }
        }
        label = Game.itemName(kind);

        // Kind 93 has its transform forced to 0 after setup, whatever layer was passed in.
        if (kind == 93)
        {
            setTransform((byte)0);
        }
    }

    public Monster(int pixelX, int pixelY)
    {
        // Builds the kind-99 actor, which draw() renders part by part through drawParts. It gets
        // no label, which matches drawHealthBar skipping the label for kind 99. It does not call
        // setState.
        stepSeq = new byte[]{0, 0};
        posX = Game.random(pixelX);
        posY = Game.random(pixelY);
        kind  = 99;
        GameConfig.initMonsterByType(this);
    }

    public Monster(int pixelX, int pixelY, short type)
    {
        // Same as the kind-99 constructor, but with a kind chosen by the caller and a label. Like
        // that constructor, it never calls setState.
        stepSeq = new byte[]{0, 0};
        posX = Game.random(pixelX);
        posY = Game.random(pixelY);
        kind  = type;
        GameConfig.initMonsterByType(this);
        label = Game.itemName(kind);
    }

    // === Methods ===

    public final void draw(Graphics g)
    {
        // The screen position is read once and shared by the shadow, the body and any overlay
        // text.
        int screenX = getScreenX();
        int screenY = getScreenY();

        // Live, visible actors get a shadow and then their body. Dying (state -1) or hidden actors
        // take the else branch and are painted without a shadow.
        if (state != -1 && !Game.isHidden(this))
        {
            // The shadow is drawn at the ground Y found under the actor, not at the actor's own Y,
            // so it stays on the floor while the body is in the air.
            int shadowY = ActorMover.findGroundY(posX, posY, this);

            // 根据类型选择阴影样式
            switch (kind)
            {
                // Kinds 20, 24, 90, 91 and 93 use shadow action 1, and every other kind uses
                // action 0.
                case 20:
                case 24:
                case 90:
                case 91:
                case 93:
                    Game.shadowSprite.setActionIndex(1);
                    break;
                default:
                    Game.shadowSprite.setActionIndex(0);
                    break;
            }

            // The shadow takes the actor's layer as its transform, so it faces the same way as the
            // body.
            Game.shadowSprite.setTransform(layer);
            Game.shadowSprite.paint(g,
                             screenX,
                             shadowY + Game.screenOffsetY + Game.fadeOffset);

            switch (kind)
            {
                // Kind 90 draws its body and then two cursor sprites, 35 pixels to either side and
                // 40 pixels above its anchor.
                case 90:
                    paint(g, screenX, screenY);
                    Game.cursorLeft.paint(g, screenX + 35, screenY - 40);
                    Game.cursorRight.paint(g, screenX - 35, screenY - 40);
                    break;
                case 99:
                    drawParts(g, screenX, screenY);
                    break;
                default:
                    // Needs hitFlags to be non-null. The text appears only while hitFlags[0] is
                    // set and comboCount is above maxCombo.
                    if (hitFlags[0] && comboCount > maxCombo)
                    {
                        Game.drawText(g,
                                         "\u9119\u89c6\u6bd4\u6211\u8dd1\u7684\u5feb\u7684",
                                         screenX, screenY - 43, 17, 16777215, 144872);
                    }
                    paint(g, screenX, screenY);
                    break;
            }
        }
        else
        {
            // 死亡或隐藏时根据类型绘制特殊文字
            paint(g, screenX, screenY);
            // For kind 35, a hint line is drawn at a fixed screen position while the actor
            // overlaps Game.player.
            if (kind == 35 && collidesWithAnimator(0, Game.player, 0))
            {
                Game.drawText(g, "夺取竖锯鼠武器破坏墙壁",
                                 120, 60, 17, 16777215, 144872);
            }
        }
    }

    private void drawParts(Graphics g, int screenX, int screenY)
    {
        // This is the only place the painted flag is touched, and it only ever sets it to true.
        if (!super.painted)
        {
            super.painted = true;
        }

        // actionId is the transform column. It comes from transforms[actionIndex] when the sprite
        // has a transform list, and otherwise from the second entry of the action's frameRefs row.
        short actionId = transforms == null ? spriteData.frameRefs[actionIndex][1] : (short) transforms[actionIndex];
        int spriteIndex = getCurrentFrameId();

        // Each partTable row starts with the part count, followed by four bytes per part beginning
        // at index 3. For part i the offset is 3 + 4 * i: the byte at offset is the image index
        // (read unsigned), and the byte at offset + 3 is the frame used for the transform lookup.
        // For example, the third part (i = 2) reads bytes 11 and 14.
        int partCount = spriteData.partTable[spriteIndex][0];
        int offset = 3;

        for (int i = 0; i < partCount; i++)
        {
            int imageIndex = (spriteData.partTable[spriteIndex][0 + offset] & 0xff);
            int frameIdx = spriteData.partTable[spriteIndex][3 + offset];

            // Image indices below 20 are not drawn from this sheet. They are drawn with
            // Game.weaponAnim using pet 0's category as the action, and nothing is drawn for them
            // when pet slot 0 is empty.
            if (imageIndex < 20)
            {
                // 根据类型绘制不同部件
                if (Game.petScreen.getPetAt(0) != null)
                {
                    // The weapon anchor comes from this actor's transformed offset 0, so it
                    // follows the body's facing.
                    int[] offsets = getTransformedOffset(0, true, true);
                    Game.weaponAnim.posX = offsets[0];
                    Game.weaponAnim.posY = offsets[1];

                    byte slotTier = Game.petScreen.getPetAt(0).stats.category;
                    // The image index is the frame within the weapon action. The transform is
                    // looked up in SpriteSheet.transformTable by the part's frame byte and this
                    // action's transform column.
                    Game.weaponAnim.setActionFrameTransform(slotTier, imageIndex - 0,
                                           SpriteSheet.transformTable[frameIdx][actionId]);
                    Game.weaponAnim.paint(g, Game.weaponAnim.getScreenX(), Game.weaponAnim.getScreenY());
                }
            }
            else
            {
                // Sheets with the packed flag are drawn through drawLazyFrame and other sheets
                // through drawFrame. Both receive the same byte offset, so they read the same
                // part.
                if (spriteData.packed)
                {
                    spriteData.drawLazyFrame(g, screenX, screenY, spriteIndex, actionId, offset);
                }
                else
                {
                    spriteData.drawFrame(g, screenX, screenY, spriteIndex, actionId, offset);
                }
            }
            offset += 4;
        }
    }

    public final void drawHealthBar(Graphics g)
    {
        int barWidth  = 0;
        int barHeight = 0;
        int barY      = 0;

        // This colour is always replaced inside the switch before anything is drawn.
        g.setColor(255, 0, 0);

        // 根据类型选择血条颜色和尺寸
        switch (kind)
        {
            // Kind 99 gets a red bar (setColor RGB 0xFF0000), 22 pixels wide and 35 pixels above
            // its anchor. Every other kind gets a yellow bar (0xFFFF00), 30 pixels wide and 40
            // pixels above.
            case 99:
                barWidth  = 22;
                barHeight = 35;
                g.setColor(16711680);
                break;
            default:
                barWidth  = 30;
                barHeight = 40;
                g.setColor(16776960);
                break;
        }

        // The fill scales linearly and truncates. For example, a 30-pixel bar at hp 25 of 100
        // fills 30 * 25 / 100 = 7 pixels.
        int fillWidth = barWidth * hp / maxHp;
        // Centres the bar on the actor. With a width of 30, it starts 15 pixels left of
        // getScreenX().
        int barX = getScreenX() - (barWidth >> 1);

        barY = getScreenY() - barHeight;
        g.fillRect(barX, barY, fillWidth, 5);
        // The black 5-pixel frame is drawn after the fill, so it sits on top of the fill's edges.
        g.setColor(0);
        g.drawRect(barX, barY, barWidth, 5);

        if (kind != 99)
        {
            g.setColor(26163);
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the name sits just above the bar's
            // left end.
            g.drawString(label, barX, barY - 1, 36);
        }

        // The hurt icon appears only while healthBarTimer is 6 to 9, which is four of every ten
        // calls.
        if (healthBarTimer > 5 && healthBarTimer < 10)
        {
            drawHudIcon(g, 2, layer, hitIconFrame);
        }

        // hitIconFrame cycles through 0 to 3 and is held at 0 while the timer is below 6. Starting
        // from 0, the calls at timer values 10 down to 6 draw frames 1, 2, 3 and 0.
        hitIconFrame++;
        if (hitIconFrame > 3 || healthBarTimer < 6)
        {
            hitIconFrame = 0;
        }

        // The timer drops by one per call, so one cycle lasts ten draws. Reaching 0 restarts it at
        // 10 and ends the flash.
        healthBarTimer--;
        if (healthBarTimer <= 0)
        {
            healthBarTimer = 10;
            flashing       = false;
        }
    }

    private void drawHudIcon(Graphics g, int action, byte dir, int frame)
    {
        // Uses the shared Game.hurtEffectAnims[0] sprite, so each call overwrites its action,
        // transform and frame before painting it at this actor's anchor.
        Game.hurtEffectAnims[0].setActionIndex(action);
        Game.hurtEffectAnims[0].setTransform(dir);
        Game.hurtEffectAnims[0].setFrame(frame);
        Game.hurtEffectAnims[0].paint(g,
                                       getScreenX(),
                                       getScreenY());
    }

    public final boolean update()
    {
        // State -2 is the finished state. update returns false at once and nothing else runs.
        if (state == -2)
        {
            return false;
        }
        else if (state == -1)
        {
            // While dying, nothing happens until advanceFrameWrapped() returns true. The kill
            // handling below then runs only once, because both paths end in setState(-2).
            if (advanceFrameWrapped())
            {
                // 触发关卡事件
                if (!Game.isHidden(this))
                {
                    Game.addScore(spawnY * Game.rewardMultiplier);

                    // Quest progress and level events are skipped while Game.isTransitioning() is
                    // true, but the score above is still added.
                    if (!Game.isTransitioning())
                    {
                        Game.petScreen.taskScript.advanceProgress(kind);
                        // eventId is the level's default event, used by the fallback branches.
                        // Kinds 4, 5, 14 and 91 fire fixed events on certain levels instead.
                        int eventId = Game.getLevelEvent(Game.currentLevel);

                        switch (this.kind)
                        {
                            // On levels 19 and 29, kind 4 fires event 8 or 10. It also fires a
                            // stage event when the matching quest (2 or 4) is in state 3.
                            case 4:
                                switch (Game.currentLevel)
                                {
                                    case 19:
                                        Game.triggerEvent(8, posX, posY);
                                        if (QuestManager.quests[2].state == 3)
                                        {
                                            Game.triggerStageEvent(11);
                                        }
                                        break;
                                    case 29:
                                        Game.triggerEvent(10, posX, posY);
                                        if (QuestManager.quests[4].state == 3)
                                        {
                                            Game.triggerStageEvent(17);
                                        }
                                        break;
                                    default:
                                        Game.triggerEvent(eventId, posX, posY);
                                        break;
                                }
                                break;

                            // Kind 5 fires event 7 on level 14 and the default event everywhere
                            // else.
                            case 5:
                                switch (Game.currentLevel)
                                {
                                    case 14:
                                        Game.triggerEvent(7, posX, posY);
                                        break;
                                    default:
                                        Game.triggerEvent(eventId, posX, posY);
                                        break;
                                }
                                break;

                            // Kind 14 fires event 6 on level 9, plus stage event 7 when quest 0 is
                            // in state 3.
                            case 14:
                                switch (Game.currentLevel)
                                {
                                    case 9:
                                        Game.triggerEvent(6, posX, posY);
                                        if (QuestManager.quests[0].state == 3)
                                        {
                                            Game.triggerStageEvent(7);
                                        }
                                        break;
                                    default:
                                        Game.triggerEvent(eventId, posX, posY);
                                        break;
                                }
                                break;

                            // Kind 91 fires events only on levels 24 and 34. Its switch has no
                            // default branch, so on other levels it fires no event at all, not
                            // even eventId.
                            case 91:
                                switch (Game.currentLevel)
                                {
                                    case 24:
                                        Game.triggerEvent(9, posX, posY);
                                        if (QuestManager.quests[3].state == 3)
                                        {
                                            Game.triggerStageEvent(14);
                                            // On level 24, with quest 3 in state 3, the stage
                                            // event is followed by loading script (4, 41) into
                                            // Game.scriptRunner and marking it pending.
                                            Game.scriptPending         = true;
                                            int[][] script = ScriptRunner.getScript(4, 41);
                                            Game.scriptRunner.commands      = script;
                                        }
                                        break;
                                    case 34:
                                        Game.triggerEvent(11, posX, posY);
                                        if (QuestManager.quests[5].state == 3)
                                        {
                                            Game.triggerStageEvent(20);
                                        }
                                        break;
                                };
                                break;
                            default:
                                Game.triggerEvent(eventId, posX, posY);
                                break;
                        }
                    }

                    setState((byte) - 2);
                }
                else
                {
                    // 隐藏怪物的特殊处理
                    switch (kind)
                    {
                        // When hidden kinds 35, 36 and 37 finish, they write tile code 30 into
                        // cells around their own tile. Kind 35 covers columns tileX - 1 and tileX
                        // across the three rows above, so it must sit at least three rows below
                        // the top and one column in from the left. For example, pixel x 100 gives
                        // column 100 / 24 = 4.
                        case 35:
                            int tileY35 = (posY >> 7) /
                                          24;
                            int tileX35 = (posX >> 7) /
                                          24;
                            Game.tileMap[tileY35 - 1][tileX35] = 30;
                            Game.tileMap[tileY35 - 1][tileX35 - 1] = 30;
                            Game.tileMap[tileY35 - 2][tileX35] = 30;
                            Game.tileMap[tileY35 - 2][tileX35 - 1] = 30;
                            Game.tileMap[tileY35 - 3][tileX35] = 30;
                            Game.tileMap[tileY35 - 3][tileX35 - 1] = 30;
                            break;
                        case 36:
                            // Kind 36 covers columns tileX and tileX + 1 across rows tileY - 2 to
                            // tileY + 1, eight cells in all.
                            int tileY36 = (posY >> 7) /
                                          24;
                            int tileX36 = (posX >> 7) /
                                          24;
                            Game.tileMap[tileY36 + 1][tileX36] = 30;
                            Game.tileMap[tileY36][tileX36] = 30;
                            Game.tileMap[tileY36 + 1][tileX36 + 1] = 30;
                            Game.tileMap[tileY36][tileX36 + 1] = 30;
                            Game.tileMap[tileY36 - 1][tileX36] = 30;
                            Game.tileMap[tileY36 - 1][tileX36 + 1] = 30;
                            Game.tileMap[tileY36 - 2][tileX36] = 30;
                            Game.tileMap[tileY36 - 2][tileX36 + 1] = 30;
                            break;
                        case 37:
                            // Kind 37 covers only column tileX, across the three rows above.
                            int tileY37 = (posY >> 7) /
                                          24;
                            int tileX37 = (posX >> 7) /
                                          24;
                            Game.tileMap[tileY37 - 1][tileX37] = 30;
                            Game.tileMap[tileY37 - 2][tileX37] = 30;
                            Game.tileMap[tileY37 - 3][tileX37] = 30;
                            break;
                    }
                    setState((byte) - 2);
                }
            }
        }
        else
        {
            // Behaviour and gravity run only when Game.introTimer is 0. The timer countdowns and
            // Game.applyMonsterTick below still run on every live tick.
            if (Game.introTimer == 0)
            {
                // An attacking actor runs only its kind's attack routine and gets no gravity.
                // Kinds not listed here do nothing in this branch.
                if (isAttacking)
                {
                    // 攻击动画处理
                    switch (kind)
                    {
                        // Kinds 19, 22, 23 and 30 run updateBehavior when unstunned and
                        // updateMonster when stunTimer is negative. A positive stunTimer freezes
                        // them.
                        case 19:
                        case 22:
                        case 23:
                        case 30:
                            if (stunTimer == 0)
                            {
                                ActorMover.updateBehavior(this);
                            }
                            else if (stunTimer < 0)
                            {
                                ActorMover.updateMonster(this);
                            }
                            break;
                        // Kind 40 checks for player contact on every tick, even while stunned.
                        case 40:
                            ActorMover.checkPlayerContact(this);
                            break;
                        case 90:
                            if (stunTimer == 0)
                            {
                                ActorMover.updateStage(this);
                            }
                            break;
                        case 91:
                            if (stunTimer == 0)
                            {
                                ActorMover.updateAttackSequence(this);
                            }
                            break;
                        case 92:
                            if (stunTimer == 0)
                            {
                                ActorMover.updateSequenceD(this);
                            }
                            break;
                        case 93:
                            if (stunTimer == 0)
                            {
                                ActorMover.updateSpawnSequence(this);
                            }
                            break;
                    }
                }
                else
                {
                    if (stunTimer == 0)
                    {
                        // 正常移动
                        switch (kind)
                        {
                            // Kinds 14 and 15 are forced into aiMode 1 before updateBehavior runs.
                            case 14:
                            case 15:
                                if (stunTimer == 0)
                                {
                                    aiMode = 1;
                                    ActorMover.updateBehavior(this);
                                }
                                else if (stunTimer < 0)
                                {
                                    ActorMover.updateMonster(this);
                                }
                                break;
                            // Kind 39 calls ActorMover.updateSlopeSlide instead of any aiMode
                            // routine.
                            case 39:
                                ActorMover.updateSlopeSlide(this);
                                break;
                            default:
                                switch (aiMode)
                                {
                                    case 0:
                                        ActorMover.updateAlert(this);
                                        break;
                                    case 1:
                                        ActorMover.updateReturn(this);
                                        break;
                                    case 2:
                                        ActorMover.updateWait(this);
                                        break;
                                }
                                break;
                        }
                    }
                    else if (stunTimer < 0)
                    {
                        ActorMover.updateMonster(this);
                    }

                    // Gravity runs after the behaviour step, so it sees any position or height
                    // change the behaviour made this tick.
                    applyGravity();

                    if (pendingReset)
                    {
                        wander();
                        pendingReset = false;
                    }
                }
            }

            // Records this tick's final state, which the next setState call compares against.
            prevAction = state;

            if (pauseTimer > 0)
            {
                pauseTimer--;
            }
            if (stunTimer > 0)
            {
                stunTimer--;
            }
            if (hurtTimer > 0)
            {
                hurtTimer--;
            }

            // Runs for every live actor on every tick, including during the intro.
            Game.applyMonsterTick(this);

            // Returns true only for a live actor that Game.isFloating rejects. Dead, dying and
            // floating actors all return false.
            if (!Game.isFloating(this))
            {
                return true;
            }
        }

        return false;
    }

    public final void wander()
    {
        // The sign of distX picks the direction. An actor to the right of the player moves left by
        // baseY but not below targetX; otherwise it moves right by baseY but not past baseX.
        int distX = this.posX - Game.player.posX;
        // Each limit goes through Game.random, as every pixel value stored into posX and posY in
        // this class does, so the limits compare directly with those fields. targetX keeps the
        // left edge past the first column, and distY keeps the head at least one tile below the
        // top.
        int distY = Game.random(24) + Game.random(halfHeight);
        int baseX = Game.random(Game.mapPixelWidth - halfWidth - 1);
        int targetX = Game.random(24 + halfWidth + 1);
        int baseY = Game.random(5);

        // Kind 99 never moves sideways here; only the vertical step below applies to it.
        if (this.kind != 99)
        {
            if (distX > 0)
            {
                this.posX -= baseY;
                if (this.posX <= targetX)
                {
                    this.posX = targetX;
                }
            }
            else
            {
                this.posX += baseY;
                if (this.posX >= baseX)
                {
                    this.posX = baseX;
                }
            }
        }

        // Every kind also moves up by baseY and stops at distY.
        this.posY -= baseY;
        if (this.posY < distY)
        {
            this.posY = distY;
        }
    }

    /**
     * Requires hitFlags to be allocated. Each call adds one hit to the combo that draw compares
     * with maxCombo.
     */
    public final void markHit()
    {
        this.hitFlags[0] = true;
        this.comboCount += 1;
    }

    /**
     * Clears the flag and the count together, so the combo text in draw stops at once.
     */
    public final void resetHit()
    {
        this.hitFlags[0] = false;
        this.comboCount = 0;
    }

    /**
     * Toggles the facing between layer 0 and layer 2, and any other value becomes 2.
     * switchState(state) reapplies the transform, but only in states 0, 1, 2, 3 and 9, or in any
     * state for kind 91.
     */
    public final void flip()
    {
        if (layer == 2)
        {
            layer = 0;
            switchState(state);
        }
        else
        {
            layer = 2;
            switchState(state);
        }
    }

    /**
     * Strict comparison: with a limit of 10, a cooldown of 10 is not ready and a cooldown of 11
     * is.
     */
    public final boolean isReady()
    {
        if (cooldown > cooldownLimit)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * height is the vertical speed in posY units. Negative values move up and positive values move
     * down, and the speed is added to posY once per tick unless a collision snaps the position
     * instead.
     */
    public final void applyGravity()
    {
        if (pauseTimer != 0)
        {
            return;
        }

        if (isJumping)
        {
            // 上升或下坠
            if (height < 0)
            {
                // Accelerating before the move makes the rise slow a little each tick until height
                // reaches zero.
                accelerate();

                // 检测天花板
                if (checkCollision(2))
                {
                    // checkCollision(2) has already placed the head under the ceiling, so the rise
                    // stops. States 6 and 10 keep their state, and every other state switches to
                    // 3.
                    height = 0;

                    if (state == 6 || state == 10)
                    {
                        return;
                    }

                    // 根据怪物类型设置相应动作
                    if (kind == 39)
                    {
                        // Kind 39 uses switchState, which keeps ticks, while other kinds use
                        // setState, which resets ticks to 0.
                        switchState((byte) 3);
                    }
                    else
                    {
                        setState((byte) 3);
                    }
                }
                else
                {
                    posY += height;
                    // Once accel has brought height to zero or above, the actor is at its apex and
                    // enters state 3, except in states 6 and 10.
                    if (height >= 0 && state != 6 && state != 10)
                    {
                        if (kind == 39)
                        {
                            switchState((byte) 3);
                        }
                        else
                        {
                            setState((byte) 3);
                        }
                    }
                }
            }
            else
            {
                // 下坠
                accelerate();

                // 检测地面
                if (checkCollision(3))
                {
                    // 落地
                    switch (state)
                    {
                        // checkCollision(3) has already snapped posY onto the surface. State 5
                        // keeps its state and only clears the air flags, state 6 becomes 7, and
                        // state 8 becomes 5.
                        case 5:
                            isJumping  = false;
                            isCrouching = false;
                            break;
                        case 6:
                            setState((byte) 7);
                            break;
                        case 8:
                            setState((byte) 5);
                            isJumping  = false;
                            isCrouching = false;
                            break;
                        default:
                            // 根据怪物类型处理落地
                            if (kind == 99)
                            {
                                setState((byte) 42);
                            }
                            else if (kind == 39)
                            {
                                // 落地反弹
                                int bounce =
                                        Game.random(energy *
                                                  (height >>
                                                   7) / 23);
                                // Kind 39 bounces. bounce is energy times the landing speed in
                                // pixels divided by 23, passed through Game.random. For example,
                                // energy 46 at 10 pixels per tick gives 46 * 10 / 23 = 20. It
                                // jumps again only if that value beats Game.stepSize plus a small
                                // margin.
                                if (bounce > Game.stepSize + Game.random(3))
                                {
                                    // A bounce relaunches the actor with a fresh upward speed.
                                    // Otherwise it settles, chooses state 0 if radius is positive
                                    // and state 1 if not, and refills its energy.
                                    height = -Game.random(energy);
                                    switchState((byte) 2);
                                }
                                else
                                {
                                    height = 0;
                                    if (radius > 0)
                                    {
                                        switchState((byte) 0);
                                    }
                                    else
                                    {
                                        switchState((byte) 1);
                                    }
                                    energy = maxEnergy;
                                }
                            }
                            else
                            {
                                setState((byte) 1);
                            }
                            break;
                    }

                    // Kind 39 keeps height here, because the bounce branch may have just set it.
                    if (kind != 39)
                    {
                        height = 0;
                    }
                }
                else
                {
                    posY += height;
                }
            }
        }
        else
        {
            // 在地面上
            switch (state)
            {
                // On the ground, checkCollision(0) both tests for support and snaps posY. Losing
                // support turns states 4 and 5 into 8, and state 7 into 6.
                case 4:
                    if (!checkCollision(0))
                    {
                        setState((byte) 8);
                    }
                    break;
                case 5:
                    if (!checkCollision(0))
                    {
                        setState((byte) 8);
                    }
                    break;
                case 7:
                    if (!checkCollision(0))
                    {
                        // restFlag is cleared before the actor re-enters state 6.
                        restFlag = 0;
                        setState((byte) 6);
                    }
                    break;
                default:
                    if (!checkCollision(0))
                    {
                        // 根据怪物类型处理下落
                        if (kind == 99)
                        {
                            // For kind 99, walking off an edge sets Game.scrollSpeed to radius. A
                            // small boost is added when the previous action is the first entry of
                            // the table row and moveCounter is above 9 - 4 * tableRow, for example
                            // 5 on row 1. This branch does not return, so the checks below still
                            // run.
                            Game.scrollSpeed = radius;
                            if (prevAction == Game.actionTable[Game.tableRow][0] &&
                                moveCounter >
                                9 - (Game.tableRow << 2))
                            {
                                Game.scrollSpeed += Game.random(3);
                            }
                        }
                        // Kind 39, and any kind with positive accel, starts falling in state 3. A
                        // kind with accel of 0 or less never falls this way and sets isAttacking
                        // instead.
                        if (kind == 39)
                        {
                            switchState((byte) 3);
                            return;
                        }
                        if (accel > 0)
                        {
                            setState((byte) 3);
                            return;
                        }
                        isAttacking = true;
                    }
                    break;
            }
        }
    }

    /**
     * Layer 0 moves right by radius and any other layer moves left. When canMoveBy refuses the
     * move, it may already have snapped posX against the wall.
     */
    public final void move()
    {
        if (layer == 0)
        {
            if (canMoveBy(radius))
            {
                posX += radius;
                return;
            }
        }
        else if (canMoveBy( -radius))
        {
            posX -= radius;
            return;
        }
    }

    /**
     * Looks one step ahead for ground. The probe row is at the feet, pushed down by accel in
     * pixels, and the probe column is the leading edge moved on by radius in pixels. The result is
     * true unless both that tile and the tile below it are 30. For example, pixel x 100 facing
     * right with halfWidth 10 and radius 256 probes column (100 + 10 + 2) / 24 = 4.
     */
    private boolean canWalkAhead()
    {
        int tileY = ((posY >> 7) + halfHeight + (accel >> 7)) / 24;
        int offsetX = radius >> 7;

        if (layer == 2)
        {
            // Facing left (layer 2) moves the look-ahead to the left.
            offsetX = -offsetX;
        }

        int rightTileX = ((posX >> 7) + halfWidth + offsetX) / 24;
        int leftTileX  = ((posX >> 7) - halfWidth + offsetX) / 24;

        if (layer == 2)
        {
            return (Game.tileMap[tileY][leftTileX] != 30 ||
                    Game.tileMap[tileY + 1][leftTileX] != 30);
        }
        else
        {
            return (Game.tileMap[tileY][rightTileX] != 30 ||
                    Game.tileMap[tileY + 1][rightTileX] != 30);
        }
    }

    /**
     * Walks half of radius per call, but only while canMoveBy approves a full radius step,
     * canWalkAhead finds ground, and the actor is within 7680 units (60 pixels) of originX.
     * Otherwise it turns around through flip().
     */
    public final void patrol()
    {
        int offsetFromOrigin = posX - originX;

        if (layer == 0)  // 向右
        {
            boolean inRange = true;

            // For example, with originX at pixel 1000 (128000), walking right stops once posX
            // passes 128000 + 7680, which is pixel 1060.
            if (offsetFromOrigin > 7680)
            {
                inRange = false;
            }

            if (canMoveBy(radius) && inRange && canWalkAhead())
            {
                posX += radius >> 1;
            }
            else
            {
                flip();
            }
        }
        else  // 向左
        {
            boolean inRange = true;

            if (offsetFromOrigin < -7680)
            {
                inRange = false;
            }

            if (canMoveBy( -radius) && inRange && canWalkAhead())
            {
                posX -= radius >> 1;
            }
            else
            {
                flip();
            }
        }
    }

    /**
     * State 28 caps falling speed at Game.random(3), and every other state caps it at
     * Game.random(23). height gains accel only while it is below the cap and is then clamped to
     * the cap, so an upward speed shrinks by accel each tick until it turns into a fall.
     */
    private void accelerate()
    {
        if (state == 28)
        {
            if (height < Game.random(3))
            {
                height += accel;

                if (height > Game.random(3))
                {
                    height = Game.random(3);
                }
            }
        }
        else if (height < Game.random(23))
        {
            height += accel;

            if (height > Game.random(23))
            {
                height = Game.random(23);
            }
        }
    }

    /**
     * Tests the tile column the moving edge would reach. It returns false and snaps posX flush
     * against the obstacle when blocked, and true otherwise.
     */
    public final boolean canMoveBy(int distance)
    {
        // centerTileY is the row at the feet (posY + halfHeight), and centerTileX is the column
        // under the middle.
        int centerTileY = ((posY >> 7) + halfHeight) /
                     24;
        int centerTileX = (posX >> 7) /
                      24;

        // Only the leading edge after the move is tested. Positive distances check the right edge,
        // and zero or negative distances take the left branch.
        if (distance > 0)  // 向右移动
        {
            int endTileX =
                    ((posX >> 7) + halfWidth +
                     (distance >> 7)) /
                    24;
            int startTileY =
                    ((posY >> 7) - halfHeight) /
                    24;

            // Rows are scanned from the head down to the feet. The first row holding code 38, 40
            // or any code above 34 decides the result.
            for (int currentTileY = startTileY;
                 currentTileY <= centerTileY;
                 currentTileY++)
            {
                if (Game.tileMap[currentTileY][endTileX] ==
                    38 ||
                    Game.tileMap[currentTileY][endTileX] ==
                    40 ||
                    Game.tileMap[currentTileY][endTileX] >
                    34)
                {
                    // When the actor's own tile is 33, a rightward obstacle is ignored and the
                    // move is allowed. The leftward branch does the same for 34.
                    if ((Game.tileMap[centerTileY][centerTileX] !=
                         33))
                    {
                        // The shift applies to the whole difference, placing the right edge one
                        // pixel left of the blocking column. For example, endTileX 5 with
                        // halfWidth 10 gives (5 * 24 - 10 - 1) << 7 = 109 << 7 = 13952.
                        posX =
                                endTileX * 24 -
                                halfWidth - 1 <<
                                7;
                        // Kind 39 rebounds from the wall: its speed halves and it turns to face
                        // left.
                        if (kind == 39)
                        {
                            radius >>= 1;
                            layer = 2;
                        }
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }
        else  // 向左移动
        {
            int startTileX =
                    ((posX >> 7) - halfWidth +
                     (distance >> 7)) /
                    24;
            int startTileY =
                    ((posY >> 7) - halfHeight) /
                    24;

            for (int currentTileY = startTileY;
                 currentTileY <= centerTileY;
                 currentTileY++)
            {
                if (Game.tileMap[currentTileY][startTileX] ==
                    38 ||
                    Game.tileMap[currentTileY][startTileX] ==
                    40 ||
                    Game.tileMap[currentTileY][startTileX] >
                    34)
                {
                    if ((Game.tileMap[centerTileY][centerTileX] !=
                         34))
                    {
                        // The left edge is placed on the right border of the blocking column. For
                        // example, startTileX 3 with halfWidth 10 gives (4 * 24 + 10) << 7 =
                        // 13568. Kind 39 then halves radius and turns right.
                        posX =
                                ((startTileX + 1) *
                                 24 +
                                 halfWidth) <<
                                7;
                        if (kind == 39)
                        {
                            radius >>= 1;
                            layer = 0;
                        }
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }
        // If no scanned row holds a blocking code, the move is allowed.
        return true;
    }

    /**
     * Returns true on contact for three cases. Directions 0, 1 and 17 test ground support under
     * the feet, 2 tests the ceiling during a rise, and 3 tests landing during a fall. On contact
     * posY is snapped to the surface, and the ground case may also change state or push the actor
     * sideways. Any other direction returns false.
     */
    private boolean checkCollision(int direction)
    {
        int leftTileX;
        int rightTileX;
        int topTileY;
        int bottomTileY;
        int hasLeftObstacle;
        int hasRightObstacle;

        switch (direction)
        {
            case 0:
            case 1:
            case 17:

                boolean obstacleX = false;
                // After a flat snap the feet sit at bottomTileY * 24 - 1, for example pixel 47.
                // This makes bottomTileY (47 + 23) / 24 = 2, the row underneath, while topTileY is
                // 47 / 24 = 1.
                bottomTileY = ((posY >> 7) + halfHeight + 23) / 24;
                topTileY = ((posY >> 7) + halfHeight) / 24;
                rightTileX = ((posX >> 7) + halfWidth) / 24;
                leftTileX = ((posX >> 7) - halfWidth) / 24;
                int centerTileX = (posX >> 7) / 24;

                // 检测上方是否有碰撞点
                if (Game.tileMap[topTileY][centerTileX] > 34)
                {
                    // Feet inside a code above 34 are lifted. They move up one whole tile when the
                    // tile above is 33 or 34, or to just above the current row when a side
                    // neighbour is 33 or 34 and the tile above is below 32. The rows are then
                    // recomputed using Game.stepSize in place of 23.
                    if (Game.tileMap[topTileY - 1][centerTileX] == 33 ||
                        Game.tileMap[topTileY - 1][centerTileX] == 34)
                    {
                        posY -= Game.random(24);
                        bottomTileY = ((posY >> 7) + halfHeight +
                                       (Game.stepSize >> 7)) /
                                      24;
                        topTileY = ((posY >> 7) + halfHeight) /
                                   24;
                    }
                    else if ((Game.tileMap[topTileY][centerTileX - 1] == 33 ||
                              Game.tileMap[topTileY][centerTileX + 1] == 34) &&
                             Game.tileMap[topTileY - 1][centerTileX] < 32)
                    {

                        posY = Game.random(topTileY * 24 - halfHeight -
                                              1);
                        bottomTileY = ((posY >> 7) + halfHeight +
                                       (Game.stepSize >> 7)) /
                                      24;
                        topTileY = ((posY >> 7) + halfHeight) /
                                   24;
                    }
                }

                // The actor has support when either bottom corner holds a code of 32 or more. If
                // code 33 or 34 sits at the centre of the feet row or the row below, or at one
                // corner with a code below 32 at the other, the feet are placed at row * 24 plus a
                // hitboxOffset depth. Otherwise the snap is flat.
                if (Game.tileMap[bottomTileY][leftTileX] > 32 ||
                    Game.tileMap[bottomTileY][rightTileX] > 32 ||
                    Game.tileMap[bottomTileY][leftTileX] == 32 ||
                    Game.tileMap[bottomTileY][rightTileX] == 32)
                {
                    if (Game.tileMap[topTileY][centerTileX] == 33)
                    {
                        posY = Game.random(topTileY * 24 - halfHeight +
                                              hitboxOffset(0));
                    }
                    else if (Game.tileMap[bottomTileY][centerTileX] == 33)
                    {
                        posY =
                                Game.random(bottomTileY * 24 - halfHeight +
                                          hitboxOffset(0));
                    }
                    else if (Game.tileMap[topTileY][centerTileX] == 34)
                    {
                        posY = Game.random(topTileY * 24 - halfHeight +
                                              hitboxOffset(1));
                    }
                    else if (Game.tileMap[bottomTileY][centerTileX] == 34)
                    {
                        posY =
                                Game.random(bottomTileY * 24 - halfHeight +
                                          hitboxOffset(1));
                    }
                    else if (Game.tileMap[bottomTileY][leftTileX] < 32 &&
                             Game.tileMap[bottomTileY][rightTileX] == 33)
                    {
                        posY =
                                Game.random(bottomTileY * 24 - halfHeight +
                                          hitboxOffset(2));
                    }
                    else if (Game.tileMap[bottomTileY][rightTileX] < 32 &&
                             Game.tileMap[bottomTileY][leftTileX] == 34)
                    {
                        posY =
                                Game.random(bottomTileY * 24 - halfHeight +
                                          hitboxOffset(3));
                    }
                    else
                    {
                        // A flat snap puts the feet one pixel above bottomTileY. Kinds 39 and 96
                        // return here, so they skip the effects of tiles 35, 36 and 37.
                        posY = Game.random(bottomTileY * 24 - halfHeight -
                                              1);

                        if (kind == 39 || kind == 96)
                        {
                            return true;
                        }

                        // Tile 35 under the centre or the trailing edge switches the actor to
                        // state 5, unless it is already in state 5, 6 or 7. Tile 36 under either
                        // corner pushes it by -9 through ActorMover.moveRandomX, and tile 37
                        // pushes it by +9.
                        if (Game.tileMap[bottomTileY][centerTileX] == 35 ||
                            (layer == 2 && Game.tileMap[bottomTileY][rightTileX] == 35) ||
                            (layer == 0 && Game.tileMap[bottomTileY][leftTileX] == 35))
                        {

                            if (state != 5 && state != 6 && state != 7)
                            {
                                setState((byte) 5);
                            }
                        }
                        else if (Game.tileMap[bottomTileY][rightTileX] == 36 ||
                                 Game.tileMap[bottomTileY][leftTileX] == 36)
                        {
                            ActorMover.moveRandomX( -9, this);
                        }
                        else if (Game.tileMap[bottomTileY][rightTileX] == 37 ||
                                 Game.tileMap[bottomTileY][leftTileX] == 37)
                        {
                            ActorMover.moveRandomX(9, this);
                        }
                    }
                    return true;
                }
                // With no support under either corner, this case falls through and returns false.
                break;

            case 2:
                topTileY = ((posY >> 7) + halfHeight) / 24;
                leftTileX = (posX >> 7) / 24;

                if (Game.tileMap[topTileY][leftTileX] > 34 &&
                    (Game.tileMap[topTileY - 1][leftTileX] == 33 || Game.tileMap[topTileY - 1][leftTileX] == 34))
                {
                    posY -= Game.random(24);
                }

                // fallDistance is the rise speed in whole pixels. An exact multiple of 24 is
                // reduced by one, so 24 becomes 23.
                int fallDistance = Game.abs(height >> 7);
                if (fallDistance % 24 == 0)
                {
                    --fallDistance;
                }

                rightTileX = ((posX >> 7) + halfWidth) / 24;
                leftTileX = ((posX >> 7) - halfWidth) / 24;

                // hasLeftObstacle serves here as the pixel step. Rows above the head are probed
                // every 24 pixels, and the last probe is at exactly fallDistance. For example, 30
                // pixels probes 24 and then 30 above the head, while 23 is probed only once.
                for (hasLeftObstacle = 0; hasLeftObstacle <= fallDistance; hasLeftObstacle += 24)
                {
                    if (hasLeftObstacle + 24 > fallDistance)
                    {
                        topTileY = ((posY >> 7) - halfHeight - fallDistance) / 24;
                    }
                    else
                    {
                        topTileY = ((posY >> 7) - halfHeight - (hasLeftObstacle + 24)) / 24;
                    }

                    // Any code above 32 at either corner stops the rise, and posY is set so the
                    // head sits at the bottom edge of that row.
                    if (Game.tileMap[topTileY][leftTileX] > 32 ||
                        Game.tileMap[topTileY][rightTileX] > 32)
                    {
                        posY = Game.random((topTileY + 1) * 24 + halfHeight);
                        return true;
                    }
                }
                break;

            case 3:
                topTileY = ((posY >> 7) + halfHeight) / 24;
                // topTileY is the feet row now, and bottomTileY is the feet row after this tick's
                // fall; together they decide the landing.
                fallDistance = Game.abs(height >> 7);
                bottomTileY = ((posY >> 7) + halfHeight + fallDistance) / 24;
                centerTileX = (posX >> 7) / 24;

                boolean hasCollisionPoint = true;

                // This is the same lift for embedded feet as in the ground case, except that the
                // rows are recomputed using fallDistance.
                if (Game.tileMap[topTileY][centerTileX] > 34)
                {
                    if (Game.tileMap[topTileY - 1][centerTileX] == 33 ||
                        Game.tileMap[topTileY - 1][centerTileX] == 34)
                    {
                        posY -= Game.random(24);
                        topTileY = ((posY >> 7) + halfHeight) / 24;
                        bottomTileY = ((posY >> 7) + halfHeight + fallDistance) / 24;
                    }
                    else if ((Game.tileMap[topTileY][centerTileX - 1] ==
                              33 || Game.tileMap[topTileY][centerTileX + 1] == 34) &&
                             Game.tileMap[topTileY - 1][centerTileX] < 32)
                    {

                        posY = Game.random(topTileY * 24 - halfHeight -
                                              1);
                        topTileY = ((posY >> 7) + halfHeight) / 24;
                        bottomTileY = ((posY >> 7) + halfHeight + fallDistance) / 24;
                    }
                }

                // 上下在同一格且第0列不是斜坡时不处理
                if ( topTileY == bottomTileY && Game.tileMap[topTileY][0] != 33 &&
                     Game.tileMap[topTileY][0] != 33 && Game.tileMap[bottomTileY][0] != 33 &&
                     Game.tileMap[bottomTileY][0] != 33)
                {
                    return false;
                }

                rightTileX = ((posX >> 7) + halfWidth) / 24;
                leftTileX = ((posX >> 7) - halfWidth) / 24;
                hasLeftObstacle = Game.tileMap[bottomTileY][leftTileX];
                hasRightObstacle = Game.tileMap[bottomTileY][rightTileX];

                // If both corner tiles are below 32, there is nothing to land on yet.
                if (hasLeftObstacle <= 32 && hasRightObstacle <= 32 &&
                    hasLeftObstacle != 32 && hasRightObstacle != 32)
                {
                    break;
                }

                int landingY;
                // For codes 33 and 34, landingY is the surface height from hitboxOffset. If the
                // surface lies beyond where the feet reach this tick, the actor keeps falling and
                // the method returns false; otherwise posY is snapped onto the surface.
                if (Game.tileMap[topTileY][centerTileX] == 33)
                {
                    if ((landingY = hitboxOffset(0) + (topTileY - 1) * 24) >
                        (posY >> 7) + halfHeight + fallDistance)
                    {
                        return false;
                    }
                    posY = Game.random(topTileY * 24 - halfHeight +
                                          hitboxOffset(0));
                }
                else if (Game.tileMap[bottomTileY][centerTileX] == 33)
                {
                    if ((landingY = hitboxOffset(2) + topTileY * 24) >
                        (posY >> 7) + halfHeight + fallDistance)
                    {
                        return false;
                    }
                    posY = Game.random(topTileY * 24 - halfHeight +
                                          hitboxOffset(2));
                }
                else if (Game.tileMap[topTileY][centerTileX] == 34)
                {
                    if ((landingY = hitboxOffset(1) + (topTileY - 1) * 24) >
                        (posY >> 7) + halfHeight + fallDistance)
                    {
                        return false;
                    }
                    posY = Game.random(topTileY * 24 - halfHeight +
                                          hitboxOffset(1));
                }
                else if (Game.tileMap[bottomTileY][centerTileX] == 34)
                {
                    if ((landingY = hitboxOffset(3) + topTileY * 24) >
                        (posY >> 7) + halfHeight + fallDistance)
                    {
                        return false;
                    }
                    posY = Game.random(topTileY * 24 - halfHeight +
                                          hitboxOffset(3));
                }
                else
                {
                    // These two mixed patterns of 33 and 34 at the corners report no landing. Any
                    // other support counts as a flat landing.
                    if (Game.tileMap[bottomTileY][leftTileX] < 32 &&
                        Game.tileMap[bottomTileY][rightTileX] == 33 ||
                        (Game.tileMap[bottomTileY][leftTileX] == 33 &&
                         Game.tileMap[topTileY][rightTileX] == 33))
                    {
                        return false;
                    }
                    if (Game.tileMap[bottomTileY][rightTileX] <
                        32 && Game.tileMap[bottomTileY][leftTileX] == 34 ||
                        (Game.tileMap[bottomTileY][rightTileX] == 34 &&
                         Game.tileMap[topTileY][leftTileX] == 34))
                    {
                        return false;
                    }

                    // Marks a flat landing, which gives kind 39 no extra speed.
                    hasCollisionPoint = false;
                    posY = Game.random(bottomTileY * 24 - halfHeight -
                                          1);

                    if (kind != 39 && kind != 96 &&
                        (Game.tileMap[bottomTileY][centerTileX] == 35 ||
                         (layer == 2 && Game.tileMap[topTileY][rightTileX] == 35) ||
                         (layer == 0 && Game.tileMap[topTileY][leftTileX] == 35)) &&
                        state != 5 && state != 6 && state != 7)
                    {
                        setState((byte) 5);
                    }
                }

                // Kind 39 gains horizontal speed from each landing on a 33 or 34 tile, and pays
                // skillTable[3][0] energy on every landing, so its later bounces are weaker.
                if (kind == 39)
                {
                    if (hasCollisionPoint)
                    {
                        radius +=
                                Game.random(energy *
                                          (height >>
                                           7) / 23) >>
                                3;
                    }
                    energy -= skillTable[3][0];
                }
                return true;
        }
        return false;
    }

    /**
     * Returns the pixel depth of a surface inside a tile, based on the horizontal position.
     * Direction 0 counts down from 23 across the tile, direction 1 counts up from 0, and
     * directions 2 and 3 add a full tile. For example, pixel x 50 gives 50 % 24 = 2, so the
     * results are 21, 2, 45 and 26. Any other direction returns 1.
     */
    public final int hitboxOffset(int direction)
    {
        int offset = 0;
        int posOffsetX;

        switch (direction)
        {
            case 0:
                posOffsetX = 23 - (posX >> 7) % 24;
                offset = posOffsetX;
                break;
            case 1:
                posOffsetX = (posX >> 7) % 24;
                offset = posOffsetX;
                break;
            case 2:
                posOffsetX = 23 - (posX >> 7) %
                             24 + 24;
                offset = posOffsetX;
                break;
            case 3:
                posOffsetX = (posX >> 7) % 24 +
                             24;
                offset = posOffsetX;
                break;
        }

        // 确保偏移量不是24的倍数
        if (offset % 24 == 0)
        {
            // Only the values 0 and 24 can occur here: 0 becomes 1 and 24 becomes 23. For example,
            // case 1 at pixel x 48 returns 1, and case 3 at pixel x 48 returns 23.
            if (offset == 0)
            {
                ++offset;
            }
            else
            {
                --offset;
            }
        }

        return offset;
    }

    // 怪物跳跃
    public final void jump()
    {
        // A crouching actor launches with energy + 5 instead of energy. setState(2) then marks it
        // as airborne.
        if (isCrouching)
        {
            height = -Game.random(energy + 5);
        }
        else
        {
            height = -Game.random(energy);
        }
        setState((byte) 2);
    }

    /**
     * Full state change: ticks are reset, kind 99 maps the state through Game.actionTable, and the
     * action and facing are set from state and layer. switchState changes the state without
     * resetting ticks or the lock.
     */
    public final void setState(byte newState)
    {
        this.ticks = 0;

        // For kind 99, newState is a column index into Game.actionTable[Game.tableRow], so
        // setState(3) stores actionTable[row][3].
        if (this.kind == 99)
        {
            // 特定类型的怪物，使用状态映射表
            this.state = Game.actionTable[Game.tableRow][newState];
        }
        else
        {
            this.state = newState;
        }

        // 如果不是状态42，解除锁定
        if (this.state != 42)
        {
            this.isLocked = false;
        }

        switch (this.state)
        {
            case -2:
                break;
            case -1:
                switch (this.kind)
                {
                    // Kinds 35 to 37 use action 1 while dying. Other kinds use the action that
                    // Game.actionIndices holds at idleAnim, which overrides the 0 set just before
                    // it.
                    case 35:
                    case 36:
                    case 37:
                        this.setActionIndex(1);
                        break;
                    default:
                        this.setActionIndex(0);
                        this.setActionIndex(Game.actionIndices[this.idleAnim]);
                        break;
                }
                break;
            // States 2, 3, 6 and 8 count as airborne, which sends applyGravity into its jump
            // branch.
            case 2:
            case 3:
            case 6:
            case 8:
                this.isJumping = true;
                applyAction();
                break;
            case 4:
            case 10:
            case 18:
                applyAction();
                break;
            case 5:
                // When the actor re-enters state 5 from state 5, the action is set through
                // setActionOnly instead of setActionIndex.
                if (this.prevAction == 5)
                {
                    switchAction();
                    break;
                }
                applyAction();
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                // States 20 to 23 also set Game.dirty.
                Game.dirty = true;
                applyAction();
                break;
            case 28:
                // State 28 stops vertical motion and ends crouching. While in this state,
                // accelerate() applies its lower speed cap.
                this.isCrouching = false;
                this.height = 0;
                applyAction();
                break;
            default:
                // 默认状态，重置所有移动标志
                this.isJumping = false;
                this.isCrouching = false;
                applyAction();
                break;
        }

        // 对特定怪物的特殊处理
        if (this.kind == 99 && this.state != 17)
        {
            // For kind 99, entering any state other than 17 releases Game.controlLocked. Coming
            // out of state 17 also copies Game.spriteOverrides[4] into slot 3.
            Game.controlLocked = false;

            if (this.prevAction == 17)
            {
                Game.spriteOverrides[3] = Game.spriteOverrides[4];
            }
        }
    }

    /**
     * Sets both the action and the facing from state and layer. setState uses this.
     */
    private void applyAction()
    {
        this.setActionIndex(this.state);
        this.setTransform(this.layer);
    }

    /**
     * Same as applyAction but goes through setActionOnly. setState and switchState use it where
     * ticks are not reset.
     */
    private void switchAction()
    {
        this.setActionOnly(this.state);
        this.setTransform(this.layer);
    }

    /**
     * Lighter state change: it does not reset ticks or touch isLocked. Only states 0 to 3 and 9
     * update the sprite, with 0 and 1 clearing isJumping and 2 and 3 setting it; kind 91 updates
     * the sprite in every state. For other kinds, any other state changes only the stored number,
     * so flip() in state 4 changes layer without redrawing the facing.
     */
    public final void switchState(byte newState)
    {
        if (this.kind == 99)
        {
            this.state = Game.actionTable[Game.tableRow][newState];
        }
        else
        {
            this.state = newState;
        }

        switch (this.state)
        {
            case 0:
            case 1:
                this.isJumping = false;
                this.switchAction();
                break;
            case 2:
            case 3:
                this.isJumping = true;
                this.switchAction();
                break;
            case 9:
                this.switchAction();
        }

        if (this.kind == 91)
        {
            this.switchAction();
        }
    }
}

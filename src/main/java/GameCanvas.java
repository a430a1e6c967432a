/*
 * Runs the game on a full-screen MIDP Canvas: it paces the frame loop, turns device key codes into
 * an action bitmask, loads shared sprites, resets and persists game state, and draws scrollable
 * text lists. showNotify starts a background thread that repaints about every frameInterval
 * milliseconds. paint hands each frame to currentScreen, which setScreen replaces, and then clears
 * lastKeyState. keyPressed and keyReleased set and clear bits in keyState through keyCodeMap.
 * Shared game state lives in static fields of GameData and GameConfig, which loadResources,
 * resetGame, saveGame and loadGame fill, reset or serialize in a fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Runnable so the canvas is the body of its own loop thread; that thread and the Canvas callbacks
 * meet through keyState, lastKeyState and this object's monitor.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * run exits once this no longer refers to the running thread; volatile makes the null written
     * by stopThread visible to that thread.
     */
    private volatile Thread loopThread;
    /**
     * Scratch value for run: the frame's start time first, then that frame's elapsed milliseconds.
     */
    public long frameTime;

    public GameMIDlet midlet = null;

    /**
     * Bitmask of held actions; bit n is set for the action index n that keyCodeMap gives a key
     * code.
     */
    public int keyState = 0;

    /**
     * Copy of keyState taken on each press and zeroed after every paint, so it is non-zero only
     * until the next render finishes.
     */
    public int lastKeyState = 0;

    /**
     * System face, plain style, small size in MIDP numbering (0, 0, 8).
     */
    public static Font measureFont = Font.getFont(0, 0, 8);

    /**
     * Computed during static initialization from measureFont; also the default lineHeight.
     */
    public static final byte fontHeight = (byte)measureFont.getHeight();

    /**
     * Target frame period in milliseconds; with 50 the loop paints at most about 20 times per
     * second.
     */
    public static int frameInterval = 50;

    /**
     * Action bit indices, not key codes: 5 is digit key 5, 17 comes from code -6 and 14 from code
     * -5 in buildKeyMap.
     */
    public static byte[] actionKeys = new byte[]{5, 17, 14};

    /**
     * Bit 18, which buildKeyMap assigns to code -7.
     */
    public static byte[] cancelKeys = new byte[]{18};

    /**
     * Bits 11 (code -1) and 2 (digit 2); the list drawers scroll up on these.
     */
    public static byte[] scrollUpKeys = new byte[]{11, 2};

    /**
     * Bits 10 (code -3) and 4 (digit 4).
     */
    public static byte[] leftKeys = new byte[]{10, 4};

    /**
     * Bits 12 (code -4) and 6 (digit 6).
     */
    public static byte[] rightKeys = new byte[]{12, 6};

    /**
     * Bits 13 (code -2) and 8 (digit 8); the list drawers scroll down on these.
     */
    public static byte[] scrollDownKeys = new byte[]{13, 8};

    /**
     * Two key tables built separately in the static block; pressKey and releaseKey pick one by
     * mapIndex, and keyPressed and keyReleased always pass 0.
     */
    public static final byte[][] keyCodeMap;

    public byte statusByte = 0;

    /**
     * Stored by setScreen from its mode argument.
     */
    public byte transitionMode = 0;

    public MainMenuScene menuScreen = null;

    public GameScreen inputHandler = null;

    public TitleScreen titleScreen = null;

    public LoadScreen currentScreen = null;

    /**
     * The screen that was current before the last setScreen call.
     */
    public LoadScreen previousScreen = null;

    public Font defaultFont = null;

    /**
     * Set inside loadResources right after GameData.initData, before the remaining sprites are
     * loaded.
     */
    public boolean initialized = false;

    public SpriteImage statusUpFrame = null;

    public SpriteImage statusDownFrame = null;

    public SpriteImage lifeBar = null;

    public SpriteImage manaBar = null;

    public SpriteImage[] levelSprites = null;

    public SpriteImage numberDownNine = null;

    public SpriteImage systemWordSprite = null;

    public ImageLoader stateStore = null;

    public TextSegment[] itemEntries = null;

    public String[] stringTable = null;

    public SpriteImage menuBackground = null;

    public SpriteImage menuWordSprite = null;

    public SpriteImage menuArrowSprite = null;

    public SpriteImage[] iconSprites = null;

    public SpriteImage blackSprite = null;

    public SpriteImage successSprite = null;

    public SpriteImage levelUpSprite = null;

    public SpriteImage comboSprite = null;

    public SpriteImage overlaySprite = null;

    public SpriteImage exitSprite = null;

    public SpriteImage missSprite = null;

    public SpriteImage invincibilitySprite = null;

    public SpriteImage[] normalNumberSprites = new SpriteImage[10];

    /**
     * Eleven slots, loaded from num0.png through num10.png; greenNumberSprites is filled the same
     * way.
     */
    public SpriteImage[] numberSprites = new SpriteImage[11];

    public SpriteImage[] greenNumberSprites = new SpriteImage[11];

    public SpriteImage[] bigNumberSprites = new SpriteImage[10];

    public SpriteImage[] comboNumberSprites = new SpriteImage[10];

    public SpriteImage[] flashSprites = new SpriteImage[3];

    public SpriteImage[] confirmButtons = new SpriteImage[2];

    /**
     * Filled by loadResources as 0 wordqueding, 1 wordfanhui, 2 wordkaiqi, 3 wordguanbi.
     */
    public SpriteImage[] wordButtons = new SpriteImage[4];

    public String[] labelStrings = null;

    // Loading-screen hints
    public String[] tips;

    public final byte[] pendingKeys;

    /**
     * True while the loop thread should run; showNotify and hideNotify flip it so each starts or
     * stops the thread only once.
     */
    public boolean running = false;

    /**
     * Vertical scroll position in pixels, shared by all three list drawers, so a new list starts
     * from whatever offset the last one left.
     */
    public int scrollOffset = 0;

    /**
     * Largest scrollOffset allowed by the last list drawn with lineHeight rows; written by
     * drawTextListScrolled and drawItemList.
     */
    public int maxScroll = 0;

    /**
     * Row pitch in pixels for drawTextListScrolled and drawItemList.
     */
    private byte lineHeight = GameCanvas.fontHeight;

    // Maps absolute device key codes to action bit indices; unmapped codes stay -1
    public static byte[] buildKeyMap() {
        // Each slot starts at -1, and the absolute value of each mapped code picks its slot. Digit
        // codes 48 to 57 (KEY_NUM0 to KEY_NUM9) become bits 0 to 9, and 42 and 35 (star and pound)
        // become 15 and 16. The negative codes -1 to -7 fall into slots 1 to 7, which no digit
        // uses, so no entries collide.
        byte[] table = GameCanvas.createKeyTable();
        GameCanvas.setKeyEntry(48, (byte) 0, table);
        GameCanvas.setKeyEntry(49, (byte) 1, table);
        GameCanvas.setKeyEntry(50, (byte) 2, table);
        GameCanvas.setKeyEntry(51, (byte) 3, table);
        GameCanvas.setKeyEntry(52, (byte) 4, table);
        GameCanvas.setKeyEntry(53, (byte) 5, table);
        GameCanvas.setKeyEntry(54, (byte) 6, table);
        GameCanvas.setKeyEntry(55, (byte) 7, table);
        GameCanvas.setKeyEntry(56, (byte) 8, table);
        GameCanvas.setKeyEntry(57, (byte) 9, table);
        GameCanvas.setKeyEntry(42, (byte) 15, table);
        GameCanvas.setKeyEntry(35, (byte) 16, table);
        GameCanvas.setKeyEntry(-6, (byte) 17, table);
        GameCanvas.setKeyEntry(-7, (byte) 18, table);
        GameCanvas.setKeyEntry(-5, (byte) 14, table);
        GameCanvas.setKeyEntry(-1, (byte) 11, table);
        GameCanvas.setKeyEntry(-2, (byte) 13, table);
        GameCanvas.setKeyEntry(-3, (byte) 10, table);
        GameCanvas.setKeyEntry(-4, (byte) 12, table);
        return table;
    }

    public static byte[] createKeyTable() {
        // 127 slots, so only codes whose magnitude is 0 to 126 can be looked up.
        byte[] table = new byte[127];
        byte index;
        for(index = 0; index < table.length; ++index) {
            table[index] = -1;
        }

        return table;
    }

    public static void setKeyEntry(int keyCode, byte action, byte[] table) {
        // Indexes by GameData.abs of the code, so negative device codes share the table with
        // positive ones.
        table[GameData.abs(keyCode)] = action;
    }

    public GameCanvas(GameMIDlet midlet) {
        super();
        this.tips = new String[]{"小提示：随着武器颜色的不同品质也会相差很多。", "小提示：在军需官处强化武器，攻击力可以获得大幅度提升，打不过BOSS的时候就去试试吧。", "小提示：强化武器只需要断龙玉，外加一点点运气。", "小提示：在背包里可以设置自动加血加法的百分比，默认是百分之四十。", "小提示：被连续攻击几次后会出现霸体状态，这时是最好的反击机会。", "小提示：注意BOSS的战斗方式，技巧才是最重要的。", "小提示：教学关死了会自动复活的，放心的折腾吧。", "小提示：宠物可以用装备去喂养升级的，它的属性能够叠加到你的属性上。"};
        this.pendingKeys = new byte[]{0, 18, 3, 5};
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.menuScreen = new MainMenuScene(this);
        this.inputHandler = new GameScreen(this);
        this.titleScreen = new TitleScreen(this);
        // The title screen is the first one paint renders; the other screens are built now but
        // shown only through setScreen.
        this.currentScreen = this.titleScreen;
        this.defaultFont = Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 16);
        // These GameData statics are created with this canvas as their owner before any resources
        // load.
        GameData.scriptRunner = new ScriptRunner(this);
        GameData.mapView = new WordSelectScreen(this);
        GameData.menuMusic = new SoundPlayer("/res/soundlogo.mid");
    }

    public final void loadResources() {
        // Reads the stored record for the menu screen before any sprites load; loadGame reads the
        // same record name.
        this.menuScreen.saveData = GameData.readWriteStorage(true, null, "save");
        int i;
        // Marks every item as known except indices 157, 159, 169, 170 and 171; resetGame applies
        // the same rule.
        for(i = 0; i < GameConfig.itemKnown.length; ++i) {
            switch(i) {
                case 157: 
                case 159: 
                case 169: 
                case 170: 
                case 171: {
                    GameConfig.itemKnown[i] = false;
                    break;
                }
                default: {
                    GameConfig.itemKnown[i] = true;
                    break;
                }
            }
        }

        GameData.afterimageSheet = new SpriteSheet("shadowplayer");
        GameData.petScreen = new PetScreen(this.inputHandler);
        GameData.initData();
        // initialized turns true here, while the sprite sheets and images below are still to be
        // loaded.
        this.initialized = true;
        GameData.shadowSheet = new SpriteSheet("shadow");
        GameData.itemIconSheet = new SpriteSheet("itemicon");
        GameData.playerSheet = new SpriteSheet("player");
        GameData.itemIconAnim = new SpriteAnimator();
        GameData.itemIconAnim.setSprite(GameData.itemIconSheet);
        GameData.shadowSprite = new SpriteAnimator();
        GameData.shadowSprite.setSprite(GameData.shadowSheet);
        GameData.ghostSheet = new SpriteSheet("ghost");
        GameData.petFollower = new SpriteAnimator();
        GameData.petFollower.setSprite(GameData.ghostSheet);
        this.blackSprite = GameData.loadImage("black.png");
        this.levelUpSprite = GameData.loadImage("levelup.png");
        this.successSprite = GameData.loadImage("succes.png");
        this.comboSprite = GameData.loadImage("combo.png");
        this.confirmButtons[0] = GameData.loadImage("ok.png");
        this.confirmButtons[1] = GameData.loadImage("cancel.png");
        // Slots are filled out of index order: slot 2 holds wordkaiqi and slot 3 holds wordguanbi.
        this.wordButtons[0] = GameData.loadImage("wordqueding.png");
        this.wordButtons[1] = GameData.loadImage("wordfanhui.png");
        this.wordButtons[3] = GameData.loadImage("wordguanbi.png");
        this.wordButtons[2] = GameData.loadImage("wordkaiqi.png");
        for(i = 0; i < this.normalNumberSprites.length; ++i) {
            // Names come from plain concatenation, so i = 3 gives numnormal3.png; the empty string
            // adds nothing.
            this.normalNumberSprites[i] = GameData.loadImage("numnormal" + i + "" + ".png");
        }

        for(i = 0; i < this.numberSprites.length; ++i) {
            this.numberSprites[i] = GameData.loadImage("num" + i + "" + ".png");
        }

        for(i = 0; i < this.greenNumberSprites.length; ++i) {
            this.greenNumberSprites[i] = GameData.loadImage("numgreen" + i + "" + ".png");
        }

        for(i = 0; i < this.bigNumberSprites.length; ++i) {
            this.bigNumberSprites[i] = GameData.loadImage("numbig" + i + "" + ".png");
        }

        for(i = 0; i < this.comboNumberSprites.length; ++i) {
            this.comboNumberSprites[i] = GameData.loadImage("numcombo" + i + "" + ".png");
        }

        this.missSprite = GameData.loadImage("miss.png");
        this.invincibilitySprite = GameData.loadImage("invincibility.png");
        GameData.petScreen.loadImages();
        this.statusUpFrame = GameData.loadImage("sdupframe.png");
        this.statusDownFrame = GameData.loadImage("sddownframe.png");
        this.lifeBar = GameData.loadImage("sdlifebar.png");
        this.manaBar = GameData.loadImage("sdmanabar.png");
        GameData.loadImage("sdnumberdown0.png");
        GameData.loadImage("sdnumberdown7.png");
        this.numberDownNine = GameData.loadImage("sdnumberdown9.png");
        GameData.loadImage("sdnumberdownstar.png");
        GameData.loadImage("sdnumberdownpound.png");
        this.levelSprites = new SpriteImage[10];
        for(i = 0; i < this.levelSprites.length; ++i) {
            this.levelSprites[i] = GameData.loadImage("sdnumberlv" + i + ".png");
        }

        this.systemWordSprite = GameData.loadImage("sysword.png");
        // Sets the shared default frame used by ImageLoader.
        ImageLoader.defaultSprite = GameData.loadImage("dialogframe.png");
        GameData.chestSheet = new SpriteSheet("xbox");
        GameData.hurtEffectSheets[0] = new SpriteSheet("hurteff");
        GameData.hurtEffectAnims[0] = new SpriteAnimator();
        GameData.hurtEffectAnims[0].setSprite(GameData.hurtEffectSheets[0]);
        GameData.blastSheets[0] = new SpriteSheet("blast0");
        GameData.blastSheets[4] = new SpriteSheet("blast4");
        GameData.superArmourAnim = new SpriteAnimator();
        // The super-armour animation reuses the blast0 sheet instead of a sheet of its own.
        GameData.superArmourAnim.setSprite(GameData.blastSheets[0]);
        GameData.doorSheet = new SpriteSheet("door");
        GameData.fireSheet = new SpriteSheet("fire");
        GameData.iceSheet = new SpriteSheet("ice");
        GameData.lightSheet = new SpriteSheet("light");
        GameData.weaponSheet = new SpriteSheet("weapon");
        GameData.weaponAnim = new SpriteAnimator();
        GameData.weaponAnim.setSprite(GameData.weaponSheet);
        for(i = 0; i < this.flashSprites.length; ++i) {
            this.flashSprites[i] = GameData.loadImage("flash" + i + ".png");
        }
    }

    public void paint(Graphics g) {
        try {
            g.setFont(this.defaultFont);
            // The current screen draws the whole frame. An exception is printed and the frame is
            // dropped, so the error never leaves paint.
            this.currentScreen.render(g);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs even after an error, so a press stays visible only until the next render ends.
            this.lastKeyState = 0;
        }
    }

    private synchronized void startThread() {
        // Each call makes a new thread; an older one exits by itself once loopThread stops
        // pointing to it.
        this.loopThread = new Thread(((Runnable)this));
        this.loopThread.start();
    }

    public synchronized void stopThread() {
        // Neither interrupts nor joins: the thread sees the null at its next loop check, which can
        // come after a pending wait of up to frameInterval milliseconds.
        this.loopThread = null;
    }

    public void run() {
        Thread current = Thread.currentThread();
        // Checking the field instead of a flag lets a restarted thread take over without two
        // threads running the loop.
        while(current == this.loopThread) {
            try {
                ++GameData.frameCounter;
                // Resets the counter to 0 when the increment overflows into a negative value.
                if(GameData.frameCounter < 0) {
                    GameData.frameCounter = 0;
                }

                this.frameTime = System.currentTimeMillis();
                if(this.isShown()) {
                    this.repaint();
                    // serviceRepaints blocks until paint has run, so the time measured next
                    // includes the render.
                    this.serviceRepaints();
                }

                this.frameTime = System.currentTimeMillis() - this.frameTime;
                // Example: a 30 ms frame with frameInterval 50 waits 20 ms and continues; a 60 ms
                // frame skips the wait and only yields.
                if(this.frameTime < (((long)GameCanvas.frameInterval))) {
                    // Object.wait needs this object's monitor; nothing here calls notify, so the
                    // wait normally lasts its full time.
                    synchronized(this) {
                        this.wait(((long)GameCanvas.frameInterval) - this.frameTime);
                    }

                    continue;
                }

                Thread.yield();
            }
            catch(Exception e) {
            }
        }
    }

    public void setScreen(LoadScreen screen, byte phase, byte mode) {
        // Stops background music only when music is on and a track exists.
        if((GameData.musicOn) && (GameData.bgm != null)) {
            GameData.bgm.stopAndRewind();
        }

        this.previousScreen = this.currentScreen;
        this.currentScreen = screen;
        // startPhase runs on the new screen while transitionMode still holds the old mode.
        this.currentScreen.startPhase(phase);
        this.transitionMode = mode;
    }

    public void keyPressed(int keyCode) {
        this.pressKey(keyCode, 0);
    }

    public void keyReleased(int keyCode) {
        this.releaseKey(keyCode, 0);
    }

    public void pressKey(int keyCode, int mapIndex) {
        // Negative codes are made positive to match the table. Example: code -6 gives index 6,
        // which buildKeyMap set to 17, so 1 << 17 is ORed in. An unmapped code reads -1, and
        // because Java uses only the low five bits of a shift count, 1 << -1 sets bit 31.
        if(keyCode < 0) {
            keyCode = -keyCode;
        }

        this.keyState |= 1 << GameCanvas.keyCodeMap[mapIndex][keyCode];
        // Copies the whole mask, so lastKeyState also includes keys still held from earlier
        // presses.
        this.lastKeyState = this.keyState;
    }

    private void releaseKey(int keyCode, int mapIndex) {
        if(keyCode < 0) {
            keyCode = -keyCode;
        }

        // -1 ^ mask is the bitwise complement of mask, so the AND clears only this action's bit
        // and keeps the other held keys.
        this.keyState &= -1 ^ 1 << GameCanvas.keyCodeMap[mapIndex][keyCode];
    }

    public void hideNotify() {
        if(this.currentScreen != null) {
            // Clears the screen's key state so keys held while the canvas is hidden do not stay
            // pressed.
            this.currentScreen.resetKeys();
        }

        if(this.running) {
            this.running = false;
            this.currentScreen.updateContent();
            this.stopThread();
        }
    }

    public void showNotify() {
        // The flag keeps a second showNotify without a hideNotify in between from starting another
        // thread.
        if(!this.running) {
            this.running = true;
            this.startThread();
        }
    }

    public static void fillScreen(Graphics g, int color, int[] rect) {
        // A null rect fills a fixed 240 by 320 area from the origin; otherwise rect is read as x,
        // y, width, height.
        if(rect == null) {
            g.setColor(color);
            g.fillRect(0, 0, 240, 320);
            return;
        }

        g.setColor(color);
        g.fillRect(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Puts GameData and GameConfig back to a new-game state; nothing here writes the stored
     * record.
     */
    public void resetGame() {
        GameData.effects = null;
        GameData.effects = new Effect[100];
        GameData.selectedPet = -1;
        GameData.saveFlags = 0;
        GameData.transitionDir = 0;
        GameData.autoManaPercent = 40;
        GameData.autoHealPercent = 40;
        GameData.stageTimer = 0;
        GameData.pauseTimer = 0;
        GameData.resetBattle();
        int i;
        for(i = 0; i < GameConfig.itemKnown.length; ++i) {
            switch(i) {
                case 157: 
                case 159: 
                case 169: 
                case 170: 
                case 171: {
                    GameConfig.itemKnown[i] = false;
                    break;
                }
                default: {
                    GameConfig.itemKnown[i] = true;
                    break;
                }
            }
        }

        // New hero values: difficulty 0, stage 1, level 1, 1000 gold, 500 crystals and 100
        // experience per level.
        GameData.difficulty = 0;
        GameConfig.gold = 1000;
        GameConfig.crystals = 500;
        GameData.stageNumber = 1;
        GameConfig.baseLuck = 0;
        GameConfig.experience = 0;
        GameConfig.expPerLevel = 100;
        GameConfig.heroLevel = 1;
        GameConfig.baseStrength = 39;
        GameConfig.baseVitality = 6;
        GameConfig.baseAgility = 38;
        GameData.actionState = new byte[]{0, 0};
        GameData.comboCount = 0;
        GameData.petScreen.resetAll();
        GameData.scriptRunner.reset();
        GameData.mapView.start();
        GameData.gameOver = false;
        GameData.victory = false;
        GameData.paused = false;
        GameData.dialogName = "";
        GameData.showHud = false;
        GameData.inBattle = false;
        GameData.turnCount = 0;
        GameData.dialogPending = false;
        GameData.bossAlive = false;
        GameData.killCount = 0;
        GameData.expGained = 0;
        GameData.energy = 0;
        GameData.roundCounter = 0;
        GameData.dropCount = 0;
        GameData.mapId = 0;
        GameData.cameraMode = 0;
        GameData.score = 0;
        GameData.hasCombo = false;
        GameData.maxLevel = 99;
        GameData.timeLeft = 0;
        GameData.subStage = 0;
        GameData.spawnTimer = 0;
        // initData runs after the fields above are reset and before the light, unit and trigger
        // arrays are reallocated.
        GameData.initData();
        GameData.lightRectsB = ((int[][])null);
        GameData.lightRectsB = new int[50][];
        GameData.lightCountB = 0;
        GameData.lightRectsA = ((int[][])null);
        GameData.lightRectsA = new int[30][];
        GameData.lightCountA = 0;
        GameData.lightRectsC = ((int[][])null);
        GameData.lightRectsC = new int[50][];
        GameData.lightCountC = 0;
        GameData.comboStreak = 0;
        byte slot;
        for(slot = 0; slot < GameData.monsterSlots.length; ++slot) {
            GameData.monsterSlots[slot] = -1;
        }

        GameData.units = null;
        GameData.units = new Monster[50];
        GameData.allUnits = null;
        GameData.allUnits = new Unit[200];
        GameData.triggers = null;
        GameData.triggers = new Trigger[50];
        GameData.spawnHead = 0;
        GameData.spawnTail = 0;
        GameData.bossDefeated = false;
        GameData.rewardGold = 0;
        GameData.rewardExp = 0;
        GameData.spawnHead = 0;
        GameData.spawnTail = 0;
        GameData.comboStreak = 0;
        GameData.finishTimer = 0;
        GameData.waveIndex = 0;
        GameData.bulletCount = 0;
        GameData.fading = false;
        GameData.fadeLevel = 0;
        GameData.fadeTimer = 0;
        // Creates the player sheet if loadResources has not, before the player Monster is built at
        // 60, 450.
        if(GameData.playerSheet == null) {
            GameData.playerSheet = new SpriteSheet("player");
        }

        GameData.player = new Monster(60, 450);
        GameData.target = GameData.player;
        // The pet follower starts at the player's position.
        GameData.petFollower.posX = GameData.player.posX;
        GameData.petFollower.posY = GameData.player.posY;
        GameData.effects = null;
        GameData.effects = new Effect[100];
    }

    public void drawTextList(Graphics g, String[] lines, int top, int height, int textHeight) {
        // Row pitch is textHeight plus 2. Example: 10 lines, textHeight 12 and height 100 give 140
        // pixels of content and a maxOffset of 40.
        int rowHeight = textHeight + 2;
        int maxOffset = lines.length * rowHeight - height;
        if(maxOffset < 0) {
            maxOffset = 0;
        }

        // Down is tested before up, so at most one direction moves per call, by 5 pixels, and the
        // offset stays between 0 and maxOffset.
        if(this.currentScreen.consumeAnyKey(GameCanvas.scrollDownKeys)) {
            this.scrollOffset += 5;
            if(this.scrollOffset > maxOffset) {
                this.scrollOffset = maxOffset;
            }
        }
        else if(this.currentScreen.consumeAnyKey(GameCanvas.scrollUpKeys)) {
            this.scrollOffset -= 5;
            if(this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }

        // Clips drawing to the full-width band from top to top plus height, so scrolled-out rows
        // are cut off.
        g.setClip(0, top, 240, height);
        int firstRow = this.scrollOffset / textHeight;
        // One extra row covers a partly visible row at the bottom; clamping to the last index also
        // makes an empty list draw nothing, since lastRow becomes -1.
        int lastRow = height / textHeight + 1 + firstRow;
        if(lastRow >= lines.length) {
            lastRow = lines.length - 1;
        }

        g.setColor(0xFFFFFF);
        int row;
        for(row = this.scrollOffset / rowHeight; row <= lastRow; ++row) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so y is the text's top edge, moved up by
            // scrollOffset.
            g.drawString(lines[row], 30, top + row * rowHeight - this.scrollOffset, 20);
        }

    }

    public void drawTextListScrolled(Graphics g, String[] lines, int x, int top, int height, int color) {
        // Same scrolling as drawTextList, but rows are lineHeight apart with no gap, keys come
        // from inputHandler, and the limit is kept in maxScroll. Example: 20 lines, lineHeight 15
        // and height 120 give maxScroll 180.
        this.maxScroll = lines.length * this.lineHeight - height;
        if(this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        if(this.inputHandler.consumeAnyKey(GameCanvas.scrollDownKeys)) {
            this.scrollOffset += 5;
            if(this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }
        }
        else if(this.inputHandler.consumeAnyKey(GameCanvas.scrollUpKeys)) {
            this.scrollOffset -= 5;
            if(this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }

        g.setClip(0, top, 240, height);
        int firstRow = this.scrollOffset / this.lineHeight;
        int lastRow = height / this.lineHeight + 1 + firstRow;
        if(lastRow >= lines.length) {
            lastRow = lines.length - 1;
        }

        g.setColor(color);
        int row;
        for(row = this.scrollOffset / this.lineHeight; row <= lastRow; ++row) {
            g.drawString(lines[row], x, top + row * this.lineHeight - this.scrollOffset, 20);
        }

        // Restores the clip to the full 240 by 320 area after drawing.
        g.setClip(0, 0, 240, 320);
    }

    public void drawItemList(Graphics g, TextSegment[] entries, int x, int top, int height, int color) {
        // Scrolls like drawTextListScrolled, but each entry draws itself through TextSegment.draw
        // at x and its scrolled y.
        this.maxScroll = entries.length * this.lineHeight - height;
        if(this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        if(this.inputHandler.consumeAnyKey(GameCanvas.scrollDownKeys)) {
            this.scrollOffset += 5;
            if(this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }
        }
        else if(this.inputHandler.consumeAnyKey(GameCanvas.scrollUpKeys)) {
            this.scrollOffset -= 5;
            if(this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }

        g.setClip(0, top, 240, height);
        int firstRow = this.scrollOffset / this.lineHeight;
        int lastRow = height / this.lineHeight + 1 + firstRow;
        if(lastRow >= entries.length) {
            lastRow = entries.length - 1;
        }

        g.setColor(color);
        int row;
        // Starts at entry 0 instead of firstRow, so entries above the band are drawn but cut off
        // by the clip.
        for(row = 0; row <= lastRow; ++row) {
            entries[row].draw(g, x, top + row * this.lineHeight - this.scrollOffset);
        }

        g.setClip(0, 0, 240, 320);
    }

    public void drawOverlay(Graphics g) {
        // The overlay image is drawn from the top-left corner; without one the whole area is
        // filled with black, color 0.
        if(this.overlaySprite != null) {
            this.overlaySprite.draw(g, 0, 0, 20);
            return;
        }

        GameCanvas.fillScreen(g, 0, null);
    }

    /**
     * The field order here is the save format and must match loadGame one to one. autoManaPercent, autoHealPercent,
     * saveFlags, difficulty and stageNumber are written as single bytes, so only their low 8 bits
     * are kept. Any error is logged and nothing is stored.
     */
    public static void saveGame() {
        try {
            // The whole record is built in memory first, so storage is written only after every
            // field has been serialized.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            // loadGame reads these bytes back with readByte, which is signed, so values from 128
            // to 255 come back negative.
            out.writeByte(GameData.autoManaPercent);
            out.writeByte(GameData.autoHealPercent);
            out.writeByte(GameData.saveFlags);
            out.writeInt(GameData.playTime);
            int i;
            // Each boolean takes one byte; loadGame reads as many entries as the arrays hold, so
            // array lengths must not change between saving and loading.
            for(i = 0; i < GameData.achievedFlags.length; ++i) {
                out.writeBoolean(GameData.achievedFlags[i]);
            }

            for(i = 0; i < GameData.clearedFlags.length; ++i) {
                out.writeBoolean(GameData.clearedFlags[i]);
            }

            // The map view writes its own fields here, between the flags and the difficulty byte.
            GameData.mapView.save(out);
            out.writeByte(GameData.difficulty);
            out.writeByte(GameData.stageNumber);
            // Saves the player's hp, so GameData.player must exist before saving.
            out.writeInt(GameData.player.hp);
            out.writeInt(GameConfig.gold);
            out.writeInt(GameConfig.crystals);
            out.writeInt(GameConfig.experience);
            out.writeInt(GameConfig.expPerLevel);
            out.writeInt(GameConfig.heroLevel);
            out.writeInt(GameConfig.baseStrength);
            out.writeInt(GameConfig.baseVitality);
            out.writeInt(GameConfig.baseAgility);
            out.writeInt(GameConfig.baseLuck);
            for(i = 0; i < GameConfig.itemKnown.length; ++i) {
                out.writeBoolean(GameConfig.itemKnown[i]);
            }

            GameData.petScreen.writeState(out);
            ScriptRunner.saveState(out);
            byte[] data = byteStream.toByteArray();
            // With false the call stores data under the record name save; reading passes true and
            // null.
            GameData.readWriteStorage(false, data, "save");
            out.close();
            byteStream.close();
        }
        catch(Exception e) {
            GameData.log("save data error");
        }
    }

    /**
     * Returns true when a record exists and was read. When reading fails it returns false, and the
     * fields read before the error keep their new values.
     */
    public static boolean loadGame() {
        // Reads the record saveGame wrote; with no record the method returns false and changes
        // nothing.
        byte[] data = GameData.readWriteStorage(true, null, "save");
        if(data != null) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(byteStream);
                GameData.autoManaPercent = in.readByte();
                GameData.autoHealPercent = in.readByte();
                GameData.saveFlags = in.readByte();
                GameData.playTime = in.readInt();
                int i;
                for(i = 0; i < GameData.achievedFlags.length; ++i) {
                    // The assignment stores the flag and is also the condition, so achievedCount
                    // rises by one for each true flag read.
                    if(GameData.achievedFlags[i] = in.readBoolean()) ++GameData.achievedCount;
                }

                for(i = 0; i < GameData.clearedFlags.length; ++i) {
                    GameData.clearedFlags[i] = in.readBoolean();
                }

                // restore must use exactly the bytes save wrote, or every later field is read from
                // the wrong offset.
                GameData.mapView.restore(in);
                GameData.difficulty = in.readByte();
                GameData.stageNumber = in.readByte();
                // The loaded hp goes into the existing player object, so GameData.player must
                // already exist.
                GameData.player.hp = in.readInt();
                GameConfig.gold = in.readInt();
                GameConfig.crystals = in.readInt();
                GameConfig.experience = in.readInt();
                GameConfig.expPerLevel = in.readInt();
                GameConfig.heroLevel = in.readInt();
                GameConfig.baseStrength = in.readInt();
                GameConfig.baseVitality = in.readInt();
                GameConfig.baseAgility = in.readInt();
                GameConfig.baseLuck = in.readInt();
                for(i = 0; i < GameConfig.itemKnown.length; ++i) {
                    GameConfig.itemKnown[i] = in.readBoolean();
                }

                // Pet and script state come last, in the order saveGame wrote them.
                GameData.petScreen.readState(in);
                ScriptRunner.loadState(in);
                byteStream.close();
                in.close();
            }
            catch(Exception e) {
                GameData.log("load data error");
                return false;
            }

            return true;
        }

        return false;
    }

    static {
        GameCanvas.measureFont.stringWidth("\u56fd");
        // Discarded arrays, kept as in the original build
        (new byte[1])[0] = 18;
        (new byte[1])[0] = 17;
        // Static initializers run in text order, so the key arrays above already exist here. Two
        // separate calls give two independent tables, so changing one leaves the other as it is.
        keyCodeMap = new byte[][]{GameCanvas.buildKeyMap(), GameCanvas.buildKeyMap()};
    }
}

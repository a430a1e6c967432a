/*
 * Draws several full-screen sequences on a 240 by 320 screen, chosen by the phase number kept in
 * LoadScreen: a logo with a sound choice and an animation, a sound prompt, a warning, a loss
 * screen and two scrolling texts. Field initializers turn millisecond durations into frame counts
 * and build the logo animation table, then the constructor loads the images. loadPhase builds the
 * text and music a phase needs, onPhaseUpdate records the phase and arms a short black delay, and
 * unloadPhase drops what was built. renderContent runs each frame: it first handles a
 * press-any-key overlay raised by updateContent, then draws the current phase, which may pass
 * control to another screen through the context's setScreen.
 */
import javax.microedition.lcdui.Graphics;

public final class TitleScreen extends LoadScreen {

    /**
     * Drawn centred at 120, 160 while the logo is shown and during the key wait.
     */
    public SpriteImage gameLogo = null;

    public SpriteImage logoLeft = null;
    public SpriteImage logoRight = null;

    public SpriteImage background = null;

    /**
     * Six frames loaded from logo0.png to logo5.png; drawAnimation indexes this array by the kind
     * value of a table entry, and uses index 5 for one kind-5 marker.
     */
    public SpriteImage[] logoFrames;

    /**
     * While showingLogo, frameIndex counts logo frames; while animating, it is the current
     * animTable row. frameTimer counts the pause frames at row 0 and at the last row.
     */
    public int frameIndex = 0;
    public int frameTimer = 0;
    /**
     * The three flags step through logo, key wait and animation in that order; once all are false,
     * the next call leaves for the menu.
     */
    public boolean showingLogo = true;
    public boolean waitingInput = false;
    public boolean animating = false;

    // Frame durations (converted to game frames)
    public int logoShowFrames = 1500 / GameCanvas.frameInterval;
    /**
     * Like logoShowFrames above, these divide milliseconds by GameCanvas.frameInterval with
     * truncation, so it must be set and nonzero before construction. At 50 this gives 30, 20 and
     * 16 frames.
     */
    public int pauseFrames = 1000 / GameCanvas.frameInterval;
    public int delayFrames = 800 / GameCanvas.frameInterval;

    // Animation of 3 logo parts
    public int baseX = 67;
    /**
     * Java runs field initializers in textual order. baseX must stay above this line, and
     * offsetTable and selectorTable above animTable, or they would be read as 0 or null.
     */
    public int[] partX = { baseX, baseX + 53, baseX + 105 };
    /**
     * Vertical offsets: a logo frame is drawn centred at y 100 plus the chosen value, so
     * offsetTable[6] gives y 102.
     */
    public int[] offsetTable = { 16, 14, 5, 1, -3, -2, 2 };
    /**
     * Marker values for kind 5 entries, matched by value in drawAnimation: 18 draws logoLeft, 15
     * draws logoFrames[5], -2 draws logoRight, and 0 matches none, so nothing is drawn for that
     * part.
     */
    public int[] selectorTable = { 18, 15, -2, 0 };
    /**
     * Thirty-four rows, one per animation step. Entries 0 to 5 are three (kind, value) pairs for
     * the parts at partX[0], [1] and [2]: kind -1 hides the part, 5 picks a sprite by marker, and
     * any other kind indexes logoFrames drawn at y value + 100. drawAnimation reads only these six
     * entries. Example: row 0 draws logoFrames[2] at x 67, 120 and 172, all at y 102.
     */
    public int[][] animTable = {
        { 2, offsetTable[6], 0, offsetTable[6], 1, offsetTable[6], 500 },
        { 2, offsetTable[2], 0, offsetTable[2], 1, offsetTable[2], 70 },
        { 2, offsetTable[1], 0, offsetTable[1], 1, offsetTable[1], 70 },
        { 2, offsetTable[0], 0, offsetTable[0], 1, offsetTable[0], 70, 2 },
        { -1, selectorTable[0], -1, selectorTable[0], -1, selectorTable[0], 70 },
        { -1, selectorTable[0], 5, selectorTable[0], -1, selectorTable[0], 70 },
        { -1, selectorTable[0], 5, selectorTable[1], -1, selectorTable[0], 70 },
        { -1, selectorTable[0], 5, selectorTable[2], -1, selectorTable[0], 70 },
        { -1, selectorTable[0], 5, selectorTable[3], -1, selectorTable[0], 70 },
        { -1, selectorTable[0], 5, selectorTable[0], -1, selectorTable[0], 70 },
        { -1, selectorTable[0], 5, selectorTable[1], 5, selectorTable[0], 70, 1 },
        { -1, selectorTable[0], 5, selectorTable[2], 5, selectorTable[1], 70 },
        { 5, selectorTable[0], 5, selectorTable[3], 5, selectorTable[2], 70 },
        { 5, selectorTable[1], 5, selectorTable[0], 5, selectorTable[3], 70 },
        { 5, selectorTable[2], 5, selectorTable[1], 5, selectorTable[0], 70 },
        { 5, selectorTable[3], 5, selectorTable[2], 5, selectorTable[1], 70 },
        { 5, selectorTable[0], 5, selectorTable[3], 5, selectorTable[2], 70 },
        { 5, selectorTable[1], 5, selectorTable[0], 5, selectorTable[3], 70 },
        { 5, selectorTable[2], 2, offsetTable[0], 5, selectorTable[0], 70 },
        { 5, selectorTable[3], 2, offsetTable[1], 5, selectorTable[1], 70 },
        { 5, selectorTable[0], 2, offsetTable[2], 5, selectorTable[2], 70 },
        { 5, selectorTable[1], 2, offsetTable[3], 5, selectorTable[3], 70 },
        { 5, selectorTable[2], 2, offsetTable[4], 5, selectorTable[0], 70 },
        { 5, selectorTable[3], 2, offsetTable[5], 5, selectorTable[1], 70 },
        { 3, offsetTable[0], 2, offsetTable[6], 5, selectorTable[2], 70 },
        { 3, offsetTable[1], 2, offsetTable[6], 5, selectorTable[3], 70 },
        { 3, offsetTable[2], 2, offsetTable[6], 5, selectorTable[0], 70 },
        { 3, offsetTable[3], 2, offsetTable[6], 5, selectorTable[1], 70 },
        { 3, offsetTable[4], 2, offsetTable[6], 5, selectorTable[2], 70 },
        { 3, offsetTable[5], 2, offsetTable[6], 5, selectorTable[3], 70 },
        { 4, offsetTable[0], 2, offsetTable[6], 3, offsetTable[6], 70 },
        { 4, offsetTable[1], 2, offsetTable[6], 3, offsetTable[6], 70 },
        { 4, offsetTable[2], 2, offsetTable[6], 3, offsetTable[6], 70 },
        { 4, offsetTable[6], 2, offsetTable[6], 3, offsetTable[6], 1000 }
    };

    // ── Constructor ──────────────────────────────────────────────────────

    public TitleScreen(GameCanvas game) {
        // The frame counts and tables are set once super(game) returns; then phase 0, the logo
        // phase, is chosen.
        super(game);
        super.phase = 0;
        GameData.scrollY = 0;
        loadImages();
    }

    // ── Drawing logic per phase ──────────────────────────────────────────

    public final void renderContent(Graphics g) {

        // While this flag is set, every phase is suspended: the screen is filled and the prompt
        // drawn each frame until keyState is nonzero. The phase is not drawn even on the frame the
        // key clears the flag.
        if (GameData.waitingForKey) {
            GameCanvas.fillScreen(g, 0x6c2d03, null);
            g.setColor(0xffffff);
            // Anchor 17 is TOP | HCENTER, centring the prompt on x 120.
            GameData.drawText(g, "按任意键继续", 120, 160, 17, 0xffffff, 0x0235e8);
            if (super.context.keyState != 0) {
                GameData.waitingForKey = false;

                // Looping is turned back on only when music is enabled, and GameData.bgm must then
                // be non-null.
                if (GameData.musicOn)
                    GameData.bgm.setLooping(true);
            }
            return;
        }

        // Phases 5 and 6, or any other value, draw nothing here.
        switch (super.phase) {
            case 0:
                drawLogoIntro(g);
                break;
            case 1:
                drawSoundPrompt(g);
                break;
            case 3:
                drawWarning(g);
                break;
            case 2:
                drawStory(g);
                break;
            case 4:
                drawGameOver(g);
                break;
            case 7:
                drawCredits(g);
                break;
        }
    }

    /**
     * Scrolls creditLines, built for phase 7, upward through the pane from y 30 to 290. It moves
     * one pixel per frame, or five on frames where an action key is reported, and shades each line
     * green by its height. Cancel, or the end of the list, switches the context to inputHandler
     * with bytes 19 and 7.
     */
    private void drawCredits(Graphics g) {
        // 设置内容绘制区域
        int paneStartY = 30;
        int paneHeight = 260;
        int lineHeight = GameCanvas.fontHeight + 2;

        // 填充背景
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        // 设置裁剪区域
        g.setClip(0, paneStartY, 240, paneHeight);
        g.setColor(0xFFFF00);
        // 计算初始绘制行
        int startRow = -GameData.scrollY / lineHeight;
        // startRow skips rows wholly above y 0, not above the pane, so rows between 0 and 30 are
        // still drawn but clipped. Example: lineHeight 14 and scrollY -30 give startRow 2 and yPos
        // -2.
        if (startRow < 0)
            startRow = 0;
        int yPos = GameData.scrollY + startRow * lineHeight;

        // 绘制可见文本行
        for (int i = startRow; i < creditLines.length; i++) {
            if (yPos >= paneStartY + paneHeight)
                break;
            // fade peaks at 160 for yPos 160 and falls to 0 at yPos 0 or 320. After times 3 plus
            // 30 and the cap of 255, yPos 40 gives 40, then 150; yPos 100 gives 100, then 330,
            // capped to 255.
            int fade = (160 - Math.abs(Math.abs(yPos) - 160));

            // 颜色渐变效果
            fade = fade * 3 + 30;
            int color = (fade > 0x000000ff) ? 0x000000ff : fade;
            g.setColor(color > 0x000000ff ? 0x000000ff : color, color > 0x000000ff ? 0x000000ff : color, 0x00000000);

            // The text is drawn with this colour: pure green at level color, from 30 to 255.
            g.setColor(0x00000000, color > 0x000000ff ? 0x000000ff : color, 0x00000000);
            g.drawString(creditLines[i], 30, yPos, Graphics.TOP | Graphics.LEFT);
            yPos += lineHeight;
        }

        // 更新滚动位置
        GameData.scrollY--;

        // 处理返回逻辑
        if (consumeAnyKey(GameCanvas.actionKeys)) {
            GameData.scrollY -= 4; // 加速滚动
        } else if (consumeAnyKeyOnly(GameCanvas.cancelKeys)) {
            resetKeys();

            super.context.setScreen(super.context.inputHandler, (byte) 19, (byte) 7);
        }

        // 检查滚动结束
        if (GameData.scrollY <= paneStartY - creditLines.length * lineHeight) {
            // Reached once the last line's top is a full line above the pane top. Example: 20
            // lines of 14 pixels end at scrollY -250, which takes 540 one-pixel frames from the
            // start value of 290.
            resetKeys();
            super.context.setScreen(super.context.inputHandler, (byte) 19, (byte) 7);
        }
    }

    /**
     * When this screen is the context's current screen, raises the press-any-key overlay that
     * renderContent shows, and stops and rewinds bgm if there is one.
     */
    public final void updateContent() {
        if (super.context.currentScreen == super.context.titleScreen) {
            GameData.waitingForKey = true;
            if (GameData.bgm != null) {
                GameData.bgm.stopAndRewind();
            }

        }

    }

    /**
     * Phase 1 asks the context to load its resources. Phase 2 puts a SoundPlayer for
     * /res/backboss.mid into GameData.bgm and builds the story lines. Phase 7 builds creditLines
     * from string 37. Both scroll phases start at scrollY 290, just below the pane, so the text
     * scrolls in from the bottom.
     */
    public final void loadPhase(byte phase) {
        switch (phase) {
            case 0:
                break;
            case 1:
                super.context.loadResources();
                break;
            case 2: // 制作人员名单
            {
                GameData.bgm = new SoundPlayer("/res/backboss.mid");
                GameData.scrollY = 290;
                GameData.scrollState = 0;
                // drawStory reads all three arrays, so they must be built here before phase 2 is
                // drawn. unloadPhase(2) nulls them again. The wrap width of 180 drawn at x 30
                // keeps text between 30 and 210 on the 240-wide screen.
                firstPartLines = GameData.wrapText(GameData.getString(34), 180, super.context.defaultFont, true);
                secondPartLines = GameData.wrapText(GameData.getString(35), 180, super.context.defaultFont, true);
                String lastPart = GameData.getString(36);
                GameData.wrapText(lastPart, 180, super.context.defaultFont, true);
                // creditLines joins strings 34, 35 and 36 with "\n\n" between them, and drawStory
                // scrolls this array. firstPartLines and secondPartLines are only counted, to find
                // where each part ends.
                creditLines = GameData.wrapText(GameData.getString(34) + "\n\n" + GameData.getString(35) + "\n\n"
                        + GameData.getString(36), 180, super.context.defaultFont, true);

            }
                break;
            case 7:
                GameData.scrollY = 290;
                creditLines = GameData.wrapText(GameData.getString(37), 180, super.context.defaultFont, true);
                break;
        }
    }

    public final void onPhaseUpdate(byte phase) {
        super.phase = phase;
        resetKeys();
        switch (phase) {
            case 0:
                break;
            case 1: // 菜单段
                break;
            case 2: // 制作人员名单（滚动）
            case 3: // 风险提醒
            case 4: // 失败画面
                // drawWarning and drawGameOver count this down, drawing a black screen for three
                // frames and skipping key checks until it reaches 0.
                GameData.delayCounter = 3;
                break;
        }
    }

    public final void unloadPhase(byte phase) {
        // The context's exitSprite is cleared on leaving any phase.
        super.context.exitSprite = null;
        switch (phase) {
            case 0:
                break;
            case 1:
                break;
            case 2: // 释放名单文本
                creditLines = null;
                firstPartLines = null;
                secondPartLines = null;
                break;
            case 3:
                break;
            case 4:
                break;
            case 7: // 释放名单文本
                creditLines = null;
                break;
        }
    }

    // ── Drawing helpers ──────────────────────────────────────────────────

    private void drawLogoIntro(Graphics g) {
        // Runs the logo, the key wait and the animation in turn, one step per frame, then unloads
        // the images and switches to menuScreen with bytes 1 and 1.
        super.context.drawOverlay(g);
        if (showingLogo) {
            // Show the logo for a fixed number of frames
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320); // wipe out old frame
            // Anchor 3 is HCENTER | VCENTER, centring the logo on the screen.
            gameLogo.draw(g, 120, 160, 3);
            frameIndex++;
            // The logo stays for logoShowFrames + 1 frames. frameIndex is then reset so the animation
            // starts from row 0.
            if (frameIndex > logoShowFrames) {
                frameIndex = 0;
                showingLogo = false;
                waitingInput = true;
            }
        } else if (waitingInput) {

            // Wait for key press
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320); // wipe out old frame
            gameLogo.draw(g, 120, 160, 3);
            GameData.drawText(g, GameData.getString(11), 120, 275, 17, 0xffffff, 0x0235e8);
            GameData.drawText(g, GameData.getString(12), 2, 315, Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0x0c9923);
            GameData.drawText(g, GameData.getString(13), 238, 315, Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, 0x0c9923);
            // Either key ends the wait. The action key turns music on and calls setLooping(false)
            // on menuMusic; cancel turns music off and sets volume to 0. Both return before
            // drawing more, so the animation starts on the next frame at row 0.
            if (consumeAnyKeyOnly(GameCanvas.actionKeys)) {
                GameData.musicOn = true;
                waitingInput = false;
                animating = true;
                GameData.menuMusic.setLooping(false);
                return;
            }
            if (consumeAnyKeyOnly(GameCanvas.cancelKeys)) {
                GameData.musicOn = false;
                waitingInput = false;
                GameData.volume = 0;
                animating = true;
                return;
            }
        } else if (animating) {
            // At the last row, 33, the row stays on screen while frameTimer counts. On the call
            // where frameTimer passes pauseFrames the method returns without drawing, and the next
            // call takes the cleanup branch.
            if (frameIndex >= animTable.length - 1) {
                // 暂停到下一阶段
                frameTimer++;
                if (frameTimer > pauseFrames) {
                    animating = false;
                    frameIndex = 0;
                    frameTimer = 0;
                    return;
                }
            } else if (frameIndex == 0) { // 短暂停留后开始动画
                // Row 0 is drawn delayFrames times, 16 at frameInterval 50; the next call sets row
                // 1 and draws it in the same frame.
                frameTimer++;
                if (frameTimer > delayFrames) {
                    frameTimer = 0;
                    frameIndex = 1;
                }
            } else {
                // Rows 1 to 33 advance one per frame.
                frameIndex++;
            }
            drawAnimation(g);
        } else { // 清理数据
            // unloadImages needs GameData.menuMusic to be non-null and sets it to null.
            unloadImages();
            System.gc();
            super.context.setScreen(super.context.menuScreen, (byte) 1, (byte) 1);
            return;
        }
    }

    /**
     * Phase 1 asks whether to play sound. Action turns music on; cancel turns it off and sets both
     * the bgm volume and GameData.volume to 0, so GameData.bgm must exist. Either key switches to
     * menuScreen with bytes 1 and 1.
     */
    private void drawSoundPrompt(Graphics g) {
        SpriteImage.setClipRegion(g, 0, 0, 240, 320);
        super.context.drawOverlay(g);

        g.setColor(0xffffff);
        g.drawString(GameData.getString(11), 120, 80, 17);
        super.context.confirmButtons[0].draw(g, 7, 318, Graphics.BOTTOM | Graphics.LEFT);
        super.context.confirmButtons[1].draw(g, 234, 318, Graphics.BOTTOM | Graphics.RIGHT);
        super.context.wordButtons[2].draw(g, 37, 309, Graphics.BOTTOM | Graphics.LEFT);
        super.context.wordButtons[3].draw(g, 206, 309, Graphics.BOTTOM | Graphics.RIGHT);
        if (consumeAnyKeyOnly(GameCanvas.actionKeys)) {
            GameData.musicOn = true;
            super.context.setScreen(super.context.menuScreen, (byte) 1, (byte) 1);
            return;
        }
        if (consumeAnyKeyOnly(GameCanvas.cancelKeys)) {
            GameData.musicOn = false;
            GameData.bgm.setVolume(0);
            GameData.volume = 0;
            super.context.setScreen(super.context.menuScreen, (byte) 1, (byte) 1);
            return;
        }
    }

    /**
     * Phase 3 shows the three black frames armed by onPhaseUpdate, then string 10 in red near the
     * bottom. An action key switches to menuScreen with bytes 1 and 3 and sets its selectedIndex
     * to 1.
     */
    private void drawWarning(Graphics g) {

        if (GameData.delayCounter > 0) {
            GameData.delayCounter--;
            // 黑色画面
            GameCanvas.fillScreen(g, 0x000000, null);

            return;
        } else {
            g.setColor(0x00ff0000);
            g.drawString(GameData.getString(10), 120, 290, 17);
            if (consumeAnyKeyOnly(GameCanvas.actionKeys)) {
                super.context.setScreen(super.context.menuScreen, (byte) 1, (byte) 3);
                super.context.menuScreen.selectedIndex = 1;
                return;
            }
        }

    }

    /**
     * Phase 4 shows the three black frames, then redraws the text, the button images and string 10
     * each frame. Either an action or a cancel key switches to menuScreen with bytes 1 and 4 and
     * selectedIndex 1.
     */
    private void drawGameOver(Graphics g) {

        if (GameData.delayCounter > 0) {
            GameData.delayCounter--;
            // 黑色画面
            GameCanvas.fillScreen(g, 0x000000, null);
            SpriteImage.setClipRegion(g, 0, 0, 240, 320);
            g.drawString("你输了", 120, 10, 17);
            return;
        } else {
            g.setColor(0x00000000);
            g.fillRect(0, 0, 240, 320);
            SpriteImage.setClipRegion(g, 0, 0, 240, 320);
            g.drawString("你输了", 120, 10, 17);
            // This storage call runs on each frame this branch draws.
            GameData.readWriteStorage(true, null, "save");
            super.context.confirmButtons[0].draw(g, 7, 318, Graphics.BOTTOM | Graphics.LEFT);
            super.context.wordButtons[0].draw(g, 37, 309, Graphics.BOTTOM | Graphics.LEFT);
            SpriteImage.setClipRegion(g, 0, 0, 240, 320);
            g.drawString("你输了", 120, 10, 17);
            GameData.drawText(g, GameData.getString(10), 120, 280, 17, 0xffffff, 0x0235e8);
            if (consumeAnyKey(GameCanvas.actionKeys)) {
                super.context.setScreen(super.context.menuScreen, (byte) 1, (byte) 4);
                super.context.menuScreen.selectedIndex = 1;
                return;
            }
            if (consumeAnyKey(GameCanvas.cancelKeys)) {
                super.context.setScreen(super.context.menuScreen, (byte) 1, (byte) 4);
                super.context.menuScreen.selectedIndex = 1;
                return;
            }
        }

    }

    public String[] creditLines = null;
    public String[] firstPartLines = null;
    public String[] secondPartLines = null;

    public int lineSpacing = 70;

    /**
     * Phase 2 scrolls the joined story text like drawCredits, but in grey with no floor of 30, and
     * ends only after scrollState has reached 2. Cancel, or the end, switches to inputHandler with
     * bytes 1 and 2.
     */
    private void drawStory(Graphics g) {

        // 设置内容绘制区域（避开顶部和底部UI区域）
        int paneStartY = 30;
        int paneHeight = 290 - paneStartY;
        int lineHeight = GameCanvas.fontHeight + 2;

        // 填充背景
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        // 设置裁剪区域
        g.setClip(0, paneStartY, 240, paneHeight);
        g.setColor(0xFFFF00);

        // 计算初始绘制行
        int startRow = -GameData.scrollY / lineHeight;
        if (startRow < 0)
            startRow = 0;
        int yPos = GameData.scrollY + startRow * lineHeight;

        // 绘制可见文本行
        for (int i = startRow; i < creditLines.length; i++) {
            if (yPos >= paneStartY + paneHeight)
                break;
            // Example: yPos 60 gives fade 60 and grey level 180; yPos 200 gives 120, which times 3
            // is capped to 255; yPos 0 gives black.
            int fade = (160 - Math.abs(Math.abs(yPos) - 160));

            // 颜色渐变效果
            fade *= 3;
            int color = (fade > 0x000000ff) ? 0x000000ff : fade;
            g.setColor(color > 0x000000ff ? 0x000000ff : color, color > 0x000000ff ? 0x000000ff : color,
                    color > 0x000000ff ? 0x000000ff : color);
            g.drawString(creditLines[i], 30, yPos, Graphics.TOP | Graphics.LEFT);
            yPos += lineHeight;
        }

        // 更新滚动位置
        GameData.scrollY--;

        // 恢复裁剪区域
        g.setClip(0, 0, 240, 320);

        // Same end point as in drawCredits: the last line a full line above the pane top.
        int storyEndY = 30 - creditLines.length * lineHeight;
        // scrollState only moves forward because scrollY only decreases. It becomes 1 once the
        // first part (less three lines) has passed the pane top, and 2 once the second part has
        // passed as well.
        int firstPartEndY = 30 - (firstPartLines.length - 3) * lineHeight;
        // Example: 10 first-part lines, 8 second-part lines and lineHeight 14 give firstPartEndY
        // -68 and secondPartEndY -208.
        int secondPartEndY = firstPartEndY - (secondPartLines.length + 2) * lineHeight;

        if (GameData.scrollY < secondPartEndY) {
            GameData.scrollState = 2;

        } else if (GameData.scrollY < firstPartEndY) {
            GameData.scrollState = 1;
        }

        // 处理返回逻辑
        if (consumeAnyKey(GameCanvas.actionKeys)) {
            GameData.scrollY -= 4; // 加速滚动
        } else if (consumeAnyKeyOnly(GameCanvas.cancelKeys)) {
            resetKeys();

            super.context.setScreen(super.context.inputHandler, (byte) 1, (byte) 2);
        }

        // 检查滚动结束
        if (GameData.scrollY <= storyEndY && GameData.scrollState == 2) {
            // If secondPartEndY lies below storyEndY, scrolling goes on past the end of the text
            // until scrollState reaches 2.
            resetKeys();
            super.context.setScreen(super.context.inputHandler, (byte) 1, (byte) 2);
        }

    }

    // ── Image loading / unloading ────────────────────────────────────────

    private void loadImages() {
        // Any exception stops loading at the image that failed and is only printed; that field and
        // every later one keep their earlier values.
        try {
            gameLogo = GameData.loadImage("gameLogo.png");
            background = GameData.loadImage("bg.png");

            logoFrames = new SpriteImage[6];
            for (int i = 0; i < 6; i++) {
                logoFrames[i] = GameData.loadImage("logo" + i + ".png");
            }
            logoLeft = GameData.loadImage("logo51.png");
            logoRight = GameData.loadImage("logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    /**
     * Drops the image references, and stops, rewinds and clears GameData.menuMusic, which must be
     * non-null on entry.
     */
    private void unloadImages() {
        gameLogo = null;
        background = null;
        logoFrames = null;
        logoLeft = null;
        logoRight = null;
        GameData.menuMusic.stopAndRewind();
        GameData.menuMusic = null;
    }

    /**
     * Redraws the whole screen from animTable row frameIndex: the background at x 32, then up to
     * three parts left to right, each drawn over the one before.
     */
    private void drawAnimation(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        background.draw(g, baseX - 35, 0, 0);
        for (int idx = 0; idx < 3; idx++) {
            if (animTable[frameIndex][idx * 2] != -1) {
                int x = partX[idx];
                // Kinds 3 and 4 move a part to the left or right position whatever its index. In
                // rows 30 to 33, part 2 has kind 3 and is drawn at x 67, and part 0 has kind 4 and
                // is drawn at x 172.
                if (animTable[frameIndex][idx * 2] == 3) {
                    x = partX[0];
                } else if (animTable[frameIndex][idx * 2] == 4) {
                    x = partX[2];
                }
                // For kind 5, logoLeft at y 73 and logoRight at y 72 are top-anchored and shifted
                // 1 pixel left for parts 1 and 2; marker 15 draws logoFrames[5] centred at y 100.
                if (animTable[frameIndex][idx * 2] == 5) {
                    int[] logoOffsets = { 0, -1, -1 };
                    if (animTable[frameIndex][idx * 2 + 1] == selectorTable[0]) {
                        logoLeft.draw(g, x + logoOffsets[idx], 73, Graphics.TOP | Graphics.HCENTER);
                    } else if (animTable[frameIndex][idx * 2 + 1] == selectorTable[1]) {
                        logoFrames[animTable[frameIndex][idx * 2]].draw(g, x, 100, Graphics.HCENTER | Graphics.VCENTER);

                    } else if (animTable[frameIndex][idx * 2 + 1] == selectorTable[2]) {
                        logoRight.draw(g, x + logoOffsets[idx], 72, Graphics.TOP | Graphics.HCENTER);
                    }

                } else {
                    // Example: row 2 has value offsetTable[1], which is 14, so each part is
                    // centred at y 114.
                    logoFrames[animTable[frameIndex][idx * 2]].draw(g, x, animTable[frameIndex][idx * 2 + 1] + 100,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

}

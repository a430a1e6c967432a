/*
 * Drives the main menu and its subpages as numbered phases: 1 is the menu itself, 3 the volume
 * page, 4 and 5 the two list pages, 6 the exit prompt and 8 the closing screen. renderContent
 * picks the drawer for the current phase, and each drawer reads keys, may call onPhaseUpdate to
 * switch phase, and clears the keys. loadPhase(1) loads the menu images and music and reads the
 * save record, which decides whether Continue works, and unloadPhase(-1) drops the menu images.
 * updateContent and renderContent together hold the menu on a press-any-key prompt until a key
 * arrives, then start the music.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenuScene extends LoadScreen {

    /**
     * 主菜单渲染相关状态。
     * selectedIndex：当前光标停在哪一个主菜单项。
     * subState：当前主菜单内部子状态，例如是否弹出清空存档确认框。
     * confirmChoice：清空存档确认框里的“是/否”选项。
     * saveData：读取到的存档记录；它不为空说明“继续游戏”可用。
     * exitConfirm：退出界面显示哪种提示，0 为普通确认退出，1 为联网退出提示。
     */
    public byte selectedIndex;
    public byte subState;
    public byte confirmChoice;
    public byte[] saveData;
    public int exitConfirm;

    /**
     * 主菜单相关页面可能会打开的网页地址。
     */
    public final String[] urls;

    /**
     * Starts on the first item with no dialog open and no save loaded; loadPhase replaces these
     * when phase 1 loads.
     */
    public MainMenuScene(GameCanvas owner) {
        super(owner);
        this.selectedIndex = 0;
        this.subState = 0;
        this.confirmChoice = 0;
        this.saveData = null;
        this.exitConfirm = 0;
        this.urls = new String[]{ "http://portal.example", "http://portal.example" };
    }

    /**
     * 主菜单系列场景切换阶段的入口。
     * 进入列表页时，需要把滚动位置重新回到列表顶部。
     */
    public final void onPhaseUpdate(byte phase) {
        this.phase = phase;
        this.resetKeys();
        switch (phase) {
            case 4:
            case 5:
                // 列表页切入时把滚动位置清零，重新从列表顶部显示。
                this.context.scrollOffset = 0;
                break;
        }
    }

    public final void renderContent(Graphics graphics) {
        // The press-any-key prompt takes priority over every phase, so no phase drawer or input
        // handler runs while Game.waitingForKey is set.
        if (Game.waitingForKey) {
            // 需要“按任意键继续”时，先显示等待提示；
            // 等玩家按过任意键后再放开音乐并解除等待。
            GameCanvas.fillScreen(graphics, 7089411, null);
            graphics.setColor(16777215);
            Game.drawText(graphics, "按任意键继续", 120, 160, 17, 16777215, 144872);
            if (this.context.keyState != 0) {
                Game.waitingForKey = false;
                // Music resumes only if Game.musicOn is still set, so music switched off on the
                // volume page stays off.
                if (Game.musicOn) {
                    Game.bgm.setLooping(true);
                }
            }
            return;
        }
        // Phases with no case here, such as 2 or 7, draw nothing.
        switch (this.phase) {
            case 1:
                this.drawMenuFrame(graphics);
                break;
            case 3:
                this.drawVolumeBar(graphics);
                break;
            case 4:
            case 5:
                this.drawListPage(graphics);
                break;
            case 6:
                this.drawExitPrompt(graphics);
                break;
            case 8:
                this.drawAboutScreen(graphics);
                break;
        }
    }

    public final void loadPhase(byte phase) {
        // Only phase 1 loads anything; every other phase returns at once.
        switch (phase) {
            case 1:
                break;
            default:
                return;
        }
        if (!this.context.initialized) {
            // 上下文尚未初始化时先加载资源。
            this.context.loadResources();
        }
        Game.bgm = new SoundPlayer("/res/backmenu.mid");
        this.context.menuBackground = Game.loadSpriteScaled("mainmenu.png", 30);
        this.context.menuWordSprite = Game.loadImage("mainmenuword.png");
        this.context.menuArrowSprite = Game.loadImage("mainmenuarrow.png");
        this.context.exitSprite = Game.loadImage("last.png");
        Game.petScreen.yesWordImage = Game.loadImage("wordshi.png");
        Game.petScreen.noWordImage = Game.loadImage("wordfou.png");
        Game.petScreen.selectImage = Game.loadImage("pselect.png");
        // A null result means there is no save, which later sends Continue to the no-save notice
        // instead of loading.
        this.saveData = Game.readWriteStorage(true, null, "save");
        // 记录刚进入主菜单时的默认状态：只要还有存档，就默认停在“继续游戏”。
        this.selectedIndex = (this.saveData == null) ? ((byte) 0) : ((byte) 1);
        this.subState = 0;
        this.confirmChoice = 0;
        ImageLoader loader = new ImageLoader();
        // The two text layouts are built once and kept across menu reloads, since unloadPhase
        // never clears them; both use a width of 127.
        if (this.context.itemEntries == null) {
            this.context.itemEntries = loader.layoutText(Game.getString(17), 127);
        }
        if (this.context.stringTable == null) {
            this.context.stringTable = Game.wrapText(Game.getString(29), 127, this.context.defaultFont, true);
        }
    }

    public final void unloadPhase(byte phase) {
        // Only phase -1 releases the menu images, while the gc call runs for every phase.
        switch (phase) {
            case -1:
                this.context.menuBackground = null;
                this.context.menuWordSprite = null;
                this.context.menuArrowSprite = null;
                break;
        }
        System.gc();
    }

    public final void updateContent() {
        // Each call while the menu screen is current re-arms the prompt and rewinds the music, so
        // renderContent holds the menu until the next key.
        if (this.context.currentScreen == this.context.menuScreen) {
            // 只要界面回到主菜单，就重新设置一次“等待按键后开始背景音乐”的启动流程。
            Game.waitingForKey = true;
            Game.bgm.stopAndRewind();
        }
    }

    /**
     * Draws the background, the label of the selected item and two bouncing arrows, then at most
     * one overlay chosen by subState: 1 draws the clear-save dialog and 2 the no-save notice.
     */
    private void drawMenu(Graphics graphics) {
        this.context.menuBackground.draw(graphics, 0, 0, 20);
        // 按 selectedIndex 取 mainmenuword.png 中对应的一行文字。
        this.context.menuWordSprite.drawRegion(graphics, 71, 289, 0, 20 * this.selectedIndex, 98, 20, 0);
        // 主菜单箭头左右轻微弹跳，这里用 tickCounter 相位生成三角振荡。
        int frame = Game.frameCounter % 7;
        if (frame > 3) {
            frame = 6 - frame;
        }
        this.context.menuArrowSprite.drawRegion(graphics, 175 - frame, 284, 0, 0, 31, 27, 2);
        this.context.menuArrowSprite.draw(graphics, 65 + frame - 32, 284, 20);
        if (this.subState == 1) {
            // 开始新游戏前确认是否清空存档。
            Game.drawPanel(graphics, 55, 127, 130, 65);
            graphics.setColor(16777215);
            graphics.drawString("清空存档？", 120, 135, 17);
            int cursorX;
            // confirmChoice 0 puts the cursor at x 158, over the no image, and 1 at x 83, over the
            // yes image; updateInput sets 1 on left and 0 on right.
            if (this.confirmChoice == 0) {
                cursorX = 158;
            } else {
                cursorX = 83;
            }
            Game.petScreen.yesWordImage.draw(graphics, 83, 170, 3);
            Game.petScreen.noWordImage.draw(graphics, 158, 170, 3);
            // Switches between the two 23-pixel rows of pselect.png every 3 frames: frames 0 to 2
            // use row 0, frames 3 to 5 row 1.
            int cursorRow = Game.frameCounter / 3 % 2;
            Game.petScreen.selectImage.drawRegion(graphics, cursorX - 12, 159, 0, cursorRow * 23, 24, 23, 0);
            return;
        }
        if (this.subState == 2) {
            // 选择“继续游戏”但没有存档时的提示。
            Game.drawPanel(graphics, 55, 127, 130, 65);
            graphics.setColor(16777215);
            graphics.drawString("无存档", 120, 145, 17);
        }
    }

    /**
     * 绘制道具列表或文字说明页。
     */
    private void drawListPage(Graphics graphics) {
        this.context.menuBackground.draw(graphics, 0, 0, 20);
        Game.petScreen.drawFrame(graphics);

        // 阶段 5 显示文字表，其余显示道具表；标题取 mainmenuword.png 中对应的一行。
        String[] stringTable = null;
        TextSegment[] itemEntries = null;
        int titleRow = 3;
        if (this.phase == 5) {
            stringTable = this.context.stringTable;
            titleRow = 4;
        } else {
            itemEntries = this.context.itemEntries;
        }
        this.context.menuWordSprite.drawRegion(graphics, 40, 64, 0, 20 * titleRow, 98, 20, 0);

        if (this.phase == 5) {
            this.context.drawTextListScrolled(graphics, stringTable, 55, 85, 171, 16777215);
        } else {
            this.context.drawItemList(graphics, itemEntries, 55, 85, 171, 16777215);
        }

        // Resets the clip to the full 240x320 screen before the buttons are drawn, whatever clip
        // the list drawing set.
        SpriteImage.setClipRegion(graphics, 0, 0, 240, 320);
        this.context.confirmButtons[1].draw(graphics, 234, 318, 40);
        this.context.wordButtons[1].draw(graphics, 206, 309, 40);
        // Cancel returns to the menu phase after this frame's page has already been drawn.
        if (this.consumeKey(GameCanvas.cancelKeys)) {
            this.onPhaseUpdate((byte)1);
        }
    }

    /**
     * 画音量设置页：
     * 左右键调整音量，音量为 0 时再按左键会停止背景音乐。
     */
    private void drawVolumeBar(Graphics graphics) {
        // 音量界面是“主菜单背景 + HUD + 底部按钮”的组合。
        this.context.menuBackground.draw(graphics, 0, 0, 20);
        Game.petScreen.drawFrame(graphics);
        this.context.confirmButtons[1].draw(graphics, 234, 318, 40);
        this.context.wordButtons[1].draw(graphics, 206, 309, 40);
        // Cancel returns before the arrow keys are read, so one frame never both leaves the page
        // and changes the volume.
        if (this.consumeKey(GameCanvas.cancelKeys)) {
            this.onPhaseUpdate((byte)1);
            return;
        }
        // Volume steps by one and the player gets ten times it, so 5 gives 50. From 1, one left
        // press sets volume 0 with the music still on; only a further left press at 0 stops the
        // music and clears Game.musicOn.
        if (this.consumeKey(GameCanvas.leftKeys)) {
            if (Game.volume > 0) {
                Game.volume--;
                Game.bgm.setVolume(Game.volume * 10);
            } else if (Game.volume == 0) {
                Game.bgm.stopAndRewind();
                Game.musicOn = false;
            }
        } else if (this.consumeKey(GameCanvas.rightKeys)) {
            if (Game.volume < Game.maxVolume) {
                Game.volume++;
                Game.bgm.setVolume(Game.volume * 10);
            }
            // Any right press with volume above 0 restarts looping music if it was off, even when
            // the volume was already at maxVolume.
            if (Game.volume > 0 && !Game.musicOn) {
                Game.bgm.setLooping(true);
                Game.musicOn = true;
            }
        }
        // 清除本帧的按键状态。
        this.resetKeys();
        this.context.systemWordSprite.drawRegion(graphics, 85, 120, 0, 34, 122, 17, 0);
        Game.drawNumberValue(graphics, Game.volume, 85, 160, 7533567, 13948116);
    }

    /**
     * Acts on selectedIndex: 0 starts a new game on the title screen, 1 loads the save when there
     * is one, 2 to 4 open phases 3 to 5, and 5 and 6 both open exit prompt phase 6 with
     * exitConfirm 1 or 0. With no save, index 1 does nothing here, since updateInput shows the
     * notice instead.
     */
    private void activateItem() {
        switch (selectedIndex) {
            case 0: {
                this.context.resetGame();
                this.context.scrollOffset = 0;
                Game.currentLevel = 0;
                Game.transitionDir = 2;
                this.context.setScreen(this.context.titleScreen, (byte)2, (byte)(-1));
                break;
            }
            case 1: {
                if (this.saveData != null) {
                    // The game is reset, the save loaded and then the player's stats refreshed;
                    // keys are cleared before the screen switch so the press that chose Continue
                    // is not read again.
                    this.context.resetGame();
                    GameCanvas.loadGame();
                    GameConfig.refreshMonsterStats(Game.player);
                    Game.currentLevel = 99;
                    Game.petScreen.bagGrid.consume(147, 1000);
                    Game.petScreen.bagGrid.consume(148, 1000);
                    this.resetKeys();
                    this.context.setScreen(this.context.inputHandler, (byte)19, (byte)(-1));
                    return;
                }
                break;
            }
            case 2: {
                this.onPhaseUpdate((byte)3);
                break;
            }
            case 3: {
                this.onPhaseUpdate((byte)4);
                break;
            }
            case 4: {
                this.onPhaseUpdate((byte)5);
                break;
            }
            case 5: {
                this.exitConfirm = 1;
                this.onPhaseUpdate((byte)6);
                break;
            }
            case 6: {
                this.exitConfirm = 0;
                this.onPhaseUpdate((byte)6);
                break;
            }
        }
    }

    /**
     * Handles one key event according to subState and returns false on every path, so
     * drawMenuFrame always draws the menu afterwards. With no key since the last reset it returns
     * at once and leaves the key state alone.
     */
    private boolean updateInput() {
        if (this.context.lastKeyState == 0) {
            return false;
        }
        switch (this.subState) {
            case 0: {
                if (this.consumeKey(GameCanvas.actionKeys)) {
                    // New Game first opens the clear-save dialog, Continue with no save opens the
                    // no-save notice, and every other item acts at once.
                    if (this.selectedIndex == 0) {
                        this.subState = 1;
                        break;
                    }
                    if (this.selectedIndex == 1) {
                        if (this.saveData == null) {
                            this.subState = 2;
                            break;
                        }
                        this.activateItem();
                        break;
                    }
                    else {
                        this.activateItem();
                        break;
                    }
                } else if (this.consumeKey(GameCanvas.leftKeys)) {
                    // selectedIndex is a byte, so stepping left from 0 gives -1 and wraps to the
                    // last entry of Game.menuOptions[0]; stepping right past the last entry wraps
                    // to 0.
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = (byte)(Game.menuOptions[0].length - 1);
                    }
                    break;
                } else if (this.consumeKey(GameCanvas.rightKeys)) {
                    ++this.selectedIndex;
                    if (this.selectedIndex > Game.menuOptions[0].length - 1) {
                        this.selectedIndex = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            case 1: {
                // Only left, right, action and cancel are handled in the dialog; confirmChoice
                // starts at 0, the no side.
                if (this.consumeKeyOnly(GameCanvas.leftKeys)) {
                    this.confirmChoice = 1;
                    break;
                }
                if (this.consumeKeyOnly(GameCanvas.rightKeys)) {
                    this.confirmChoice = 0;
                    break;
                }
                // Action on no, or cancel, closes the dialog; action on yes calls activateItem,
                // which starts a new game because the dialog only opens from item 0.
                if (this.consumeKeyOnly(GameCanvas.actionKeys)) {
                    if (this.confirmChoice == 0) {
                        this.subState = 0;
                        break;
                    }
                    this.activateItem();
                    break;
                } else if (!this.consumeKeyOnly(GameCanvas.cancelKeys)) {
                    break;
                }
                this.confirmChoice = 0;
                this.subState = 0;
                break;
            }
            case 2: {
                // Any key closes the no-save notice, since the early return already ensured a key
                // was pressed.
                if (this.context.lastKeyState != 0) {
                    this.subState = 0;
                    break;
                }
                break;
            }
        }
        // Clears the keys so the same press is not handled again next frame.
        this.resetKeys();
        return false;
    }

    private void drawMenuFrame(final Graphics graphics) {
        if (!this.updateInput()) {
            this.drawMenu(graphics);
        }
    }

    /**
     * 双页面退出界面：
     * 第 6 阶段既可以表示“再次确认退出”，也会在 exitConfirm 状态下切换成“联网退出提示”。
     */
    private void drawExitPrompt(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.context.exitSprite.draw(graphics, 120, 0, 17);
        if (this.exitConfirm == 0) {
            Game.drawText(graphics, "确认退出", 120, 160, 17, 16777215, 144872);
        } else {
            Game.drawText(graphics, "是否退出游戏", 120, 150, 17, 16777215, 144872);
            Game.drawText(graphics, "并激活联网?", 120, 170, 17, 16777215, 144872);
        }
        Game.drawText(graphics, Game.getString(13), 2, 315, 36, 16777215, 825635);
        Game.drawText(graphics, Game.getString(12), 238, 315, 40, 16777215, 16711680);
        // Action returns to the menu. Cancel goes to the closing screen, phase 8, when the plain
        // exit item at index 6 opened this prompt; from item 5 it opens the second url and quits
        // at once.
        if (this.consumeKeyOnly(GameCanvas.actionKeys)) {
            this.onPhaseUpdate((byte)1);
            return;
        }
        if (this.consumeKeyOnly(GameCanvas.cancelKeys)) {
            if (this.selectedIndex == 6) {
                this.onPhaseUpdate((byte)8);
                return;
            }
            this.openUrl(this.urls[1]);
            this.context.midlet.quit();
        }
    }

    private void drawAboutScreen(final Graphics graphics) {
        // Keys are checked before drawing, so a frame that quits draws nothing.
        if (this.consumeKeyOnly(GameCanvas.actionKeys)) {
            this.openUrl(this.urls[1]);
            this.context.midlet.quit();
            return;
        }
        if (this.consumeKeyOnly(GameCanvas.cancelKeys)) {
            // Cancel stops the game thread before quitting. The action path opens the link, then
            // quits.
            this.context.stopThread();
            this.context.midlet.quit();
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.context.exitSprite.draw(graphics, 120, 0, 17);
        Game.drawText(graphics, "更多精彩游戏", 120, 140, 17, 16777215, 144872);
        Game.drawText(graphics, "尽在游戏频道", 120, 160, 17, 16777215, 144872);
        Game.drawText(graphics, "wap.portal.example", 120, 180, 17, 16777215, 144872);
        Game.drawText(graphics, "确认", 2, 315, 36, 16777215, 16711680);
        Game.drawText(graphics, "退出", 238, 315, 40, 16777215, 825635);
    }

    /**
     * Returns true only when platformRequest returns true without throwing; both callers ignore
     * the result and quit either way.
     */
    private boolean openUrl(String s) {
        try {
            if (!this.context.midlet.platformRequest(s)) {
                return false;
            }
        }
        catch (Exception ex) {
            return false;
        }
        return true;
    }
}

/*
 * Runs one stage, or the town map, frame by frame. renderContent dispatches on the inherited phase
 * to a paint method. In gameplay that method first advances buffs, the player, monsters, units,
 * triggers and floating effects, then scrolls the camera and draws the world back to front. Almost
 * all game state sits in static fields of GameState and GameConfig, which this screen reads and
 * changes; its own fields hold the stage's images, the parallax layer tables and small animation
 * counters. loadPhase builds a stage from /res/mapN.map and unloadPhase discards it by replacing
 * the shared arrays. onPhaseUpdate moves between the menu, item list, dialog, pet screen and play,
 * and level changes go through setScreen with a target phase.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Game screen that runs one stage or the town map. super.phase selects what renderContent draws
 * each frame: 0 pause menu, 1 gameplay, 2 item list, 8 dialog, 16 pet screen, 19 town map.
 * unloadPhase, loadPhase and onPhaseUpdate handle the setup and teardown around each phase
 * change.
 */
public final class GameScreen extends LoadScreen {
	/**
	 * Row highlighted in the four-row pause menu. Up and down wrap it, onPhaseUpdate(0) resets it
	 * to 0, and closing the item list sets it to 2 so the cursor comes back on that row.
	 */
	public int selectedIndex = 0;
	/**
	 * Back parallax rows, seven ints each: [0] x in 1/128-pixel units (drawn at [0] >> 7), [1] y
	 * in pixels, [2] speed factor, [3] width used for wrapping and tiling, [4] scroll mode, [5]
	 * vertical-follow flag, [6] vertical scale. Row i pairs with backgroundImages[i].
	 */
	public int[][] tileLayers = null;
	/**
	 * Front parallax rows with the same seven-int layout as tileLayers. paintBullets draws them
	 * over the units, using layerSprites[i] for row i.
	 */
	public int[][] layerData = null;
	/**
	 * Vertical shift for the back layer being drawn. paintLayers writes it for each row just
	 * before paintLayer reads it, so it is only valid during that call.
	 */
	public int layerOffsetY = 0;

	public SpriteImage[] backgroundImages = new SpriteImage[20];
	public SpriteImage[] layerSprites = new SpriteImage[20];
	/**
	 * 0 while the pause menu takes normal input, 1 while the quit confirmation covers it.
	 */
	private int menuState = 0;
	/**
	 * Target position, in 1/128-pixel units, recorded at the start of each gameplay frame.
	 * scrollCamera takes its per-frame delta from these, and updatePlayerTurn uses lastPlayerY for
	 * walkDistance. centerCamera resets both to the actor it centres on.
	 */
	public static int lastPlayerX;
	public static int lastPlayerY;
	/**
	 * Stage-clear curtain frame, counted 0..25 by paintStageClear.
	 */
	public int animFrame = 0;
	/**
	 * Frames elapsed since showFlashFrame was raised; advanceAnimTick clears the flag when this
	 * passes 16.
	 */
	public byte animTick = 0;
	/**
	 * Heal-flash frame, 0..4, advanced by paintPlayerAnim.
	 */
	public int frameIndex = 0;
	/**
	 * Stage badge drawn by paintHud on non-touch devices; set in loadPhase(1), dropped in
	 * unloadPhase(0).
	 */
	public SpriteImage overlayImage = null;
	public int stageIndex = 0;
	/**
	 * Tile images indexed by tile byte value. loadMap fills an entry the first time that value
	 * appears, and the light-rectangle lists index into it through their element [4].
	 */
	public SpriteImage[] tileImages = new SpriteImage[120];
	/**
	 * Counts up to 2 while a combo of two or more is on screen and drops back to 0 when the combo
	 * ends.
	 */
	public int flashTimer = 0;
	/**
	 * Set once loadPhase(1) finishes. updatePlayerTurn passes input to updateActor only while it
	 * is true.
	 */
	public static boolean stageLoaded = false;
	/**
	 * Dialog opening step: 0..3 while the window grows from the bottom centre; 4 or more means
	 * fully open and painted by stateStore.
	 */
	public int exitAnimStep = 0;

	public GameScreen(GameCanvas engine) {
		super(engine);
	}

	/**
	 * Called once per frame. While waitingForKey is set, only a prompt is shown. Otherwise a
	 * pending dialog pre-empts the frame, then the phase's paint method runs, then any queued
	 * script, then the gold achievement check.
	 */
	public final void renderContent(Graphics g) {
		// updateContent raises waitingForKey when the input handler is current. Any key clears it
		// and, if music is enabled, restarts the looping track.
		if (GameState.waitingForKey) {
			GameCanvas.fillScreen(g, 7089411, null);
			g.setColor(16777215);
			GameState.drawText(g, "按任意键继续", 120, 160, 17, 16777215, 144872);
			if (super.context.keyState != 0) {
				GameState.waitingForKey = false;
				if (GameState.musicOn) {
					GameState.bgm.setLooping(true);
				}
			}

		} else {
			ActorMover.targetLocked = false;
			// Returning here means this frame draws nothing and runs no script; the dialog starts
			// painting from the next frame.
			if (GameState.dialogPending) {
				GameState.dialogPending = false;
				onPhaseUpdate((byte) 8);
				return;
			}

			switch (super.phase) {
				case 0:
					paintMenu(g);
					break;
				case 1:
					paintGameplay(g);
					break;
				case 2:
					paintTitle(g);
					break;
				case 8:
					paintDialog(g);
					break;
				// Town map phase. The map view updates and draws itself, then floating effects are
				// updated and drawn and a pending level-up is applied. Elsewhere mapView.loading
				// chooses between the stage world and this town scene as a backdrop. When it
				// becomes true here, the screen switches to phase 1 with 15, the value unloadPhase
				// handles by unloading the map view.
				case 19:
					GameState.mapView.update(g);
					updateSprites();
					paintSprites(g);
					updateInputTimer();
					if (GameState.mapView.loading) {
						super.context.setScreen(this, (byte) 1, (byte) 15);
					}
					break;
				case 16:
					paintTalk(g);
					break;
			}

			// Runs once per frame after the phase has drawn, for as long as scriptPending stays
			// set.
			if (GameState.scriptPending) {
				GameState.scriptRunner.execute();
			}

			// Checked every frame; the flag test skips the call once achievement 14 is recorded.
			if (!GameState.achievedFlags[14] && GameConfig.gold >= 100000) {
				GameState.unlockAchievement((byte) 14);
			}

		}
	}

	/**
	 * Pet screen, phase 16. The backdrop is the stage drawn without updates (HUD but no floating
	 * effects), or the town scene when not in a stage. The pet screen is painted over it, and on
	 * its exit request control returns to play or to the town map.
	 */
	private void paintTalk(Graphics g) {
		if (GameState.mapView.loading) {
			paintBackground(g);
			paintTiles(g);
			paintEffects(g);
			paintBackMonsters(g);
			paintItemsBack(g);
			paintFrontMonsters(g);
			paintItemsFront(g);
			paintBullets(g);
			paintHud(g);
		} else {
			GameState.mapView.drawScene(g);
		}

		GameState.petScreen.render(g);
		if (GameState.petScreen.exitRequested) {
			if (GameState.mapView.loading) {
				onPhaseUpdate((byte) 1);
			} else {
				onPhaseUpdate((byte) 19);
			}

		}
	}

	/**
	 * Pause menu, phase 0. Over a frozen backdrop it draws four rows. The selected row gets four
	 * nested boxes, each one pixel smaller on every side, giving a framed look, and takes its
	 * label from systemWordSprite at source y 34*i. Other rows use the strip 17 pixels lower. For
	 * example, row 2 selected puts the outer box at y 91 + 72 = 163 and reads the label from
	 * source y 68.
	 */
	private void paintMenu(Graphics g) {
		if (GameState.mapView.loading) {
			paintWorld(g);
		} else {
			GameState.mapView.drawScene(g);
			paintHud(g);
		}

		GameState.petScreen.drawFrame(g);

		for (int i = 0; i < 4; i++) {
			if (i == selectedIndex) {
				GameState.fillBox(g, 47, 91 + 36 * i, 146, 31, 7171473);
				GameState.fillBox(g, 48, 92 + 36 * i, 144, 29, 16777215);
				GameState.fillBox(g, 49, 93 + 36 * i, 142, 27, 7171473);
				GameState.fillBox(g, 50, 94 + 36 * i, 140, 25, 12501466);
				super.context.systemWordSprite.drawRegion(g, 59, 98 + 36 * i, 0, 34 * i, 122, 17, 0);
			} else {
				GameState.fillBox(g, 49, 93 + 36 * i, 142, 27, 7171473);
				GameState.fillBox(g, 50, 94 + 36 * i, 140, 25, 7171473);
				super.context.systemWordSprite.drawRegion(g, 59, 98 + 36 * i, 0, 34 * i + 17, 122, 17, 0);
			}
		}

		// The volume number changes colour only while row 1, the volume row, is selected.
		int numberColor = 5724582;
		int outlineColor = 0;
		if (selectedIndex == 1) {
			numberColor = 7533567;
			outlineColor = 13948116;
		}

		GameState.drawNumberValue(g, GameState.volume, 126, 135, numberColor, outlineColor);
		GameState.drawText(g, "返回", 193, 258, 40, 16777215, 16711680);
		GameState.drawText(g, "确定", 47, 258, 36, 16777215, 825635);
		// In confirm state a full black screen with the question and two soft-key labels is
		// painted over the menu drawn above.
		switch (menuState) {
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				GameState.drawText(g, "是否退出游戏，返回主菜单.", 120, 160, 17, 16777215, 144872);
				GameState.drawText(g, GameState.getString(12), 2, 315, 36, 16777215, 825635);
				GameState.drawText(g, GameState.getString(13), 238, 315, 40, 16777215, 825635);
				break;
			default:
				break;
		}

		switch (menuState) {
			case 0:
				// Action on row 0 resumes play or the town map, row 2 opens the item list, and row
				// 3 asks for confirmation. Row 1 does nothing on action; its value changes with
				// left and right.
				if (held(GameCanvas.actionKeys)) {
					switch (selectedIndex) {
						case 0:
							if (GameState.mapView.loading) {
								onPhaseUpdate((byte) 1);
							} else {
								onPhaseUpdate((byte) 19);
							}
							break;
						case 2:
							onPhaseUpdate((byte) 2);
							break;
						case 3:
							menuState = 1;
							break;
						case 1:
						default:
							break;
					}
				} else if (held(GameCanvas.cancelKeys)) {
					if (GameState.mapView.loading) {
						onPhaseUpdate((byte) 1);
					} else {
						onPhaseUpdate((byte) 19);
					}
				} else if (held(GameCanvas.scrollUpKeys)) {
					--selectedIndex;
					if (selectedIndex < 0) {
						selectedIndex = super.context.pendingKeys.length - 1;
					}
				} else if (held(GameCanvas.scrollDownKeys)) {
					++selectedIndex;
					if (selectedIndex >= super.context.pendingKeys.length) {
						selectedIndex = 0;
					}
				} else if (held(GameCanvas.leftKeys)) {
					if (selectedIndex == 1) {
						if (GameState.volume > 0) {
							--GameState.volume;
							GameState.bgm.setVolume(GameState.volume * 10);
						} else if (GameState.volume == 0) {
							GameState.bgm.stopAndRewind();
							GameState.musicOn = false;
						}
					}
				} else if (held(GameCanvas.rightKeys) && selectedIndex == 1) {
					if (GameState.volume < GameState.maxVolume) {
						++GameState.volume;
						GameState.bgm.setVolume(GameState.volume * 10);
					}

					if (GameState.volume > 0 && !GameState.musicOn) {
						GameState.bgm.setLooping(true);
						GameState.musicOn = true;
					}
				}
				break;
			// Confirm state: cancel returns to the menu, action leaves for the title screen.
			// menuState is reset in both cases so the menu opens normally next time.
			case 1:
				if (held(GameCanvas.cancelKeys)) {
					menuState = 0;
				} else if (held(GameCanvas.actionKeys)) {
					super.context.setScreen(super.context.titleScreen, (byte) 1, (byte) -1);
					menuState = 0;
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Item list, phase 2. The list is drawn over the frozen backdrop and HUD, and the clip is
	 * reset to the full 240x320 screen around the list call so no clip carries over.
	 */
	private void paintTitle(Graphics g) {
		if (GameState.mapView.loading) {
			paintWorld(g);
		} else {
			GameState.mapView.drawScene(g);
		}

		paintHud(g);
		g.setClip(0, 0, 240, 320);
		GameState.petScreen.drawFrame(g);
		super.context.drawItemList(g, super.context.itemEntries, 55, 70, 181, 16777215);
		g.setClip(0, 0, 240, 320);
		// Either key returns to the pause menu. selectedIndex is set after onPhaseUpdate because
		// onPhaseUpdate(0) resets it to 0; this order leaves the cursor on the item row.
		if (pressed(GameCanvas.actionKeys) || pressed(GameCanvas.cancelKeys)) {
			onPhaseUpdate((byte) 0);
			selectedIndex = 2;
		}

	}

	/**
	 * One gameplay frame. It records the target position, clears per-frame hit and scroll flags,
	 * and ticks two timers. It then takes the first matching branch: stage-clear curtain, player
	 * state 45, death animation, return to town after death, zero-HP handling, heal flash, or the
	 * normal update-then-draw path.
	 */
	private void paintGameplay(Graphics g) {
		// Saved before anything moves this frame, so scrollCamera's delta covers exactly this
		// frame's movement.
		lastPlayerX = GameState.target.posX;
		lastPlayerY = GameState.target.posY;
		GameState.hitLeft = 0;
		GameState.hitRight = 0;
		GameState.hitUp = 0;
		GameState.hitDown = 0;
		// Only scrollCamera sets these, later in the same frame, and paintLayers reads them to
		// decide whether parallax layers move. Clearing them here stops layers drifting on frames
		// without camera scroll.
		GameState.movedLeft = false;
		GameState.movedRight = false;
		if (GameState.shakeTimer > 0) {
			--GameState.shakeTimer;
		}

		if (GameState.introTimer > 0) {
			--GameState.introTimer;
		}

		if (GameState.showStageClear) {
			paintStageClear(g);
		} else if (GameState.player.state == 45) {
			paintGameOver(g);
		} else if (GameState.showDeath) {
			paintDeathAnim(g);
		} else if (GameState.heroDead) {
			GameState.nextLevel = 99;
			GameState.transitionDir = 0;
			GameState.player.hp = GameState.player.maxHp;
			GameConfig.gold -= GameConfig.gold / 10;
			GameState.heroDead = false;
			GameState.player.shotAction = 10;
			GameState.player.flashing = false;
			GameState.showDeath = false;
			GameState.currentLevel = GameState.nextLevel;
			super.context.setScreen(this, (byte) 19, (byte) 0);
		} else if (GameState.player.hp <= 0) {
			if (GameState.hasTouchUi()) {
				GameState.player.hp = GameState.player.maxHp;
			} else if (GameState.currentLevel == 4) {
				GameState.player.hp = 1;
				GameState.scriptPending = true;
				int[][] script = ScriptRunner.getScript(4, 41);
				GameState.scriptRunner.commands = script;
			} else {
				GameState.heroDead = true;
			}

		} else {
			// While showHeal is set the five-frame heal flash replaces the whole update, so
			// nothing else moves during it.
			if (GameState.showHeal) {
				paintPlayerAnim(g);
			} else {
				// True when input changed phase, toggled mode or started an action. The rest of
				// the frame, drawing included, is skipped.
				if (handlePlayerInput()) {
					return;
				}

				updateEnemies();
				// A positive waitCounter skips the player's turn for that many frames, counting
				// down once per frame.
				if (GameState.player.waitCounter == 0) {
					if (updatePlayerTurn()) {
						return;
					}
				} else {
					--GameState.player.waitCounter;
				}

				updateMonsters();
				updateItems();
				// Cleared after units update but before triggers do, so either flag reaches next
				// frame's handlePlayerInput only if something sets it again during the rest of
				// this frame.
				GameState.questPending = false;
				GameState.talkPending = false;
				// True when any trigger's update returned true; the frame then ends without
				// drawing.
				if (updateEffects()) {
					return;
				}

				updateSprites();
				updateScreenShake();
				updateTimers();
				QuestManager.tickTimers();
				// The view is refreshed only on frames where scrollCamera actually moved the
				// camera.
				if (scrollCamera()) {
					GameState.refreshView();
				}

				// Back-to-front order: background colour and back parallax, tiles, floating
				// triggers, back monsters, player and its extras, front monsters, units, front
				// parallax and light rectangles A, HUD, then floating effects.
				paintBackground(g);
				paintTiles(g);
				paintEffects(g);
				paintBackMonsters(g);
				paintItemsBack(g);
				paintFrontMonsters(g);
				paintItemsFront(g);
				paintBullets(g);
				paintHudFrame(g);
				paintSprites(g);
				if (GameState.showFlashFrame) {
					advanceAnimTick();
				}

				// Backdrop, tip and fade are drawn last so they lie over the world and HUD.
				GameState.drawBackdrop(g);
				if (GameState.tipIndex >= 0) {
					GameState.drawTip(g);
				}

				GameState.drawFade(g, super.context.blackSprite);
			}
		}
	}

	/**
	 * Used while the player is in state 45: draws the world and runs only the player's turn,
	 * leaving everything else still.
	 */
	private void paintGameOver(Graphics g) {
		paintWorld(g);
		updatePlayerTurn();
	}

	/**
	 * Ticks each occupied slot of the buff array, six slots after unloadPhase. When a buff is
	 * removed the player's stats are recomputed via refreshMonsterStats, so its effect ends the
	 * same frame.
	 */
	private static void updateEnemies() {
		for (int i = 0; i < GameState.buffs.length; ++i) {
			if (GameState.buffs[i] != null) {
				if (GameState.buffs[i].status != 2) { // expired (Buff.status 2) buffs are dropped
					GameState.buffs[i].update();
				} else {
					GameState.buffs[i] = null;
					GameConfig.refreshMonsterStats(GameState.player);
				}
			}
		}

	}

	/**
	 * Stage-clear curtain over 26 frames. steps rises with animFrame to 12, then falls as 25 -
	 * animFrame, and the screen is covered steps>>1 times by a 4x4 grid of blackSprite at 60x80
	 * spacing. Example: animFrame 7 gives 3 passes, 12 gives 6, 20 gives steps 5 and 2 passes.
	 */
	private void paintStageClear(Graphics g) {
		paintWorld(g);
		int steps = animFrame;
		if (steps > 12) {
			steps = 25 - steps;
		}

		for (int i = 0; i < steps >> 1; ++i) {
			for (int col = 0; col < 4; ++col) {
				for (int row = 0; row < 4; ++row) {
					super.context.blackSprite.draw(g, col * 60, row * 80, 20);
				}
			}
		}

		// At frame 12, the densest point, the save's first level key is compared with the current
		// script key. A match advances scriptStep. When every key is consumed, the next level is
		// computed and entered: the town map for 99, otherwise the stage reloads in phase 1.
		if (animFrame == 12) {
			if (GameState.saveState.levels[0] == GameState.scriptKeys[GameState.scriptStep]) {
				++GameState.scriptStep;
				if (GameState.scriptStep >= GameState.scriptKeys.length) {
					GameState.showDeath = false;
					byte next = GameState.computeNextLevel();
					GameState.transitionDir = 0;
					GameState.nextLevel = next;
					GameState.showDeath = false;
					GameState.currentLevel = GameState.nextLevel;
					GameState.scriptRunner.halt();
					if (GameState.currentLevel == 99) {
						super.context.setScreen(this, (byte) 19, (byte) 0);
						return;
					}
					sendAction((byte) 1, (byte) 0);
					return;
				}
			} else {
				GameState.resetLevelState(GameState.currentLevel);
				if (GameState.saveState.levels[0] == GameState.scriptKeys[GameState.scriptStep]) {
					++GameState.scriptStep;
				}
			}
		}

		// After frame 25 the counter restarts and the curtain flag clears, ending the overlay.
		++animFrame;
		if (animFrame > 25) {
			animFrame = 0;
			GameState.showStageClear = false;
		}

	}

	/**
	 * Draws the full stage without updating anything. The pause menu, item list, curtain, state-45
	 * and death paths use it to show a frozen world.
	 */
	private void paintWorld(Graphics g) {
		paintBackground(g);
		paintTiles(g);
		paintEffects(g);
		paintBackMonsters(g);
		paintItemsBack(g);
		paintFrontMonsters(g);
		paintItemsFront(g);
		paintBullets(g);
		paintHudFrame(g);
		paintSprites(g);
	}

	/**
	 * Keeps showFlashFrame up for 17 calls: animTick counts 1..16 and resets on reaching 17.
	 */
	private void advanceAnimTick() {
		animTick++;
		if (animTick > 16) {
			animTick = 0;
			GameState.showFlashFrame = false;
		}
	}

	/**
	 * Creates the dialog loader for "<dialogName>.txt" and stores it in context.stateStore, where
	 * paintDialog paints and ticks it until it closes.
	 */
	private void openDialog() {
		super.context.stateStore = new ImageLoader(GameState.dialogName + ".txt", 2, false, null, false, false);
	}

	/**
	 * Heal flash over five frames, drawn 5 px right of and 12 px above the player's screen
	 * position: frame 0 uses flashSprites[0], frames 1-2 use [1], frames 3-4 use [2]. After frame
	 * 4 showHeal clears.
	 */
	private void paintPlayerAnim(Graphics g) {
		paintBackground(g);
		paintTiles(g);
		paintEffects(g);
		paintBackMonsters(g);
		paintItemsBack(g);
		paintFrontMonsters(g);
		paintItemsFront(g);
		paintBullets(g);
		paintHudFrame(g);
		int x = GameState.player.getScreenX() + 5;
		int y = GameState.player.getScreenY() - 12;
		switch (frameIndex) {
			case 0:
				super.context.flashSprites[0].draw(g, x, y, 3);
				break;
			case 1:
			case 2:
				super.context.flashSprites[1].draw(g, x, y, 3);
				break;
			case 3:
			case 4:
				super.context.flashSprites[2].draw(g, x, y, 3);
				break;
			default:
				break;
		}

		++frameIndex;
		if (frameIndex > 4) {
			frameIndex = 0;
			GameState.showHeal = false;
		}

	}

	/**
	 * Combo bookkeeping. Timers are checked before they are incremented, so a combo idle for 46
	 * frames resets on the following one. A streak above 8 sets stepSeq to 20 and 30 and rewinds
	 * the super-armour animation. It also installs buff 5 and recomputes stats. paintItemsBack
	 * draws the armour while stepSeq[0] is above 17, and updatePlayerTurn counts stepSeq[0] down,
	 * so from 20 the armour shows for three frames.
	 */
	private static void updateTimers() {
		if (GameState.comboTimer > 45) {
			GameState.comboCount = 0;
			GameState.comboTimer = 0;
		}

		if (GameState.streakTimer > 100) {
			GameState.comboStreak = 0;
			GameState.streakTimer = 0;
		}

		if (GameState.comboStreak > 8) {
			GameState.comboStreak = 0;
			GameState.player.stepSeq[0] = 20;
			GameState.player.stepSeq[1] = 30;
			GameState.superArmourAnim.setFrame(0);
			GameState.buffs[5] = new Buff((byte) 5);
			GameConfig.refreshMonsterStats(GameState.player);
		}

		if (GameState.comboCount > 0) {
			++GameState.comboTimer;
		}

		if (GameState.comboStreak > 0) {
			++GameState.streakTimer;
		}

	}

	/**
	 * Bounce driven by a countdown. Even counts set the offsets 10, 6, 3 and 2 and odd counts set
	 * 0, so the screen alternates between jolted and rest. Example from 8: offsets 10, 0, 6, 0, 3,
	 * 0, 2, 0. Count 4 also turns the status text off, and the final count 1 leaves the offset at
	 * 0.
	 */
	private static void updateScreenShake() {
		if (GameState.shakeCountdown > 0) {
			switch (GameState.shakeCountdown) {
				case 2:
					GameState.screenOffsetY = 2;
					break;
				case 4:
					GameState.screenOffsetY = 3;
					GameState.statusTextOn = false;
					break;
				case 6:
					GameState.screenOffsetY = 6;
					break;
				case 8:
					GameState.screenOffsetY = 10;
					break;
				default:
					GameState.screenOffsetY = 0;
			}

			--GameState.shakeCountdown;
		}

	}

	/**
	 * Front pass over the units. When fadeOffset is positive a black band covers the top
	 * fadeOffset + screenOffsetY rows. Front parallax follows, then every light rectangle A that
	 * passes isOnScreen. Each rectangle holds world x and y in [0] and [1], two more isOnScreen
	 * arguments in [2] and [3], and a tileImages index in [4].
	 */
	private void paintBullets(Graphics g) {
		if (GameState.fadeOffset > 0) {
			g.setColor(0);
			g.fillRect(0, 0, 240, GameState.fadeOffset + GameState.screenOffsetY);
		}

		paintLayers(g, true);
		if (GameState.lightCountA > 0) {
			for (int index = 0; index < GameState.lightCountA; ++index) {
				int x = GameState.lightRectsA[index][0];
				int y = GameState.lightRectsA[index][1];
				if (GameState.isOnScreen(x, y, GameState.lightRectsA[index][2], GameState.lightRectsA[index][3])) {
					tileImages[GameState.lightRectsA[index][4]].draw(g, x - GameState.cameraX,
							y - GameState.cameraY + GameState.screenOffsetY + GameState.fadeOffset, 20);
				}
			}
		}

	}

	/**
	 * Draws every live trigger that GameState.isFloating accepts, in array order.
	 */
	private static void paintEffects(Graphics g) {
		for (int i = 0; i < GameState.triggers.length; ++i) {
			if (GameState.triggers[i] != null && GameState.isFloating(GameState.triggers[i])) {
				switch (GameState.triggers[i].state) {
					case -1:
						GameState.triggers[i].render(g);
						break;
					default:
						GameState.triggers[i].render(g);
						break;
				}
			}
		}

	}

	/**
	 * Draws each live floating effect according to its kind. Kinds 0-2 draw numbers with three
	 * digit sets, 3, 7, 12 and 14 draw fixed sprites, and the rest draw their label as text. Kinds
	 * 4, 5, 6, 11 and 14 use posX/posY >> 7 directly, plus shake and fade offsets for the text
	 * kinds. Kinds 3, 7, 8, 9, 12 and 13 go through screenX()/screenY().
	 */
	private void paintSprites(Graphics g) {
		for (int index = 0; index < GameState.effects.length; ++index) {
			if (GameState.effects[index] != null) {
				switch (GameState.effects[index].kind) {
					case 0:
						GameState.effects[index].draw(g, super.context.normalNumberSprites);
						break;
					case 1:
						GameState.effects[index].draw(g, super.context.bigNumberSprites);
						break;
					case 2:
						GameState.effects[index].draw(g, super.context.greenNumberSprites);
						break;
					case 3:
						super.context.missSprite.draw(g, GameState.effects[index].screenX(),
								GameState.effects[index].screenY(), 3);
						break;
					case 4:
						GameState.drawText(g, GameState.effects[index].label, GameState.effects[index].posX >> 7,
								(GameState.effects[index].posY >> 7) + GameState.screenOffsetY + GameState.fadeOffset,
								20, 16777215, 16711680);
						break;
					case 5:
					case 11:
						GameState.drawText(g, GameState.effects[index].label, GameState.effects[index].posX >> 7,
								(GameState.effects[index].posY >> 7) + GameState.screenOffsetY + GameState.fadeOffset,
								17, 16777215, 144872);
						break;
					case 6:
						GameState.drawText(g, GameState.effects[index].label, GameState.effects[index].posX >> 7,
								(GameState.effects[index].posY >> 7) + GameState.screenOffsetY + GameState.fadeOffset,
								20, 16777215, 144872);
						break;
					case 7:
						super.context.levelUpSprite.draw(g, GameState.effects[index].screenX(),
								GameState.effects[index].screenY(), 3);
						break;
					case 8:
					case 13:
						GameState.drawText(g, GameState.effects[index].label, GameState.effects[index].screenX(),
								GameState.effects[index].screenY(), 17, 16777215, 144872);
						break;
					case 9:
						GameState.drawText(g, GameState.effects[index].label, GameState.effects[index].screenX(),
								GameState.effects[index].screenY(), 17, 16777215, 144872);
						break;
					case 10:
						GameState.effects[index].draw(g, null);
						break;
					case 12:
						super.context.invincibilitySprite.draw(g, GameState.effects[index].screenX(),
								GameState.effects[index].screenY(), 3);
						break;
					case 14:
						super.context.successSprite.draw(g, GameState.effects[index].posX >> 7,
								GameState.effects[index].posY >> 7, 20);
						break;
					default:
						break;
				}
			}
		}

	}

	/**
	 * Updates the triggers. Those that reach state -2 are freed and triggerCount is decremented,
	 * so it keeps matching the live count. The scan stops once it has seen triggerCount live
	 * entries; example: with triggerCount 3 and live triggers at 0, 5 and 9 the loop ends at index
	 * 9. Returns true if any update returned true.
	 */
	private static boolean updateEffects() {
		boolean hasActiveEffect = false;
		byte count = 0;

		for (byte i = 0; i < GameState.triggers.length; ++i) {
			if (GameState.triggers[i] != null) {
				if (GameState.triggers[i].update()) {
					hasActiveEffect = true;
				}

				if (GameState.triggers[i].state == -2) {
					GameState.triggers[i] = null;
					--GameState.triggerCount;
				} else {
					++count;
				}
			}

			if (count >= GameState.triggerCount) {
				break;
			}
		}

		return hasActiveEffect;
	}

	/**
	 * Same scan-and-stop scheme as updateEffects over the effects array. An effect whose phase
	 * reaches 2 is freed, and kinds 4 and 6 also release the text slot they held in slotUsed.
	 */
	private static boolean updateSprites() {
		byte count = 0;

		for (byte i = 0; i < GameState.effects.length; ++i) {
			if (GameState.effects[i] != null) {
				GameState.effects[i].update();
				if (GameState.effects[i].phase == 2) {
					if (GameState.effects[i].kind == 6 || GameState.effects[i].kind == 4) {
						GameState.slotUsed[GameState.effects[i].slot] = false;
					}

					GameState.effects[i] = null;
					--GameState.effectCount;
				} else {
					++count;
				}
			}

			if (count >= GameState.effectCount) {
				break;
			}
		}

		return false;
	}

	/**
	 * Fills from the shake and fade offset downward with a solid colour, then draws the back
	 * parallax rows over it.
	 */
	private void paintBackground(Graphics g) {
		g.setColor(1445408);
		g.fillRect(0, GameState.screenOffsetY + GameState.fadeOffset, 240, 320);
		paintLayers(g, false);
	}

	/**
	 * Draws the player and what is attached to it. The stepSeq icon and, above 17, the
	 * super-armour animation are drawn 30 px above the player, with stepSeq[1] choosing the icon
	 * frame. Afterimages follow while either popup flag or counters[3] is set. The player itself
	 * is skipped in state -1, and a health bar is added while flashing. The pet follower is drawn
	 * when a pet is selected.
	 */
	private void paintItemsBack(Graphics g) {
		if (GameState.player.stepSeq[0] > 0) {
			if (GameState.player.stepSeq[0] > 17) {
				GameState.superArmourAnim.paint(g, GameState.player.getScreenX(), GameState.player.getScreenY() - 30);
				GameState.superArmourAnim.advanceFrameLooping();
			}

			GameState.itemIconAnim.setFrame(GameState.player.stepSeq[1]);
			GameState.itemIconAnim.paint(g, GameState.player.getScreenX(), GameState.player.getScreenY() - 30);
		}

		if (GameState.showPopupA || GameState.showPopupB || GameState.counters[3] > 0) {
			for (int i = 0; i < GameState.afterimageAnims.length; ++i) {
				GameState.afterimageAnims[i].paint(g, GameState.afterimageAnims[i].getScreenX(), GameState.afterimageAnims[i].getScreenY());
				GameState.afterimageAnims[i].advanceFrameLooping();
			}
		}

		if (GameState.player.state != -1) {
			GameState.player.draw(g);
		}

		if (GameState.player.flashing) {
			GameState.player.drawHealthBar(g);
		}

		if (GameState.selectedPet != -1) {
			GameState.petFollower.paint(g, GameState.petFollower.getScreenX(), GameState.petFollower.getScreenY());
		}

	}

	/**
	 * Each call advances statusTick and alternates the colour, so the text blinks. Ids 52 and 53
	 * are drawn only on even ticks at a fixed spot, and id 54 is not drawn. Other ids rise one
	 * pixel per tick from y = 320 - 1 - 100 = 219, anchored BOTTOM|HCENTER (33) at x 120. Once the
	 * tick passes 15 the status hides and the tick resets.
	 */
	private static void paintStatusText(Graphics g) {
		++GameState.statusTick;
		if (GameState.statusTick % 2 == 0) {
			g.setColor(250, 70, 70);
		} else {
			g.setColor(250, 255, 255);
		}

		String text = null;
		switch (GameState.statusTextId) {
			case 50:
				text = "经验 +" + GameState.statusValue + "";
				break;
			case 56:
				text = "法力不足";
				break;
			case 57:
				text = "技能正在冷却中";
				break;
			default:
				break;
		}

		if (GameState.statusTextId != 52 && GameState.statusTextId != 53) {
			if (GameState.statusTextId != 54) {
				g.drawString(text, 120, 320 - GameState.statusTick - 100, 33);
			}
		} else if (GameState.statusTick % 2 == 0) {
			GameState.drawText(g, text, 65, 48, 20, 16777215, 144872);
		}

		if (GameState.statusTick > 15) {
			GameState.showStatus = false;
			GameState.statusTick = 0;
		}
	}

	/**
	 * Draws monsters in front order: each order entry names a slot, and each slot names a unit
	 * index, with -1 slots skipped.
	 */
	private void paintFrontMonsters(Graphics g) {
		for (int i = 0; i < GameState.frontMonsterCount; i++) {
			if (GameState.monsterSlots[GameState.frontMonsterOrder[i]] != -1) {
				paintMonster(g, GameState.monsterSlots[GameState.frontMonsterOrder[i]]);
			}
		}
	}

	/**
	 * Same as paintFrontMonsters, using the back order list; it runs before the player is drawn.
	 */
	private void paintBackMonsters(Graphics g) {
		for (int i = 0; i < GameState.backMonsterCount; i++) {
			if (GameState.monsterSlots[GameState.backMonsterOrder[i]] != -1) {
				paintMonster(g, GameState.monsterSlots[GameState.backMonsterOrder[i]]);
			}
		}
	}

	/**
	 * State -1 units are drawn without a bar. Others get a health bar while flashing, unless
	 * isHidden reports them hidden; kind 38 gets the bar even when hidden.
	 */
	private void paintMonster(Graphics g, int index) {
		if (GameState.units[index] != null) {
			switch (GameState.units[index].state) {
				case -1:
					GameState.units[index].draw(g);
					return;
				default:
					GameState.units[index].draw(g);
					if (GameState.units[index].flashing
							&& (!GameState.isHidden(GameState.units[index])
									|| GameState.units[index].kind == 38)) {
						GameState.units[index].drawHealthBar(g);
					}
					break;
			}
		}
	}

	/**
	 * Two passes over allUnits in the orders given by unitOrderA and unitOrderB. Each pass stops
	 * once unitDrawCountA or unitDrawCountB units are drawn. In pass A, kinds 11 and 12 are drawn
	 * only when their transformed box overlaps the view in 1/128-pixel units: the camera corner
	 * shifted left 7, size 240*128 = 30720 by 320*128 = 40960.
	 */
	private static void paintItemsFront(Graphics g) {
		int count = 0;
		Unit unit = null;
		if (GameState.unitDrawCountA > 0) {
			for (int i = 0; i < GameState.unitOrderA.length; ++i) {
				if (GameState.unitOrderA[i] != -1) {
					unit = GameState.allUnits[GameState.unitOrderA[i]];
				} else {
					unit = null;
				}

				if (unit != null) {
					switch (unit.kind) {
						case 11:
						case 12: {
							int[] renderBox = new int[]{GameState.cameraX << 7, GameState.cameraY << 7, 30720, 40960};
							int[] hitboxBox = unit.getTransformedBox(0, true, true);
							if (SpriteAnimator.boxesOverlap(hitboxBox, renderBox)) {
								unit.render(g);
							}
							break;
						}
						default:
							unit.render(g);
							break;
					}

					++count;
				}

				if (count >= GameState.unitDrawCountA) {
					break;
				}
			}
		}

		if (GameState.unitDrawCountB > 0) {
			int drawCount = 0;

			for (int i = 0; i < GameState.unitOrderB.length; ++i) {
				if (GameState.unitOrderB[i] != -1) {
					unit = GameState.allUnits[GameState.unitOrderB[i]];
				} else {
					unit = null;
				}

				if (unit != null) {
					unit.render(g);
					++drawCount;
				}

				if (drawCount >= GameState.unitDrawCountB) {
					return;
				}
			}
		}

	}

	/**
	 * Returns false at once when no key is down, letting the frame run normally. Otherwise the
	 * first matching key acts: 18 pauses; 17 in the table's row[1] state opens the pet screen; 0
	 * in either table state toggles mode. The action key then starts the curtain if talk is
	 * pending, refreshes the quest marker if a quest is pending, or uses an exit. Every branch
	 * that reaches the end returns true, so the caller skips the rest of the frame.
	 */
	private boolean handlePlayerInput() {
		if (super.context.lastKeyState == 0) {
			return false;
		}

		boolean handled = false;
		if (pressed((byte) 18)) {
			onPhaseUpdate((byte) 0);
		} else if (GameState.player.state == GameState.actionTable[GameState.tableRow][1] && pressed((byte) 17)) {
			GameState.petScreen.setMode(0);
			onPhaseUpdate((byte) 16);
		} else {
			if ((GameState.player.state == GameState.actionTable[GameState.tableRow][1]
					|| GameState.player.state == GameState.actionTable[GameState.tableRow][0]) && held((byte) 0)) {
				if (GameState.mode == 0) {
					GameState.mode = 1;
				} else {
					GameState.mode = 0;
				}
				return true;
			}

			if (!pressed(GameCanvas.actionKeys)) {
				return handled;
			}

			// talkPending and questPending come from the previous frame's trigger updates, since
			// paintGameplay clears both before triggers run.
			if (GameState.talkPending) {
				GameState.showStageClear = true;
			} else if (GameState.questPending) {
				QuestManager.refreshReady(GameState.currentTrigger.kind);
				if (QuestManager.countSlots(0) == 0) {
					GameState.currentTrigger.removeMarker();
				} else {
					GameState.currentTrigger.addMarker();
				}

				GameState.currentTrigger.initSprite(this);
			} else {
				// Exits act only when actionState[0] is 1. actionState[1] picks the target: 0 goes
				// to the previous level with transitionDir 1, 1 to the next with transitionDir 0,
				// and 3 to the town map (99). loadMap then places the player at the marker
				// matching transitionDir. Example: on level 5 with actionState[1] 0, level 4 loads
				// with the player at its tile-18 marker.
				if (GameState.actionState[0] != 1) {
					return handled;
				}

				switch (GameState.actionState[1]) {
					case 0:
						GameState.nextLevel = (byte) (GameState.currentLevel - 1);
						GameState.transitionDir = 1;
						GameState.showDeath = true;
						break;
					case 1:
						GameState.nextLevel = (byte) (GameState.currentLevel + 1);
						GameState.transitionDir = 0;
						GameState.showDeath = true;
						break;
					case 3:
						GameState.nextLevel = 99;
						GameState.transitionDir = 0;
						GameState.showDeath = true;
						break;
					default:
						break;
				}
			}
		}

		handled = true;
		return handled;
	}

	/**
	 * When the input handler screen becomes current, the game waits behind the press-any-key
	 * prompt and the music is stopped and rewound. renderContent restarts it.
	 */
	public final void updateContent() {
		if (super.context.currentScreen == super.context.inputHandler) {
			GameState.waitingForKey = true;
			if (GameState.bgm != null) {
				GameState.bgm.stopAndRewind();
			}

		}
	}

	/**
	 * Phase 1 builds a stage for currentLevel in dependency order. Shared state is reset first,
	 * then images and sheets load. The player is put in state 1 on layer 0 before loadMap places
	 * it at the start marker. The pet follower is then copied to the player's spot, the camera
	 * centred, and the player set to state 45. Levels 9, 19, 24, 29 and 34 get the boss track.
	 * Phase 19 loads the town track and map view.
	 */
	public final void loadPhase(byte phase) {
		switch (phase) {
			case 0:
				break;
			case 1:
				System.gc();
				GameState.effectsBuffer = new Vector<>();
				GameState.resetState();
				stageIndex = GameState.stageIndexFor(GameState.currentLevel);
				// The badge file number is the level number plus 6, so level number 3 loads
				// "stage9.png".
				overlayImage = GameState.loadImage("stage" + (GameState.levelNumber(GameState.currentLevel) + 6) + ".png");
				GameState.introTimer = GameState.actionDelay;
				GameState.loadLevelSheets();
				GameState.loadLevelAssets(GameState.selectedPet);
				GameState.resetLevelState(GameState.currentLevel);
				GameState.target = GameState.player;
				stageLoaded = true;
				// Arrow and button sheets are only needed with the touch interface; unloadPhase(0)
				// drops them.
				if (GameState.hasTouchUi()) {
					GameState.arrowSheet = new SpriteSheet("arrow");
					GameState.arrowAnim = new SpriteAnimator();
					GameState.arrowAnim.setSprite(GameState.arrowSheet);
					GameState.buttonSheet = new SpriteSheet("button");
					GameState.buttonAnim = new SpriteAnimator();
					GameState.buttonAnim.setSprite(GameState.buttonSheet);
				}

				GameState.superArmourAnim = new SpriteAnimator();
				GameState.superArmourAnim.setSprite(GameState.blastSheets[0]);
				GameState.sheets[4] = new SpriteSheet("event_sting");

				for (int k = 0; k < GameState.afterimageAnims.length; ++k) {
					GameState.afterimageAnims[k] = new SpriteAnimator();
					GameState.afterimageAnims[k].setSprite(GameState.afterimageSheet);
				}

				GameState.tableRow = 1;
				GameState.player.layer = 0;
				GameState.player.setState((byte) 1);
				loadMap(false);
				switch (GameState.currentLevel) {
					case 9:
					case 19:
					case 24:
					case 29:
					case 34:
						GameState.bgm = new SoundPlayer("/res/backboss.mid");
						break;
					default:
						GameState.bgm = new SoundPlayer("/res/back.mid");
				}

				GameState.petFollower.posX = GameState.player.posX;
				GameState.petFollower.posY = GameState.player.posY;
				centerCamera(GameState.player);
				GameState.player.setState((byte) 45);
				GameState.refreshView();
				switch (GameState.currentLevel) {
					case 4:
						// Levels 4 and 9 get a stageSheets array of stageSheetCount entries
						// holding only the listed sheets; other slots stay null.
						GameState.stageSheets = new SpriteSheet[GameState.stageSheetCount];
						GameState.stageSheets[GameState.sheetIndexA] = GameState.stageSheetA;
						GameState.stageSheets[GameState.sheetIndexB] = GameState.stageSheetB;
						break;
					case 9:
						GameState.stageSheets = new SpriteSheet[GameState.stageSheetCount];
						GameState.stageSheets[GameState.sheetIndexC] = GameState.stageSheetC;
						break;
					default:
						break;
				}

				// Levels 1 and 3 replace pet slot 0 with fixed equipment (127 or 172), load that
				// pet's assets and double its attack before recomputing the player's stats.
				if (GameState.currentLevel == 1) {
					GameState.petScreen.petGrid.slots[0].clear();
					GameState.petScreen.petGrid.slots[0].add(new Equipment(127));
					GameState.loadLevelAssets((byte) 1);
					GameState.petScreen.getPetAt(0).stats.attack = GameState.petScreen.getPetAt(0).stats.attack << 1;
					GameConfig.refreshMonsterStats(GameState.player);
				}

				if (GameState.currentLevel == 3) {
					GameState.petScreen.petGrid.slots[0].clear();
					GameState.petScreen.petGrid.slots[0].add(new Equipment(172));
					GameState.loadLevelAssets((byte) 2);
					GameState.petScreen.getPetAt(0).stats.attack = GameState.petScreen.getPetAt(0).stats.attack << 1;
					GameConfig.refreshMonsterStats(GameState.player);
				}

				System.gc();
				break;
			case 19:
				// Town map: the music player is replaced before the map view loads.
				GameState.bgm = new SoundPlayer("/res/backtown.mid");
				GameState.mapView.load();
				break;
			default:
				break;
		}

	}

	/**
	 * Loads an enemy sheet the first time it is needed. After that it is a cached no-op until
	 * unloadPhase clears the array.
	 */
	private static void loadEnemyImage(byte id) {
		if (GameState.sprites[id] == null) {
			GameState.sprites[id] = new SpriteSheet("enemy" + id);
		}

	}

	/**
	 * Maps a spawn type to the index passed to spawnMonster for the current level, loading that
	 * type's enemy sheet on first use. Within the table each type loads the same sheet: 28->0,
	 * 9->1, 8->2, 7->3, 6->4, 5->5, 4->6, 14->7, 15->8, 16->9, 17->10. Example: level 6 with type
	 * 16 returns 6 and loads enemy9. Level 24, unlisted levels and unlisted types return 0 without
	 * loading anything.
	 */
	public final int mapKeyToIndex(short key) {
		int index = 0;
		switch (GameState.currentLevel) {
			case 0:
				switch (key) {
					case 16:
						index = 1;
						loadEnemyImage((byte) 9);
						break;
					case 28:
						index = 1;
						loadEnemyImage((byte) 0);
				}
				break;
			case 1:
				switch (key) {
					case 9:
						index = 2;
						loadEnemyImage((byte) 1);
						break;
					case 15:
						index = 2;
						loadEnemyImage((byte) 8);
				}
				break;
			case 2:
				switch (key) {
					case 8:
						index = 3;
						loadEnemyImage((byte) 2);
						break;
					case 17:
						index = 3;
						loadEnemyImage((byte) 10);
				}
				break;
			case 3:
				switch (key) {
					case 9:
						index = 4;
						loadEnemyImage((byte) 1);
						break;
					case 15:
						index = 4;
						loadEnemyImage((byte) 8);
						break;
					case 28:
						index = 4;
						loadEnemyImage((byte) 0);
				}
				break;
			case 4:
				switch (key) {
					case 16:
						index = 4;
						loadEnemyImage((byte) 9);
				}
				break;
			case 5:
				switch (key) {
					case 17:
						index = 5;
						loadEnemyImage((byte) 10);
						break;
					case 28:
						index = 5;
						loadEnemyImage((byte) 0);
				}
				break;
			case 6:
				switch (key) {
					case 6:
						index = 6;
						loadEnemyImage((byte) 4);
						break;
					case 16:
						index = 6;
						loadEnemyImage((byte) 9);
				}
				break;
			case 7:
				switch (key) {
					case 5:
						index = 7;
						loadEnemyImage((byte) 5);
						break;
					case 17:
						index = 7;
						loadEnemyImage((byte) 10);
				}
				break;
			case 8:
				switch (key) {
					case 4:
						index = 8;
						loadEnemyImage((byte) 6);
						break;
					case 16:
						index = 8;
						loadEnemyImage((byte) 9);
				}
				break;
			case 9:
				switch (key) {
					case 14:
						index = 9;
						loadEnemyImage((byte) 7);
						break;
					case 17:
						index = 9;
						loadEnemyImage((byte) 10);
				}
				break;
			case 10:
				switch (key) {
					case 8:
						index = 10;
						loadEnemyImage((byte) 2);
						break;
					case 9:
						index = 10;
						loadEnemyImage((byte) 1);
				}
				break;
			case 11:
				switch (key) {
					case 8:
						index = 11;
						loadEnemyImage((byte) 2);
						break;
					case 9:
						index = 11;
						loadEnemyImage((byte) 1);
				}
				break;
			case 12:
				switch (key) {
					case 8:
						index = 12;
						loadEnemyImage((byte) 2);
						break;
					case 9:
						index = 12;
						loadEnemyImage((byte) 1);
				}
				break;
			case 13:
				switch (key) {
					case 8:
						index = 13;
						loadEnemyImage((byte) 2);
						break;
					case 9:
						index = 13;
						loadEnemyImage((byte) 1);
				}
				break;
			case 14:
				switch (key) {
					case 5:
						index = 14;
						loadEnemyImage((byte) 5);
						break;
					case 7:
						index = 14;
						loadEnemyImage((byte) 3);
				}
				break;
			case 15:
				switch (key) {
					case 7:
						index = 15;
						loadEnemyImage((byte) 3);
						break;
					case 28:
						index = 15;
						loadEnemyImage((byte) 0);
				}
				break;
			case 16:
				switch (key) {
					case 8:
						index = 16;
						loadEnemyImage((byte) 2);
						break;
					case 9:
						index = 16;
						loadEnemyImage((byte) 1);
				}
				break;
			case 17:
				switch (key) {
					case 7:
						index = 17;
						loadEnemyImage((byte) 3);
						break;
					case 28:
						index = 17;
						loadEnemyImage((byte) 0);
				}
				break;
			case 18:
				switch (key) {
					case 7:
						index = 18;
						loadEnemyImage((byte) 3);
						break;
					case 28:
						index = 18;
						loadEnemyImage((byte) 0);
				}
				break;
			case 19:
				switch (key) {
					case 4:
						index = 19;
						loadEnemyImage((byte) 6);
						break;
					case 8:
						index = 19;
						loadEnemyImage((byte) 2);
				}
				break;
			case 20:
				switch (key) {
					case 6:
						index = 20;
						loadEnemyImage((byte) 4);
						break;
					case 9:
						index = 20;
						loadEnemyImage((byte) 1);
				}
				break;
			case 21:
				switch (key) {
					case 6:
						index = 21;
						loadEnemyImage((byte) 4);
						break;
					case 9:
						index = 21;
						loadEnemyImage((byte) 1);
				}
				break;
			case 22:
				switch (key) {
					case 6:
						index = 22;
						loadEnemyImage((byte) 4);
						break;
					case 9:
						index = 22;
						loadEnemyImage((byte) 1);
				}
				break;
			case 23:
				switch (key) {
					case 6:
						index = 23;
						loadEnemyImage((byte) 4);
						break;
					case 9:
						index = 23;
						loadEnemyImage((byte) 1);
				}
				break;
			case 24:
			default:
				break;
			case 25:
				switch (key) {
					case 5:
						index = 25;
						loadEnemyImage((byte) 5);
						break;
					case 7:
						index = 25;
						loadEnemyImage((byte) 3);
				}
				break;
			case 26:
				switch (key) {
					case 5:
						index = 26;
						loadEnemyImage((byte) 5);
						break;
					case 7:
						index = 26;
						loadEnemyImage((byte) 3);
				}
				break;
			case 27:
				switch (key) {
					case 5:
						index = 27;
						loadEnemyImage((byte) 5);
						break;
					case 7:
						index = 27;
						loadEnemyImage((byte) 3);
				}
				break;
			case 28:
				switch (key) {
					case 5:
						index = 28;
						loadEnemyImage((byte) 5);
						break;
					case 7:
						index = 28;
						loadEnemyImage((byte) 3);
				}
				break;
			case 29:
				switch (key) {
					case 4:
						index = 29;
						loadEnemyImage((byte) 6);
						break;
					case 7:
						index = 29;
						loadEnemyImage((byte) 3);
				}
				break;
			case 30:
				switch (key) {
					case 4:
						index = 30;
						loadEnemyImage((byte) 6);
				}
				break;
			case 31:
				switch (key) {
					case 4:
						index = 31;
						loadEnemyImage((byte) 6);
				}
				break;
			case 32:
				switch (key) {
					case 4:
						index = 32;
						loadEnemyImage((byte) 6);
				}
				break;
			case 33:
				switch (key) {
					case 4:
						index = 33;
						loadEnemyImage((byte) 6);
				}
		}

		return index;
	}

	/**
	 * Every map-placed monster uses the same fixed spawnMonster arguments; only position, type and
	 * the index from mapKeyToIndex vary.
	 */
	private void spawnObject(int x, int y, short type) {
		GameState.spawnMonster(x, y, type, (byte) 2, false, false, mapKeyToIndex(type));
	}

	/**
	 * With false, reads /res/map<currentLevel>.map: width and height as shorts, an ignored
	 * boolean, then width*height visual bytes row by row. Marker bytes in that first grid spawn
	 * objects or set the start point and are stored as 0, and each other non-zero value loads its
	 * image once. A second grid of the same size fills the collision map. Pixel extents, stage
	 * objects and the camera follow. With true, only the background layers are reloaded.
	 */
	private void loadMap(boolean item) {
		if (item) {
			loadBackgroundLayers();
		} else {
			Object loader = new Object();
			InputStream in = loader.getClass().getResourceAsStream("/res/map" + GameState.currentLevel + ".map");
			DataInputStream data = new DataInputStream(in);

			try {
				GameState.mapWidth = data.readShort();
				GameState.mapHeight = data.readShort();
				data.readBoolean();
				GameState.tileMap = new byte[GameState.mapHeight][GameState.mapWidth];
				GameState.visualMap = new byte[GameState.mapHeight][GameState.mapWidth];

				for (int row = 0; row < GameState.mapHeight; ++row) {
					for (int col = 0; col < GameState.mapWidth; ++col) {
						byte tile = data.readByte();
						// Marker positions are in pixels, 24 per tile. Most add 24 to y on the
						// levels in the long case lists. Example: tile 28 at column 3, row 10 on
						// level 5 spawns type 9 at (72, 264).
						switch (tile) {
							case 8:
								tile = 0;
								break;
							// Tile 9 is measured from the next column. On levels outside the
							// second list it adds a type-18 trigger with parameter 0. When
							// transitionDir is 0 it is the player's start point, on layer 0.
							case 9: {
								int px = (col + 1) * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								switch (GameState.currentLevel) {
									case 1:
									case 2:
									case 3:
									case 4:
									case 9:
									case 19:
									case 24:
									case 29:
									case 34:
										break;
									default:
										GameState.spawnTrigger(px, py, (short) 18, new int[]{0});
										break;
								}

								// The player's y is the marker y less halfHeight plus 23; both
								// coordinates pass through GameState.random before being stored.
								if (GameState.transitionDir == 0) {
									GameState.player.layer = 0;
									GameState.player.posX = GameState.random(px);
									GameState.player.posY = GameState.random(py - GameState.player.halfHeight + 23);
								}
								tile = 0;
								break;
							}
							// Tile 18 adds a type-18 trigger with parameter 1 and is the start
							// point, on layer 2, when arriving with transitionDir 1.
							case 18: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								GameState.spawnTrigger(px, py, (short) 18, new int[]{1});
								if (GameState.transitionDir == 1) {
									GameState.player.layer = 2;
									GameState.player.posX = GameState.random(px);
									GameState.player.posY = GameState.random(py - GameState.player.halfHeight + 23);
								}
								tile = 0;
								break;
							}
							// Tile 19 spawns nothing; it is only the start point, on layer 0, for
							// transitionDir 2.
							case 19: {
								int px = (col + 1) * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								if (GameState.transitionDir == 2) {
									GameState.player.layer = 0;
									GameState.player.posX = GameState.random(px);
									GameState.player.posY = GameState.random(py - GameState.player.halfHeight + 23);
								}
								tile = 0;
								break;
							}
							// Tile 25 adds a type-18 trigger with parameter 3.
							case 25: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								GameState.spawnTrigger(px, py, (short) 18, new int[]{3});
								tile = 0;
								break;
							}
							// Tile 26 adds a type-51 trigger with parameter 1.
							case 26: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								GameState.spawnTrigger(px, py, (short) 51, new int[]{1});
								tile = 0;
								break;
							}
							// Tiles 27, 28, 29, 34, 35, 36 and 37/38 spawn monster types 28, 9, 8,
							// 7, 6, 5 and 4 at the tile's corner.
							case 27: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 28);
								tile = 0;
								break;
							}
							case 28: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 9);
								tile = 0;
								break;
							}
							case 29: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 8);
								tile = 0;
								break;
							}
							case 34: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 7);
								tile = 0;
								break;
							}
							case 35: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 6);
								tile = 0;
								break;
							}
							case 36: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 5);
								tile = 0;
								break;
							}
							case 37:
							case 38: {
								int px = col * 24;
								int py = row * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 4);
								tile = 0;
								break;
							}
							// Tiles 39 and 40 are measured one column left and two rows down. The
							// tile value itself is passed as the trigger id, before being cleared,
							// along with parameters 4 and 5.
							case 39: {
								int px = (col - 1) * 24;
								int py = (row + 2) * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								GameState.spawnTriggerId(px, py, tile, new int[]{4, 5});
								tile = 0;
								break;
							}
							case 40: {
								int px = (col - 1) * 24;
								int py = (row + 2) * 24;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								GameState.spawnTriggerId(px, py, tile, new int[]{4, 5});
								tile = 0;
								break;
							}
							// Tile 42 adds a unit of kind 11 with y at the tile's bottom edge plus
							// 49 pixels; no level adjustment applies.
							case 42:
								GameState.addUnit(GameState.random(col * 24),
										GameState.random((row + 1) * 24 + 9 + 40), (byte) 11, (byte) 0, false);
								tile = 0;
								break;
							// Tile 43 spawns type 14 exactly at the tile corner, without the level
							// y adjustment.
							case 43:
								spawnObject(col * 24, row * 24, (short) 14);
								tile = 0;
								break;
							// Tiles 44, 46 and 47 spawn types 15, 17 and 16 starting 10 px above
							// the tile row.
							case 44: {
								int px = col * 24;
								int py = row * 24 - 10;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 15);
								tile = 0;
								break;
							}
							case 46: {
								int px = col * 24;
								int py = row * 24 - 10;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 17);
								tile = 0;
								break;
							}
							case 47: {
								int px = col * 24;
								int py = row * 24 - 10;
								switch (GameState.currentLevel) {
									case 0:
									case 1:
									case 3:
									case 5:
									case 6:
									case 7:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 25:
									case 26:
									case 27:
									case 28:
									case 29:
										py += 24;
										break;
									default:
										break;
								}

								spawnObject(px, py, (short) 16);
								tile = 0;
								break;
							}
							// Tiles 8 and 61 are cleared without spawning anything.
							case 61:
								tile = 0;
								break;
							default:
								break;
						}

						GameState.visualMap[row][col] = (byte) tile;
						GameState.visualMap[row][col] = (byte) tile;
						// Image names use the "mm" prefix on the listed levels and "m" elsewhere;
						// a value already loaded reuses its image.
						if (GameState.visualMap[row][col] > 0 && tileImages[GameState.visualMap[row][col]] == null) {
							switch (GameState.currentLevel) {
								case 1:
								case 3:
								case 5:
								case 15:
								case 16:
								case 17:
								case 18:
								case 19:
									tileImages[GameState.visualMap[row][col]] = GameState
											.loadImage("mm" + GameState.visualMap[row][col] + ".png");
									break;
								default:
									tileImages[GameState.visualMap[row][col]] = GameState
											.loadImage("m" + GameState.visualMap[row][col] + ".png");
									break;
							}
						}

					}
				}

				// tileMap was just allocated with zeros, so every cell becomes 30 plus the byte
				// read. Raw bytes 8 and 10 become 38 and 40, the values scrollCamera scans for.
				for (int row = 0; row < GameState.mapHeight; ++row) {
					for (int col = 0; col < GameState.mapWidth; ++col) {
						byte tile = data.readByte();
						if (GameState.tileMap[row][col] < 30) {
							GameState.tileMap[row][col] = (byte) (30 + tile);
						}
					}
				}
				data.close();
			} catch (IOException ioe) {
			}

			System.gc();
			GameState.loadLevelSheet(20);
			loadBackgroundLayers();
			// One tile is taken off each extent and a further 3 pixels off the height. Example: a
			// 50x20 map gives 1176 by 453; the camera clamps use these limits.
			GameState.mapPixelWidth = GameState.mapWidth * 24 - 24;
			GameState.mapPixelHeight = GameState.mapHeight * 24 - 24 - 3;
			initStageObjects();
			centerCamera(GameState.player);
			GameState.refreshView();
		}
	}

	/**
	 * Quest events are checked first. Levels 4, 24 and 34 then load the bullet2 and boss sheets
	 * and spawn type 91 at (200, 304) with index 45.
	 */
	private void initStageObjects() {
		checkStageEvent();
		switch (GameState.currentLevel) {
			case 4:
			case 24:
			case 34:
				GameState.bulletSheets[2] = new SpriteSheet("bullet2");
				GameState.sprites[14] = new SpriteSheet("boss");
				GameState.spawnMonster(200, 304, (short) 91, (byte) 2, false, false, 45);
				break;
			default:
				break;
		}

	}

	/**
	 * Each quest index from 0 to 5 gates two levels: when that quest's state is 3, entering either
	 * level triggers its stage event.
	 */
	private static void checkStageEvent() {
		switch (GameState.currentLevel) {
			case 5:
				if (QuestManager.quests[0].state == 3) {
					GameState.triggerStageEvent(5);
				}
				break;
			case 9:
				if (QuestManager.quests[0].state == 3) {
					GameState.triggerStageEvent(6);
				}
				break;
			case 10:
				if (QuestManager.quests[1].state == 3) {
					GameState.triggerStageEvent(9);
				}
				break;
			case 19:
				if (QuestManager.quests[2].state == 3) {
					GameState.triggerStageEvent(10);
				}
				break;
			case 20:
				if (QuestManager.quests[3].state == 3) {
					GameState.triggerStageEvent(12);
				}
				break;
			case 24:
				if (QuestManager.quests[3].state == 3) {
					GameState.triggerStageEvent(13);
				}
				break;
			case 25:
				if (QuestManager.quests[4].state == 3) {
					GameState.triggerStageEvent(15);
				}
				break;
			case 29:
				if (QuestManager.quests[4].state == 3) {
					GameState.triggerStageEvent(16);
				}
				break;
			case 30:
				if (QuestManager.quests[5].state == 3) {
					GameState.triggerStageEvent(18);
				}
				break;
			case 34:
				if (QuestManager.quests[5].state == 3) {
					GameState.triggerStageEvent(19);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Picks the parallax set for the level and converts x and speed into fixed point. Levels not
	 * listed keep the previous tileLayers, which are null after unloadPhase.
	 */
	private void loadBackgroundLayers() {
		// Cleared here so the new layers, and later draws that add fadeOffset, start without the
		// top band.
		GameState.fadeOffset = 0;
		switch (GameState.currentLevel) {
			case 0:
			case 6:
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				// Example row {24, 171, 40, 240, 5, 0, 0}: x 24, y 171 px, speed factor 40, 240 px
				// wide, mode 5, which scales scrolling by the speed factor. The last row uses mode
				// 0, moving at full scroll speed with width 456.
				this.tileLayers = new int[][]{{24, 24, 20, 240, 5, 0, 0}, {24, 171, 40, 240, 5, 0, 0},
						{24, 195, 60, 240, 5, 0, 0}, {24, 290, 0, 456, 0, 0, 0}};
				this.backgroundImages[0] = GameState.loadImage("backmap_m1_0.png");
				this.backgroundImages[1] = GameState.loadImage("backmap_m1_1.png");
				this.backgroundImages[2] = GameState.loadImage("backmap_m1_2.png");
				this.backgroundImages[3] = GameState.loadImage("backmap_m1_3.png");
				break;
			case 1:
			case 3:
			case 5:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				this.tileLayers = new int[][]{{24, 24, 20, 240, 5, 0, 0}, {24, 227, 40, 240, 5, 0, 0},
						{24, 143, 60, 240, 5, 0, 0}, {24, 104, 80, 240, 5, 0, 0}, {24, 89, 0, 480, 0, 0, 0},
						{24, 290, 0, 456, 0, 0, 0}};
				this.backgroundImages[0] = GameState.loadImage("backmap_m2_0.png");
				this.backgroundImages[1] = GameState.loadImage("backmap_m2_1.png");
				this.backgroundImages[2] = GameState.loadImage("backmap_m2_2.png");
				this.backgroundImages[3] = GameState.loadImage("backmap_m2_3.png");
				this.backgroundImages[4] = GameState.loadImage("backmap_m2_4.png");
				this.backgroundImages[5] = GameState.loadImage("backmap_m2_5.png");
				break;
			case 2:
			case 4:
			case 8:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
				this.tileLayers = new int[][]{{24, 24, 30, 240, 5, 0, 0}, {24, 153, 60, 544, 0, 0, 0},
						{24, 309, 0, 240, 0, 0, 0}};
				this.backgroundImages[0] = GameState.loadImage("backmap_m0_0.png");
				this.backgroundImages[1] = GameState.loadImage("backmap_m0_1.png");
				this.backgroundImages[2] = GameState.loadImage("backmap_m0_2.png");
				break;
			default:
				break;
		}

		if (this.tileLayers != null) {
			for (int i = 0; i < this.tileLayers.length; ++i) {
				tileLayers[i][0] = GameState.random(tileLayers[i][0]);
				tileLayers[i][2] = GameState.random(tileLayers[i][2]);
			}
		}

		if (this.layerData != null) {
			for (int i = 0; i < this.layerData.length; ++i) {
				layerData[i][0] = GameState.random(layerData[i][0]);
				layerData[i][2] = GameState.random(layerData[i][2]);
			}
		}
	}

	/**
	 * Converts a layer's x to pixels and y to screen space, adding shake, fade and for back layers
	 * layerOffsetY. Mode 1 front rows draw once at a world position. Rows narrower than 240 are
	 * drawn four times, at x - 2w, x - w, x and x + w. Example: w 200, x 50 gives copies at -350,
	 * -150, 50 and 250, spanning the 240-px screen. Wider rows are drawn at x - w and x.
	 */
	private void paintLayer(Graphics g, int index, boolean front) {
		if (front) {
			int x = layerData[index][0] >> 7;
			int y = layerData[index][1] - GameState.cameraY + GameState.screenOffsetY + GameState.fadeOffset;
			if (layerData[index][4] == 1) {
				int screenX = x - GameState.cameraX;
				layerSprites[index].draw(g, screenX, y, 20);
			} else if (layerData[index][3] < 240) {
				layerSprites[index].draw(g, x, y, 20);
				layerSprites[index].draw(g, x - layerData[index][3], y, 20);
				layerSprites[index].draw(g, x - (layerData[index][3] << 1), y, 20);
				layerSprites[index].draw(g, x + layerData[index][3], y, 20);
			} else {
				layerSprites[index].draw(g, x, y, 20);
				layerSprites[index].draw(g, x - layerData[index][3], y, 20);
			}
		} else {
			int x = tileLayers[index][0] >> 7;
			int y = tileLayers[index][1] - GameState.cameraY + GameState.screenOffsetY + GameState.fadeOffset
					+ layerOffsetY;
			// Mode 7 back rows ignore camera y, so they stay fixed vertically.
			if (tileLayers[index][4] == 7) {
				y = tileLayers[index][1] + GameState.screenOffsetY + GameState.fadeOffset;
			}

			// Mode 1 back rows draw no image; their slot draws light rectangles C from tileImages,
			// culled by isOnScreen.
			if (tileLayers[index][4] == 1) {
				if (GameState.lightCountC > 0) {
					for (int i = 0; i < GameState.lightCountC; ++i) {
						int lightX = GameState.lightRectsC[i][0];
						int lightY = GameState.lightRectsC[i][1];
						if (GameState.isOnScreen(lightX, lightY, GameState.lightRectsC[i][2],
								GameState.lightRectsC[i][3])) {
							tileImages[GameState.lightRectsC[i][4]].draw(g, lightX - GameState.cameraX,
									lightY - GameState.cameraY + GameState.screenOffsetY + GameState.fadeOffset, 20);
						}
					}
				}
			} else if (tileLayers[index][4] == 6) {
				// Mode 6 back rows draw at the stored [0] and [1] values directly, with no shift,
				// camera or shake.
				backgroundImages[index].draw(g, tileLayers[index][0], tileLayers[index][1], 20);
			} else if (tileLayers[index][3] < 240) {
				backgroundImages[index].draw(g, x, y, 20);
				backgroundImages[index].draw(g, x - tileLayers[index][3], y, 20);
				backgroundImages[index].draw(g, x - (tileLayers[index][3] << 1), y, 20);
				backgroundImages[index].draw(g, x + tileLayers[index][3], y, 20);
			} else {
				backgroundImages[index].draw(g, x, y, 20);
				backgroundImages[index].draw(g, x - tileLayers[index][3], y, 20);
			}
		}

	}

	/**
	 * Moves then draws each row. Motion is chosen by mode: -1 drifts by [2] every frame. Modes 0,
	 * 2, 4, 5 and 7 move only on frames where the camera scrolled: 0 at full scrollSpeed, 2 at
	 * half, 4 (front) via scaleScroll(-1), 5 and 7 (back) via scaleScroll with the row's factor.
	 * The sign is opposite to scrollSpeed. x is then wrapped back into 0..240 px by the row's
	 * width. Mode 1 rows are not moved.
	 */
	private void paintLayers(Graphics g, boolean front) {
		int offset;
		if (front) {
			if (layerData != null) {
				for (byte index = 0; index < layerData.length; ++index) {
					if (layerData[index][4] != 1) {
						offset = 0;
						switch (layerData[index][4]) {
							case -1:
								offset = -layerData[index][2];
								break;
							case 0:
								if (GameState.movedLeft || GameState.movedRight) {
									offset = -GameState.scrollSpeed;
								}
								break;
							case 2:
								if (GameState.movedLeft || GameState.movedRight) {
									offset = -(GameState.scrollSpeed >> 1);
								}
								break;
							case 4:
								if (GameState.movedLeft || GameState.movedRight) {
									offset = -scaleScroll((byte) -1, GameState.scrollSpeed);
								}
								break;
							default:
								break;
						}

						if (offset != 0) {
							layerData[index][0] += offset;
						}

						if (layerData[index][0] < 0) {
							layerData[index][0] += GameState.random(layerData[index][3]);
						}

						if (layerData[index][0] >> 7 > 240) {
							layerData[index][0] -= GameState.random(layerData[index][3]);
						}
					}

					this.paintLayer(g, index, front);
				}
			}
		} else if (tileLayers != null) {
			for (byte index = 0; index < tileLayers.length; ++index) {
				if (tileLayers[index][4] != 1) {
					offset = 0;
					switch (tileLayers[index][4]) {
						case -1:
							offset = -tileLayers[index][2];
							break;
						case 0:
							if (GameState.movedLeft || GameState.movedRight) {
								offset = -GameState.scrollSpeed;
							}
							break;
						case 2:
							if (GameState.movedLeft || GameState.movedRight) {
								offset = -(GameState.scrollSpeed >> 1);
							}
							break;
						case 5:
							if (GameState.movedLeft || GameState.movedRight) {
								offset = -scaleScroll(index, GameState.scrollSpeed);
							}
							break;
						case 7:
							if (GameState.movedLeft || GameState.movedRight) {
								offset = -scaleScroll(index, GameState.scrollSpeed);
							}
							break;
						default:
							break;
					}

					// Back rows with [5] set follow the camera vertically: ratio = (cameraY -
					// 24)*128/160, offset = [6]*ratio >> 7. Example: cameraY 184 and [6] 40 give
					// ratio 128 and offset 40.
					if (tileLayers[index][5] != 0) {
						int scrollRatio = (GameState.cameraY - 24 << 7) / 160;
						this.layerOffsetY = tileLayers[index][6] * scrollRatio >> 7;
					} else {
						this.layerOffsetY = 0;
					}

					if (offset != 0) {
						tileLayers[index][0] += offset;
					}

					if (tileLayers[index][0] < 0) {
						tileLayers[index][0] += GameState.random(tileLayers[index][3]);
					}

					if (tileLayers[index][0] >> 7 > 240) {
						tileLayers[index][0] -= GameState.random(tileLayers[index][3]);
					}
				}

				this.paintLayer(g, index, front);
			}
		}

	}

	/**
	 * Layer -1 scales by 150/128. Other layers multiply by the row's factor [2] >> 7 and divide by
	 * 128. Example: speed 256 with a factor giving 40 after the shift yields 256*40 >> 7 = 80.
	 */
	private int scaleScroll(byte layerIndex, int scrollSpeed) {
		int speed = 0;
		switch (layerIndex) {
			case -1:
				speed = scrollSpeed * 150 >> 7;
				break;
			default:
				speed = scrollSpeed * (tileLayers[layerIndex][2] >> 7) >> 7;
		}

		return speed;
	}

	/**
	 * Draws only the visible tiles: rows from cameraY/24 to (cameraY + 320)/24 + 1, columns from
	 * cameraX/24 to (cameraX + 240)/24 + 1, both clamped to the last index. Example: cameraX 100
	 * covers columns 4..15. Zero cells are skipped, then light rectangles B are drawn.
	 */
	private void paintTiles(Graphics g) {
		int gx = (GameState.cameraX + 240) / 24 + 1;
		if (gx >= GameState.visualMap[0].length) {
			gx = GameState.visualMap[0].length - 1;
		}

		int gy = (GameState.cameraY + 320) / 24 + 1;
		if (gy >= GameState.visualMap.length) {
			gy = GameState.visualMap.length - 1;
		}

		for (int row = GameState.cameraY / 24; row <= gy; ++row) {
			for (int col = GameState.cameraX / 24; col <= gx; ++col) {
				switch (GameState.visualMap[row][col]) {
					case 0:
						break;
					default: {
						int drawX = col * 24 - GameState.cameraX;
						int drawY = row * 24 - GameState.cameraY + GameState.screenOffsetY + GameState.fadeOffset;
						tileImages[GameState.visualMap[row][col]].draw(g, drawX, drawY, 20);
						break;
					}
				}
			}
		}

		if (GameState.lightCountB > 0) {
			for (int index = 0; index < GameState.lightCountB; ++index) {
				int x = GameState.lightRectsB[index][0];
				int y = GameState.lightRectsB[index][1];
				if (GameState.isOnScreen(x, y, GameState.lightRectsB[index][2], GameState.lightRectsB[index][3])) {
					tileImages[GameState.lightRectsB[index][4]].draw(g, x - GameState.cameraX,
							y - GameState.cameraY + GameState.screenOffsetY + GameState.fadeOffset, 20);
				}
			}
		}

	}

	/**
	 * Phase 0 tears the stage down. Each shared array is replaced by a fresh empty one of fixed
	 * size, and every count goes to 0. monsterSlots is refilled with -1, so the update and draw
	 * loops find no entries. Per-stage flags, timers and offsets are cleared, and counters[0] is
	 * restored from counters[1]. Any exception inside is only logged. Phase 15 unloads the map
	 * view.
	 */
	public final void unloadPhase(byte phase) {
		switch (phase) {
			case -1:
				break;
			case 0:
				System.gc();

				try {
					GameState.stageSheets = null;
					GameState.player.posX = 0;
					GameState.player.posY = 0;
					overlayImage = null;
					GameState.arrowSheet = null;
					GameState.arrowAnim = null;
					GameState.buttonSheet = null;
					GameState.buttonAnim = null;
					GameState.mapSheetA = null;
					GameState.mapSheetB = null;
					GameState.tipIndex = -1;
					ActorMover.savedState = null;
					GameState.counters[0] = GameState.counters[1];
					GameState.counters[3] = 0;
					GameState.target = GameState.player;
					GameState.showStageClear = false;
					GameState.walkDistance = 0;
					GameState.shakeTimer = 0;
					GameState.statusTextId = 0;
					GameState.showStatus = false;
					GameState.statusTick = 0;
					GameState.showDeath = false;
					GameState.monsterCount = 0;

					for (byte i = 0; i < GameState.monsterSlots.length; ++i) {
						GameState.monsterSlots[i] = -1;
					}

					this.tileLayers = null;
					this.layerData = null;
					GameState.sheets = null;
					GameState.sheets = new SpriteSheet[15];
					GameState.miscSheets = null;
					this.backgroundImages = null;
					this.backgroundImages = new SpriteImage[20];
					this.layerSprites = null;
					this.layerSprites = new SpriteImage[20];
					GameState.units = null;
					GameState.units = new Monster[50];
					GameState.allUnits = null;
					GameState.allUnits = new Unit[200];
					GameState.triggers = null;
					GameState.triggers = new Trigger[50];
					GameState.effects = null;
					GameState.effects = new Effect[100];
					GameState.sprites = null;
					GameState.sprites = new SpriteSheet[20];
					GameState.bulletSheets = null;
					GameState.bulletSheets = new SpriteSheet[20];
					GameState.blastSheets[8] = null;
					this.tileImages = null;
					this.tileImages = new SpriteImage[120];
					GameState.lightRectsB = null;
					GameState.lightRectsB = new int[50][];
					GameState.lightCountB = 0;
					GameState.lightRectsA = null;
					GameState.lightRectsA = new int[30][];
					GameState.lightCountA = 0;
					GameState.lightRectsC = null;
					GameState.lightRectsC = new int[50][];
					GameState.lightCountC = 0;
					GameState.unitCount = 0;
					GameState.unitLimit = 0;
					GameState.unitDrawCountA = 0;
					GameState.unitDrawCountB = 0;
					GameState.monsterCount = 0;
					GameState.triggerCount = 0;
					GameState.effectCount = 0;
					GameState.resetActors();
					GameState.buffs = null;
					GameState.buffs = new Buff[6];
					GameState.canAct = true;
					GameState.actionState = new byte[]{0, 0};
					GameState.superArmourAnim = null;
					GameState.player.stepSeq[0] = 0;

					for (int i = 0; i < GameState.afterimageAnims.length; ++i) {
						GameState.afterimageAnims[i] = null;
					}

					GameState.dialogPending = false;
					GameState.questPending = false;
					GameState.heroExitTimer = 0;
					GameConfig.refreshMonsterStats(GameState.player);
					GameState.showStageClear = false;
					GameState.showFlashFrame = false;
					GameState.showHeal = false;
					GameState.comboCount = 0;
					GameState.comboTimer = 0;
					GameState.comboStreak = 0;
					GameState.streakTimer = 0;
					GameState.scrollSpeed = 0;
					GameState.screenOffsetY = 0;
					GameState.fadeOffset = 0;
					GameState.shakeCountdown = 0;
					GameState.statusTextOn = false;
					GameState.showPopupA = false;
					GameState.showPopupB = false;
					System.gc();
				} catch (Exception ex) {
					GameState.log("error");
				}
				break;
			case 15:
				System.gc();
				GameState.mapView.unload();
				break;
			default:
				break;
		}

	}

	/**
	 * Every phase change clears keys, so the key that caused it does not act again in the new
	 * phase. It also zeroes scrollSpeed so parallax stops. Entering 0 resets the menu cursor, 2
	 * resets the list scroll, and 8 builds the dialog loader.
	 */
	public final void onPhaseUpdate(byte nextPhase) {
		super.phase = nextPhase;
		resetKeys();
		GameState.scrollSpeed = 0;
		switch (nextPhase) {
			case 0:
				selectedIndex = 0;
				break;
			case 2:
				super.context.scrollOffset = 0;
				break;
			case 8:
				openDialog();
				break;
			default:
				break;
		}

	}

	private void switchScreen(LoadScreen nextScreen, byte transition, byte param) {
		super.context.setScreen(nextScreen, transition, param);
	}

	/**
	 * HUD plus combo display. A combo above 1 shows its count at (175, 86), and reaching 500 and
	 * 1000 unlocks achievements 12 and 13. The status text is drawn while showStatus is set.
	 */
	private void paintHudFrame(Graphics g) {
		paintHud(g);
		if (GameState.comboCount > 1) {
			GameState.drawNumber(g, super.context.comboNumberSprites, GameState.comboCount, 175, 86, false);
			super.context.comboSprite.draw(g, 239, 84, 24);
			if (GameState.comboCount >= 500) {
				if (!GameState.achievedFlags[12]) {
					GameState.unlockAchievement((byte) 12);
				}

				if (!GameState.achievedFlags[13] && GameState.comboCount >= 1000) {
					GameState.unlockAchievement((byte) 13);
				}
			}

			if (flashTimer < 2) {
				++flashTimer;
			}
		} else {
			flashTimer = 0;
		}

		if (GameState.showStatus) {
			paintStatusText(g);
		}

	}

	/**
	 * In a stage (level not 99) this draws the badge on non-touch devices, the frame and two
	 * clipped bars, and the experience bar and hero level. The bars divide by maxHp, defense and
	 * expPerLevel, which must be non-zero. Example: HP 30 of 120 gives 65*30/120 = 16 px;
	 * experience 50 of 200 gives 83*50/200 = 20 px. The bottom frame and pet icon are drawn in the
	 * town too.
	 */
	public final void paintHud(Graphics g) {
		if (GameState.currentLevel != 99) {
			if (overlayImage != null && !GameState.hasTouchUi()) {
				overlayImage.draw(g, 215, 10, 24);
				GameState.drawNumber(g, super.context.normalNumberSprites, stageIndex, 217, 11, true);
			}

			super.context.statusUpFrame.draw(g, 2, 2, 20);
			g.setClip(48, 20, 65 * GameState.player.hp / GameState.player.maxHp, 5);
			super.context.lifeBar.draw(g, 48, 20, 20);
			g.setClip(52, 35, 65 * GameState.player.attackPower / GameState.player.defense, 5);
			super.context.manaBar.draw(g, 52, 35, 20);
			int barWidth = 83 * GameConfig.experience / GameConfig.expPerLevel;
			// The clip is restored before fillBar and the later draws, which would otherwise be
			// cut to the mana bar's area.
			g.setClip(0, 0, 240, 320);
			GameState.fillBar(g, 88, 314, barWidth, 5, 16709888);
			GameState.drawNumber(g, super.context.levelSprites, GameConfig.heroLevel, 26, 44, true);
		}

		super.context.statusDownFrame.draw(g, 0, 320, 36);
		if (GameState.petScreen.getPetAt(0) != null) {
			// Pet ids 126/127, 172/175 and 173/176 pick icon frames 31, 32 and 33; other ids keep
			// the previous frame.
			switch (GameState.petScreen.getPetAt(0).id) {
				case 126:
				case 127:
					GameState.itemIconAnim.setFrame(31);
					break;
				case 172:
				case 175:
					GameState.itemIconAnim.setFrame(32);
					break;
				case 173:
				case 176:
					GameState.itemIconAnim.setFrame(33);
					break;
				default:
					break;
			}

			GameState.itemIconAnim.paint(g, 121, 301);
		}

		super.context.numberDownNine.draw(g, 120, 308, 3);
	}

	/**
	 * One player turn in a fixed order. heroExitTimer counts down and a pending level-up is
	 * applied. Input goes to updateActor only once the stage is loaded and the timer is 0. State
	 * movement runs next, then gravity except in states 29, 23 and 45, then the state check and
	 * countdowns. Afterimages replay from history while their flags hold, and the pet follower is
	 * updated. Returns updateActor's result.
	 */
	private boolean updatePlayerTurn() {
		if (GameState.heroExitTimer > 0) {
			--GameState.heroExitTimer;
		}

		boolean flag = false;
		updateInputTimer();
		if (stageLoaded && GameState.heroExitTimer == 0 && updateActor(GameState.target)) {
			flag = true;
		}

		ActorMover.updateByState(GameState.player);
		if (GameState.player.state != 29 && GameState.player.state != 23 && GameState.player.state != 45) {
			GameState.player.applyGravity();
		}

		updateActorState(GameState.player);
		if (GameState.player.pendingReset) {
			GameState.player.wander();
			GameState.player.pendingReset = false;
		}

		if (GameState.player.pauseTimer > 0) {
			--GameState.player.pauseTimer;
		}

		if (GameState.player.stepSeq[0] > 0) {
			--GameState.player.stepSeq[0];
		}

		GameState.applyMonsterTick(GameState.player);
		if (GameState.showPopupA || GameState.showPopupB || GameState.counters[3] > 0) {
			ActorMover.replayHistory(GameState.afterimageHistory, GameState.afterimageAnims, GameState.player);
			if (GameState.counters[3] > 0) {
				--GameState.counters[3];
			}
		}

		if (GameState.selectedPet != -1) {
			ActorMover.updatePetFollower(GameState.player);
		}

		// walkDistance adds the pixels fallen this frame while the previous state was 3 and resets
		// otherwise. Example: posY rising by 2560 units adds 20. updateActor's state-42 branch
		// compares it with spawnTimeout.
		if (GameState.player.prevAction == 3) {
			if (GameState.player.posY > lastPlayerY) {
				GameState.walkDistance += GameState.player.posY - lastPlayerY >> 7;
			}
		} else {
			GameState.walkDistance = 0;
		}

		// prevAction must be written last, since the checks above read last frame's state.
		GameState.player.prevAction = GameState.player.state;
		return flag;
	}

	/**
	 * Resets the key map and stops the script. The first frame puts the player in state 46 and
	 * later frames advance its animation. When it wraps, the stored next level is entered: the
	 * town map for 99, otherwise the stage reloads in phase 1.
	 */
	private void paintDeathAnim(Graphics g) {
		GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
		GameState.scriptRunner.pc = 0;
		GameState.scriptPending = false;
		paintWorld(g);
		if (GameState.player.state == 46) {
			if (GameState.player.advanceFrameWrapped()) {
				GameState.showDeath = false;
				GameState.currentLevel = GameState.nextLevel;
				if (GameState.currentLevel == 99) {
					super.context.setScreen(this, (byte) 19, (byte) 0);
				} else {
					this.sendAction((byte) 1, (byte) 0);
				}
			}
		} else {
			GameState.player.setState((byte) 46);
		}

	}

	/**
	 * Only state 0 is handled. Kind 96 keeps moving while isDead is set and goes to state 1
	 * otherwise. Other kinds with isDead count ticks up to 10 and stay in state 0. If the previous
	 * state was table row[0] and isAttackReady holds, they enter state 43; otherwise state 1.
	 * isDead is cleared every call, so it holds for one frame; setActorState raises it when the
	 * pressed direction matches the current layer.
	 */
	private static void updateActorState(Monster actor) {
		switch (actor.state) {
			case 0:
				if (actor.kind == 96) {
					switch (GameState.selectedPet) {
						case 1:
							if (actor.isDead) {
								actor.move();
							} else {
								actor.setState((byte) 1);
							}
							break;
						default:
							if (actor.isDead) {
								actor.move();
							} else {
								actor.setState((byte) 1);
							}
					}
				} else if (actor.isDead) {
					if (actor.ticks < 10) {
						++actor.ticks;
					}

					actor.switchState(getDefaultTimer());
				} else if (actor.prevAction == GameState.actionTable[GameState.tableRow][0] && isAttackReady(actor)) {
					actor.setState((byte) 43);
				} else {
					actor.setState((byte) 1);
				}
				break;
			default:
				break;
		}

		actor.isDead = false;
	}

	private static byte getDefaultTimer() {
		return 0;
	}

	/**
	 * Ready once the previous state was table row[0] and ticks exceeds 7, which takes eight frames
	 * of continued movement from 0.
	 */
	private static boolean isAttackReady(Monster actor) {
		return actor.prevAction == GameState.actionTable[GameState.tableRow][0] && actor.ticks > 7;
	}

	/**
	 * Input state machine keyed by the actor's state. Idle and walk states handle jumping,
	 * sideways movement and combo start. Airborne states allow one extra jump and drift. Combo
	 * states 9, 11, 12 and 13 advance on attack once ticks passes the pet's hitLevel, or use a
	 * skill with key 9 or down. State 42 moves like idle while not silent and walkDistance is
	 * under spawnTimeout. The idle branch's break with key 9, and the state-14 break, fall through
	 * to tryUseSkill.
	 */
	private boolean updateActor(Monster actor) {
		switch (actor.state) {
			case 0:
			case 1:
				// Jump: scrollSpeed starts at the actor's radius, plus random(3) when ready,
				// negated when the actor is on layer 2, and the actor enters state 18.
				if (this.isMoveHeld()) {
					GameState.scrollSpeed = actor.radius;
					if (isAttackReady(actor)) {
						GameState.scrollSpeed += GameState.random(3);
					}

					if (actor.layer == 2) {
						GameState.scrollSpeed = -GameState.scrollSpeed;
					}

					actor.setState((byte) 18);
					return false;
				}

				// Left passes layer 2 and right passes layer 0 to setActorState. Until ready,
				// speed is reduced by random(5 - ticks/2); example: ticks 4 gives random(3).
				if (this.isMovingLeft(actor)) {
					setActorState((byte) 2, actor);
					GameState.scrollSpeed = actor.radius;
					if (!isAttackReady(actor)) {
						GameState.scrollSpeed -= GameState.random(5 - (actor.ticks >> 1));
					}

					ActorMover.moveRight(GameState.scrollSpeed >> 7, actor);
				} else if (this.isMovingRight(actor)) {
					setActorState((byte) 0, actor);
					GameState.scrollSpeed = actor.radius;
					if (!isAttackReady(actor)) {
						GameState.scrollSpeed -= GameState.random(5 - (actor.ticks >> 1));
					}

					ActorMover.moveRight(GameState.scrollSpeed >> 7, actor);
				}

				if (this.held((byte) 9)) {
					break;
				}

				if (this.canAttack() && GameState.petScreen.getPetAt(0) != null && GameState.canAct) {
					actor.setState((byte) 9);
				}
				return false;
			case 2:
			case 3:
				// isCrouching guards the second jump, so only one is taken until something clears
				// it; pauseTimer 2 is counted down by updatePlayerTurn.
				if (this.isMoveHeld() && !actor.isAttacking && !actor.isCrouching) {
					actor.isCrouching = true;
					actor.pauseTimer = 2;
					actor.jump();
				}

				if (this.isMovingLeft(actor)) {
					setActorState((byte) 2, actor);
					ActorMover.moveRight(actor.radius >> 7, actor);
				} else if (this.isMovingRight(actor)) {
					setActorState((byte) 0, actor);
					ActorMover.moveRight(actor.radius >> 7, actor);
				}

				if (GameState.petScreen.getPetAt(0) != null && GameState.canAct && this.canAttack()) {
					actor.setState((byte) 10);
				}
				return false;
			case 9:
				if (GameState.petScreen.getPetAt(0) != null
						&& actor.ticks > GameState.petScreen.getPetAt(0).stats.hitLevel
						&& GameState.canAct) {
					if (this.canAttack()) {
						actor.setState((byte) 11);
						return false;
					}

					if (GameState.petScreen.getPetAt(0) != null
							&& (this.held((byte) 9) || this.held(GameCanvas.scrollDownKeys))) {
						tryUseSkill(actor);
						return false;
					}
				}
				return false;
			case 10:
				if (this.isMovingLeft(actor)) {
					ActorMover.moveRight(-(actor.radius >> 7), actor);
					return false;
				}

				if (this.isMovingRight(actor)) {
					ActorMover.moveRight(actor.radius >> 7, actor);
				}
				return false;
			case 11:
				if (GameState.petScreen.getPetAt(0) != null
						&& actor.ticks > GameState.petScreen.getPetAt(0).stats.hitLevel
						&& GameState.canAct) {
					if (this.canAttack()) {
						actor.setState((byte) 12);
						return false;
					}

					if (GameState.petScreen.getPetAt(0) != null
							&& (this.held((byte) 9) || this.held(GameCanvas.scrollDownKeys))) {
						tryUseSkill(actor);
						return false;
					}
				}
				return false;
			case 12:
				if (actor.ticks > GameState.petScreen.getPetAt(0).stats.hitLevel && GameState.canAct) {
					if (GameState.petScreen.getPetAt(0) != null && this.canAttack()) {
						actor.setState((byte) 13);
						return false;
					}

					if (GameState.petScreen.getPetAt(0) != null
							&& (this.held((byte) 9) || this.held(GameCanvas.scrollDownKeys))) {
						tryUseSkill(actor);
						return false;
					}
				}
				return false;
			case 13:
				if (actor.ticks > GameState.petScreen.getPetAt(0).stats.hitLevel && GameState.canAct) {
					if (GameState.petScreen.getPetAt(0) != null && this.canAttack()) {
						actor.setState((byte) 14);
						return false;
					}

					if (GameState.petScreen.getPetAt(0) != null
							&& (this.held((byte) 9) || this.held(GameCanvas.scrollDownKeys))) {
						tryUseSkill(actor);
						return false;
					}
				}
				return false;
			case 14:
				if (actor.ticks > GameState.petScreen.getPetAt(0).stats.hitLevel && GameState.canAct
						&& GameState.petScreen.getPetAt(0) != null
						&& (this.held((byte) 9) || this.held(GameCanvas.scrollDownKeys))) {
					break;
				}
				return false;
			case 42:
				if (!actor.isSilent && GameState.walkDistance < GameState.spawnTimeout) {
					if (this.isMoveHeld() && !actor.isAttacking) {
						GameState.scrollSpeed = actor.radius;
						if (isAttackReady(actor)) {
							GameState.scrollSpeed += GameState.random(3);
						}

						if (actor.layer == 2) {
							GameState.scrollSpeed = -GameState.scrollSpeed;
						}

						actor.setState((byte) 18);
						return false;
					}

					if (this.isMovingLeft(actor)) {
						setActorState((byte) 2, actor);
						GameState.scrollSpeed = actor.radius;
						if (!isAttackReady(actor)) {
							GameState.scrollSpeed -= GameState.random(5 - (actor.ticks >> 1));
						}

						ActorMover.moveRight(GameState.scrollSpeed >> 7, actor);
						return false;
					}

					if (this.isMovingRight(actor)) {
						setActorState((byte) 0, actor);
						GameState.scrollSpeed = actor.radius;
						if (!isAttackReady(actor)) {
							GameState.scrollSpeed -= GameState.random(5 - (actor.ticks >> 1));
						}

						ActorMover.moveRight(GameState.scrollSpeed >> 7, actor);
						return false;
					}
				}
				return false;
			default:
				return false;
		}

		tryUseSkill(actor);
		return false;
	}

	/**
	 * The pet in slot 0 picks the skill: ids 126/127 need hasMaterials(2000) for state 20, 172/175
	 * need 1000 for state 21, and 173/176 need 3000 for state 22. Without enough, nothing changes.
	 */
	private static void tryUseSkill(Monster actor) {
		if (GameState.canAct && GameState.petScreen.getPetAt(0) != null) {
			switch (GameState.petScreen.getPetAt(0).id) {
				case 126:
				case 127:
					if (GameState.hasMaterials(2000)) {
						actor.setState((byte) 20);
					}
					break;
				case 172:
				case 175:
					if (GameState.hasMaterials(1000)) {
						actor.setState((byte) 21);
					}
					break;
				case 173:
				case 176:
					if (GameState.hasMaterials(3000)) {
						actor.setState((byte) 22);
					}
					break;
				default:
					break;
			}
		}

	}

	/**
	 * The first argument is assigned to actor.layer, 2 from left input and 0 from right. In idle
	 * or walk, turning to a new layer restarts state 0, or enters state 43 for non-96 kinds when
	 * ready. Pressing the current direction raises isDead instead. States 2, 3 and 28 only change
	 * layer and re-enter their state. State 42 also resets ticks when |scrollSpeed| exceeds the
	 * radius.
	 */
	private static void setActorState(byte layer, Monster actor) {
		switch (actor.state) {
			case 0:
			case 1:
				if (actor.kind == 96) {
					if (layer != actor.layer) {
						actor.layer = layer;
						actor.setState((byte) 0);
					} else {
						actor.isDead = true;
						if (actor.state != GameState.actionTable[GameState.tableRow][0]) {
							actor.setState((byte) 0);
						}
					}
				} else if (layer != actor.layer) {
					if (isAttackReady(actor)) {
						actor.setState((byte) 43);
					} else {
						actor.layer = layer;
						actor.setState((byte) 0);
					}
				} else {
					actor.isDead = true;
					if (actor.state != GameState.actionTable[GameState.tableRow][0]) {
						actor.setState((byte) 0);
					}
				}
				break;
			case 2:
				if (layer != actor.layer) {
					actor.layer = layer;
					actor.setState((byte) 2);
				}
				break;
			case 3:
			case 28:
				if (layer != actor.layer) {
					actor.layer = layer;
					actor.setState((byte) 3);
				}
				break;
			case 42:
				if (layer != actor.layer) {
					actor.layer = layer;
					actor.setState((byte) 0);
				} else {
					actor.isDead = true;
					actor.setState((byte) 0);
				}

				if (GameState.abs(GameState.scrollSpeed) > actor.radius) {
					actor.ticks = getDefaultTimer();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Needs a non-zero table row and key 5 or 14 pressed this frame.
	 */
	private boolean canAttack() {
		return GameState.tableRow != 0 && (this.pressed((byte) 5) || this.pressed((byte) 14));
	}

	/**
	 * True while scroll-up, key 1 or key 3 is held.
	 */
	private boolean isMoveHeld() {
		return !this.held(GameCanvas.scrollUpKeys) && !this.held((byte) 1) && !this.held((byte) 3) ? false : true;
	}

	/**
	 * Scroll-up counts as left only while the actor is on layer 2; isMovingRight mirrors this with
	 * layer 0.
	 */
	private boolean isMovingLeft(Monster actor) {
		return !this.pressed(GameCanvas.leftKeys) && !this.pressed((byte) 1)
				&& (!this.pressed(GameCanvas.scrollUpKeys) || actor.layer != 2) ? false : true;
	}

	private boolean isMovingRight(Monster actor) {
		return !this.pressed(GameCanvas.rightKeys) && !this.pressed((byte) 3)
				&& (!this.pressed(GameCanvas.scrollUpKeys) || actor.layer != 0) ? false : true;
	}

	/**
	 * Level-up check. Each full expPerLevel of experience raises the level, adds to the base
	 * stats, and refills HP and the second stat. Only one level-up is processed per call.
	 */
	private static void updateInputTimer() {
		// Example: experience 250 with expPerLevel 200 leaves 50 and raises the level by one; any
		// surplus waits for the next call.
		if (GameConfig.experience >= GameConfig.expPerLevel) {
			GameConfig.experience -= GameConfig.expPerLevel;
			++GameConfig.heroLevel;
			GameConfig.baseStrength += 2;
			GameConfig.baseVitality += 2;
			++GameConfig.baseAgility;
			++GameConfig.baseLuck;
			GameConfig.refreshMonsterStats(GameState.player);
			GameState.player.hp = GameState.player.maxHp;
			GameState.player.attackPower = GameState.player.defense;
			GameState.showToast((byte) 7, 0, 0, 0, null);
			if (!GameState.achievedFlags[0] && GameConfig.heroLevel >= 20) {
				GameState.unlockAchievement((byte) 0);
			}

			if (!GameState.achievedFlags[1] && GameConfig.heroLevel >= 40) {
				GameState.unlockAchievement((byte) 1);
			}
		}

	}

	/**
	 * Walks monster slots. A positive waitCounter is decremented in place of an update. When
	 * update returns true the slot is freed, and for allies the unit and a unitLimit count are
	 * freed too. State -2 also frees the unit and any reserved unitSlots entry. The loop returns
	 * once it has visited monsterCount live slots, counting removals down as it goes.
	 */
	private static void updateMonsters() {
		byte visited = 0;

		for (byte i = 0; i < GameState.monsterSlots.length; ++i) {
			if (GameState.monsterSlots[i] != -1) {
				if (GameState.units[GameState.monsterSlots[i]].waitCounter == 0) {
					if (GameState.units[GameState.monsterSlots[i]].update()) {
						if (GameState.units[GameState.monsterSlots[i]].isAlly) {
							GameState.units[GameState.monsterSlots[i]] = null;
							--GameState.unitLimit;
							--GameState.monsterCount;
							GameState.monsterSlots[i] = -1;
						} else {
							GameState.monsterSlots[i] = -1;
							--GameState.monsterCount;
						}
					} else if (GameState.units[GameState.monsterSlots[i]].state == -2) {
						if (GameState.units[GameState.monsterSlots[i]].reserved >= 0) {
							GameState.unitSlots[GameState.units[GameState.monsterSlots[i]].reserved][1] = 0;
						}

						GameState.units[GameState.monsterSlots[i]] = null;
						--GameState.unitLimit;
						--GameState.monsterCount;
						GameState.monsterSlots[i] = -1;
					} else {
						++visited;
					}
				} else {
					--GameState.units[GameState.monsterSlots[i]].waitCounter;
					++visited;
				}
			}

			if (visited >= GameState.monsterCount) {
				return;
			}
		}

	}

	/**
	 * Updates units and removes those at state -2 through removeUnit. The loop stops once
	 * unitCount live units are seen, as in updateEffects.
	 */
	private static void updateItems() {
		byte count = 0;

		for (byte i = 0; i < GameState.allUnits.length; ++i) {
			if (GameState.allUnits[i] != null) {
				GameState.allUnits[i].update();
				if (GameState.allUnits[i].state == -2) {
					GameState.removeUnit(i);
					GameState.allUnits[i] = null;
					--GameState.unitCount;
				} else {
					++count;
				}
			}

			if (count >= GameState.unitCount) {
				return;
			}
		}

	}

	/**
	 * Maps a parameter of -1 to -2 before switching; other values pass through unchanged.
	 */
	private void sendAction(byte transition, byte param) {
		if (param == -1) {
			param = -2;
		}

		super.context.setScreen(this, transition, param);
	}

	/**
	 * Moves the camera by the target's pixel movement this frame, only once the target leaves a
	 * band around the screen centre. Vertical moves clamp to 24 and mapPixelHeight - 320. Left
	 * moves also clamp to 24; right moves clamp to mapPixelWidth - 240. Example: cameraY 30 moving
	 * up 10 ends at 24. Returns true when the camera moved.
	 */
	private static boolean scrollCamera() {
		boolean moved = false;
		int edge = 0;
		int dx = GameState.target.posX - lastPlayerX >> 7;
		int dy = GameState.target.posY - lastPlayerY >> 7;
		int maxY = GameState.cameraY + 160 + GameState.target.halfHeight;
		int minY = GameState.cameraY + 320 - 160 - GameState.target.halfHeight;
		int posX = GameState.target.posX >> 7;
		int posY = GameState.target.posY >> 7;
		if (dy < 0) {
			if (posY < maxY && GameState.cameraY > 24) {
				moved = true;
				GameState.cameraY += dy;
				if (GameState.cameraY < 24) {
					GameState.cameraY = 24;
				}
			}
		} else if (dy > 0 && posY > minY && GameState.cameraY + 320 < GameState.mapPixelHeight) {
			moved = true;
			GameState.cameraY += dy;
			if (GameState.cameraY + 320 > GameState.mapPixelHeight) {
				GameState.cameraY = GameState.mapPixelHeight - 320;
			}
		}

		// Before scrolling left, column cameraX/24 is scanned from row 1 to mapHeight - 2. A
		// collision value of 38 or 40 in any of those rows stops the scroll. Scrolling right has
		// no such check.
		if (dx < 0) {
			int blocked = GameState.cameraX / 24;
			if (blocked > GameState.tileMap[0].length - 1) {
				blocked = GameState.tileMap[0].length - 1;
			}

			int row = 1;

			while (true) {
				if (row >= GameState.mapHeight - 1) {
					if (posX < GameState.cameraX + 120 + GameState.target.halfWidth && GameState.cameraX > 24) {
						GameState.cameraX += dx;
						// Horizontal scroll also sets scrollSpeed and the moved flags, which
						// paintLayers uses to move the parallax this frame.
						GameState.scrollSpeed = GameState.random(dx);
						GameState.movedLeft = true;
						moved = true;
						if (GameState.cameraX < 24) {
							GameState.cameraX = 24;
						}
					}
					break;
				}

				if (GameState.tileMap[row][blocked] == 38 || GameState.tileMap[row][blocked] == 40) {
					break;
				}

				++row;
			}
		} else if (dx > 0 && posX > GameState.cameraX + 240 - 120 - GameState.target.halfWidth
				&& GameState.cameraX + 240 < GameState.mapPixelWidth) {
			GameState.cameraX += dx;
			GameState.scrollSpeed = GameState.random(dx);
			moved = true;
			GameState.movedRight = true;
			if (GameState.cameraX + 240 > GameState.mapPixelWidth) {
				GameState.cameraX = GameState.mapPixelWidth - 240;
			}
		}

		return moved;
	}

	/**
	 * Puts the actor at screen (120, 160), clamped to the map; the left and top limits win if the
	 * map is smaller than the screen. Example: posX 25600 is 200 px, giving cameraX 80. Also moves
	 * the pet follower to the actor and resets the last-position pair.
	 */
	public static void centerCamera(Monster actor) {
		GameState.petFollower.posX = actor.posX;
		GameState.petFollower.posY = actor.posY;
		GameState.cameraX = (actor.posX >> 7) - 120;
		GameState.cameraY = (actor.posY >> 7) - 160;
		if (GameState.cameraX < 24) {
			GameState.cameraX = 24;
		} else if (GameState.cameraX + 240 > GameState.mapPixelWidth) {
			GameState.cameraX = GameState.mapPixelWidth - 240;
		}

		if (GameState.cameraY < 24) {
			GameState.cameraY = 24;
		} else if (GameState.cameraY + 320 > GameState.mapPixelHeight) {
			GameState.cameraY = GameState.mapPixelHeight - 320;
		}

		lastPlayerX = actor.posX;
		lastPlayerY = actor.posY;
	}

	/**
	 * Dialog phase. The backdrop is drawn, then the window opens over four frames: at step s the
	 * clip is 48*s wide and s*(H/4) high, centred at the bottom. Example: H 80 at step 2 gives a
	 * 96x40 clip at (72, 280). Action opens it fully and ticks the loader, closing when tick
	 * returns true. Cancel closes at once.
	 */
	private void paintDialog(Graphics g) {
		if (GameState.mapView.loading) {
			paintBackground(g);
			paintTiles(g);
			paintEffects(g);
			paintBackMonsters(g);
			paintItemsBack(g);
			paintFrontMonsters(g);
			paintItemsFront(g);
			paintBullets(g);
			paintHud(g);
		} else {
			GameState.mapView.drawScene(g);
		}

		if (this.exitAnimStep > 3) {
			super.context.stateStore.paint(g);
		} else {
			int cursorH = ImageLoader.defaultSprite.height;
			int step = cursorH / 4;
			g.setClip(120 - 24 * this.exitAnimStep, 320 - step * this.exitAnimStep, 48 * this.exitAnimStep,
					step * this.exitAnimStep);
			ImageLoader.defaultSprite.draw(g, 0, 320 - cursorH + step * (4 - this.exitAnimStep), 20);
			++this.exitAnimStep;
		}

		if (this.held(GameCanvas.actionKeys)) {
			this.exitAnimStep = 4;
			if (super.context.stateStore.tick()) {
				this.exitAnimStep = 0;
				super.context.stateStore = null;
				// On close, "dialog11" leads to the title screen. Names shorter than six
				// characters are parsed as event numbers and must be numeric. Play or the town map
				// then resumes by mapView.loading.
				if ("dialog11".equals(GameState.dialogName)) {
					this.switchScreen(super.context.titleScreen, (byte) 7, (byte) 0);
				}

				if (GameState.dialogName.length() < 6) {
					int eventId = Integer.parseInt(GameState.dialogName);
					loadEventMap(eventId);
				}

				if (GameState.mapView.loading) {
					onPhaseUpdate((byte) 1);
				} else {
					onPhaseUpdate((byte) 19);
				}
			}
		} else if (this.held(GameCanvas.cancelKeys)) {
			this.exitAnimStep = 0;
			super.context.stateStore = null;
			if ("dialog11".equals(GameState.dialogName)) {
				this.switchScreen(super.context.titleScreen, (byte) 7, (byte) 0);
			}

			if (GameState.dialogName.length() < 6) {
				int eventId = Integer.parseInt(GameState.dialogName);
				loadEventMap(eventId);
			}

			if (GameState.mapView.loading) {
				onPhaseUpdate((byte) 1);
			} else {
				onPhaseUpdate((byte) 19);
			}
		}

	}

	/**
	 * Only event 7 has an effect: it queues script (9, 42) for renderContent to run from the next
	 * frame.
	 */
	private static void loadEventMap(int mapId) {
		switch (mapId) {
			case 7:
				GameState.scriptPending = true;
				int[][] map = ScriptRunner.getScript(9, 42);
				GameState.scriptRunner.commands = map;
				break;
			default:
				break;
		}
	}
}

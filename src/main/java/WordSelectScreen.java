/*
 * Runs a screen where the player picks one of four stage triggers, each tied to an NPC kind, with
 * a highlighted button and that NPC's name drawn over a background. start arms the opening message
 * and the one-time tip. load then builds the triggers and loads the images. update runs each frame
 * to post dialogs, set Game.currentTrigger, draw and read keys, and unload drops what load
 * created. save and restore keep only the message flag and the tip flags, so tipShown must come
 * from start or restore before update runs.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class WordSelectScreen {
	
	/**
	 * Top-left corner of the highlighted button for each slot, indexed by selected; namePos places
	 * the NPC name in the same way.
	 */
	private static short[][] selectPos = {{59,133},{167,130},{162,188},{193,197}};
	private static short[][] namePos = {{79,92},{189,86},{178,142},{220,155}};
	private SpriteImage background = null;
	private SpriteImage[] selectButtons = null;
	public SpriteImage wordSelect = null;
	public SpriteImage[] stageImages = null;
	public SpriteImage placeLabel = null;
	public SpriteImage[] npcWords = null;
	private SpriteImage[] npcNames = null;
	private SpriteAnimator playerPanel = null;
	
	private GameCanvas game = null;
	private GameScreen input = null;
	public boolean loading = true;
	private int selected = 0;
	private boolean[] tipShown = null;
	
	private Trigger[] stages = new Trigger[4];
	
	private int messageIndex = 0;
	private boolean showingMessage = false;
	private String[] messageIds = new String[]{"4"};

	public WordSelectScreen(GameCanvas game) {
		this.game = game;
		this.input = game.inputHandler;
	}

	public final void update(Graphics g) {
		
		// Posts one message per frame and clears the flag after the last one. With the single
		// entry here, one frame posts it and keys are still read in that frame.
		if (showingMessage) {
			selected = 0;
			Game.dialogPending = true;
			Game.dialogName = messageIds[messageIndex];
			messageIndex++;
			if (messageIndex > messageIds.length - 1) {
				selected = 0;
				showingMessage = false;
			}
		}
		// The tip is posted once, when quest 0 reports status code 1; the cleared flag survives
		// save and restore.
		if (QuestManager.quests[0].getStatusCode() == 1 && tipShown[0]) {
			Game.dialogPending = true;
			Game.dialogName = "21";
			tipShown[0] = false;
		}
		
		Game.currentTrigger = stages[selected];
		
		drawScene(g);
		
		int[] nameIndex = null;
		// Each kind owns a pair of name images, and only the second is drawn. For example, slot 1
		// holds kind 13, so npcNames[7] is drawn 20 px below namePos[1] with anchor 17
		// (TOP|HCENTER).
		switch (Game.currentTrigger.kind){
		case 10:
			nameIndex = new int[]{0,1};
			break;
		case 11:
			nameIndex = new int[]{2,3};
			break;
		case 12:
			nameIndex = new int[]{4,5};
			break;
		case 13:
			nameIndex = new int[]{6,7};
			break;
		}
		
		npcNames[nameIndex[1]].draw(g, namePos[selected][0], namePos[selected][1] + 20, 17);
		
		if (showingMessage) {
			return;
		}
		// Left and right wrap over the four slots, one per NPC kind 10, 13, 11, 12.
		if (input.isKeyPressed(GameCanvas.leftKeys)) {
			selected--;
			if (selected < 0) {
				selected = 3;
			}
		} else if (input.isKeyPressed(GameCanvas.rightKeys)) {
			selected++;
			if (selected > 3) {
				selected = 0;
			}
		} else if (input.isKeyPressed((byte) 17)) {
			Game.petScreen.setMode(0);
			input.onPhaseUpdate((byte) 16);
			return;
		} else if (input.isKeyPressed((byte) 18)) {
			input.onPhaseUpdate((byte) 0);
			return;
		}

		else if (input.isKeyPressed((byte) 5)
				|| input.isKeyPressed((byte) 14)) {
			// Refreshes quest state for the chosen kind, shows the marker only when countSlots(0)
			// is non-zero, then starts the trigger with this input handler.
			QuestManager.refreshReady(Game.currentTrigger.kind);
			if (QuestManager.countSlots(0) == 0) {
				Game.currentTrigger.removeMarker();
			} else {
				Game.currentTrigger.addMarker();
			}
			Game.currentTrigger.initSprite(input);
		}
	}

	public final void drawScene(Graphics g) {
		background.draw(g, 0, 0, 20);

		selectButtons[selected].draw(g, selectPos[selected][0],
				selectPos[selected][1], 20);

		// The panel always paints at 120, 203; posX and posY take Game.random of that point offset
		// by the camera.
		playerPanel.posX = Game.random(120 + Game.cameraX);
		playerPanel.posY = Game.random(203 + Game.cameraY);
		playerPanel.paintWithSubSprites(g, 120, 203);

		playerPanel.advanceFrameLooping();

		// Painted last, so the HUD sits above the scene.
		input.paintHud(g);
	}

	/**
	 * Must run after start(), since resetMessage only rewinds the message index while
	 * showingMessage is set.
	 */
	public final void load() {
		resetMessage();

		loading = false;

		// Slots 0 to 3 get kinds 10, 13, 11 and 12, the order that left and right cycle through.
		stages[0] = createStage((short) 10);
		stages[1] = createStage((short) 13);

		stages[3] = createStage((short) 12);
		stages[2] = createStage((short) 11);

		Game.prepareAssets();

		stageImages = new SpriteImage[12];
		for (int i = 0; i < stageImages.length; i++) {
			stageImages[i] = Game.loadImage("stage" + i + ".png");
		}
		background = Game.loadImage("tbackgroup.png");

		selectButtons = new SpriteImage[4];
		for (int i = 0; i < selectButtons.length; i++) {
			selectButtons[i] = Game.loadImage("tselect" + i + ".png");
		}

		wordSelect = Game.loadImage("twordselect.png");
		placeLabel = Game.loadImage("tplacelable.png");

		npcWords = new SpriteImage[9];
		for (int i = 0; i < npcWords.length; i++) {
			// Index 8 reuses image 6, so only eight word files are loaded.
			if (i == 8) {
				npcWords[i] = npcWords[6];
				continue;
			}
			npcWords[i] = Game.loadImage("tnpcword" + i + ".png");
		}
		npcNames = new SpriteImage[8];
		for (int i = 0; i < npcNames.length; i++) {
			npcNames[i] = Game.loadImage("tnpcname" + i + ".png");
		}

		if (Game.playerSheet == null) {
			Game.playerSheet = new SpriteSheet("player");
		}
		playerPanel = new SpriteAnimator();
		playerPanel.setSprite(Game.playerSheet);
		playerPanel.setActionIndex(1);

		// Set here and cleared again in unload.
		Game.petScreen.slotFrame = Game.loadImage("pplacerect.png");
		Game.petScreen.slotSprites = Game.loadImage("pplacephoto.png");
		Game.petScreen.cursorImage = Game.loadImage("pplaceselect.png");
		Game.petScreen.taskScript.updateGroups();
		
	}

	public final void unload() {
		stages[0] = null;
		stages[1] = null;
		stages[2] = null;
		stages[3] = null;
		stageImages = null;
		background = null;
		selectButtons = null;
		wordSelect = null;
		placeLabel = null;
		npcWords = null;
		npcNames = null;
		playerPanel = null;

		Game.petScreen.slotFrame = null;
		Game.petScreen.slotSprites = null;
		Game.petScreen.cursorImage = null;
	}

	private static Trigger createStage(short type) {
		return new Trigger(0, 0, type, null);
	}

	private void resetMessage() {
		if (showingMessage) {
			messageIndex = 0;
		}
	}

	public final void start() {
		loading = true;
		showingMessage = true;
		tipShown = new boolean[1];
		for (int i = 0; i < tipShown.length; i++) {
			tipShown[i] = true;
		}
	}

	public final void save(DataOutputStream s) throws Exception {
		s.writeBoolean(showingMessage);
		for (int i = 0; i < tipShown.length; i++) {
			s.writeBoolean(tipShown[i]);
		}
	}

	public final void restore(DataInputStream s) throws Exception {
		showingMessage = s.readBoolean();
		// Always a single flag, matching what start creates and save writes.
		tipShown = new boolean[1];
		for (int i = 0; i < tipShown.length; i++) {
			tipShown[i] = s.readBoolean();
		}
	}

}

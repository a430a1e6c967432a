import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.*;
import javax.microedition.rms.RecordStore;

/**
 * Global static holder: state and helpers shared by every screen and actor.
 */
public class Game {

	// ---- objects and animators
	public static Monster player;
	public static PetScreen petScreen;
	public static WordSelectScreen mapView;
	public static ScriptRunner scriptRunner;
	public static Monster target; // camera and input focus actor
	public static Trigger currentTrigger; // NPC whose menu is open
	public static SoundPlayer bgm;
	public static SoundPlayer menuMusic; // logo jingle
	public static SpriteAnimator petFollower; // "ghost"
	public static SpriteAnimator superArmourAnim; // blast
	public static SpriteAnimator itemIconAnim;
	public static SpriteAnimator shadowSprite;
	public static SpriteAnimator weaponAnim;
	public static SpriteAnimator[] hurtEffectAnims = new SpriteAnimator[1];
	public static SpriteAnimator cursorLeft;
	public static SpriteAnimator cursorRight;
	public static Monster ally;
	public static SpriteSheet afterimageSheet; // "shadowplayer"
	public static SaveState saveState;
	public static SpriteSheet arrowSheet;
	public static SpriteAnimator arrowAnim;
	public static SpriteSheet buttonSheet;
	public static SpriteAnimator buttonAnim;
	public static SpriteAnimator[] afterimageAnims = new SpriteAnimator[4];

	// ---- entity arrays and counters
	public static Monster[] units = new Monster[50];
	public static byte[] monsterSlots = new byte[50];
	public static int monsterCount;
	public static int unitLimit;
	public static byte[] frontMonsterOrder = new byte[50];
	public static int frontMonsterCount;
	public static byte[] backMonsterOrder = new byte[50];
	public static int backMonsterCount;
	public static Trigger[] triggers = new Trigger[50];
	public static int triggerCount;
	public static Unit[] allUnits = new Unit[200];
	public static int unitCount;
	public static short[] unitOrderA = new short[200];
	public static short[] unitOrderB = new short[200];
	public static int unitDrawCountA;
	public static int unitDrawCountB;
	public static int[][] afterimageHistory = new int[4][5];
	public static Effect[] effects = new Effect[100];
	public static int effectCount;
	public static Vector effectsBuffer = new Vector();
	public static boolean[] slotUsed = new boolean[10];
	public static Buff[] buffs = new Buff[6];
	public static short[][] unitSlots = new short[50][2];
	public static int[][] lightRectsA = new int[30][];
	public static int lightCountA;
	public static int[][] lightRectsB = new int[50][];
	public static int lightCountB;
	public static int[][] lightRectsC = new int[50][];
	public static int lightCountC;
	public static boolean[] achievedFlags = new boolean[15];
	public static int achievedCount;
	public static boolean[] clearedFlags = new boolean[35];
	public static int[] counters = new int[4];
	public static byte[] actionIndices;
	public static int[] routeIds;

	// ---- map and camera
	public static byte[][] tileMap; // collision grid, 30 + code
	public static byte[][] visualMap; // tile image ids
	public static int mapWidth; // tiles
	public static int mapHeight; // tiles
	public static int mapPixelWidth;
	public static int mapPixelHeight;
	public static int cameraX;
	public static int cameraY;
	public static int screenOffsetY;
	public static int fadeOffset;
	public static int scrollSpeed;

	// ---- level flow, input, settings
	public static byte currentLevel;
	public static byte nextLevel;
	public static byte transitionDir;
	public static boolean showDeath;
	public static byte tableRow;
	public static byte[][] actionTable;
	public static byte mode;
	public static byte[] actionState = new byte[]{0, 0};
	public static boolean questPending;
	public static boolean dialogPending;
	public static String dialogName = "";
	public static boolean scriptPending;
	public static boolean waitingForKey;
	public static boolean musicOn; // sound on: chosen at the title, off at volume 0 in the volume pages
	public static int volume = 5;
	public static int maxVolume = 10;
	public static int frameCounter;
	public static byte selectedPet = -1;
	public static int comboCount;
	public static int comboStreak;
	public static int walkDistance;
	public static int spawnTimeout = 120;
	public static int introTimer;
	public static int heroExitTimer;
	public static byte difficulty;
	public static boolean paused;
	public static byte autoManaPercent = 40;
	public static byte autoHealPercent = 40;
	public static boolean frozen;
	public static boolean movedLeft;
	public static boolean movedRight;
	public static boolean talkPending;
	public static byte[] scriptKeys = new byte[]{0};
	public static int scriptStep;
	public static int comboTimer;
	public static int streakTimer;
	public static int skillCooldown; // frames until the weapon skill can be used again
	public static final int SKILL_COOLDOWN = 100;
	public static int shakeCountdown;
	public static int shakeTimer;
	public static int actionDelay = 30;
	public static int tipIndex = -1;
	public static boolean heroDead;
	public static boolean showStageClear;
	public static boolean showHeal;
	public static boolean showFlashFrame;
	public static boolean showPopupA;
	public static boolean showPopupB;
	public static boolean showStatus;
	public static int statusTextId;
	public static boolean statusTextOn;
	public static int statusTick;
	public static int statusValue;
	public static boolean canAct = true;
	public static int hitLeft;
	public static int hitRight;
	public static int hitUp;
	public static int hitDown;
	public static int selectedTarget = -1;
	public static int[] menuFlags = new int[3];
	public static int blinkTick;
	public static byte mapRegion;
	public static Object[][] menuOptions;
	public static boolean dirty;
	public static boolean controlLocked;
	public static int rewardMultiplier = 1;
	public static int stepSize = 5 << 7;
	public static int defaultAccel = 2 << 7;
	public static Object[] spriteOverrides = new Object[5];
	public static int scrollY;
	public static int scrollState;
	public static int delayCounter;
	public static byte loadState;
	public static int loadTarget;
	public static int loadProgress;

	// ---- saved progress and per-game counters (GameCanvas)
	public static byte saveFlags;
	public static byte stageNumber = 1;
	public static int playTime;
	public static int stageTimer;
	public static int pauseTimer;
	public static boolean gameOver;
	public static boolean victory;
	public static boolean showHud;
	public static boolean inBattle;
	public static boolean bossAlive;
	public static boolean hasCombo;
	public static boolean bossDefeated;
	public static boolean fading;
	public static int turnCount;
	public static int killCount;
	public static int expGained;
	public static int energy;
	public static int roundCounter;
	public static int dropCount;
	public static int mapId;
	public static int cameraMode;
	public static int score;
	public static int timeLeft;
	public static int subStage;
	public static int spawnTimer;
	public static int spawnHead;
	public static int spawnTail;
	public static int rewardGold;
	public static int rewardExp;
	public static int finishTimer;
	public static int waveIndex;
	public static int bulletCount;
	public static int fadeLevel;
	public static int fadeTimer;
	public static int maxLevel;

	// ---- sprite sheets
	public static SpriteSheet[] sprites = new SpriteSheet[20]; // "enemy" + id
	public static SpriteSheet[] sheets = new SpriteSheet[15];
	public static SpriteSheet[] bulletSheets = new SpriteSheet[20]; // "bullet" + id
	public static SpriteSheet[] blastSheets = new SpriteSheet[9];
	public static SpriteSheet[] stageSheets;
	public static int stageSheetCount;
	public static int sheetIndexA;
	public static int sheetIndexB;
	public static int sheetIndexC;
	public static SpriteSheet stageSheetA;
	public static SpriteSheet stageSheetB;
	public static SpriteSheet stageSheetC;
	public static SpriteSheet mapSheetA;
	public static SpriteSheet mapSheetB;
	public static SpriteSheet[] miscSheets;
	public static SpriteSheet playerSheet;
	public static SpriteSheet ghostSheet;
	public static SpriteSheet itemIconSheet;
	public static SpriteSheet doorSheet;
	public static SpriteSheet chestSheet; // "xbox"
	public static SpriteSheet fireSheet;
	public static SpriteSheet iceSheet;
	public static SpriteSheet lightSheet;
	public static SpriteSheet shadowSheet;
	public static SpriteSheet weaponSheet;
	public static SpriteSheet[] hurtEffectSheets = new SpriteSheet[1];

	// ---- constants and tables
	public static final boolean debugChecks = false;
	public static final int OBJ_KIND_NPC = 0;
	public static final int OBJ_KIND_ITEM = 1;
	public static final int OBJ_KIND_ENEMY = 2;
	public static final int OBJ_KIND_DEFAULT = 0;
	public static int[] qualityColors = new int[]{16777215, 65280, 3381759, 16750848};
	public static String[][] achievementNames = new String[15][];
	public static int[][][] dropTable;

	private static final Random rnd = new Random();
	private static SpriteAnimator iconAnim;
	private static Vector markers = new Vector(); // tutorial markers {kind, variant, group, x, y, onScreen}

	// ---- numbers

	/** Pixels to fixed point (7 fraction bits). */
	public static int random(int n) {
		// E.g. random(24) = 3072, i.e. 24 px in fixed point.
		return n << 7;
	}

	/** Uniform value in [lo, hi], both ends included. */
	public static int randomRange(int lo, int hi) {
		if (hi <= lo) {
			return lo;
		}
		// nextInt() % n can be negative, and abs folds it into range. E.g. lo 1, hi 6: the
		// remainder is -5..5, abs gives 0..5, and the result is 1..6.
		return lo + Math.abs(rnd.nextInt() % (hi - lo + 1));
	}

	public static int nextRandom() {
		return rnd.nextInt();
	}

	public static int abs(int n) {
		// -Integer.MIN_VALUE overflows, so that one input comes back negative.
		return n < 0 ? -n : n;
	}

	public static int sqrt(int n) {
		// Zero and negatives give 0. Other results are truncated toward zero.
		if (n <= 0) {
			return 0;
		}
		return (int) Math.sqrt((double) n);
	}

	/** Sine of integer degrees, scaled by 16384. */
	public static int sin(int deg) {
		// The cast truncates toward zero, e.g. sin(90) = 16384. A negative deg keeps a negative
		// remainder, which Math.sin accepts.
		return (int) (Math.sin(Math.toRadians((double) (deg % 360))) * 16384.0);
	}

	/** Cosine of integer degrees, scaled by 16384. */
	public static int cos(int deg) {
		return (int) (Math.cos(Math.toRadians((double) (deg % 360))) * 16384.0);
	}

	public static void log(String msg) {
		System.out.println(msg);
	}

	// ---- resources

	public static Image openImage(String name) {
		try {
			// Any load failure returns null, so callers must check.
			return Image.createImage("/res/" + name);
		} catch (Exception e) {
			return null;
		}
	}

	public static SpriteImage loadImage(String name) {
		return new SpriteImage(name);
	}

	/** The main menu background; the int is the menu's top margin and does not change the image. */
	public static SpriteImage loadSpriteScaled(String name, int top) {
		return loadImage(name);
	}

	public static SpriteImage readSprite(DataInputStream in, byte[][] pal) throws IOException {
		return new SpriteImage(readRawImage(in, pal));
	}

	/**
	 * One image of a sprite file: an int length, then a complete PNG file. A palette of RGB
	 * triples, when given, is written over the PNG's PLTE entries.
	 */
	public static byte[] readRawImage(DataInputStream in, byte[][] pal) throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		if (pal != null) {
			// Starts at 8 to skip the fixed 8-byte PNG signature.
			int pos = 8;
			while (pos + 8 <= data.length) {
				// Big-endian chunk length of the data part only.
				int len = ((data[pos] & 255) << 24) | ((data[pos + 1] & 255) << 16) | ((data[pos + 2] & 255) << 8) | (data[pos + 3] & 255);
				if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
					// Only entries that fit in the chunk's data are overwritten. A longer palette
					// is cut off, and a shorter one leaves the remaining PLTE entries as they
					// were.
					for (int i = 0; i < pal.length && i * 3 + 2 < len; ++i) {
						data[pos + 8 + i * 3] = pal[i][0];
						data[pos + 9 + i * 3] = pal[i][1];
						data[pos + 10 + i * 3] = pal[i][2];
					}
					// PNG's CRC covers the type and the data, hence pos + 4 and len + 4. It must
					// be rewritten after patching, or a decoder can reject the image.
					int crc = crc32(data, pos + 4, len + 4);
					int at = pos + 8 + len;
					data[at] = (byte) (crc >>> 24);
					data[at + 1] = (byte) (crc >>> 16);
					data[at + 2] = (byte) (crc >>> 8);
					data[at + 3] = (byte) crc;
					// Only the first PLTE chunk is patched. A file without one comes back
					// unchanged.
					break;
				}
				// A chunk is 4 bytes of length, 4 of type, len of data and 4 of CRC, so the next
				// one is len + 12 bytes on.
				pos += len + 12;
			}
		}
		return data;
	}

	/**
	 * Standard CRC-32 as PNG requires: reflected polynomial 0xEDB88320, all-ones start, inverted
	 * result.
	 */
	private static int crc32(byte[] b, int off, int len) {
		int c = -1;
		for (int i = off; i < off + len; ++i) {
			c ^= b[i] & 255;
			for (int k = 0; k < 8; ++k) {
				c = (c & 1) != 0 ? (c >>> 1) ^ 0xEDB88320 : c >>> 1;
			}
		}
		return ~c;
	}

	public static String[] appendString(String[] a, String s) {
		if (a == null) {
			return new String[]{s};
		}
		// Copies the whole array on every append, so building n lines costs O(n squared).
		String[] b = new String[a.length + 1];
		System.arraycopy(a, 0, b, 0, a.length);
		b[a.length] = s;
		return b;
	}

	/** Record 1 of the store: read returns its bytes (null if none), write replaces it. */
	public static byte[] readWriteStorage(boolean read, byte[] data, String name) {
		RecordStore rs = null;
		byte[] result = null;
		try {
			// The store is created only when writing, so reading a missing store throws and ends
			// as null.
			rs = RecordStore.openRecordStore(name, !read);
			if (read) {
				if (rs.getNumRecords() > 0) {
					result = rs.getRecord(1);
				}
			} else if (rs.getNumRecords() > 0) {
				// Only record id 1 is read or replaced. A write always returns null, and a failed
				// write is silently dropped.
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			result = null;
		}
		// Closing is kept apart so that it still runs after a failure above.
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
		return result;
	}

	// ---- text

	/** Splits at '\n', then breaks each line so that it fits width. */
	public static String[] wrapText(String text, int width, Font font, boolean byChar) {
		String[] lines = null;
		if (text == null) {
			return new String[0];
		}
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			String part = end < 0 ? text.substring(start) : text.substring(start, end);
			// An empty line is kept as "" so blank lines and a trailing '\n' survive as rows.
			if (part.length() == 0) {
				lines = appendString(lines, "");
			}
			int from = 0;
			while (from < part.length()) {
				// Each line takes at least one character even if that is wider than width, so the
				// loop always advances. Breaks fall between characters, not words.
				int to = from + 1;
				while (to < part.length() && font.substringWidth(part, from, to + 1 - from) <= width) {
					++to;
				}
				lines = appendString(lines, part.substring(from, to));
				from = to;
			}
			if (end < 0) {
				break;
			}
			start = end + 1;
		}
		return lines == null ? new String[0] : lines;
	}

	/** Text with a 1-pixel outline in the second colour. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
		// The outline is drawn at the four 1-pixel offsets first, so the main colour is painted
		// over it.
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** mode 0: one line centred in width, scrolling when longer; 1, 2: wrapped popup text. */
	public static void drawTextBox(Graphics g, String s, int x, int y, int width, int mode, Font font, int color) {
		if (s == null) {
			return;
		}
		g.setFont(font);
		g.setColor(color);
		if (mode == 0) {
			int w = font.stringWidth(s);
			if (w <= width) {
				g.drawString(s, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			// shift runs 0 to w + width - 1, 2 px per frame. E.g. w 300 and width 100 scroll round
			// in 200 frames.
			int shift = (frameCounter * 2) % (w + width);
			g.setClip(x, y, width, font.getHeight());
			g.drawString(s, x + width - shift, y, Graphics.TOP | Graphics.LEFT);
			// The clip is reset to the full 240 by 320 screen, not to any earlier clip.
			g.setClip(0, 0, 240, 320);
			return;
		}
		String[] lines = wrapText(s, width, font, true);
		for (int i = 0; i < lines.length; ++i) {
			g.drawString(lines[i], x + width / 2, y + i * (font.getHeight() + 2), Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** Sprite digits; x is the left edge if leftAlign, else the right edge. */
	public static void drawNumber(Graphics g, SpriteImage[] digits, int value, int x, int y, boolean leftAlign) {
		// Negatives are drawn as 0. digits must hold ten images indexed by digit value.
		String s = String.valueOf(value < 0 ? 0 : value);
		if (!leftAlign) {
			// For right alignment the total width is subtracted first, so the last digit ends at
			// x.
			for (int i = 0; i < s.length(); ++i) {
				x -= digits[s.charAt(i) - '0'].width;
			}
		}
		for (int i = 0; i < s.length(); ++i) {
			SpriteImage d = digits[s.charAt(i) - '0'];
			d.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
			x += d.width;
		}
	}

	public static void drawNumberValue(Graphics g, int value, int x, int y, int color, int outline) {
		drawText(g, String.valueOf(value), x, y, Graphics.TOP | Graphics.LEFT, color, outline);
	}

	// ---- boxes and bars

	/** Rectangle outline. */
	public static void fillBox(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.drawRect(x, y, w, h);
	}

	public static void fillBar(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	/** Modal box under yes/no text. */
	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		fillBar(g, x, y, w, h, 7171473);
		fillBar(g, x + 3, y + 3, w - 6, h - 6, 13552844);
		fillBar(g, x + 6, y + 4, w - 12, h - 8, 2367524);
	}

	/** Tiles img over the rectangle. */
	public static void drawTiled(Graphics g, SpriteImage img, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		// An image of zero size would never advance the loops, so it is skipped.
		if (img != null && img.width > 0 && img.height > 0) {
			for (int ty = y; ty < y + h; ty += img.height) {
				for (int tx = x; tx < x + w; tx += img.width) {
					img.draw(g, tx, ty, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	/** Track from y to y + trackH with a 10-pixel thumb at thumbY. */
	public static void drawScrollBar(Graphics g, int x, int y, int trackH, int thumbY) {
		fillBar(g, x, y, 3, trackH, 7171473);
		fillBar(g, x - 1, thumbY, 5, 10, 16740165);
	}

	/** Item icon centred at (x, y) with its count at the lower right. */
	public static void drawItemIcon(Graphics g, int x, int y, Equipment it, int count, SpriteImage[] digits) {
		if (it == null) {
			return;
		}
		// One shared animator is created on first use. itemIconSheet must be loaded before then.
		if (iconAnim == null) {
			iconAnim = new SpriteAnimator();
			iconAnim.setSprite(itemIconSheet);
		}
		iconAnim.setActionIndex(it.iconIndex);
		iconAnim.paint(g, x, y);
		// A count is shown only above 1.
		if (count > 1) {
			drawNumber(g, digits, count, x + 10, y + 3, false);
		}
	}

	// ---- string tables

	public static String getString(int id) {
		switch (id) {
			case 10:
				return "按确定键继续";
			case 11:
				return "是否开启声音?";
			case 12:
				return "是";
			case 13:
				return "否";
			case 17:
				return "\\RGB(255\\255\\0)战斗\\RGB(255\\255\\255)\n左右键或4、6键:移动\n上键或2键:跳跃\n1、3键:向左、向右跳\n5键或确认键:攻击\n连击中按9键或下键:必杀技\n0键:切换攻击方式\n连续攻击可以打出连击,被连续攻击几次后会出现霸体状态.\n\\RGB(255\\255\\0)菜单\\RGB(255\\255\\255)\n左软键:人物、背包、伙伴、任务\n右软键:暂停菜单\n村庄里左右键选择村民,确认键打开村民的菜单.";
			case 29:
				return "关于游戏\n\n在被异变侵蚀的大地上,拿起武器,与伙伴一起击败魔王吧!\n\n在村庄里向军需官和商人接受任务,任务开启后就能前往新的地区.打倒怪物获得经验和金钱,在商人处购买物品、锻造武器.\n\n操作方法请查看游戏帮助.\n\n客服电话:请查看游戏包装";
			case 34:
				return "能量剧变之后,怪物占据了大地,人们只能躲在村庄里生活.";
			case 35:
				return "一名年轻的战士拿起了武器,在村民的托付下踏上了讨伐魔王的旅途.";
			case 36:
				return "经过无数的战斗,魔王终于倒下了,大地重新迎来了和平.";
			case 37:
				return "制作人员\n\n策划\n程序\n美术\n音乐\n测试\n\n感谢您的游玩!";
			default:
				return "";
		}
	}

	/** Name of an item id, monster kind or NPC id. */
	public static String itemName(short id) {
		switch (id) {
			case 4: return "重装兵";
			case 5: return "狙击手";
			case 6: return "机甲兵";
			case 7: return "飞行兵";
			case 8: return "突击兵";
			case 9: return "步兵";
			case 10: return "军需官";
			case 11: return "村长";
			case 12: return "铁匠";
			case 13: return "商人";
			case 14: return "守卫";
			case 15: return "巡逻兵";
			case 16: return "机械犬";
			case 17: return "炮台";
			case 28: return "训练木桩";
			case 32: return "精英兵";
			case 90: return "魔王之手";
			case 91: return "魔王";
			case 96: return "伙伴";
			case 100: return "单薄肚兜";
			case 101: return "绣花肚兜";
			case 102: return "羽毛肚兜";
			case 103: return "绿色战甲";
			case 104: return "战术装甲";
			case 105: return "新型装甲";
			case 106: return "渗透装甲";
			case 107: return "神之铠甲";
			case 108: return "粗头绳";
			case 109: return "双揪头绳";
			case 110: return "神秘帽子";
			case 111: return "绿色头盔";
			case 112: return "战术头盔";
			case 113: return "新型头盔";
			case 114: return "渗透头盔";
			case 115: return "神之头盔";
			case 116: return "普通鞋子";
			case 117: return "绣花鞋";
			case 118: return "轻羽鞋";
			case 119: return "绿色战靴";
			case 120: return "战术战靴";
			case 121: return "新型战靴";
			case 122: return "渗透战靴";
			case 123: return "神之战靴";
			case 124: return "核磁激光枪";
			case 125: return "反重力炮";
			case 126: return "朱雀双刀";
			case 127: return "天照双刀";
			case 128: return "煮鸡蛋";
			case 129: return "酱牛肉";
			case 130: return "金疮药";
			case 131: return "人参草";
			case 132: return "一年人参";
			case 133: return "大还丹";
			case 134: return "银币";
			case 136: return "磁震石";
			case 137: return "极光石";
			case 138: return "核磁晶";
			case 139: return "重力核";
			case 140: return "一级强化石";
			case 141: return "二级强化石";
			case 142: return "三级强化石";
			case 143: return "四级强化石";
			case 144: return "断龙玉";
			case 145: return "恶魔储物箱";
			case 146: return "宝箱";
			case 147: return "迷之生命剂";
			case 148: return "迷之能量剂";
			case 149: return "关羽";
			case 150: return "吕布";
			case 151: return "诸葛亮";
			case 152: return "回城板砖";
			case 153: return "蓝色钥匙";
			case 154: return "宝箱钥匙";
			case 156: return "万能钥匙";
			case 157: return "神秘古书";
			case 159: return "神秘宝珠";
			case 160: return "螺旋齿轮";
			case 161: return "气动装置";
			case 163: return "金币";
			case 165: return "螺旋弹簧";
			case 169: return "青龙玉佩";
			case 170: return "机械零件";
			case 171: return "神秘残卷";
			case 172: return "冰魄剑";
			case 173: return "千鸟";
			case 174: return "极光剑";
			case 175: return "青龙双刀";
			case 176: return "雷帝双刀";
			case 177: return "磁震剑";
			case 178: return "核磁激光枪II";
			case 179: return "核磁激光枪III";
			case 180: return "核磁激光枪IV";
			case 181: return "核反重力炮";
			case 182: return "核反重力炮II";
			case 183: return "核反重力炮III";
			default: return "";
		}
	}

	// ---- items and rewards

	/** Uses an item of the bag on the player; false if it cannot be used (Inventory.useItem then keeps it). */
	public static boolean canUse(Equipment it) {
		if (it == null || player == null) {
			return false;
		}
		switch (it.id) {
			case 128:
			case 129:
			case 130:
			case 147:
				// hp is clamped to maxHp.
				player.hp += it.effectValue;
				if (player.hp > player.maxHp) {
					player.hp = player.maxHp;
				}
				break;
			case 131:
			case 132:
			case 133:
			case 148:
				// attackPower serves as the mana pool here and in hasMaterials, capped at defense.
				player.attackPower += it.effectValue;
				if (player.attackPower > player.defense) {
					player.attackPower = player.defense;
				}
				break;
			case 145: // 恶魔储物箱: the blue key 153 or the master key 156
			case 146: // 宝箱: the chest key 154 or the master key 156
				int key = it.id == 145 ? 153 : 154;
				Backpack bag = petScreen.bagGrid;
				// && binds before ||, so this fails when neither key is held, or when the contents
				// will not all fit.
				if (bag.countOf(key) == 0 && bag.countOf(156) == 0 || !bag.canFit(it.params)) {
					return false;
				}
				for (int i = 0; i < it.params.length; ++i) {
					bag.addItem(new Equipment(it.params[i]));
					petScreen.taskScript.addProgress(it.params[i], 1, false);
				}
				// The master key is never used up. The specific key is taken only when no master
				// key is held.
				if (bag.countOf(156) == 0) {
					bag.consume(key, 1);
					petScreen.taskScript.addProgress(key, -1, false);
				}
				break;
			case 152: // 回城板砖: back to the town from a stage; tier 6, so useItem keeps it
				if (!mapView.loading || currentLevel == 99) {
					return false;
				}
				nextLevel = 99;
				transitionDir = 0;
				showDeath = true;
				petScreen.exitRequested = true;
				return true;
			case 160: // 格斗, 射击, 暴击
				GameConfig.baseStrength += it.effectValue;
				GameConfig.refreshMonsterStats(player);
				break;
			case 161: // 生命, 防御
				GameConfig.baseVitality += it.effectValue;
				GameConfig.refreshMonsterStats(player);
				break;
			case 165: // 命中, 回避
				GameConfig.baseAgility += it.effectValue;
				GameConfig.refreshMonsterStats(player);
				break;
			default:
				return false;
		}
		return true;
	}

	/** A successful forge: one more upgrade level, more attack, texts rebuilt. */
	public static void applyUpgrade(Equipment it) {
		if (it == null || it.stats == null) {
			return;
		}
		++it.stats.extraCount;
		// Integer +10% plus 1, e.g. attack 25 becomes 25 + 2 + 1 = 28.
		it.stats.attack += it.stats.attack / 10 + 1;
		it.displayName = "+" + it.stats.extraCount + " " + itemName(it.id);
		it.text = "攻击 +" + it.stats.attack + ",耐久：" + it.stats.spirit + ",暴击 +" + it.stats.crit + ",攻击硬直 +" + it.stats.hardHit + ",攻击击退 +" + it.stats.knockback + ",攻击浮空 +" + it.stats.floating + ",附加属性：" + it.stats.extraStat;
		// baseText keeps the stats text without the name, and text then gets the name in front.
		it.baseText = it.text;
		it.text = it.displayName + it.text;
		if (player != null) {
			GameConfig.refreshMonsterStats(player);
		}
	}

	public static void showToast(byte kind, int x, int y, int value, String text) {
		// When all 100 slots are taken the toast is silently dropped.
		for (int i = 0; i < effects.length; ++i) {
			if (effects[i] == null) {
				effects[i] = new Effect(kind, x, y, value, text);
				++effectCount;
				return;
			}
		}
	}

	/** Experience gain, shown as status text 50. */
	public static void addScore(int v) {
		GameConfig.experience += v;
		statusTextId = 50;
		statusValue = v;
		statusTick = 0;
		showStatus = true;
	}

	public static void unlockAchievement(byte i) {
		// Each achievement counts once. i must be 0-14.
		if (!achievedFlags[i]) {
			achievedFlags[i] = true;
			++achievedCount;
			showToast((byte) 5, 0, 0, 0, "达成成就:" + achievementNames[i][0]);
		}
	}

	/** Selects team pet idx (-1 none) and points the follower at it. */
	public static void loadLevelAssets(int idx) {
		selectedPet = (byte) idx;
		if (petFollower != null && player != null) {
			if (idx >= 0) {
				// Pet animations start at action 2. With -1 the previous action stays, but the
				// follower is still moved to the player.
				petFollower.setActionIndex(idx + 2);
			}
			petFollower.posX = player.posX;
			petFollower.posY = player.posY;
		}
	}

	/** Shows tutorial tip id; -1 hides it. */
	public static void applyTrigger(int id) {
		tipIndex = id;
	}

	/** Story event: opens dialog "<id>.txt". */
	public static void triggerStageEvent(int id) {
		dialogName = String.valueOf(id);
		dialogPending = true;
	}

	// ---- spawning

	public static void spawnMonster(int px, int py, short kind, byte layer, boolean b1, boolean b2, int step) {
		addMonster(new Monster(px, py, kind, layer, b2, -1, step));
	}

	/** Spawns a monster registered in script slot. */
	public static void spawnUnit(int px, int py, short kind, byte layer, boolean b1, boolean b2, int step, int slot) {
		int i = addMonster(new Monster(px, py, kind, layer, b2, slot, step));
		// On failure (no free unit) the script slot is left unchanged.
		if (i >= 0) {
			unitSlots[slot][0] = (short) i;
			unitSlots[slot][1] = 1;
		}
	}

	private static int addMonster(Monster m) {
		for (int i = 0; i < units.length; ++i) {
			if (units[i] == null) {
				units[i] = m;
				++unitLimit;
				// With no free monsterSlots entry the unit is stored but inactive until
				// refreshView finds room.
				for (int k = 0; k < monsterSlots.length; ++k) {
					if (monsterSlots[k] == -1) {
						monsterSlots[k] = (byte) i;
						++monsterCount;
						break;
					}
				}
				return i;
			}
		}
		return -1;
	}

	public static void spawnTrigger(int px, int py, short kind, int[] args) {
		addTrigger(new Trigger(px << 7, py << 7, kind, args));
	}

	/** Script area trigger for map tile id of the current level. */
	public static void spawnTriggerId(int px, int py, int id, int[] args) {
		addTrigger(new Trigger(px << 7, py << 7, (short) 0, ScriptRunner.getScript(currentLevel, id), args));
	}

	private static void addTrigger(Trigger t) {
		for (int i = 0; i < triggers.length; ++i) {
			if (triggers[i] == null) {
				triggers[i] = t;
				++triggerCount;
				return;
			}
		}
	}

	/** Stationary unit. */
	public static void addUnit(int x, int y, byte kind, byte dir, boolean friendly) {
		putUnit(new Unit(x, y, kind, dir, friendly), true);
	}

	/** Moving unit shot by owner. */
	public static void spawnEntity(int x, int y, byte kind, int speed, int angle, byte dir, int gravity, Monster owner) {
		putUnit(new Unit(x, y, kind, speed, angle, dir, gravity, owner), false);
	}

	public static void spawnAttackBox(byte kind, int[] box, Monster owner, byte dir) {
		putUnit(new Unit(kind, box, owner, dir), true);
	}

	/** Stores u and appends it to draw list A (static) or B (moving). */
	private static void putUnit(Unit u, boolean listA) {
		// When all 200 units are taken the new one is silently dropped.
		for (short i = 0; i < allUnits.length; ++i) {
			if (allUnits[i] == null) {
				allUnits[i] = u;
				++unitCount;
				short[] order = listA ? unitOrderA : unitOrderB;
				for (int k = 0; k < order.length; ++k) {
					if (order[k] == -1) {
						order[k] = i;
						if (listA) {
							++unitDrawCountA;
						} else {
							++unitDrawCountB;
						}
						break;
					}
				}
				return;
			}
		}
	}

	/** Takes unit i out of its draw list. */
	public static void removeUnit(byte i) {
		// Clears unit i from both draw lists. The allUnits entry itself is not touched here.
		for (int k = 0; k < unitOrderA.length; ++k) {
			if (unitOrderA[k] == i) {
				unitOrderA[k] = -1;
				--unitDrawCountA;
			}
			if (unitOrderB[k] == i) {
				unitOrderB[k] = -1;
				--unitDrawCountB;
			}
		}
	}

	public static void shake(int ticks) {
		shakeCountdown = ticks;
	}

	/** Indexes of the live monsters on screen, for the multi-jump; null if none. */
	public static void clearTargets() {
		routeIds = null;
		for (int i = 0; i < units.length; ++i) {
			if (units[i] != null && units[i].state != -1 && units[i].state != -2 && !isHidden(units[i]) && isFloating(units[i])) {
				// Grows the array by one per match, so the result has no spare entries.
				int[] ids = new int[routeIds == null ? 1 : routeIds.length + 1];
				if (routeIds != null) {
					System.arraycopy(routeIds, 0, ids, 0, routeIds.length);
				}
				ids[ids.length - 1] = i;
				routeIds = ids;
			}
		}
	}

	// ---- hits and ranges

	/**
	 * A unit hits t for dmg (the attacker's 格斗). A shot of an attacker can miss: its 命中 (kills,
	 * copied to src.maxCount) against t's 回避 (stamina). t's 防御 (gold) takes off up to nine
	 * tenths. The hit stun src.startFrame puts t into hurt state 5 (8 in the air) with a slide of
	 * the knockback src.rangeMin when it is above t's stun resistance (cooldownLimit, 127 under
	 * super armour); applyMonsterTick counts the stun down. A monster without hp starts dying.
	 */
	public static void applyHit(Monster t, int dmg, Unit src) {
		// E.g. maxCount 10 and stamina 30: randomRange(1, 40) <= 15 misses 15 times in 40. With
		// maxCount 0 nothing ever misses.
		if (src.maxCount > 0 && randomRange(1, src.maxCount + t.stamina) <= t.stamina >> 1) {
			showToast((byte) 3, t.posX, t.posY - random(20), 0, null);
			return;
		}
		int d = dmg - t.gold;
		if (d < dmg / 10) {
			d = dmg / 10;
		}
		// E.g. dmg 100 against gold 95 gives 5, which is raised to the floor 10. dmg 5 gives a
		// floor of 0, which becomes 1, so a hit that lands always takes at least 1 hp.
		if (d <= 0) {
			d = 1;
		}
		showToast((byte) 1, t.posX, t.posY, d, null);
		t.hp -= d;
		if (t.hp < 0) {
			t.hp = 0;
		}
		t.flashing = true;
		t.healthBarTimer = 10;
		if (t == player) {
			++comboStreak;
			comboCount = 0;
		} else {
			++comboCount;
			comboTimer = 0;
		}
		// Only non-player targets start dying here. The player at 0 hp is left to other code.
		if (t != player && t.hp == 0) {
			t.setState((byte) -1);
		} else if (src.startFrame > t.cooldownLimit && t.state != 5 && t.state != 8) {
			// The slide is capped at 8, less t's moveCounter. Nothing or less becomes 0, and it is
			// negated when the attacker faces 2.
			int kb = (src.rangeMin > 8 ? 8 : src.rangeMin) - t.moveCounter;
			t.savedAction = (byte) (kb <= 0 ? 0 : src.layer == 2 ? -kb : kb);
			t.cooldown = src.startFrame;
			if (t.isJumping) {
				t.height = 0;
				t.setState((byte) 8);
			} else {
				t.setState((byte) 5);
			}
		}
	}

	/** Bosses ignore seeking shots. */
	public static boolean hasShield(Monster m) {
		return m.kind == 90 || m.kind == 91;
	}

	/** True skips a hand's hit (side 0 left, 2 right): the target is still reeling from one (states 5, 8). */
	public static boolean hitCheck(Monster m, byte side) {
		return m.state == 5 || m.state == 8;
	}

	/** The player is close enough for m to give chase. */
	public static boolean isTargetInRange(Monster m) {
		return player != null && player.state != -1 && abs((m.posX - player.posX) >> 7) < 160 && abs((m.posY - player.posY) >> 7) < 120;
	}

	/** False makes m give up the chase. */
	public static boolean isNearby(Monster m) {
		// The give-up range is wider than the chase range above, so a chase that starts near the
		// edge is not dropped at once.
		return player != null && player.state != -1 && abs((m.posX - player.posX) >> 7) < 240 && abs((m.posY - player.posY) >> 7) < 200;
	}

	/** Scenery kinds: no AI, shadow or reward. */
	public static boolean isHidden(Monster m) {
		return m.kind >= 35 && m.kind <= 39;
	}

	/**
	 * o's box overlaps the active area, the camera view widened by one view on every side (the exact view is
	 * GameScreen's own test for drawing kinds 11 and 12); an object without a sprite (a script area trigger) by its
	 * position. A boss that leaves the view keeps fighting in its room.
	 */
	public static boolean isFloating(MapObject o) {
		int[] box = o.spriteData == null ? new int[]{o.posX, o.posY, 0, 0} : o.getTransformedBox(0, true, true);
		// Both boxes are {x, y, w, h} in fixed point. 92160 = 720 << 7 and 122880 = 960 << 7,
		// three views of 240 by 320 px wide and high, starting one view left of and above the
		// camera.
		return SpriteAnimator.boxesOverlap(box, new int[]{(cameraX - 240) << 7, (cameraY - 320) << 7, 92160, 122880});
	}

	/** World-pixel rectangle overlaps the view. */
	public static boolean isOnScreen(int x, int y, int w, int h) {
		return SpriteAnimator.rectsOverlap(x, y, w, h, cameraX, cameraY, 240, 320);
	}

	/** Inside the map's pixel bounds. */
	public static boolean validatePosition(Unit u) {
		int x = u.posX >> 7;
		int y = u.posY >> 7;
		// Allows 24 px beyond the right and bottom edges, none beyond the left and top.
		return x >= 0 && x <= mapPixelWidth + 24 && y >= 0 && y <= mapPixelHeight + 24;
	}

	/** Per-actor step after its timers: keeps the actor inside the map's columns; the hero also takes the bag's auto-potions. */
	public static void applyMonsterTick(Monster m) {
		if (m.cooldown > 0) {
			--m.cooldown;
		}
		if (m == player && skillCooldown > 0) {
			--skillCooldown;
		}
		if (m == player) {
			// Comparing products avoids integer division. E.g. hp 39 of 100 at 40%: 3900 < 4000,
			// so the player counts as low.
			autoPotion(player.hp * 100 < autoHealPercent * player.maxHp, HP_POTIONS);
			autoPotion(player.attackPower * 100 < autoManaPercent * player.defense, MP_POTIONS);
		}
		// No clamping before a map is loaded.
		if (mapPixelWidth <= 0) {
			return;
		}
		if (m.posX < random(24)) {
			m.posX = random(24);
		} else if (m.posX > random(mapPixelWidth)) {
			m.posX = random(mapPixelWidth);
		}
	}

	/** Potions the bag's thresholds use (PetScreen action 7): life (autoHealPercent) and mana (autoManaPercent); the stage-only 147/148 first, then the weakest. */
	private static final short[] HP_POTIONS = {147, 128, 129, 130};
	private static final short[] MP_POTIONS = {148, 131, 132, 133};

	/** Below the threshold, uses one potion of ids from the bag and plays the heal flash, which holds the hero's turn for its frames. */
	private static void autoPotion(boolean low, short[] ids) {
		// Nothing is used while the heal flash shows, so at most one potion per flash. The first
		// id in the list that the bag holds is used.
		if (!low || showHeal) {
			return;
		}
		for (int i = 0; i < ids.length; ++i) {
			if (petScreen.bagGrid.countOf(ids[i]) > 0) {
				petScreen.bagGrid.removeItem(ids[i]);
				showHeal = true;
				return;
			}
		}
	}

	/** Drop table row for kills on a level; -1 none. */
	public static int getLevelEvent(int level) {
		if (level < 0 || level > 34) {
			return -1;
		}
		// E.g. levels 0-9 give row 2, 10-19 row 3, and 30-34 row 5.
		return level < 10 ? 2 : level < 20 ? 3 : level < 30 ? 4 : 5;
	}

	/** Scatters the drops of table id at (x, y). */
	public static void triggerEvent(int id, int x, int y) {
		if (id < 0 || id >= dropTable.length) {
			return;
		}
		int n = 0;
		for (int i = 0; i < dropTable[id].length; ++i) {
			// Chances are out of 10000, e.g. 5000 is one in two. Each entry rolls on its own, so
			// several can drop.
			if (randomRange(0, 9999) < dropTable[id][i][1]) {
				// Drops alternate sides, moving further out: offsets 0, -6, 12, -18 px, all 16 px
				// above (x, y).
				int dx = (n % 2 == 0) ? n * 6 : -n * 6;
				spawnTrigger((x >> 7) + dx, (y >> 7) - 16, (short) 50, new int[]{dropTable[id][i][0]});
				++n;
			}
		}
	}

	/** Kills do not count while a stage exit is running. */
	public static boolean isTransitioning() {
		return showDeath || showStageClear;
	}

	// ---- tutorial markers

	/** Shows a tutorial marker of category kind at pixel (x, y); onScreen: screen coordinates. */
	public static void setArea(int kind, int variant, int group, int x, int y, boolean onScreen) {
		markers.addElement(new int[]{kind, variant, group, x, y, onScreen ? 1 : 0});
	}

	/** Removes the markers of group. */
	public static void loadStage(int group) {
		// Walks backwards so that removing an element does not skip the next one.
		for (int i = markers.size() - 1; i >= 0; --i) {
			if (((int[]) markers.elementAt(i))[2] == group) {
				markers.removeElementAt(i);
			}
		}
	}

	public static boolean checkFlag() {
		return false;
	}

	// ---- stage bookkeeping

	/** Tables read before anything else is allocated; also runs on every new game. */
	public static void initData() {
		achievedFlags = new boolean[15];
		achievedCount = 0;
		clearedFlags = new boolean[35];
		buffs = new Buff[6];
		monsterSlots = new byte[50];
		unitSlots = new short[50][2];
		frontMonsterOrder = new byte[50];
		backMonsterOrder = new byte[50];
		unitOrderA = new short[200];
		unitOrderB = new short[200];
		slotUsed = new boolean[10];
		counters = new int[4];
		afterimageAnims = new SpriteAnimator[4];
		afterimageHistory = new int[4][5];
		menuFlags = new int[3];
		menuOptions = new Object[][]{{"开始游戏", "继续游戏", "游戏设置", "游戏帮助", "关于", "成就", "退出游戏"}};
		// resetActors must come after the arrays above are replaced, or they would hold 0 instead
		// of -1 and every slot would look taken by unit 0.
		initTables();
		resetActors();
	}

	/** Per-battle counters of a new game. */
	public static void resetBattle() {
		comboCount = 0;
		comboStreak = 0;
		walkDistance = 0;
		heroDead = false;
		showDeath = false;
		currentLevel = 0;
		nextLevel = 0;
		selectedPet = -1;
		mode = 0;
		tipIndex = -1;
		markers.removeAllElements();
	}

	/** Empties the monster slots, draw lists and script slots. */
	public static void resetActors() {
		for (int i = 0; i < monsterSlots.length; ++i) {
			monsterSlots[i] = -1;
		}
		// Slot tables use -1 for free, because 0 is a valid unit index. This must run after any
		// reallocation, since new arrays are filled with 0.
		for (int i = 0; i < unitOrderA.length; ++i) {
			unitOrderA[i] = -1;
			unitOrderB[i] = -1;
		}
		for (int i = 0; i < unitSlots.length; ++i) {
			unitSlots[i][0] = -1;
			unitSlots[i][1] = 0;
		}
		for (int i = 0; i < slotUsed.length; ++i) {
			slotUsed[i] = false;
		}
		frontMonsterCount = 0;
		backMonsterCount = 0;
		monsterCount = 0;
		unitDrawCountA = 0;
		unitDrawCountB = 0;
	}

	/** Stage-run state at the start of phase 1. */
	public static void resetState() {
		heroDead = false;
		showDeath = false;
		showStageClear = false;
		scriptStep = 0;
		comboCount = 0;
		comboStreak = 0;
		walkDistance = 0;
		tipIndex = -1;
		canAct = true;
		markers.removeAllElements();
	}

	/** Key sequence of the level's exit check; levels[0] holds the last key given. */
	public static void resetLevelState(byte level) {
		scriptStep = 0;
		saveState = new SaveState();
		saveState.levels = new byte[]{0};
		scriptKeys = new byte[]{0};
	}

	/** The level after a cleared maze; 99 is the town. */
	public static byte computeNextLevel() {
		// The last level of every five (4, 9, 14...) and any level from 34 on lead to the town.
		// E.g. 3 gives 4, and 4 gives 99.
		if (currentLevel % 5 == 4 || currentLevel >= 34) {
			return 99;
		}
		return (byte) (currentLevel + 1);
	}

	/** Stage number within its area, shown on the HUD. */
	public static int stageIndexFor(byte level) {
		return level % 5 + 1;
	}

	/** Area of level: one per five levels from level 5. */
	public static int levelNumber(byte level) {
		// E.g. levels 0-9 give 0, and 10-14 give 1.
		return level < 5 ? 0 : (level - 5) / 5;
	}

	/** Projectile sheets every stage needs; bullet2 comes with the boss. */
	public static void loadLevelSheets() {
		int[] ids = {0, 1, 4, 6, 14, 16};
		for (int i = 0; i < ids.length; ++i) {
			// Sheets are loaded only when missing and stay until prepareAssets drops them.
			if (bulletSheets[ids[i]] == null) {
				bulletSheets[ids[i]] = new SpriteSheet("bullet" + ids[i]);
			}
		}
	}

	/** Size of the stage sheet table and the boss sheets placed in it on levels 4 and 9. */
	public static void loadLevelSheet(int count) {
		stageSheetCount = count;
		sheetIndexA = 14;
		// These copy the references held now. A sheet loaded into the slot later does not update
		// them.
		stageSheetA = sprites[14];
		sheetIndexB = 2;
		stageSheetB = bulletSheets[2];
		sheetIndexC = 7;
		stageSheetC = sprites[7];
	}

	/** Fixed tables: drops, achievements, death actions. */
	private static void initTables() {
		// Each entry is {item id, chance out of 10000}.
		dropTable = new int[][][]{
			{{144, 5000}, {140, 3000}, {134, 8000}},
			{{128, 6000}, {131, 6000}, {154, 2000}, {134, 8000}},
			{{128, 1500}, {131, 1500}, {134, 2500}},
			{{129, 1500}, {132, 1500}, {134, 2500}, {140, 500}},
			{{129, 1500}, {132, 1500}, {163, 1500}, {141, 500}},
			{{130, 1500}, {133, 1500}, {163, 2500}, {142, 500}},
			{{144, 10000}, {128, 5000}},
			{{144, 10000}, {129, 5000}, {153, 5000}},
			{{136, 10000}, {144, 5000}},
			{{137, 10000}, {144, 5000}},
			{{138, 10000}, {144, 5000}},
			{{139, 10000}, {144, 5000}}
		};
		achievementNames = new String[][]{
			{"初出茅庐", "等级达到20级"},
			{"身经百战", "等级达到40级"},
			{"铜皮铁骨", "生命上限达到30000"},
			{"法力无边", "法力上限达到15000"},
			{"力大无穷", "攻击力达到3000"},
			{"固若金汤", "防御力达到1000"},
			{"身轻如燕", "敏捷达到500"},
			{"致命一击", "暴击达到2000"},
			{"收藏家", "收集全部装备"},
			{"探险家", "通过全部关卡"},
			{"驯兽师", "宠物等级达到3级"},
			{"宠物大师", "三只宠物等级都达到3级"},
			{"连击高手", "连击数达到500"},
			{"连击大师", "连击数达到1000"},
			{"富甲一方", "金钱达到100000"}
		};
		// Death action of a unit's sheet, by Unit.weaponIndex 0-7.
		actionIndices = new byte[]{1, 1, 1, 1, 1, 1, 1, 1};
		// The hero's requested states map to themselves in both rows.
		actionTable = new byte[2][128];
		for (int r = 0; r < actionTable.length; ++r) {
			for (int i = 0; i < actionTable[r].length; ++i) {
				actionTable[r][i] = (byte) i;
			}
		}
	}

	/** Prologue levels 0-3: the hero cannot die and hints are shown. */
	public static boolean hasTouchUi() {
		return currentLevel >= 0 && currentLevel <= 3;
	}

	/** Uses cost mana for a skill; status text 57 while the last skill cools down, 56 when mana is short. */
	public static boolean hasMaterials(int cost) {
		// The cooldown is checked first, so text 57 wins over 56. Mana is taken only when both
		// checks pass.
		if (skillCooldown > 0) {
			statusTextId = 57;
			statusTick = 0;
			showStatus = true;
			return false;
		}
		if (player.attackPower < cost) {
			statusTextId = 56;
			statusTick = 0;
			showStatus = true;
			return false;
		}
		player.attackPower -= cost;
		skillCooldown = SKILL_COOLDOWN;
		return true;
	}

	/** Activates monsters that came into view and sorts the slots into back and front lists. */
	public static void refreshView() {
		for (int i = 0; i < units.length; ++i) {
			if (units[i] != null && units[i].state != -2 && isFloating(units[i])) {
				boolean active = false;
				int free = -1;
				// One pass finds whether i is already active and the first free slot. Without a
				// free slot the monster stays inactive.
				for (int k = 0; k < monsterSlots.length; ++k) {
					if (monsterSlots[k] == i) {
						active = true;
						break;
					}
					if (free < 0 && monsterSlots[k] == -1) {
						free = k;
					}
				}
				if (!active && free >= 0) {
					monsterSlots[free] = (byte) i;
					++monsterCount;
				}
			}
		}
		frontMonsterCount = 0;
		backMonsterCount = 0;
		for (int k = 0; k < monsterSlots.length; ++k) {
			if (monsterSlots[k] != -1) {
				// Monsters lower than the player go to the front list. Both lists store slot
				// positions k, not unit indices.
				if (player != null && units[monsterSlots[k]].posY > player.posY) {
					frontMonsterOrder[frontMonsterCount++] = (byte) k;
				} else {
					backMonsterOrder[backMonsterCount++] = (byte) k;
				}
			}
		}
	}

	/** Releases the stage sheets before the town loads and restocks the gold shop and the crystal shop. */
	public static void prepareAssets() {
		for (int i = 0; i < sprites.length; ++i) {
			sprites[i] = null;
			// sprites and bulletSheets are both 20 long, so one loop clears both. gc follows once
			// the references are gone.
			bulletSheets[i] = null;
		}
		stageSheets = null;
		System.gc();
		stockShop(petScreen.storageGrid, GOLD_STOCK);
		stockShop(petScreen.warehouseGrid, CRYSTAL_STOCK);
	}

	/** Gold shop: potions, the forge stone 断龙玉, keys and first gear (all priced in gold). */
	private static final short[] GOLD_STOCK = {128, 129, 130, 131, 132, 133, 144, 153, 154, 156, 175, 100, 108, 116};

	/** Crystal shop: every item priced in crystals (tradeValue) — forge materials, the chest, the three stat chips. */
	private static final short[] CRYSTAL_STOCK = {136, 137, 138, 139, 140, 141, 142, 143, 145, 160, 161, 165};

	/** Fills a shop list with a full stack of each item, as the depot is rebuilt, with its down link to the bag. */
	private static void stockShop(Backpack shop, short[] ids) {
		// Resized before the reset, then filled with a full stack of each id.
		shop.resizeSlot(ids.length, 0);
		shop.reset();
		for (int i = 0; i < ids.length; ++i) {
			Equipment it = new Equipment(ids[i]);
			shop.slots[0].addAt(i, it, it.maxStack);
		}
		shop.slots[0].setSlotIndexes(new int[]{0, 0}, 1);
	}

	/** Tutorial markers: an arrow at each marker position. */
	public static void drawBackdrop(Graphics g) {
		if (arrowAnim == null) {
			return;
		}
		for (int i = 0; i < markers.size(); ++i) {
			int[] m = (int[]) markers.elementAt(i);
			int x = m[3];
			int y = m[4];
			if (m[5] == 0) {
				// Markers with the flag 0 are in world coordinates and are shifted by the camera.
				x -= cameraX;
				y -= cameraY;
			}
			arrowAnim.setActionIndex(m[0]);
			arrowAnim.paint(g, x, y);
		}
		// Advanced once per call after all markers, so every marker shows the same frame.
		arrowAnim.advanceFrameLooping();
	}

	/** Tip text tipIndex in a bar at the top of the screen. */
	public static void drawTip(Graphics g) {
		if (tipIndex < 0 || tipIndex >= TIPS.length) {
			return;
		}
		fillBar(g, 0, 0, 240, 36, 2367524);
		// drawRect covers w + 1 by h + 1 pixels, so 239 by 35 outlines the 240 by 36 bar exactly.
		fillBox(g, 0, 0, 239, 35, 13552844);
		String[] lines = wrapText(TIPS[tipIndex], 228, g.getFont(), true);
		// At most two lines are shown. 228 leaves 6 px on each side of the 240 px screen.
		for (int i = 0; i < lines.length && i < 2; ++i) {
			drawText(g, lines[i], 120, 3 + i * 16, Graphics.TOP | Graphics.HCENTER, 16777215, 144872);
		}
	}

	/** Stage fade-in: black layers while the intro timer runs. */
	public static void drawFade(Graphics g, SpriteImage black) {
		// E.g. introTimer 17 gives 3 layers, and the count stops at 6.
		int layers = introTimer / 5;
		if (layers > 6) {
			layers = 6;
		}
		for (int i = 0; i < layers; ++i) {
			for (int col = 0; col < 4; ++col) {
				for (int row = 0; row < 4; ++row) {
					// 20 is TOP | LEFT. Four columns of 60 and four rows of 80 cover the 240 by
					// 320 screen.
					black.draw(g, col * 60, row * 80, 20);
				}
			}
		}
	}

	/** Tutorial tips by id (script opcode 5). */
	private static final String[] TIPS = {
		"按6键或右方向键向右移动",
		"按4键或左方向键向左移动",
		"按2键或上方向键跳跃",
		"跳起来拿到钥匙",
		"按8键或下方向键下蹲",
		"按5键或确定键攻击",
		"连续按5键可以打出连击",
		"跳起后按5键可以空中攻击",
		"按0键切换攻击方式",
		"按9键召唤宠物协助战斗",
		"按7键使用技能",
		"技能会消耗法力",
		"按*键打开背包",
		"打开宝箱可以获得道具",
		"继续前进吧",
		"按3键冲刺",
		"按#键查看任务",
		"找到开关打开大门",
		"消灭所有敌人",
		"到达门口后按确定键进入下个场景",
		"和村民对话可以接受任务",
		"在军需官处可以购买道具",
		"在军需官处可以强化武器",
		"完成任务可以获得奖励",
		"宠物可以用装备喂养升级",
		"背包里可以设置自动用药",
		"注意躲避敌人的攻击",
		"得到了新的宠物",
		"被连续攻击后会出现霸体状态",
		"连击数越高奖励越多",
		"BOSS出现了,小心应战",
		"注意BOSS的攻击方式",
		"击败BOSS可以获得宝物",
		"拾取掉落的物品",
		"使用回城板砖可以立刻回城",
		"法力不足时不能使用技能",
		"打倒敌人可以获得经验",
		"升级后生命和法力会全部恢复",
		"钥匙可以打开储物箱",
		"按0键切换到射击",
		"按确定键射击",
		"小心陷阱",
		"跳过尖刺",
		"按住方向键连续移动",
		"利用平台跳到高处",
		"很好!"
	};
}

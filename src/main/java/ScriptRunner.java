/*
 * Interprets the scripts table, in which each script is a header row followed by command rows of
 * the form {opcode, operands...}. Each call to execute() advances pc through the current script.
 * Commands that only change game state run back to back in the same call, while waits, text,
 * condition polls and the end marker hand control back until a later call. Opcodes 11-15 and 18
 * queue per-actor ActorTasks that run once per call, and the end marker will not halt the script
 * until they have all drained. The flag column of every header is shared static state: opcodes 1
 * and 2 write it, saveState/loadState persist it, and reset restores the snapshot the constructor
 * took. The constructor must run before getScript or reset, because it builds both scriptIndex and
 * that snapshot.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Runs scripted sequences from the scripts table, one step per call to execute(). Every script
 * begins with a header row {a, b, flag}: scriptIndex maps (a, b) to the script's index, and flag
 * is the per-script state that opcodes 1 and 2 write and that saveState persists. Every script
 * ends with {0}.
 */
public final class ScriptRunner {
	/**
	 * Rows after the header are read from index 1, because execute() increments pc before reading
	 * a row, so the header is never run as a command. A script with no {0} at its end would run pc
	 * past the last row and throw. Header {4, 40, 0}, for example, is reached with getScript(4,
	 * 40).
	 */
	public static int[][][] scripts = {{{0, 39, 0}, {10, -1}, {4, 0}, {2, 0, 39}, {0}},
			{{4, 40, 0}, {10, -1}, {4, 1}, {9, -1}, {23, 50, -9, 16, 2, 0, 0}, {23, 130, -9, 16, 2, 0, 0},
					{23, 190, -9, 16, 2, 0, 0}, {23, 220, -9, 16, 2, 0, 0}, {2, 4, 40}, {0}},
			{{4, 41, 0}, {4, 2}, {16, 30, 318, 16, 2, 0, 0}, {16, 90, 318, 16, 2, 0, 0}, {16, 150, 318, 16, 2, 0, 0},
					{16, 210, 318, 16, 2, 0, 0}, {16, 270, 318, 16, 2, 0, 0}, {16, 330, 318, 16, 2, 0, 0},
					{16, 390, 318, 16, 2, 0, 0},
					{32, Game.OBJ_KIND_NPC, 1, Game.OBJ_KIND_DEFAULT, 120, 200, 0}, {6, 8},
					{33, Game.OBJ_KIND_DEFAULT},
					{32, Game.OBJ_KIND_NPC, 0, Game.OBJ_KIND_DEFAULT, 120, 250, 0}, {6, 8},
					{33, Game.OBJ_KIND_DEFAULT},
					{32, Game.OBJ_KIND_NPC, 2, Game.OBJ_KIND_DEFAULT, 53, 229, 0}, {6, 4},
					{33, Game.OBJ_KIND_DEFAULT},
					{32, Game.OBJ_KIND_NPC, 2, Game.OBJ_KIND_DEFAULT, 109, 230, 0}, {6, 4},
					{33, Game.OBJ_KIND_DEFAULT},
					{32, Game.OBJ_KIND_NPC, 2, Game.OBJ_KIND_DEFAULT, 170, 270, 0}, {6, 4},
					{33, Game.OBJ_KIND_DEFAULT},
					{36, 75, 128, 55, 0, 45, 0}, {36, 183, 104, 55, 0, 45, 0},
					{36, 142, 147, 55, 0, 45, 0}, {36, 106, 204, 55, 0, 45, 0}, {36, 82, 262, 55, 0, 45, 0},
					{36, 169, 206, 55, 0, 45, 0}, {36, 213, 209, 55, 0, 45, 0},
					{32, Game.OBJ_KIND_ITEM, 0, Game.OBJ_KIND_DEFAULT, 56, 156, 1}, {6, 5},
					{32, Game.OBJ_KIND_ITEM, 0, Game.OBJ_KIND_DEFAULT, 138, 133, 1}, {6, 5},
					{32, Game.OBJ_KIND_ITEM, 0, Game.OBJ_KIND_DEFAULT, 99, 227, 1}, {6, 5},
					{32, Game.OBJ_KIND_ITEM, 0, Game.OBJ_KIND_DEFAULT, 56, 251, 1}, {6, 5},
					{32, Game.OBJ_KIND_ITEM, 0, Game.OBJ_KIND_DEFAULT, 176, 276, 1}, {6, 5},
					{32, Game.OBJ_KIND_ITEM, 0, Game.OBJ_KIND_DEFAULT, 171, 204, 1}, {6, 5},
					{4, 3}, {34}, {22, 99, 3}, {2, 4, 41}, {0}},
			{{9, 42, 0}, {16, 30, 318, 17, 2, 0, 0}, {16, 90, 318, 17, 2, 0, 0}, {16, 150, 318, 17, 2, 0, 0},
					{16, 210, 318, 17, 2, 0, 0}, {16, 270, 318, 17, 2, 0, 0}, {16, 330, 318, 17, 2, 0, 0},
					{16, 390, 318, 17, 2, 0, 0}, {16, 450, 318, 17, 2, 0, 0}, {16, 510, 318, 17, 2, 0, 0},
					{16, 570, 318, 17, 2, 0, 0}, {16, 630, 318, 17, 2, 0, 0}, {16, 690, 318, 17, 2, 0, 0},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 67, 78, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 37, 114, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 98, 100, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 139, 124, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 179, 62, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 79, 159, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 87, 214, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 44, 272, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 128, 255, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 160, 191, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 138, 209, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 189, 181, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 197, 239, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 124, 250, 1}, {6, 6},
					{32, Game.OBJ_KIND_ENEMY, 0, Game.OBJ_KIND_DEFAULT, 176, 64, 1}, {6, 6},
					{4, 8}, {22, 99, 3}, {2, 9, 42}, {0}},
			{{0, 99, 0}, {10, -1}, {5, -1}, {3, 0, -1, 1}, {18, -1, 0}, {6, 1}, {4, 3}, {23, 40, 0, 23, 2, 0, -1},
					{5, 10}, {9, 7}, {3, 3}, {23, 70, 0, 19, 2, 0, -1}, {5, 11}, {3, 0, 0, 13}, {6, 20}, {17, 0},
					{10, -1}, {5, 12}, {9, 15}, {3, 4, 15}, {10, -1}, {6, 10}, {4, 4}, {2, 0, 99}, {22, 1, 0},
					{5, -1}, {0}},
			{{1, 99, 0}, {10, -1}, {5, -1}, {3, 0, -1, 1}, {13, -1, 432}, {3, 0, -1, 1}, {18, -1, 0}, {6, 1},
					{4, 6}, {24, 1}, {25, 0}, {5, 16}, {9, 0}, {3, 4, 0}, {10, 0}, {5, 15}, {9, 16}, {3, 7, 1},
					{9, -1}, {10, 16}, {5, 19}, {3, 5, -3, 240, 1632, 24, 24}, {5, 21},
					{3, 5, -3, 216, 1776, 24, 24}, {5, 14}, {3, 5, -3, 528, 1752, 24, 24}, {5, 17},
					{3, 0, -5, 1}, {5, 18}, {10, -1}, {9, 16}, {3, 4, 16}, {4, 7}, {5, 20}, {2, 1, 99}, {0}},
			{{1, 97, 0}, {10, -1}, {4, 5}, {5, 14}, {2, 1, 97}, {0}},
			{{1, 96, 0}, {10, -1}, {5, 22}, {2, 1, 96}, {1, 1, 90}, {0}},
			{{1, 95, 0}, {5, 23}, {2, 1, 95}, {1, 1, 90}, {0}},
			{{1, 94, 1}, {5, 24}, {2, 1, 94}, {1, 1, 90}, {0}},
			{{1, 93, 1}, {10, -1}, {5, 25}, {2, 1, 93}, {1, 1, 90}, {0}},
			{{1, 92, 1}, {5, 26}, {2, 1, 92}, {1, 1, 90}, {1, 1, 91}, {0}},
			{{1, 91, 0}, {5, 27}, {24, 0}, {2, 1, 91}, {1, 1, 90}, {1, 1, 109}, {0}},
			{{1, 90, 1}, {5, 20}, {2, 1, 90}, {1, 1, 91}, {1, 1, 95}, {1, 1, 100}, {0}},
			{{1, 100, 0}, {5, 33}, {2, 1, 100}, {1, 1, 90}, {0}},
			{{1, 101, 1}, {5, 29}, {1, 1, 90}, {1, 1, 91}, {0}},
			{{1, 108, 0}, {1, 1, 90}, {1, 1, 91}, {1, 1, 95}, {1, 1, 100}, {1, 1, 109}, {0}},
			{{1, 109, 0}, {5, 30}, {2, 1, 109}, {1, 1, 90}, {0}},
			{{40, 74, 0}, {10, -1}, {4, 8}, {9, -1}, {10, 17}, {10, 18}, {6, 200}, {4, 9}, {2, 40, 74},
					{22, 4, 1}, {0}},
			{{4, 108, 0}, {10, -1}, {4, 10}, {25, 1}, {2, 4, 108}, {1, 4, 119}, {0}},
			{{4, 109, 1}, {5, 35}, {2, 4, 109}, {1, 4, 119}, {0}},
			{{4, 110, 1}, {10, -1}, {5, 31}, {2, 4, 110}, {1, 4, 119}, {0}},
			{{4, 111, 1}, {5, 32}, {2, 4, 111}, {1, 4, 119}, {0}},
			{{4, 112, 1}, {5, 33}, {2, 4, 112}, {1, 4, 118}, {1, 4, 119}, {0}},
			{{4, 113, 0}, {10, -1}, {5, 34}, {2, 4, 113}, {1, 4, 119}, {0}},
			{{4, 114, 0}, {10, -1}, {11, -1, 168}, {3, 5, -1, 696, 1032, 64, 64}, {3, 0, -1, 1}, {18, -1, 2},
					{6, 1}, {26}, {23, -50, 0, 20, 0, 4, -1}, {9, 7}, {5, 36}, {3, 2, 4}, {18, -1, 0}, {6, 1},
					{5, 37}, {3, 4, 7}, {10, -1}, {3, 0, -1, 1}, {5, 12}, {9, 15}, {3, 4, 15}, {5, -1},
					{11, -1, 72}, {3, 0, -1, 1}, {4, 11}, {18, -1, 2}, {6, 1}, {24, 2}, {5, 38}, {9, 0},
					{3, 4, 0}, {10, 0}, {5, 39}, {9, 16}, {3, 7, 1}, {5, -1}, {10, -1}, {7, -264, -312, -6, -6},
					{6, 100}, {8}, {9, -1}, {5, 40}, {10, 16}, {3, 5, -4, 576, 1032, 64, 64}, {5, -1}, {9, -1},
					{2, 4, 114}, {1, 4, 115}, {0}},
			{{4, 118, 1}, {2, 4, 118}, {0}},
			{{4, 119, 0}, {5, 21}, {2, 4, 119}, {0}},
			{{4, 115, 1}, {10, -1}, {9, 16}, {5, 39}, {3, 7, 1}, {9, -1}, {10, 16}, {5, 40}, {3, 4, 16},
					{2, 4, 115}, {0}},
			{{3, 47, 0}, {10, -1}, {4, 12}, {2, 3, 47}, {5, 14}, {0}},
			{{3, 48, 1}, {5, 41}, {2, 3, 48}, {1, 3, 59}, {0}},
			{{3, 49, 1}, {10, -1}, {5, 42}, {2, 3, 49}, {1, 3, 58}, {1, 3, 59}, {0}},
			{{3, 50, 1}, {5, 43}, {2, 3, 50}, {1, 3, 59}, {0}},
			{{3, 51, 1}, {5, 44}, {2, 3, 51}, {1, 3, 58}, {1, 3, 59}, {0}},
			{{3, 58, 0}, {5, 14}, {2, 3, 58}, {0}},
			{{3, 59, 0}, {5, 14}, {2, 3, 59}, {0}},
			{{41, 99, 0}, {10, -1}, {4, 13}, {9, -1}, {10, 17}, {10, 18}, {6, 280}, {4, 14}, {2, 40, 74},
					{22, 99, 0}, {0}},
			{{2, 95, 0}, {10, -1}, {3, 0, -1, 1}, {29, 0}, {23, 200, 0, 25, 2, 9, -1}, {11, -1, 150},
					{3, 0, -1, 1}, {18, -1, 0}, {6, 1}, {5, 5}, {9, 14}, {9, 5}, {3, 0, -1, 9}, {6, 42}, {17, 9},
					{5, -1}, {9, -1}, {5, 14}, {2, 2, 95}, {0}},
			{{2, 96, 0}, {10, -1}, {3, 0, -1, 1}, {29, 0}, {4, 1}, {9, -1}, {10, 0}, {10, 7},
					{23, 200, -15, 20, 2, 10, -1}, {11, -1, 50}, {3, 0, -1, 1}, {5, 7}, {10, 9}, {3, 3}, {5, -1},
					{10, -1}, {3, 0, -1, 1}, {18, -1, 0}, {5, 8}, {9, 0}, {3, 6, 1}, {10, -1}, {5, 45}, {6, 10},
					{5, -1}, {10, -1}, {5, 9}, {9, 9}, {23, 48, -15, 20, 2, 12, -1}, {23, 99, 0, 25, 2, 11, -1},
					{23, -61, -15, 20, 0, 13, -1}, {10, 9}, {5, -1}, {3, 0, -1, 1}, {6, 40}, {17, 12}, {17, 11},
					{17, 13}, {27, 174, 1}, {27, 183, 1}, {28, 174}, {28, 183}, {7, 90, 0, 6, 0}, {5, 9}, {9, 9},
					{6, 20}, {23, 55, 0, 25, 2, 9, -1}, {23, 115, -15, 20, 2, 12, -1}, {23, 160, 0, 25, 2, 11, -1},
					{10, 9}, {5, -1}, {3, 0, -1, 1}, {6, 10}, {17, 9}, {17, 12}, {17, 11}, {5, 8}, {9, 0},
					{3, 6, 0}, {10, -1}, {5, 45}, {6, 10}, {5, -1}, {10, -1}, {5, 9}, {9, 9},
					{23, 70, 0, 25, 2, 9, -1}, {23, 115, -15, 20, 2, 12, -1}, {23, 160, 0, 25, 2, 11, -1},
					{10, 9}, {5, -1}, {3, 0, -1, 1}, {6, 10}, {17, 9}, {17, 12}, {17, 11}, {3, 0, -1, 1}, {5, 14},
					{1, 2, 97}, {2, 2, 96}, {0}},
			{{2, 97, 1}, {10, -1}, {3, 0, -1, 1}, {4, 2}, {23, 40, 0, 26, 2, 9, -1}, {5, 10}, {9, 7}, {3, 3},
					{23, 70, 0, 26, 2, 9, -1}, {5, 11}, {3, 3}, {10, -1}, {5, 12}, {9, 15}, {3, 4, 15}, {10, -1},
					{23, 40, 0, 30, 2, 15, -1}, {5, 10}, {9, 7}, {3, 3}, {23, 50, 0, 30, 2, 15, -1}, {5, 11},
					{3, 3}, {10, -1}, {5, 12}, {9, 15}, {3, 4, 15}, {10, -1}, {23, 40, 0, 21, 2, 16, -1}, {5, 10},
					{9, 7}, {3, 3}, {23, 40, 0, 21, 2, 16, -1}, {5, 11}, {3, 3}, {10, -1}, {5, 12}, {9, 15},
					{3, 4, 15}, {10, -1}, {5, 10}, {9, 7}, {3, 3}, {23, 120, 30, 35, 2, 21, -1}, {5, 11}, {3, 3},
					{10, -1}, {5, 12}, {9, 15}, {3, 4, 15}, {10, -1}, {23, 20, 0, 29, 2, 19, -1}, {5, 10}, {9, 7},
					{3, 3}, {23, 50, 0, 29, 2, 19, -1}, {5, 11}, {3, 3}, {10, -1}, {5, 12}, {9, 15}, {3, 4, 15},
					{10, -1}, {5, -1}, {5, 14}, {1, 2, 99}, {2, 2, 97}, {0}},
			{{2, 99, 1}, {10, -1}, {3, 0, -1, 1}, {4, 3}, {30}, {6, 10}, {16, 1530, 250, 92, 2, 20, -1}, {31},
					{6, 10}, {4, 4}, {4, 14}, {30}, {17, 20}, {6, 20}, {31}, {6, 10}, {9, -1}, {6, 300}, {4, 5},
					{22, 15, 0}, {2, 2, 99}, {0}},
			{{2, 98, 0}, {10, -1}, {4, 0}, {5, 1}, {9, 10}, {9, 4}, {3, 4, 10}, {10, -1}, {5, 45}, {6, 10},
					{5, -1}, {5, 0}, {10, -1}, {9, 12}, {9, 6}, {3, 4, 12}, {10, -1}, {5, 45}, {6, 10}, {5, -1},
					{5, 2}, {10, -1}, {9, 11}, {9, 2}, {3, 0, -1, 18}, {10, -1}, {3, 0, -1, 1}, {5, 45}, {6, 10},
					{5, -1}, {5, 3}, {10, -1}, {9, 11}, {9, 2}, {3, 0, -1, 127}, {10, -1}, {5, 45}, {6, 10},
					{5, -1}, {5, 4}, {10, -1}, {9, 13}, {9, 8}, {3, 4, 13}, {10, -1}, {5, 45}, {6, 10}, {5, -1},
					{13, -1, 235}, {3, 0, -1, 1}, {18, -1, 0}, {5, 14}, {9, -1}, {2, 2, 98}, {0}},
			{{15, 62, 0}, {10, -1}, {4, 6}, {9, -1}, {2, 15, 62}, {0}},
			{{15, 63, 0}, {10, -1}, {4, 7}, {9, -1}, {5, 23}, {1, 15, 66}, {2, 15, 63}, {0}},
			{{15, 64, 0}, {10, -1}, {4, 8}, {9, -1}, {5, 33}, {1, 15, 66}, {2, 15, 64}, {0}},
			{{15, 65, 0}, {10, -1}, {4, 9}, {9, -1}, {5, 26}, {1, 15, 66}, {2, 15, 65}, {0}},
			{{15, 66, 1}, {5, -1}, {2, 15, 66}, {0}},
			{{15, 67, 0}, {5, 19}, {2, 15, 67}, {0}},
			{{15, 68, 0}, {5, 20}, {2, 15, 68}, {0}},
			{{7, 99, 0}, {10, -1}, {4, 10}, {9, -1}, {5, 20}, {2, 7, 99}, {0}},
			{{7, 100, 0}, {10, -1}, {4, 11}, {9, -1}, {5, 27}, {24, 0}, {2, 7, 100}, {0}},
			{{7, 101, 0}, {10, -1}, {5, 16}, {9, 5}, {3, 4, 5}, {10, 5}, {24, 1}, {5, 15}, {9, 16}, {3, 7, 1},
					{9, -1}, {10, 16}, {5, 19}, {3, 5, -3, 48, 72, 96, 144}, {5, 17}, {3, 0, -5, 1}, {5, 18},
					{10, -1}, {9, 16}, {3, 4, 16}, {5, -1}, {2, 7, 101}, {0}},
			{{7, 102, 0}, {5, -1}, {2, 7, 102}, {0}},
			{{64, 103, 0}, {10, -1}, {4, 12}, {9, -1}, {6, 340}, {4, 13}, {22, 99, 0}, {2, 64, 103}, {0}}};
	/**
	 * Maps a header's (a, b) pair to the script's position in scripts. It stays null until a
	 * ScriptRunner is constructed.
	 */
	private static byte[][] scriptIndex = null;
	/**
	 * Snapshot of which headers had flag 0 at construction; reset() writes these values back into
	 * the table.
	 */
	private static boolean[] scriptDone = null;
	/**
	 * Canvas this runner belongs to. Its stateStore is polled while text is open, and its
	 * inputHandler supplies controller.
	 */
	private GameCanvas owner = null;
	/**
	 * Input and spawn helper taken from owner.inputHandler. It clears held keys and maps a kind to
	 * the index passed to spawnUnit.
	 */
	private GameScreen controller = null;
	/**
	 * Script being run, assigned from outside. Nothing runs while it is null.
	 */
	public int[][] commands = null;
	/**
	 * Index of the last row read. 0 means the script is about to start, and the next execute()
	 * clears the per-script state.
	 */
	public int pc = 0;
	/**
	 * Remaining calls to skip before the next command is read. Opcode 6 sets it.
	 */
	private int waitTicks = 0;
	/**
	 * Set by opcode 4. While it is true and owner.stateStore is non-null, execute() returns before
	 * doing anything else.
	 */
	private boolean waiting = false;
	/**
	 * True while opcode 7's camera pan is in progress. It is cleared only when an axis takes its
	 * final partial step.
	 */
	private boolean moving = false;
	/**
	 * Per-call camera movement on each axis. Its sign must match the target's sign for the pan to
	 * move toward the target.
	 */
	private int stepX = 0;
	private int stepY = 0;
	/**
	 * Remaining pan distance on each axis, reduced by the step on each call.
	 */
	private int targetX = 0;
	private int targetY = 0;
	/**
	 * Number of visits already made to an opcode 3 row before its condition is tested.
	 */
	private int repeatCount = 0;
	/**
	 * Key recorded from outside for condition type 4. It is reset to -1 whenever a condition is
	 * tested and whenever keys are rebound.
	 */
	public int lastKey = -1;
	/**
	 * One ActorTask per target id, updated on every call and removed once its queue is empty.
	 */
	private Vector subTasks = new Vector();
	/**
	 * Extra calls to stay on an opcode 3 row after a key condition passes.
	 */
	private int loopCount = 0;
	/**
	 * Row being executed, kept in a field so the switch cases can read its operands.
	 */
	private int[] currentCommand = null;

	public ScriptRunner(GameCanvas owner) {
		this.owner = owner;
		this.controller = this.owner.inputHandler;
		// A header flag of 0 is recorded as true here, so reset() can later turn it back into 0.
		scriptDone = new boolean[scripts.length];

		boolean done;
		for (int index = 0; index < scriptDone.length; ++index) {
			if (scripts[index][0][2] == 0) {
				done = true;
			} else {
				done = false;
			}

			scriptDone[index] = done;
		}

		// Sized so header a must be below 70 and b below 128. Any pair not listed keeps the
		// default 0 and so resolves to scripts[0].
		scriptIndex = new byte[70][128];

		for (int index = 0; index < scripts.length; ++index) {
			// The index is stored as a signed byte, so only positions up to 127 map back
			// correctly. If two headers share a pair, the later one wins.
			scriptIndex[scripts[index][0][0]][scripts[index][0][1]] = (byte) index;
		}

	}

	/**
	 * Runs one step of the current script. The order of work is: reset or resume, then subtasks,
	 * then the camera pan, then either a pending wait or reading commands until one of them
	 * returns.
	 */
	public final void execute() {
		if (this.commands != null) {
			// At the start of a script, leftovers from the previous run are cleared, so a pan,
			// wait or loop counter cannot carry over.
			if (this.pc == 0) {
				this.waitTicks = 0;
				this.waiting = false;
				this.moving = false;
				this.stepX = 0;
				this.stepY = 0;
				this.targetX = 0;
				this.targetY = 0;
				Game.selectedTarget = -1;
				this.repeatCount = 0;
				this.lastKey = -1;
				this.loopCount = 0;
			} else if (this.waiting) {
				// Text opened by opcode 4 blocks the script until owner.stateStore becomes null.
				if (this.owner.stateStore != null) {
					return;
				}

				// The text has closed. The script rebuilds the key table, drops any key pressed
				// while the text was open, and then continues in this same call.
				this.waiting = false;
				GameCanvas.keyCodeMap[0] = GameCanvas.createKeyTable();
				this.lastKey = -1;
			}

			// Subtasks advance on every call, including calls spent counting down waitTicks. They
			// do not advance while text blocks the script.
			this.updateSubTasks();
			// Each axis moves by one step, or by the exact remainder when the remainder is smaller
			// than one step, and that final partial step ends the pan. Example for X: target 10
			// with step 6 moves the camera by 6, leaving 4; on the next call 4 - 6 < 0, so the
			// camera moves by 4 and the pan stops.
			if (this.moving) {
				// With a negative target the step is also negative, so targetX - stepX > 0 means
				// less than one full step is left. For {7, -264, -312, -6, -6}, X reaches exactly
				// 0 after 44 full steps without taking the partial-step branch.
				if (this.targetX < 0) {
					if (this.targetX - this.stepX > 0) {
						Game.cameraX += this.targetX;
						this.targetX = 0;
						this.moving = false;
					} else {
						Game.cameraX += this.stepX;
						this.targetX -= this.stepX;
					}
				} else if (this.targetX > 0) {
					if (this.targetX - this.stepX < 0) {
						Game.cameraX += this.targetX;
						this.targetX = 0;
						this.moving = false;
					} else {
						Game.cameraX += this.stepX;
						this.targetX -= this.stepX;
					}
				}

				// The Y axis follows the same rule as X. Because moving is a single flag,
				// whichever axis finishes first with a partial step stops both.
				if (this.targetY < 0) {
					if (this.targetY - this.stepY > 0) {
						Game.cameraY += this.targetY;
						this.targetY = 0;
						this.moving = false;
					} else {
						Game.cameraY += this.stepY;
						this.targetY -= this.stepY;
					}
				} else if (this.targetY > 0) {
					if (this.targetY - this.stepY < 0) {
						Game.cameraY += this.targetY;
						this.targetY = 0;
						this.moving = false;
					} else {
						Game.cameraY += this.stepY;
						this.targetY -= this.stepY;
					}
				}
			}

			// A wait of n makes the next n calls read no command. The command after the wait runs
			// on call n + 1.
			if (this.waitTicks > 0) {
				--this.waitTicks;
			} else {
				// The loop only ends through a return. A break inside the switch just moves on to
				// the next row in the same call.
				while (true) {
					++this.pc;
					this.currentCommand = this.commands[this.pc];
					switch (this.currentCommand[0]) {
						// If subtasks are still queued, the script steps back and stays on {0}, so
						// the script halts only after every ActorTask has emptied.
						case 0:
							if (!this.subTasks.isEmpty()) {
								--this.pc;
								return;
							}

							this.halt();
							return;
						// Sets another script's header flag to 0, for example {1, 1, 90}. Opcode 2
						// below sets it to 1, and saveState persists the new value.
						case 1: {
							int[][] script;
							(script = getScript(this.currentCommand[1],
									this.currentCommand[2]))[0][2] = 0;
							break;
						}
						case 2: {
							int[][] script;
							(script = getScript(this.currentCommand[1],
									this.currentCommand[2]))[0][2] = 1;
							break;
						}
						// Polls a condition. On a failing test the row is stepped back onto so the
						// next call retries it, and the call always ends here.
						case 3: {
							int conditionType = this.currentCommand[1];
							int[] args = null;
							if (this.currentCommand.length > 2) {
								args = new int[this.currentCommand.length - 2];

								for (int index = 0; index < args.length; ++index) {
									args[index] = this.currentCommand[index + 2];
								}
							}

							// Counts down the pause after a key match. When the count reaches 0
							// the row is not stepped back onto, so the next call moves past it.
							if (this.loopCount > 0) {
								--this.loopCount;
								if (this.loopCount != 0) {
									--this.pc;
									return;
								}
							} else {
								// The condition is first tested on the third visit, because the
								// first two visits only raise repeatCount from 0 to 1 and then to
								// 2.
								if (this.repeatCount > 1) {
									if (!this.checkCondition(conditionType, args)) {
										--this.pc;
										return;
									} else {
										// A key match adds ten more calls on this row, through
										// loopCount, before the script moves on.
										if (this.currentCommand[1] == 4) {
											this.loopCount = 10;
											--this.pc;
										}

										this.repeatCount = 0;
										return;
									}
								}

								++this.repeatCount;
								--this.pc;
							}

							return;
						}
						case 4:
							// The number is stored as text in dialogName. A new key map is built,
							// and the script then waits for the text to close.
							Game.dialogPending = true;
							Game.dialogName = new StringBuffer()
									.append(this.currentCommand[1]).append("")
									.toString();
							GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
							this.waiting = true;
							return;
						case 5:
							Game.applyTrigger(this.currentCommand[1]);
							break;
						// Ends the call. For example, {6, 8} skips the next 8 calls.
						case 6:
							this.waitTicks = this.currentCommand[1];
							return;
						// Format is {7, dx, dy, stepX, stepY}. The pan runs on later calls, while
						// the script continues with the next row right away.
						case 7:
							this.moving = true;
							this.stepX = this.currentCommand[3];
							this.stepY = this.currentCommand[4];
							this.targetX = this.currentCommand[1];
							this.targetY = this.currentCommand[2];
							break;
						// Recentres the camera on the current target.
						case 8:
							GameScreen.centerCamera(Game.target);
							break;
						// Operand -1 rebuilds the whole key map. Operands 0..18 each bind one
						// fixed key code to that index, and other values change nothing.
						case 9:
							switch (this.currentCommand[1]) {
								case -1:
									GameCanvas.keyCodeMap[0] = GameCanvas
											.buildKeyMap();
									break;
								case 0:
									GameCanvas
											.setKeyEntry(48, (byte) 0,
													GameCanvas.keyCodeMap[0]);
									break;
								case 1:
									GameCanvas
											.setKeyEntry(49, (byte) 1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 2:
									GameCanvas
											.setKeyEntry(50, (byte) 2,
													GameCanvas.keyCodeMap[0]);
									break;
								case 3:
									GameCanvas
											.setKeyEntry(51, (byte) 3,
													GameCanvas.keyCodeMap[0]);
									break;
								case 4:
									GameCanvas
											.setKeyEntry(52, (byte) 4,
													GameCanvas.keyCodeMap[0]);
									break;
								case 5:
									GameCanvas
											.setKeyEntry(53, (byte) 5,
													GameCanvas.keyCodeMap[0]);
									break;
								case 6:
									GameCanvas
											.setKeyEntry(54, (byte) 6,
													GameCanvas.keyCodeMap[0]);
									break;
								case 7:
									GameCanvas
											.setKeyEntry(55, (byte) 7,
													GameCanvas.keyCodeMap[0]);
									break;
								case 8:
									GameCanvas
											.setKeyEntry(56, (byte) 8,
													GameCanvas.keyCodeMap[0]);
									break;
								case 9:
									GameCanvas
											.setKeyEntry(57, (byte) 9,
													GameCanvas.keyCodeMap[0]);
									break;
								case 10:
									GameCanvas
											.setKeyEntry(-3, (byte) 10,
													GameCanvas.keyCodeMap[0]);
									break;
								case 11:
									GameCanvas
											.setKeyEntry(-1, (byte) 11,
													GameCanvas.keyCodeMap[0]);
									break;
								case 12:
									GameCanvas
											.setKeyEntry(-4, (byte) 12,
													GameCanvas.keyCodeMap[0]);
									break;
								case 13:
									GameCanvas
											.setKeyEntry(-2, (byte) 13,
													GameCanvas.keyCodeMap[0]);
									break;
								case 14:
									GameCanvas
											.setKeyEntry(-5, (byte) 14,
													GameCanvas.keyCodeMap[0]);
									break;
								case 15:
									GameCanvas
											.setKeyEntry(42, (byte) 15,
													GameCanvas.keyCodeMap[0]);
									break;
								case 16:
									GameCanvas
											.setKeyEntry(35, (byte) 16,
													GameCanvas.keyCodeMap[0]);
									break;
								case 17:
									GameCanvas
											.setKeyEntry(-6, (byte) 17,
													GameCanvas.keyCodeMap[0]);
									break;
								case 18:
									GameCanvas
											.setKeyEntry(-7, (byte) 18,
													GameCanvas.keyCodeMap[0]);
							}
							break;
						// Undoes opcode 9. Operand -1 replaces the map with a fresh table, and
						// operands 0..18 set their fixed key code to -1.
						case 10:
							switch (this.currentCommand[1]) {
								case -1:
									GameCanvas.keyCodeMap[0] = GameCanvas
											.createKeyTable();
									break;
								case 0:
									GameCanvas
											.setKeyEntry(48, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 1:
									GameCanvas
											.setKeyEntry(49, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 2:
									GameCanvas
											.setKeyEntry(50, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 3:
									GameCanvas
											.setKeyEntry(51, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 4:
									GameCanvas
											.setKeyEntry(52, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 5:
									GameCanvas
											.setKeyEntry(53, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 6:
									GameCanvas
											.setKeyEntry(54, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 7:
									GameCanvas
											.setKeyEntry(55, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 8:
									GameCanvas
											.setKeyEntry(56, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 9:
									GameCanvas
											.setKeyEntry(57, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 10:
									GameCanvas
											.setKeyEntry(-3, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 11:
									GameCanvas
											.setKeyEntry(-1, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 12:
									GameCanvas
											.setKeyEntry(-4, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 13:
									GameCanvas
											.setKeyEntry(-2, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 14:
									GameCanvas
											.setKeyEntry(-5, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 15:
									GameCanvas
											.setKeyEntry(42, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 16:
									GameCanvas
											.setKeyEntry(35, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 17:
									GameCanvas
											.setKeyEntry(-6, (byte) -1,
													GameCanvas.keyCodeMap[0]);
									break;
								case 18:
									GameCanvas
											.setKeyEntry(-7, (byte) -1,
													GameCanvas.keyCodeMap[0]);
							}

							// Any held key is dropped whatever the operand was, so a press made
							// before the rebinding cannot satisfy a later key condition.
							this.lastKey = -1;
							this.controller.resetKeys();
							break;
						// These opcodes do not block the script. They queue work for the actor
						// named by the second value, and the {0} row later waits for it.
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 18:
							this.addSubTask(this.currentCommand);
							break;
						case 16: {
							// Format is {16, x, y, kind, b, slotId, stunTimer}. The spawned unit is
							// found again through unitSlots[slotId], so slotId must index
							// unitSlots.
							Game.spawnUnit(this.currentCommand[1],
									this.currentCommand[2],
									(short) this.currentCommand[3],
									(byte) this.currentCommand[4], false, true,
									this.controller
											.mapKeyToIndex(
													(short) this.currentCommand[3]),
									this.currentCommand[5]);
							// The spawn must have filled unitSlots[slotId], because its index is
							// read back here to set the new unit's stunTimer.
							short slot = Game.unitSlots[this.currentCommand[5]][0];
							Game.units[slot].stunTimer = this.currentCommand[6];
							break;
						}
						// Sets state -1 on the unit in slot command[1], but only when column 1 of
						// that slot is 1. Other slots are skipped silently.
						case 17:
							if (Game.unitSlots[this.currentCommand[1]][1] == 1) {
								short slot = Game.unitSlots[this.currentCommand[1]][0];
								Game.units[slot].setState((byte) -1);
							}
							break;
						// Format is {19, unit, dx, dy}. Positions hold 7 fractional bits, so << 7
						// turns a whole offset of 3 into 384. Moving the player, id -1, also
						// recentres the camera.
						case 19:
							if (this.currentCommand[1] == -1) {
								Game.player.posX += this.currentCommand[2] << 7;
								Game.player.posY += this.currentCommand[3] << 7;
								GameScreen.centerCamera(Game.target);
							} else if (Game.unitSlots[this.currentCommand[1]][1] == 1) {
								short slot = Game.unitSlots[this.currentCommand[1]][0];
								Game.units[slot].posX += this.currentCommand[2] << 7;
								Game.units[slot].posY += this.currentCommand[3] << 7;
							} else {
								System.out.println("this unit is not exist");
							}
							break;
						// Like opcode 19, but it sets an absolute whole position instead of adding
						// to the current one.
						case 20:
							if (this.currentCommand[1] == -1) {
								Game.player.posX = this.currentCommand[2] << 7;
								Game.player.posY = this.currentCommand[3] << 7;
								GameScreen.centerCamera(Game.target);
							} else if (Game.unitSlots[this.currentCommand[1]][1] == 1) {
								short slot = Game.unitSlots[this.currentCommand[1]][0];
								Game.units[slot].posX = this.currentCommand[2] << 7;
								Game.units[slot].posY = this.currentCommand[3] << 7;
							} else {
								System.out.println("this unit is not exist");
							}
							break;
						// Format is {21, unit, anchor, dx, dy}. It places the unit relative to the
						// anchor, where id -1 means the player. The anchor slot is used without
						// checking its column 1.
						case 21: {
							Monster anchor;
							if (this.currentCommand[2] == -1) {
								anchor = Game.player;
							} else {
								short anchorSlot = Game.unitSlots[this.currentCommand[2]][0];
								anchor = Game.units[anchorSlot];
							}

							// Example: an anchor at posX 12800 (whole 100) with dx 20 gives newX
							// 120, stored as 15360.
							int newX = (anchor.posX >> 7) + this.currentCommand[3];
							int newY = (anchor.posY >> 7) + this.currentCommand[4];
							if (this.currentCommand[1] == -1) {
								Game.player.posX = newX << 7;
								Game.player.posY = newY << 7;
								GameScreen.centerCamera(Game.target);
							} else if (Game.unitSlots[this.currentCommand[1]][1] == 1) {
								short slot = Game.unitSlots[this.currentCommand[1]][0];
								Game.units[slot].posX = newX << 7;
								Game.units[slot].posY = newY << 7;
							} else {
								System.out.println("this unit is not exist");
							}
							break;
						}
						// Format is {22, level, dir}. It records the next level and direction and
						// sets showDeath. The script keeps running after this row.
						case 22:
							Game.nextLevel = (byte) this.currentCommand[1];
							Game.transitionDir = (byte) this.currentCommand[2];
							Game.showDeath = true;
							break;
						// Same layout as opcode 16, but x and y are offsets from the player's
						// whole position. Example: player posX 12800 with offset 40 spawns at 140.
						case 23: {
							Game.spawnUnit((Game.player.posX >> 7)
											+ this.currentCommand[1],
									(Game.player.posY >> 7)
											+ this.currentCommand[2],
									(short) this.currentCommand[3],
									(byte) this.currentCommand[4], false, true,
									this.controller
											.mapKeyToIndex(
													(short) this.currentCommand[3]),
									this.currentCommand[5]);
							short slot = Game.unitSlots[this.currentCommand[5]][0];
							Game.units[slot].stunTimer = this.currentCommand[6];
							break;
						}
						// Operands 0, 1 and 2 each add their own equipment id to the matching team
						// slot and select that pet.
						case 24:
							switch (this.currentCommand[1]) {
								case 0:
									Game.petScreen.teamGrid.slots[0]
											.add(new Equipment(149));
									Game.selectedPet = 0;
									break;
								case 1:
									Game.petScreen.teamGrid.slots[1]
											.add(new Equipment(150));
									Game.selectedPet = 1;
									break;
								case 2:
									Game.petScreen.teamGrid.slots[2]
											.add(new Equipment(151));
									Game.selectedPet = 2;
							}

							// Runs for every operand, so a value outside 0..2 reloads the assets
							// for whatever pet is already selected.
							Game.loadLevelAssets(Game.selectedPet);
							break;
						// Clears one team slot and clears the selection only when that slot was
						// the selected one.
						case 25:
							Game.petScreen.teamGrid.slots[this.currentCommand[1]]
									.clear();
							if (Game.selectedPet == this.currentCommand[1]) {
								Game.selectedPet = -1;
							}
							break;
						// Opcode 26 and unknown opcodes do nothing. Scripts may use {26} as a step
						// that does not end the call.
						case 26:
						default:
							break;
						// Format is {27, id, count}. It adds count copies of the equipment id to
						// the bag.
						case 27:
							Game.petScreen.bagGrid
									.addItems(new Equipment(
													this.currentCommand[1]),
											this.currentCommand[2]);
							break;
						// Moves a bag item into the pet grid. It does nothing when the id is not
						// in the bag.
						case 28: {
							Equipment item;
							if ((item = Game.petScreen.bagGrid
									.findItem(this.currentCommand[1])) == null) {
								break;
							}

							int depotIndex;
							// Type 0 goes to depot slot 0 and any other type goes to type + 1, so
							// type 1 goes to slot 2, for example.
							if (item.type == 0) {
								depotIndex = 0;
							} else {
								depotIndex = item.type + 1;
							}

							// Swaps the item at its index in bag slot 0 with position 0 of the
							// chosen depot slot, then recomputes the player's stats from the new
							// equipment.
							PetScreen.swapSlots(Game.petScreen.bagGrid.slots[0],
									Game.petScreen.bagGrid.slots[0]
											.indexOf(this.currentCommand[1]),
									Game.petScreen.petGrid.slots[depotIndex],
									0);
							GameConfig.refreshMonsterStats(Game.player);
							break;
						}
						// Accepts only modes 0 and 1, and writes only when the value changes.
						case 29:
							if (this.currentCommand[1] >= 0
									&& this.currentCommand[1] <= 1
									&& Game.mode != this.currentCommand[1]) {
								Game.mode = (byte) this.currentCommand[1];
							}
							break;
						// Opcodes 30 and 31 bracket scripted sections in which Game.paused is
						// true.
						case 30:
							Game.paused = true;
							break;
						case 31:
							Game.paused = false;
							break;
						// Format is {32, a, b, c, x, y, f}, and a last value of 0 becomes the
						// boolean passed to setArea. Every unit then gets stunTimer -1. Opcode 33
						// later loads the stage and puts stunTimer back to 0.
						case 32: {
							boolean zeroFlag = this.currentCommand[6] == 0;
							Game.setArea(this.currentCommand[1],
									this.currentCommand[2],
									this.currentCommand[3],
									this.currentCommand[4],
									this.currentCommand[5], zeroFlag);
							byte counted = 0;

							// Units is sparse, so the scan stops once unitLimit non-null entries
							// have been seen instead of walking the whole array.
							for (byte index = 0; index < Game.units.length; ++index) {
								if (Game.units[index] != null) {
									Game.units[index].stunTimer = -1;
									++counted;
								}

								if (counted >= Game.unitLimit) {
									break;
								}
							}
							break;
						}
						case 33: {
							Game.loadStage(this.currentCommand[1]);
							byte counted = 0;
							for (byte index = 0; index < Game.units.length; ++index) {
								if (Game.units[index] != null) {
									Game.units[index].stunTimer = 0;
									++counted;
								}
								if (counted >= Game.unitLimit) {
									break;
								}
							}
							break;
						}
						// Resets both grids to a fixed starting set of equipment and rebuilds the
						// player's stats from it before restoring hp. attackPower is then copied
						// from defense.
						case 34:
							Game.petScreen.bagGrid.reset();
							Game.petScreen.petGrid.reset();
							Game.petScreen.petGrid.slots[1]
									.add(new Equipment(108));
							Game.petScreen.petGrid.slots[2]
									.add(new Equipment(100));
							Game.petScreen.petGrid.slots[3]
									.add(new Equipment(116));
							Game.petScreen.petGrid.slots[0]
									.add(new Equipment(175));
							Game.petScreen.bagGrid
									.addItem(new Equipment(152));
							GameConfig.refreshMonsterStats(Game.player);
							Game.player.hp = Game.player.maxHp;
							Game.player.attackPower = Game.player.defense;
							break;
						// Sets the player's step sequence, resets the super-armour animation, and
						// replaces buff slot 0.
						case 35:
							Game.player.stepSeq[0] = 100;
							Game.player.stepSeq[1] = 29;
							Game.superArmourAnim.setFrame(0);
							Game.buffs[0] = new Buff((byte) 0);
							break;
						// Format is {36, x, y, kind, p, q, r}. It spawns an entity at a whole
						// position converted to fixed point, owned by the player.
						case 36:
							Game.spawnEntity(this.currentCommand[1] << 7,
									this.currentCommand[2] << 7,
									(byte) this.currentCommand[3],
									this.currentCommand[4],
									this.currentCommand[5], (byte) 0,
									this.currentCommand[6], Game.player);
					}
				}
			}
		}
	}

	/**
	 * Finds a script by its header pair through scriptIndex, so a ScriptRunner must already have
	 * been constructed. An unknown pair yields scripts[0].
	 */
	public static int[][] getScript(int a, int b) {
		return scripts[scriptIndex[a][b]];
	}

	/**
	 * Tests a condition for opcode 3. Args are the command values after the type. lastKey is
	 * always cleared on return.
	 */
	private boolean checkCondition(int conditionType, int[] args) {
		// Starts false, so an unknown condition type or a missing entity counts as failing.
		boolean found = false;
		switch (conditionType) {
			// Format is {3, 0, unit, state}, for example {3, 0, -1, 1}, which tests whether the
			// player's state is 1. The -5 form is checked first and returns straight away.
			case 0: {
				// Checks whether any trigger of kind 42 on action args[1] has a state other
				// than -1.
				if (args[0] == -5) {
					byte counted = 0;

					for (byte index = 0; index < Game.triggers.length; ++index) {
						if (Game.triggers[index] != null) {
							if (Game.triggers[index].state != -1
									&& Game.triggers[index].kind == 42
									&& Game.triggers[index].actionIndex == args[1]) {
								found = true;
							}

							++counted;
						}

						// Stops once triggerCount non-null triggers have been seen, so empty
						// trailing entries are not visited.
						if (counted >= Game.triggerCount) {
							break;
						}
					}

					this.lastKey = -1;
					return found;
				}

				// Id -1 means the player. Otherwise the slot must have column 1 equal to 1, or no
				// entity is found and the test fails.
				Monster entity = null;
				if (args[0] == -1) {
					entity = Game.player;
				} else if (Game.unitSlots[args[0]][1] == 1) {
					short slot = Game.unitSlots[args[0]][0];
					entity = Game.units[slot];
				} else {
					System.out.println("this unit is not exist");
				}

				if (entity != null) {
					// State 127 is not compared. It instead tests the player's isCrouching, whichever
					// entity was named.
					if (args[1] == 127) {
						if (Game.player.isCrouching) {
							found = true;
						}
					} else if (entity.state == args[1]) {
						found = true;
					}
				}

				break;
			}
			// Format is {3, 1, unit, layer}. It passes when the entity's layer equals the given
			// value.
			case 1: {
				Monster entity = null;
				if (args[0] == -1) {
					entity = Game.player;
				} else if (Game.unitSlots[args[0]][1] == 1) {
					short slot = Game.unitSlots[args[0]][0];
					entity = Game.units[slot];
				} else {
					System.out.println("this unit is not exist");
				}

				if (entity.layer == args[1]) {
					found = true;
				}
				break;
			}
			// Format is {3, 2, slot}, for example {3, 2, 4}. It passes once column 1 of that slot
			// reads 0.
			case 2:
				if (Game.unitSlots[args[0]][1] == 0) {
					found = true;
				}
				break;
			// Form {3, 3} passes when unitLimit is 0.
			case 3:
				if (Game.unitLimit == 0) {
					found = true;
				}
				break;
			// Format is {3, 4, key}. A match consumes the key. Example: {3, 4, 10} passes on
			// lastKey 10 or 4, while {3, 4, 15} has no alternate and needs exactly 15.
			case 4: {
				// alternate key code accepted for the same action
				int altKey = 0;
				switch (args[0]) {
					case 10:
						altKey = 4;
						break;
					case 11:
						altKey = 2;
						break;
					case 12:
						altKey = 6;
						break;
					case 13:
						altKey = 8;
						break;
					case 14:
						altKey = 5;
				}

				if (this.lastKey == args[0]) {
					found = true;
					this.lastKey = -1;
				} else if (altKey != 0 && this.lastKey == altKey) {
					found = true;
					this.lastKey = -1;
				}
				break;
			}
			// Format is {3, 5, unit, x, y, w, h}, for example {3, 5, -3, 240, 1632, 24, 24}. Ids
			// -2, -3 and -4 name the pet follower only while pet 0, 1 or 2 is selected; -1 is the
			// player.
			case 5: {
				SpriteAnimator unit = null;
				switch (args[0]) {
					case -4:
						if (Game.selectedPet != 2) {
							System.out.println("this unit is not exist");
						} else {
							unit = Game.petFollower;
						}
						break;
					case -3:
						if (Game.selectedPet != 1) {
							System.out.println("this unit is not exist");
						} else {
							unit = Game.petFollower;
						}
						break;
					case -2:
						if (Game.selectedPet != 0) {
							System.out.println("this unit is not exist");
						} else {
							unit = Game.petFollower;
						}
						break;
					case -1:
						unit = Game.player;
						break;
					default:
						if (Game.unitSlots[args[0]][1] == 1) {
							short slot = Game.unitSlots[args[0]][0];
							unit = Game.units[slot];
						} else {
							System.out.println("this unit is not exist");
						}
				}

				// Passes when the chosen unit's box test against the given rectangle succeeds.
				if (unit != null
						&& unit.collidesWithBox(
						0, args[1], args[2], args[3], args[4], false)) {
					found = true;
				}
				break;
			}
			// Form {3, 6, m} passes while Game.mode equals m.
			case 6:
				if (Game.mode == args[0]) {
					found = true;
				}
				break;
			case 7:
				if (Game.target.kind == 99) {
					found = true;
				}

				// True on map 99, and the result is inverted when args[0] is 1.
				if (args[0] == 1) {
					found = !found;
				}
				break;
			default:
				break;
		}
		this.lastKey = -1;
		return found;
	}

	/**
	 * Returns the values after the opcode and its target id. It returns null when there are none,
	 * for example {11, -1, 168} gives {168} and {26} gives null.
	 */
	private static int[] copyArgs(int[] command) {
		int count = command.length - 2;
		int[] args = null;
		if (count > 0) {
			args = new int[count];

			for (int index = 0; index < args.length; ++index) {
				args[index] = command[index + 2];
			}
		}

		return args;
	}

	/**
	 * Adds one entry to the target's queue. Commands for the same id share one ActorTask, so their
	 * work queues up in order instead of running side by side.
	 */
	private void addSubTask(int[] command) {
		int targetId = command[1];
		int taskType = 0;
		int[] args = copyArgs(command);
		// Converts the script opcode into the ActorTask type number. Unlisted opcodes would fall
		// back to type 0.
		switch (command[0]) {
			case 11:
				taskType = 0;
				break;
			case 12:
				taskType = 5;
				break;
			case 13:
				taskType = 4;
				break;
			case 14:
				taskType = 2;
				break;
			case 15:
				taskType = 3;
				break;
			case 18:
				taskType = 1;
		}

		ActorTask task = null;
		int exists = 0;

		// A linear search by target id. The first matching task is reused.
		for (int index = 0; index < this.subTasks.size(); ++index) {
			task = (ActorTask) this.subTasks.elementAt(index);
			if (targetId == ActorTask.getTargetId(task)) {
				exists = 1;
				break;
			}
		}

		if (exists == 0) {
			task = new ActorTask(this, targetId);
		}

		// The entry is queued before a new task is stored, so a task is never added to the list
		// while empty.
		task.enqueue(taskType, args);
		if (exists == 0) {
			this.subTasks.addElement(task);
		}

	}

	/**
	 * Steps each ActorTask once and drops the ones whose queues have emptied.
	 */
	private void updateSubTasks() {
		ActorTask task;

		for (int index = 0; index < this.subTasks.size(); ++index) {
			(task = (ActorTask) this.subTasks.elementAt(index))
					.execute();
			if (task.isEmpty()) {
				// Steps the index back after a removal, so the element that shifted into this
				// position is not skipped.
				this.subTasks.removeElementAt(index--);
			}
		}

	}

	/**
	 * Puts every header flag back to its value at construction, restores the key map, and leaves
	 * the runner idle with pc 0 and no pending script.
	 */
	public final void reset() {
		for (int index = 0; index < scriptDone.length; ++index) {
			int flag;
			if (scriptDone[index]) {
				flag = 0;
			} else {
				flag = 1;
			}

			scripts[index][0][2] = flag;
		}

		GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
		this.pc = 0;
		Game.scriptPending = false;
		this.controller.resetKeys();
	}

	/**
	 * Writes one int per script, in table order, holding the header flags only.
	 */
	public static void saveState(DataOutputStream stream) throws Exception {
		for (int index = 0; index < scripts.length; ++index) {
			stream.writeInt(scripts[index][0][2]);
		}

	}

	/**
	 * Reads back exactly what saveState wrote. The stream must hold scripts.length ints in the
	 * same order, or reading fails or the flags land on the wrong scripts.
	 */
	public static void loadState(DataInputStream stream) throws Exception {
		for (int index = 0; index < scripts.length; ++index) {
			scripts[index][0][2] = stream.readInt();
		}

	}

	/**
	 * Ends the current script without touching the flags. It is also called when {0} is reached
	 * with no subtasks left.
	 */
	public final void halt() {
		GameCanvas.keyCodeMap[0] = GameCanvas.buildKeyMap();
		this.pc = 0;
		Game.scriptPending = false;
	}

	/**
	 * Static accessors that give outside code the runner's controller and owner.
	 */
	public static GameScreen getController(ScriptRunner runner) {
		return runner.controller;
	}

	public static GameCanvas getOwner(ScriptRunner runner) {
		return runner.owner;
	}
}

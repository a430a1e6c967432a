import javax.microedition.lcdui.Graphics;

/**
 * One wrapped line of text built by ImageLoader.layoutText: a list of ops (0 = text, 1 = sprite,
 * 2 = colour) that draw() plays in order. texts, spriteIds and colors hold the op arguments in op
 * order; each starts null and grows by one per added op.
 */
public abstract class TextSegment {
	/** Width in pixels, as last computed by measure() or copied by copyFrom(). */
	public int width = 0;
	/**
	 * One string per text op, in op order; null until the first text op is added.
	 */
	public String[] texts = null;
	/**
	 * One sprite index per sprite op, parsed from the decimal id given to addSprite.
	 */
	public int[] spriteIds = null;
	/** One {r, g, b} row per colour op. */
	public int[][] colors = null;
	/**
	 * Kind of each op. Allocated here because copyFrom() copies into it element by element; it must
	 * hold every op of one wrapped line.
	 */
	public byte[] opKinds = new byte[64];
	/** Index of the last op in opKinds, or -1 when the segment is empty. */
	public int opCount = -1;

	/** Recomputes and returns width. */
	public abstract int measure();

	/** Makes this segment a copy of src that shares no arrays with it (opKinds is copied in place). */
	public abstract void copyFrom(TextSegment src);

	/**
	 * Appends a text op; like every add, it takes one of the 64 slots in opKinds.
	 */
	public abstract void addText(String text);

	/** The id is a decimal index into the owning loader's sprites. */
	public abstract void addSprite(String spriteId);

	/** The argument is "r\g\b" in decimal. */
	public abstract void addColor(String rgb);

	/** Draws the ops left to right with the top-left at (x, y). */
	public abstract void draw(Graphics g, int x, int y);
}

/*
 * Wraps one MIDP Image, which is obtained through Game.openImage, decoded from bytes, or created
 * mutable and filled with one color. It draws the image whole, with a transform, or in part. width
 * and height mirror the image and are 0 when loading fails. A static flag shared by all instances
 * makes the first draw set the canvas clip to the full 240x320 screen, unless setClipRegion ran
 * first; after that, draws leave the clip alone.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage {
	public int width = 0;
	public int height = 0;
	private Image image = null;
	public String sourceName = null;
	private Graphics imageGraphics = null;
	/**
	 * Shared by every image. The first draw before any setClipRegion sets the clip to the full
	 * 240x320 screen.
	 */
	private static boolean clipApplied = false;

	public SpriteImage(String filename) {
		loadImage(filename);
	}

	public SpriteImage(int width, int height, int color) {
		createFilled(width, height, color);
	}

	public SpriteImage(byte[] data) {
		this.image = Image.createImage(data, 0, data.length);
		this.sourceName = null;
		this.width = this.image.getWidth();
		this.height = this.image.getHeight();
	}

	/**
	 * On failure the method logs the name, leaves image null and the size zero, and returns false.
	 */
	private boolean loadImage(String filename) {
		this.image = Game.openImage(filename);

		if (this.image == null) {
			this.width = 0;
			this.height = 0;
			this.sourceName = null;
			Game.log("file: " + filename + " load fail." );
			return false;
		}

		this.width = this.image.getWidth();
		this.height = this.image.getHeight();
		this.sourceName = filename;
		return true;
	}

	private void createFilled(int width, int height, int fillColor) {
		this.image = Image.createImage(width, height);
		this.imageGraphics = this.image.getGraphics();
		this.imageGraphics.setColor(fillColor);
		this.imageGraphics.fillRect(0, 0, width, height);

		this.width = width;
		this.height = height;
		this.sourceName = null;
	}

	/**
	 * Images decoded from bytes are immutable in MIDP, and getGraphics throws for them.
	 */
	public final Graphics getGraphics() {
		return this.image.getGraphics();
	}

	public final void draw(Graphics canvas, int x, int y, int anchorPoint) {
		if (!clipApplied) {
			canvas.setClip(0, 0, 240, 320);
			clipApplied = true;
		}
		canvas.drawImage(image, x, y, anchorPoint);

	}

	public final void drawTransformed(Graphics canvas, int x, int y,
			int transform) {
		if (!clipApplied) {
			canvas.setClip(0, 0, 240, 320);
			clipApplied = true;
		}
		
		// Transform 0 is TRANS_NONE, so plain drawImage gives the same picture.
		if (transform == 0) {
			canvas.drawImage(image, x, y, 0);
			return;
		}
		canvas.drawRegion(image, 0, 0, width, height, transform, x, y, 0);
	}

	public final void drawRegion(Graphics canvas, int x, int y, int regionX,
			int regionY, int regionWidth, int regionHeight, int transform) {
		if (!clipApplied) {
			canvas.setClip(0, 0, 240, 320);
			clipApplied = true;
		}
		
		// A region partly outside the image makes drawRegion throw, and the catch clips the region
		// to the image, shifting the destination by the amount cut off. For example, regionX -5
		// with width 20 at x 100 becomes regionX 0, width 15, x 105. A region wholly outside the
		// image returns without drawing.
		try {
			canvas.drawRegion(image, regionX, regionY, regionWidth,
					regionHeight, transform, x, y, 0);
		} catch (Exception e) {
			Game.log("Image: " + sourceName + " region out of side.");
			// Clamp the region to the image bounds and draw again
			if (regionX < 0) {
				regionWidth += regionX;
				if (regionWidth <= 0)
					return;
				x -= regionX;
				regionX = 0;
				if (regionWidth > this.image.getWidth())
					regionWidth = this.image.getWidth();
			} else {
				if (regionWidth <= 0
						|| regionX >= this.image.getWidth())
					return;
				if (regionWidth + regionX > this.image.getWidth())
					regionWidth = this.image.getWidth() - regionX;
			}

			if (regionY < 0) {
				regionHeight += regionY;
				if (regionHeight <= 0)
					return;
				y -= regionY;
				regionY = 0;
				if (regionHeight > this.image.getHeight())
					regionHeight = this.image.getHeight();
			} else {
				if (regionHeight <= 0
						|| regionY >= this.image.getHeight())
					return;
				if (regionHeight + regionY > this.image.getHeight())
					regionHeight = this.image.getHeight() - regionY;
			}
			canvas.drawRegion(this.image, regionX, regionY, regionWidth, regionHeight,
					transform, x, y, 0);
		}
	}

	/**
	 * Sets the shared flag, so the draws that follow keep this clip.
	 */
	public static void setClipRegion(Graphics canvas, int x, int y, int width,
			int height) {
		clipApplied = true;
		canvas.setClip(x, y, width, height);
	}
}

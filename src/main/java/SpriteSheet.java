/*
 * Loads a sprite sheet resource from /res/<name>.spk and draws its parts with any of eight
 * transforms. parse checks a two-byte header and a format byte: one format reads layout tables and
 * then images, the other reads the tables only. readTables fills rectTable, partTable and
 * frameRefs. drawFrame cuts a rectangle out of images[0], while drawLazyFrame uses the record's
 * first field as an image index and builds that image from rawImages on first use. Both place the
 * piece by mirroring its offsets for the requested transform and combine transforms through
 * transformTable.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet {
    /** 部件自身变换与绘制变换组合后得到的变换表。 */
    public static final byte[][] transformTable;
    /**
     * Each row is x, y, width and height of a source area in images[0], as drawFrame reads it; not
     * filled when packed is set.
     */
    public short[][] rectTable;
    /**
     * Per-part row: three record counts, then the records they count, in the layout readTables
     * describes.
     */
    public short[][] partTable;
    public int rectCount;
    public int partCount;
    public SpriteImage[] images;
    /**
     * Set from the first table byte; when set, no rectangle data is read.
     */
    public boolean packed;
    public byte[][] rawImages;
    /**
     * Indices whose images a non-eager parse left as raw bytes, in load order.
     */
    public short[] lazyIndices;
    public short[][] frameRefs;
    public int frameRefCount;

    /**
     * A missing resource yields a null stream whose first read throws, so it also ends in the log
     * message below.
     */
    public SpriteSheet(final String name) {
        this.packed = false;
        this.images = null;
        this.rawImages = null;
        this.lazyIndices = null;
        final InputStream resourceAsStream = this.getClass().getResourceAsStream("/res/" + name + ".spk");
        if (!this.parse(new DataInputStream(resourceAsStream), true)) {
            Game.log("spritex (" + name + ") load failed.");
        }
    }

    private boolean parse(final DataInputStream dataInputStream, final boolean eager) {
        try {
            // A header mismatch, an unknown format byte or any read exception returns false.
            if (dataInputStream.readByte() != 115 || dataInputStream.readByte() != 112) {
                return false;
            }
            switch (dataInputStream.readByte()) {
                case 107: {
                    this.readTables(dataInputStream);
                    if (dataInputStream.readBoolean()) {
                        final short paletteSize;
                        byte[][] palette;
                        // A palette count of 0 or less leaves palette null; each entry is three
                        // bytes.
                        if ((paletteSize = dataInputStream.readShort()) > 0) {
                            palette = new byte[paletteSize][];
                            for (int i = 0; i < palette.length; ++i) {
                                palette[i] = new byte[] { dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte() };
                            }
                        }
                        else {
                            palette = null;
                        }
                        final short imageCount = dataInputStream.readShort();
                        final short firstImage = dataInputStream.readShort();
                        // With imageCount 3 and firstImage 2 the array has 5 slots and slots 2 to
                        // 4 are filled, so indices match the numbering in the file.
                        this.images = new SpriteImage[imageCount + firstImage];
                        // Image slots below firstImage are never filled here and stay null.
                        if (eager) {
                            for (short n = firstImage; n < this.images.length; ++n) {
                                // In eager mode the per-image flag is read and ignored, keeping
                                // the stream aligned, and every image is decoded now.
                                dataInputStream.readBoolean();
                                this.images[n] = Game.readSprite(dataInputStream, palette);
                            }
                            break;
                        }
                        this.rawImages = new byte[this.images.length][];
                        for (short j = firstImage; j < this.rawImages.length; ++j) {
                            // Flag true decodes the image now; false keeps its raw bytes for
                            // drawLazyFrame and records the index.
                            if (dataInputStream.readBoolean()) {
                                this.images[j] = Game.readSprite(dataInputStream, palette);
                                this.rawImages[j] = null;
                            }
                            else {
                                this.lazyIndices = appendIndex(this.lazyIndices, j);
                                this.rawImages[j] = Game.readRawImage(dataInputStream, palette);
                            }
                        }
                        break;
                    }
                    else {
                        final short imageCount;
                        // A count of exactly 1 means a single image follows with no firstImage
                        // field and no flag.
                        if ((imageCount = dataInputStream.readShort()) != 1) {
                            final short firstImage = dataInputStream.readShort();
                            this.images = new SpriteImage[imageCount + firstImage];
                            if (eager) {
                                for (short n2 = firstImage; n2 < this.images.length; ++n2) {
                                    dataInputStream.readBoolean();
                                    this.images[n2] = Game.readSprite(dataInputStream, null);
                                }
                            }
                            else {
                                this.rawImages = new byte[this.images.length][];
                                for (short k = firstImage; k < this.rawImages.length; ++k) {
                                    if (dataInputStream.readBoolean()) {
                                        this.images[k] = Game.readSprite(dataInputStream, null);
                                        this.rawImages[k] = null;
                                    }
                                    else {
                                        this.lazyIndices = appendIndex(this.lazyIndices, k);
                                        this.rawImages[k] = Game.readRawImage(dataInputStream, null);
                                    }
                                }
                            }
                        }
                        else {
                            this.images = new SpriteImage[] { Game.readSprite(dataInputStream, null) };
                            break;
                        }
                        break;
                    }
                }
                case 114: {
                    // Tables only; images stays null.
                    this.readTables(dataInputStream);
                    break;
                }
                default: {
                    return false;
                }
            }
            dataInputStream.close();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads three tables in order. partTable rows start with counts b, b2 and b3, followed by b
     * records of three shorts and a byte, b2 of four shorts and b3 of two shorts, so counts 2, 1,
     * 0 give 3 + 8 + 4 = 15 slots. frameRefs rows hold a count, one byte, then that many shorts. A
     * read exception is printed here and not passed on to parse.
     */
    private void readTables(final DataInputStream dataInputStream) {
        try {
            this.packed = (dataInputStream.readByte() == 84);
            // The count is read in both modes; only the rectangle data is skipped when packed.
            this.rectCount = dataInputStream.readShort();
            if (!this.packed) {
                this.rectTable = new short[this.rectCount][4];
                for (int i = 0; i < this.rectCount; ++i) {
                    this.rectTable[i][0] = dataInputStream.readShort();
                    this.rectTable[i][1] = dataInputStream.readShort();
                    this.rectTable[i][2] = dataInputStream.readShort();
                    this.rectTable[i][3] = dataInputStream.readShort();
                }
            }
            this.partCount = dataInputStream.readShort();
            this.partTable = new short[this.partCount][];
            for (int j = 0; j < this.partCount; ++j) {
                final byte b = dataInputStream.readByte();
                final byte b2 = dataInputStream.readByte();
                final byte b3 = dataInputStream.readByte();
                this.partTable[j] = new short[3 + b * 4 + b2 * 4 + b3 * 2];
                this.partTable[j][0] = b;
                this.partTable[j][1] = b2;
                this.partTable[j][2] = b3;
                int n = 3;
                for (int k = 0; k < b; ++k) {
                    this.partTable[j][0 + n] = dataInputStream.readShort();
                    this.partTable[j][1 + n] = dataInputStream.readShort();
                    this.partTable[j][2 + n] = dataInputStream.readShort();
                    this.partTable[j][3 + n] = dataInputStream.readByte();
                    n += 4;
                }
                for (int l = 0; l < b2; ++l) {
                    this.partTable[j][0 + n] = dataInputStream.readShort();
                    this.partTable[j][1 + n] = dataInputStream.readShort();
                    this.partTable[j][2 + n] = dataInputStream.readShort();
                    this.partTable[j][3 + n] = dataInputStream.readShort();
                    n += 4;
                }
                for (int n2 = 0; n2 < b3; ++n2) {
                    this.partTable[j][0 + n] = dataInputStream.readShort();
                    this.partTable[j][1 + n] = dataInputStream.readShort();
                    n += 2;
                }
            }
            this.frameRefCount = dataInputStream.readShort();
            this.frameRefs = new short[this.frameRefCount][];
            for (int n3 = 0; n3 < this.frameRefCount; ++n3) {
                final byte b4 = dataInputStream.readByte();
                this.frameRefs[n3] = new short[2 + b4];
                this.frameRefs[n3][0] = b4;
                this.frameRefs[n3][1] = dataInputStream.readByte();
                int n4 = 2;
                for (int n5 = 0; n5 < b4; ++n5) {
                    this.frameRefs[n3][n4] = dataInputStream.readShort();
                    ++n4;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws one first-kind record of part n3 at (n, n2) with draw transform n4; n5 is the slot
     * where the record starts, 3 for the first record and 7 for the second. The record gives rect
     * index, x offset, y offset and the part's own transform.
     */
    public final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6 = 0;
        int n7 = 0;
        final short n8 = this.partTable[n3][0 + n5];
        final short n9 = this.partTable[n3][3 + n5];
        final short n10 = this.partTable[n3][1 + n5];
        final short n11 = this.partTable[n3][2 + n5];
        final short n12 = this.rectTable[n8][0];
        final short n13 = this.rectTable[n8][1];
        final short n14 = this.rectTable[n8][2];
        final short n15 = this.rectTable[n8][3];
        short n16;
        short n17;
        // Part transforms above 3 swap width and height, so n16 and n17 are the width and height
        // as drawn.
        if (n9 > 3) {
            n16 = n15;
            n17 = n14;
        }
        else {
            n16 = n14;
            n17 = n15;
        }
        // Each case mirrors the offsets through the anchor. Case 1 flips vertically: with n2 100,
        // y offset 5 and drawn height 20 the piece starts at 100 - (20 + 5 - 1) = 76 and ends at
        // 95, the mirror of rows 105 to 124. Case 2 flips horizontally, case 3 both, and cases 4
        // to 7 swap the x and y offsets first.
        switch (n4) {
            case 0: {
                // Transform 0 keeps the offsets and the part's own transform, matching
                // transformTable[n9][0] = n9, so no lookup is needed.
                this.images[0].drawRegion(graphics, n10 + n, n11 + n2, n12, n13, n14, n15, n9);
                return;
            }
            case 1: {
                n6 = n + n10;
                n7 = n2 - (n17 + n11 - 1);
                break;
            }
            case 2: {
                n6 = n - (n16 + n10 - 1);
                n7 = n2 + n11;
                break;
            }
            case 3: {
                n6 = n - (n16 + n10 - 1);
                n7 = n2 - (n17 + n11 - 1);
                break;
            }
            case 4: {
                n6 = n + n11;
                n7 = n2 + n10;
                break;
            }
            case 5: {
                n6 = n - (n17 + n11 - 1);
                n7 = n2 + n10;
                break;
            }
            case 6: {
                n6 = n + n11;
                n7 = n2 - (n16 + n10 - 1);
                break;
            }
            case 7: {
                n6 = n - (n17 + n11 - 1);
                n7 = n2 - (n16 + n10 - 1);
                break;
            }
        }
        this.images[0].drawRegion(graphics, n6, n7, n12, n13, n14, n15, SpriteSheet.transformTable[n9][n4]);
    }

    /**
     * Places pieces as drawFrame does, but the record's first field is an image index and the
     * whole image is drawn, its own width and height taking the place of a rectangle.
     */
    public final void drawLazyFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6 = 0;
        int n7 = 0;
        final short n8 = this.partTable[n3][0 + n5];
        // Builds the image from its raw bytes on first draw and keeps it, so later draws reuse it.
        if (this.images[n8] == null) {
            this.images[n8] = new SpriteImage(this.rawImages[n8]);
        }
        final short n9 = this.partTable[n3][3 + n5];
        final short n10 = this.partTable[n3][1 + n5];
        final short n11 = this.partTable[n3][2 + n5];
        int n12;
        int n13;
        if (n9 > 3) {
            n12 = this.images[n8].height;
            n13 = this.images[n8].width;
        }
        else {
            n12 = this.images[n8].width;
            n13 = this.images[n8].height;
        }
        switch (n4) {
            case 0: {
                this.images[n8].drawTransformed(graphics, n10 + n, n11 + n2, n9);
                return;
            }
            case 1: {
                n6 = n + n10;
                n7 = n2 - (n13 + n11 - 1);
                break;
            }
            case 2: {
                n6 = n - (n12 + n10 - 1);
                n7 = n2 + n11;
                break;
            }
            case 3: {
                n6 = n - (n12 + n10 - 1);
                n7 = n2 - (n13 + n11 - 1);
                break;
            }
            case 4: {
                n6 = n + n11;
                n7 = n2 + n10;
                break;
            }
            case 5: {
                n6 = n - (n13 + n11 - 1);
                n7 = n2 + n10;
                break;
            }
            case 6: {
                n6 = n + n11;
                n7 = n2 - (n12 + n10 - 1);
                break;
            }
            case 7: {
                n6 = n - (n13 + n11 - 1);
                n7 = n2 - (n12 + n10 - 1);
                break;
            }
        }
        this.images[n8].drawTransformed(graphics, n6, n7, SpriteSheet.transformTable[n9][n4]);
    }

    /**
     * Returns a new array one longer with n at the end, or a one-element array when array is null;
     * each call copies the whole array.
     */
    private static short[] appendIndex(final short[] array, final short n) {
        if (array == null) {
            return new short[] { n };
        }
        final short[] grown = new short[array.length + 1];
        for (int i = 0; i < array.length; ++i) {
            grown[i] = array[i];
        }
        grown[array.length] = n;
        return grown;
    }

    static {
        // Row is the part's own transform, column the draw transform; row 0 and column 0 leave the
        // other unchanged, and part transform 1 drawn with 2 gives transformTable[1][2] = 3. Each
        // row is a permutation of 0 to 7.
        transformTable = new byte[][] { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 0, 3, 2, 5, 4, 7, 6 }, { 2, 3, 0, 1, 6, 7, 4, 5 }, { 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 6, 5, 7, 0, 2, 1, 3 }, { 5, 7, 4, 6, 1, 3, 0, 2 }, { 6, 4, 7, 5, 2, 0, 3, 1 }, { 7, 5, 6, 4, 3, 1, 2, 0 } };
    }
}

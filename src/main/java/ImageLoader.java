/*
 * Loads a dialogue script from a resource, wraps each page of text into width-limited lines made
 * of text runs, inline sprites and colour changes, and paints them into a panel with a typewriter
 * reveal. The constructor reads the script, then computes the panel geometry, then lays out the
 * first page. After that, each paint draws the panel and moves the reveal one step, and tick
 * either completes the current screenful or moves to the next one, returning true when no page is
 * left. A page's lines are grouped into screenfuls of `columns` lines in the rows grid, and
 * rowIndex, column and revealed track progress through it. The static defaultSprite must be set
 * before construction, and the public sprites array before any page containing sprite ids is laid
 * out.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /**
     * Speaker names indexed by page type: header entries come first, paired by index with icons,
     * then names first met in the dialogue.
     */
    private String[]      labels           = null;
    /**
     * Dialogue text per page, index-aligned with pageTypes.
     */
    private String[]               texts               = null;
    /**
     * One image per header entry. icons[i] belongs to labels[i], so speakers added from the
     * dialogue have no icon.
     */
    private SpriteImage[]                  icons           = null;
    /**
     * Per page: -1 for a page with no speaker, -2 for the shaking page written as '*', otherwise
     * an index into labels.
     */
    private byte[]             pageTypes           = null;
    /**
     * In MIDP, Font.getFont(0, 0, 8) is the system face, plain style, small size.
     */
    private Font       font                = Font.getFont(0, 0, 8);
    /**
     * Pixel width of the line now being revealed. The reveal moves to the next line once revealed
     * exceeds it.
     */
    private int            segmentWidth;
    /**
     * rows[r][c] is line c of screenful r of the current page. Only the last screenful can have
     * null cells.
     */
    private TextSegment[][]                rows                = null;
    /**
     * Left x of every line on the current page. On speaker pages it starts after the name.
     */
    private int                            textX;
    /**
     * Y of the first line of a screenful. Line c is drawn lineHeight * c below it.
     */
    private int                            footerY;
    /**
     * Pixel width of the current line shown so far.
     */
    private int                            revealed;
    /**
     * Index, within the current screenful, of the line being revealed.
     */
    private int                            column;
    /**
     * Lines per screenful. It starts as maxLines, but the side layout may raise it to fill the
     * icon height.
     */
    private int                            columns;
    private int                            pageIndex;
    /**
     * Index of the screenful of rows now shown.
     */
    private int                            rowIndex;
    /**
     * Font height plus a 1-pixel gap. The byte cast keeps it correct only for font heights up to
     * 126.
     */
    private int                            lineHeight          = (byte)(this.font.getHeight() + 1);
    private int                            startX;
    private int                            startY;
    /**
     * Screen width. nextPage subtracts margins from it before layout.
     */
    private int                            wrapWidth;
    private int                            panelHeight;
    /**
     * labelX is fixed; labelY is recomputed by measureItem for each speaker page.
     */
    private int                            labelX;
    private int                            labelY;
    /**
     * Size of icons[0]. The side layout uses it for the geometry of every speaker.
     */
    private int                            firstIconWidth;
    private int                            firstIconHeight;
    /**
     * Pixels uncovered per paint during the reveal.
     */
    private int revealStep;
    private Image background;
    /**
     * Black fill plus the background, composed once in the constructor when usePanel is set.
     */
    private Image panelImage;
    /**
     * True when the whole current screenful is shown: paint then draws every line unclipped, and
     * the next tick moves on.
     */
    private boolean                 revealing;
    private boolean                 usePanel;
    /**
     * Paints left in the shake effect, set to 10 when a -2 page is loaded.
     */
    private byte              shakeTicks          = 0;
    /**
     * When true, startY is 0; otherwise the panel sits against the bottom of the 320-pixel screen.
     */
    private boolean bottomAligned;
    private boolean hasIcons;
    private boolean sideLayout;
    /**
     * Images for inline sprite ids, indexed directly by the id.
     */
    public  SpriteImage[]           sprites             = null;
    /**
     * Every distinct sprite id found in the script, in order of first appearance.
     */
    public  int[]                   selectedIds         = null;
    private int               baseIndex           = 0;
    /**
     * Colour of the speaker name.
     */
    private int                highlightColor      = 0xFFFF00;
    /**
     * Only the length (6) of this table is read in this file, as a pixel margin around the line
     * block and beside no-speaker lines.
     */
    private int[] colorTable          = new int[] { 0, 196864, 9065735, 16771927, 7755288, 10055967 };
    
    /**
     * Drawn at the panel origin on every paint. Without the side layout it also sets the panel
     * height.
     */
    public static SpriteImage defaultSprite  = null;

    /**
     * Leaves every field at its initial value; paint and tick need the state built by the other
     * constructor.
     */
    public  ImageLoader() {}
    /**
     * The script is loaded first because hasIcons, icons and labels feed the geometry. The panel
     * is then sized and placed, the backdrop is composed when usePanel is set, and the first page
     * is laid out. maxLines is the requested number of lines per screenful.
     */
    public ImageLoader(String convoFile, int maxLines, boolean usePanel, Image background, boolean bottomAligned, boolean sideLayout) {
		// Resource paths are absolute under /res/.
		loadScript("/res/" + convoFile);
		this.sideLayout = sideLayout;
		// The side layout sizes itself from icons[0], so without header icons it is turned off.
		if(hasIcons) {
			this.firstIconWidth  = this.icons[0].width;
			this.firstIconHeight = this.icons[0].height;
			if(this.sideLayout) {
			}
		}
		else {
			this.sideLayout = false;
		}
		this.usePanel      = usePanel;
		this.columns       = maxLines;
		this.background    = background;
		this.bottomAligned = bottomAligned;

		// All geometry here assumes a 240 by 320 screen.
		this.startX = 0;
      this.wrapWidth = 240;
      this.labelX = 16 + 1;
      if(this.sideLayout) {
    	  /** Use the number of rows we have... 
    	   * If fewer than max, then shift things down... */
    	  if((this.lineHeight * this.columns) >= (this.firstIconHeight + 2 + this.lineHeight)) {
        	  this.panelHeight = (this.lineHeight * this.columns) + (this.colorTable.length + 1 << 1);
        	  this.startY = (this.bottomAligned) ? 0 : 320 - this.panelHeight;
        	  this.footerY = this.startY + (this.colorTable.length + 1);
    	  }
    	  else {
    		  // The icon plus one label line is taller than the requested lines, so the panel
    		  // grows to hold them. columns becomes the number of whole lines that fit, with half
    		  // the leftover pixels added above. Example: icon height 48 and lineHeight 15 give a
    		  // 65-pixel block, panelHeight 79, columns 4 and footerY startY + 7 + (65 % 15 = 5) /
    		  // 2 = startY + 9.
    		  this.panelHeight = (this.firstIconHeight + 2 + this.lineHeight) + (this.colorTable.length + 1 << 1);
        	  this.startY = (this.bottomAligned) ? 0 : 320 - this.panelHeight;
    		  this.columns = (this.firstIconHeight + 2 + this.lineHeight) / this.lineHeight;
    		  this.footerY = this.startY + (this.colorTable.length + 1) + (((firstIconHeight + 2 + this.lineHeight) % this.lineHeight) >> 1);
    	  }
      }
      else {
    	  // Without the side layout the panel is exactly as tall as defaultSprite, so that sprite
    	  // must be assigned before construction.
    	  this.panelHeight = defaultSprite.height;
      	  this.startY      = (this.bottomAligned) ? 0 : 320 - this.panelHeight;
    	  this.footerY = this.startY + 10 + 1;
      }
      this.revealStep = 6;
    	

      // paint copies this image each frame instead of drawing the background. Its height covers
      // the area above the panel plus 5 pixels of overlap, or the whole screen when bottomAligned.
      if(this.usePanel) {
    	  this.panelImage = Image.createImage(240, (this.bottomAligned) ? 320 : 320 - this.panelHeight + 5);
    	  Graphics graphics = this.panelImage.getGraphics();
    	  graphics.setColor(0x000000);
    	  graphics.fillRect(0, 0, this.panelImage.getWidth(), this.panelImage.getHeight());
    	  if(this.background != null) {
    		  graphics.drawImage(this.background, 0, 0, Graphics.TOP|Graphics.LEFT);
    	  }
      }

      // nextPage pre-increments, so starting at -1 loads page 0.
      this.pageIndex = -1;
      this.nextPage();
   }
    
    /**
     * Returns the pixel width reserved for the current page's speaker name and, as a side effect,
     * sets labelY. It is only meaningful when the current page type is a label index, not -1 or
     * -2. In the side layout with an icon, the width is at least the icon width and the name sits
     * below the icon, centred in what remains after the margins, the icon and one line. Otherwise
     * the name is centred vertically in the panel.
     */
    private int measureItem() {
        int width = this.font.stringWidth(this.labels[this.pageTypes[this.pageIndex]]);
        if(this.sideLayout && this.pageTypes[this.pageIndex] < this.icons.length) {
      	  	if(width < this.firstIconWidth) {
      	  		width = this.firstIconWidth;
      	  	}
      	  	// Example: panelHeight 79, icon height 48 and lineHeight 15 give labelY = startY + 6 +
      	  	// 48 + ((79 - 14 - 48 - 15) >> 1) = startY + 55.
      	  	this.labelY = this.startY + this.colorTable.length + 
      	  				  this.firstIconHeight +
      	  				  (((this.panelHeight - ((this.colorTable.length + 1) << 1) - this.firstIconHeight - this.lineHeight) >> 1));
        }
        else {
    	  	this.labelY = this.startY + ((this.panelHeight - this.lineHeight) >> 1);
        }
        return width;
    }
    
    /**
     * Moves to the next page and lays its text out into the rows grid, resetting the reveal to the
     * first line of the first screenful. It returns true only when no page is left; pageIndex then
     * equals pageTypes.length, so paint must not be called again.
     */
    private boolean nextPage() {
        this.pageIndex++;
        if(this.pageIndex < this.pageTypes.length) {
            // A -2 page starts a 10-paint shake, which paint counts down.
            if(this.pageTypes[this.pageIndex] == -2) {
                this.shakeTicks = 10;
            }
            
            if(this.pageTypes[this.pageIndex] == -1 || this.pageTypes[this.pageIndex] == -2) {
                this.rowIndex = 0;
                // Pages without a speaker use an 8-pixel margin (colorTable.length + 2) on each
                // side, so lines wrap at 240 - 16 = 224.
                this.textX = (this.colorTable.length + 2);
                this.revealed = 0;
                this.column = 0;
                this.revealing = false;
                TextSegment[] tempRow = this.layoutText(this.texts[this.pageIndex], this.wrapWidth - ((this.colorTable.length + 2) << 1));
                // Rounds up to whole screenfuls. Example: 7 lines with columns 3 give 7 / 3 + 1 =
                // 3 screenfuls, the last holding one line and two nulls.
                this.rows = new TextSegment[tempRow.length / this.columns + ((tempRow.length % this.columns == 0) ? 0 : 1)][this.columns];
                for(int lineIndex = 0, row = 0; row < this.rows.length; ++row) {
                    for(int col = 0; col < this.columns; ++col) {
                        // Lines fill the grid row by row. The method returns as soon as the last
                        // line is placed, leaving the remaining cells of the final screenful null.
                        this.rows[row][col] = tempRow[lineIndex];
                        if(++lineIndex >= tempRow.length) {
                            // Seeds the reveal with the width of the first line.
                            this.segmentWidth = this.rows[0][0].measure();
                            return false;
                        }
                    }
                }
            }
            else {
                this.rowIndex = 0;
                // The name width plus 40 pixels comes off the wrap width, and text starts at name
                // width + 24, so the right edge of text stays at or left of x 224. Example: a
                // 30-pixel name gives a wrap of 170 from x 54.
                int rowWidth = this.wrapWidth - (this.measureItem() + 32 + 8);
                this.textX = this.measureItem() + 16 + 2*4;
                this.revealed = 0;
                this.column = 0;
                this.revealing = false;
                TextSegment[] tempRow = this.layoutText(this.texts[this.pageIndex], rowWidth);
                this.rows = new TextSegment[tempRow.length / this.columns + ((tempRow.length % this.columns == 0) ? 0 : 1)][this.columns];
                for(int lineIndex = 0, row = 0; row < this.rows.length; ++row) {
                    for(int col = 0; col < this.columns; ++col) {
                        this.rows[row][col] = tempRow[lineIndex];
                        if(++lineIndex >= tempRow.length) {
                            this.segmentWidth = this.rows[0][0].measure();
                            return false;
                        }
                    }
                }
            }
        }
        else {
            return true;
        }
        return false;
    }

    /**
     * Draws the backdrop (the composed panel image, or the raw background if set), then
     * defaultSprite at the panel origin, then the current screenful, plus the icon and name on
     * speaker pages. drawRows advances the reveal and the -2 case counts down the shake, so each
     * call also moves the animation one step.
     */
    public final void paint(Graphics g) {
    	// Starts from a full-screen clip because drawRows narrows the clip while revealing.
    	SpriteImage.setClipRegion(g, 0, 0, 240, 320);
        if(this.usePanel) {
        	this.panelImage.getGraphics();
        }
        switch(this.pageTypes[this.pageIndex]) {
        case -2: //Shout
        	if(this.usePanel) {
        		g.drawImage(this.panelImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        	}
        	else {
        		if(this.background != null) {
        			g.drawImage(this.background, 0, 0, Graphics.TOP|Graphics.LEFT);
        		}
        	}
        	// Odd counts raise the panel by 4 pixels, so from 10 the offsets run 0, 4, 0, 4 and
        	// the count stops at 0. The lines follow the panel only while the decremented count is
        	// above 0. On the last shaken frame (count 1) the panel is raised but the lines are
        	// not.
        	int yShake = (shakeTicks % 2) << 2;
        	if(shakeTicks > 0) --shakeTicks;
        	
        	drawCursor(g, this.startX, this.startY - yShake);
        	
        	this.drawRows(g, (shakeTicks > 0) ? this.footerY - yShake : this.footerY);
        	return;
        	
        // A page with no speaker: no icon or name is drawn.
        case -1:
        	if(this.usePanel) {
        		g.drawImage(this.panelImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        	}
        	else {
        		if(this.background != null) {
        			g.drawImage(this.background, 0, 0, Graphics.TOP|Graphics.LEFT);
        		}
        	}
        	
        	drawCursor(g, this.startX, this.startY);

        	this.drawRows(g, this.footerY);
        	return;

        default:
        	if(this.usePanel) {
        		g.drawImage(this.panelImage, 0, 0, Graphics.TOP|Graphics.LEFT);
        	}
        	else {
        		if(this.background != null) {
        			g.drawImage(this.background, 0, 0, Graphics.TOP|Graphics.LEFT);
        		}
        	}
        	
        	drawCursor(g, this.startX, this.startY);
        	
        	byte pageType = this.pageTypes[pageIndex];
        	// Only header speakers have icons; an index at or past icons.length is a speaker first
        	// met in the dialogue.
        	if(this.hasIcons && pageType < this.icons.length && this.icons[pageType] != null) {
        		// The icon's bottom-right corner is anchored at the right screen edge on the panel
        		// top, so it sits just above the panel.
        		this.icons[(pageType)].draw(g, 240, this.startY, Graphics.RIGHT|Graphics.BOTTOM);
        	}
        	// The name uses the highlight colour; drawRows then sets its own colour for the lines.
        	g.setColor(this.highlightColor);
            g.drawString(this.labels[pageType], this.labelX, this.labelY, Graphics.LEFT|Graphics.TOP);
        	this.drawRows(g, this.footerY);
        }
        return;
    }

    /**
     * If the current screenful is still being revealed, the first call just finishes it, and the
     * next paint shows every line. A later call moves to the following screenful, or to the next
     * page after the last one. It returns true only when the script has no page left.
     */
    public final boolean tick() {
        if(this.revealing) {
        	++this.rowIndex;
            if(this.rowIndex < this.rows.length) {
                this.revealing = false;
                this.revealed = 0;
                this.column = 0;
                // The new screenful's first line needs its own width before the reveal resumes.
                this.segmentWidth = this.rows[this.rowIndex][this.column].measure();
                return false;
            }
            return this.nextPage();
        }
        // Skips the rest of the typewriter effect for this screenful.
        this.revealing = true;
        return false;
    }

    /**
     * Draws the current screenful from rowY down, one line per lineHeight, and steps the reveal.
     * Colour ops inside a segment set g's colour directly, so a colour carries on to the following
     * lines within one call.
     */
    private void drawRows(Graphics g, int rowY) {
    	// A new screenful starts in the last colour set on the previous screenful's final line.
    	// Earlier screenfuls are always full, so that cell is never null. The first screenful
    	// starts white.
    	if(this.rowIndex > 0 && this.rows[this.rowIndex - 1][this.columns - 1].colors != null) {
    		g.setColor(
    			this.rows[this.rowIndex - 1][this.columns - 1].colors[this.rows[this.rowIndex - 1][this.columns - 1].colors.length - 1][0],
    			this.rows[this.rowIndex - 1][this.columns - 1].colors[this.rows[this.rowIndex - 1][this.columns - 1].colors.length - 1][1],
    			this.rows[this.rowIndex - 1][this.columns - 1].colors[this.rows[this.rowIndex - 1][this.columns - 1].colors.length - 1][2]
    		);
    	}
    	else {
    		g.setColor(0xFFFFFF);
    	}
    	
        // The whole screenful is visible. The final screenful may hold null cells, which are
        // skipped.
        if(this.revealing) {
            for(int col = 0; col < this.columns; ++col) {
                if(this.rows[this.rowIndex][col] != null) {
                    this.rows[this.rowIndex][col].draw(g, this.textX, rowY + this.lineHeight * col);
                }
            }
        }
        else {
            // Rows above the one being revealed are drawn in full
            for(int col = 0; col < this.columns && col != this.column; ++col) {
                this.rows[this.rowIndex][col].draw(g, this.textX, rowY + this.lineHeight * col);
            }
            // Clips to the revealed width so that only the left part of the current line shows.
            g.setClip(this.textX, rowY + this.lineHeight * this.column, this.revealed, this.lineHeight);
            this.rows[this.rowIndex][this.column].draw(g, this.textX, rowY + this.lineHeight * this.column);
            this.revealed += this.revealStep;
            // Example: a 40-pixel line is drawn with clip widths 0, 6, ..., 36. After the seventh
            // paint revealed is 42 > 40, so the reveal moves to the next line, or marks the
            // screenful shown if no further non-null line exists.
            if(this.revealed > this.segmentWidth) {
                ++this.column;
                if(this.column >= this.columns) {
                    this.revealing = true;
                } else if(this.rows[this.rowIndex][this.column] == null) {
                    this.revealing = true;
                } else {
                    this.segmentWidth = this.rows[this.rowIndex][this.column].measure();
                    this.revealed = 0;
                }
            }
        }
        // Restores the full-screen clip for the caller.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Reads the resource as 2-byte big-endian chars through DataInputStream.readChar: one
     * discarded char, then the header, then one page per line ending in CR LF. An IOException ends
     * reading silently and keeps whatever pages were parsed.
     */
    private void loadScript(String script) {
        Object temp = new Object();
        InputStream is = temp.getClass().getResourceAsStream(script);
        DataInputStream dis = new DataInputStream(is);
        
        boolean[] hasLine = null;
        try {
            // The first char of the file is read and skipped.
            dis.readChar();
            
            // Read image headers and dialogue labels
            this.readHeader(dis);
            // A one-element array lets readLine report back; it becomes true once a read hits the
            // end of the stream.
            hasLine = new boolean[1];
            hasLine[0] = false;
            String[] line = null;
            
            // Read lines of dialogue
            while(!hasLine[0]) {
                // The line from the call that reached the end of the stream is still added as a
                // page, so the last line does not need a trailing CR LF; after one, nothing is left
                // to add.
                line = this.readLine(dis, hasLine);
                if(hasLine[0] && line[0].length() == 0 && line[1].length() == 0) break;
                // The speaker token sets the page type while texts grows in step, so pageTypes and
                // texts stay index-aligned.
                this.processToken(line[0]);
                this.texts = Game.appendString(this.texts, line[1]);
            }
            dis.close();
        }
        catch(IOException e) {
        };
    }

    /**
     * Maps a speaker token to a page type and appends it. An empty token gives -1 and '*' gives
     * -2; a known name gives its index in labels, and a new name is appended to labels and given
     * that new index. Names must match exactly. Indices go through appendByte's byte cast, so only
     * the first 128 labels keep non-negative types.
     */
    private void processToken(String token) {
        if(token.compareTo("") == 0) {
            this.pageTypes = appendByte(this.pageTypes, -1);
            return;
        }
        else if(token.compareTo("*") == 0) {
        	this.pageTypes = appendByte(this.pageTypes, -2);
        	return;
        }
        // With no header labels, the first named speaker becomes index 0.
        if(this.labels == null) {
            this.labels = Game.appendString(this.labels, token);
            this.pageTypes = appendByte(this.pageTypes, 0);
            return;
        }
        boolean found = false;
        for(byte labelIndex = 0; labelIndex < this.labels.length; ++labelIndex) {
            if(token.compareTo(this.labels[labelIndex]) != 0) continue;
            found = true;
            this.pageTypes = appendByte(this.pageTypes, labelIndex);
            break;
        }
        if(!found) {
            this.labels = Game.appendString(this.labels, token);
            this.pageTypes = appendByte(this.pageTypes, this.labels.length - 1);
        }
    }

    /**
     * Parses header entries of the form label|file, each ended by CR LF, until a '#' char. Text
     * before '|' builds the label and text after it the file name. Each finished entry appends
     * both, so labels and fileHeaders stay index-aligned, and every file is then loaded into
     * icons. An entry ended by CR without a '|' still adds its label with an empty file name. Any
     * exception is printed and keeps what was read.
     */
    private void readHeader(DataInputStream dis) {
        boolean isLabel = true;
        String[] fileHeaders = null;
        String fileName = "";
        String label = "";
        try {
            char c;
            do {
                switch(c = dis.readChar()) {
                    case '|': {
                        isLabel = false;
                        break;
                    }
                    // CR ends an entry; the char after it (the LF) is consumed and ignored.
                    case '\r': {
                        isLabel = true;
                        dis.readChar();
                        fileHeaders = Game.appendString(fileHeaders, fileName);
                        this.labels = Game.appendString(this.labels, label);
                        fileName = "";
                        label = "";
                        break;
                    }
                    case '#': {
                        // A '#' skips the rest of its line up to LF. An entry still open after a
                        // '|' is appended before the header ends.
                        while(dis.readChar() != '\n') {
                        }
                        if(isLabel) break;
                        fileHeaders = Game.appendString(fileHeaders, fileName);
                        this.labels = Game.appendString(this.labels, label);
                        break;
                    }
                    default: {
                        if(isLabel) {
                            label = (new StringBuffer()).append(label).append(c).toString();
                            break;
                        }
                        fileName = (new StringBuffer()).append(fileName).append(c).toString();
                    }
                }
            }
            while(c != '#');
            // hasIcons is true when at least one entry was recorded, and icons[i] is loaded from
            // fileHeaders[i].
            if(fileHeaders != null) {
                this.hasIcons = true;
                this.icons = new SpriteImage[fileHeaders.length];
                for(byte i = 0; i < this.icons.length; ++i) {
                    this.icons[i] = Game.loadImage(fileHeaders[i]);
                }
            } else {
                this.hasIcons = false;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one script line up to CR and then consumes the following LF. Chars before the first
     * '|' form the speaker token (text[0]) and the rest form the dialogue (text[1]); any later '|'
     * chars are dropped. Any exception, such as end of stream, sets success[0] and returns the
     * partial pair, which the caller still uses.
     */
    private String[] readLine(DataInputStream dis, boolean[] success) {
        String[] text = { "", "" };
        byte lineControl = (byte)0;
        try {
            char c = ' ';
            // False means c already holds the next char to handle, left over from reading a sprite
            // id.
            boolean readFileStream = true;
            do {
                if(readFileStream) {
                    c = dis.readChar();
                }
                else {
                    readFileStream = true;
                }
                
            	switch(c) {
                    case '|': {
                        lineControl = (byte)1;
                        break;
                    }
            	
                    // '-' followed by digits is a sprite reference. The id is recorded in
                    // selectedIds, and the text keeps '-' plus the id for layoutText. The char
                    // that stopped the digit scan is handled on the next pass rather than lost; if
                    // it is CR, the loop ends there.
                    case '-': {
                        String id = "";
                        while(((c = dis.readChar()) >= '0' && c <= '9')) {
                            id = (new StringBuffer()).append(id).append(c).toString();
                        }
                        if(id.compareTo("") != 0) {
                            this.addSelectedId(id);
                        }
                        text[lineControl] = (new StringBuffer()).append(text[lineControl]).append('-').append(id).toString();
                        readFileStream = false;
                        break;
                    }
                    
                    default: {
                        // CR ends the line and is not stored.
                        if(c == '\r') break;
                        text[lineControl] = (new StringBuffer()).append(text[lineControl]).append(c).toString();
                    }
                }
            }
            while(c != '\r');
            // Consumes the LF after CR.
            dis.readChar();
        }
        catch(Exception e) {
            success[0] = true;
        };
        return text;
    }

    /**
     * Returns a new array one longer than data, with newData cast to byte at the end; a null array
     * yields a one-element array. The cast keeps the low 8 bits, so values must lie in -128..127.
     */
    private static byte[] appendByte(byte[] data, int newData) {
        if(data == null) {
            byte[] newArray = new byte[] { (byte)newData };
            return newArray;
        }
        byte[] newArray = new byte[data.length + 1];
        for(int i = 0; i < newArray.length - 1; ++i) {
            newArray[i] = data[i];
        }
        newArray[newArray.length - 1] = (byte)newData;
        return newArray;
    }

    /**
     * paint calls this at the panel origin (startX, startY), with the sprite's top-left corner
     * there.
     */
    private static void drawCursor(Graphics g, int x, int y) {
    	defaultSprite.draw(g, x, y, Graphics.TOP|Graphics.LEFT);

    }
    
    /**
     * Greedy wrap, one token at a time. A token is a single char, '-' plus digits for a sprite, or
     * a backslash colour spec. Each token is added to the current segment, which is then measured.
     * If the segment still fits wrapWidth, the position moves past the token. Otherwise the
     * segment is rolled back to the snapshot taken before the token and ended, and the token is
     * retried on a new segment. A newline ends a segment without being added. Returns the segments
     * in order, or null for null text.
     */
    public final TextSegment[] layoutText(String text, int wrapWidth) {
        if(text == null) {
            return null;
        }
        TextSegment[] segments = null;
        char[] data = text.toCharArray();
        int pos = 0;
        boolean lineDone = false;
        // The segment being built. Its ops are listed in opKinds up to opCount: 0 is a text run, 1
        // a sprite, 2 a colour. texts, spriteIds and colors are consumed in that order, and
        // opCount -1 means no ops yet.
        TextSegment current = new TextSegment() {
    		private final ImageLoader outer = ImageLoader.this;

    		// Sums the font width of every text run plus each sprite's width and a 1-pixel gap,
    		// and caches the total in width. Example: runs of 20 and 15 pixels and one 12-pixel
    		// sprite give 20 + 15 + 13 = 48.
    		public final int measure() {
    			this.width = 0;
    			int atuin = 0;
    			if(this.texts != null) {
    				for(atuin = 0; atuin < this.texts.length; ++atuin) {
    					if(this.texts[atuin] != null) {
    						this.width += ImageLoader.getFont(outer).stringWidth(this.texts[atuin]);
    					}
    		    	}
    			}
    			atuin = 0;
    			try {    			
	    			if(this.spriteIds != null) {
	    				for(atuin = 0; atuin < this.spriteIds.length; ++atuin) {
	    					this.width += outer.sprites[this.spriteIds[atuin]].width + 1;
	    				}
	    			}
    			}
    			catch(Exception e) {
    				// A failed sprite lookup, such as an id past the end of sprites or sprites not
    				// yet set, is logged with the loop index and id. The returned width then lacks
    				// that sprite and any after it.
    				Game.log(atuin + "   ---   " + this.spriteIds[atuin]);
       			}
    			return this.width;
    		};

    		// Deep-copies src so the snapshot can replace current without sharing arrays. Arrays
    		// that are null in src keep their old value here. opKinds is copied element by
    		// element, so this one needs at least src.opKinds.length entries.
    		public final void copyFrom(TextSegment src) {
    			int atuin = 0;
    			if(src.texts != null) {
    				this.texts = new String[src.texts.length];
    				for(atuin = 0; atuin < src.texts.length; ++atuin) {
    					this.texts[atuin] = src.texts[atuin];
    				}
    			}
    			if(src.spriteIds != null) {
    				this.spriteIds = new int[src.spriteIds.length];
    				for(atuin = 0; atuin < src.spriteIds.length; ++atuin) {
    					this.spriteIds[atuin] = src.spriteIds[atuin];
    				}
    			}
    			if(src.colors != null) {
    				this.colors = new int[src.colors.length][3];
    	    		for(atuin = 0; atuin < src.colors.length; ++atuin) {
    	    			for(int atuin2 = 0; atuin2 < 3; ++atuin2) {
    	    				this.colors[atuin][atuin2] = src.colors[atuin][atuin2];
    	    			}
    	    		}
    			}
    			for(atuin = 0; atuin < src.opKinds.length; ++atuin) {
    				this.opKinds[atuin] = src.opKinds[atuin];
    			}
    			this.width = src.width;
    			this.opCount = src.opCount;
    		};

    		// While the last op is a text run, text is appended to that run, so consecutive chars
    		// form one string. After a sprite or colour op, a new text run is started.
    		public final void addText(String text) {
    			if(this.opCount == -1) {
    				this.opCount = 0;
    				this.opKinds[this.opCount] = 0;
    			}
    			switch(this.opKinds[this.opCount]) {
    			case 0:
    				if(this.texts == null) {
    					this.texts = new String[] { text };
    				}
    				else {
    					if(this.texts[this.texts.length - 1] == null) {
    						this.texts[this.texts.length - 1] = "";
    					}
    					this.texts[this.texts.length - 1] = (new StringBuffer()).append(this.texts[this.texts.length - 1]).append(text).toString();
    				}
    				return;
    				
    			case 1:
    			case 2:
    				++this.opCount;
    				this.opKinds[this.opCount] = 0;
    				if(this.texts == null) {
    					this.texts = new String[] { text };
    				}
    				else {
	    				String[] newTexts = this.texts;
	    				this.texts = new String[newTexts.length + 1];
	    				for(int atuin = 0; atuin < newTexts.length; ++atuin) {
	    					this.texts[atuin] = newTexts[atuin];
	    				}
	    				this.texts[newTexts.length] = text;
    				}
    				return;
    			}
    		};

    		// Always starts a new sprite op. spriteStr must be decimal digits, as the tokenizer
    		// produces them.
    		public final void addSprite(String spriteStr) {
    			if(this.opCount == -1) {
    				this.opCount = 0;
    			}
    			else {
    				++this.opCount;
    			}
    			this.opKinds[this.opCount] = 1;
    			int spriteId = Integer.parseInt(spriteStr);
    			if(this.spriteIds == null) {
    				this.spriteIds = new int[] { spriteId };
    			}
    			else {
    				int[] newSprites = this.spriteIds;
    				this.spriteIds = new int[newSprites.length + 1];
    				for(int i = 0; i < newSprites.length; ++i) {
    					this.spriteIds[i] = newSprites[i];
    				}
    				this.spriteIds[newSprites.length] = spriteId;
    			}
   		};
    		
    		// Starts a new colour op from three decimal components separated by backslashes, e.g.
    		// 255\128\0 gives {255, 128, 0}. The components go through Integer.parseInt, so an
    		// empty component throws NumberFormatException.
    		public final void addColor(String colorStr) {
    			if(this.opCount == -1) {
    				this.opCount = 0;
    			}
    			else {
    				++this.opCount;
    			}
    			this.opKinds[this.opCount] = 2;

        		char c;
        		String[] colorSubstr = { "", "", "" };
        		int atuin = 0;
        		for(int i = 0; i < colorStr.length(); ++i) {
        			if((c = colorStr.charAt(i)) == '\\') {
        				++atuin;
        			}
        			else {
        				colorSubstr[atuin] = (new StringBuffer()).append(colorSubstr[atuin]).append(c).toString();
        			}
        		}
    			
    			if(this.colors == null) {
    				this.colors = new int[1][3];
    				for(atuin = 0; atuin < this.colors[0].length; ++atuin) {
    					this.colors[0][atuin] = Integer.parseInt(colorSubstr[atuin]);
    				}
    			}
    			else {
    				int[][] newColors = this.colors;
    				this.colors = new int[newColors.length + 1][3];
    	    		for(int i = 0; i < newColors.length; ++i) {
    	    			this.colors[i] = newColors[i];
    	    		}
    	    		for(int i = 0; i < this.colors[newColors.length].length; ++i) {
    	    			this.colors[newColors.length][i] = Integer.parseInt(colorSubstr[i]);
    	    		}
    			}
   		};

    		// Replays the ops left to right from (x, y). Text runs and sprites are drawn top-left
    		// anchored and advance x by their width, sprites plus 1 pixel to match measure. Colour
    		// ops set g's colour for everything after them, including later lines. An exception
    		// stops the rest of this segment and is printed.
    		public final void draw(Graphics g, int x, int y) {
    			try {
	    			int atuinT = 0;
	    			int atuinS = 0;
	    			int atuinC = 0;
	        		// Op i picks which parallel array is read next; atuinT, atuinS and atuinC are
	        		// the separate cursors into texts, spriteIds and colors.
	        		for(byte i = 0; i <= this.opCount; ++i) {
	        			switch(this.opKinds[i]) {
	        			case 0:
			    			g.drawString(this.texts[atuinT], x, y, Graphics.LEFT|Graphics.TOP);
			    			x += ImageLoader.getFont(outer).stringWidth(this.texts[atuinT]);
			    			++atuinT;
			    			break;
			    			
	        			case 1:
	        				outer.sprites[this.spriteIds[atuinS]].draw(g, x, y, Graphics.LEFT|Graphics.TOP);
	        				x += outer.sprites[this.spriteIds[atuinS]].width + 1;
	        				++atuinS;
	        				break;
	        				
	        			case 2:
	        				g.setColor(this.colors[atuinC][0], this.colors[atuinC][1], this.colors[atuinC][2]);
	        				++atuinC;
	        				break;
	        			}
	        		}
	        	}
    			catch(Exception e) {
    				e.printStackTrace();
    			}
    		};
    	};
        
    	// Snapshot of current, taken before each token and used to undo a token that overflows the
    	// width. It has the same methods as current.
    	TextSegment line = new TextSegment() {
    		private final ImageLoader outer = ImageLoader.this;

    		public final int measure() {
    			this.width = 0;
    			int atuin = 0;
    			if(this.texts != null) {
    				for(atuin = 0; atuin < this.texts.length; ++atuin) {
    					if(this.texts[atuin] != null) {
    						this.width += ImageLoader.getFont(outer).stringWidth(this.texts[atuin]);
    					}
    		    	}
    			}
    			atuin = 0;
    			try {    			
	    			if(this.spriteIds != null) {
	    				for(atuin = 0; atuin < this.spriteIds.length; ++atuin) {
	    					this.width += outer.sprites[this.spriteIds[atuin]].width + 1;
	    				}
	    			}
    			}
    			catch(Exception e) {
    				Game.log(atuin + "   ---   " + this.spriteIds[atuin]);
       			}
    			return this.width;
    		};

    		public final void copyFrom(TextSegment src) {
    			int atuin = 0;
    			if(src.texts != null) {
    				this.texts = new String[src.texts.length];
    				for(atuin = 0; atuin < src.texts.length; ++atuin) {
    					this.texts[atuin] = src.texts[atuin];
    				}
    			}
    			if(src.spriteIds != null) {
    				this.spriteIds = new int[src.spriteIds.length];
    				for(atuin = 0; atuin < src.spriteIds.length; ++atuin) {
    					this.spriteIds[atuin] = src.spriteIds[atuin];
    				}
    			}
    			if(src.colors != null) {
    				this.colors = new int[src.colors.length][3];
    	    		for(atuin = 0; atuin < src.colors.length; ++atuin) {
    	    			for(int atuin2 = 0; atuin2 < 3; ++atuin2) {
    	    				this.colors[atuin][atuin2] = src.colors[atuin][atuin2];
    	    			}
    	    		}
    			}
    			for(atuin = 0; atuin < src.opKinds.length; ++atuin) {
    				this.opKinds[atuin] = src.opKinds[atuin];
    			}
    			this.width = src.width;
    			this.opCount = src.opCount;
    		};

    		public final void addText(String text) {
    			if(this.opCount == -1) {
    				this.opCount = 0;
    				this.opKinds[this.opCount] = 0;
    			}
    			switch(this.opKinds[this.opCount]) {
    			case 0:
    				if(this.texts == null) {
    					this.texts = new String[] { text };
    				}
    				else {
    					if(this.texts[this.texts.length - 1] == null) {
    						this.texts[this.texts.length - 1] = "";
    					}
    					this.texts[this.texts.length - 1] = (new StringBuffer()).append(this.texts[this.texts.length - 1]).append(text).toString();
    				}
    				return;
    				
    			case 1:
    			case 2:
    				++this.opCount;
    				this.opKinds[this.opCount] = 0;
    				if(this.texts == null) {
    					this.texts = new String[] { text };
    				}
    				else {
	    				String[] newTexts = this.texts;
	    				this.texts = new String[newTexts.length + 1];
	    				for(int atuin = 0; atuin < newTexts.length; ++atuin) {
	    					this.texts[atuin] = newTexts[atuin];
	    				}
	    				this.texts[newTexts.length] = text;
    				}
    				return;
    			}
    		};

    		public final void addSprite(String spriteStr) {
    			if(this.opCount == -1) {
    				this.opCount = 0;
    			}
    			else {
    				++this.opCount;
    			}
    			this.opKinds[this.opCount] = 1;
    			int spriteId = Integer.parseInt(spriteStr);
    			if(this.spriteIds == null) {
    				this.spriteIds = new int[] { spriteId };
    			}
    			else {
    				int[] newSprites = this.spriteIds;
    				this.spriteIds = new int[newSprites.length + 1];
    				for(int i = 0; i < newSprites.length; ++i) {
    					this.spriteIds[i] = newSprites[i];
    				}
    				this.spriteIds[newSprites.length] = spriteId;
    			}
   		};
    		
    		public final void addColor(String colorStr) {
    			if(this.opCount == -1) {
    				this.opCount = 0;
    			}
    			else {
    				++this.opCount;
    			}
    			this.opKinds[this.opCount] = 2;

        		char c;
        		String[] colorSubstr = { "", "", "" };
        		int atuin = 0;
        		for(int i = 0; i < colorStr.length(); ++i) {
        			if((c = colorStr.charAt(i)) == '\\') {
        				++atuin;
        			}
        			else {
        				colorSubstr[atuin] = (new StringBuffer()).append(colorSubstr[atuin]).append(c).toString();
        			}
        		}
    			
    			if(this.colors == null) {
    				this.colors = new int[1][3];
    				for(atuin = 0; atuin < this.colors[0].length; ++atuin) {
    					this.colors[0][atuin] = Integer.parseInt(colorSubstr[atuin]);
    				}
    			}
    			else {
    				int[][] newColors = this.colors;
    				this.colors = new int[newColors.length + 1][3];
    	    		for(int i = 0; i < newColors.length; ++i) {
    	    			this.colors[i] = newColors[i];
    	    		}
    	    		for(int i = 0; i < this.colors[newColors.length].length; ++i) {
    	    			this.colors[newColors.length][i] = Integer.parseInt(colorSubstr[i]);
    	    		}
    			}
   		};

    		public final void draw(Graphics g, int x, int y) {
    			try {
	    			int atuinT = 0;
	    			int atuinS = 0;
	    			int atuinC = 0;
	        		for(byte i = 0; i <= this.opCount; ++i) {
	        			switch(this.opKinds[i]) {
	        			case 0:
			    			g.drawString(this.texts[atuinT], x, y, Graphics.LEFT|Graphics.TOP);
			    			x += ImageLoader.getFont(outer).stringWidth(this.texts[atuinT]);
			    			++atuinT;
			    			break;
			    			
	        			case 1:
	        				outer.sprites[this.spriteIds[atuinS]].draw(g, x, y, Graphics.LEFT|Graphics.TOP);
	        				x += outer.sprites[this.spriteIds[atuinS]].width + 1;
	        				++atuinS;
	        				break;
	        				
	        			case 2:
	        				g.setColor(this.colors[atuinC][0], this.colors[atuinC][1], this.colors[atuinC][2]);
	        				++atuinC;
	        				break;
	        			}
	        		}
	        	}
    			catch(Exception e) {
    				e.printStackTrace();
    			}
    		};
    	};
        
    	TextSegment currentLine = null;
        
        // Each outer pass produces one segment; the inner loop adds tokens until a newline, an
        // overflow or the end of the text.
        while(!lineDone) {
            while(!lineDone) {
                // A newline closes the segment; the text ends there only when the newline was its
                // last char.
                if(data[pos] == '\n') {
                    if(++pos >= data.length) {
                        lineDone = true;
                    }
                    break;
                }
                
                // Keep a copy of the segment before this token so it can be restored on overflow
                line.copyFrom(current);
                
                char c;
                String token;
                // '-' plus digits becomes one sprite token of that length: "-12" is 3 chars and
                // adds sprite 12. A lone '-' is plain text.
                if((c = data[pos]) == '-') {
                    token = "-";
                    String id = "";
                    int offset = 1;
                    while(pos + offset < data.length && (c = data[pos + offset]) >= '0' && c <= '9') {
                        id = (new StringBuffer()).append(id).append(c).toString();
                        ++offset;
                    }
                    if(id.compareTo("") == 0) {
                        current.addText(token);
                    } else {
                        token = (new StringBuffer()).append(token).append(id).toString();
                        current.addSprite(id);
                    }
                } 
                else if(data[pos] == '\\') {
                	token = "\\";
                	// A colour spec is a backslash, RGB(, digits and backslashes, then one closing
                	// char, which the token counts as ')'. Example: \RGB(255\128\0) is 15 chars
                	// and adds colour 255, 128, 0. A backslash not followed by RGB( is plain text.
                	if(data[pos + 1] == 'R' && data[pos + 2] == 'G' && data[pos + 3] == 'B' && data[pos + 4] == '(') {
                		String id = "";
                		int offset = 5;
                		while((data[pos + offset] >= '0' && data[pos + offset] <= '9') || data[pos + offset] == '\\') {
                			id = (new StringBuffer()).append(id).append(data[pos + offset]).toString();
                			++offset;
                		}
                		token = (new StringBuffer()).append(token).append("RGB(").append(id).append(")").toString();
                		current.addColor(id);
                	}
                	else {
                		current.addText(token);
                	}
                }
                else {
                	// Any other char is a one-char token merged into the current text run.
                	token = (new StringBuffer()).append(data[pos]).append("").toString();
                    current.addText(token);
                }

                // The token fits, so pos moves by its length; reaching the end of the data
                // finishes the last segment.
                if(current.measure() <= wrapWidth) {
                	if((pos += token.length()) >= data.length) {
                    lineDone = true;
                }
                } else {
                    // Overflow: the token is dropped by reverting to the snapshot, and this
                    // segment ends. pos is unchanged, so the token starts the next segment.
                    current = line;
                    break;
                }
            }
            // Appends the finished segment, which is empty when a newline came first, to the
            // result.
            segments = appendSegment(segments, current);
            
            // A fresh segment for the next line, with the same method bodies as the first one.
            current = new TextSegment() {
            	private final ImageLoader outer = ImageLoader.this;

            	public final int measure() {
            		this.width = 0;
            		int atuin = 0;
            		if(this.texts != null) {
            			for(atuin = 0; atuin < this.texts.length; ++atuin) {
            				if(this.texts[atuin] != null) {
            					this.width += ImageLoader.getFont(outer).stringWidth(this.texts[atuin]);
            				}
            	    	}
            		}
            		atuin = 0;
            		try {    			
	        			if(this.spriteIds != null) {
	        				for(atuin = 0; atuin < this.spriteIds.length; ++atuin) {
	        					this.width += outer.sprites[this.spriteIds[atuin]].width + 1;
	        				}
	        			}
            		}
            		catch(Exception e) {
        				Game.log(atuin + "   ---   " + this.spriteIds[atuin]);
        			}
            		return this.width;
            	};

            	public final void copyFrom(TextSegment src) {
            		int atuin = 0;
            		if(src.texts != null) {
            			this.texts = new String[src.texts.length];
            			for(atuin = 0; atuin < src.texts.length; ++atuin) {
            				this.texts[atuin] = src.texts[atuin];
            			}
            		}
            		if(src.spriteIds != null) {
            			this.spriteIds = new int[src.spriteIds.length];
            			for(atuin = 0; atuin < src.spriteIds.length; ++atuin) {
            				this.spriteIds[atuin] = src.spriteIds[atuin];
            			}
            		}
            		if(src.colors != null) {
            			this.colors = new int[src.colors.length][3];
                		for(atuin = 0; atuin < src.colors.length; ++atuin) {
                			for(int atuin2 = 0; atuin2 < 3; ++atuin2) {
                				this.colors[atuin][atuin2] = src.colors[atuin][atuin2];
                			}
                		}
            		}
        			for(atuin = 0; atuin < src.opKinds.length; ++atuin) {
        				this.opKinds[atuin] = src.opKinds[atuin];
        			}
        			this.width = src.width;
        			this.opCount = src.opCount;
            	};

            	public final void addText(String text) {
            		if(this.opCount == -1) {
            			this.opCount = 0;
            			this.opKinds[this.opCount] = 0;
            		}
            		switch(this.opKinds[this.opCount]) {
            		case 0:
            			if(this.texts == null) {
            				this.texts = new String[] { text };
            			}
            			else {
            				if(this.texts[this.texts.length - 1] == null) {
            					this.texts[this.texts.length - 1] = "";
            				}
            				this.texts[this.texts.length - 1] = (new StringBuffer()).append(this.texts[this.texts.length - 1]).append(text).toString();
            			}
            			return;
            			
            		case 1:
            		case 2:
            			++this.opCount;
            			this.opKinds[this.opCount] = 0;
            			if(this.texts == null) {
            				this.texts = new String[] { text };
            			}
            			else {
            				String[] newTexts = this.texts;
            				this.texts = new String[newTexts.length + 1];
            				for(int atuin = 0; atuin < newTexts.length; ++atuin) {
            					this.texts[atuin] = newTexts[atuin];
            				}
            				this.texts[newTexts.length] = text;
            			}
            			return;
            		}
            	};

            	public final void addSprite(String spriteStr) {
            		if(this.opCount == -1) {
            			this.opCount = 0;
            		}
            		else {
            			++this.opCount;
            		}
            		this.opKinds[this.opCount] = 1;
            		int spriteId = Integer.parseInt(spriteStr);
            		if(this.spriteIds == null) {
            			this.spriteIds = new int[] { spriteId };
            		}
            		else {
            			int[] newSprites = this.spriteIds;
            			this.spriteIds = new int[newSprites.length + 1];
            			for(int i = 0; i < newSprites.length; ++i) {
            				this.spriteIds[i] = newSprites[i];
            			}
            			this.spriteIds[newSprites.length] = spriteId;
            		}
           		};
            		
            	public final void addColor(String colorStr) {
        			if(this.opCount == -1) {
        				this.opCount = 0;
        			}
        			else {
        				++this.opCount;
        			}
        			this.opKinds[this.opCount] = 2;

            		char c;
            		String[] colorSubstr = { "", "", "" };
            		int atuin = 0;
            		for(int i = 0; i < colorStr.length(); ++i) {
            			if((c = colorStr.charAt(i)) == '\\') {
            				++atuin;
            			}
            			else {
            				colorSubstr[atuin] = (new StringBuffer()).append(colorSubstr[atuin]).append(c).toString();
            			}
            		}
        			
        			if(this.colors == null) {
        				this.colors = new int[1][3];
        				for(atuin = 0; atuin < this.colors[0].length; ++atuin) {
        					this.colors[0][atuin] = Integer.parseInt(colorSubstr[atuin]);
        				}
        			}
        			else {
        				int[][] newColors = this.colors;
        				this.colors = new int[newColors.length + 1][3];
        	    		for(int i = 0; i < newColors.length; ++i) {
        	    			this.colors[i] = newColors[i];
        	    		}
        	    		for(int i = 0; i < this.colors[newColors.length].length; ++i) {
        	    			this.colors[newColors.length][i] = Integer.parseInt(colorSubstr[i]);
        	    		}
        			}
       		};

            	public final void draw(Graphics g, int x, int y) {
            		try {
            			int atuinT = 0;
            			int atuinS = 0;
            			int atuinC = 0;
                		// Same replay as the first segment's draw: text and sprites advance x, and
                		// colour ops change g.
                		for(byte i = 0; i <= this.opCount; ++i) {
                			switch(this.opKinds[i]) {
                			case 0:
        		    			g.drawString(this.texts[atuinT], x, y, Graphics.LEFT|Graphics.TOP);
        		    			x += ImageLoader.getFont(outer).stringWidth(this.texts[atuinT]);
        		    			++atuinT;
        		    			break;
        		    			
                			case 1:
                				outer.sprites[this.spriteIds[atuinS]].draw(g, x, y, Graphics.LEFT|Graphics.TOP);
                				x += outer.sprites[this.spriteIds[atuinS]].width + 1;
                				++atuinS;
                				break;
                				
                			case 2:
                				g.setColor(this.colors[atuinC][0], this.colors[atuinC][1], this.colors[atuinC][2]);
                				++atuinC;
                				break;
                			}
                		}
                	}
            		catch(Exception e) {
            			e.printStackTrace();
            		}
            	};

            };
            // A fresh snapshot holder paired with the new segment, so the next copyFrom starts
            // from nulls rather than the previous line's arrays.
            line = new TextSegment() {
            	private final ImageLoader outer = ImageLoader.this;

            	public final int measure() {
            		this.width = 0;
            		int atuin = 0;
            		if(this.texts != null) {
            			for(atuin = 0; atuin < this.texts.length; ++atuin) {
            				if(this.texts[atuin] != null) {
            					this.width += ImageLoader.getFont(outer).stringWidth(this.texts[atuin]);
            				}
            	    	}
            		}
            		atuin = 0;
            		try {    			
	        			if(this.spriteIds != null) {
	        				for(atuin = 0; atuin < this.spriteIds.length; ++atuin) {
	        					this.width += outer.sprites[this.spriteIds[atuin]].width + 1;
	        				}
	        			}
            		}
            		catch(Exception e) {
        				Game.log(atuin + "   ---   " + this.spriteIds[atuin]);
        			}
            		return this.width;
            	};

            	public final void copyFrom(TextSegment src) {
            		int atuin = 0;
            		if(src.texts != null) {
            			this.texts = new String[src.texts.length];
            			for(atuin = 0; atuin < src.texts.length; ++atuin) {
            				this.texts[atuin] = src.texts[atuin];
            			}
            		}
            		if(src.spriteIds != null) {
            			this.spriteIds = new int[src.spriteIds.length];
            			for(atuin = 0; atuin < src.spriteIds.length; ++atuin) {
            				this.spriteIds[atuin] = src.spriteIds[atuin];
            			}
            		}
            		if(src.colors != null) {
            			this.colors = new int[src.colors.length][3];
                		for(atuin = 0; atuin < src.colors.length; ++atuin) {
                			for(int atuin2 = 0; atuin2 < 3; ++atuin2) {
                				this.colors[atuin][atuin2] = src.colors[atuin][atuin2];
                			}
                		}
            		}
        			// opKinds entries beyond src's op count are copied too, but draw and measure
        			// only read ops up to opCount.
        			for(atuin = 0; atuin < src.opKinds.length; ++atuin) {
        				this.opKinds[atuin] = src.opKinds[atuin];
        			}
        			this.width = src.width;
        			this.opCount = src.opCount;
            	};

            	public final void addText(String text) {
            		if(this.opCount == -1) {
            			this.opCount = 0;
            			this.opKinds[this.opCount] = 0;
            		}
            		switch(this.opKinds[this.opCount]) {
            		case 0:
            			if(this.texts == null) {
            				this.texts = new String[] { text };
            			}
            			else {
            				if(this.texts[this.texts.length - 1] == null) {
            					this.texts[this.texts.length - 1] = "";
            				}
            				this.texts[this.texts.length - 1] = (new StringBuffer()).append(this.texts[this.texts.length - 1]).append(text).toString();
            			}
            			return;
            			
            		case 1:
            		case 2:
            			++this.opCount;
            			this.opKinds[this.opCount] = 0;
            			if(this.texts == null) {
            				this.texts = new String[] { text };
            			}
            			else {
            				String[] newTexts = this.texts;
            				this.texts = new String[newTexts.length + 1];
            				for(int atuin = 0; atuin < newTexts.length; ++atuin) {
            					this.texts[atuin] = newTexts[atuin];
            				}
            				this.texts[newTexts.length] = text;
            			}
            			return;
            		}
            	};

            	public final void addSprite(String spriteStr) {
            		if(this.opCount == -1) {
            			this.opCount = 0;
            		}
            		else {
            			++this.opCount;
            		}
            		this.opKinds[this.opCount] = 1;
            		int spriteId = Integer.parseInt(spriteStr);
            		if(this.spriteIds == null) {
            			this.spriteIds = new int[] { spriteId };
            		}
            		else {
            			int[] newSprites = this.spriteIds;
            			this.spriteIds = new int[newSprites.length + 1];
            			for(int i = 0; i < newSprites.length; ++i) {
            				this.spriteIds[i] = newSprites[i];
            			}
            			this.spriteIds[newSprites.length] = spriteId;
            		}
           		};
            		
            	public final void addColor(String colorStr) {
        			if(this.opCount == -1) {
        				this.opCount = 0;
        			}
        			else {
        				++this.opCount;
        			}
        			this.opKinds[this.opCount] = 2;

            		char c;
            		String[] colorSubstr = { "", "", "" };
            		int atuin = 0;
            		for(int i = 0; i < colorStr.length(); ++i) {
            			if((c = colorStr.charAt(i)) == '\\') {
            				++atuin;
            			}
            			else {
            				colorSubstr[atuin] = (new StringBuffer()).append(colorSubstr[atuin]).append(c).toString();
            			}
            		}
        			
        			if(this.colors == null) {
        				this.colors = new int[1][3];
        				for(atuin = 0; atuin < this.colors[0].length; ++atuin) {
        					this.colors[0][atuin] = Integer.parseInt(colorSubstr[atuin]);
        				}
        			}
        			else {
        				int[][] newColors = this.colors;
        				this.colors = new int[newColors.length + 1][3];
        	    		for(int i = 0; i < newColors.length; ++i) {
        	    			this.colors[i] = newColors[i];
        	    		}
        	    		for(int i = 0; i < this.colors[newColors.length].length; ++i) {
        	    			this.colors[newColors.length][i] = Integer.parseInt(colorSubstr[i]);
        	    		}
        			}
       		};

            	public final void draw(Graphics g, int x, int y) {
            		try {
            			int atuinT = 0;
            			int atuinS = 0;
            			int atuinC = 0;
                		for(byte i = 0; i <= this.opCount; ++i) {
                			switch(this.opKinds[i]) {
                			case 0:
        		    			g.drawString(this.texts[atuinT], x, y, Graphics.LEFT|Graphics.TOP);
        		    			x += ImageLoader.getFont(outer).stringWidth(this.texts[atuinT]);
        		    			++atuinT;
        		    			break;
        		    			
                			case 1:
                				outer.sprites[this.spriteIds[atuinS]].draw(g, x, y, Graphics.LEFT|Graphics.TOP);
                				x += outer.sprites[this.spriteIds[atuinS]].width + 1;
                				++atuinS;
                				break;
                				
                			case 2:
                				g.setColor(this.colors[atuinC][0], this.colors[atuinC][1], this.colors[atuinC][2]);
                				++atuinC;
                				break;
                			}
                		}
                	}
            		catch(Exception e) {
            			e.printStackTrace();
            		}
            	};

            };
        }
        return segments;
    }

    /**
     * Returns a new array one longer than tLine with line at the end; a null array yields a
     * one-element array.
     */
    private static TextSegment[] appendSegment(TextSegment[] tLine, TextSegment line) {
        if(tLine == null) {
            TextSegment[] newLine = new TextSegment[] { line };
            return newLine;
        }
        TextSegment[] newLine = new TextSegment[tLine.length + 1];
        for(int i = 0; i < newLine.length - 1; ++i) {
            newLine[i] = tLine[i];
        }
        newLine[newLine.length - 1] = line;
        return newLine;
    }

    /**
     * Records a sprite id from the script once, keeping the order of first appearance and ignoring
     * repeats. The string comes from readLine's digit scan. A value beyond int range makes
     * parseInt throw, and readLine's catch then treats it like the end of the stream.
     */
    private void addSelectedId(String indexStr) {
        int index = Integer.parseInt(indexStr);
        if(this.selectedIds == null) {
            this.selectedIds = new int[] { index };
            return;
        }
        for(int i = 0; i < this.selectedIds.length; ++i) {
            if(this.selectedIds[i] != index) continue;
            return;
        }
        int[] temp = this.selectedIds;
        this.selectedIds = new int[temp.length + 1];
        for(int i = 0; i < temp.length; ++i) {
            this.selectedIds[i] = temp[i];
        }
        this.selectedIds[temp.length] = index;
    }

    /**
     * Static accessor that the anonymous segments use to measure and advance text with this
     * loader's font.
     */
    public static Font getFont(ImageLoader loader) { return loader.font; };
}

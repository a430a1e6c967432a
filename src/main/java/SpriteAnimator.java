import javax.microedition.lcdui.Graphics;

public class SpriteAnimator
{
    /**
     * Holds the world position with 7 fractional bits; shifting right by 7 gives pixels, so a posX
     * of 1280 is pixel 10.
     */
    public int posX, posY;                  // position in fixed point (7 fractional bits)
    public SpriteSheet spriteData = null;   // sprite metadata (frame/clip tables)

    public int actionIndex = 0;             // current action
    public int frameIndex = 0;              // frame position within the current action's clip

    public byte[] transforms;               // per-action transform
    public boolean singleTransform;         // true = all actions share transforms[0]
    public boolean painted = false;         // set on the first paint call

    public int reserved;

    public boolean active;

    public SpriteAnimator() { }

    // setSprite() : binds the sprite sheet and allocates one transform slot per action,
    // each initialised with the action's default transform.
    public final void setSprite(SpriteSheet sprite)
    {
        spriteData = sprite;
        actionIndex = 0;
        frameIndex = 0;
        singleTransform = false;
        // One byte per action, indexed by actionIndex unless singleTransform is set, in which case
        // only slot 0 is read or written.
        transforms = new byte[spriteData.frameRefCount];                    // allocate transform slot per action
        painted = false;
        for ( int i = 0; i < transforms.length; i++ )                       // init all transforms from the action data
        {
            // Column 1 of each action row holds its default transform; column 0 is the frame count
            // and the frame ids start at column 2.
            transforms[i] = (byte) spriteData.frameRefs[ i ][ 1 ];          // default transform from clip data
        }
    }

    // setActionIndex() : selects the action and restarts it from its first frame
    public final void setActionIndex(int index)
    {
        // Unlike the other setters, this check runs even when Game.debugChecks is off.
        if ( index < 0 || index >= spriteData.frameRefCount ) { Game.log( "actionIndex: " + index + "   sp.actionCount:" + spriteData.frameRefCount ); throw new IndexOutOfBoundsException( ); }
        painted = false;
        actionIndex = index;
        frameIndex = 0;        // reset frame to start of new action
    }

    // setActionFrameTransform() : sets action, frame position, and transform in one call
    public final void setActionFrameTransform(int action, int frame, int transform)
    {
        // With debugChecks on, the action is stored before the frame is checked, so a bad frame
        // throws after actionIndex has already changed.
        if ( Game.debugChecks )
        {
            if ( action >= 0 && action < spriteData.frameRefCount )
            {
                actionIndex = action;
                // The frame is checked against the new action's frame count because actionIndex
                // has just been set.
                if ( frame >= 0 && frame < getFrameCount( ) )
                {
                    frameIndex = frame;
                    if ( transforms != null )
                    {
                        transforms[ singleTransform ? 0 : actionIndex ] = (byte) transform;
                    }
                    else { Game.log( "setActionSequenceTransform : Can not setTransform" ); return; }
                }
                else { throw new IndexOutOfBoundsException( ); }
            }
            else { Game.log( "actionIndex: " + action + "   sp.actionCount:" + spriteData.frameRefCount ); throw new IndexOutOfBoundsException( ); }
        }
        else
        {    // no checks
            // Without checks, an action or frame out of range only fails later, when frameRefs is
            // indexed.
            actionIndex = action;
            frameIndex = frame;
            transforms[ singleTransform ? 0 : actionIndex ] = (byte) transform;
        }
    }

    // setActionOnly() : sets the action without resetting the frame position
    public final void setActionOnly(int index)
    {
        if ( Game.debugChecks )
        {
            // The frame position is kept, so it has to lie within the new action's frame count, or
            // getCurrentFrameId reads past the row.
            if ( index >= 0 && index < spriteData.frameRefCount ) actionIndex = index;
            else { Game.log( "actionIndex: " + index + "   sp.actionCount:" + spriteData.frameRefCount ); throw new IndexOutOfBoundsException( ); }
        }
        else
        {
            actionIndex = index;
        }
    }

    // setFrameIndex() : sets the frame position within the current action
    public final void setFrame(int index)
    {
        if ( Game.debugChecks )
        {
            if ( index >= 0 && index < getFrameCount( ) )
                frameIndex = index;
            else { throw new IndexOutOfBoundsException( ); }
        }
        else
        {
            frameIndex = index;
        }
    }

    // setTransform() : sets the transform directly for the current action
    public final void setTransform(byte value)
    {
        if ( transforms != null )
        {
            transforms[ singleTransform ? 0 : actionIndex ] = value;
        }
        else { Game.log( "setTransform : Can not setTransform" ); return; }
    }

    // advanceFrameLooping() : advances the frame, looping back to 0 after the last one
    public final void advanceFrameLooping()
    {
        // The increment happens before the comparison, so with three frames the index runs 0, 1,
        // 2, 0.
        if ( ++frameIndex >= getFrameCount( ) )
            frameIndex = 0;
    }

    // advanceFrameWrapped() : advances the frame, stays on the last one and returns true there
    public final boolean advanceFrameWrapped()
    {
        // Returns true only on a call made while already on the last frame; the call that reaches
        // the last frame still returns false.
        if ( frameIndex < getFrameCount() - 1 )
        {
            frameIndex++;
            return false;
        }
        return true;
    }

    // advanceFrameUntil() : advances while below the given position, returns true when reached
    public final boolean advanceFrameUntil(int limit)
    {
        // The limit is not checked against the frame count; a limit of getFrameCount() or more
        // lets the index run past the last frame.
        if ( frameIndex < limit )
        {
            frameIndex++;
            return false;
        }
        return true;
    }
    /**
     * The frame ids of an action are stored from column 2 of its row, after the count and the
     * default transform.
     */
    public final int getCurrentFrameId()        { return spriteData.frameRefs[ actionIndex ][ 2 + frameIndex ]; }
    public final int getFrameCount()            { return spriteData.frameRefs[ actionIndex ][ 0 ]; }

    // getTransformedOffset() : returns the transformed offset point of the given index.
    // relative adds the sprite position, fixed returns fixed-point values.
    public final int[] getTransformedOffset(int partIndex, boolean relative, boolean fixed)
    {
        // Falls back to the action's default transform when no transform slots are allocated.
        short transform = transforms == null ? spriteData.frameRefs[actionIndex][1] : transforms[singleTransform ? 0 : actionIndex];
        int frameId = getCurrentFrameId( );
        // Each part row holds a 3-value header, then 4 values per box, then 4 more per entry
        // counted in column 1, then 2 values per offset point. With 2 boxes and 1 such entry,
        // point 0 starts at 3 + 8 + 4 = 15.
        int offset = 3 + (spriteData.partTable[frameId][0] << 2) + (spriteData.partTable[frameId][1] << 2) + (partIndex << 1);
        int pX = spriteData.partTable[frameId][offset];
        int pY = spriteData.partTable[frameId][offset + 1];
        int x = 0, y = 0;

		// Transforms 0 to 3 mirror the axes: 1 negates y, 2 negates x, 3 negates both. 4 to 7 swap
		// x and y first, then negate as their cases show. Any other value returns the point at (0,
		// 0).
		switch ( transform )
        {
            case 0:
                x = pX;
                y = pY;
                break;

            case 1:
                x = pX;
                y = -pY;
                break;

            case 2:
                x = -pX;
                y = pY;
                break;

            case 3:
                x = -pX;
                y = -pY;
                break;

            case 4:
                x = pY;
                y = pX;
                break;

            case 5:
                x = -pY;
                y = pX;
                break;

            case 6:
                x = pY;
                y = -pX;
                break;

            case 7:
                x = -pY;
                y = -pX;
                break;
        }

        // In fixed mode the point is scaled by 128 and added to posX as it is; otherwise posX is
        // shifted down to pixels first.
        return relative ? fixed ? new int[] { ( x << 7 ) + posX, ( y << 7 ) + posY } : new int[] { x + ( posX >> 7 ), y + ( posY >> 7 ) } : fixed ? new int[] { x << 7, y << 7 } : new int[] { x, y };
    }

    public final int getFrameFlag() { return spriteData.partTable[getCurrentFrameId()][1]; }

    // getTransformedBox() : returns the transformed box {x, y, w, h} of the given index
    public final int[] getTransformedBox(int partIndex, boolean relative, boolean fixed)
    {
        short transform = transforms == null ? spriteData.frameRefs[actionIndex][1] : transforms[singleTransform ? 0 : actionIndex];        // per-action transform, or the action's default when none are allocated
        int frameId = getCurrentFrameId( );
        // Boxes follow straight after the 3-value header, 4 values each: x, y, w, h.
        int offset = 3 + (spriteData.partTable[frameId][0] << 2) + (partIndex << 2);

        int bX = fixed ? spriteData.partTable[frameId][offset] << 7 : spriteData.partTable[frameId][offset];
        int bY = fixed ? spriteData.partTable[frameId][offset + 1] << 7 : spriteData.partTable[frameId][offset + 1];
        int bW = fixed ? spriteData.partTable[frameId][offset + 2] << 7 : spriteData.partTable[frameId][offset + 2];
        int bH = fixed ? spriteData.partTable[frameId][offset + 3] << 7 : spriteData.partTable[frameId][offset + 3];

        int[] box = null;

        if ( relative )
        {
            int xOffset = fixed ? posX : posX >> 7;
            int yOffset = fixed ? posY : posY >> 7;
            switch ( transform )
            {
                case 0:     box = new int[] { bX + xOffset, bY + yOffset, bW, bH }; break;
                // Mirroring a box must also move its edge, so the new y is -bY - bH. A box at y 2
                // with height 5 becomes y -7, still covering 5 units.
                case 1:     box = new int[] { bX + xOffset, -bY - bH + yOffset, bW, bH }; break;
                case 2:     box = new int[] { -bX - bW + xOffset, bY + yOffset, bW, bH }; break;
                case 3:     box = new int[] { -bX - bW + xOffset, -bY - bH + yOffset, bW, bH }; break;
                // The swapping transforms also swap width and height.
                case 4:     box = new int[] { bY + xOffset, bX + yOffset, bH, bW }; break;
                case 5:     box = new int[] { -bY - bH + xOffset, bX + yOffset, bH, bW }; break;
                case 6:     box = new int[] { bY + xOffset, -bX - bW + yOffset, bH, bW }; break;
                case 7:     box = new int[] { -bY - bH + xOffset, -bX - bW + yOffset, bH, bW }; break;
            }
        }
        else
        {
            switch ( transform )
            {
                case 0:     box = new int[] { bX, bY, bW, bH }; break;
                case 1:     box = new int[] { bX, -bY - bH, bW, bH }; break;
                case 2:     box = new int[] { -bX - bW, bY, bW, bH }; break;
                case 3:     box = new int[] { -bX - bW, -bY - bH, bW, bH }; break;
                case 4:     box = new int[] { bY, bX, bH, bW }; break;
                case 5:     box = new int[] { -bY - bH, bX, bH, bW }; break;
                case 6:     box = new int[] { bY, -bX - bW, bH, bW }; break;
                case 7:     box = new int[] { -bY - bH, -bX - bW, bH, bW }; break;
            }
        }
        // Stays null when the transform is outside 0 to 7, and the collision methods then throw on
        // box1[0].
        return box;
    }

    // collidesWithAnimator() : tests a box of this sprite against a box of another one
	public final boolean collidesWithAnimator(int partIndex, SpriteAnimator other, int otherPartIndex)        
	{	
		// Both boxes are taken in pixel space and include each sprite's position, so they compare
		// in the same frame.
		int[] box1 = getTransformedBox(partIndex, true, false);
		
		int[] box2 = other.getTransformedBox(otherPartIndex, true, false);
		
		return rectsOverlap(box1[0], box1[1], box1[2], box1[3], box2[0], box2[1], box2[2], box2[3]);
	}

	public final boolean collidesWithBox(int partIndex, int x, int y, int w, int h, boolean isFixed)        
	{
		// Passing isFixed keeps this box in the same units as the given rectangle.
		int[] box1 = getTransformedBox(partIndex, true, isFixed);
		
		return rectsOverlap(box1[0], box1[1], box1[2], box1[3], x, y, w, h);
	}  

    // - Helper methods -
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Uses >= and <=, so rectangles that only share an edge still count as overlapping.
        return ( y2 + h2 >= y1 ) && ( y2 <= y1 + h1 ) && ( x2 + w2 >= x1 ) && ( x2 <= x1 + w1 );
    }
    public static boolean boxesOverlap(int[] rectA, int[] rectB) {
        return rectsOverlap( rectA[ 0 ], rectA[ 1 ], rectA[ 2 ], rectA[ 3 ], rectB[ 0 ], rectB[ 1 ], rectB[ 2 ], rectB[ 3 ] );
    }

    // paint(): draws all parts of the current frame at the given screen coordinates
    public final void paint(Graphics g, int screenX, int screenY) {
        // Only records that a paint happened; the setters reset it to false.
        if ( !painted ) {
            painted = true;
        }

        short transform = transforms == null ? spriteData.frameRefs[ actionIndex ][ 1 ] : transforms[ singleTransform ? 0 : actionIndex ];        // per-action transform, or the action's default when none are allocated
        int frameId = getCurrentFrameId( );
    
        short boxCnt = spriteData.partTable[ frameId ][ 0 ];
        int off = 3;

        // Each box is drawn through the lazy path or the direct path, picked once for the whole
        // frame.
        if ( spriteData.packed ) {
		    for ( int i = 0; i < boxCnt; i++, off += 4 )
                spriteData.drawLazyFrame( g, screenX, screenY, frameId, transform, off );
	    }
        else {
            for ( int i = 0; i < boxCnt; i++, off += 4 ) 
                spriteData.drawFrame( g, screenX, screenY, frameId, transform, off );
        }
    }

    // paintWithSubSprites(): like paint(), but parts with an index below 20 draw the
    // first party member's animation instead of an image part
    public final void paintWithSubSprites(Graphics g, int screenX, int screenY)
    {
        if ( !painted ) {
            painted = true;
        }

        short transform = transforms == null ? spriteData.frameRefs[ actionIndex ][ 1 ] : transforms[ singleTransform ? 0 : actionIndex ];        // per-action transform, or the action's default when none are allocated
        int frameId = getCurrentFrameId( );

        short boxCnt = spriteData.partTable[ frameId ][ 0 ];
        int off = 3;

        for ( int i = 0; i < boxCnt; i++, off += 4 )
        {
            int arrayIndex = spriteData.partTable[ frameId ][ 0 + off ] & 255;        // get array index
            short imageIndex = spriteData.partTable[ frameId ][ 3 + off ];

            // Here a box's array index below 20 is used as a frame number of the member's
            // animation rather than as an image.
            if (arrayIndex < 20)  // draw the party member's animation frame
            {

                if ( Game.petScreen.getPetAt(0) != null )
                {
                    // The member's animation is placed at offset point 0, in fixed point, to match
                    // weaponAnim.posX.
                    int[] coord = getTransformedOffset(0, true, true);
                    Game.weaponAnim.posX = coord[0];
                    Game.weaponAnim.posY = coord[1];
                    byte type = Game.petScreen.getPetAt(0).stats.category;
                    // The party member's type is the action. The final transform combines the
                    // box's own transform with this sprite's transform through transformTable.
                    Game.weaponAnim.setActionFrameTransform(type, arrayIndex - 0, SpriteSheet.transformTable[ imageIndex ][ transform ]);
                    Game.weaponAnim.paint(g, Game.weaponAnim.getScreenX(), Game.weaponAnim.getScreenY());
                }
            }
            else if ( spriteData.packed )
            {
                spriteData.drawLazyFrame( g, screenX, screenY, frameId, transform, off );
            }
            else
            {
                spriteData.drawFrame( g, screenX, screenY, frameId, transform, off );
            }
        }
    }

    /**
     * Screen position in pixels, taking away the camera; Y also adds the global vertical offsets.
     */
    public final int getScreenX() { return (posX >> 7) - Game.cameraX; }
    public final int getScreenY() { return (posY >> 7) - Game.cameraY + Game.screenOffsetY + Game.fadeOffset; }

    /** Advance frame wrapping back to startFrame when reaching the end. */
    public final void advanceFrameWrapTo(int startFrame) {  
        if ( ++frameIndex >= getFrameCount() ) {
            frameIndex = startFrame;
        }  
    }

    /** Advance frame limited to startFrame, wrapping back when exceeding limit. */
    public final void advanceFrameLimited(int startFrame, int limit) { 
        // Unlike advanceFrameWrapTo, the limit is not tied to the frame count, so the limit must
        // be a valid frame.
        if ( ++frameIndex > limit ) {
            frameIndex = startFrame;
        }    
    }
}

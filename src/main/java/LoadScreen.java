import javax.microedition.lcdui.Graphics;

/**
 * Base class for screens that show a loading bar while their resources load.
 * Manages the loading state (0 = init, 1 = loading, 2 = done) and provides
 * lifecycle hooks for subclasses. The loading work runs on a background thread.
 */
public abstract class LoadScreen implements Runnable
{
    public GameCanvas context;               // the canvas for game rendering and input
    public Thread loaderThread = null;     // the current loader thread, null if not loading
    /**
     * -2 means loading is in progress; render and run only act on that value.
     */
    public byte phase;                     // -2 while loading

    /**
     * Constructor
     * @param parent The parent canvas
     */
    public LoadScreen(GameCanvas parent)
    {
        this.context = parent;
    }

    // ================================================================
    // LOADING LIFECYCLE HOOKS (subclasses MUST implement)
    // ================================================================

    /**
     * Called on the previous screen, with the pending transition type,
     * when a loading screen starts.
     */
    public abstract void unloadPhase(byte phase);

    /**
     * Called with the loaded type once loading has finished.
     */
    public abstract void onPhaseUpdate(byte phase);

    /**
     * Does the loading work for the given type on the loader thread.
     */
    public abstract void loadPhase(byte phase);

    // ================================================================
    // RENDERING (subclasses MUST implement their own content logic)
    // ================================================================

    /**
     * Paints the loading bar while loading is in progress,
     * otherwise the subclass's content.
     *
     * @param g The graphics context
     */
    public final void render(Graphics g)
    {
        switch ( this.phase )
        {
            case -2:
                // Loading in progress — paint the loading bar
                paintLoading( g );
                break;

            default:
                // Loading complete — let the subclass paint its content
                renderContent( g );
                break;
        }
    }

    /**
     * Paints the screen's content when it is not loading.
     */
    public abstract void renderContent(Graphics g);

    /**
     * Updates the screen's content.
     */
    public abstract void updateContent();

    /**
     * Loader thread body: runs the loading work, then waits until the
     * progress bar is full and marks loading as complete.
     */
    public final void run()
    {
        switch ( this.phase )
        {
            case -2:
                // A shorter frame interval while loading lets the progress bar animate faster; it
                // is put back to 50 afterwards.
                GameCanvas.frameInterval = 10;
                // A failed load is reported and the bar still completes, so it cannot hang silently.
                try {
                this.loadPhase(context.statusByte); 
                } catch (Throwable e) { e.printStackTrace(); }
                // The bar target jumps to 100 only after the loading work has returned, so the bar
                // cannot fill before loading ends.
                Game.loadTarget = 100;                         

                synchronized(this)
                {
                    try
                    {
                        // Blocks the loader thread until the paint thread has moved loadProgress
                        // up to 100, so the full bar is shown before completion.
                        while ( Game.loadProgress < 100 ) // wait for the bar to fill
                        {
                            this.wait( 10 );
                        }
                    }
                    catch (InterruptedException e)
                    {

                    }
                }
                
                GameCanvas.frameInterval = 50;
                loaderThread = null;
                // Setting state 2 lets paintLoading, on the paint thread, take the key press and
                // finish the transition.
                Game.loadState = 2; // Complete
                break;

            default:
                break;
        }
    }

    public final void startPhase(byte status)
    {
        // The phase is set first so render shows the loading bar before the counters are reset.
        this.phase = -2;             // Show loading screen
        Game.loadState = 0;          // Start loading phase
        context.statusByte = status;       // Set the type whose resources we're loading
        Game.loadTarget = 0;         // Start progress at 0%
        Game.loadProgress = 0;       // Start progress bar at 0%
        this.phase = -2;             // Show loading screen
    }

    public final void paintLoading(Graphics g)
    {

        switch (Game.loadState)
        {
            // ================================================================
            // STATE 0: Initialize — prepare tips and images, start the loader thread
            // ================================================================
            case 0:
                // Tips and icons are only loaded when there is a previous screen and a real
                // transition; otherwise iconSprites must already be set, or drawing them below
                // throws.
                if ( context.transitionMode != -2 && context.previousScreen != null )
                {
                    context.previousScreen.unloadPhase( context.transitionMode );

                    context.scrollOffset = 0;
                    context.labelStrings = Game.wrapText( context.tips[ Game.randomRange( 0, context.tips.length - 1) ], 180, context.defaultFont, true);
                    context.iconSprites = new SpriteImage[ 5 ];
                    for( int i = 0; i < context.iconSprites.length; i++ ) 
                    { 
                        context.iconSprites[ i ] = Game.loadImage( "loading" + i + ".png" ); 
                    }
                }
                
                // Start the background loader thread
                loaderThread = new Thread(this);
                // The loader thread only does work when phase is -2, which startPhase sets.
                loaderThread.start(); // call run()
                // There is no break, so the first loading frame is drawn in this same call.
                Game.loadState= 1;
            
            // ================================================================
            // STATE 1: Background loading — paint the progress bar
            // ================================================================
            case 1:

                // Animate progress toward target, 5% per frame
                Game.loadProgress += 5;
                
                // Progress rises 5 per frame but never passes loadTarget, so it holds at 0 until
                // the loading work ends.
                if (Game.loadProgress > Game.loadTarget)
                    Game.loadProgress = Game.loadTarget;
                
                // Scales 0 to 100 onto a 216-pixel bar; 50% gives 108.
                int barW = Game.loadProgress * 216 / 100;

                context.drawOverlay( g );
                
                g.setColor( 0x8D898C );
                g.fillRect( 0, 285, 216, 3 );

                // The dot count changes every two frames and cycles 0 to 3.
                int dotCount = Game.frameCounter / 2 % 4;
                // The clip width grows by 22 pixels per step, up to 66, matching the 66-pixel
                // region drawn on the right.
                int revealWidth = ( ( ( Game.frameCounter >> 1 ) % 4 ) * 22 );
                GameCanvas.fillScreen( g, 0x371A25, null );
                context.iconSprites[ 3 ].draw( g, 0, 0, 20 );
                context.iconSprites[ 3 ].drawRegion( g, 120, 0, 0, 0, 119, 319, 2 );
                context.iconSprites[ 0 ].draw( g, 230, 260, 24 );
                Game.fillBar( g, 12, 265, barW, 3, 0xFFBF33 );
                g.setClip( 54, 297, revealWidth, 21 ); // reveal the left part of the animation
                context.iconSprites[ 4 ].draw( g, 120, 297, 24 );
                g.setClip( ( 186 - revealWidth ), 297, revealWidth, 21 ); // reveal the right part of the animation
                context.iconSprites[ 4 ].drawRegion( g, 120, 297, 0, 0, 66, 21, 2 );
                g.setClip( 0, 0, 240, 320 );
                context.iconSprites[ 1 ].draw( g, 128, 301, 24 );
                for( int i = 0; i < dotCount; i++ ) { context.iconSprites[ 2 ].draw( g, 138 + i * 13, 311, 24 ); } // animated dots
                g.setColor( 0xFFFFFF );
                context.drawTextList( g, context.labelStrings, 20, 320, 20 );

                // Stays on the loading screen until loading is complete and an action key has just
                // been pressed.
                if ( Game.loadState != 2 || !consumeAnyKeyOnly( GameCanvas.actionKeys ) ) 
                    return;
                break;

            // ================================================================
            // STATE 2: Loading complete — clean up temporary loading assets
            // ================================================================
            case 2:
                context.labelStrings = null;
                context.iconSprites = null;

                // Music only resumes for a pending transition, and not on the title screen unless
                // the status is 2.
                if (Game.musicOn && Game.bgm != null && (this != context.titleScreen || context.statusByte == 2))
                    Game.bgm.setLooping(true);
                break;

            default:
                return;
        }

        // Reached on the key press in state 1 and in state 2, handing the loaded type to the
        // subclass.
        onPhaseUpdate( context.statusByte );
    }

    /** Checks a key: just pressed (and consumed) or held. */
    public final boolean consumeKey(byte key)
    {
        // A just-pressed key is consumed by clearing its bit; a held key is reported without being
        // cleared.
        if (( ( context.lastKeyState >>> key ) & 1 ) == 1) { context.lastKeyState &= ~( 1 << key ); Game.scriptRunner.lastKey = key; return true; }
        if (( ( context.keyState >>> key ) & 1 ) == 1) { Game.scriptRunner.lastKey = key; return true; }
        return false;
    }

    /** Checks a just-pressed key; on a hit all pressed keys are cleared. */
    public final boolean consumeKeyOnly(byte key)
    {
        // Clearing one bit and then all of them means any other key pressed in the same frame is
        // lost too.
        if ( ( ( context.lastKeyState >>> key ) & 1 ) == 1)     { context.lastKeyState &= ~( 1 << key ); context.lastKeyState = 0; Game.scriptRunner.lastKey = key; return true; }
        return false;
    }

    /** Checks any key (edge or level-triggered). Returns true if ANY key in the array is active. */
    public final boolean consumeAnyKey(byte keys[])
    {
        for( int i = 0; i < keys.length; i++ )
        {
            if (( ( context.lastKeyState >>> keys[i] ) & 1 ) == 1) { context.lastKeyState &= ~( 1 << keys[i] ); Game.scriptRunner.lastKey = keys[i]; return true; }
            if (( ( context.keyState >>> keys[i] ) & 1 ) == 1) { Game.scriptRunner.lastKey = keys[i]; return true; }
        }
        return false;
    }

    /** Checks any edge-triggered key (justPressed only). Returns true if ANY key in the array was just pressed. */
    public final boolean consumeAnyKeyOnly(byte keys[])
    {
        // Returns early when nothing was just pressed, skipping the loop.
        if (context.lastKeyState == 0) return false;
        for( int i = 0; i < keys.length; i++ )
        {
            // On the first key found, all just-pressed keys are dropped, so keys earlier in the
            // array take priority.
            if ( ( ( context.lastKeyState >>> keys[i] ) & 1 ) == 1) { context.lastKeyState &= ~( 1 << keys[i] ); context.lastKeyState = 0; Game.scriptRunner.lastKey = keys[i]; return true; }
        }
        
        return false;
    }

    // Other names for the key checks above: pressed and consumeKey mean just pressed or held;
    // held, isKeyPressed and consumeKeyOnly mean just pressed.
    public final boolean pressed(byte key) { return consumeKey(key); }
    public final boolean pressed(byte keys[]) { return consumeAnyKey(keys); }
    public final boolean consumeKey(byte keys[]) { return consumeAnyKey(keys); }
    public final boolean held(byte key) { return consumeKeyOnly(key); }
    public final boolean held(byte keys[]) { return consumeAnyKeyOnly(keys); }
    public final boolean isKeyPressed(byte key) { return consumeKeyOnly(key); }
    public final boolean isKeyPressed(byte keys[]) { return consumeAnyKeyOnly(keys); }
    public final boolean consumeKeyOnly(byte keys[]) { return consumeAnyKeyOnly(keys); }

    public final void resetKeys() { context.lastKeyState = context.keyState = 0; }
}

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Plays a MIDI resource, optionally looping it.
public final class SoundPlayer implements javax.microedition.media.PlayerListener     {
    private Player player;
    public boolean started=false; // true while the sound is playing
    private boolean looping=false;
    private VolumeControl volumeControl=null;
	/**
	 * Static, so a new player starts at the last level set on any player.
	 */
	private static int volumeLevel=100; // volume shared by all players

    public SoundPlayer( String song )
    {
		try
        {    
			player = Manager.createPlayer( this.getClass().getResourceAsStream(song), "audio/midi" ); // create player 
			player.addPlayerListener( this ); // add listener  
			player.realize( ); // realize player 
			player.prefetch(); // prefetch 
            // If creating the player or its control fails, the exception is logged and player or
            // volumeControl may stay null; later calls then depend on those null checks or their
            // catch blocks.
            volumeControl = (VolumeControl) player.getControl("VolumeControl"); // get control 
			volumeControl.setLevel( volumeLevel ); // set volume level 
		} 
		catch (Exception e) {
            Game.log("sound : " + song + " create fail." ); // log
		} 
	}

    // setVolume(): sets the volume level
    public final void setVolume( int v )
    { 
		volumeLevel = v; // set volume level 
		if (volumeControl!=null) volumeControl.setLevel( v ); // set volume level 
	}

    // playerUpdate(): tracks the playing state and restarts the sound when looping
    public final void playerUpdate(Player player, String event, Object data) {
		try {
			// Events are compared by reference against the PlayerListener constants.
			if (event == PlayerListener.STARTED ) { // if started
                started=true; // the sound is playing
            }
			else if ( event == PlayerListener.END_OF_MEDIA ) // if end of media 
			{
                started=false; // finished playing
                // The player is stopped before a looping restart, which begins again from the
                // end-of-media position the player is left at.
                this.player.stop( ); // stop player 

                if ( this.looping ) { // if looping
					this.player.start( );// start player 
                } 
            }
			else if (event == PlayerListener.STOPPED || event == PlayerListener.ERROR || event == PlayerListener.DEVICE_UNAVAILABLE || event == PlayerListener.CLOSED) // if stopped or error or device unavailable or closed event 
			{
				started=false; // set started to false
                this.player.stop( );
			}
		}
        catch (Exception e) { }
	}

    // stopAndRewind(): stops the player and rewinds it to the beginning
    public final void stopAndRewind( ) {
        // Only a player known to be playing is stopped and rewound; a stopped one keeps its media
        // time.
        if ( started ) 
        {
            try {
                player.stop( );    // stop player
                player.setMediaTime( 0 ); // reset to beginning
            }
            catch (Exception e) { }
            started = false; // also without a STOPPED event (MicroEmulator sends none)
        }
    }

    // setLooping(): sets the looping state and starts the sound
    public final void setLooping( boolean loop ) {
        looping = loop;
        try {
            // When not playing, start resumes from the current media time, which is not rewound
            // here.
            // The player loops by itself too: MicroEmulator closes a player at its end otherwise.
            if ( !started ) player.setLoopCount( loop ? -1 : 1 );
            if ( !started ) // if not started, start the sound
                player.start( ); // start player
            else 
                if ( loop ) return; // already playing and looping
                else 
                {
                    // stopAndRewind only rewinds when started is set, so the time is reset again
                    // before the restart.
                    stopAndRewind( ); // stop and rewind
                    player.setMediaTime( 0 ); // reset to beginning
                    player.start( ); // restart
                }
            started = true; // also without a STARTED event (MicroEmulator sends none)
            }
        catch (Exception e) { }
    }
}

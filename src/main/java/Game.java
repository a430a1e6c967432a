import javax.microedition.lcdui.*;

/**
 * Global static holder: state and helpers shared by every screen and actor.
 */
public class Game {
}

/**
 * Another name of the global static holder Game; its members are Game's.
 */
public class GameData extends Game {
}

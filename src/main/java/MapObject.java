/**
 * Base for map objects built on SpriteAnimator; distanceSquared shifts each coordinate difference
 * right by 3 before squaring.
 */
public abstract class MapObject extends SpriteAnimator {
  public short kind;

  public byte layer;

  public int height;

  public int radius;

  public byte state;

  public int ticks = 0;

  public static int distanceSquared(int x, int y, MapObject other) {
    int dx = x - other.posX >> 3;
    int dy = y - other.posY >> 3;
    return dx * dx + dy * dy;
  }
}

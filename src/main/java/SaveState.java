/**
 * Plain holder for a type byte and four optional value arrays.
 */
public final class SaveState {
  public byte type = 0;
  public int[] values = null;
  public short[] counts = null;
  public boolean[] enabled = null;
  public byte[] levels = null;
}

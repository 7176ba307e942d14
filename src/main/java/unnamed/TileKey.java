package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Names a 64-pixel map tile: zoom level and column/row, and the layer it belongs to (0 for the
 * map itself, 4 for its vector data). coord is the base key of the tile.
 */
public final class TileKey
{
  public final byte layer;
  public final TileKey coord;
  public final int level;
  public final int x;
  public final int y;

  public TileKey(int level, int x, int y)
  {
    this.layer = 0;
    this.coord = this;
    this.level = level;
    this.x = x;
    this.y = y;
  }

  public TileKey(byte layer, TileKey base)
  {
    this.layer = layer;
    this.coord = base.coord;
    this.level = base.level;
    this.x = base.x;
    this.y = base.y;
  }

  public void write(DataOutput output)
    throws IOException
  {
    output.writeByte(this.layer);
    output.writeByte(this.level);
    output.writeInt(this.x);
    output.writeInt(this.y);
  }

  public static TileKey read(DataInput input)
    throws IOException
  {
    byte layer = input.readByte();
    int level = input.readByte();
    TileKey base = new TileKey(level, input.readInt(), input.readInt());
    return (layer == 0) ? base : new TileKey(layer, base);
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof TileKey))
      return false;
    TileKey other = (TileKey)obj;
    return (other.layer == this.layer) && (other.level == this.level) && (other.x == this.x) && (other.y == this.y);
  }

  public int hashCode()
  {
    return 29 * (29 * (29 * this.layer + this.level) + this.x) + this.y;
  }
}

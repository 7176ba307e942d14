package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Turns a tile's vector data (Segment.readPoints, map points projected into the tile as the map
 * projects its markers) into stroked lines, one piece from each point to the next, coloured by the
 * speed at its start; a point of speed -2 ends a line.
 */
public final class MapRenderer
{
  private final int detail;

  public MapRenderer(int detail)
  {
    this.detail = detail;
  }

  public boolean isHighDetail()
  {
    return this.detail > 0;
  }

  /**
   * Unknown speed is grey; known speeds run from red (0) to green (127 and up).
   */
  static int speedColor(Segment segment)
  {
    if (!segment.isSpeedKnown())
      return 0xff808080;
    int s = Math.min(segment.speed, 127);
    return 0xff000000 | ((255 - 2 * s) << 16) | ((2 * s) << 8);
  }

  public RenderResult render(RenderRequest entry)
  {
    DrawList list = new DrawList();
    Segment[] points;
    try
    {
      points = Segment.readPoints(new DataInputStream(new ByteArrayInputStream(entry.tile.data)));
    }
    catch (IOException e)
    {
      Logger.log("RENDER", e);
      return list;
    }
    TileKey key = entry.tile.key;
    for (int i = 0; i + 1 < points.length; i++)
      if (!points[i].endsLine())
      {
        int[] a = Logger.project(points[i], key.level);
        int[] b = Logger.project(points[i + 1], key.level);
        list.addChild(RouteIcon.stroke(a[0] - key.x * Tile.SIZE, a[1] - key.y * Tile.SIZE, b[0] - key.x * Tile.SIZE, b[1] - key.y * Tile.SIZE, speedColor(points[i]), isHighDetail() ? 768 : 512), -1);
      }
    return list;
  }
}

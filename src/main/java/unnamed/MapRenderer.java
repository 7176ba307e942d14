package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Turns a tile's vector data (Segment.readPoints, points in the tile's pixels) into stroked lines,
 * one piece per pair of points, coloured by the speed at its start.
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
    for (int i = 0; i + 1 < points.length; i++)
      list.addChild(RouteIcon.stroke(points[i].lat, points[i].lng, points[i + 1].lat, points[i + 1].lng, speedColor(points[i]), isHighDetail() ? 768 : 512), -1);
    return list;
  }
}

package unnamed;

/**
 * Draws a route onto the map tiles: the line between its two ends, projected as the Logger
 * projects the markers.
 */
public final class RouteIcon
{
  private static int versions;
  private final DrivingDirections directions;
  private final int version;

  public RouteIcon(DrivingDirections directions)
  {
    this.directions = directions;
    this.version = ++versions;
  }

  public int getVersion()
  {
    return this.version;
  }

  /**
   * A stroked line node from (x0, y0) to (x1, y1) in tile pixels; width in 8.8.
   */
  static RenderResult stroke(int x0, int y0, int x1, int y1, int color, int width)
  {
    RenderResult line = new RenderResult();
    line.shape = new Polyline(2, false);
    line.shape.moveTo(x0 << 8, y0 << 8);
    line.shape.lineTo(x1 << 8, y1 << 8);
    line.shapeBounds = new Widget(x0 << 8, y0 << 8, x1 << 8, y1 << 8);
    line.fill = Widget.EMPTY;
    line.border = new Widget(color);
    line.strokeWidth = width;
    line.top = 2;
    line.antialias = true;
    return line;
  }

  /**
   * The route in the tile's pixels, or null when it misses the tile or lacks an end point.
   */
  public RenderResult render(TileKey key)
  {
    if ((this.directions.from == null) || (this.directions.to == null))
      return null;
    int[] a = Logger.project(this.directions.from, key.level);
    int[] b = Logger.project(this.directions.to, key.level);
    int x0 = a[0] - key.x * Tile.SIZE;
    int y0 = a[1] - key.y * Tile.SIZE;
    int x1 = b[0] - key.x * Tile.SIZE;
    int y1 = b[1] - key.y * Tile.SIZE;
    if ((Math.max(x0, x1) < -4) || (Math.min(x0, x1) > Tile.SIZE + 4) || (Math.max(y0, y1) < -4) || (Math.min(y0, y1) > Tile.SIZE + 4))
      return null;
    return stroke(x0, y0, x1, y1, 0xcc3355ff, 1024);
  }
}

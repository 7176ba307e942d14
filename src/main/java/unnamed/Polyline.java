package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Geometry for TrigTable, in the roles the rasteriser gives it:
 * <ul>
 * <li>a command path: commands (1 move, 2 line, 3 quadratic, 4 cubic, 5 close) with points xs/ys;
 * the control points of a curve follow its command with command 0;</li>
 * <li>a point list: x in pathYs and y in ys; lineTo also records it as a line command, so a point
 * list is a command path too;</li>
 * <li>a list of sub-paths: points in pathXs/pathYs, first index of each in xs, its length in ys;</li>
 * <li>a scan edge from (subpathCount, y0) to (x1, pointCount), stepping its 16.16 x row by row.</li>
 * </ul>
 * It also serves as a text prompt (a TextBox) and as the host of a tile request.
 */
public final class Polyline
{
  public int[] commands;
  public int[] xs;
  public int[] ys;
  public int[] pathXs;
  public int[] pathYs;
  public int pointCount;
  public int subpathCount;

  public int direction;
  public int y0;
  public int x1;
  public Polyline nextInList;
  public Polyline nextInBucket;
  public int row;
  public int xFixed;
  private int slope;

  private int flaggedStart = -1;
  private boolean typedOpen;

  private TextBox box;
  private int revision;
  private Vector pending;

  public Polyline()
  {
  }

  public Polyline(boolean unused)
  {
    this(16, unused);
  }

  public Polyline(int capacity, boolean unused)
  {
    this.commands = new int[capacity];
    this.xs = new int[capacity];
    this.ys = new int[capacity];
    this.pathXs = new int[capacity];
    this.pathYs = new int[capacity];
  }

  /**
   * A point list holding a copy of the first count points, with room for capacity.
   */
  public Polyline(int[] x, int[] y, int count, int capacity)
  {
    this(Math.max(count, capacity), false);
    System.arraycopy(x, 0, this.pathYs, 0, count);
    System.arraycopy(y, 0, this.ys, 0, count);
    for (int i = 0; i < count; i++)
    {
      this.commands[i] = (i == 0) ? 1 : 2;
      this.xs[i] = x[i];
    }
    this.pointCount = count;
  }

  public Polyline(CommandListener listener, String title)
  {
    this.box = new TextBox(title, "", 256, TextField.ANY);
    this.box.addCommand(MenuCommands.okCommand);
    this.box.addCommand(MenuCommands.cancelCommand);
    this.box.setCommandListener(listener);
  }

  private static int[] grow(int[] array, int needed)
  {
    if ((array != null) && (array.length >= needed))
      return array;
    int[] grown = new int[Math.max(needed, (array == null) ? 16 : array.length * 2)];
    if (array != null)
      System.arraycopy(array, 0, grown, 0, array.length);
    return grown;
  }

  private void add(int command, int x, int y)
  {
    int n = this.pointCount + 1;
    this.commands = grow(this.commands, n);
    this.xs = grow(this.xs, n);
    this.ys = grow(this.ys, n);
    this.pathYs = grow(this.pathYs, n);
    this.commands[this.pointCount] = command;
    this.xs[this.pointCount] = x;
    this.pathYs[this.pointCount] = x;
    this.ys[this.pointCount] = y;
    this.pointCount = n;
  }

  public void moveTo(int x, int y)
  {
    add(1, x, y);
  }

  public void lineTo(int x, int y)
  {
    add(2, x, y);
  }

  public void quadTo(int cx, int cy, int x, int y)
  {
    add(3, cx, cy);
    add(0, x, y);
  }

  public void curveTo(int c1x, int c1y, int c2x, int c2y, int x, int y)
  {
    add(4, c1x, c1y);
    add(0, c2x, c2y);
    add(0, x, y);
  }

  /**
   * Ends a command path with a close command.
   */
  public void close()
  {
    add(5, 0, 0);
  }

  /**
   * Ends a point list by repeating its first point, unless it is closed already.
   */
  public void closePath()
  {
    if ((this.pointCount > 0) && !isClosed())
      lineTo(this.pathYs[0], this.ys[0]);
  }

  public void clear()
  {
    this.pointCount = 0;
  }

  public boolean isClosed()
  {
    int last = this.pointCount - 1;
    return (last > 0) && (this.pathYs[0] == this.pathYs[last]) && (this.ys[0] == this.ys[last]);
  }

  /**
   * The ellipse inside the box, as four cubic curves from the top clockwise on screen.
   */
  public static Polyline rect(int x, int y, int w, int h)
  {
    int rx = w / 2;
    int ry = h / 2;
    int cx = x + rx;
    int cy = y + ry;
    // 0.5523 * 65536: the control distance of a quarter circle
    int kx = (int)(((long)rx * 36195L + 32768L) >> 16);
    int ky = (int)(((long)ry * 36195L + 32768L) >> 16);
    Polyline path = new Polyline(14, false);
    path.moveTo(cx, y);
    path.curveTo(cx + kx, y, x + w, cy - ky, x + w, cy);
    path.curveTo(x + w, cy + ky, cx + kx, y + h, cx, y + h);
    path.curveTo(cx - kx, y + h, x, cy + ky, x, cy);
    path.curveTo(x, cy - ky, cx - kx, y, cx, y);
    path.close();
    return path;
  }

  public void reset()
  {
    this.subpathCount = 0;
    this.pointCount = 0;
    this.flaggedStart = -1;
    this.typedOpen = false;
  }

  private void beginSubpath()
  {
    this.xs = grow(this.xs, this.subpathCount + 1);
    this.ys = grow(this.ys, this.subpathCount + 1);
    this.xs[this.subpathCount] = this.pointCount;
    this.ys[this.subpathCount] = 0;
    this.subpathCount++;
  }

  /**
   * Adds a point to the last sub-path.
   */
  public void addPoint(int x, int y)
  {
    this.pathXs = grow(this.pathXs, this.pointCount + 1);
    this.pathYs = grow(this.pathYs, this.pointCount + 1);
    this.pathXs[this.pointCount] = x;
    this.pathYs[this.pointCount] = y;
    this.pointCount++;
    this.ys[this.subpathCount - 1]++;
  }

  public void appendPath(int[] x, int[] y, int count)
  {
    beginSubpath();
    for (int i = 0; i < count; i++)
      addPoint(x[i], y[i]);
    this.typedOpen = false;
  }

  /**
   * Appends a stroke segment's outline; the joins that follow start from its corners.
   */
  public void appendPathFlagged(int[] x, int[] y, int count, int flags)
  {
    appendPath(x, y, count);
    this.flaggedStart = this.xs[this.subpathCount - 1];
  }

  /**
   * Starts a join at corner `corner` of the last segment outline, with one more point.
   */
  public void addTypedPoint(int corner, int x, int y)
  {
    beginSubpath();
    addPoint(this.pathXs[this.flaggedStart + corner], this.pathYs[this.flaggedStart + corner]);
    addPoint(x, y);
    this.typedOpen = true;
  }

  /**
   * Ends a join with the new segment's corner and the vertex (the centre of the last outline's
   * corners 1 and 2), the vertex last. Without a started join this is a bevel from the outer
   * corner: corner 2 when the vertex comes first, else corner 1. The join is closed and turned to
   * the outlines' winding so the nonzero fill joins them without gaps.
   */
  public void addTypedPath(int type, int[] x, int[] y, int count)
  {
    int c1 = this.flaggedStart + 1;
    int c2 = this.flaggedStart + 2;
    int vx = (this.pathXs[c1] + this.pathXs[c2]) / 2;
    int vy = (this.pathYs[c1] + this.pathYs[c2]) / 2;
    boolean vertexFirst = (x[0] == vx) && (y[0] == vy);
    if (!this.typedOpen)
    {
      int corner = vertexFirst ? c2 : c1;
      beginSubpath();
      addPoint(this.pathXs[corner], this.pathYs[corner]);
    }
    for (int i = 0; i < count; i++)
    {
      int k = vertexFirst ? count - 1 - i : i;
      addPoint(x[k], y[k]);
    }
    int start = this.xs[this.subpathCount - 1];
    addPoint(this.pathXs[start], this.pathYs[start]);
    this.typedOpen = false;
    long area = 0;
    for (int i = start; i < this.pointCount - 1; i++)
      area += (long)this.pathXs[i] * this.pathYs[i + 1] - (long)this.pathXs[i + 1] * this.pathYs[i];
    if (area > 0)
      for (int i = start, j = this.pointCount - 1; i < j; i++, j--)
      {
        int t = this.pathXs[i];
        this.pathXs[i] = this.pathXs[j];
        this.pathXs[j] = t;
        t = this.pathYs[i];
        this.pathYs[i] = this.pathYs[j];
        this.pathYs[j] = t;
      }
  }

  public void removeSubpath(int index)
  {
    int start = this.xs[index];
    int length = this.ys[index];
    System.arraycopy(this.pathXs, start + length, this.pathXs, start, this.pointCount - start - length);
    System.arraycopy(this.pathYs, start + length, this.pathYs, start, this.pointCount - start - length);
    this.pointCount -= length;
    for (int i = index; i < this.subpathCount - 1; i++)
    {
      this.xs[i] = this.xs[i + 1] - length;
      this.ys[i] = this.ys[i + 1];
    }
    this.subpathCount--;
  }

  public boolean isClosedAt(int index)
  {
    int first = this.xs[index];
    int last = first + this.ys[index] - 1;
    return (last > first) && (this.pathXs[first] == this.pathXs[last]) && (this.pathYs[first] == this.pathYs[last]);
  }

  /**
   * Puts the edge on scan row r, sampled at the row's middle. xFixed is kept half a pixel to the
   * left, so that row is the column holding the edge and the eighths TrigTable takes from
   * xFixed + 0x8000 are the part of that column left of the edge.
   */
  public void advanceTo(int r)
  {
    this.slope = (int)(((long)(this.x1 - this.subpathCount) << 16) / (this.pointCount - this.y0));
    this.xFixed = (int)(((long)this.subpathCount << 16) + (long)this.slope * (r - this.y0) + this.slope / 2) - 0x8000;
    this.row = (this.xFixed + 0x8000) >> 16;
  }

  public void advanceRow()
  {
    this.xFixed += this.slope;
    this.row = (this.xFixed + 0x8000) >> 16;
  }

  public void setText(String text)
  {
    this.box.setString(text);
  }

  public String getText()
  {
    return this.box.getString();
  }

  public void show(Display display)
  {
    display.setCurrent(this.box);
  }

  /**
   * Leaves the prompt for the screen's displayable.
   */
  public void returnTo(Display display, Displayable displayable)
  {
    display.setCurrent(displayable);
  }

  public void setRevision(int revision)
  {
    this.revision = revision;
  }

  public int getRevision()
  {
    return this.revision;
  }

  /**
   * The requests this host has sent and not yet seen answered.
   */
  public static Vector pending(Polyline host)
  {
    if (host.pending == null)
      host.pending = new Vector();
    return host.pending;
  }
}

/*
 * Forms one node of a render tree: a shape with style values, a transform and a parent list, drawn
 * by handing them to the graphics' TrigTable context. Style getters return the node's own value
 * unless it is unset, then ask the parent, so DrawList defaults reach every descendant. The
 * width-and-height constructor instead makes an int pixel buffer that fillRegion and drawSpan
 * write into.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class RenderResult
  implements Runnable, Persistable
{
  public String name;
  private GeoPoint origin;
  public GeoPoint position;
  public boolean active;
  public boolean antialias;
  public int area;
  public int height;
  public DrawList parent;
  public int width;
  public Widget shapeBounds;
  public int top;
  public Polyline shape;
  public Widget fill;
  public Widget border;
  public Widget transform;
  public int strokeWidth;
  public int[] pixels;
  private Widget scratch;
  public RenderResult next;
  public Widget visibleRegion;
  public Widget deviceTransform;

  /**
   * Zero means unset: the call climbs parents until a non-zero value, and a root with zero yields
   * 0. The getters below work the same way, with null as unset for fill and border.
   */
  public final int getLineJoin()
  {
    if (this.height == 0)
    {
      if (this.parent != null)
        return this.parent.getLineJoin();
      return 0;
    }
    return this.height;
  }

  public final int getMiterLimit()
  {
    if (this.area == 0)
    {
      if (this.parent != null)
        return this.parent.getMiterLimit();
      return 0;
    }
    return this.area;
  }

  public final int getLineCap()
  {
    if (this.top == 0)
    {
      if (this.parent != null)
        return this.parent.getLineCap();
      return 0;
    }
    return this.top;
  }

  public final int getFillRule()
  {
    if (this.width == 0)
    {
      if (this.parent != null)
        return this.parent.getFillRule();
      return 0;
    }
    return this.width;
  }

  public final int getStrokeWidth()
  {
    if (this.strokeWidth == 0)
    {
      if (this.parent != null)
        return this.parent.getStrokeWidth();
      return 0;
    }
    return this.strokeWidth;
  }

  public final Widget getFill()
  {
    if (this.fill == null)
    {
      if (this.parent != null)
        return this.parent.getFill();
      return null;
    }
    return this.fill;
  }

  public final Widget getBorder()
  {
    if (this.border == null)
    {
      if (this.parent != null)
        return this.parent.getBorder();
      return null;
    }
    return this.border;
  }

  /**
   * Never returns this node's own array; it takes the parent's, and is null at the root.
   */
  public final int[] getDashArray()
  {
    if (this.parent != null)
      return this.parent.getDashArray();
    return null;
  }

  /**
   * Like the dash array, the offset comes from the parent chain only and is 0 at the root.
   */
  public final int getDashOffset()
  {
    if (this.parent != null)
      return this.parent.getDashOffset();
    return 0;
  }

  public boolean isDirty()
  {
    return false;
  }

  public boolean readFrom(DataInput dataInput)
    throws IOException
  {
    // A leading flag byte of 1 means a UTF name follows; any other value leaves name as it was.
    if (dataInput.readUnsignedByte() == 1)
      this.name = dataInput.readUTF();
    return true;
  }

  public void run()
  {
  }

  public void writeTo(DataOutput dataOutput)
    throws IOException
  {
    GeoPoint.write(this.position, dataOutput);
  }

  public int getType()
  {
    return 13;
  }

  public boolean isOpaque()
  {
    return false;
  }

  public Widget getVisibleRegion()
  {
    return this.visibleRegion;
  }

  /**
   * Leaves every field at its default, so transform is null and combinedTransform skips this node.
   */
  public RenderResult(boolean first, boolean second)
  {
  }

  public RenderResult(GeoPoint position)
  {
    this.position = position;
  }

  /**
   * Sets active, which DrawList.draw checks before drawing its children, and gives the node its
   * own transform.
   */
  public RenderResult()
  {
    this.active = true;
    this.transform = new Widget(false, false, false);
  }

  /**
   * Makes a raster target of width times height ints, row by row, e.g. 4 by 3 gives 12 pixels;
   * width, height and area then hold buffer sizes, not style values.
   */
  public RenderResult(int width, int height)
  {
    this.scratch = new Widget();
    this.width = width;
    this.height = height;
    this.area = (width * height);
    this.pixels = new int[this.area];
  }

  public RenderResult(boolean threaded)
  {
    this.origin = new GeoPoint(0, 0);
    this.position = this.origin;
    this.width = 99999;
    // run is empty in this class, so the thread ends at once unless a subclass overrides run.
    new Thread(this).start();
  }

  public void draw(Widget graphics)
  {
    TrigTable context = graphics.tileSet;
    // The device transform is the node chain combined and then multiplied by the graphics
    // transform.
    this.deviceTransform = combinedTransform();
    this.deviceTransform.multiplyBy(graphics.transform);
    context.transform = this.deviceTransform;
    Widget halfWidth = new Widget();
    // The visible region uses the node chain only, outset by the span setSpanFromWidth derives
    // from the stroke width, after dropping the low 16 bits of each span value.
    Widget nodeTransform = combinedTransform();
    this.visibleRegion = nodeTransform.transformBounds(this.shapeBounds);
    TrigTable.setSpanFromWidth(halfWidth, getStrokeWidth(), nodeTransform);
    this.visibleRegion = this.visibleRegion.outset(halfWidth.selectedIndex >> 16, halfWidth.width >> 16);
    context.supersample = this.antialias;
    context.clipRegion = graphics.clipBounds;
    context.nodeBounds = this.visibleRegion;
    // Every style value comes through the inheriting getters, so values unset here take an
    // ancestor's.
    context.edgeCount = getFillRule();
    context.fillPaint = getFill();
    context.strokePaint = getBorder();
    context.dashArray = getDashArray();
    context.dashOffset = getDashOffset();
    context.lineWidth = getStrokeWidth();
    context.lineCap = getLineCap();
    context.lineJoin = getLineJoin();
    context.miterLimit = getMiterLimit();
    context.strokePath(this.shape);
  }

  /**
   * Multiplies transforms from this node up to the root, nearest first; nodes without one are
   * skipped.
   */
  public final Widget combinedTransform()
  {
    Widget combined = new Widget(false, false, false);
    for (RenderResult node = this; node != null; node = node.parent)
      if (node.transform != null)
        combined.multiplyBy(node.transform);
    return combined;
  }

  public void fillRegion(int color, Widget bounds)
  {
    // Fills rows selectedIndex up to left and columns top up to width, with this.width as row
    // stride; e.g. stride 10, columns 2 to 5, rows 1 to 3 fill indexes 12 to 14 and 22 to 24. Only
    // the width-and-height constructor sets pixels.
    int columns = bounds.width - bounds.top;
    int rows = bounds.left - bounds.selectedIndex;
    int rowStart = bounds.selectedIndex * this.width;
    int[] target = this.pixels;
    while (rows-- > 0)
    {
      int remaining = columns;
      int index = bounds.top + rowStart;
      while (remaining-- > 0)
        target[(index++)] = color;
      rowStart += this.width;
    }
  }

  public void drawSpan(Widget graphics, int alpha, int start, int end, int row)
  {
    int count = end - start;
    // Adding top to start gives the first array index of the span.
    int offset = start + this.top;
    switch (0)
    {
    case 0:
    {
      int color = graphics.selectedIndex;
      // A translucent color scales the coverage alpha, e.g. coverage 200 with color alpha 128
      // gives 200*128>>8 = 100.
      int colorAlpha = color >>> 24 & 0xFF;
      if (colorAlpha != 255)
        alpha = alpha * colorAlpha >> 8;
      // Partial alpha blends, zero alpha leaves the span untouched, and only 255 reaches the plain
      // copy below.
      if (alpha != 255)
      {
        // blend each non-empty pixel towards the color by alpha
        if (alpha != 0)
          while (count > 0)
          {
            int pixel = this.pixels[offset];
            if (pixel != 0)
            {
              int red = pixel >> 16 & 0xFF;
              int green = pixel >> 8 & 0xFF;
              int blue = pixel & 0xFF;
              // Moves each channel toward the color by alpha/256 with rounding, e.g. red 0 toward
              // 255 at alpha 128 gives (255*128+128)>>8 = 128; the result is always opaque.
              this.pixels[offset] = -16777216 + (red + (((color >> 16 & 0xFF) - red) * alpha + 128 >> 8) << 16) + (green + (((color >> 8 & 0xFF) - green) * alpha + 128 >> 8) << 8) + (blue + (((color & 0xFF) - blue) * alpha + 128 >> 8));
            }
            else
            {
              // An empty pixel takes the color's RGB with the coverage alpha as its own alpha.
              this.pixels[offset] = ((alpha << 24) + (color & 0xFFFFFF));
            }
            count--;
            offset++;
          }
        break;
      }
      while (count-- > 0)
        this.pixels[(offset++)] = color;
      return;
    }
    case 1:
    {
      Widget bbox = this.scratch;
      this.scratch.width = 0;
      bbox.selectedIndex = 0;
      if (count > 0)
      {
        this.scratch.selectedIndex = (start + 0 << 8);
        this.scratch.width = (row << 8);
        graphics.transform.applyTo(this.scratch);
        graphics.transformPoint(this.scratch.selectedIndex, this.scratch.width);
        int length = ((Object[])null).length;
        return;
      }
      break;
    }
    case 2:
    {
      Widget bbox = this.scratch;
      this.scratch.width = 0;
      bbox.selectedIndex = 0;
      if (count > 0)
      {
        this.scratch.selectedIndex = (start + 0 << 8);
        this.scratch.width = (row << 8);
        graphics.transform.applyTo(this.scratch);
        graphics.transformDelta(this.scratch.selectedIndex, this.scratch.width);
        int length = ((Object[])null).length;
      }
      break;
    }
    case 3:
    case 4:
    {
      Widget bbox = this.scratch;
      this.scratch.width = 0;
      bbox.selectedIndex = 0;
      Widget pathBounds = graphics.cachedIcon;
      if (count > 0)
      {
        this.scratch.selectedIndex = (start + 0 << 8);
        this.scratch.width = (row << 8);
        pathBounds.applyTo(this.scratch);
        int x = this.scratch.selectedIndex;
        int y = this.scratch.width;
        int length = ((Object[])null).length;
        return;
      }
      break;
    }
    default:
      break;
    }
  }
}

/*
 * Holds a clip rectangle as a value, so a caller can capture a Graphics clip with fromClip, draw,
 * and restore it with applyClip. Equality and hashing use all four fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClipRect
{
  public int clipX;
  public int width;
  public int clipY;
  public int height;

  public final int hashCode()
  {
    // Folds clipX, width, clipY, height with multiplier 29, e.g. 1, 2, 3, 4 gives
    // 29*(29*(29*1+2)+3)+4 = 26162.
    return 29 * (29 * (29 * this.clipX + this.width) + this.clipY) + this.height;
  }

  public static ClipRect fromClip(Graphics g)
  {
    return new ClipRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
  }

  public static void applyClip(Graphics g, ClipRect r)
  {
    g.setClip(r.clipX, r.clipY, r.width, r.height);
  }

  /**
   * Arguments come as x, y, width, height, matching Graphics.setClip, not the field order.
   */
  public ClipRect(int clipX, int clipY, int width, int height)
  {
    this.clipX = clipX;
    this.clipY = clipY;
    this.width = width;
    this.height = height;
  }

  public final boolean equals(Object other)
  {
    if (this == other)
      return true;
    if ((other == null) || (getClass() != other.getClass()))
      return false;
    ClipRect rect = (ClipRect)other;
    return (rect.clipX == this.clipX) && (rect.clipY == this.clipY) && (rect.width == this.width) && (rect.height == this.height);
  }
}

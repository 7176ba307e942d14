package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Either a placemark on the map (location, title, details record and marker type) or a chain of
 * two glyph sources that draws each glyph from the first source holding it.
 */
public final class Item
  implements GlyphSource
{
  public final GeoPoint location;
  public final String title;
  public final String record;
  public final byte type;
  private final GlyphSource first;
  private final GlyphSource second;

  public Item(GeoPoint location, String title, String record, byte type)
  {
    this.location = location;
    this.title = title;
    this.record = record;
    this.type = type;
    this.first = null;
    this.second = null;
  }

  public Item(GlyphSource first, GlyphSource second)
  {
    this.location = null;
    this.title = null;
    this.record = null;
    this.type = 0;
    this.first = first;
    this.second = second;
  }

  private GlyphSource sourceOf(char iconChar)
  {
    return this.first.hasIcon(iconChar) ? this.first : this.second;
  }

  public final boolean hasIcon(char iconChar)
  {
    return this.first.hasIcon(iconChar) || this.second.hasIcon(iconChar);
  }

  public final boolean drawIcon(char iconChar, Graphics g, int x, int y, int anchor)
  {
    return sourceOf(iconChar).drawIcon(iconChar, g, x, y, anchor);
  }

  public final int iconHeight(char iconChar)
  {
    return sourceOf(iconChar).iconHeight(iconChar);
  }

  public final int iconWidth(char iconChar)
  {
    return sourceOf(iconChar).iconWidth(iconChar);
  }
}

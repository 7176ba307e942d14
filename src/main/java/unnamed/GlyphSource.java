package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A set of glyphs, each named by a character, drawn from an icon strip or by code.
 */
public interface GlyphSource
{
  boolean hasIcon(char iconChar);

  boolean drawIcon(char iconChar, Graphics g, int x, int y, int anchor);

  int iconHeight(char iconChar);

  int iconWidth(char iconChar);
}

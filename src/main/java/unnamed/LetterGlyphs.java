/*
 * Draws route markers as filled circles in a per-letter colour, with a white ring and the
 * upper-case letter in bold. The anchor given is turned into the circle's top-left corner before
 * drawing, and characters outside its set report no icon.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Drawn glyphs for the route markers: s (start, green), e (end, red) and t (turn, blue), each a
 * round badge with its letter.
 */
public final class LetterGlyphs
  implements GlyphSource
{
  /**
   * The position of a letter here picks its colour in COLORS, so both must keep the same order.
   */
  private static final String LETTERS = "set";
  private static final int[] COLORS = { 0x009900, 0xcc0000, 0x0000cc };
  private static final int SIZE = 13;

  public final boolean hasIcon(char iconChar)
  {
    return LETTERS.indexOf(iconChar) >= 0;
  }

  public final boolean drawIcon(char iconChar, Graphics g, int x, int y, int anchor)
  {
    int index = LETTERS.indexOf(iconChar);
    if (index < 0)
      return false;
    // For example, with HCENTER at x = 50 the left edge becomes 44, since 13 / 2 is 6.
    if ((anchor & Graphics.HCENTER) != 0)
      x -= SIZE / 2;
    else if ((anchor & Graphics.RIGHT) != 0)
      x -= SIZE;
    if ((anchor & Graphics.VCENTER) != 0)
      y -= SIZE / 2;
    else if ((anchor & Graphics.BOTTOM) != 0)
      y -= SIZE;
    // The caller's colour and font are saved here and restored after drawing.
    int color = g.getColor();
    Font font = g.getFont();
    g.setColor(COLORS[index]);
    g.fillArc(x, y, SIZE, SIZE, 0, 360);
    g.setColor(0xffffff);
    g.drawArc(x, y, SIZE - 1, SIZE - 1, 0, 360);
    g.setFont(Fonts.bold);
    g.drawChar(Character.toUpperCase(iconChar), x + SIZE / 2 + 1, y + (SIZE - Fonts.bold.getHeight()) / 2 + 1, Graphics.TOP | Graphics.HCENTER);
    g.setFont(font);
    g.setColor(color);
    return true;
  }

  public final int iconHeight(char iconChar)
  {
    // -1 marks a character this source does not hold.
    return hasIcon(iconChar) ? SIZE : -1;
  }

  public final int iconWidth(char iconChar)
  {
    return hasIcon(iconChar) ? SIZE : -1;
  }
}

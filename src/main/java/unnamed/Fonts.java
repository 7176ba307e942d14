package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts of the text styles, in one family.
 */
public final class Fonts
{
  public static Font small;
  public static Font large;
  public static Font bold;
  public static Font plain;
  public static Font DEFAULT;
  private static int face = -1;

  static
  {
    setFamily("Helvetica");
  }

  /**
   * Monospaced family names ("Courier", "Monospace") take the monospace face, "System" the
   * system face, and any other the proportional face.
   */
  public static synchronized void setFamily(String family)
  {
    String name = family.toLowerCase();
    int newFace = Font.FACE_PROPORTIONAL;
    if (name.startsWith("courier") || name.startsWith("mono"))
      newFace = Font.FACE_MONOSPACE;
    else if (name.equals("system"))
      newFace = Font.FACE_SYSTEM;
    if (newFace == face)
      return;
    face = newFace;
    small = Font.getFont(face, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    large = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_LARGE);
    bold = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
    plain = small;
    DEFAULT = plain;
  }
}

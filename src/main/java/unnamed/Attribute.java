package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * What a favourite slot holds: a place (ShortcutEntry) or a route (DrivingDirections). write puts
 * a tag before the subclass's own record so read can choose the subclass.
 */
public abstract class Attribute
{
  private static final byte TAG_ENTRY = 0;
  private static final byte TAG_DIRECTIONS = 1;
  public String text;

  public String getText()
  {
    return this.text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  /**
   * Favourites are drawn in dark blue, others in the default colour.
   */
  public boolean hasValue()
  {
    return false;
  }

  public abstract void writeTo(DataOutput out)
    throws IOException;

  public final void write(DataOutput out)
    throws IOException
  {
    out.writeByte((this instanceof DrivingDirections) ? TAG_DIRECTIONS : TAG_ENTRY);
    writeTo(out);
  }

  public static Attribute read(DataInput in)
    throws IOException
  {
    byte tag = in.readByte();
    if (tag == TAG_DIRECTIONS)
      return DrivingDirections.readFrom(in);
    if (tag == TAG_ENTRY)
      return ShortcutEntry.readFrom(in);
    throw new IOException("Unknown attribute " + tag);
  }

  /**
   * The optional colour part of a formatted field: \u0012 and three colour bytes, or "".
   */
  public final String getDisplayText()
  {
    if (hasValue())
      return "\u0012\u0000\u0033\u0099";
    return "";
  }

  /**
   * The label of the hotkey: link: edit a favourite, or save a place as one.
   */
  public final String getCaption()
  {
    return Widget.getLocalizedString(hasValue() ? 61 : 138);
  }
}

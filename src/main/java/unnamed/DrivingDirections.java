package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A route between two ends, each a point, a text or both. Its items are its two ends.
 */
public final class DrivingDirections extends Attribute
  implements ItemSource
{
  public final GeoPoint from;
  public final String fromText;
  public final GeoPoint to;
  public final String toText;
  private int currentIndex;
  private byte mode;

  /**
   * The text names both ends when both were typed; otherwise it stays empty until the route is
   * named.
   */
  public DrivingDirections(GeoPoint from, String fromText, GeoPoint to, String toText)
  {
    this.from = from;
    this.fromText = fromText;
    this.to = to;
    this.toText = toText;
    this.text = ((fromText.length() > 0) && (toText.length() > 0)) ? fromText + " - " + toText : "";
  }

  public final void writeTo(DataOutput out)
    throws IOException
  {
    GeoPoint.write(this.from, out);
    out.writeUTF(this.fromText);
    GeoPoint.write(this.to, out);
    out.writeUTF(this.toText);
    out.writeUTF(this.text);
  }

  public static DrivingDirections readFrom(DataInput in)
    throws IOException
  {
    GeoPoint from = GeoPoint.read(in);
    String fromText = in.readUTF();
    GeoPoint to = GeoPoint.read(in);
    DrivingDirections directions = new DrivingDirections(from, fromText, to, in.readUTF());
    directions.text = in.readUTF();
    return directions;
  }

  public final Item getCurrentItem()
  {
    return getItemAt(this.currentIndex);
  }

  public final int getCurrentIndex()
  {
    return this.currentIndex;
  }

  public final byte getMode()
  {
    return this.mode;
  }

  public final int size()
  {
    return 2;
  }

  public final int getBottom()
  {
    return size() - 1;
  }

  public final int getValueAt(int value)
  {
    return value;
  }

  /**
   * Item 0 is the start (marker 4), item 1 the end (marker 5); an end without a point has none.
   */
  public final Item getItemAt(int index)
  {
    GeoPoint point = (index == 0) ? this.from : this.to;
    if ((index < 0) || (index > 1) || (point == null))
      return null;
    String name = Widget.getLocalizedString((index == 0) ? 137 : 36);
    String place = (index == 0) ? this.fromText : this.toText;
    if (place.length() == 0)
      place = point.toString();
    String record = name + '\u001d' + "\u0011\u0004L" + place + '\u0002' + '\u001d';
    return new Item(point, "\u0011\u0010B" + name + ": " + place + '\u0002', record, (byte)(4 + index));
  }

  public final void setMode(byte mode)
  {
    this.mode = mode;
  }

  public final void setCurrentIndex(int index)
  {
    this.currentIndex = index;
  }
}

package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point on the map in micro-degrees of latitude and longitude.
 */
public class GeoPoint
{
  public final int lat;
  public final int lng;

  public GeoPoint(int lat, int lng)
  {
    this.lat = lat;
    this.lng = lng;
  }

  /**
   * A leading flag tells whether a point follows, so a missing point reads back as null.
   */
  public static GeoPoint read(DataInput input)
    throws IOException
  {
    if (!input.readBoolean())
      return null;
    return new GeoPoint(input.readInt(), input.readInt());
  }

  public static void write(GeoPoint point, DataOutput output)
    throws IOException
  {
    output.writeBoolean(point != null);
    if (point != null)
    {
      output.writeInt(point.lat);
      output.writeInt(point.lng);
    }
  }

  public int hashCode()
  {
    return 29 * this.lat + this.lng;
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if ((obj == null) || (getClass() != obj.getClass()))
      return false;
    GeoPoint other = (GeoPoint)obj;
    return (other.lat == this.lat) && (other.lng == this.lng);
  }

  /**
   * Degrees with six decimals, for example "47.366500,8.545000".
   */
  public String toString()
  {
    return degrees(this.lat) + "," + degrees(this.lng);
  }

  private static String degrees(int micro)
  {
    StringBuffer buf = new StringBuffer();
    if (micro < 0)
      buf.append('-');
    long value = Math.abs((long)micro);
    buf.append(value / 1000000).append('.');
    String fraction = String.valueOf(1000000 + value % 1000000);
    return buf.append(fraction.substring(1)).toString();
  }
}

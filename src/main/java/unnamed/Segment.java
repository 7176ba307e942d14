package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class Segment extends GeoPoint
{
    /**
     * Speed; negative when unknown.
     */
    public final int    speed;
    /** Stored angle, (450 - azimuth) % 360. */
    private final int   mathAngle;

    /**
     * Returns the azimuth in degrees, converted back from the stored angle.
     * 
     * @return azimuth in degrees from 0 to 359 (included)
     */
    public final int getAzimuth()
    {
        // The stored angle converts back to the azimuth. For example, a stored 0 gives 90, and a
        // stored 90 gives 0.
        return (450 - mathAngle) % 360;
    }

    public final int hashCode()
    {
        return 29 * (29 * super.hashCode() + speed) + mathAngle;
    }

    public final boolean isSpeedKnown()
    {
        return speed < 0 ? false : true;
    }

    /**
     * Returns <code>true</code> if the speed is -2.
     */
    public final boolean endsLine()
    {
        return speed == -2 ? true : false;
    }

    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        else if (obj == null || getClass() != obj.getClass()
                || !super.equals(obj))
        {
            return false;
        }
        Segment eleseg = (Segment) obj;
        return (mathAngle != eleseg.mathAngle || speed != eleseg.speed) ? false
                : true;
    }

    /**
     * Reads an array of segments from <code>DataInput</code>; coordinates
     * after the first pair are stored as deltas.
     */
    public static Segment[] readPoints(DataInput datainput)
                    throws IOException
    {
        // The count is unsigned, up to 65535. The two ints are a base pair that the first deltas
        // are also added to. For example, base (100,200) plus deltas (5,-3) gives the first point
        // (105,197).
        Segment[] segarray = new Segment[datainput.readUnsignedShort()];
        int i = datainput.readInt();
        int j = datainput.readInt();
        for (int k = 0; k < segarray.length; k++)
        {
            i += datainput.readShort();
            j += datainput.readShort();
            segarray[k] = new Segment(i, j, datainput.readShort(),
                    datainput.readByte());
        }

        return segarray;
    }

    private Segment(int i, int j, int k, int l)
    {
        super(i, j);
        if (l > 127)
            throw new IllegalArgumentException((new StringBuffer())
                    .append("Speed wrong: ").append(l).toString());
        // Both 0 and 360 are accepted and store the same angle, 90, so they are equal in equals
        // and hashCode.
        if (k < 0 || k > 360)
        {
            throw new IllegalArgumentException((new StringBuffer())
                    .append("Azi wrong: ").append(k).toString());
        } else
        {
            speed = l;
            mathAngle = (450 - k) % 360;
            return;
        }
    }

}

package unnamed;

/**
 * The tag that the Logger hands to new RefreshTask; only this package can make one.
 */
public final class AccessMarker
{
  AccessMarker()
  {
  }
}

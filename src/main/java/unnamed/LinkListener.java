package unnamed;

/**
 * Told by ObserverHub when memory runs low.
 */
public interface LinkListener
{
  void onLowMemory();
}

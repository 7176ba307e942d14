package unnamed;

/**
 * A layer of map items: the favourites or the ends of a route.
 */
public interface ItemSource
{
  Item getCurrentItem();

  int getCurrentIndex();

  byte getMode();

  int size();

  int getBottom();

  int getValueAt(int value);

  Item getItemAt(int index);

  void setMode(byte mode);

  void setCurrentIndex(int index);
}

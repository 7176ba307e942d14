package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A 64x64 map tile: its image, the state key of the overlay drawn on it, and the data the tile
 * request brought for it.
 */
public final class Tile
{
  public static final int SIZE = 64;
  public final TileKey key;
  public boolean busy;
  public boolean visible = true;
  public int renderedState;
  public int version;
  public byte[] data;
  private Image image;

  public Tile(TileKey key)
  {
    this.key = key;
  }

  public boolean isVisible()
  {
    return this.visible;
  }

  /**
   * The drawn image; a map tile with data shows it, any other a blank square with a faint border.
   */
  public Image getImage()
  {
    if (this.image == null)
    {
      if ((this.data != null) && (this.key.layer == 0))
        this.image = Image.createImage(this.data, 0, this.data.length);
      else
      {
        Image blank = Image.createImage(SIZE, SIZE);
        Graphics g = blank.getGraphics();
        g.setColor(0xf2efe9);
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(0xe0ddd5);
        g.drawRect(0, 0, SIZE, SIZE);
        this.image = blank;
      }
    }
    return this.image;
  }

  public void setImage(Image image, int state)
  {
    this.image = image;
    this.renderedState = state;
  }

  public void clear()
  {
    this.image = null;
    this.renderedState = 0;
  }

  public void setData(byte[] data)
  {
    this.data = data;
    this.version++;
    this.busy = false;
    clear();
  }
}

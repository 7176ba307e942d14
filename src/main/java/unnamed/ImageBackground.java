package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A draw list whose background is an image: its pixels are copied into the buffer before the
 * children draw over them.
 */
public final class ImageBackground extends DrawList
{
  private final Image image;
  private final int[] buffer;

  public ImageBackground(Image image, int[] pixels)
  {
    super(false);
    this.image = image;
    this.buffer = pixels;
  }

  public void draw(Widget graphics)
  {
    int w = this.image.getWidth();
    this.image.getRGB(this.buffer, 0, w, 0, 0, w, this.image.getHeight());
    super.draw(graphics);
  }
}

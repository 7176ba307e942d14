/*
 * Paints the Logger canvas into a 176 by 176 image and reads single pixels back. It checks the
 * tiles, the markers of a route set as the layer, and how arrow keys pan the map, both on the bare
 * map and under a screen's crosshair.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The map around center, the markers of the layer shown, panning. */
public class MapViewTest
{
  private static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Masking drops the alpha byte, so colours compare as plain RGB values.
    return rgb[0] & 0xffffff;
  }

  @Test
  public void mapShowsTilesMarkersAndPans() throws Exception
  {
    Logger logger = TestHost.start();
    Image image = Image.createImage(176, 176);
    logger.paint(image.getGraphics());
    assertEquals(0xf2efe9, pixel(image, 88, 88));
    GeoPoint start = logger.center;
    DrivingDirections route = new DrivingDirections(start, "A", new GeoPoint(start.lat - 5000, start.lng + 5000), "B");
    // The layer field is set by reflection, so the route is shown without going through the route
    // planner.
    java.lang.reflect.Field layer = Logger.class.getDeclaredField("layer");
    layer.setAccessible(true);
    layer.set(logger, route);
    logger.paint(image.getGraphics());
    int[] end = logger.toScreen(route.to);
    assertEquals(0xcc0000, pixel(image, end[0] - 4, end[1]));
    // the selected (start) marker's title callout ends in a black border above it
    int[] p = logger.toScreen(start);
    assertEquals(0, pixel(image, p[0], p[1] - UiFactory.iconHeight((byte)4) - UiFactory.iconHeight((byte)1) - 2));
    TestHost.key(logger, logger.getKeyCode(Canvas.RIGHT));
    // One RIGHT press moves the centre, so a fixed point shifts 16 pixels left on screen and keeps
    // its row.
    assertEquals(end[0] - 16, logger.toScreen(route.to)[0]);
    assertEquals(end[1], logger.toScreen(route.to)[1]);
    // a screen's map key (5) pans under its crosshair
    TestHost.command(logger, 0);
    TestHost.key(logger, logger.getKeyCode(Canvas.FIRE));
    int y = Logger.project(logger.center, Logger.ZOOM)[1];
    TestHost.key(logger, logger.getKeyCode(Canvas.DOWN));
    assertEquals(y + 16, Logger.project(logger.center, Logger.ZOOM)[1]);
    TestHost.key(logger, Widget.leftSoftKeyCode);
    TestHost.key(logger, Widget.leftSoftKeyCode);
    assertNull(TestHost.get(logger, "screen"));
  }
}

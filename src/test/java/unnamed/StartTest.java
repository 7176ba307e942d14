/*
 * Starts the app on the device and runs each of the map's first four commands. For each one it
 * checks that the named screen becomes the current one, that the painted frame puts the left soft
 * key's black edges on the bottom row, and that the left soft key closes the screen. The fifth
 * command then ends the app and leaves both the Stats record and the Preferences store.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start, the map's commands, the drawn soft keys and Exit. */
public class StartTest
{
  @Test
  public void startOpensEveryScreenAndExitSaves() throws Exception
  {
    Logger logger = TestHost.start();
    assertEquals("en", Widget.getLocale());
    assertEquals(4, logger.size());
    assertEquals(-6, Widget.leftSoftKeyCode);
    assertFalse(Widget.useNativeCommands);
    String[] screens = { "hotkeys", "route", "menu", "stats" };
    for (int i = 0; i < screens.length; i++)
    {
      TestHost.command(logger, i);
      assertSame(TestHost.get(logger, screens[i]), TestHost.get(logger, "screen"));
      Image image = Image.createImage(UiFactory.screenWidth, UiFactory.screenHeight);
      logger.paint(image.getGraphics());
      // the left soft key's frame, as wide as the left command's label, is drawn in black at the bottom left
      MenuCommands shown = (MenuCommands)TestHost.get(logger, "screen");
      // The label's width plus 3 gives the frame's right edge: for a 40-pixel label, black pixels
      // are expected at x 0 and x 43 of the last row.
      int width = ((Font)TestHost.get(TestHost.get(logger, "ui"), "softKeyFont")).stringWidth(shown.getLeftCommand().getLabel()) + 3;
      int[] corner = new int[width + 1];
      image.getRGB(corner, 0, width + 1, 0, UiFactory.screenHeight - 1, width + 1, 1);
      assertEquals(0, corner[0] & 0xffffff);
      assertEquals(0, corner[width] & 0xffffff);
      TestHost.key(logger, Widget.leftSoftKeyCode);
      assertNull(screens[i], TestHost.get(logger, "screen"));
    }
    TestHost.destroyed = false;
    TestHost.command(logger, 4);
    assertTrue(TestHost.destroyed);
    assertNotNull(ObserverHub.readRecord("Stats"));
    // Opening with create set to false throws when the store is absent, so reaching the close
    // shows that Exit wrote it.
    RecordStore.openRecordStore("Preferences", false).closeRecordStore();
  }
}

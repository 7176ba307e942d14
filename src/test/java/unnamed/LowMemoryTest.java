/*
 * Checks how memory is given back on OutOfMemoryError. The canvas drops the logo strip image when
 * drawing fails, and loads it again on the next draw that needs it. ObserverHub.onOutOfMemory
 * drops a cached preference only when it has no put pending since the last flush.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.*;
import org.junit.Test;

public class LowMemoryTest
{
  @Test
  public void canvasOutOfMemoryDropsStripImagesWhichReloadWhenDrawn()
  {
    Logger logger = TestHost.start();
    // Page.icons = keys, then letters, then route icon, then logo
    Object logo = TestHost.get(TestHost.get(TestHost.get(Page.icons, "second"), "second"), "second");
    assertNotNull(TestHost.get(logo, "image"));
    // Every drawImage call throws, so this paint meets the error, which must clear the logo's
    // image rather than escape.
    logger.paint(new Graphics()
    {
      public void drawImage(Image image, int x, int y, int anchor)
      {
        throw new OutOfMemoryError();
      }
    });
    assertNull(TestHost.get(logo, "image"));
    TestHost.command(logger, 3); // Stats shows the logo
    logger.paint(Image.createImage(176, 176).getGraphics());
    assertNotNull(TestHost.get(logo, "image"));
  }

  @Test
  public void onlyAnUnchangedPreferenceCacheIsDropped()
  {
    TestHost.up();
    ObserverHub.putPreference("L1", new byte[] { 1 });
    ObserverHub.flush();
    ObserverHub.getPreference("L1")[0] = 2; // alters the cache only
    ObserverHub.onOutOfMemory();
    assertEquals(1, ObserverHub.getPreference("L1")[0]); // read again from the store
    // L2 is put after the flush, so its cache holds the only copy and must survive the next
    // onOutOfMemory.
    ObserverHub.putPreference("L2", new byte[] { 3 });
    ObserverHub.onOutOfMemory();
    assertEquals(3, ObserverHub.getPreference("L2")[0]); // a changed cache is kept
    ObserverHub.putPreference("L1", null);
    ObserverHub.putPreference("L2", null);
    ObserverHub.flush();
  }
}

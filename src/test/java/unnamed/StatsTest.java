/*
 * Checks the stats screen opened by the map's fourth command: its labels for the current run, the
 * four counters written to the Stats record on Exit and read back by the next start, the answered
 * share that refreshes only once five seconds have passed, and the soft keys that close it. Each
 * test starts with no Stats store and no cached counters.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import javax.microedition.lcdui.*;
import javax.microedition.rms.RecordStore;
import org.junit.*;

public class StatsTest
{
  private Logger logger;

  /** A new run: no stored stats, and Widget.getStats reads the store again. */
  @Before
  public void newRun() throws Exception
  {
    TestHost.up();
    ObserverHub.deleteStore("Stats");
    forgetCachedStats();
  }

  private static void forgetCachedStats() throws Exception
  {
    // Clearing the static cache by reflection makes the next Widget.getStats call read the store
    // again, as a fresh start of the program would.
    Field cached = Widget.class.getDeclaredField("cachedStats");
    cached.setAccessible(true);
    cached.set(null, null);
  }

  /** Started without a server address (as TestHost starts it), so that sends fail whatever listens on this machine. */
  private void start()
  {
    logger = TestHost.start();
  }

  private StatsScreen openStats()
  {
    // Index 3 is the Stats command in the list TestHost.command uses.
    TestHost.command(logger, 3);
    paint();
    return (StatsScreen)TestHost.get(logger, "screen");
  }

  private void paint()
  {
    logger.paint(Image.createImage(176, 176).getGraphics());
  }

  private String label(String name)
  {
    return ((Widget)TestHost.get(TestHost.get(logger, "stats"), name)).text;
  }

  @Test
  public void statsShowTheRunAndAreSavedOnExit() throws Exception
  {
    start();
    logger.send(8, new byte[5], false); // a failed send of 8 bytes
    assertNotNull(openStats());
    Page panel = (Page)TestHost.get(TestHost.get(logger, "stats"), "panel");
    String texts = "";
    for (int i = 0; i < panel.getItemCount(); i++)
      texts += panel.getItem(i).text + "\n";
    assertTrue(texts, texts.contains("\nVersion: 1.0.0\n"));
    // The heap figure is digits followed by K, while the total may carry thousands commas as
    // formatNumber writes them.
    assertTrue(label("heapLabel"), label("heapLabel").matches("Memory: \\d+K / [\\d,]+"));
    assertEquals("Bytes sent: 8", label("bytesLabel"));
    assertEquals("Requests: 1", label("requestsLabel"));
    assertEquals("Record stores: " + RecordStore.listRecordStores().length, label("storeLabel"));
    assertEquals("Store size: " + Logger.formatNumber(logger.getSize()), label("sizeLabel"));
    assertEquals("Answered: 0%", label("percentLabel"));
    TestHost.key(logger, Widget.rightSoftKeyCode);
    assertNull(TestHost.get(logger, "screen"));

    TestHost.command(logger, 4); // Exit
    DataInputStream saved = new DataInputStream(new ByteArrayInputStream(ObserverHub.readRecord("Stats")));
    int[] fields = { saved.readInt(), saved.readInt(), saved.readInt(), saved.readInt() };
    // One failed request of 8 bytes gives these four counts, each written as a four-byte int.
    assertArrayEquals(new int[] { 0, 1, 1, 8 }, fields); // answered, failed, requests, bytes

    forgetCachedStats();
    start();
    openStats();
    assertEquals("Bytes sent: 8", label("bytesLabel"));
    assertEquals("Requests: 1", label("requestsLabel"));
  }

  @Test
  public void percentRefreshesEveryFiveSecondsAndSoftKeysClose() throws Exception
  {
    // scaleX holds the answered count and width the failed count, as the expected shares show: 1
    // of 1+3 gives 25%, and after the swap 3 of 3+1 gives 75%.
    Widget stats = Widget.getStats();
    stats.scaleX = 1;
    stats.width = 3;
    start();
    long opened = System.currentTimeMillis();
    StatsScreen screen = openStats();
    assertEquals("Answered: 25%", label("percentLabel"));
    stats.scaleX = 3;
    stats.width = 1;
    TestHost.tick(logger);
    paint();
    // Right after the change, a poll reports nothing due, so the label keeps the share that was
    // computed at opening.
    assertFalse(screen.poll(false));
    assertEquals("Answered: 25%", label("percentLabel"));
    TestHost.waitFor(logger, 10, () -> screen.poll(false)); // the refresh is due
    assertTrue(System.currentTimeMillis() - opened >= 5000);
    paint();
    assertEquals("Answered: 75%", label("percentLabel"));

    // Down and Left leave the screen open, unlike the left soft key below.
    TestHost.key(logger, logger.getKeyCode(Canvas.DOWN));
    TestHost.key(logger, logger.getKeyCode(Canvas.LEFT));
    assertSame(screen, TestHost.get(logger, "screen"));
    TestHost.key(logger, Widget.leftSoftKeyCode);
    assertNull(TestHost.get(logger, "screen"));
  }

  @Test
  public void formatNumberGroupsThousands()
  {
    // Digits are grouped in threes from the right, and a minus sign stays in front: -12345 becomes
    // -12,345.
    assertEquals("0", Logger.formatNumber(0));
    assertEquals("999", Logger.formatNumber(999));
    assertEquals("1,000", Logger.formatNumber(1000));
    assertEquals("1,234,567", Logger.formatNumber(1234567));
    assertEquals("-12,345", Logger.formatNumber(-12345));
  }
}

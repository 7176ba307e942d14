package unnamed;

import static org.junit.Assert.*;

import java.io.DataInput;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

/** The favourites and the rules of HotkeyScreen they rest on. */
public class FavouritesTest
{
  static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, RIGHT = Canvas.RIGHT;
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

  @Before
  public void clean()
  {
    TestHost.up();
    ObserverHub.deleteStore("HOTKEYS");
  }

  static Logger app()
  {
    ObserverHub.deleteStore("HOTKEYS");
    return restart();
  }

  /** The app as the host starts it, keeping the record stores; its timer is stopped: the test ticks. */
  static Logger restart()
  {
    Logger logger = TestHost.start();
    ((Timer)f(f(logger, "midlet"), "timer")).cancel();
    return logger;
  }

  static Object f(Object owner, String name)
  {
    return TestHost.get(owner, name);
  }

  static HotkeyScreen hotkeys(Logger logger)
  {
    return (HotkeyScreen)f(logger, "hotkeys");
  }

  static void command(Logger logger, int index)
  {
    TestHost.command(logger, index);
  }

  /** A key as the user presses it, on the host's event thread; the canvas is painted after each. */
  static void key(Logger logger, int gameAction)
  {
    press(logger, logger.getKeyCode(gameAction));
  }

  static void press(Logger logger, int code)
  {
    TestHost.key(logger, code);
    logger.paint(Image.createImage(176, 176).getGraphics());
  }

  static String s(int index)
  {
    return Widget.getLocalizedString(index);
  }

  /** Saves into the first free slot as the Logger does for a route or place: open, one tick, close. */
  static void save(HotkeyScreen hotkeys, Attribute item)
  {
    if (item instanceof DrivingDirections)
      hotkeys.select((DrivingDirections)item, (short)0);
    else
      hotkeys.select((ShortcutEntry)item, (short)0);
    hotkeys.onOpen();
    hotkeys.poll(false);
    hotkeys.onClose();
  }

  /** Adds a favourite at the map centre: Favourites, "Add a favorite", pan right, right soft key. */
  static GeoPoint addAtCentre(Logger logger)
  {
    command(logger, 0);
    key(logger, FIRE);
    assertEquals(s(53), hotkeys(logger).getTitle());
    GeoPoint before = logger.center;
    key(logger, RIGHT);
    assertTrue(logger.center.lng > before.lng);
    press(logger, RIGHT_SOFT);
    assertEquals(s(96), hotkeys(logger).message);
    TestHost.tick(logger);
    return logger.center;
  }

  @Test
  public void addListAndGoToFavourites() throws Exception
  {
    Logger logger = app();
    HotkeyScreen hotkeys = hotkeys(logger);
    GeoPoint first = addAtCentre(logger);
    assertEquals(s(52), hotkeys.message);
    assertSame(hotkeys, f(logger, "screen"));
    TestHost.waitFor(logger, 10, () -> f(logger, "screen") == null);
    assertSame(hotkeys, f(logger, "layer"));
    assertEquals(s(52), f(logger, "bubble"));
    assertEquals("Favorite 1", hotkeys.getSlot(0).getText());
    assertEquals(first, logger.center);

    key(logger, UP);
    GeoPoint second = addAtCentre(logger);
    press(logger, LEFT_SOFT);
    assertNull(f(logger, "screen"));
    assertEquals("Favorite 2", hotkeys.getSlot(1).getText());

    command(logger, 0);
    Page list = (Page)f(hotkeys, "hotkeyList");
    assertEquals("\u00011 Favorite 1", list.getItem(3).text);
    assertEquals("\u00012 Favorite 2", list.getItem(5).text);
    press(logger, '1');
    assertNull(f(logger, "screen"));
    assertEquals(first, logger.center);
    command(logger, 0);
    key(logger, DOWN);
    key(logger, DOWN);
    key(logger, FIRE);
    assertNull(f(logger, "screen"));
    assertEquals(second, logger.center);
  }

  /** The HOTKEYS record: version, a flag bit per slot, then each slot, gaps kept; read back by the next start. */
  @Test
  public void slotsSurviveRestartWithGapsAndMoves() throws Exception
  {
    HotkeyScreen hotkeys = hotkeys(app());
    save(hotkeys, new ShortcutEntry(new GeoPoint(1, 2), "", "Main St 1", "Town", "", 1, "", ""));
    save(hotkeys, new ShortcutEntry(new GeoPoint(3, 4), "B", "", "", "", 1, "", ""));
    save(hotkeys, new DrivingDirections(new GeoPoint(5, 6), "", null, "Dest"));
    assertEquals("Route 3", hotkeys.getSlot(2).getText());
    // move B from slot 2 onto the empty slot 7, then the first onto its own slot
    hotkeys.selectFavorite("B");
    hotkeys.onOpen();
    hotkeys.mapKey(0, DOWN);
    hotkeys.mapKey(0, DOWN);
    assertEquals(3, hotkeys.mapKey(-5, FIRE));
    assertEquals(1, hotkeys.mapKey('7', 0));
    assertEquals(s(60), hotkeys.message);
    assertNull(hotkeys.getSlot(1));
    hotkeys.onClose();
    hotkeys.selectFavorite("Main St 1, Town");
    hotkeys.onOpen();
    hotkeys.mapKey(0, DOWN);
    hotkeys.mapKey(0, DOWN);
    hotkeys.mapKey(-5, FIRE);
    assertEquals(1, hotkeys.mapKey('1', 0));
    hotkeys.onClose();

    DataInput record = ObserverHub.openRecordInput("HOTKEYS");
    assertEquals(1024, record.readShort());
    assertEquals(1 | 1 << 2 | 1 << 6, record.readShort());
    HotkeyScreen again = hotkeys(restart());
    ShortcutEntry first = (ShortcutEntry)again.getSlot(0);
    assertEquals("Main St 1, Town", first.getText());
    assertEquals(new GeoPoint(1, 2), first.location);
    assertEquals(6, first.type);
    DrivingDirections route = (DrivingDirections)again.getSlot(2);
    assertEquals("Route 3", route.getText());
    assertEquals(new GeoPoint(5, 6), route.from);
    assertNull(route.to);
    assertEquals("Dest", route.toText);
    assertEquals("B", ((ShortcutEntry)again.getSlot(6)).getText());
    for (int i : new int[] { 1, 3, 4, 5, 7, 8 })
      assertNull(again.getSlot(i));
  }

  /** What the display shows once it has the wanted kind (setCurrent takes effect later). */
  static Object shown(Logger logger, Class kind)
  {
    Display display = Display.getDisplay((MIDlet)f(logger, "midlet"));
    TestHost.waitFor(logger, 10, () -> kind.isInstance(display.getCurrent()));
    return display.getCurrent();
  }

  @Test
  public void fullSlotsAskWhichToReplace()
  {
    Logger logger = app();
    HotkeyScreen hotkeys = hotkeys(logger);
    for (int i = 0; i < 9; i++)
      save(hotkeys, new ShortcutEntry(new GeoPoint(i, i), "F" + i, "", "", "", 1, "", ""));
    command(logger, 0);
    key(logger, FIRE);
    press(logger, RIGHT_SOFT);
    assertSame(hotkeys, f(logger, "screen"));
    assertEquals(s(116), ((Widget)f(hotkeys, "statusLabel")).text);
    press(logger, '5');
    TestHost.tick(logger);
    assertEquals("Favorite 5", hotkeys.getSlot(4).getText());
    assertEquals(logger.center, ((ShortcutEntry)hotkeys.getSlot(4)).location);
    assertEquals("F3", hotkeys.getSlot(3).getText());
  }

  /** Rename through the TextBox (Back goes back, empty input leaves the address), then delete. */
  @Test
  public void renameToEmptyThenDelete() throws Exception
  {
    Logger logger = app();
    HotkeyScreen hotkeys = hotkeys(logger);
    save(hotkeys, new ShortcutEntry(new GeoPoint(1, 2), "Home", "Main St 1", "Town", "", 1, "", ""));
    hotkeys.selectFavorite("Home");
    hotkeys.onOpen();
    hotkeys.mapKey(0, DOWN);
    TestHost.onHost(logger, () -> hotkeys.mapKey(-5, FIRE)); // the rename prompt is shown
    TextBox box = (TextBox)shown(logger, TextBox.class);
    assertEquals("Home", box.getString());
    TestHost.onHost(logger, () -> hotkeys.commandAction(MenuCommands.cancelCommand, box));
    assertSame(logger, shown(logger, Logger.class));
    assertFalse(hotkeys.isFinished());
    assertEquals("Home", hotkeys.getSlot(0).getText());
    hotkeys.mapKey(0, DOWN);
    TestHost.onHost(logger, () -> {
      hotkeys.mapKey(-5, FIRE);
      box.setString("");
      hotkeys.commandAction(MenuCommands.okCommand, box);
    });
    assertTrue(hotkeys.isFinished());
    assertEquals(s(63), hotkeys.message);
    assertEquals("Main St 1, Town", hotkeys.getSlot(0).getText());
    assertEquals("\u00011 Main St 1, Town", ((Page)f(hotkeys, "hotkeyList")).getItem(3).text);
    assertEquals("Main St 1, Town", hotkeys(restart()).getSlot(0).getText());
    hotkeys.onClose();

    hotkeys.selectFavorite("Main St 1, Town");
    hotkeys.onOpen();
    assertEquals(2, hotkeys.mapKey(-5, FIRE));
    assertEquals(s(55), hotkeys.message);
    assertNull(hotkeys.getSlot(0));
    assertNull(hotkeys(restart()).getSlot(0));
  }
}

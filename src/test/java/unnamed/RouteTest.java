package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import com.sun.net.httpserver.HttpServer;
import org.junit.Before;
import org.junit.Test;

/** The route planner, and the rules it rests on. */
public class RouteTest
{
  private Logger l;
  private RouteWizard route;
  private HotkeyScreen hotkeys;

  @Before
  public void clean() throws Exception
  {
    TestHost.up();
    ObserverHub.deleteStore("HOTKEYS");
    ObserverHub.flush();
    ObserverHub.deleteStore("Preferences");
    ObserverHub.onOutOfMemory();
    forgetLists();
  }

  /** What a restart does to RecentList's static cache. */
  private static void forgetLists() throws Exception
  {
    Field f = RecentList.class.getDeclaredField("lists");
    f.setAccessible(true);
    ((Hashtable)f.get(null)).clear();
  }

  private void start()
  {
    l = TestHost.start();
    route = (RouteWizard)TestHost.get(l, "route");
    hotkeys = (HotkeyScreen)TestHost.get(l, "hotkeys");
  }

  private void directions()
  {
    TestHost.command(l, 1);
    assertSame(route, TestHost.get(l, "screen"));
  }

  /** The map, shown point and favourites choices of the list in state `list` each step back to it. */
  private void backFromEachChoice(int column, int list, int left)
  {
    int[][] steps = { { 1, 1, 4 }, { 1, 6, 7 }, { 2, 9, 10 } }; // row, origin state, destination state
    for (int i = 0; i < 3; i++)
    {
      row(steps[i][0]);
      if (i == 1)
        TestHost.key(l, Widget.rightSoftKeyCode);
      assertEquals(steps[i][column], state());
      TestHost.key(l, left);
      assertEquals(list, state());
    }
  }

  private int state()
  {
    return ((Integer)TestHost.get(route, "state")).intValue();
  }

  private void act(int action)
  {
    TestHost.key(l, l.getKeyCode(action));
  }

  /** Moves down n rows of the wizard's list and selects. */
  private void row(int n)
  {
    for (int i = 0; i < n; i++)
      act(Canvas.DOWN);
    act(Canvas.FIRE);
  }

  /** Types into the open prompt and takes one of its commands. */
  private void prompt(String text, Command command)
  {
    Polyline box = (Polyline)TestHost.get(route, (state() == 2) ? "originPrompt" : "destinationPrompt");
    TestHost.onHost(l, () -> {
      box.setText(text);
      route.commandAction(command, null);
    });
  }

  /** Ticks until the canvas's field is set (or, with set false, cleared). */
  private void until(String field, boolean set)
  {
    TestHost.waitFor(l, 10, () -> (TestHost.get(l, field) != null) == set);
  }

  private int pixel(int x, int y)
  {
    Image img = Image.createImage(176, 176);
    l.paint(img.getGraphics());
    int[] rgb = new int[1];
    img.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  @Test
  public void job5TypedOriginMapDestinationShownAndSaved() throws Exception
  {
    start();
    directions();
    act(Canvas.FIRE); // "Enter an address" is selected first
    prompt("Bahnhofstrasse 1", MenuCommands.okCommand);
    row(1); // "Pick on the map"
    GeoPoint start = l.center;
    act(Canvas.RIGHT);
    act(Canvas.DOWN);
    GeoPoint end = l.center;
    assertFalse(end.equals(start));
    TestHost.key(l, Widget.rightSoftKeyCode);
    assertEquals(7, state()); // the point is shown first
    until("layer", true);
    DrivingDirections d = (DrivingDirections)TestHost.get(l, "layer");
    assertEquals("Bahnhofstrasse 1", d.fromText);
    assertNull(d.from);
    assertEquals(end, d.to);
    assertSame(hotkeys, TestHost.get(l, "screen")); // saving as a route favourite
    until("screen", false);
    assertSame(d, hotkeys.getSlot(0));
    assertEquals("Route 1", d.getText());
    int[] p = l.toScreen(end);
    assertEquals(0xcc0000, pixel(p[0] - 4, p[1])); // the end marker
    assertEquals("Bahnhofstrasse 1", RecentList.getInstance("RecentAddresses").getItems()[0]);
  }

  @Test
  public void backStepsFromEveryStateAndEmptyText()
  {
    start();
    directions();
    int left = Widget.leftSoftKeyCode;
    act(Canvas.FIRE);
    prompt("A", MenuCommands.cancelCommand); // the prompt's back
    assertEquals(0, state());
    act(Canvas.FIRE);
    prompt("", MenuCommands.okCommand); // empty text is refused
    assertEquals(0, state());
    backFromEachChoice(1, 0, left);
    act(Canvas.FIRE);
    prompt("A", MenuCommands.okCommand);
    assertEquals(3, state());
    act(Canvas.FIRE);
    prompt("", MenuCommands.okCommand);
    assertEquals(3, state());
    act(Canvas.FIRE);
    prompt("B", MenuCommands.cancelCommand);
    assertEquals(3, state());
    backFromEachChoice(2, 3, left);
    TestHost.key(l, left);
    assertEquals(0, state());
    TestHost.key(l, left); // the first list closes the wizard
    assertNull(TestHost.get(l, "screen"));
    assertNull(TestHost.get(l, "layer"));
    assertEquals(8, state());
  }

  @Test
  public void favouriteEndsFromTheChooser() throws Exception
  {
    start();
    GeoPoint c = l.center;
    ShortcutEntry home = new ShortcutEntry(new GeoPoint(c.lat, c.lng - 6000), "Home", "Seestrasse 5", "8000 Zurich", "", 6, "", "");
    DrivingDirections saved = new DrivingDirections(c, "A", home.location, "B");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(1024);
    out.writeShort(1 | 4);
    home.write(out);
    saved.write(out);
    ObserverHub.saveRecord(bytes.toByteArray(), "HOTKEYS");
    start();
    directions();
    row(2);
    assertEquals(9, state());
    assertEquals(0, ((Integer)TestHost.get(hotkeys, "state")).intValue()); // the favourites list
    TestHost.key(l, '1');
    assertEquals(3, state());
    row(1);
    TestHost.key(l, Widget.rightSoftKeyCode); // the map centre
    until("layer", true);
    DrivingDirections d = (DrivingDirections)TestHost.get(l, "layer");
    assertEquals("Seestrasse 5, 8000 Zurich", d.fromText);
    assertEquals(home.location, d.from);
    assertEquals(c, d.to);
    assertEquals(0, l.requestsSent); // both ends have points: the server is not asked
    int[] a = l.toScreen(d.from);
    int[] b = l.toScreen(d.to);
    assertEquals(0x009900, pixel(a[0] - 4, a[1])); // start marker
    int line = pixel((a[0] + b[0]) / 2, a[1]); // the route on the tiles
    assertTrue(Integer.toHexString(line), (line & 0xff) > ((line >> 16) & 0xff) + 0x40);
    until("screen", false);
    assertSame(d, hotkeys.getSlot(1));
    directions();
    row(2);
    TestHost.key(l, '3'); // a saved route is taken whole
    assertNull(TestHost.get(l, "screen"));
    assertSame(hotkeys.getSlot(2), TestHost.get(l, "layer"));
    assertEquals("A - B", hotkeys.getSlot(2).getText());
  }

  @Test
  public void presetEndsAndRecentAddressesAfterRestart() throws Exception
  {
    start();
    TestHost.onHost(l, () -> l.onSelect(Widget.parseFormattedText("\u0011\u0004ATo here\u0003dirto:Paradeplatz")));
    assertEquals(0, state());
    act(Canvas.FIRE);
    prompt("Bellevue", MenuCommands.okCommand); // the end was preset: done
    until("layer", true);
    DrivingDirections d = (DrivingDirections)TestHost.get(l, "layer");
    assertEquals("Bellevue", d.fromText);
    assertEquals("Paradeplatz", d.toText);
    assertEquals("Bellevue - Paradeplatz", d.getText());
    until("screen", false);
    assertEquals("Bellevue - Paradeplatz", hotkeys.getSlot(0).getText());
    TestHost.onHost(l, () -> l.onSelect(Widget.parseFormattedText("\u0011\u0004AFrom here\u0003dirfrom:Bellevue")));
    assertEquals(3, state()); // straight to the destination
    TestHost.key(l, Widget.leftSoftKeyCode);
    assertNull(TestHost.get(l, "screen"));
    ObserverHub.flush(); // as on exit
    ObserverHub.onOutOfMemory();
    forgetLists();
    start();
    directions();
    Page panel = (Page)TestHost.get(route, "panel");
    assertEquals(Widget.getLocalizedString(100), panel.getItem(4).text);
    assertEquals("Bellevue", panel.getItem(6).text);
    row(3); // the newest recent address
    assertEquals("Paradeplatz", ((Polyline)TestHost.get(route, "originPrompt")).getText());
    prompt("Paradeplatz", MenuCommands.okCommand);
    assertEquals(3, state());
  }

  @Test
  public void recentListOrderDuplicatesAndBound()
  {
    RecentList list = RecentList.getInstance("RecentRules");
    assertSame(list, RecentList.getInstance("RecentRules"));
    assertNotSame(list, RecentList.getInstance("RecentOther"));
    for (int i = 1; i <= 6; i++)
      list.add("a" + i);
    list.add("a3");
    assertArrayEquals(new String[] { "a3", "a6", "a5", "a4", "a2" }, list.getItems());
    assertEquals(0, RecentList.getInstance("RecentOther").size());
  }

  @Test
  public void drivingDirectionsTextItemsAndRecord() throws Exception
  {
    GeoPoint p = new GeoPoint(1, 2);
    DrivingDirections typed = new DrivingDirections(null, "A", p, "B");
    assertEquals("A - B", typed.getText());
    assertEquals("", new DrivingDirections(p, "", p, "B").getText());
    assertNull(typed.getItemAt(0)); // an end without a point has no marker
    assertEquals(5, typed.getItemAt(1).type);
    assertEquals(p, typed.getItemAt(1).location);
    typed.setText("Named");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    typed.write(new DataOutputStream(bytes));
    DrivingDirections back = (DrivingDirections)Attribute.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertNull(back.from);
    assertEquals(p, back.to);
    assertEquals("A", back.fromText);
    assertEquals("B", back.toText);
    assertEquals("Named", back.getText());
  }

  /** The server's answer to a route: its ends named in `places` get their points; a tile request gets no data. */
  static byte[] answer(byte[] body, Map<String, GeoPoint> places)
  {
    try
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
      if (in.readByte() != 10)
        return new byte[] { 0, 1, 0, 0, 0 };
      in.readUnsignedShort();
      DrivingDirections asked = DrivingDirections.readFrom(in);
      assertTrue((asked.from == null) || (asked.to == null));
      DrivingDirections found = new DrivingDirections((asked.from != null) ? asked.from : places.get(asked.fromText), asked.fromText,
        (asked.to != null) ? asked.to : places.get(asked.toText), asked.toText);
      found.setText(asked.getText());
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeShort(1);
      found.writeTo(out);
      return bytes.toByteArray();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /** Directions, both ends typed, and the route shown and saved once the server answered. */
  private DrivingDirections typedRoute(String from, String to)
  {
    directions();
    act(Canvas.FIRE);
    prompt(from, MenuCommands.okCommand);
    act(Canvas.FIRE);
    prompt(to, MenuCommands.okCommand);
    TestHost.waitFor(l, 10, () -> TestHost.get(l, "screen") == hotkeys);
    TestHost.waitFor(l, 10, () -> TestHost.get(l, "screen") == null);
    return (DrivingDirections)TestHost.get(l, "layer");
  }

  @Test
  public void job5TypedEndsGetTheirPointsFromTheServer() throws Exception
  {
    Map<String, GeoPoint> places = new HashMap<String, GeoPoint>();
    places.put("Bahnhofplatz 15", new GeoPoint(47376900, 8541700));
    places.put("Paradeplatz", new GeoPoint(47369800, 8539300));
    HttpServer server = TestHost.serve(new LinkedBlockingQueue<byte[]>(), body -> answer(body, places));
    try
    {
      start();
      DrivingDirections d = typedRoute("Bahnhofplatz 15", "Paradeplatz");
      assertEquals(places.get("Bahnhofplatz 15"), d.from);
      assertEquals(places.get("Paradeplatz"), d.to);
      assertEquals("Bahnhofplatz 15 - Paradeplatz", d.getText());
      assertSame(d, hotkeys.getSlot(0));
      int[] a = l.toScreen(d.from);
      int[] b = l.toScreen(d.to);
      assertEquals(0x009900, pixel(a[0] - 4, a[1]));
      assertEquals(0xcc0000, pixel(b[0] - 4, b[1]));
    }
    finally
    {
      TestHost.stop(server);
    }
  }

  /** An end the server does not find stays without a point; a failed send shows and saves the route as it stands. */
  @Test
  public void endsNotFoundOrNotAnsweredStayAsTheyStand() throws Exception
  {
    GeoPoint station = new GeoPoint(47376900, 8541700);
    boolean[] fail = { false };
    HttpServer server = TestHost.serve(new LinkedBlockingQueue<byte[]>(),
      body -> fail[0] ? null : answer(body, Collections.singletonMap("Bahnhofplatz", station)));
    try
    {
      start();
      DrivingDirections d = typedRoute("Bahnhofplatz", "Nowhere 1");
      assertEquals(station, d.from);
      assertNull(d.to);
      assertEquals("Nowhere 1", d.toText);
      assertSame(d, hotkeys.getSlot(0));
      fail[0] = true;
      int failed = Widget.getStats().width;
      d = typedRoute("A", "B");
      assertNull(d.from);
      assertEquals("A", d.fromText);
      assertSame(d, hotkeys.getSlot(1));
      assertEquals(failed + 1, Widget.getStats().width);
    }
    finally
    {
      TestHost.stop(server);
    }
  }
}

package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Jobs 12 to 14: the route and the vector data drawn on the map tiles, the tile request, the segments. */
public class TileOverlayTest
{
  static final int BASE = 0xfff2efe9;

  static int pixel(Tile tile, int x, int y)
  {
    int[] px = new int[1];
    tile.getImage().getRGB(px, 0, 1, x, y, 1, 1);
    return px[0];
  }

  /** Blended towards the route's blue. */
  static boolean route(int argb)
  {
    return ((argb >> 16 & 0xff) < 0x80) && ((argb >> 8 & 0xff) < 0x90) && ((argb & 0xff) > 0xe0);
  }

  static ByteArrayOutputStream bytes;

  static DataOutputStream out()
  {
    return new DataOutputStream(bytes = new ByteArrayOutputStream());
  }

  static DataInputStream in()
  {
    return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }

  /** Segment data: count, base pair, then dx, dy, azimuth, speed per point. */
  static byte[] segments(int x, int y, int... point) throws IOException
  {
    DataOutputStream out = out();
    out.writeShort(point.length / 4);
    out.writeInt(x);
    out.writeInt(y);
    for (int i = 0; i < point.length; i++)
      if (i % 4 == 3)
        out.writeByte(point[i]);
      else
        out.writeShort(point[i]);
    return bytes.toByteArray();
  }

  /** A tile request's answer: revision, then each key with its data. */
  static DataInputStream answer(int revision, Object... keysAndData) throws IOException
  {
    DataOutputStream out = out();
    out.writeShort(revision);
    out.writeByte(keysAndData.length / 2);
    for (int i = 0; i < keysAndData.length; i += 2)
    {
      ((TileKey)keysAndData[i]).write(out);
      out.writeShort(((byte[])keysAndData[i + 1]).length);
      out.write((byte[])keysAndData[i + 1]);
    }
    return in();
  }

  @Test
  public void drawsTheRouteOnTheTileOnceForEachRoute()
  {
    TestHost.up();
    GeoPoint from = new GeoPoint(47376900, 8541700);
    int[] p = Logger.project(from, Logger.ZOOM);
    int x0 = p[0] % 64;
    int y0 = p[1] % 64;
    GeoPoint to = new GeoPoint(from.lat - 2000, from.lng + 2000);
    int[] q = Logger.project(to, Logger.ZOOM);
    int x1 = q[0] - p[0] + x0;
    int y1 = q[1] - p[1] + y0;
    Widget overlay = new Widget(new RenderRequest(), 1);
    overlay.setIconSource(new DrivingDirections(from, "A", to, "B"));
    Tile tile = new Tile(new TileKey(Logger.ZOOM, p[0] / 64, p[1] / 64));
    assertTrue(overlay.handleTile(tile, false));
    assertTrue(route(pixel(tile, (x0 + x1) / 2, (y0 + y1) / 2)));
    assertEquals(BASE, pixel(tile, (x0 + x1) / 2 + 6, (y0 + y1) / 2 - 6));
    assertEquals(BASE, pixel(tile, x0 - 6, y0 + 2));
    // unchanged state: not drawn again; a new route clears the tile, then draws it anew
    assertFalse(overlay.handleTile(tile, false));
    overlay.setIconSource(new DrivingDirections(from, "A", new GeoPoint(from.lat + 2000, from.lng), "C"));
    assertTrue(overlay.handleTile(tile, false));
    assertTrue(overlay.handleTile(tile, false));
    assertTrue(route(pixel(tile, x0, y0 - 8)));
    assertEquals(BASE, pixel(tile, (x0 + x1) / 2, (y0 + y1) / 2));
  }

  @Test
  public void mapCanvasShowsAPlannedRouteAsALine()
  {
    TestHost.up();
    ObserverHub.deleteStore("HOTKEYS");
    Logger l = TestHost.start();
    TestHost.command(l, 1);
    GeoPoint from = l.center;
    for (int i = 0; i < 2; i++)
    {
      // the second row picks the end on the map: the crosshair, moved for the destination
      TestHost.key(l, l.getKeyCode(Canvas.DOWN));
      TestHost.key(l, l.getKeyCode(Canvas.FIRE));
      for (int j = 0; j < 3 * i; j++)
        TestHost.key(l, l.getKeyCode((j % 2 == 0) ? Canvas.RIGHT : Canvas.DOWN));
      TestHost.key(l, Widget.rightSoftKeyCode);
      // the destination list once the origin was shown; the route's layer once the destination was
      boolean origin = i == 0;
      TestHost.waitFor(l, 10, () -> origin ? ((Integer)TestHost.get(TestHost.get(l, "route"), "state")).intValue() == 3 : TestHost.get(l, "layer") != null);
    }
    TestHost.key(l, Widget.leftSoftKeyCode); // leaves the route's saving as a favourite, which would show the favourites
    assertTrue(TestHost.get(l, "layer") instanceof DrivingDirections);
    Image img = Image.createImage(176, 176);
    l.paint(img.getGraphics());
    int[] a = l.toScreen(from);
    int[] b = l.toScreen(((DrivingDirections)TestHost.get(l, "layer")).to);
    int[] px = new int[2];
    img.getRGB(px, 0, 1, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2, 1, 1);
    img.getRGB(px, 1, 1, (a[0] + b[0]) / 2 + 8, (a[1] + b[1]) / 2 - 8, 1, 1);
    assertTrue(Integer.toHexString(px[0]), route(px[0]));
    assertFalse(route(px[1]));
  }

  @Test
  public void tileRequestBringsTheVectorDataTheOverlayDraws() throws IOException
  {
    TestHost.up();
    RenderRequest cache = new RenderRequest();
    Widget overlay = new Widget(cache, 1);
    overlay.dirty = true;
    Tile tile = new Tile(new TileKey(12, 5, 6));
    assertFalse(overlay.handleTile(tile, true));
    RenderRequest entry = cache.find(new TileKey((byte)4, tile.key), false);
    assertFalse(entry.isReady());
    Polyline host = new Polyline();
    Widget request = new Widget(host);
    request.addTile(entry.tile, 1);
    request.writeState(out());
    DataInputStream in = in();
    assertEquals(1, in.readByte());
    assertEquals(entry.tile.key, TileKey.read(in));
    Polyline.pending(host).addElement(request);
    // two lines: (10,20) to (50,20) at speed 127, (50,20) to (50,40) at speed 0
    byte[] data = segments(10, 20, 0, 0, 90, 127, 40, 0, 90, 0, 0, 20, 0, -1);
    assertTrue(request.readState(answer(7, entry.tile.key, data)));
    assertEquals(7, host.getRevision());
    assertTrue(Polyline.pending(host).isEmpty());
    assertTrue(entry.isReady());
    // the tile's state key changed: drawn with the lines coloured by speed
    assertTrue(overlay.handleTile(tile, true));
    assertEquals(0xff01fe00, pixel(tile, 30, 20));
    assertEquals(0xffff0000, pixel(tile, 50, 30));
    assertEquals(BASE, pixel(tile, 30, 26));
    assertFalse(overlay.handleTile(tile, true));
    // outside levels 9 to 17 the layer asks for no data
    Tile low = new Tile(new TileKey(8, 5, 6));
    Tile high = new Tile(new TileKey(18, 5, 6));
    overlay.handleTile(low, true);
    overlay.handleTile(high, true);
    assertNull(cache.find(new TileKey((byte)4, low.key), false));
    assertNull(cache.find(new TileKey((byte)4, high.key), false));
  }

  @Test
  public void requestKeepsPriorityOrderAndStopsAtADifferentKey() throws IOException
  {
    Widget request = new Widget(new Polyline());
    Tile[] t = new Tile[4];
    for (int i = 0; i < t.length; i++)
      t[i] = new Tile(new TileKey(10, i, 0));
    request.addTile(t[2], 5);
    request.addTile(t[0], 1);
    request.addTile(t[3], 9);
    request.addTile(t[1], 5);
    request.addTile(t[0], 3);
    request.writeState(out());
    DataInputStream in = in();
    assertEquals(4, in.readByte());
    for (int i : new int[] { 0, 2, 1, 3 })
      assertEquals(t[i].key, TileKey.read(in));
    try
    {
      request.addTile(new Tile(new TileKey(10, 9, 9)), 0);
      fail();
    }
    catch (RuntimeException expected)
    {
    }
    byte[] a = { 1 };
    assertFalse(request.readState(answer(1, t[0].key, a, new TileKey((byte)4, t[2].key), a, t[1].key, a)));
    assertArrayEquals(a, t[0].data);
    assertNull(t[2].data);
    assertNull(t[1].data);
    byte[] b = { 2 };
    assertTrue(request.readState(answer(2, t[2].key, b, t[1].key, new byte[0], t[3].key, b)));
    assertArrayEquals(b, t[2].data);
    assertNull(t[1].data);
    assertArrayEquals(b, t[3].data);
  }

  @Test
  public void readPointsDecodesDeltasAndRefusesBadValues() throws IOException
  {
    segments(100, 200, 5, -3, 0, 10, 10, 0, 90, -1, -2, 4, 360, 127);
    Segment[] s = Segment.readPoints(in());
    assertEquals(3, s.length);
    int[] lat = { 105, 115, 113 }, lng = { 197, 197, 201 }, azimuth = { 0, 90, 0 };
    for (int i = 0; i < 3; i++)
      assertEquals(lat[i] + "," + lng[i] + "," + azimuth[i], s[i].lat + "," + s[i].lng + "," + s[i].loadMercatorTable());
    assertEquals(10, s[0].speed);
    assertFalse(s[1].isSpeedKnown());
    assertEquals(127, s[2].speed);
    for (int bad : new int[] { 361, -1 })
      try
      {
        segments(0, 0, 0, 0, bad, 5);
        Segment.readPoints(in());
        fail();
      }
      catch (IllegalArgumentException expected)
      {
      }
  }
}

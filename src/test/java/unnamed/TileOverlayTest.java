/*
 * Tests what is drawn onto 64-pixel map tiles: a driving route blended towards blue on a tile and
 * on the map canvas, and vector segments that are requested per tile, decoded from an answer and
 * coloured by speed. The helpers out(), in(), segments() and answer() share one buffer, so a
 * stream must be read before the next one is written. The last two tests post real requests to a
 * local server.
 */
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

import com.sun.net.httpserver.HttpServer;
import java.util.*;
import java.util.concurrent.*;

/** The route and the vector data drawn on the map tiles, the tile request, the segments. */
public class TileOverlayTest
{
  /**
   * The pixel value the tests expect wherever nothing was drawn on a tile.
   */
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
    // Red must be under 0x80, green under 0x90 and blue over 0xe0, with alpha ignored: 0xff3366ff
    // passes.
    return ((argb >> 16 & 0xff) < 0x80) && ((argb >> 8 & 0xff) < 0x90) && ((argb & 0xff) > 0xe0);
  }

  /**
   * Each out() replaces this buffer, so in() only sees the stream written last.
   */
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
    // In each group of four, the speed is one byte and the rest are shorts. readPoints adds the
    // first delta to the latitude and the second to the longitude: base (100, 200) with deltas 5
    // and -3 gives 105 and 197.
    for (int i = 0; i < point.length; i++)
      if (i % 4 == 3)
        out.writeByte(point[i]);
      else
        out.writeShort(point[i]);
    return bytes.toByteArray();
  }

  /** The map point at the centre of a world pixel, as Logger.project takes it back. */
  static GeoPoint at(int level, int x, int y)
  {
    // The world is 256 pixels wide at level 0 and doubles with each level. Taking 2y+1 halves
    // lands on the pixel's centre, and latitude falls linearly from 90 degrees in millionths: at
    // level 0, y = 0 gives 90000000 - 180000000/256 = 89296875.
    long span = 256L << level;
    return new GeoPoint((int)(90000000L - (2L * y + 1) * 180000000L / span), (int)((2L * x + 1) * 180000000L / span - 180000000L));
  }

  /** A tile request's answer: revision, then each key with its data. */
  static DataInputStream answer(int revision, Object... keysAndData) throws IOException
  {
    DataOutputStream out = out();
    out.writeShort(revision);
    // The key count is a single byte, and each key is followed by a short data length and then the
    // data.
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
    // With 64-pixel tiles, the remainder is the start's place inside its tile and the quotient is
    // the tile's index.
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
    // Six pixels up and right of the middle, and six left of the start, stay untouched, which
    // limits how wide the line is drawn.
    assertEquals(BASE, pixel(tile, (x0 + x1) / 2 + 6, (y0 + y1) / 2 - 6));
    assertEquals(BASE, pixel(tile, x0 - 6, y0 + 2));
    // unchanged state: not drawn again; a new route clears the tile, then draws it anew
    assertFalse(overlay.handleTile(tile, false));
    overlay.setIconSource(new DrivingDirections(from, "A", new GeoPoint(from.lat + 2000, from.lng), "C"));
    assertTrue(overlay.handleTile(tile, false));
    assertTrue(overlay.handleTile(tile, false));
    // The new end lies due north, so a route pixel 8 above the start and none at the old midpoint
    // show that the tile was redrawn for the new route.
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
      // For i = 1, j runs from 0 to 2 and presses Right, Down, Right, so the destination differs
      // from the origin, which is picked without moves.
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
    // Takes the midpoint of the two ends on screen, then a pixel 8 right and 8 up from it, which
    // must not have the route's colour.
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
    // With dirty set and vectors asked for, handleTile puts an entry into the cache under a key
    // built from 4 and the tile's key. The entry is not yet ready, and the call returns false.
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
    // map points at the tile's pixels (10,20), (50,20), (50,40), (10,40): a line at speed 127, one at
    // speed 0, then the line ends (speed -2)
    GeoPoint[] p = { at(12, 330, 404), at(12, 370, 404), at(12, 370, 424), at(12, 330, 424) };
    // At level 12, tile (5, 6) starts at world pixel (320, 384), so world pixels (330, 404) to
    // (370, 424) become tile pixels (10, 20) to (50, 40). A zero delta holds the other coordinate
    // fixed.
    byte[] data = segments(p[0].lat, p[0].lng, 0, 0, 90, 127, 0, p[1].lng - p[0].lng, 90, 0, p[2].lat - p[1].lat, 0, 180, -2,
      0, p[3].lng - p[2].lng, 270, 5);
    assertTrue(request.readState(answer(7, entry.tile.key, data)));
    assertEquals(7, host.getRevision());
    assertTrue(Polyline.pending(host).isEmpty());
    assertTrue(entry.isReady());
    // the tile's state key changed: drawn with the lines coloured by speed
    assertTrue(overlay.handleTile(tile, true));
    // Pixel (30, 20) lies on the speed-127 line and (50, 30) on the speed-0 one. Pixel (30, 26)
    // sits 6 below the first, and (30, 40) stays untouched because speed -2 ended the line before
    // the last point.
    assertEquals(0xff01fe00, pixel(tile, 30, 20));
    assertEquals(0xffff0000, pixel(tile, 50, 30));
    assertEquals(BASE, pixel(tile, 30, 26));
    assertEquals(BASE, pixel(tile, 30, 40));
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
    // Lower priority numbers come first, and equal ones keep their order of adding: t0 is ahead at
    // 1 or 3, then t2 and t1 both at 5, and t3 last at 9. t0, added twice, is written once.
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
    // The second key, wrapped with 4, is not the one that was asked, so reading stops there: only
    // t0 gets data, and the call gives false.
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
    // Three points from base (100, 200): deltas (5, -3), (10, 0) and (-2, 4) give 105/197, 115/197
    // and 113/201. Azimuth 360 reads back as 0, and speed -1 reads as unknown.
    segments(100, 200, 5, -3, 0, 10, 10, 0, 90, -1, -2, 4, 360, 127);
    Segment[] s = Segment.readPoints(in());
    assertEquals(3, s.length);
    int[] lat = { 105, 115, 113 }, lng = { 197, 197, 201 }, azimuth = { 0, 90, 0 };
    for (int i = 0; i < 3; i++)
      assertEquals(lat[i] + "," + lng[i] + "," + azimuth[i], s[i].lat + "," + s[i].lng + "," + s[i].getAzimuth());
    assertEquals(10, s[0].speed);
    assertFalse(s[1].isSpeedKnown());
    assertEquals(127, s[2].speed);
    // Azimuths outside 0 to 360 make readPoints throw.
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

  /** The keys of a tile request posted by the map, in order. */
  static List<TileKey> keys(byte[] body) throws IOException
  {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
    // The posted body starts with the byte 9 and a skipped unsigned short, then a count byte and
    // the keys.
    assertEquals(9, in.readByte());
    in.readUnsignedShort();
    List<TileKey> keys = new ArrayList<TileKey>();
    for (int n = in.readByte(); n > 0; n--)
      keys.add(TileKey.read(in));
    return keys;
  }

  /** The server's answer: each tile asked gets a line across its middle row at speed 127. */
  static byte[] lineAcross(byte[] body)
  {
    try
    {
      DataOutputStream out = new DataOutputStream(bytes = new ByteArrayOutputStream());
      List<TileKey> keys = keys(body);
      out.writeShort(1);
      out.writeShort(3);
      out.writeByte(keys.size());
      for (TileKey key : keys)
      {
        // The line runs from tile pixel (8, 32) to (56, 32), so it passes through the tile's
        // centre at (32, 32).
        GeoPoint a = at(key.level, key.x * 64 + 8, key.y * 64 + 32);
        GeoPoint b = at(key.level, key.x * 64 + 56, key.y * 64 + 32);
        key.write(out);
        // 24 bytes: the point count, the base pair as two ints, then two points of 7 bytes each
        // (three shorts and a speed byte).
        out.writeShort(2 + 8 + 2 * 7);
        out.writeShort(2);
        out.writeInt(a.lat);
        out.writeInt(a.lng);
        out.write(new byte[] { 0, 0, 0, 0, 0, 90, 127 });
        out.writeShort(0);
        out.writeShort(b.lng - a.lng);
        out.write(new byte[] { 0, 90, 127 });
      }
      return bytes.toByteArray();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  static void paint(Logger l)
  {
    l.paint(Image.createImage(176, 176).getGraphics());
  }

  @Test
  public void mapAsksTheServerForTheTilesShownAndDrawsTheAnswer() throws Exception
  {
    BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<byte[]>();
    HttpServer server = TestHost.serve(bodies, TileOverlayTest::lineAcross);
    try
    {
      Logger l = TestHost.start();
      paint(l);
      List<TileKey> asked = keys(bodies.poll(10, TimeUnit.SECONDS));
      int[] c = Logger.project(l.center, Logger.ZOOM);
      Set<TileKey> shown = new HashSet<TileKey>();
      // The tiles cover the 176-pixel screen centred on c: with c[1] = 1000, rows start at 912/64
      // = 14 and continue while y*64 < 1088, giving 14, 15 and 16.
      for (int y = (c[1] - 88) / 64; y * 64 < c[1] + 88; y++)
        for (int x = (c[0] - 88) / 64; x * 64 < c[0] + 88; x++)
          shown.add(new TileKey((byte)4, new TileKey(Logger.ZOOM, x, y)));
      assertEquals(shown, new HashSet<TileKey>(asked));
      TileKey middle = new TileKey(Logger.ZOOM, c[0] / 64, c[1] / 64);
      assertEquals(middle, asked.get(0).coord); // the nearest first
      Tile tile = (Tile)((Hashtable)TestHost.get(l, "tiles")).get(middle);
      TestHost.waitFor(l, 10, () -> {
        paint(l);
        // The speed-127 colour at the tile's centre shows that the answer was read and drawn.
        return pixel(tile, 32, 32) == 0xff01fe00;
      });
      assertEquals(1, l.requestsSent);
      assertTrue(bodies.isEmpty()); // every tile shown has its data
    }
    finally
    {
      TestHost.stop(server);
    }
  }

  @Test
  public void failedTileRequestIsCountedAndAskedAgainLater() throws Exception
  {
    BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<byte[]>();
    HttpServer server = TestHost.serve(bodies, body -> null);
    try
    {
      Logger l = TestHost.start();
      // The stats' width counts failed requests, so one failure raises it by one.
      int failed = Widget.getStats().width;
      paint(l);
      List<TileKey> asked = keys(bodies.poll(10, TimeUnit.SECONDS));
      RenderRequest entry = ((RenderRequest)TestHost.get(l, "vectors")).find(asked.get(0), false);
      TestHost.waitFor(l, 10, () -> !entry.isPending());
      assertEquals(failed + 1, Widget.getStats().width);
      // Painting keeps the map asking, and the same keys are posted again once the failed entry is
      // no longer pending.
      TestHost.waitFor(l, 10, () -> {
        paint(l);
        return !bodies.isEmpty();
      });
      assertEquals(asked, keys(bodies.poll()));
    }
    finally
    {
      TestHost.stop(server);
    }
  }
}

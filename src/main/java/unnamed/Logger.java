package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The map canvas and controller: draws the tiles around center, the markers of the layer shown, an
 * open screen or details page with its soft keys, and routes keys and commands to them. It also
 * keeps the places, sends reports to the server of the JAD and counts what it sent.
 */
public final class Logger extends Canvas
  implements Lifecycle, CommandListener, MenuCommands
{
  public static final int ZOOM = 13;
  private static final int PAN = 16;
  /** Record types of the server: a tile request (Widget.writeState) and a route to complete (DrivingDirections.writeTo). */
  private static final int TILE_REQUEST = 9;
  private static final int ROUTE_REQUEST = 10;
  private static Logger instance;
  public GeoPoint center = new GeoPoint(47376900, 8541700);
  public boolean darkMode;
  /** Bytes sent in this run. */
  public int bytesSent;
  /** Requests sent in this run. */
  public int requestsSent;
  private final GoogleNav midlet;
  private final String reportUrl;
  private final Vector places = new Vector();
  private final Hashtable tiles = new Hashtable();
  private final RenderRequest vectors = new RenderRequest();
  private final Widget overlay = new Widget(this.vectors, 1);
  /** The host of the tile requests: the one out is pending on it; the tiles it asks for. */
  private final Polyline tileHost = new Polyline();
  private final Vector askedTiles = new Vector();
  private long nextTileRequest;
  private final Command[] mapCommands = new Command[5];
  private UiFactory ui;
  private HotkeyScreen hotkeys;
  private RouteWizard route;
  private MenuScreen menu;
  private StatsScreen stats;
  private AbstractScreen screen;
  private ItemSource layer;
  private Widget details;
  private ShortcutEntry detailsEntry;
  private String bubble;
  private long bubbleUntil;

  /**
   * Reads the places from /places.dat: a count, then ShortcutEntry records.
   */
  public Logger(GoogleNav midlet, String reportUrl)
  {
    instance = this;
    this.midlet = midlet;
    this.reportUrl = reportUrl;
    InputStream stream = getClass().getResourceAsStream("/places.dat");
    if (stream != null)
      try
      {
        DataInputStream input = new DataInputStream(stream);
        for (int i = input.readUnsignedShort(); i > 0; i--)
          this.places.addElement(ShortcutEntry.readFrom(input));
        stream.close();
      }
      catch (IOException e)
      {
        log("PLACES", e);
      }
    if (size() > 0)
      this.center = getEntry(0).location;
    this.overlay.dirty = true; // the vector layer of the tiles
    for (int i = 0; i < 5; i++)
      this.mapCommands[i] = new Command(Widget.getLocalizedString(8 + i), (i == 4) ? Command.EXIT : Command.SCREEN, i + 1);
    setCommandListener(this);
    showMapCommands(true);
  }

  public final void setScreens(UiFactory ui, HotkeyScreen hotkeys, RouteWizard route, MenuScreen menu, StatsScreen stats)
  {
    this.ui = ui;
    this.hotkeys = hotkeys;
    this.route = route;
    this.menu = menu;
    this.stats = stats;
  }

  public final void start(Timer timer)
  {
    timer.schedule(new RefreshTask(this, new AccessMarker()), 250, 250);
  }

  /**
   * The map offers its commands on the soft keys; a screen or details page takes the whole canvas
   * and draws its own soft keys.
   */
  private void showMapCommands(boolean show)
  {
    setFullScreenMode(!show);
    for (int i = 0; i < this.mapCommands.length; i++)
      if (show)
        addCommand(this.mapCommands[i]);
      else
        removeCommand(this.mapCommands[i]);
  }

  protected final void sizeChanged(int w, int h)
  {
    UiFactory.setScreenSize(w, h);
  }

  public final int size()
  {
    return this.places.size();
  }

  public final ShortcutEntry getEntry(int index)
  {
    return (ShortcutEntry)this.places.elementAt(index);
  }

  /**
   * The world pixel of a point at a zoom level: 360 degrees of longitude span 256 << level pixels,
   * and latitude is scaled alike.
   */
  public static int[] project(GeoPoint point, int level)
  {
    long span = 256L << level;
    return new int[] { (int)((point.lng + 180000000L) * span / 360000000L), (int)((90000000L - point.lat) * span / 360000000L) };
  }

  public final int[] toScreen(GeoPoint point)
  {
    int[] p = project(point, ZOOM);
    int[] c = project(this.center, ZOOM);
    return new int[] { p[0] - c[0] + getWidth() / 2, p[1] - c[1] + getHeight() / 2 };
  }

  public final void setCenter(GeoPoint point)
  {
    if (point != null)
      this.center = point;
  }

  private void pan(int action)
  {
    int dx = (action == LEFT) ? -PAN : (action == RIGHT) ? PAN : 0;
    int dy = (action == UP) ? -PAN : (action == DOWN) ? PAN : 0;
    long span = 256L << ZOOM;
    int[] c = project(this.center, ZOOM);
    // the new centre lies in the middle of its pixel, so it projects back exactly
    setCenter(new GeoPoint((int)(90000000L - (2 * (c[1] + dy) + 1) * 180000000L / span), (int)((2 * (c[0] + dx) + 1) * 180000000L / span - 180000000L)));
  }

  public static void refresh(Logger logger)
  {
    logger.tick();
  }

  /**
   * Polls the open screen and repaints; one that finished by itself is closed as done.
   */
  private synchronized void tick()
  {
    try
    {
      final AbstractScreen open = this.screen;
      if (open != null)
      {
        open.poll(false);
        // closed on the host's event thread, which alone may change the canvas's commands
        if (open.isFinished())
          Display.getDisplay(this.midlet).callSerially(new Runnable()
          {
            public void run()
            {
              closeFinished(open);
            }
          });
      }
    }
    catch (RuntimeException e)
    {
      logError("TIMER", e);
    }
    repaint();
  }

  private synchronized void closeFinished(AbstractScreen open)
  {
    if ((this.screen == open) && open.isFinished())
      finish(open, 1);
  }

  private void openScreen(AbstractScreen next)
  {
    this.details = null;
    this.screen = next;
    showMapCommands(false);
    next.onOpen();
    if (next.isFinished())
      finish(next, 2);
  }

  private void finish(AbstractScreen done, int result)
  {
    this.screen = null;
    DrivingDirections request = ((result == 1) && (done == this.route)) ? this.route.getRequest() : null;
    showMapCommands(true);
    String label = this.menu.label;
    this.menu.label = null;
    if ((done == this.hotkeys) && (this.hotkeys.message != null))
    {
      this.bubble = this.hotkeys.message;
      this.bubbleUntil = System.currentTimeMillis() + 3000;
    }
    done.onClose();
    if (result != 1)
      return;
    if ((done == this.hotkeys) && (this.hotkeys.selectedSlot >= 0))
      showLayer(this.hotkeys.getShownLayer());
    else if ((request != null) && (((request.from == null) && (request.fromText.length() > 0)) || ((request.to == null) && (request.toText.length() > 0))))
      ask(request); // the server finds the ends given as text
    else if (request != null)
      showRoute(request, request);
    else if (done == this.menu)
      for (int i = 0; i < size(); i++)
      {
        ShortcutEntry place = getEntry(i);
        if (place.joinAliases().equals(label))
        {
          setCenter(place.location);
          openDetails(place.encodeRecord(i), place);
        }
      }
  }

  /**
   * Shows the route and, unless the request was a route favourite or a screen is open, saves it as
   * one.
   */
  private void showRoute(DrivingDirections route, DrivingDirections request)
  {
    showLayer(route);
    for (int i = 0; i < this.hotkeys.size(); i++)
      if (this.hotkeys.getSlot(i) == request)
        return;
    if (this.screen != null)
      return;
    this.hotkeys.select(route, (short)0);
    openScreen(this.hotkeys);
  }

  private void showLayer(ItemSource source)
  {
    this.layer = source;
    this.overlay.setIconSource((source instanceof DrivingDirections) ? (DrivingDirections)source : null);
    Item current = source.getCurrentItem();
    if (current != null)
      setCenter(current.location);
  }

  private void openDetails(String record, ShortcutEntry entry)
  {
    this.details = Widget.parseTabs(record);
    UiFactory.setItemSize(this.details, false);
    this.details.refreshSelection();
    this.details.setPageListener(this);
    this.detailsEntry = entry;
    showMapCommands(false);
  }

  private void closeDetails()
  {
    this.details = null;
    showMapCommands(true);
  }

  /**
   * A link of the details page: tel: dials, dirto:/dirfrom: open the route planner with that end
   * preset, hotkey: edits the favourite or saves the place as one.
   */
  public final synchronized void onSelect(Widget link)
  {
    String target = link.iconChars;
    if (target == null)
      return;
    if (target.startsWith("tel:"))
    {
      try
      {
        this.midlet.platformRequest(target);
      }
      catch (ConnectionNotFoundException e)
      {
        log("TEL", e);
      }
      return;
    }
    closeDetails();
    if (target.startsWith("dirto:") || target.startsWith("dirfrom:"))
    {
      openScreen(this.route);
      boolean to = target.startsWith("dirto:");
      this.route.setEndpointText(to, target.substring(to ? 6 : 8));
    }
    else if (target.startsWith("hotkey:"))
    {
      if ((this.detailsEntry != null) && !this.detailsEntry.hasValue())
        this.hotkeys.select(copyOf(this.detailsEntry), (short)0);
      else
        this.hotkeys.selectFavorite(target.substring(7));
      openScreen(this.hotkeys);
    }
  }

  private static ShortcutEntry copyOf(ShortcutEntry entry)
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      entry.writeTo(new DataOutputStream(bytes));
      return ShortcutEntry.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.toString());
    }
  }

  public final Command getLeftCommand()
  {
    return backCommand;
  }

  public final Command getRightCommand()
  {
    return selectCommand;
  }

  public final synchronized void commandAction(Command command, Displayable displayable)
  {
    if (command == this.mapCommands[0])
    {
      this.hotkeys.select((ShortcutEntry)null, (short)1);
      openScreen(this.hotkeys);
    }
    else if (command == this.mapCommands[1])
      openScreen(this.route);
    else if (command == this.mapCommands[2])
      openScreen(this.menu);
    else if (command == this.mapCommands[3])
      openScreen(this.stats);
    else if (command == this.mapCommands[4])
      this.midlet.exit();
    repaint();
  }

  protected final synchronized void keyPressed(int keyCode)
  {
    try
    {
      int action = Widget.getKeyAction(this, keyCode);
      if (this.details != null)
      {
        if ((keyCode == Widget.leftSoftKeyCode) || (keyCode == Widget.backKeyCode))
          closeDetails();
        else
          this.details.navigate(keyCode, (keyCode == Widget.rightSoftKeyCode) ? FIRE : action);
      }
      else if (this.screen != null)
      {
        AbstractScreen open = this.screen;
        int result = open.mapKey(keyCode, action);
        if ((result == 1) || (result == 2))
          finish(open, result);
        else if (result == 5)
          pan(action);
      }
      else if ((action == FIRE) && (this.layer != null) && (this.layer.getCurrentItem() != null))
        openDetails(this.layer.getCurrentItem().record, null);
      else
        pan(action);
    }
    catch (OutOfMemoryError e)
    {
      ObserverHub.onOutOfMemory();
    }
    catch (RuntimeException e)
    {
      logError("KEY", e);
    }
    repaint();
  }

  protected final void keyRepeated(int keyCode)
  {
    keyPressed(keyCode);
  }

  protected final synchronized void paint(Graphics g)
  {
    try
    {
      paintMap(g);
      if (this.details != null)
        this.details.paint(g, UiFactory.screenWidth / 2, 8, Graphics.HCENTER | Graphics.TOP);
      else if (this.screen != null)
      {
        this.screen.render(g);
        String title = this.screen.getTitle();
        if (title != null)
        {
          g.setFont(Fonts.bold);
          g.setColor(0xffffff);
          g.fillRect(0, 0, getWidth(), Fonts.bold.getHeight() + 2);
          g.setColor(0);
          g.drawString(title, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
        }
      }
      String message = (this.screen == this.hotkeys) ? this.hotkeys.message : (System.currentTimeMillis() < this.bubbleUntil) ? this.bubble : null;
      if (message != null)
        this.ui.drawBubble(g, message, false);
      if (this.details != null)
        this.ui.drawSoftKeys(g, this);
      else if (this.screen != null)
        this.ui.drawSoftKeys(g, this.screen);
    }
    catch (OutOfMemoryError e)
    {
      ObserverHub.onOutOfMemory();
    }
  }

  /**
   * The tiles around center with the route and vector overlay, then the markers of the layer and
   * the title of the selected one. The tiles without vector data are asked of the server, the
   * nearest to the centre first, when no request is out.
   */
  private void paintMap(Graphics g)
  {
    int[] c = project(this.center, ZOOM);
    int left = c[0] - getWidth() / 2;
    int top = c[1] - getHeight() / 2;
    if (this.tiles.size() > 100)
      this.tiles.clear();
    boolean ask = (this.reportUrl != null) && Polyline.pending(this.tileHost).isEmpty() && (System.currentTimeMillis() >= this.nextTileRequest);
    Widget request = null;
    for (int ty = top / Tile.SIZE; ty * Tile.SIZE < top + getHeight(); ty++)
      for (int tx = left / Tile.SIZE; tx * Tile.SIZE < left + getWidth(); tx++)
      {
        TileKey key = new TileKey(ZOOM, tx, ty);
        Tile tile = (Tile)this.tiles.get(key);
        if (tile == null)
        {
          tile = new Tile(key);
          this.tiles.put(key, tile);
        }
        this.overlay.handleTile(tile, true);
        RenderRequest entry = this.vectors.find(new TileKey((byte)4, key), false);
        if (ask && (entry != null) && !entry.isReady() && !entry.isPending())
        {
          if (request == null)
            request = new Widget(this.tileHost);
          request.addTile(entry.tile, Math.abs(tx * Tile.SIZE + Tile.SIZE / 2 - c[0]) + Math.abs(ty * Tile.SIZE + Tile.SIZE / 2 - c[1]));
          entry.tile.busy = true;
          this.askedTiles.addElement(entry.tile);
        }
        g.drawImage(tile.getImage(), tx * Tile.SIZE - left, ty * Tile.SIZE - top, Graphics.TOP | Graphics.LEFT);
      }
    if (request != null)
    {
      Polyline.pending(this.tileHost).addElement(request);
      ask(request);
    }
    if (this.layer == null)
      return;
    for (int i = 0; i < this.layer.size(); i++)
    {
      Item item = this.layer.getItemAt(i);
      if (item != null)
      {
        int[] p = toScreen(item.location);
        this.ui.drawIconShadow(g, item.type, p[0], p[1]);
        this.ui.drawNumberedIcon(g, item.type, p[0], p[1], i);
      }
    }
    Item current = this.layer.getCurrentItem();
    if ((current != null) && (this.screen == null) && (this.details == null))
    {
      int[] p = toScreen(current.location);
      this.ui.drawCallout(g, p[0], p[1] - UiFactory.iconHeight(current.type), UiFactory.createTextList(current.title));
    }
  }

  /**
   * Posts one record (type, length, data) to the server of the JAD, in the background when asked.
   * Counts the bytes and requests of this run and, in the stored stats, the sends answered and
   * failed.
   */
  public final void send(int type, byte[] data, boolean background)
  {
    send(type, data, background, null);
  }

  /**
   * Sends as above; the server's answer, or null when the send failed, goes to `waiting` (a tile
   * request or a route) on the host's event thread.
   */
  private void send(int type, byte[] data, boolean background, final Object waiting)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(bytes);
    try
    {
      output.writeByte(type);
      output.writeShort(data.length);
      output.write(data);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.toString());
    }
    final byte[] body = bytes.toByteArray();
    this.bytesSent += body.length;
    this.requestsSent++;
    if (!background)
    {
      post(body);
      return;
    }
    new Thread()
    {
      public void run()
      {
        final byte[] answer = post(body);
        if (waiting != null)
          Display.getDisplay(Logger.this.midlet).callSerially(new Runnable()
          {
            public void run()
            {
              answered(waiting, answer);
            }
          });
      }
    }.start();
  }

  /**
   * Sends a tile request or a route to the server in the background.
   */
  private void ask(Object request)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try
    {
      if (request instanceof Widget)
        ((Widget)request).writeState(new DataOutputStream(bytes));
      else
        ((DrivingDirections)request).writeTo(new DataOutputStream(bytes));
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.toString());
    }
    send((request instanceof Widget) ? TILE_REQUEST : ROUTE_REQUEST, bytes.toByteArray(), true, request);
  }

  /**
   * The answer to a route or tile request: after the number of records the server took, the route
   * with the points found, or the data of the tiles. A failed route is shown as it stands; the
   * tiles of a failed request are asked again a few seconds later, and a tile answered with no
   * data is not asked again.
   */
  private synchronized void answered(Object waiting, byte[] answer)
  {
    DrivingDirections route = (waiting instanceof DrivingDirections) ? (DrivingDirections)waiting : null;
    boolean done = false;
    try
    {
      if (answer != null)
      {
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(answer));
        input.readUnsignedShort();
        if (route != null)
          route = DrivingDirections.readFrom(input);
        else
          done = ((Widget)waiting).readState(input);
      }
    }
    catch (IOException e)
    {
      log("ANSWER", e);
    }
    if (route != null)
      showRoute(route, (DrivingDirections)waiting);
    else
    {
      Polyline.pending(this.tileHost).removeElement(waiting);
      if (!done)
      {
        for (int i = 0; i < this.askedTiles.size(); i++)
          if (((Tile)this.askedTiles.elementAt(i)).data == null)
            ((Tile)this.askedTiles.elementAt(i)).busy = false;
        this.nextTileRequest = System.currentTimeMillis() + 3000;
      }
      this.askedTiles.removeAllElements();
    }
    repaint();
  }

  /**
   * Posts the body; the answer, or null when the send failed.
   */
  private byte[] post(byte[] body)
  {
    Widget counts = Widget.getStats();
    HttpConnection connection = null;
    try
    {
      if (this.reportUrl == null)
        throw new IOException("No ReportURL");
      connection = (HttpConnection)Connector.open(this.reportUrl);
      connection.setRequestMethod(HttpConnection.POST);
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      OutputStream output = connection.openOutputStream();
      output.write(body);
      output.close();
      int code = connection.getResponseCode();
      if (code != HttpConnection.HTTP_OK)
        throw new IOException("HTTP " + code);
      InputStream input = connection.openInputStream();
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      for (int b; (b = input.read()) >= 0;)
        answer.write(b);
      input.close();
      counts.scaleX++;
      return answer.toByteArray();
    }
    catch (Exception e)
    {
      counts.width++;
      log("SEND", e);
      return null;
    }
    finally
    {
      try
      {
        if (connection != null)
          connection.close();
      }
      catch (IOException e)
      {
        log("SEND", e);
      }
    }
  }

  /** The number of record stores the app keeps. */
  public final int getStoredCount()
  {
    String[] names = RecordStore.listRecordStores();
    return (names == null) ? 0 : names.length;
  }

  /** The total size of the app's record stores, in bytes. */
  public final int getSize()
  {
    String[] names = RecordStore.listRecordStores();
    int total = 0;
    for (int i = 0; (names != null) && (i < names.length); i++)
      try
      {
        RecordStore store = RecordStore.openRecordStore(names[i], false);
        total += store.getSize();
        store.closeRecordStore();
      }
      catch (RecordStoreException e)
      {
        log(names[i], e);
      }
    return total;
  }

  public static void log(String where, Throwable e)
  {
    System.err.println(where + ": " + e);
  }

  /**
   * Logs the error and, once the canvas exists, reports it to the server.
   */
  public static void logError(String where, Throwable e)
  {
    log(where, e);
    if ((instance != null) && (e instanceof Exception))
      ObserverHub.logError(instance, where, (Exception)e);
  }

  /**
   * Groups of three digits separated by commas, for example 1234567 gives "1,234,567".
   */
  public static String formatNumber(long n)
  {
    String digits = String.valueOf(Math.abs(n));
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < digits.length(); i++)
    {
      if ((i > 0) && ((digits.length() - i) % 3 == 0))
        buf.append(',');
      buf.append(digits.charAt(i));
    }
    return ((n < 0) ? "-" : "") + buf.toString();
  }
}

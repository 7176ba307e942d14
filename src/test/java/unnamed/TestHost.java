package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import com.sun.net.httpserver.HttpServer;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Brings up MicroEmulator's headless device once, so that lcdui fonts, images and record stores
 * work in the tests, and starts the app as the host does. The app's properties come from
 * GoogleNav.jad (tests may change them); platformRequest and notifyDestroyed are recorded instead
 * of reaching the device.
 */
public final class TestHost
{
  public static final Properties jad = new Properties();
  public static String lastRequest;
  public static boolean destroyed;
  private static boolean up;
  private static GoogleNav running;

  public static synchronized void up()
  {
    if (up)
      return;
    up = true;
    org.microemu.app.Headless.main(new String[] { "--rms", "memory", "com.google.googlenav.GoogleNav" });
    try
    {
      BufferedReader reader = new BufferedReader(new FileReader("GoogleNav.jad"));
      for (String line; (line = reader.readLine()) != null;)
        if (line.indexOf(':') > 0)
          jad.setProperty(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
      reader.close();
      jad.remove("ReportURL"); // a test that wants a server starts its own (serve)
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    final MicroEmulator device = MIDletBridge.getMicroEmulator();
    MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(TestHost.class.getClassLoader(), new Class[] { MicroEmulator.class }, new InvocationHandler()
    {
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
        String name = method.getName();
        if (name.equals("getAppProperty"))
          return jad.getProperty((String)args[0]);
        if (name.equals("platformRequest"))
        {
          lastRequest = (String)args[0];
          return Boolean.FALSE;
        }
        if (name.equals("notifyDestroyed"))
        {
          destroyed = true;
          return null;
        }
        return method.invoke(device, args);
      }
    }));
  }

  /** A started app; its map canvas. The app started before stops ticking: the host runs one at a time. */
  public static Logger start()
  {
    up();
    try
    {
      if ((running != null) && (get(running, "timer") != null))
        ((java.util.Timer)get(running, "timer")).cancel();
      GoogleNav nav = running = new GoogleNav();
      Method startApp = GoogleNav.class.getDeclaredMethod("startApp", new Class[0]);
      startApp.setAccessible(true);
      startApp.invoke(nav, new Object[0]);
      return (Logger)get(nav, "logger");
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /** One tick of the app's timer, and the work it hands to the host's event thread. */
  public static void tick(Logger logger)
  {
    Logger.refresh(logger);
    onHost(logger, () -> {});
  }

  /** Hands work to the app's event thread, as the host hands it keys and commands, and waits until it has run. */
  public static void onHost(Logger logger, Runnable work)
  {
    final Throwable[] failed = new Throwable[1];
    final CountDownLatch done = new CountDownLatch(1);
    Display.getDisplay((GoogleNav)get(logger, "midlet")).callSerially(() -> {
      try
      {
        work.run();
      }
      catch (Throwable t)
      {
        failed[0] = t;
      }
      done.countDown();
    });
    try
    {
      if (!done.await(10, TimeUnit.SECONDS))
        throw new AssertionError("the host's event thread did not run the work");
    }
    catch (InterruptedException e)
    {
      throw new RuntimeException(e);
    }
    if (failed[0] instanceof Error)
      throw (Error)failed[0];
    if (failed[0] != null)
      throw new RuntimeException(failed[0]);
  }

  /** A key pressed on the device. */
  public static void key(Logger logger, int keyCode)
  {
    onHost(logger, () -> logger.keyPressed(keyCode));
  }

  /** One of the map's commands (0 Favourites, 1 Directions, 2 Places, 3 Stats, 4 Exit) taken on the device. */
  public static void command(Logger logger, int index)
  {
    onHost(logger, () -> logger.commandAction(((Command[])get(logger, "mapCommands"))[index], logger));
  }

  /** Ticks the app until the state holds, for at most `seconds`; it is read on the event thread, between two of the app's steps there. */
  public static void waitFor(Logger logger, int seconds, BooleanSupplier state)
  {
    long end = System.currentTimeMillis() + seconds * 1000L;
    boolean[] held = new boolean[1];
    Runnable read = () -> held[0] = state.getAsBoolean();
    for (onHost(logger, read); !held[0]; onHost(logger, read))
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("state not reached in " + seconds + " s");
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e)
      {
        throw new RuntimeException(e);
      }
      tick(logger);
    }
  }

  /**
   * A server on this machine for the app started next: each body posted goes to `bodies` and is
   * answered by `answer` (HTTP 500 where it gives null). Stop it with stop(server).
   */
  public static HttpServer serve(BlockingQueue<byte[]> bodies, Function<byte[], byte[]> answer) throws IOException
  {
    up();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      ByteArrayOutputStream read = new ByteArrayOutputStream();
      for (int b; (b = exchange.getRequestBody().read()) >= 0;)
        read.write(b);
      byte[] body = read.toByteArray();
      bodies.add(body);
      byte[] reply = answer.apply(body);
      exchange.sendResponseHeaders((reply == null) ? 500 : 200, ((reply == null) || (reply.length == 0)) ? -1 : reply.length);
      if ((reply != null) && (reply.length > 0))
        exchange.getResponseBody().write(reply);
      exchange.close();
    });
    server.start();
    jad.setProperty("ReportURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
    return server;
  }

  public static void stop(HttpServer server)
  {
    server.stop(0);
    jad.remove("ReportURL");
  }

  /** A private field of the app, read as the app holds it. */
  public static Object get(Object owner, String name)
  {
    try
    {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
}

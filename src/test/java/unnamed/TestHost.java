package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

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

  /** A started app; its map canvas. */
  public static Logger start()
  {
    up();
    try
    {
      GoogleNav nav = new GoogleNav();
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
    final Object done = new Object();
    synchronized (done)
    {
      javax.microedition.lcdui.Display.getDisplay((GoogleNav)get(logger, "midlet")).callSerially(new Runnable()
      {
        public void run()
        {
          synchronized (done)
          {
            done.notify();
          }
        }
      });
      try
      {
        done.wait(2000);
      }
      catch (InterruptedException e)
      {
        throw new RuntimeException(e);
      }
    }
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

package unnamed;

import com.google.googlenav.GoogleNav;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Brings up MicroEmulator's headless device once, so that lcdui fonts, images and record stores
 * work in the tests, and starts the app as the host does (without a JAD, so the key codes keep
 * their defaults and there is no report address).
 */
public final class TestHost
{
  private static boolean up;

  public static synchronized void up()
  {
    if (!up)
      org.microemu.app.Headless.main(new String[] { "--rms", "memory", "com.google.googlenav.GoogleNav" });
    up = true;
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

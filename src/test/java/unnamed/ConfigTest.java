/*
 * Tests strings.dat loading and the JAD key settings through Widget. It writes a synthetic strings
 * file over the patched copy and reaches private members by reflection. Each test restores the
 * file or the properties in finally, so later tests see the defaults.
 */
package unnamed;

import static org.junit.Assert.*;

import com.google.googlenav.GoogleNav;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The texts of strings.dat by locale, and the key configuration of the JAD. */
public class ConfigTest
{
  private static final File PATCHED = new File("target/patch/strings.dat");

  /**
   * Writes the header (signature, string count, locale count), then each locale's name and block
   * offset, then the blocks; every block holds count strings named locale plus index, so string 3
   * of "de" is "de3".
   */
  private static void write(int signature, int count, String[] locales) throws Exception
  {
    ByteArrayOutputStream blocks = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(new FileOutputStream(PATCHED));
    out.writeShort(signature);
    out.writeShort(count);
    out.writeShort(locales.length);
    for (int i = 0; i < locales.length; i++)
    {
      out.writeUTF(locales[i]);
      // The offset is taken before the block is written, so it marks that block's start within the
      // block area.
      out.writeShort(blocks.size());
      DataOutputStream block = new DataOutputStream(blocks);
      for (int k = 0; k < count; k++)
        block.writeUTF(locales[i] + k);
    }
    blocks.writeTo(out);
    out.close();
  }

  private static String load(String locale) throws Exception
  {
    // loadStrings is private, so it is called by reflection; failures arrive wrapped, and the
    // cause's message is returned for comparison.
    Method load = Widget.class.getDeclaredMethod("loadStrings", new Class[] { String.class });
    load.setAccessible(true);
    try
    {
      load.invoke(null, new Object[] { locale });
      return Widget.getLocalizedString(3);
    }
    catch (InvocationTargetException e)
    {
      return e.getCause().getMessage();
    }
  }

  @Test
  public void localeChoiceAndBadFiles() throws Exception
  {
    TestHost.up();
    try
    {
      write(64177, 10, new String[] { "en", "de_CH", "de", "fr" });
      // Per these checks a hyphen matches an underscore, a full locale falls back to its language,
      // and an unknown or null locale falls back to the first one.
      assertEquals("de_CH3", load("de-CH"));
      assertEquals("de3", load("de_AT"));
      assertEquals("fr3", load("fr_FR"));
      assertEquals("en3", load("it"));
      assertEquals("en3", load(null));
      write(1234, 10, new String[] { "en" });
      assertEquals("Bum strings.dat signature", load("en"));
      // Nine strings are rejected even though index 3 exists.
      write(64177, 9, new String[] { "en" });
      assertEquals("Bum strings.dat", load("en"));
      byte[] whole = Files.readAllBytes(PATCHED.toPath());
      Files.write(PATCHED.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));
      write(64177, 10, new String[] { "en" });
      // Header and locale entry take 12 bytes, so a 30-byte file ends inside the first block.
      Files.write(PATCHED.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(PATCHED.toPath()), 30));
      assertTrue(load("en").startsWith("strings.dat: "));
      PATCHED.delete();
      assertEquals("Missing strings.dat", load("en"));
    }
    finally
    {
      Files.copy(new File("src/main/resources/strings.dat").toPath(), PATCHED.toPath(), StandardCopyOption.REPLACE_EXISTING);
      // Reloading the restored file puts the real strings back for other tests.
      load("en");
    }
  }

  @Test
  public void softKeySwapAndAlternativeKeys() throws Exception
  {
    TestHost.up();
    Canvas canvas = new Canvas()
    {
      protected void paint(Graphics g)
      {
      }
    };
    GoogleNav midlet = new GoogleNav();
    Field arrows = Widget.class.getDeclaredField("hasAltArrowKeys");
    arrows.setAccessible(true);
    try
    {
      // Reversed soft keys give left -7 and right -6; once the property is removed the left key is
      // -6 again, as checked after the finally.
      TestHost.jad.setProperty("ReverseSoftkeys", "true");
      // Twelve codes, one for each digit and for '*' and '#'.
      TestHost.jad.setProperty("AltNumberKeys", "113,119,101,114,116,121,117,105,111,112,97,115");
      TestHost.jad.setProperty("AltArrowKeys", "50,52,56,54");
      Widget.loadConfig(midlet);
      assertEquals(-7, Widget.leftSoftKeyCode);
      assertEquals(-6, Widget.rightSoftKeyCode);
      assertEquals('0', Widget.mapAltNumberKey('Q'));
      assertEquals('*', Widget.mapAltNumberKey('a'));
      assertEquals('#', Widget.mapAltNumberKey('s'));
      assertEquals('z', Widget.mapAltNumberKey('z'));
      assertEquals(Canvas.UP, Widget.getKeyAction(canvas, 50));
      assertEquals(Canvas.LEFT, Widget.getKeyAction(canvas, 52));
      // A soft-key code gives no game action.
      assertEquals(0, Widget.getKeyAction(canvas, -6));
      // A non-number entry, or a list of only three codes, leaves keys mapping to themselves.
      TestHost.jad.setProperty("AltNumberKeys", "1,2,x");
      Widget.loadConfig(midlet);
      assertEquals('q', Widget.mapAltNumberKey('q'));
      TestHost.jad.setProperty("AltNumberKeys", "1,2,3");
      Widget.loadConfig(midlet);
      assertEquals('1', Widget.mapAltNumberKey('1'));
    }
    finally
    {
      TestHost.jad.remove("ReverseSoftkeys");
      TestHost.jad.remove("AltNumberKeys");
      TestHost.jad.remove("AltArrowKeys");
      Widget.loadConfig(midlet);
      arrows.setBoolean(null, false);
    }
    assertEquals(-6, Widget.leftSoftKeyCode);
  }
}

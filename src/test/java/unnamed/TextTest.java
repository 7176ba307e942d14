package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text items, lists and tabs, with the glyphs the start loads. */
public class TextTest
{
  private static final Vector chosen = new Vector();
  private static final Lifecycle RECORDER = new Lifecycle()
  {
    public void onSelect(Widget widget)
    {
      chosen.addElement(widget);
    }
  };

  @BeforeClass
  public static void start()
  {
    TestHost.start();
  }

  @Test
  public void tabsWithLinksDrawAndNavigate()
  {
    Widget tabs = Widget.parseTabs("One\u001d\u0011\u0004ACall\u0003tel:123\u0002\u0011\u0004LSome text\u0002\u001dTwo\u001d\u0011\u0004LSecond\u0002\u001d");
    UiFactory.setItemSize(tabs, false);
    tabs.refreshSelection();
    tabs.setPageListener(RECORDER);
    Image image = Image.createImage(176, 176);
    tabs.paint(image.getGraphics(), 88, 8, 17);
    chosen.removeAllElements();
    assertTrue(tabs.navigate(0, Canvas.FIRE));
    assertEquals("tel:123", ((Widget)chosen.elementAt(0)).iconChars);
    assertTrue(tabs.navigate(0, Canvas.RIGHT));
    assertEquals(1, tabs.selectedIndex);
    tabs.paint(image.getGraphics(), 88, 8, 17);
    tabs.navigate(0, Canvas.RIGHT);
    assertEquals(1, tabs.selectedIndex);
    assertTrue(tabs.navigate(0, Canvas.LEFT));
    assertEquals(0, tabs.selectedIndex);
  }

  @Test
  public void wrapAndMeasureCountInlineIcons()
  {
    Font font = Fonts.plain;
    GlyphSource icons = Page.icons;
    assertArrayEquals(new String[] { "aaa bbb", "ccc" }, Widget.wrapText(font, "aaa bbb ccc", font.stringWidth("aaa bbb"), -1, icons));
    int withIcon = icons.iconWidth('1') + font.stringWidth(" aaa");
    assertArrayEquals(new String[] { "\u00011 aaa", "bbb" }, Widget.wrapText(font, "\u00011 aaa bbb", withIcon, -1, icons));
    String[] cut = Widget.wrapText(font, "abcdefgh", font.stringWidth("abc"), -1, icons);
    StringBuffer joined = new StringBuffer();
    for (int i = 0; i < cut.length; i++)
    {
      assertTrue(font.stringWidth(cut[i]) <= font.stringWidth("abc"));
      joined.append(cut[i]);
    }
    assertEquals("abcdefgh", joined.toString());
    assertEquals(0, Widget.wrapText(font, "", 50, -1, icons).length);
    ClipRect size = Widget.measureText(font, "ab\u00011", icons);
    assertEquals(font.stringWidth("ab") + icons.iconWidth('1'), size.width);
    assertEquals(Math.max(font.getHeight(), icons.iconHeight('G')), Widget.measureText(font, "\u0001G", icons).height);
  }

  @Test
  public void formattedTextKinds()
  {
    Widget link = Widget.parseFormattedText("\u0011\u0004ACall\u0003tel:5");
    assertEquals('A', link.kind);
    assertEquals("Call", link.text);
    assertEquals("tel:5", link.iconChars);
    assertTrue(link.isFocusedStyle());
    Widget colored = Widget.parseFormattedText("\u0012\u0000\u0033\u0099LText");
    assertEquals(0x003399, colored.width);
    assertFalse(colored.isFocusedStyle());
    assertEquals(-1, Widget.parseFormattedText("LPlain").width);
    assertEquals("Key: Value", Widget.parseFormattedText("KKey\u0003Value").text);
    assertEquals("Some block", Widget.parseFormattedText("BSome block").text);
    assertNull(Widget.parseFormattedText("XUnknown"));
    assertNull(Widget.parseFormattedText("ANoTarget"));
  }

  @Test
  public void pageSelectsScrollsAndTakesKeys()
  {
    Page page = UiFactory.createEmptyList(false);
    page.listener = RECORDER;
    page.keyNavigation = true;
    page.addItem(Widget.createParagraph("Header", Fonts.plain));
    String[] rows = { "\u00011 one", "\u00012 two", "\u0001* star", "\u0001# hash" };
    for (int i = 0; i < rows.length; i++)
      page.addItem(Widget.createUnderlined(rows[i], Fonts.plain));
    page.selectFirstSelectable();
    assertEquals(1, page.selectedIndex);
    assertTrue(page.getPreferredWidth() < UiFactory.getContentWidth());
    page.handleKey(0, Canvas.DOWN);
    assertEquals(2, page.selectedIndex);
    page.handleKey(0, Canvas.UP);
    assertEquals(1, page.selectedIndex);
    chosen.removeAllElements();
    page.handleKey('2', 0);
    page.handleKey(Widget.STAR_KEY, 0);
    page.handleKey(Widget.HASH_KEY, 0);
    page.handleKey(0, Canvas.FIRE);
    assertEquals(4, chosen.size());
    assertEquals(rows[1], ((Widget)chosen.elementAt(0)).text);
    assertEquals(rows[2], ((Widget)chosen.elementAt(1)).text);
    assertEquals(rows[3], ((Widget)chosen.elementAt(2)).text);
    assertSame(chosen.elementAt(2), chosen.elementAt(3));
    // removing a row above the selection keeps it; removing the selected last row clears it
    page.removeItem(0);
    assertSame(chosen.elementAt(3), page.getSelectedItem());
    page.removeItem(3);
    assertNull(page.getSelectedItem());
    // a long list scrolls until its last, selectable row comes into view
    Page tall = new Page(100, 60);
    for (int i = 0; i < 12; i++)
      tall.addItem(Widget.createParagraph("line " + i, Fonts.plain));
    Widget last = Widget.createUnderlined("last", Fonts.plain);
    tall.addItem(last);
    tall.selectFirstSelectable();
    assertNull(tall.getSelectedItem());
    for (int i = 0; (i < 40) && (tall.getSelectedItem() == null); i++)
      assertTrue(tall.handleKey(0, Canvas.DOWN));
    assertSame(last, tall.getSelectedItem());
    tall.paint(Image.createImage(120, 80).getGraphics(), 0, 0, 20);
  }
}

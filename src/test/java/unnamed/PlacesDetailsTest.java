package unnamed;

import static org.junit.Assert.*;
import static unnamed.FavouritesTest.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The details page and the places list, and the records, titles and answers they rest on. */
public class PlacesDetailsTest
{
  @Before
  public void clean()
  {
    new FavouritesTest().clean();
  }

  /** Places, down to place n, FIRE: the list closes and the place's details open. */
  static void openPlace(Logger logger, int n)
  {
    command(logger, 2);
    for (int i = 0; i < n; i++)
      key(logger, DOWN);
    key(logger, FIRE);
  }

  static Page tab(Widget details, int index)
  {
    return (Page)((Vector)f(details, "tiles")).elementAt(index);
  }

  /** The links of a record's first tab as label>target. */
  static List<String> links(String record)
  {
    Page page = tab(Widget.parseTabs(record), 0);
    List<String> links = new ArrayList<String>();
    for (int i = 0; i < page.getItemCount(); i++)
      if (page.getItem(i).iconChars != null)
        links.add(page.getItem(i).text + ">" + page.getItem(i).iconChars);
    return links;
  }

  @Test
  public void detailsLinksDialRouteAndSave() throws Exception
  {
    Logger logger = app();
    openPlace(logger, 0);
    Widget open = (Widget)f(logger, "details");
    assertEquals(Arrays.asList(s(2), s(28)), f(open, "tileLabels"));
    assertEquals("Trains every few minutes.", tab(open, 0).getItem(7).text);
    assertEquals("Lockers and a travel centre are in the main hall.", tab(open, 1).getItem(0).text);
    key(logger, FIRE);
    assertEquals("tel:0900300300", TestHost.lastRequest);
    key(logger, DOWN);
    key(logger, FIRE);
    Object route = f(logger, "route");
    assertSame(route, f(logger, "screen"));
    assertEquals("Bahnhofplatz 15, 8001 Zurich", f(route, "destinationText"));
    logger = app();
    openPlace(logger, 1);
    key(logger, DOWN);
    key(logger, DOWN);
    key(logger, FIRE);
    assertEquals("Zaehringerplatz 6, 8001 Zurich", f(f(logger, "route"), "originText"));

    // a place saved as a favourite, then its details from the favourites layer edit it
    logger = app();
    HotkeyScreen hotkeys = hotkeys(logger);
    openPlace(logger, 2);
    for (int i = 0; i < 3; i++)
      key(logger, DOWN);
    key(logger, FIRE);
    assertSame(hotkeys, f(logger, "screen"));
    TestHost.tick(logger);
    press(logger, LEFT_SOFT);
    assertEquals("Lake Pier", hotkeys.getSlot(0).getText());
    assertEquals(6, ((ShortcutEntry)hotkeys.getSlot(0)).type);
    assertEquals(1, logger.getEntry(2).type);
    command(logger, 0);
    press(logger, '1');
    key(logger, FIRE);
    Widget details = (Widget)f(logger, "details");
    assertEquals("Edit favorite>hotkey:Lake Pier", tab(details, 0).getItem(6).text + ">" + tab(details, 0).getItem(6).iconChars);
    for (int i = 0; i < 3; i++)
      key(logger, DOWN);
    key(logger, FIRE);
    assertSame(hotkeys, f(logger, "screen"));
    assertEquals("Lake Pier", ((Widget)f(hotkeys, "favoriteLabel")).text);
  }

  @Test
  public void placesListCentresAndOpensDetails()
  {
    Logger logger = app();
    command(logger, 2);
    MenuScreen menu = (MenuScreen)f(logger, "menu");
    assertSame(menu, f(logger, "screen"));
    Page list = (Page)f(menu, "menu");
    assertEquals(s(29), list.getItem(0).text);
    for (int i = 0; i < 4; i++)
      assertEquals(logger.getEntry(i).joinAliases(), list.getItem(i + 1).text);
    key(logger, DOWN);
    key(logger, FIRE);
    assertNull(f(logger, "screen"));
    assertEquals(logger.getEntry(1).location, logger.center);
    Widget details = (Widget)f(logger, "details");
    Page single = tab(details, 0);
    assertEquals("Central Library", single.getItem(0).text);
    // a single tab draws no tab row: its page starts at the top and has the details' whole height
    assertEquals(8, single.posY);
    assertEquals(details.top, f(single, "viewHeight"));
    press(logger, LEFT_SOFT);
    assertNull(f(logger, "details"));
    command(logger, 2);
    key(logger, DOWN);
    press(logger, LEFT_SOFT);
    assertNull(f(logger, "screen"));
    assertNull(f(logger, "details"));
    assertEquals(logger.getEntry(1).location, logger.center);
  }

  @Test
  public void menuAnswers()
  {
    Logger logger = app();
    MenuScreen menu = (MenuScreen)f(logger, "menu");
    assertEquals(3, menu.mapKey(0, DOWN));
    assertNull(menu.label);
    assertEquals(2, menu.mapKey(LEFT_SOFT, 0));
    assertEquals(1, menu.mapKey(-5, FIRE));
    assertEquals(logger.getEntry(1).joinAliases(), menu.label);
  }

  /** Letters dial as keypad digits; with no aliases the route links name the point; the hotkey link edits a favourite. */
  @Test
  public void recordsAndTitles()
  {
    Logger logger = app();
    String address = "Niederdorfstrasse 10, 8001 Zurich";
    assertEquals(Arrays.asList("Call 044 PIZZA 12>tel:0447499212", s(31) + ">dirto:" + address, s(30) + ">dirfrom:" + address,
      "Add a favorite>hotkey:" + address), links(logger.getEntry(3).encodeRecord(3)));
    ShortcutEntry favourite = new ShortcutEntry(new GeoPoint(47366500, -8541000), "Favorite 1", "", "", "", 6, "", "");
    assertEquals(Arrays.asList(s(31) + ">dirto:47.366500,-8.541000", s(30) + ">dirfrom:47.366500,-8.541000", "Edit favorite>hotkey:Favorite 1"),
      links(favourite.encodeRecord(0)));
    assertEquals("\u0011\u0010\u0012\u0000\u0033\u0099B\u0001S3. Favorite 1\u0002\u0011\u000fLFavorite key 3\u0002", favourite.formatWithIndex(2));
    assertEquals("\u0011\u0010BMain Station\u0002\u0011\u000fLPress 1 to select\u0002", logger.getEntry(0).formatWithIndex(0));
  }
}

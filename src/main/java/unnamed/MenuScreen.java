/*
 * Shows a header row and one row per logger entry, then reports the text of the row the user
 * picks. The list gets this screen as listener, and onSelect keeps the chosen row's text in label.
 * mapKey passes each key to the list and then answers 2 for the left soft key, 1 once a label is
 * set and 3 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends AbstractScreen
  implements Lifecycle
{
  private final Page menu = UiFactory.createEmptyList(false);
  public String label;

  public final void onSelect(Widget widget)
  {
    this.label = widget.text;
  }

  public final void render(Graphics graphics)
  {
    this.controller.drawList(graphics, this.menu, false);
  }

  public final Command getRightCommand()
  {
    return MenuCommands.selectCommand;
  }

  public final Command getLeftCommand()
  {
    return MenuCommands.cancelCommand;
  }

  /**
   * Row 0 is a plain header, and each of the logger's places adds one underlined row of its joined
   * aliases.
   */
  public MenuScreen(Logger logger, UiFactory controller)
  {
    super(null, null, controller);
    this.menu.listener = this;
    this.menu.addItem(Widget.createParagraph(Widget.getLocalizedString(29), UiFactory.getFont(6)));
    for (int i = 0; i < logger.size(); i++)
      this.menu.addItem(Widget.createUnderlined(logger.getEntry(i).joinAliases(), UiFactory.getFont(5)), 'i');
    this.menu.selectFirstSelectable();
  }

  public final int mapKey(int keyCode, int gameAction)
  {
    this.menu.handleKey(keyCode, gameAction);
    // The left soft key answers 2 even after a label was set, since it is tested before label.
    if (keyCode != Widget.leftSoftKeyCode)
      if (this.label != null)
        return 1;
      else
        return 3;
    return 2;
  }
}

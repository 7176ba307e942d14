/*
 * Shared soft-key commands, and the two methods through which a screen names its left and right
 * commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The soft-key commands of the screens; their labels come from strings.dat.
 */
public interface MenuCommands
{
  /**
   * Interface fields are static and final, so each label is fetched once, when the interface is
   * first used.
   */
  Command cancelCommand = new Command(Widget.getLocalizedString(0), Command.BACK, 1);
  Command selectCommand = new Command(Widget.getLocalizedString(1), Command.SCREEN, 1);
  Command okCommand = new Command(Widget.getLocalizedString(3), Command.OK, 1);
  Command backCommand = new Command(Widget.getLocalizedString(4), Command.BACK, 1);
  Command saveCommand = new Command(Widget.getLocalizedString(6), Command.SCREEN, 1);
  Command mapPickCommand = new Command(Widget.getLocalizedString(7), Command.BACK, 1);

  Command getLeftCommand();

  Command getRightCommand();
}

package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A screen drawn over the map by the Logger canvas. onOpen() opens it and onClose() resets it when
 * it closes. mapKey answers 1 done, 2 closed, 3 stay and repaint, 4 not handled, 5 a map key.
 */
public abstract class AbstractScreen
  implements MenuCommands
{
  protected final Display display;
  protected final Displayable displayable;
  protected final UiFactory controller;

  public AbstractScreen(Display display, Displayable displayable, UiFactory controller)
  {
    this.display = display;
    this.displayable = displayable;
    this.controller = controller;
  }

  public abstract void render(Graphics graphics);

  public abstract int mapKey(int keyCode, int gameAction);

  /**
   * Polled by the timer; true when the screen changed by itself and wants a repaint.
   */
  public boolean poll(boolean trackball)
  {
    return false;
  }

  public void onClose()
  {
  }

  public void onOpen()
  {
  }

  /**
   * True once the screen has finished by itself.
   */
  public boolean isFinished()
  {
    return false;
  }

  public String getTitle()
  {
    return null;
  }
}

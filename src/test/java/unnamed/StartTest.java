package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
  @Test
  public void start()
  {
    Logger logger = TestHost.start();
    assertNotNull(logger);
    System.out.println("size " + logger.size() + " w " + logger.getWidth() + " h " + logger.getHeight() + " left " + Widget.leftSoftKeyCode);
    javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(176, 208);
    logger.paint(img.getGraphics());
    logger.commandAction((javax.microedition.lcdui.Command) ((javax.microedition.lcdui.Command[]) TestHost.get(logger, "mapCommands"))[0], logger);
    System.out.println("screen " + TestHost.get(logger, "screen"));
    logger.keyPressed(Widget.rightSoftKeyCode);
    logger.paint(img.getGraphics());
  }
}

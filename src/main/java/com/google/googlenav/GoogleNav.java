package com.google.googlenav;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.HotkeyScreen;
import unnamed.Logger;
import unnamed.MenuScreen;
import unnamed.ObserverHub;
import unnamed.RenderResult;
import unnamed.RouteWizard;
import unnamed.StatsScreen;
import unnamed.UiFactory;
import unnamed.Widget;

/**
 * The MIDlet: loads the configuration, builds the map canvas and its screens, and starts the
 * timer that drives them.
 */
public class GoogleNav extends MIDlet
{
  private static GoogleNav instance;
  private static int resourcesLoaded;
  private Logger logger;
  private Timer timer;

  /** The version of the JAD. */
  public static String getAppVersion()
  {
    return instance.getAppProperty("MIDlet-Version");
  }

  /** True when the JAD asks favourites to show one fixed key index. */
  public static boolean hasFixedHotkeyIndex()
  {
    return Widget.getBooleanProperty(instance, "FixedHotkeyIndex", false);
  }

  /** Counts the sprite sets loaded. */
  public static void resourceLoaded()
  {
    resourcesLoaded++;
  }

  protected void startApp()
  {
    instance = this;
    Display display = Display.getDisplay(this);
    if (this.logger == null)
      try
      {
        Widget.loadConfig(this);
        this.logger = new Logger(this, getAppProperty("ReportURL"));
        UiFactory ui = new UiFactory(display, this.logger.getWidth(), this.logger.getHeight());
        HotkeyScreen hotkeys = new HotkeyScreen(ui, display, this.logger, this.logger);
        RouteWizard route = new RouteWizard(ui, "RecentAddresses", this.logger, new RenderResult(this.logger.center), display, this.logger, hotkeys);
        this.logger.setScreens(ui, hotkeys, route, new MenuScreen(this.logger, ui), new StatsScreen(ui, System.getProperty("microedition.platform"), this.logger, this.logger));
        this.timer = new Timer();
        this.logger.start(this.timer);
      }
      catch (OutOfMemoryError e)
      {
        ObserverHub.onOutOfMemory();
        throw e;
      }
    display.setCurrent(this.logger);
  }

  protected void pauseApp()
  {
    // the timer keeps running; startApp shows the canvas again
  }

  /**
   * Adds this run's bytes and requests to the stored stats, saves them and flushes the preferences.
   */
  protected void destroyApp(boolean unconditional)
  {
    if (this.timer != null)
      this.timer.cancel();
    if (this.logger != null)
    {
      Widget stats = Widget.getStats();
      stats.top += this.logger.bytesSent;
      stats.left += this.logger.requestsSent;
      this.logger.bytesSent = 0;
      this.logger.requestsSent = 0;
    }
    Widget.saveStats();
    ObserverHub.flush();
  }

  public void exit()
  {
    destroyApp(true);
    notifyDestroyed();
  }
}

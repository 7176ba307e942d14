package unnamed;

import com.google.googlenav.GoogleNav;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StatsScreen extends AbstractScreen
{
    private final Page      panel;
    private final Widget    heapLabel;
    private final Widget    bytesLabel;
    private final Widget    requestsLabel;
    private final Widget    storeLabel;
    private final Widget    sizeLabel;
    private final Widget    percentLabel;

    private final Logger    sender;
    private final Logger    stores;

    private boolean          firstKey          = true;

    private long            nextRefreshTime;

    private Widget createLabel(String s)
    {
        Widget widget = Widget.createParagraph(s, UiFactory.getFont(11));
        panel.addItem(widget);
        return widget;
    }

    public final boolean poll(boolean trackball)
    {
        return nextRefreshTime < System.currentTimeMillis();
    }

    public final int mapKey(int i, int j)
    {
        panel.handleKey(i, j);
        if (firstKey)
        {
            firstKey = false;
            if (j == Canvas.UP || j == Canvas.DOWN)
            {
                return 3;
            }
        } else if (i != Widget.rightSoftKeyCode
                && i != Widget.leftSoftKeyCode
                && j != Canvas.FIRE)
        {
            return 3;
        }
        return 2;
    }

    public final Command getLeftCommand()
    {
        return MenuCommands.cancelCommand;
    }

    public final Command getRightCommand()
    {
        return MenuCommands.okCommand;
    }

    public final void onOpen()
    {
        panel.selectFirstSelectable();
    }

    public StatsScreen(UiFactory ui, String platform,
            Logger sender, Logger stores)
    {
        super(null, null, ui);
        this.sender = sender;
        this.stores = stores;
        panel = UiFactory.createEmptyList(false);
        Font font = UiFactory.getFont(18);
        panel.addItem(Widget.createParagraph("\u0001G", font), 'c');
        createLabel(Widget.getLocalizedString(5)).setFont(font);
        createLabel(Widget.getLocalizedString(20));
        panel.markNextItem();
        createLabel(Widget.getLocalizedString(22));
        createLabel(Widget.getLocalizedString(65));
        createLabel(Widget.getLocalizedString(141));
        panel.markNextItem();
        createLabel(Widget.getLocalizedString(164) + GoogleNav.getAppVersion());
        createLabel(Widget.getLocalizedString(98) + platform);
        panel.markNextItem();
        bytesLabel = createLabel(Widget.getLocalizedString(143));
        requestsLabel = createLabel(Widget.getLocalizedString(142));
        panel.markNextItem();
        heapLabel = createLabel(Widget.getLocalizedString(45));
        storeLabel = createLabel(Widget.getLocalizedString(99));
        sizeLabel = createLabel(Widget.getLocalizedString(42));
        percentLabel = createLabel(Widget.getLocalizedString(43));
    }

    public final void render(Graphics g)
    {
        if (nextRefreshTime < System.currentTimeMillis())
        {
            Runtime runtime = Runtime.getRuntime();
            heapLabel.appendText((runtime.freeMemory() + 512) / 1024
                    + Widget.getLocalizedString(87)
                    + Logger.formatNumber(runtime.totalMemory()));
            Widget stats = Widget.getStats();
            bytesLabel.appendText(Logger.formatNumber(stats.top
                    + sender.bytesSent));
            requestsLabel.appendText(Logger.formatNumber(stats.left
                    + sender.requestsSent));
            storeLabel.appendText(Logger.formatNumber(stores.getStoredCount()));
            int answered = stats.scaleX;
            int failed = stats.width;
            int percent;
            if (answered != 0)
            {
                percent = 100 * answered / (answered + failed);
            } else
            {
                percent = 0;
            }
            sizeLabel.appendText(Logger.formatNumber(stores.getSize()));
            percentLabel.appendText(percent + Widget.getLocalizedString(92));
            nextRefreshTime = System.currentTimeMillis() + 5000;
        }
        controller.drawList(g, panel, false);
    }
}

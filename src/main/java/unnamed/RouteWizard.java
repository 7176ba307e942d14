package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class RouteWizard extends AbstractScreen implements Lifecycle,
        CommandListener
{
    private final RenderResult          session;

    private Polyline                    originMenu;
    private Polyline                    destinationMenu;

    private final Widget                originLabel;

    private RecentList                  history;

    private final Widget                favoriteLabel;
    private final Widget                currentPlaceLabel;
    private final Widget                mapLabel;
    private final Widget                myLocationLabel;

    private final Widget                chooserLabel;

    private static final int            ST_INITIAL                = 0;
    private static final int            ST_PICK_ORIGIN            = 1;
    private static final int            ST_AFTER_PICK_ORIGIN      = 2;
    private static final int            ST_DEST_LIST              = 3;
    private static final int            ST_PICK_DEST              = 4;
    private static final int            ST_AFTER_PICK_DEST        = 5;
    private static final int            ST_SHOW_ORIGIN            = 6;
    private static final int            ST_SHOW_DEST              = 7;
    private static final int            ST_DONE                   = 8;

    private static final int            ST_CHOOSER_ORIGIN         = 9;
    private static final int            ST_CHOOSER_DEST           = 10;

    private static final int            SUB_NONE                  = 0;
    private static final int            SUB_DEST_PRESET           = 1;
    private static final int            SUB_ORIGIN_PRESET         = 2;

    private int                         state;

    // which endpoint, if any, was preset by setEndpointText
    private int                         substate;

    private HotkeyScreen                stepHandler;
    private Widget                      lastSelected;
    private String                      originText;
    private GeoPoint                    originPoint;

    private String                      destinationText;
    private GeoPoint                    destinationPoint;

    private Attribute                   pendingResult;

    private static final String         PROMPT_DEST               = Widget
                                                                          .getLocalizedString(35);
    private static final String         PROMPT_DEFAULT            = Widget
                                                                          .getLocalizedString(136);

    public static final String          ROUTE_TITLE               = Widget
                                                                          .getLocalizedString(131);
    public static final String          CANCEL_TITLE              = Widget
                                                                          .getLocalizedString(129);

    // time after which a shown endpoint is accepted
    private long                        stateDeadline;
    private GeoPoint                    lastPoint;

    private int                         resultCode;

    private Page                        panel;

    private final UiFactory             ui;
    private final Logger                controller2;

    private boolean                     reversed;

    public final Command getRightCommand()
    {
        return MenuCommands.selectCommand;
    }

    public final void render(Graphics g)
    {
        int color;
        switch (state)
        {
            case ST_PICK_ORIGIN:
            case ST_PICK_DEST:

                if (reversed)
                {
                    if (!controller2.darkMode)
                    {
                        color = 0x000000;
                    } else
                    {
                        color = 0xb0b0b0;
                    }
                    g.setColor(color);
                } else
                {
                    if (state != ST_PICK_ORIGIN)
                    {
                        color = 0xFF0000;
                    } else
                    {
                        color = 0x006633;
                    }
                    g.setColor(color);
                }

                // puts crosshair at the middle of the map
                UiFactory.drawCrosshair(g, UiFactory.screenWidth / 2,
                        UiFactory.screenHeight / 2);

                // marks the other endpoint if it is already known
                if ((isSearching() && destinationPoint != null)
                        || (!isSearching() && originPoint != null))
                    paintPoint(g, !isSearching(), false);
                break;
            case ST_CHOOSER_ORIGIN:
            case ST_CHOOSER_DEST:
                stepHandler.render(g);
                break;
            case ST_SHOW_DEST:
            case ST_SHOW_ORIGIN:
                paintPoint(g, isSearching(), true);
                break;
            case ST_INITIAL:
            case ST_DEST_LIST:
            case ST_AFTER_PICK_ORIGIN:
            case ST_AFTER_PICK_DEST:
                ui.drawList(g, panel, false);
            case ST_DONE:
        }
        return;
    }

    /**
     * While an endpoint is shown, accepts it once the deadline has passed;
     * while picking on the map, a trackball press toggles the crosshair colour.
     */
    public final boolean poll(boolean trackball)
    {
        if ((state == ST_SHOW_DEST || state == ST_SHOW_ORIGIN)
                && stateDeadline < System.currentTimeMillis())
        {
            handleSelection(null);
            return true;
        } else if (trackball && (state == ST_PICK_DEST || state == ST_PICK_ORIGIN))
        {
            reversed = !reversed;
            return true;
        } else
        {
            return false;
        }
    }

    public final int mapKey(int i, int j)
    {
        switch (state)
        {
            case ST_PICK_ORIGIN:
            case ST_PICK_DEST:
                if (i == Widget.rightSoftKeyCode)
                    return handleSelection(null);
                if (i != Widget.leftSoftKeyCode)
                    return 5;
                break;

            case ST_CHOOSER_ORIGIN:
            case ST_CHOOSER_DEST:
                switch (stepHandler.mapKey(i, j))
                {
                    case 1:
                        stepHandler.onClose();
                        return handleSelection(null);
                    case 2:
                        return goBack();
                    case 3:
                        return 3;
                    default:
                        break;
                }
                break;

            case ST_INITIAL:
            case ST_AFTER_PICK_ORIGIN:
            case ST_DEST_LIST:
            case ST_AFTER_PICK_DEST:
                if (panel.handleKey(i, j))
                    return resultCode;
                if (j == 1 || j == 6)
                    return resultCode;
                break;
        }

        if (i == Widget.selectKeyCode || j == 8)
        {
            return handleSelection(null);
        } else if (i == Widget.leftSoftKeyCode)
        {
            return goBack();
        } else
        {
            return 4;
        }
    }

    private void setState(int s)
    {

        switch (s)
        {
            case ST_INITIAL:
                updateHintLabel();
                originLabel.setText(PROMPT_DEFAULT);
                break;

            case ST_DEST_LIST:
                updateHintLabel();
                originLabel.setText(PROMPT_DEST);
                break;

            case ST_AFTER_PICK_ORIGIN:
                originMenu.show(super.display);
                break;

            case ST_AFTER_PICK_DEST:
                destinationMenu.show(super.display);
                break;

            case ST_CHOOSER_ORIGIN:
            case ST_CHOOSER_DEST:
                stepHandler.setFields(originLabel.text, "");
                stepHandler.onOpen();
                break;
        }

        state = s;
    }

    public final void onSelect(Widget widget)
    {
        resultCode = handleSelection(widget);
    }

    private void clearRoute()
    {
        originMenu.setText("");
        destinationMenu.setText("");
        originText = null;
        destinationText = null;
        originPoint = destinationPoint = null;
    }

    public final void commandAction(Command command, Displayable displayable2)
    {
        Polyline caret = null;
        boolean flag1 = state == ST_AFTER_PICK_DEST;

        if (command == MenuCommands.okCommand)
        {
            resultCode = handleSelection(null);
        } else if (command == MenuCommands.cancelCommand)
        {
            resultCode = goBack();
        }

        if (flag1)
            caret = destinationMenu;
        else
            caret = originMenu;
        caret.returnTo(super.display, super.displayable);
    }

    public RouteWizard(UiFactory uifactory, String s, Logger controller1,
            RenderResult session, Display d, Displayable nextDisplay,
            HotkeyScreen stepHandler1)
    {
        super(d, nextDisplay, uifactory);
        ui = uifactory;
        controller2 = controller1;
        this.session = session;
        history = RecentList.getInstance(s);
        stepHandler = stepHandler1;

        // creates the labels
        originLabel = Widget.createParagraph(PROMPT_DEFAULT, Page
                .getFontForStyle(3));
        originMenu = new Polyline(this, Widget.getLocalizedString(146));
        destinationMenu = new Polyline(this, Widget.getLocalizedString(146));

        currentPlaceLabel = Widget.createParagraph(Widget
                .getLocalizedString(162), Page
                .getFontForStyle(4));
        favoriteLabel = Widget.createUnderlined(Widget
                .getLocalizedString(162), Page
                .getFontForStyle(4));

        myLocationLabel = Widget.createUnderlined(Widget
                .getLocalizedString(145), Page
                .getFontForStyle(4));
        mapLabel = Widget.createUnderlined(Widget
                .getLocalizedString(130), Page
                .getFontForStyle(4));
        chooserLabel = Widget.createUnderlined(Widget
                .getLocalizedString(127), Page
                .getFontForStyle(4));

        setState(ST_DONE);
    }

    private void updateHintLabel()
    {
        Page page = panel;
        Widget widget;
        if (session.isDirty())
        {
            widget = favoriteLabel;
        } else
        {
            widget = myLocationLabel;
        }
        page.selectItem(widget);
    }

    public final String getTitle()
    {
        if (state == ST_PICK_DEST)
            return CANCEL_TITLE;
        else if (state == ST_PICK_ORIGIN)
            return ROUTE_TITLE;
        else
            return null;
    }

    /**
     * Builds the panel and starts with the choice of the origin.
     */
    public final void onOpen()
    {
        panel = UiFactory.createEmptyList(false);
        panel.listener = this;

        panel.addItem(originLabel);
        panel.keyNavigation = true;
        boolean flag = session.active;
        // disabled: the current-place entry is never added
        if (false && flag)
        {
            Page page = panel;
            Widget widget = null;
            if (!session.isDirty())
                widget = currentPlaceLabel;
            else
                widget = favoriteLabel;
            page.addItem(widget, 'i');
        }
        panel.addItem(myLocationLabel);
        panel.addItem(mapLabel);
        panel.addItem(chooserLabel);

        // Recents - separator first
        UiFactory.addMenuItems(panel, history, Widget
                .getLocalizedString(101), Widget
                .getLocalizedString(100));
        updateHintLabel();

        // Init.
        if (state != ST_DONE)
            throw new IllegalStateException("Cannot activate - already activated!");
        substate = SUB_NONE;
        clearRoute();
        handleSelection(null);
        resultCode = 3;
    }

    private void transitionTo(int i)
    {
        setState(i);
        lastPoint = controller2.center;
        Logger controller3 = controller2;
        GeoPoint obj;
        if (i == ST_SHOW_ORIGIN)
            obj = originPoint;
        else
            obj = destinationPoint;
        controller3.setCenter(obj);
        stateDeadline = System.currentTimeMillis() + 1000;
    }

    public final void setEndpointText(boolean flag, String s)
    {
        if (!flag)
        {
            originText = s;
            originPoint = null;
            originLabel.setText(PROMPT_DEST);
            setState(ST_DEST_LIST);
            substate = SUB_ORIGIN_PRESET;
        } else
        {
            destinationText = s;
            destinationPoint = null;
            originLabel.setText(PROMPT_DEFAULT);
            substate = SUB_DEST_PRESET;
        }
    }

    private int finishStep()
    {
        if (substate != SUB_DEST_PRESET)
        {
            panel.selectItem(favoriteLabel);
            setState(ST_DEST_LIST);
            return 3;
        } else
        {
            setState(ST_DONE);
            return 1;
        }
    }

    public final Command getLeftCommand()
    {
        switch (state)
        {
            case ST_INITIAL:
                return MenuCommands.cancelCommand;

            case ST_PICK_ORIGIN:
            case ST_PICK_DEST:
                return MenuCommands.mapPickCommand;

            case ST_AFTER_PICK_ORIGIN:
            case ST_AFTER_PICK_DEST:
            case ST_CHOOSER_ORIGIN:
                return MenuCommands.backCommand;

            case ST_DEST_LIST:
            case ST_CHOOSER_DEST:
                if (substate != SUB_ORIGIN_PRESET)
                    return MenuCommands.backCommand;
                else
                    return MenuCommands.cancelCommand;
        }
        return null;
    }

    /**
     * Steps back from the current state.
     */
    private int goBack()
    {
        switch (state)
        {
            case ST_INITIAL:
                setState(ST_DONE);
                onClose();
                return 2;

            case ST_PICK_ORIGIN:
            case ST_AFTER_PICK_ORIGIN:
            case ST_SHOW_ORIGIN:
                setState(ST_INITIAL);
                return 3;

            case ST_DEST_LIST:
                if (substate != SUB_ORIGIN_PRESET)
                {
                    panel.selectItem(lastSelected);
                    setState(ST_INITIAL);
                    return 3;
                } else
                {
                    setState(ST_DONE);
                    return 2;
                }

            case ST_PICK_DEST:
            case ST_AFTER_PICK_DEST:
            case ST_SHOW_DEST:
                setState(ST_DEST_LIST);
                return 3;

            case ST_CHOOSER_ORIGIN:
                setState(ST_INITIAL);
                stepHandler.onClose();
                return 3;

            case ST_CHOOSER_DEST:
                setState(ST_DEST_LIST);
                stepHandler.onClose();
                return 3;
        }
        return 2;
    }

    public final boolean isFinished()
    {
        return state == ST_DONE;
    }

    private boolean isSearching()
    {
        switch (state)
        {
            case ST_PICK_ORIGIN:
            case ST_SHOW_ORIGIN:
            case ST_INITIAL:
            case ST_AFTER_PICK_ORIGIN:
                return true;
        }
        return false;
    }

    private void paintPoint(Graphics g, boolean flag, boolean flag1)
    {
        Logger o = controller2;
        GeoPoint obj;
        if (flag)
            obj = originPoint;
        else
            obj = destinationPoint;
        int screenPos[] = o.toScreen(obj);

        // marker of the endpoint
        ui.drawNumberedIcon(g, flag ? (byte) 4 : (byte) 5, screenPos[0],
                screenPos[1], 0);

        // callout naming the endpoint
        if (flag1)
            ui.drawCallout(g, screenPos[0], screenPos[1], UiFactory
                    .createTextList((new StringBuffer()).append("B")
                            .append(
                                    flag ? Widget
                                            .getLocalizedString(137)
                                            : Widget
                                                    .getLocalizedString(36))
                            .append('\u0002').toString()));
    }

    private int handleSelection(Widget widget)
    {
        switch (state)
        {
            case ST_INITIAL:
                lastSelected = widget;
                if (widget == myLocationLabel || widget == null)
                {
                    setState(ST_AFTER_PICK_ORIGIN);
                } else if (widget == favoriteLabel)
                {
                    originText = null;
                    originPoint = session.position;
                    transitionTo(ST_SHOW_ORIGIN);
                } else if (widget == mapLabel)
                {
                    setState(ST_PICK_ORIGIN);
                } else if (widget == chooserLabel)
                {
                    setState(ST_CHOOSER_ORIGIN);
                } else
                {
                    originMenu.setText(widget.text);
                    setState(ST_AFTER_PICK_ORIGIN);
                }
                return 3;

            case ST_PICK_ORIGIN:
                originText = null;
                originPoint = controller2.center;
                transitionTo(ST_SHOW_ORIGIN);
                return 3;

            case ST_AFTER_PICK_ORIGIN:
                originText = originMenu.getText();
                if (originText == null || originText.length() == 0)
                {
                    setState(ST_INITIAL);
                    return 3;
                }
                return finishStep();

            case ST_DEST_LIST:
                if (widget == myLocationLabel || widget == null)
                {
                    setState(ST_AFTER_PICK_DEST);
                } else if (widget == favoriteLabel)
                {
                    destinationText = null;
                    destinationPoint = session.position;
                    transitionTo(ST_SHOW_DEST);
                } else if (widget == mapLabel)
                {
                    setState(ST_PICK_DEST);
                } else if (widget == chooserLabel)
                {
                    setState(ST_CHOOSER_DEST);
                } else
                {
                    destinationMenu.setText(widget.text);
                    setState(ST_AFTER_PICK_DEST);
                }
                return 3;

            case ST_PICK_DEST:
                destinationText = null;
                destinationPoint = controller2.center;
                transitionTo(ST_SHOW_DEST);
                return 3;

            case ST_AFTER_PICK_DEST:
                destinationText = destinationMenu.getText();
                if (destinationText == null
                        || destinationText.length() == 0)
                {
                    setState(ST_DEST_LIST);
                    return 3;
                }
                setState(ST_DONE);
                return 1;

            case ST_SHOW_ORIGIN:
                controller2.setCenter(lastPoint);
                return finishStep();

            case ST_SHOW_DEST:
                controller2.setCenter(lastPoint);
                setState(ST_DONE);
                return 1;

            case ST_DONE:
                setState(ST_INITIAL);
                panel.selectItem(favoriteLabel);
                return 3;

            case ST_CHOOSER_ORIGIN:
            {
                Attribute obj = stepHandler.getSlot(stepHandler.selectedSlot);
                if (obj instanceof DrivingDirections)
                {
                    pendingResult = obj;
                    return 1;
                }
                if (obj instanceof ShortcutEntry)
                {
                    originText = ((ShortcutEntry) obj).joinAliases();
                    originPoint = ((ShortcutEntry) obj).location;
                    return finishStep();
                }
                return 3;
            }

            case ST_CHOOSER_DEST:
            {
                Attribute obj1 = stepHandler.getSlot(stepHandler.selectedSlot);
                if (obj1 instanceof DrivingDirections)
                {
                    pendingResult = obj1;
                    return 1;
                }
                if (obj1 instanceof ShortcutEntry)
                {
                    destinationText = ((ShortcutEntry) obj1).joinAliases();
                    destinationPoint = ((ShortcutEntry) obj1).location;
                    return 1;
                }
                return 3;
            }
        }
        throw new IllegalStateException((new StringBuffer())
                .append("Unknown state: ").append(state).toString());
    }

    public final void onClose()
    {
        panel = null;
        pendingResult = null;

        setState(ST_DONE);
        stepHandler.onClose();
        clearRoute();
    }

    public final DrivingDirections getRequest()
    {
        if (!(pendingResult instanceof DrivingDirections))
        {
            if (originPoint == null && originText == null
                    || destinationPoint == null && destinationText == null)
                throw new IllegalStateException("RouteWizard.getRequest() called too early!");

            if (originText != null && originText.length() > 0)
            {
                history.add(originText);
            }
            if (destinationText != null && destinationText.length() > 0)
            {
                history.add(destinationText);
            }

            GeoPoint from = originPoint;
            String fromText;
            if (originText != null)
            {
                fromText = originText;
            } else
            {
                fromText = "";
            }
            GeoPoint to = destinationPoint;
            String toText;
            if (destinationText == null)
            {
                toText = "";
            } else
            {
                toText = destinationText;
            }
            DrivingDirections request = new DrivingDirections(from, fromText,
                    to, toText);
            return request;
        }
        DrivingDirections result = (DrivingDirections)pendingResult;
        return result;
    }

}

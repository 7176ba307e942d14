package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class RouteWizard extends AbstractScreen implements Lifecycle,
        CommandListener
{
    private final RenderResult          myLocation;

    private Polyline                    originPrompt;
    private Polyline                    destinationPrompt;

    private final Widget                promptLabel;

    private RecentList                  history;

    private final Widget                myLocationLabel;
    private final Widget                myLocationText;
    private final Widget                mapLabel;
    private final Widget                enterAddressLabel;

    private final Widget                chooserLabel;

    private static final int            ST_INITIAL                = 0;
    private static final int            ST_PICK_ORIGIN            = 1;
    private static final int            ST_ENTER_ORIGIN           = 2;
    private static final int            ST_DEST_LIST              = 3;
    private static final int            ST_PICK_DEST              = 4;
    private static final int            ST_ENTER_DEST             = 5;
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

    private HotkeyScreen                hotkeys;
    private Widget                      lastSelected;
    private String                      originText;
    private GeoPoint                    originPoint;

    private String                      destinationText;
    private GeoPoint                    destinationPoint;

    private Attribute                   pendingResult;

    private static final String         PROMPT_DEST               = Widget
                                                                          .getLocalizedString(35);
    private static final String         PROMPT_ORIGIN             = Widget
                                                                          .getLocalizedString(136);

    public static final String          PICK_ORIGIN_TITLE         = Widget
                                                                          .getLocalizedString(131);
    public static final String          PICK_DEST_TITLE           = Widget
                                                                          .getLocalizedString(129);

    // time after which a shown endpoint is accepted
    private long                        stateDeadline;
    private GeoPoint                    savedCenter;

    private int                         resultCode;

    private Page                        panel;

    private final UiFactory             ui;
    private final Logger                map;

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
                    if (!map.darkMode)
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
                if ((isOriginStep() && destinationPoint != null)
                        || (!isOriginStep() && originPoint != null))
                    paintPoint(g, !isOriginStep(), false);
                break;
            case ST_CHOOSER_ORIGIN:
            case ST_CHOOSER_DEST:
                hotkeys.render(g);
                break;
            case ST_SHOW_DEST:
            case ST_SHOW_ORIGIN:
                paintPoint(g, isOriginStep(), true);
                break;
            case ST_INITIAL:
            case ST_DEST_LIST:
            case ST_ENTER_ORIGIN:
            case ST_ENTER_DEST:
                ui.drawList(g, panel, false);
            case ST_DONE:
        }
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
                switch (hotkeys.mapKey(i, j))
                {
                    case 1:
                        hotkeys.onClose();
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
            case ST_ENTER_ORIGIN:
            case ST_DEST_LIST:
            case ST_ENTER_DEST:
                if (panel.handleKey(i, j))
                    return resultCode;
                if (j == Canvas.UP || j == Canvas.DOWN)
                    return resultCode;
                break;
        }

        if (i == Widget.selectKeyCode || j == Canvas.FIRE)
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
                selectDefaultEntry();
                promptLabel.setText(PROMPT_ORIGIN);
                break;

            case ST_DEST_LIST:
                selectDefaultEntry();
                promptLabel.setText(PROMPT_DEST);
                break;

            case ST_ENTER_ORIGIN:
                originPrompt.show(super.display);
                break;

            case ST_ENTER_DEST:
                destinationPrompt.show(super.display);
                break;

            case ST_CHOOSER_ORIGIN:
            case ST_CHOOSER_DEST:
                hotkeys.setFields(promptLabel.text, "");
                hotkeys.onOpen();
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
        originPrompt.setText("");
        destinationPrompt.setText("");
        originText = null;
        destinationText = null;
        originPoint = destinationPoint = null;
    }

    public final void commandAction(Command command, Displayable displayable2)
    {
        Polyline prompt;
        boolean enteringDest = state == ST_ENTER_DEST;

        if (command == MenuCommands.okCommand)
        {
            resultCode = handleSelection(null);
        } else if (command == MenuCommands.cancelCommand)
        {
            resultCode = goBack();
        }

        if (enteringDest)
            prompt = destinationPrompt;
        else
            prompt = originPrompt;
        prompt.returnTo(super.display, super.displayable);
    }

    public RouteWizard(UiFactory uifactory, String recentListName, Logger map,
            RenderResult myLocation, Display d, Displayable nextDisplay,
            HotkeyScreen hotkeys)
    {
        super(d, nextDisplay, uifactory);
        ui = uifactory;
        this.map = map;
        this.myLocation = myLocation;
        history = RecentList.getInstance(recentListName);
        this.hotkeys = hotkeys;

        // creates the labels
        promptLabel = Widget.createParagraph(PROMPT_ORIGIN, Page
                .getFontForStyle(3));
        originPrompt = new Polyline(this, Widget.getLocalizedString(146));
        destinationPrompt = new Polyline(this, Widget.getLocalizedString(146));

        myLocationText = Widget.createParagraph(Widget
                .getLocalizedString(162), Page
                .getFontForStyle(4));
        myLocationLabel = Widget.createUnderlined(Widget
                .getLocalizedString(162), Page
                .getFontForStyle(4));

        enterAddressLabel = Widget.createUnderlined(Widget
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

    private void selectDefaultEntry()
    {
        Widget widget;
        if (myLocation.isDirty())
        {
            widget = myLocationLabel;
        } else
        {
            widget = enterAddressLabel;
        }
        panel.selectItem(widget);
    }

    public final String getTitle()
    {
        if (state == ST_PICK_DEST)
            return PICK_DEST_TITLE;
        else if (state == ST_PICK_ORIGIN)
            return PICK_ORIGIN_TITLE;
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

        panel.addItem(promptLabel);
        panel.keyNavigation = true;
        boolean flag = myLocation.active;
        // disabled: the current-place entry is never added
        if (false && flag)
        {
            Page page = panel;
            Widget widget = null;
            if (!myLocation.isDirty())
                widget = myLocationText;
            else
                widget = myLocationLabel;
            page.addItem(widget, 'i');
        }
        panel.addItem(enterAddressLabel);
        panel.addItem(mapLabel);
        panel.addItem(chooserLabel);

        // Recents - separator first
        UiFactory.addMenuItems(panel, history, Widget
                .getLocalizedString(101), Widget
                .getLocalizedString(100));
        selectDefaultEntry();

        if (state != ST_DONE)
            throw new IllegalStateException("Cannot activate - already activated!");
        substate = SUB_NONE;
        clearRoute();
        handleSelection(null);
        resultCode = 3;
    }

    private void showEndpoint(int showState)
    {
        setState(showState);
        savedCenter = map.center;
        map.setCenter(showState == ST_SHOW_ORIGIN ? originPoint : destinationPoint);
        stateDeadline = System.currentTimeMillis() + 1000;
    }

    public final void setEndpointText(boolean destination, String text)
    {
        if (!destination)
        {
            originText = text;
            originPoint = null;
            promptLabel.setText(PROMPT_DEST);
            setState(ST_DEST_LIST);
            substate = SUB_ORIGIN_PRESET;
        } else
        {
            destinationText = text;
            destinationPoint = null;
            promptLabel.setText(PROMPT_ORIGIN);
            substate = SUB_DEST_PRESET;
        }
    }

    private int finishStep()
    {
        if (substate != SUB_DEST_PRESET)
        {
            panel.selectItem(myLocationLabel);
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

            case ST_ENTER_ORIGIN:
            case ST_ENTER_DEST:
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
            case ST_ENTER_ORIGIN:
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
            case ST_ENTER_DEST:
            case ST_SHOW_DEST:
                setState(ST_DEST_LIST);
                return 3;

            case ST_CHOOSER_ORIGIN:
                setState(ST_INITIAL);
                hotkeys.onClose();
                return 3;

            case ST_CHOOSER_DEST:
                setState(ST_DEST_LIST);
                hotkeys.onClose();
                return 3;
        }
        return 2;
    }

    public final boolean isFinished()
    {
        return state == ST_DONE;
    }

    private boolean isOriginStep()
    {
        switch (state)
        {
            case ST_PICK_ORIGIN:
            case ST_SHOW_ORIGIN:
            case ST_INITIAL:
            case ST_ENTER_ORIGIN:
                return true;
        }
        return false;
    }

    private void paintPoint(Graphics g, boolean origin, boolean withCallout)
    {
        int screenPos[] = map.toScreen(origin ? originPoint : destinationPoint);

        // marker of the endpoint
        ui.drawNumberedIcon(g, origin ? (byte) 4 : (byte) 5, screenPos[0],
                screenPos[1], 0);

        // callout naming the endpoint
        if (withCallout)
            ui.drawCallout(g, screenPos[0], screenPos[1], UiFactory
                    .createTextList((new StringBuffer()).append("B")
                            .append(
                                    origin ? Widget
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
                if (widget == enterAddressLabel || widget == null)
                {
                    setState(ST_ENTER_ORIGIN);
                } else if (widget == myLocationLabel)
                {
                    originText = null;
                    originPoint = myLocation.position;
                    showEndpoint(ST_SHOW_ORIGIN);
                } else if (widget == mapLabel)
                {
                    setState(ST_PICK_ORIGIN);
                } else if (widget == chooserLabel)
                {
                    setState(ST_CHOOSER_ORIGIN);
                } else
                {
                    originPrompt.setText(widget.text);
                    setState(ST_ENTER_ORIGIN);
                }
                return 3;

            case ST_PICK_ORIGIN:
                originText = null;
                originPoint = map.center;
                showEndpoint(ST_SHOW_ORIGIN);
                return 3;

            case ST_ENTER_ORIGIN:
                originText = originPrompt.getText();
                if (originText == null || originText.length() == 0)
                {
                    setState(ST_INITIAL);
                    return 3;
                }
                return finishStep();

            case ST_DEST_LIST:
                if (widget == enterAddressLabel || widget == null)
                {
                    setState(ST_ENTER_DEST);
                } else if (widget == myLocationLabel)
                {
                    destinationText = null;
                    destinationPoint = myLocation.position;
                    showEndpoint(ST_SHOW_DEST);
                } else if (widget == mapLabel)
                {
                    setState(ST_PICK_DEST);
                } else if (widget == chooserLabel)
                {
                    setState(ST_CHOOSER_DEST);
                } else
                {
                    destinationPrompt.setText(widget.text);
                    setState(ST_ENTER_DEST);
                }
                return 3;

            case ST_PICK_DEST:
                destinationText = null;
                destinationPoint = map.center;
                showEndpoint(ST_SHOW_DEST);
                return 3;

            case ST_ENTER_DEST:
                destinationText = destinationPrompt.getText();
                if (destinationText == null
                        || destinationText.length() == 0)
                {
                    setState(ST_DEST_LIST);
                    return 3;
                }
                setState(ST_DONE);
                return 1;

            case ST_SHOW_ORIGIN:
                map.setCenter(savedCenter);
                return finishStep();

            case ST_SHOW_DEST:
                map.setCenter(savedCenter);
                setState(ST_DONE);
                return 1;

            case ST_DONE:
                setState(ST_INITIAL);
                panel.selectItem(myLocationLabel);
                return 3;

            case ST_CHOOSER_ORIGIN:
            {
                Attribute slot = hotkeys.getSlot(hotkeys.selectedSlot);
                if (slot instanceof DrivingDirections)
                {
                    pendingResult = slot;
                    return 1;
                }
                if (slot instanceof ShortcutEntry)
                {
                    originText = ((ShortcutEntry) slot).joinAliases();
                    originPoint = ((ShortcutEntry) slot).location;
                    return finishStep();
                }
                return 3;
            }

            case ST_CHOOSER_DEST:
            {
                Attribute slot = hotkeys.getSlot(hotkeys.selectedSlot);
                if (slot instanceof DrivingDirections)
                {
                    pendingResult = slot;
                    return 1;
                }
                if (slot instanceof ShortcutEntry)
                {
                    destinationText = ((ShortcutEntry) slot).joinAliases();
                    destinationPoint = ((ShortcutEntry) slot).location;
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
        hotkeys.onClose();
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
            return new DrivingDirections(from, fromText, to, toText);
        }
        return (DrivingDirections)pendingResult;
    }

}

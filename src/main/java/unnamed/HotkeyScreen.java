package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class HotkeyScreen extends AbstractScreen
  implements Lifecycle, CommandListener, ItemSource
{
  private final Page hotkeyList;
  private final Page actionList;
  private final Logger logger;
  private static int SLOT_COUNT = 9;
  private static int HEADER_ROWS = 3;
  private Widget favoriteLabel;
  private Attribute[] slots;
  private Attribute selectedItem;
  private int selectedIndex = -1;
  private int anchorIndex = -1;
  private int state;
  private Polyline prompter;
  private int result;
  private short pendingAction = -1;
  private Widget statusLabel;
  private Widget noteLabel;
  private Widget addButton;
  private long deadline;
  private boolean saveNeeded;
  public String message;
  public int selectedSlot;
  public byte slotState;

  public final Item getCurrentItem()
  {
    return getItemAt(this.selectedSlot);
  }

  public final int getCurrentIndex()
  {
    return this.selectedSlot;
  }

  public final byte getMode()
  {
    return this.slotState;
  }

  public final int size()
  {
    return SLOT_COUNT;
  }

  public final int getBottom()
  {
    return UiFactory.getContentWidth();
  }

  public final int getValueAt(int value)
  {
    return value;
  }

  public final Attribute getSlot(int index)
  {
    return this.slots[index];
  }

  public final Item getItemAt(int index)
  {
    if ((index >= 0) && ((this.slots[index] instanceof ShortcutEntry)))
    {
      ShortcutEntry entry = (ShortcutEntry)this.slots[index];
      return new Item(entry.location, entry.formatWithIndex(index), entry.encodeRecord(index), (byte)entry.type);
    }
    return null;
  }

  public final ItemSource getShownLayer()
  {
    if ((this.slots[this.selectedIndex] instanceof DrivingDirections))
    {
      DrivingDirections directions = (DrivingDirections)this.slots[this.selectedIndex];
      directions.setCurrentIndex(0);
      return directions;
    }
    return this;
  }

  private void refreshRow(int slot)
  {
    this.hotkeyList.getItem(HEADER_ROWS + slot * 2).setText(buildLabel(slot));
  }

  public final void setFields(String status, String note)
  {
    this.pendingAction = 3;
    this.statusLabel.setOptionalText(status);
    this.noteLabel.setOptionalText(note);
  }

  public final void select(DrivingDirections directions, short action)
  {
    this.pendingAction = action;
    this.selectedItem = directions;
  }

  public final void select(ShortcutEntry itemEntry, short action)
  {
    this.pendingAction = action;
    this.selectedItem = itemEntry;
  }

  public final void onOpen()
  {
    this.message = null;
    this.result = handleCommand(null);
  }

  public final void onClose()
  {
    setState(-1);
  }

  public final void setMode(byte mode)
  {
    this.slotState = mode;
  }

  public final void setCurrentIndex(int slot)
  {
    this.selectedSlot = slot;
    if (slot >= 0)
    {
      if (this.slotState == 0)
        this.slotState = 1;
    }
    else
      this.slotState = 0;
  }

  public final boolean isFinished()
  {
    return this.state == -1;
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == MenuCommands.okCommand)
      this.result = handleCommand(null);
    else if (command == MenuCommands.cancelCommand)
      this.result = goBack();
    this.prompter.returnTo(super.display, super.displayable);
  }

  public final void render(Graphics graphics)
  {
    switch (this.state)
    {
    case 0:
    case 1:
    case 2:
      super.controller.drawList(graphics, currentList(), false);
      break;
    case 3:
      graphics.setColor(0);
      UiFactory.drawCrosshair(graphics, UiFactory.screenWidth / 2, UiFactory.screenHeight / 2);
    }
  }

  private int goBack()
  {
    switch (this.state)
    {
    case 0:
      setState(-1);
      return 2;
    case 2:
      setState(-1);
      return 2;
    case 1:
      setState(2);
      return 3;
    case 3:
      setState(0);
      return 3;
    }
    setState(-1);
    return 2;
  }

  public final int mapKey(int keyCode, int gameAction)
  {
    if ((this.state != 3) || (keyCode == Widget.leftSoftKeyCode))
    {
      if ((keyCode == Widget.leftSoftKeyCode) || (keyCode == Widget.backKeyCode))
      {
        int next = goBack();
        if (next == 2)
          setState(-1);
        return next;
      }
      currentList().handleKey(keyCode, gameAction);
      return this.result;
    }
    if ((keyCode != Widget.rightSoftKeyCode) && (keyCode != Widget.STAR_KEY))
      return 5;
    return handleCommand(null);
  }

  public final void onSelect(Widget widget)
  {
    if (this.state == 0)
      this.selectedIndex = ((this.hotkeyList.selectedIndex - HEADER_ROWS) / 2);
    this.result = handleCommand(widget);
  }

  public final String getTitle()
  {
    if (this.state == 3)
      return Widget.getLocalizedString(53);
    if (this.state == 4)
      return Widget.getLocalizedString(64);
    return null;
  }

  private Page currentList()
  {
    if (this.state == 2)
      return this.actionList;
    return this.hotkeyList;
  }

  public final Command getLeftCommand()
  {
    if (this.state == 3)
      return MenuCommands.backCommand;
    return MenuCommands.cancelCommand;
  }

  public final Command getRightCommand()
  {
    if (this.selectedItem == null)
      return MenuCommands.saveCommand;
    return MenuCommands.selectCommand;
  }

  private void refreshSlots(boolean showEmpty)
  {
    // each slot has two rows: its entry and the empty placeholder
    int itemCount = HEADER_ROWS;
    for (int i = 0; i < SLOT_COUNT; i++)
    {
      boolean visible = (this.slots[i] != null) || (showEmpty);
      this.hotkeyList.getItem(itemCount++).setVisible(visible);
      this.hotkeyList.getItem(itemCount++).setVisible(!visible);
    }
  }

  private boolean saveSlots()
  {
    try
    {
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      DataOutput dataOutput = new DataOutputStream(byteOutput);
      dataOutput.writeShort(1024);
      short slotFlags = 0;
      short bitMask = 1;
      for (int i = 0; i < SLOT_COUNT; i++)
      {
        if (this.slots[i] != null)
          slotFlags = (short)(slotFlags | bitMask);
        bitMask = (short)(bitMask << 1);
      }
      dataOutput.writeShort(slotFlags);
      for (int i = 0; i < SLOT_COUNT; i++)
        if (this.slots[i] != null)
          this.slots[i].write(dataOutput);
      ObserverHub.saveRecord(byteOutput.toByteArray(), "HOTKEYS");
      return true;
    }
    catch (IOException e)
    {
    }
    return false;
  }

  public final void selectFavorite(String s)
  {
    for (int i = 0; i < SLOT_COUNT; i++)
      if ((this.slots[i] != null) && (this.slots[i].getText().equals(s)))
      {
        this.pendingAction = 2;
        this.selectedIndex = i;
        this.anchorIndex = i;
        this.selectedItem = this.slots[i];
        return;
      }
    throw new IllegalArgumentException(new StringBuffer().append("Favorite ").append(s).append("not found.").toString());
  }

  private void setState(int newState)
  {
    switch (newState)
    {
    case -1:
      this.pendingAction = -1;
      break;
    case 0:
      switch (this.pendingAction)
      {
      case 0:
        refreshSlots(true);
        this.statusLabel.setText(Widget.getLocalizedString(116));
        this.addButton.setVisible(false);
        this.noteLabel.setText(new StringBuffer().append(Widget.getLocalizedString(135)).append(" ").append(Widget.getLocalizedString(17)).toString());
        this.noteLabel.setVisible(true);
        this.noteLabel.width = 16711680;
        break;
      case 1:
        refreshSlots(false);
        this.statusLabel.setText(Widget.getLocalizedString(113));
        this.addButton.setVisible(true);
        this.noteLabel.setVisible(false);
        this.noteLabel.width = -1;
        break;
      case 2:
        refreshSlots(true);
        this.statusLabel.setText(Widget.getLocalizedString(74));
        this.addButton.setVisible(false);
        this.noteLabel.setVisible(true);
        this.noteLabel.setText(Widget.getLocalizedString(16));
        this.noteLabel.width = -1;
        break;
      case 3:
        refreshSlots(false);
        this.addButton.setVisible(false);
        this.noteLabel.width = -1;
      }
      this.hotkeyList.selectFirstSelectable();
      break;
    case 2:
      this.favoriteLabel.setText(this.selectedItem.getText());
      this.actionList.selectFirstSelectable();
      break;
    case 1:
      this.prompter.setText(this.selectedItem.getText());
      this.prompter.show(super.display);
      break;
    case 4:
      this.deadline = (System.currentTimeMillis() + 2000L);
      this.saveNeeded = true;
    }
    this.state = newState;
  }

  private String buildLabel(int i)
  {
    return new StringBuffer().append('\u0001').append(String.valueOf(i + 1)).append((this.slots[i] instanceof DrivingDirections) ? "\u0001r " : " ").append(this.slots[i] != null ? this.slots[i].getText() : Widget.getLocalizedString(34)).toString();
  }

  public final boolean poll(boolean trackball)
  {
    if (this.state == 4)
    {
      if (this.saveNeeded)
      {
        this.selectedSlot = this.selectedIndex;
        this.slotState = 1;
        int i = this.selectedIndex;
        if ((this.selectedItem instanceof ShortcutEntry))
          ((ShortcutEntry)this.selectedItem).type = 6;
        char c = (char)(49 + i);
        if ("".equals(this.selectedItem.getText()))
        {
          String str;
          if (!(this.selectedItem instanceof ShortcutEntry))
            str = Widget.getLocalizedString(58);
          else
            str = Widget.getLocalizedString(57);
          this.selectedItem.setText(str.replace('?', c));
        }
        this.slots[i] = this.selectedItem;
        refreshRow(i);
        this.message = Widget.getLocalizedString(52);
        this.saveNeeded = !saveSlots();
      }
      if (System.currentTimeMillis() > this.deadline)
      {
        handleCommand(null);
        return true;
      }
    }
    return false;
  }

  private int handleCommand(Widget widget)
  {
    switch (this.state)
    {
    case -1:
      switch (this.pendingAction)
      {
      case 2:
        setState(2);
        break;
      case 1:
      case 3:
        setState(0);
        break;
      case 0:
        int i;
        for (i = 0; i < SLOT_COUNT; i++)
          if (this.slots[i] == null)
            break;
        if (i == SLOT_COUNT)
        {
          setState(0);
          break;
        }
        this.selectedIndex = i;
        setState(4);
        break;
      default:
        setState(-1);
        return 2;
      }
      break;
    case 0:
      if (this.pendingAction == 2)
      {
        this.slots[this.selectedIndex] = this.slots[this.anchorIndex];
        refreshRow(this.selectedIndex);
        if (this.anchorIndex != this.selectedIndex)
        {
          this.slots[this.anchorIndex] = null;
          refreshRow(this.anchorIndex);
        }
        if (saveSlots())
          this.message = Widget.getLocalizedString(60);
        this.selectedSlot = this.selectedIndex;
        setState(-1);
        return 1;
      }
      if (this.pendingAction == 0)
        setState(4);
      else if ((this.pendingAction == 1) && ((widget == this.addButton) || (this.selectedIndex < 0)))
        setState(3);
      else if ((this.pendingAction == 1) || (this.pendingAction == 3))
      {
        if (this.slots[this.selectedIndex] != null)
        {
          this.selectedSlot = this.selectedIndex;
          this.slotState = 1;
          setState(-1);
          return 1;
        }
      }
      else
      {
        setState(-1);
        return 2;
      }
      break;
    case 1:
      this.selectedItem.setText(this.prompter.getText());
      if (saveSlots())
        this.message = Widget.getLocalizedString(63);
      refreshRow(this.selectedIndex);
      setState(-1);
      return 1;
    case 4:
      setState(-1);
      return 1;
    case 2:
      if (widget.text.equals(Widget.getLocalizedString(54)))
      {
        this.slots[this.selectedIndex] = null;
        refreshRow(this.selectedIndex);
        if (saveSlots())
          this.message = Widget.getLocalizedString(55);
        setState(-1);
        return 2;
      }
      if (widget.text.equals(Widget.getLocalizedString(62)))
        setState(1);
      else if (widget.text.equals(Widget.getLocalizedString(59)))
        setState(0);
      break;
    case 3:
      this.message = Widget.getLocalizedString(96);
      this.selectedItem = new ShortcutEntry(this.logger.center, "", "", "", "", 6, "", "");
      setState(-1);
      this.pendingAction = 0;
      return handleCommand(null);
    default:
      return this.result;
    }
    return 3;
  }

  public HotkeyScreen(UiFactory controller, Display display, Displayable parent, Logger logger)
  {
    super(display, parent, controller);
    this.logger = logger;
    this.prompter = new Polyline(this, Widget.getLocalizedString(149));
    DataInput input = ObserverHub.openRecordInput("HOTKEYS");
    this.slots = new Attribute[SLOT_COUNT];
    if (input != null)
      try
      {
        int flags = input.readShort() == 1024 ? input.readShort() : 0;
        for (int i = 0; i < SLOT_COUNT; i++)
        {
          if ((flags & 1 << i) <= 0)
            continue;
          this.slots[i] = Attribute.read(input);
        }
      }
      catch (IOException e)
      {
        Logger.logError("UI", e);
      }
    Page list = UiFactory.createEmptyList(false);
    list.listener = this;
    this.statusLabel = Widget.createParagraph("", UiFactory.getFont(3));
    list.addItem(this.statusLabel);
    this.noteLabel = Widget.createParagraph("", UiFactory.getFont(4));
    this.addButton = Widget.createUnderlined(Widget.getLocalizedString(138), UiFactory.getFont(4));
    list.addItem(this.noteLabel);
    list.addItem(this.addButton);
    list.keyNavigation = true;
    for (int i = 0; i < SLOT_COUNT; i++)
    {
      Widget slotRow = Widget.createUnderlined(buildLabel(i), UiFactory.getFont(1));
      Widget emptyRow = Widget.createParagraph(new StringBuffer().append('\u0001').append(String.valueOf(i + 1)).append(Widget.getLocalizedString(34)).toString(), UiFactory.getFont(1));
      list.addItem(slotRow);
      list.addItem(emptyRow);
    }
    this.hotkeyList = list;
    list = UiFactory.createEmptyList(false);
    list.addItem(Widget.createParagraph(Widget.getLocalizedString(61), UiFactory.getFont(3)));
    this.favoriteLabel = Widget.createParagraph("", UiFactory.getFont(4));
    list.addItem(this.favoriteLabel);
    list.addItem(Widget.createUnderlined(Widget.getLocalizedString(54), UiFactory.getFont(4)));
    list.addItem(Widget.createUnderlined(Widget.getLocalizedString(62), UiFactory.getFont(4)));
    list.addItem(Widget.createUnderlined(Widget.getLocalizedString(59), UiFactory.getFont(4)));
    list.listener = this;
    this.actionList = list;
    setState(-1);
  }
}

/*
 * Page keeps an ordered Vector of Widgets, stacks them vertically inside a view of viewWidth by
 * viewHeight, and paints the visible slice with an optional 3-pixel frame and a 5-pixel scrollbar.
 * layoutIfDirty runs layoutItems and then gives each item its vertical offset. The sizing,
 * placement, selection and key methods call it before they read contentWidth, visibleHeight or
 * totalItemHeight. handleKey turns FIRE, UP, DOWN and shortcut keys into selection moves, into
 * scrolling through scrollOrMove and findNextSelectable, or into a call to listener.onSelect. The
 * static icons source and getFontForStyle are shared by every page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list of Widgets, optionally framed. Layout is lazy: mutators set layoutDirty and
 * every sizing or key query lays out first. posX/posY hold the top-left corner computed by
 * placeAt.
 */
public final class Page {
    private final Vector items;
    /**
     * Shared by every Page; setIcons replaces it.
     */
    public static GlyphSource icons = new Widget(false);
    private int viewWidth;
    private int viewHeight;
    public Lifecycle listener;
    /**
     * The value 'b' gives a 3-pixel border on each side and the framed painting; any other value
     * gives no border.
     */
    public char style;
    public int selectKeyCode;
    /**
     * Bit 1 shrinks contentWidth to the widest item, and bit 2 shrinks visibleHeight to the
     * content when no scrollbar is needed; the default 3 sets both.
     */
    private byte layoutFlags = 3;
    /**
     * addItem passes this to the next item's setSpaceAbove and then resets it, so markNextItem
     * affects only one item.
     */
    private int nextItemFlag;
    /**
     * Pixels of content hidden above the view; scrollOrMove keeps it between 0 and totalItemHeight
     * minus visibleHeight.
     */
    private int scrollOffset;
    private int totalItemHeight;
    private int contentWidth;
    private int visibleHeight;
    /**
     * -1 means no selection.
     */
    public int selectedIndex;
    public int posX;
    public int posY;
    public boolean keyNavigation;
    private boolean layoutDirty = true;

    /**
     * Includes the frame on both sides; border 3 and visibleHeight 60 give 66.
     */
    public int getPreferredHeight() {
        layoutIfDirty();
        return visibleHeight
                + 2 * getBorderWidth();
    }

    /**
     * Adds the scrollbar only when needsScrollbar holds; content 100, scrollbar 5 and border 3
     * give 111.
     */
    public int getPreferredWidth() {
        layoutIfDirty();
        return contentWidth
                + getScrollbarWidth()
                + 2 * getBorderWidth();
    }

    public void placeAt(int anchorX,
                        final int anchorY, final int alignment) {
        layoutIfDirty();
        // RIGHT takes precedence over HCENTER and BOTTOM over VCENTER; otherwise the anchor is
        // top-left. For example, content 100, scrollbar 5, border 3 and anchorX 88 give posX 88 -
        // 52 - 3 = 33.
        if ((alignment & Graphics.RIGHT) == 0) {
            if ((alignment & Graphics.HCENTER) != 0) {
                posX = anchorX
                        - (contentWidth + getScrollbarWidth()) / 2
                        - getBorderWidth();
            } else {
                posX = anchorX;
            }
        } else {
            posX = anchorX
                    - contentWidth
                    - 2 * getBorderWidth()
                    - getScrollbarWidth();
        }
        // Vertical placement follows the same rule; visibleHeight 60, border 3 and VCENTER with
        // anchorY 100 give posY 100 - 30 - 3 = 67.
        if ((alignment & Graphics.BOTTOM) == 0) {
            if ((alignment & Graphics.VCENTER) != 0) {
                posY = anchorY - visibleHeight / 2 - getBorderWidth();
            } else {
                posY = anchorY;
            }
        } else {
            posY = anchorY - visibleHeight - 2 * getBorderWidth();
        }
    }

    /**
     * Compares the framed content with the full view height, not visibleHeight; with border 3 and
     * viewHeight 100, content of 95 gives 101 > 100, so a scrollbar is needed.
     */
    private boolean needsScrollbar() {
        return totalItemHeight + 2 * getBorderWidth()
                > viewHeight;
    }

    private int getBorderWidth() {
        return style == 'b' ? 3 : 0;
    }

    private int getScrollbarWidth() {
        return needsScrollbar() ? 5 : 0;
    }

    public int getItemCount() {
        return items.size();
    }

    public void addItem(final Widget item) {
        addItem(item, 'l');
    }

    /**
     * Scrolls back to the top and scans only while items are visible, so the search stops at the
     * first item below the view; if none is found the selection becomes -1.
     */
    public void selectFirstSelectable() {
        layoutIfDirty();
        scrollOffset = 0;
        for (int i = 0; i < items.size() && isVisibleIndex(i); i++) {
            if (isSelectable(i)) {
                selectedIndex = i;
                return;
            }
        }
        selectedIndex = -1;
    }

    /**
     * Sets or clears both layout bits together, so the page either shrinks to its content in both
     * directions or fills the view.
     */
    public void setWrapping(final boolean wrapping) {
        layoutFlags = (byte)
                (wrapping ? 3 : 0);
        layoutDirty = true;
    }

    /**
     * A null item is ignored. paint reads the style letter: 'i', 'r' and 'c' indent, right-align
     * or center the item, and any other letter draws it flush left.
     */
    public void addItem(final Widget item, final char style) {
        if (item != null) {
            item.style = style;
            item.setSpaceAbove(nextItemFlag);
            nextItemFlag = 0;
            items.addElement(item);
            layoutDirty = true;
        }
    }

    public Widget getItem(final int index) {
        // Out-of-range indexes, including -1 and any index on an empty page, return null instead
        // of throwing.
        if (index < 0 || index > items.size() - 1) {
            return null;
        }
        return (Widget) items.elementAt(index);
    }

    public void setLayoutFlags(final byte flags) {
        layoutFlags = flags;
        layoutDirty = true;
    }

    private boolean isSelectable(final int index) {
        if (index < 0 || index > items.size() - 1) {
            return false;
        }
        return ((Widget) items.elementAt(index)).isFocusedStyle();
    }

    /**
     * Calls the listener only when the selection is in range, the item is focusable and a listener
     * is set; the result tells handleKey whether the key was consumed.
     */
    private boolean activateSelected() {
        if (isSelectable(selectedIndex) && listener != null) {
            final Widget which =
                    (Widget) items.elementAt(selectedIndex);
            listener.onSelect(which);
            return true;
        }
        return false;
    }

    /**
     * Out-of-range indexes count as not visible, which ends the stepping loops in
     * findNextSelectable and selectFirstSelectable at either end of the list.
     */
    private boolean isVisibleIndex(final int index) {
        if (index < 0 || index > items.size() - 1) {
            return false;
        }
        return ((Widget) items.elementAt(index))
                .fitsRange(scrollOffset, scrollOffset + visibleHeight);
    }

    /**
     * Vector throws for a bad index. A selection after the removed item moves down one place so it
     * still points at the same item, and removing the selected item clears it. scrollOffset is
     * left unchanged.
     */
    public void removeItem(final int index) {
        items.removeElementAt(index);
        if (selectedIndex > index) {
            selectedIndex--;
        } else if (selectedIndex == index) {
            selectedIndex = -1;
        }
        layoutDirty = true;
    }

    /**
     * Width and height are the outer view size, border included; a new page starts with no
     * selection, the framed style and shortcuts off.
     */
    public Page(final int width, final int height) {
        items = new Vector();
        selectedIndex = -1;
        selectKeyCode = Integer.MAX_VALUE;
        style = 'b';
        keyNavigation = false;
        setSize(width, height);
    }

    /**
     * The view is effectively unbounded until setSize or clampSize is called.
     */
    public static Page fromText(final String text) {
        final Page page =
                new Page(Integer.MAX_VALUE, Integer.MAX_VALUE);
        if (text != null) {
            for (int end = 0, begin = 0; begin < text.length();
                 begin = end + 1) {
                // Each item is the text from begin up to the next '\002' found after begin, so
                // "a\002b\002" gives "a" and "b". Text after the last marker is not added.
                end = text.indexOf('\002', begin + 1);
                if (end < 0) {
                    break;
                }
                page.addItem(
                        Widget.parseFormattedText(text.substring(begin, end)));
            }
        }
        return page;
    }

    /**
     * Layout is marked dirty only when the size really changes, so calls that repeat the same size
     * cost no relayout.
     */
    public void setSize(final int width, final int height) {
        layoutDirty |= viewWidth != width || viewHeight != height;
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Can only shrink the view, and layout is redone only if a dimension actually shrank; a 200 by
     * 300 view clamped to 150 by 400 becomes 150 by 300.
     */
    public void clampSize(final int width, final int height) {
        layoutDirty |= viewWidth > width || viewHeight > height;
        viewWidth = Math.min(width, viewWidth);
        viewHeight = Math.min(height, viewHeight);
    }

    /**
     * Relies on selectedIndex being -1 or in range.
     */
    public Widget getSelectedItem() {
        return selectedIndex >= 0
                ? (Widget) items.elementAt(selectedIndex) : null;
    }

    /**
     * Returns true when the key was used: a move, a scroll, or a scrollable list already at its
     * end. It returns false only when nothing moved and all content fits.
     */
    private boolean scrollOrMove(final boolean up) {
        if (!findNextSelectable(up)) {
            // no visible selectable items, scroll
            boolean scrolled = false;
            if (!up) {
                if (scrollOffset + visibleHeight
                        < totalItemHeight) {
                    scrolled = true;
                    // Each step is a quarter of the view, rounded up, so visibleHeight 50 gives
                    // 13. With totalItemHeight 200 and scrollOffset 140, the offset becomes 153
                    // and is clamped to 150.
                    scrollOffset += (visibleHeight + 3) / 4;
                    scrollOffset =
                            Math.min(totalItemHeight - visibleHeight,
                                    scrollOffset);
                }
            } else {
                if (scrollOffset > 0) {
                    scrolled = true;
                    scrollOffset -= (visibleHeight + 3) / 4;
                    scrollOffset = Math.max(0, scrollOffset);
                }
            }
            // A selection scrolled out of view is dropped, so findNextSelectable then scans from
            // the list edge for a newly visible item instead of stepping from the old index.
            if (scrolled && !isVisibleIndex(selectedIndex)) {
                selectedIndex = -1;
            }
            if (scrolled) {
                findNextSelectable(up);
            } else if (!needsScrollbar()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lays out at the full inner width first. If the content then overflows, it lays out again 5
     * pixels narrower to leave room for the scrollbar.
     */
    private void layoutIfDirty() {
        if (layoutDirty) {
            int width = viewWidth - 2 * getBorderWidth();
            visibleHeight =
                    viewHeight - 2 * getBorderWidth();
            layoutItems(width);
            if (needsScrollbar()) {
                layoutItems(width - 5);
            } else if ((layoutFlags & 2) > 0) {
                visibleHeight = totalItemHeight;
            }
            // Each item's left becomes the running total plus its top, and the total then advances
            // by its selectedIndex; paint compares these offsets with scrollOffset.
            int currentY = 0;
            for (int i = 0; i < items.size(); i++) {
                final Widget item = (Widget) items.elementAt(i);
                item.left = currentY + item.top;
                currentY = item.left + item.selectedIndex;
            }
            layoutDirty = false;
        }
    }

    /**
     * A null item clears the selection. An item that is not focusable or not on this page leaves
     * the selection unchanged.
     */
    public void selectItem(final Widget item) {
        if (item == null) {
            selectedIndex = -1;
        } else if (item.isFocusedStyle()) {
            for (int i = 0; i < items.size(); i++) {
                if (item == items.elementAt(i)) {
                    selectedIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * With no selection it scans every item, from the top when moving down or from the bottom when
     * moving up, for the first one that is both selectable and visible. With a selection it steps
     * from the neighbour and stops at the first item outside the view. Returns true only when it
     * set a new selection.
     */
    private boolean findNextSelectable(final boolean up) {
        int step;
        if (selectedIndex < 0) {
            int highestIndex = items.size() - 1;
            for (int i = 0; i <= highestIndex; i++) {
                int index = !up ? i : highestIndex - i;
                if (isSelectable(index) && isVisibleIndex(index)) {
                    selectedIndex = index;
                    return true;
                }
            }
            selectedIndex = -1;
        } else {
            if (!up) {
                step = 1;
            } else {
                step = -1;
            }
            for (int i = selectedIndex + step; isVisibleIndex(i);
                 i += step) {
                if (isSelectable(i)) {
                    selectedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Layout comes first because the visibility tests below need current offsets and heights.
     */
    public boolean handleKey(final int keyCode,
                                final int action) {
        layoutIfDirty();
        int newIndex = -1;
        if (keyNavigation) {
            char label = '\0';
            if (keyCode >= '0' && keyCode <= '9') {
                label = (char) keyCode;
            } else if (keyCode == Widget.STAR_KEY) {
                label = '*';
            } else if (keyCode == Widget.HASH_KEY) {
                label = '#';
            }
            if (label != '\0') {
                for (int i = 0; i < items.size(); i++) {
                    final Widget item = (Widget) items.elementAt(i);
                    final String text = item.text;
                    // A shortcut item is focusable and its text starts with '\001' followed by the
                    // key's label; the first such item wins.
                    if (item.isFocusedStyle() &&
                            text.length() >= 2 &&
                            text.charAt(0) == '\001' &&
                            text.charAt(1) == label) {
                        newIndex = i;
                        break;
                    }
                }
            }
        }
        // Action checks come first, so a key reporting FIRE, UP or DOWN is handled as navigation
        // even if it also matches a shortcut.
        if (action == Canvas.FIRE ||
                keyCode == Widget.selectKeyCode ||
                keyCode == selectKeyCode) {
            return activateSelected();
        } else if (action
                == Canvas.DOWN) {
            return scrollOrMove(false);
        } else if (action
                == Canvas.UP) {
            return scrollOrMove(true);
        } else if (newIndex >= 0) {
            selectedIndex = newIndex;
            return activateSelected();
        } else {
            return false;
        }
    }

    /**
     * Each item is wrapped to the width minus its own icon spacing, and requiredWidth tracks the
     * widest indent plus scaleX. Width 120 with items needing 80 and 95 gives contentWidth 95 when
     * bit 1 is set, and 120 otherwise.
     */
    private void layoutItems(final int width) {
        totalItemHeight = 0;
        int requiredWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            final Widget item = (Widget) items.elementAt(i);
            final int indent = item.iconSpacing();
            item.layoutText(width - indent);
            requiredWidth = Math.max(requiredWidth,
                    indent + item.scaleX);
            totalItemHeight += item.top + item.selectedIndex;
        }
        int newWidth = width;
        if ((layoutFlags & 1) > 0) {
            newWidth = Math.min(requiredWidth, width);
        }
        contentWidth = newWidth;
    }

    public void markNextItem() {
        nextItemFlag = 1;
    }

    /**
     * Null is rejected here, so icons is never null.
     */
    public static void setIcons(final GlyphSource glyphs) {
        if (glyphs == null) {
            throw new NullPointerException();
        }
        icons = glyphs;
    }

    /**
     * Styles 9 and 16 give the small and large fonts, and 3, 10, 13, 17 and 18 give bold. Every
     * other value, listed or not, gives plain.
     */
    public static Font getFontForStyle(final int style) {
        switch (style) {
            case 9:
                return Fonts.small;
            case 16:
                return Fonts.large;
            case 3:
            case 10:
            case 13:
            case 17:
            case 18:
                return Fonts.bold;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 14:
            case 15:
            case 19:
                return Fonts.plain;
            default:
                return Fonts.plain;
        }
    }

    public void paint(
            final Graphics graphics,
            final int x,
            final int y,
            final int alignment) {
        // One item whose dirty field is false forces a full relayout, so the loop stops at the
        // first one found. This must come before placeAt, which runs the pending layout.
        for (int i = 0; i < items.size(); i++) {
            if (!((Widget) items.elementAt(i)).dirty) {
                layoutDirty = true;
                break;
            }
        }
        placeAt(x, y, alignment);
        final int contentX = this.posX + getBorderWidth();
        final int contentY = this.posY + getBorderWidth();

        if (style == 'b') {
            // The frame takes 3 pixels on each side, hence the added 6.
            final int menuWidth =
                    this.contentWidth + getScrollbarWidth() + 6;
            final int menuHeight = visibleHeight + 6;

            // Each pass draws one rectangle one pixel further in, from the dark outer line inward,
            // and then recolors its four corners with the matching shadow color.
            final int[] borderColors = {0x5e7891, 0xd9e6f3, 0xf2f6fb};
            final int[] shadowColors = {0xa2b1bf, 0xc1d7eb, 0xe7f0f7};
            for (int i = 0; i < borderColors.length; ++i) {
                graphics.setColor(borderColors[i]);
                graphics.drawRect(this.posX + i, this.posY + i,
                        menuWidth - 2 * i - 1, menuHeight - 2 * i - 1);

                // draw the corner pixels
                graphics.setColor(shadowColors[i]);
                graphics.fillRect(this.posX + i,
                        this.posY + menuHeight - i - 1, 1, 1);
                graphics.fillRect(this.posX + menuWidth - i - 1,
                        this.posY + menuHeight - i - 1, 1, 1);
                graphics.fillRect(this.posX + i, this.posY + i, 1, 1);
                graphics.fillRect(this.posX + menuWidth - i - 1,
                        this.posY + i, 1, 1);
            }
        }

        // draw the scrollbar
        if (needsScrollbar()) {
            // The scrollbar sits right of the content inside the frame, in the 5 pixels the second
            // layout pass left free.
            final int sbX = this.posX + getBorderWidth() + contentWidth;
            final int sbY = this.posY + getBorderWidth();

            // total gray background
            graphics.setColor(0xdcdcdc);
            graphics.fillRect(sbX, sbY, 5, visibleHeight);

            // marker part
            final int markerHeight =
                    Math.max(visibleHeight * visibleHeight / totalItemHeight,
                            1);
            // Marker height and position follow the visible share of the content. visibleHeight
            // 50, totalItemHeight 200 and scrollOffset 100 give a 12-pixel marker at offset 25.
            final int markerOffset = visibleHeight * scrollOffset
                    / totalItemHeight;
            graphics.setColor(0x000000);
            graphics.fillRect(sbX + 1, sbY + markerOffset, 3, markerHeight);
        }

        // draw the items themselves

        // background fill
        graphics.setColor(0xffffff);
        graphics.fillRect(contentX, contentY, contentWidth, visibleHeight);

        // The screen y of content offset zero; each item is drawn at this value plus its own
        // offset.
        int curDy = contentY - scrollOffset;
        // The caller's clip is saved because clipRect only narrows it; it is restored after the
        // items.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.clipRect(contentX, contentY, contentWidth, visibleHeight);
        for (int i = 0; i < items.size(); i++) {
            final Widget item = (Widget) items.elementAt(i);
            int indent = 0;
            // Items ending at or above the top of the view are skipped. Offsets grow down the
            // list, so the first item starting at or below the bottom ends the loop.
            if (item.left + item.selectedIndex <= scrollOffset) {
                continue;
            }
            if (item.left >= scrollOffset + visibleHeight) {
                break;
            }
            // contentWidth 100 and scaleX 60 give an indent of 40 for 'r' and 20 for 'c'.
            switch (item.style) {
                case 'i':
                    indent = item.iconSpacing();
                    break;

                case 'r':
                    indent = contentWidth - item.scaleX;
                    break;

                case 'c':
                    indent = (contentWidth - item.scaleX) / 2;
                    break;
                default:
                    break;
            }
            item.paintItem(graphics, i == selectedIndex, contentX + indent,
                    curDy + item.left, contentWidth);
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
}

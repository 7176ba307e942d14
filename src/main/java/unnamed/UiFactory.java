package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen size, soft-key height and glyph sets are static, so all instances share them and the last
 * constructor or setScreenSize call wins.
 */
public final class UiFactory {
    /** Flag indicating support for alpha blending. */
    private final boolean hasAlphaBlend;

    /**
     * Assigned only by the constructor. drawLetter and iconHeight for types 3 to 5 need an
     * instance to have been built first.
     */
    private static GlyphSource letterGlyphs;

    private static final GlyphSource markerSprites;
    private static final GlyphSource starSprites;

    private static GlyphSource iconSet;

    /**
     * Stays 0 until the constructor measures the soft-key font.
     */
    private static int softKeyHeight;

    /** Screen width in pixels. */
    public static int screenWidth;

    /** Screen height in pixels. */
    public static int screenHeight;

    /** SoftKey font. */
    private Font softKeyFont;

    /** Left SoftKey label prefix. */
    private String leftPrefix;

    /** Right SoftKey label prefix. */
    private String rightPrefix;

    static {
        // A missing image makes class initialisation fail, so UiFactory becomes unusable.
        // resourceLoaded is reported once per loaded sprite set.
        try {
            markerSprites =
                    new Item(new Widget("/marker.png", 'M'),
                            new Widget("/shadow.png", 'S'));
            GoogleNav.resourceLoaded();
            starSprites =
                    new Item(new Widget("/star.png", 'S'),
                            new Widget("/starnums.png", "123456789"));
            GoogleNav.resourceLoaded();
        } catch (final IOException e) {
            Logger.log("UI", e);
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Paints the specified callout bubble content.
     * <p/>
     * The bubble text width is limited to {@code screenWidth - 14}.
     *
     * @param graphics graphics context used for painting
     * @param text     the text being displayed
     * @param warning  true if the message is a warning, or false otherwise
     */
    public final void drawBubble(final Graphics graphics, final String text,
                                 final boolean warning) {
        final Font font = Page.getFontForStyle(14);
        final int actualWidth = screenWidth - 7 - 7;
        final String[] lines =
                Widget.wrapText(font, text, actualWidth, 3, iconSet);
        // Only the first line is measured. Its width shrinks the bubble only for single-line text,
        // and its height is used for every line.
        final ClipRect tempRect = Widget.measureText(font, lines[0], iconSet);
        // determine the actual width of the text
        int finalWidth = actualWidth;
        if (lines.length == 1 && tempRect.width < finalWidth) {
            finalWidth = tempRect.width;
        }
        int finalHeight = lines.length * tempRect.height;
        // 2 px of padding goes on each side. For example, screen 176 with one 60x12 line gives a
        // 64x16 bubble at x 56.
        finalWidth += 4;
        finalHeight += 4;

        final int clusterX = (screenWidth - finalWidth) / 2;
        // The bubble sits 4 px above the soft keys, or above the screen bottom when native
        // commands are used.
        final int clusterY =
                screenHeight - getSoftKeyHeight() - 4 - finalHeight;
        int borderColor = 0x000000;
        int fillColor = 0xcccc00;
        if (warning) {
            borderColor = 0xff0000;
        }
        if (warning) {
            fillColor = 0xffffff;
        }
        // gray shadow
        graphics.setColor(0x505050);
        // The shadow is painted first. The fill is shifted up-left by 1 px, leaving 2 px of shadow
        // showing at the right and bottom.
        graphics.fillRoundRect(clusterX, clusterY, finalWidth + 2,
                finalHeight + 2, 8, 8);
        // background with a border
        graphics.setColor(fillColor);
        graphics.fillRoundRect(clusterX - 1, clusterY - 1, finalWidth + 1,
                finalHeight + 1, 8, 8);
        graphics.setColor(borderColor);
        graphics.drawRoundRect(clusterX - 1, clusterY - 1, finalWidth + 1,
                finalHeight + 1, 8, 8);
        // text in the border color
        graphics.setColor(borderColor);
        // This call draws the lines, 2 px inside the bubble.
        Widget.measureLines(graphics, font, lines, clusterX + 2,
                clusterY + 2, iconSet);
    }

    /**
     * Draws a SoftKey.
     *
     * @param g        Graphics
     * @param isLeft   draw the left SoftKey
     * @param command  command to draw, may be null
     */
    private void drawSoftKey(final Graphics g, final boolean isLeft,
                             final Command command) {
        if (command != null) {
            String label = command.getLabel();
            if (isLeft) {
                // The prefixes are non-null only when the constructor saw left soft key code 113.
                if (leftPrefix != null) {
                    label = leftPrefix + label;
                }
            } else {
                if (rightPrefix != null) {
                    label = rightPrefix + label;
                }
            }
            final int width = softKeyFont.stringWidth(label) + 3;
            final int height = softKeyHeight;
            int left = isLeft ? 0 : screenWidth - width;

            g.setColor(0xffffff);
            // The fill starts 1 px inside so the frame drawn afterwards keeps its edges. The
            // bottom runs off the screen edge, which is why no bottom line is drawn.
            g.fillRect(left + 1, screenHeight - height + 1, width - 1, height);

            g.setColor(0x000000);
            Widget.drawText(g, softKeyFont, label, left + 2,
                    screenHeight - height + 2, iconSet);

            // draw the big rectangle
            g.drawLine(left, screenHeight - height + 1, left, screenHeight);
            g.drawLine(left + 1, screenHeight - height, left + width - 1,
                    screenHeight - height);
            g.drawLine(left + width, screenHeight - height + 1, left + width,
                    screenHeight);
        }
    }

    /**
     * Draws a callout, including its contents.
     *
     * @param graphics graphics context used for painting
     * @param pointX   x point to draw the callout to
     * @param pointY   y point to draw the callout to
     * @param contents callout contents
     */
    public final void drawCallout(final Graphics graphics, final int pointX,
                                  final int pointY, final Page contents) {
        // The tail ends one type 1 marker height plus 2 px above the point, so the callout clears
        // the marker.
        final int y = pointY - (iconHeight((byte) 1) + 2);

        final int width = contents.getPreferredWidth() + 8;
        final int height = contents.getPreferredHeight() + 2;
        // The body is centred on screen whatever pointX is, and only the tail reaches pointX. Its
        // base spans 1/6 to 2/6 of the width, e.g. left+20 to left+40 for width 120.
        final int left = (screenWidth - width) / 2;

        // top callout
        // white background with a black border
        graphics.setColor(0xffffff);
        // The fill is one pixel larger because an outline covers one pixel more than a fill of the
        // same size.
        graphics.fillRoundRect(left, y - height, width + 1, height + 1, 7, 7);
        graphics.setColor(0x000000);
        graphics.drawRoundRect(left, y - height, width, height, 7, 7);

        // draw the tail

        graphics.setColor(0xffffff);
        graphics.fillTriangle(pointX - 2, pointY, left + width / 6, y,
                left + 2 * (width / 6), y);

        // draw the tail borders
        graphics.setColor(0x000000);
        graphics.drawLine(pointX - 2, pointY, left + width / 6, y);
        graphics.drawLine(pointX - 2, pointY, left + 2 * (width / 6), y);

        // Content is offset 4 px to match the 8 px added to the width, and 1 px below the top
        // edge.
        contents.paint(graphics, left + 4, y - height + 1,
                Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws a diamond, one horizontal line a row.
     * <p/>
     * The image is downsampled by taking every {@code ratio}th pixel.
     *
     * @param pixel  original image pixels
     * @param width  original image width
     * @param height original image height
     * @param ratio  downsampling ratio
     * @return downsampled image, or null if it would be empty
     */
    public static int[] downsample(final int[] pixel, final int width,
                                   final int height, final int ratio) {
        // Integer division drops leftover rows and columns. For example, 10x7 at ratio 3 gives
        // 3x2, sampling columns 0, 3 and 6 of rows 0 and 3. A ratio of 0 throws
        // ArithmeticException.
        final int nwid = width / ratio;
        final int nhei = height / ratio;
        if (nwid == 0 || nhei == 0) {
            return null;
        }
        final int[] resamp = new int[nwid * nhei];
        int px = 0;
        for (int y = 0; y < nhei; ++y) {
            int src = y * ratio * width;
            for (int x = 0; x < nwid; ++x) {
                resamp[px++] = pixel[src];
                src += ratio;
            }
        }
        return resamp;
    }

    /**
     * Adds recently accessed location titles to the menu.
     *
     * @param list      list to append to
     * @param previous  location history
     * @param noHistory message to display if no history exists
     * @param historic  message to display if location history exists
     */
    public static void addMenuItems(final Page list,
                                    final RecentList previous,
                                    final String noHistory,
                                    final String historic) {
        final String[] history = previous.getItems();
        // The header depends on size(), but every entry returned by getItems is appended
        // regardless.
        list.addItem(Widget.createParagraph(
                (previous.size() == 0) ? noHistory : historic,
                Page.getFontForStyle(6)));
        // add the history items
        for (int locationIndex = 0; locationIndex < history.length;
             ++locationIndex) {
            list.addItem(Widget.createUnderlined(history[locationIndex],
                    Page.getFontForStyle(5)), 'i');
        }
    }

    /**
     * Constructs an UI factory for factoring UI artifacts.
     *
     * @param display          display instance (for color data)
     * @param mcScreenWidth    screen width
     * @param mcScreenHeight   screen height
     */
    public UiFactory(final Display display,
                     final int mcScreenWidth,
                     final int mcScreenHeight) {
        // More than two alpha levels means real blending. Without it, drawIconShadow draws no
        // shadows.
        hasAlphaBlend = display.numAlphaLevels() > 2;

        UiFactory.screenWidth = mcScreenWidth;
        UiFactory.screenHeight = mcScreenHeight;

        softKeyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM);
        // The extra 2 px leave room for the frame and text padding.
        softKeyHeight = softKeyFont.getHeight() + 2;

        if (Widget.leftSoftKeyCode == 113) {
            leftPrefix = "\001l ";
            rightPrefix = "\001r ";
        }

        try {
            final Widget keys = new Widget("/keys.png", "0123456789*#S");
            final Widget logo = new Widget("/google_maps_logo.png", 'G');
            final Widget routeIcon = new Widget("/route_icon.png", 'r');

            // letterGlyphs is set before it is chained into iconSet.
            letterGlyphs = new LetterGlyphs();
            iconSet = new Item(keys,
                    new Item(letterGlyphs, new Item(routeIcon, logo)));
            Page.setIcons(iconSet);
        } catch (final IOException e) {
            Logger.log("UI", e);
            // IO failure is rethrown unchecked, so the constructor declares no checked exception.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Draws soft keys.
     *
     * @param graphics graphics context used for painting
     * @param commands command list to draw soft keys for
     */
    public final void drawSoftKeys(final Graphics graphics,
                                   final MenuCommands commands) {
        drawSoftKey(graphics, Widget.reverseSoftkeys,
                commands.getRightCommand());
        drawSoftKey(graphics, !Widget.reverseSoftkeys,
                commands.getLeftCommand());
    }

    /**
     * Fills a diamond shape with horizontal lines.
     *
     * @param graphics    graphics context used for painting
     * @param centerX     x coordinate of the diamond center
     * @param centerY     y coordinate of the diamond center
     * @param midpointLen half of the diamond size
     */
    public static void drawSymmetricLines(final Graphics graphics,
                                          int centerX, final int centerY,
                                          int midpointLen) {
        // centerX becomes the right end and first the left end, and both move outward by 1 each
        // row. Rows at plus and minus n therefore have width 2(midpointLen - n) + 1, e.g.
        // midpointLen 2 gives rows 1, 3, 5, 3, 1. A negative size draws nothing.
        int first = centerX;
        final int last = centerY;

        while (midpointLen >= 0) {
            graphics.drawLine(first, last - midpointLen, centerX,
                    last - midpointLen);
            graphics.drawLine(first, last + midpointLen, centerX,
                    last + midpointLen);

            --first;
            ++centerX;
            --midpointLen;
        }
    }

    /**
     * Draws a crosshair.
     * <p/>
     * The crosshair is drawn at the {@code (centerX, centerY)}.
     *
     * @param graphics graphics context used for painting
     * @param centerX  x coordinate of the drawing area center
     * @param centerY  y coordinate of the drawing area center
     */
    public static void drawCrosshair(final Graphics graphics, final int centerX,
                                     final int centerY) {
        // The ring has radius 4, and each tick runs from 3 to 5 px out so it crosses the ring.
        graphics.drawArc(centerX - 4, centerY - 4, 8, 8, 0, 360);
        graphics.drawLine(centerX, centerY - 5, centerX, centerY - 3);
        graphics.drawLine(centerX, centerY + 5, centerX, centerY + 3);
        graphics.drawLine(centerX - 5, centerY, centerX - 3, centerY);
        graphics.drawLine(centerX + 5, centerY, centerX + 3, centerY);
    }

    /**
     * Builds a simple text list.
     *
     * @param text text to format into a list
     * @return new list containing formatted text
     */
    public static Page createTextList(final String text) {
        final int quo = iconHeight((byte) 1) + 2;
        final Page actual = Page.fromText(text);
        // The height is half the screen minus the callout tail offset used by drawCallout and an 8
        // px margin.
        actual.setSize(getContentWidth(), screenHeight / 2 - quo - 8);
        Page.setIcons(iconSet);
        // A space style removes the 'b' frame and its 3 px inset.
        actual.style = ' ';
        return actual;
    }

    /**
     * Builds an empty text list.
     *
     * @param dimmUi show UI decorations
     * @return new empty list
     */
    public static Page createEmptyList(final boolean dimmUi) {
        final Page list =
                new Page(getContentWidth(), getListHeight(dimmUi));
        Page.setIcons(iconSet);
        // The right soft key also activates the selection.
        list.selectKeyCode = Widget.rightSoftKeyCode;
        return list;
    }

    /**
     * Sizes an item to the list area.
     *
     * @param item   item to size
     * @param dimmUi UI decorations are displayed
     */
    public static void setItemSize(final Widget item,
                                       final boolean dimmUi) {
        item.setSize(getContentWidth(), getListHeight(dimmUi));
    }

    /**
     * Draws a simple list on the screen.
     *
     * @param g      graphics context used for painting
     * @param list   list to display
     * @param dimmUi UI decorations are displayed
     */
    public final void drawList(final Graphics g, final Page list,
                               final boolean dimmUi) {
        list.setSize(getContentWidth(), getListHeight(dimmUi));
        // The list is centred horizontally 8 px from the top. getListHeight reserves those 8 px
        // plus 8 below.
        list.paint(g, screenWidth / 2, 8,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws an alphanumeric picture.
     *
     * @param g general canvas interface
     * @param x center screen coordinate of the picture
     * @param y center screen coordinate of the picture
     * @param ch character to draw
     */
    private static void drawLetter(final Graphics g, final int x, final int y,
                                   final char ch) {
        letterGlyphs.drawIcon(ch, g, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Sets the screen size.
     *
     * @param newScreenWidth  screen width
     * @param newScreenHeight screen height
     * @see UiFactory
     */
    public static void setScreenSize(final int newScreenWidth,
                                     final int newScreenHeight) {
        UiFactory.screenWidth = newScreenWidth;
        UiFactory.screenHeight = newScreenHeight;
    }

    /**
     * Returns the font associated with the specified {@code style}.
     *
     * @param style font style
     * @return font to apply
     */
    public static Font getFont(final int style) {
        return Page.getFontForStyle(style);
    }

    /**
     * Returns trimmed list height.
     * <p/>
     * Note that this definition reserves space only for a SoftKey menu.
     *
     * @param dimmUi draw UI decorations
     * @return list height
     */
    public static int getListHeight(final boolean dimmUi) {
        // For example, height 208, soft keys 18 and a 14 px font with dimmUi give 208 - 16 - 18 -
        // 14 = 160.
        return screenHeight - 16 - getSoftKeyHeight()
                - (dimmUi ? Page.getFontForStyle(14).getHeight() : 0);
    }

    /**
     * Returns SoftKey height, or 0 if a MIDlet uses native commands.
     *
     * @return menu height, in pixels
     */
    public static int getSoftKeyHeight() {
        // Native commands are drawn by the platform, so no space is reserved for them.
        return !Widget.useNativeCommands
                ? softKeyHeight : 0;
    }

    /**
     * Returns cumulative content width.
     *
     * @return cumulative content width
     */
    public static int getContentWidth() {
        // This leaves a 5 px margin on each side.
        return screenWidth - 10;
    }

    /**
     * Draws the shadow of an icon onto the screen, if alpha blending is
     * supported.
     *
     * @param g    graphics context used for painting
     * @param type icon type
     * @param x    x screen coordinate for the icon position
     * @param y    y screen coordinate for the icon position
     */
    public final void drawIconShadow(
            final Graphics g, final byte type, final int x, final int y) {
        if (hasAlphaBlend) {
            // Only type 1 has a shadow, drawn 1 px right of the point.
            switch (type) {
                case 1:
                    markerSprites
                            .drawIcon('S', g, x + 1, y, Graphics.LEFT |
                                    Graphics.BOTTOM);
                    break;
                default:
            }
        }
    }

    /**
     * Draws a numbered map object.
     *
     * @param g       graphics context used for painting
     * @param type    object to represent
     * @param baseX   x screen coordinate for the point base
     * @param baseY   y screen coordinate for the point base
     * @param ordinal number to display as this object, from 0
     */
    public final void drawNumberedIcon(
            final Graphics g, final byte type, final int baseX, final int baseY,
            final int ordinal) {
        switch (type) {
            case 1:
            case 2:
                // marker icon, with a number
                markerSprites.drawIcon('M', g, baseX, baseY,
                        Graphics.HCENTER | Graphics.BOTTOM);
                // Ordinals 0 to 8 map to '1' to '9'. Larger ordinals give characters beyond the
                // loaded digits. The digit sits 2 px below the marker top.
                iconSet.drawIcon((char) ('1' + ordinal),
                        g, baseX,
                        baseY -
                                markerSprites.iconHeight('M') + 2,
                        Graphics.HCENTER | Graphics.TOP);
                break;
            case 4:
                drawLetter(g, baseX, baseY, 's');
                break;
            case 5:
                drawLetter(g, baseX, baseY, 'e');
                break;
            case 3:
                drawLetter(g, baseX, baseY, 't');
                break;
            case 6:
                // The star is drawn 15 px left of the base, with its number 7 px further right and
                // 5 px higher.
                starSprites.drawIcon('S', g, baseX - 15, baseY,
                        Graphics.LEFT | Graphics.BOTTOM);
                starSprites.drawIcon((char) ('1' + ordinal),
                        g, baseX - 8, baseY - 5,
                        Graphics.LEFT | Graphics.BOTTOM);
                break;
            default:
        }
    }

    /**
     * Returns the height of the icon specified by {@code type}.
     *
     * @param type icon type
     * @return height, in pixels, or -1 for an unknown type
     */
    public static int iconHeight(final byte type) {
        // Type codes must stay in step with drawNumberedIcon and iconWidth. Unknown types return
        // -1.
        switch (type) {
            case 1:
            case 2:
                return markerSprites.iconHeight('M');
            case 3:
                return letterGlyphs.iconHeight('t');
            case 4:
                return letterGlyphs.iconHeight('s');
            case 5:
                return letterGlyphs.iconHeight('e');
            case 6:
                return starSprites.iconHeight('S');
            default:
                return -1;
        }
    }

    /**
     * Returns the width of the icon specified by {@code type}.
     *
     * @param type icon type
     * @return width, in pixels, or -1 for an unknown type
     */
    public static int iconWidth(final byte type) {
        switch (type) {
            case 1:
            case 2:
                return markerSprites.iconWidth('M');
            case 3:
                return letterGlyphs.iconWidth('t');
            case 4:
                return letterGlyphs.iconWidth('s');
            case 5:
                return letterGlyphs.iconWidth('e');
            case 6:
                return starSprites.iconWidth('S');
            default:
                return -1;
        }
    }
}

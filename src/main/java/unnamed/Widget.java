package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Widget implements GlyphSource, Persistable, LinkListener {
    private static int leftKeyCode = -9999;
    private static int rightKeyCode = -9999;
    private static int upKeyCode = -9999;
    private static int downKeyCode = -9999;
    private static Widget cachedStats;
    private static boolean hasAltArrowKeys;
    private static int[] altNumberKeys;
    private static boolean jpgChecked;
    private static boolean jpgSupported;
    private static boolean isJ2me;
    private static String locale;
    private static String[] localeStrings;
    public static int HASH_KEY = 35;
    public static int STAR_KEY = 42;
    public static int menuKeyCode = -9999;
    public static int backKeyCode = -9999;
    public static int clearKeyCode = -9999;
    public static int selectKeyCode = -9999;
    public static int leftSoftKeyCode = -9999;
    public static int rightSoftKeyCode = -9999;
    public static boolean reverseSoftkeys;
    public static boolean useNativeMenus;
    public static boolean useNativeCommands;
    private static final int[] scratch = new int[2];
    public static final Widget EMPTY = new Widget(0);

    static {
        new Widget(0);
        new Widget(0);
    }

    public RenderResult listener;
    private char alignment;
    public char style;
    public int width;
    public int top;
    private boolean closed;
    public TrigTable tileSet;
    public Widget clipBounds;
    public Widget dirtyBounds;
    public Widget transform;
    public Widget cachedIcon;
    public String suffix;
    public String text;
    private boolean focusable;
    private Vector tileLabels;
    public char kind;
    private Polyline host;
    public int selectedIndex;
    public int offsetX;
    public int left;
    public int scaleX;
    public String iconChars;
    private RenderResult view;
    private String baseText;
    private MapRenderer state;
    private RouteIcon iconHolder;
    private String[] wrappedLines;
    private Font font;
    private Image image;
    private RenderRequest owner;
    public boolean dirty;
    private Vector tiles;

    public static int digitOfKey(int key) {
        return key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9 ? key - Canvas.KEY_NUM0 : -1;
    }

    public Widget(String path, String chars) throws IOException {
        this(path, (Image) null, chars);
    }

    public static boolean isJ2me() {
        return isJ2me;
    }

    public static int mapAltNumberKey(int key) {
        if (altNumberKeys == null) {
            return key;
        }
        if (key > 0) {
            key = Character.toLowerCase((char) key);
        }

        for (int i = 0; i < altNumberKeys.length; i++) {
            if (key == altNumberKeys[i]) {
                if (i == 10) {
                    return '*';
                }
                if (i == 11) {
                    return '#';
                }
                return i + '0';
            }
        }

        return key;
    }

    public int transformPoint(int x, int y) {
        int forward = TrigTable.fixedDiv(TrigTable.fixedMul(x - 0, this.scaleX) + TrigTable.fixedMul(y - 0, this.left), this.offsetX);
        int backward = TrigTable.fixedDiv(TrigTable.fixedMul(0 - x, this.scaleX) + TrigTable.fixedMul(0 - y, this.left), this.offsetX);
        return this.clampAlpha(TrigTable.fixedDiv(forward, this.offsetX) >> 8, TrigTable.fixedDiv(backward, this.offsetX) >> 8);
    }

    public int transformDelta(int dx, int dy) {
        return this.clampAlpha(TrigTable.fixedDiv(TrigTable.fixedHypot(dx - 0, dy - 0), 0) >> 8, 0);
    }

    public Widget(RenderRequest owner, int detail) {
        this.owner = owner;
        this.state = new MapRenderer(detail);
    }

    public Widget(int left, int width, boolean unused) {
        this(false, false);
        this.left = left;
        this.width = width;
        this.view = new RenderResult(left, width);
        this.attachRequest(new DrawList(false), new RenderResult(left, width));
        this.listener = null;
    }

    public void reset(int offsetX, int width) {
        this.selectedIndex = 65536;
        this.scaleX = 65536;
        this.top = 0;
        this.left = 0;
        this.offsetX = offsetX;
        this.width = width;
    }

    public Widget(int selectedIndex, int width) {
        this.selectedIndex = selectedIndex;
        this.width = width;
    }

    public Widget(boolean unused) {
        this.iconChars = "";
        this.selectedIndex = -1;
        this.width = -1;
    }

    public Widget(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public Widget(String path, char iconChar) throws IOException {
        this(path, String.valueOf(iconChar));
    }

    public static void drawImageAt(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawRaw(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    // identity transform: scale 1.0 in 16.16 fixed point
    public Widget(boolean unused1, boolean unused2, boolean unused3) {
        this.selectedIndex = 65536;
        this.scaleX = 65536;
    }

    public Widget(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5) {
        this.left = Integer.MIN_VALUE;
        this.width = Integer.MIN_VALUE;
        this.selectedIndex = Integer.MIN_VALUE;
        this.top = Integer.MIN_VALUE;
    }

    public void clearBounds() {
        this.left = this.selectedIndex = this.width = this.top = Integer.MIN_VALUE;
    }

    public void clearTransform() {
        this.owner.reset();
        this.cachedIcon = null;
    }

    public void onLowMemory() {
        this.image = null;
    }

    public Widget(boolean unused1, boolean unused2) {
        this.tileSet = new TrigTable();
        this.dirtyBounds = new Widget(false, false, false, false, false);
        this.clipBounds = new Widget(false, false, false, false, false);
        this.transform = new Widget(false, false, false);
    }

    public Widget() {
    }

    private Widget(boolean unused1, boolean unused2, boolean unused3, boolean unused4) {
    }

    public void setText(String text) {
        this.text = text;
        this.baseText = text;
        this.suffix = "";
        this.dirty = false;
    }

    public void appendText(String suffix) {
        this.suffix = suffix;
        this.text = this.baseText + suffix;
        this.dirty = false;
    }

    public void setFont(Font font) {
        this.font = font;
        this.dirty = false;
    }

    public void growHeight(int amount) {
        this.top += amount;
    }

    public void growLeft(int amount) {
        this.left += amount;
    }

    public void incrementWidth() {
        ++this.width;
    }

    public void incrementScale() {
        ++this.scaleX;
    }

    public void setSize(int width, int height) {
        this.scaleX = width;
        this.top = height;
    }

    public void unionWith(Widget point) {
        if (!this.isEmpty()) {
            if (point.selectedIndex >= this.top) {
                if (point.selectedIndex > this.width) {
                    this.width = point.selectedIndex;
                }
            } else {
                this.top = point.selectedIndex;
            }

            if (point.width >= this.selectedIndex) {
                if (point.width > this.left) {
                    this.left = point.width;
                }
            } else {
                this.selectedIndex = point.width;
            }
        } else {
            this.top = this.width = point.selectedIndex;
            this.selectedIndex = this.left = point.width;
        }
    }

    public void unionWithBounds(Widget other) {
        if (!other.isEmpty()) {
            if (this.isEmpty()) {
                this.top = other.top;
                this.width = other.width;
                this.selectedIndex = other.selectedIndex;
                this.left = other.left;
            } else {
                this.top = TrigTable.min(this.top, other.top);
                this.width = TrigTable.max(this.width, other.width);
                this.selectedIndex = TrigTable.min(this.selectedIndex, other.selectedIndex);
                this.left = TrigTable.max(this.left, other.left);
            }
        }
    }

    public void setTransformFrom(Widget source) {
        this.width = 0;
        switch (0) {
        case 1:
        case 2:
            this.transform = new Widget(source);
            this.transform.multiplyBy((Widget) null);
            this.transform = this.transform.invertTransform();
            this.scaleX = 0 - 0;
            this.left = 0 - 0;
            this.offsetX = TrigTable.fixedHypot(this.scaleX, this.left);
            break;
        case 3:
        case 4:
            this.selectedIndex = -256;
            this.cachedIcon = source.invertTransform();
            return;
        default:
            break;
        }
    }

    public void redrawDirtyRegion() {
        if (!this.dirtyBounds.isEmpty() && 1 != 0) {
            if (1 != 0) {
                this.clipBounds = new Widget(this.dirtyBounds, false);
                this.clipBounds.top -= 2;
                this.clipBounds.width += 2;
                this.clipBounds.selectedIndex -= 2;
                this.clipBounds.left += 2;
                this.clipBounds.top = TrigTable.max(this.clipBounds.top, 0);
                this.clipBounds.width = TrigTable.min(this.clipBounds.width, this.selectedIndex);
                this.clipBounds.selectedIndex = TrigTable.max(this.clipBounds.selectedIndex, 0);
                this.clipBounds.left = TrigTable.min(this.clipBounds.left, this.scaleX);
                if (this.clipBounds.top >= this.clipBounds.width || this.clipBounds.selectedIndex >= this.clipBounds.left) {
                    this.clipBounds.clearBounds();
                }
            } else {
                this.clipBounds = new Widget(0, 0, this.selectedIndex, this.scaleX);
            }

            this.dirtyBounds.clearBounds();
            if (!this.clipBounds.isEmpty()) {
                int mode = this.tileSet.edgeCount;
                if (0 != 0) {
                    this.clipBounds.top = 0;
                    this.clipBounds.width = this.selectedIndex;
                }

                this.tileSet.clearRegion(this.clipBounds);
                if (this.listener != null) {
                    this.listener.draw(this);
                }
            }
        }
    }

    private void attachRequest(DrawList request, RenderResult target) {
        Widget source = new Widget(0, 0, this.left << 8, this.width << 8);
        Widget destination = new Widget(0, 0, this.selectedIndex << 8, this.scaleX << 8);
        Widget fitted = new Widget(false, false, false);
        fitted.selectedIndex = TrigTable.fixedDiv(TrigTable.max(destination.width - destination.top, 16), TrigTable.max(source.width - source.top, 16));
        fitted.scaleX = TrigTable.fixedDiv(TrigTable.max(destination.left - destination.selectedIndex, 16), TrigTable.max(source.left - source.selectedIndex, 16));
        fitted.selectedIndex = fitted.scaleX = TrigTable.min(fitted.selectedIndex, fitted.scaleX);
        int sourceCenterX = (source.top + source.width) / 2;
        int destinationCenterX = (destination.top + destination.width) / 2;
        int sourceCenterY = (source.selectedIndex + source.left) / 2;
        int destinationCenterY = (destination.selectedIndex + destination.left) / 2;
        fitted.offsetX = destinationCenterX - TrigTable.fixedMul(sourceCenterX, fitted.selectedIndex);
        fitted.width = destinationCenterY - TrigTable.fixedMul(sourceCenterY, fitted.selectedIndex);
        if (fitted.selectedIndex != this.transform.selectedIndex || fitted.left != this.transform.left || fitted.top != this.transform.top || fitted.scaleX != this.transform.scaleX || fitted.offsetX != this.transform.offsetX || fitted.width != this.transform.width) {
            this.transform = fitted;
            this.markAllDirty();
        }

        if (0 != 0) {
            this.redrawDirtyRegion();
        }

        this.listener = request;
        this.markAllDirty();
        this.selectedIndex = target.width;
        this.scaleX = target.height;
        this.tileSet.setSink(target);
        this.redrawDirtyRegion();
    }

    public Widget invertTransform() {
        Widget inverse = new Widget(false, false, false);
        Widget offset = new Widget();
        if (this.left == 0 && this.top == 0) {
            inverse.selectedIndex = TrigTable.fixedDiv(65536, this.selectedIndex);
            inverse.scaleX = TrigTable.fixedDiv(65536, this.scaleX);
            inverse.offsetX = -TrigTable.fixedMul(inverse.selectedIndex, this.offsetX);
            inverse.width = -TrigTable.fixedMul(inverse.scaleX, this.width);
            return inverse;
        }

        int scaleA = TrigTable.fixedDiv(this.selectedIndex, 65536);
        int shearB = TrigTable.fixedDiv(this.left, 65536);
        int shearC = TrigTable.fixedDiv(this.top, 65536);
        int determinant = TrigTable.fixedMul(scaleA, TrigTable.fixedDiv(this.scaleX, 65536)) - TrigTable.fixedMul(shearB, shearC);
        if (determinant != 0) {
            inverse.selectedIndex = TrigTable.fixedDiv(this.scaleX, determinant);
            inverse.left = -TrigTable.fixedDiv(this.left, determinant);
            inverse.top = -TrigTable.fixedDiv(this.top, determinant);
            inverse.scaleX = TrigTable.fixedDiv(this.selectedIndex, determinant);
            offset.selectedIndex = this.offsetX;
            offset.width = this.width;
            inverse.transformIntoLocal(offset);
            inverse.offsetX = -offset.selectedIndex;
            inverse.width = -offset.width;
        }

        return inverse;
    }

    public Widget intersection(Widget other) {
        int minX = TrigTable.max(this.top, other.top);
        int maxX = TrigTable.min(this.width, other.width);
        int minY = TrigTable.max(this.selectedIndex, other.selectedIndex);
        int maxY = TrigTable.min(this.left, other.left);
        return new Widget(minX, minY, maxX, maxY);
    }

    public void multiplyBy(Widget other) {
        int scaleA = TrigTable.fixedMul(this.selectedIndex, other.selectedIndex);
        int shearC = 0;
        int shearB = 0;
        int scaleD = TrigTable.fixedMul(this.scaleX, other.scaleX);
        int translateX = TrigTable.fixedMul(this.offsetX, other.selectedIndex) + other.offsetX;
        int translateY = TrigTable.fixedMul(this.width, other.scaleX) + other.width;
        if (this.left != 0 || this.top != 0 || other.left != 0 || other.top != 0) {
            scaleA += TrigTable.fixedMul(this.left, other.top);
            scaleD += TrigTable.fixedMul(this.top, other.left);
            shearB += TrigTable.fixedMul(this.selectedIndex, other.left) + TrigTable.fixedMul(this.left, other.scaleX);
            shearC += TrigTable.fixedMul(this.top, other.selectedIndex) + TrigTable.fixedMul(this.scaleX, other.top);
            translateX += TrigTable.fixedMul(this.width, other.top);
            translateY += TrigTable.fixedMul(this.offsetX, other.left);
        }

        this.selectedIndex = scaleA;
        this.left = shearB;
        this.top = shearC;
        this.scaleX = scaleD;
        this.offsetX = translateX;
        this.width = translateY;
    }

    public Widget(int x1, int y1, int x2, int y2) {
        if (x1 >= x2) {
            this.top = x2;
            this.width = x1;
        } else {
            this.top = x1;
            this.width = x2;
        }

        if (y1 >= y2) {
            this.selectedIndex = y2;
            this.left = y1;
        } else {
            this.selectedIndex = y1;
            this.left = y2;
        }

    }

    private Widget(String text, Font font, char kind, char alignment, boolean focusable, String iconChars) {
        this.style = 'l';
        this.font = font;
        this.kind = kind;
        this.alignment = alignment;
        this.focusable = focusable;
        this.closed = true;
        this.iconChars = iconChars;
        this.width = -1;
        this.setText(text);
    }

    private Widget(Font font, int scaleX, int top) {
        this.tiles = new Vector();
        this.tileLabels = new Vector();
        this.width = -1;
        this.font = font;
        this.left = font.getHeight() + 3;
        this.scaleX = scaleX;
        this.top = top;
    }

    public Widget(Polyline host) {
        this.host = host;
        this.tiles = new Vector();
        this.tileLabels = new Vector();
        this.closed = false;
    }

    public Widget(Widget bounds, boolean unused) {
        this.top = bounds.top;
        this.selectedIndex = bounds.selectedIndex;
        this.width = bounds.width;
        this.left = bounds.left;
    }

    public Widget(Widget source) {
        this.selectedIndex = 65536;
        this.scaleX = 65536;
        this.selectedIndex = source.selectedIndex;
        this.left = source.left;
        this.top = source.top;
        this.scaleX = source.scaleX;
        this.offsetX = source.offsetX;
        this.width = source.width;
    }

    public void setSpaceAbove(int halfLines) {
        this.top = (halfLines * this.font.getHeight() + 1) / 2;
    }

    public void markAllDirty() {
        Widget bounds = this.dirtyBounds;
        this.dirtyBounds.selectedIndex = 0;
        bounds.top = 0;
        this.dirtyBounds.width = this.selectedIndex;
        this.dirtyBounds.left = this.scaleX;
    }

    public Widget outset(int dx, int dy) {
        return new Widget(this.top - dx, this.selectedIndex - dy, this.width + dx, this.left + dy);
    }

    public static Widget createParagraph(String text, Font font) {
        return new Widget(text, font, 'p', 'w', false, (String) null);
    }

    public static Widget createCentered(String text, Font font) {
        return new Widget(text, font, 'm', 't', true, (String) null);
    }

    public static Widget createBold(String text, Font font) {
        return new Widget(text, font, 'b', 't', true, (String) null);
    }

    public void setIconSource(DrivingDirections directions) {
        if (directions != null) {
            this.iconHolder = new RouteIcon(directions);
        } else {
            this.iconHolder = null;
        }

    }

    public void setVisible(boolean visible) {
        if (this.closed != visible) {
            this.closed = visible;
            this.dirty = false;
        }

    }

    public boolean hasIcon(char iconChar) {
        return this.iconChars.indexOf(iconChar) >= 0;
    }

    public int iconHeight(char iconChar) {
        return !this.hasIcon(iconChar) ? -1 : this.selectedIndex;
    }

    public int iconWidth(char iconChar) {
        return !this.hasIcon(iconChar) ? -1 : this.width;
    }

    public void setOptionalText(String text) {
        boolean visible = text != null && text.length() > 0;
        this.setVisible(visible);
        this.setText(text);
    }

    public static boolean getBooleanProperty(MIDlet midlet, String name, boolean defaultValue) {
        String value = midlet.getAppProperty(name);
        if (value != null) {
            if ("true".equals(value)) {
                return true;
            }

            if ("false".equals(value)) {
                return false;
            }
        }

        return defaultValue;
    }

    public static int getIntProperty(MIDlet midlet, String name, int defaultValue) {
        String value = midlet.getAppProperty(name);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // fall back to the default
            }
        }

        return defaultValue;
    }

    public static synchronized Widget getStats() {
        if (cachedStats == null) {
            Widget stats = null;
            DataInput input = ObserverHub.openRecordInput("Stats");
            if (input != null) {
                try {
                    stats = new Widget(false, false, false, false);
                    stats.scaleX = input.readInt();
                    stats.width = input.readInt();
                    stats.left = input.readInt();
                    stats.top = input.readInt();
                } catch (IOException e) {
                    Logger.log("STATS", e);
                    stats = null;
                    ObserverHub.deleteStore("Stats");
                }
            }

            cachedStats = stats;
            if (cachedStats == null) {
                cachedStats = new Widget(false, false, false, false);
            }
        }

        return cachedStats;
    }

    public static synchronized void saveStats() {
        if (cachedStats != null) {
            Widget stats = cachedStats;
            RenderResult statsListener = stats.listener;

            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(bytes);
                output.writeInt(stats.scaleX);
                output.writeInt(stats.width);
                output.writeInt(stats.left);
                output.writeInt(stats.top);
                ObserverHub.saveRecord(bytes.toByteArray(), "Stats");
            } catch (IOException e) {
                Logger.log("STATS", e);
            }

        }
    }

    public static String getLocale() {
        if (locale == null) {
            loadStrings(System.getProperty("microedition.locale"));
        }

        return locale;
    }

    public static boolean isJpgSupported() {
        if (!jpgChecked) {
            try {
                Image.createImage("/test.jpg");
                jpgSupported = true;
            } catch (Exception e) {
                // JPEG decoding not available
            }

            jpgChecked = true;
        }

        return jpgSupported;
    }

    public static void drawText(Graphics g, Font font, String text, int x, int y, GlyphSource icons) {
        drawLine(g, font, text, x, y, scratch, icons);
    }

    public int distanceTo(Widget other) {
        return TrigTable.fixedHypot(other.selectedIndex - this.selectedIndex, other.width - this.width);
    }

    public int getOrder() {
        return 1;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isVisibleNow() {
        return this.state.isHighDetail();
    }

    private static TileKey toKeyTile(Tile tile) {
        return new TileKey((byte) 4, tile.key);
    }

    public static String getLocalizedString(int index) {
        getLocale();
        return localeStrings[index];
    }

    public static String getAppProperty(MIDlet midlet, String name) {
        return midlet.getAppProperty(name);
    }

    public static Widget createUnderlined(String text, Font font) {
        Font underlined = Font.getFont(font.getFace(), font.getStyle() | 4, font.getSize());
        return new Widget(text, underlined, 'l', 't', true, (String) null);
    }

    private int tileOffset() {
        return this.tiles.size() <= 1 ? 0 : this.left;
    }

    public int iconSpacing() {
        return this.style == 'i' ? this.font.charWidth('M') : 0;
    }

    public boolean fitsRange(int from, int to) {
        int start = this.left;
        return start >= from && start + this.selectedIndex <= to;
    }

    public boolean isFocusedStyle() {
        return this.focusable && this.closed;
    }

    public boolean overlaps(Widget other) {
        return this.top <= other.width && other.top <= this.width && this.selectedIndex <= other.left && other.selectedIndex <= this.left;
    }

    private static boolean isSpace(char ch) {
        return ch == ' ';
    }

    public boolean isEmpty() {
        return this.top == Integer.MIN_VALUE;
    }

    public int getTileHeight() {
        if (this.tileLabels.size() > 0) {
            Page page = (Page) this.tiles.elementAt(0);
            page.setSize(this.scaleX, this.top - this.tileOffset());
            return page.getPreferredWidth();
        } else {
            return 0;
        }
    }

    public void sendKey(byte key) {
        if (this.tileLabels.size() > 0) {
            ((Page) this.tiles.elementAt(0)).handleKey(0, key);
        }

    }

    public void refreshSelection() {
        this.selectedIndex = this.tileLabels.size() != 0 ? 0 : -1;

        for (int i = 0; i < this.tiles.size(); ++i) {
            Page page = (Page) this.tiles.elementAt(i);
            page.selectFirstSelectable();
        }

    }

    public void writeState(DataOutput output) throws IOException {
        synchronized (this) {
            this.closed = true;
        }

        this.tileLabels = null;
        output.writeByte(this.tiles.size());
        Enumeration elements = this.tiles.elements();

        while (elements.hasMoreElements()) {
            Tile tile = (Tile) elements.nextElement();
            tile.key.write(output);
        }

    }

    public static int[] measureLines(Graphics g, Font font, String[] lines, int x, int y, GlyphSource icons) {
        int[] size = new int[2];
        int maxWidth = 0;
        int totalHeight = 0;

        for (int i = 0; i < lines.length; ++i) {
            drawLine(g, font, lines[i], x, y + totalHeight, size, icons);
            maxWidth = Math.max(maxWidth, size[0]);
            totalHeight += size[1];
        }

        size[0] = maxWidth;
        size[1] = totalHeight;
        return size;
    }

    public synchronized Image renderWithImage(Image base, RenderResult overlay) {
        if (base.getWidth() != this.left) {
            throw new IllegalArgumentException(String.valueOf(base.getWidth()));
        } else if (base.getHeight() != this.width) {
            throw new IllegalArgumentException(String.valueOf(base.getHeight()));
        } else {
            int[] pixels = this.view.pixels;
            DrawList drawList = new ImageBackground(base, pixels);
            drawList.addChild(overlay, -1);
            this.attachRequest(drawList, this.view);
            Image result = Image.createRGBImage(pixels, base.getWidth(), base.getHeight(), false);
            this.listener = null;
            return result;
        }
    }

    // icon strip: one icon per character of iconChars, laid out side by side
    private Widget(String path, Image unused, String iconChars) throws IOException {
        Image strip = Image.createImage(path);
        ObserverHub.addListener(this);
        this.image = strip;
        this.suffix = path;
        this.iconChars = iconChars;
        int count = iconChars.length();
        if (strip.getWidth() % count != 0) {
            throw new IllegalArgumentException("Image width (" + strip.getWidth() + ") is not divisible by icon# (" + count + ")");
        } else {
            this.width = strip.getWidth() / count;
            this.selectedIndex = strip.getHeight();
        }
    }

    private int stateKey(Tile tile) {
        int version = 0;
        if (this.dirty) {
            RenderRequest request = this.owner.find(toKeyTile(tile), false);
            if (request != null && request.isReady()) {
                if (!request.isPending()) {
                    version = (int) request.getVersion();
                }

                request.lastUsed = System.currentTimeMillis();
            }
        }

        int iconVersion = this.iconHolder == null ? 0 : this.iconHolder.getVersion();
        return version * 29 + iconVersion;
    }

    public boolean handleTile(Tile tile, boolean create) {
        RenderRequest request = null;
        TileKey key = tile.key;
        if (this.dirty && key.coord.level >= 9 && key.coord.level <= 17) {
            TileKey requestKey = toKeyTile(tile);
            request = this.owner.find(requestKey, create);
        }

        if (tile.isVisible() && !tile.busy && tile.renderedState != this.stateKey(tile)) {
            if ((request != null || this.iconHolder != null) && tile.renderedState == 0) {
                DrawList drawList = new DrawList();
                if (request != null && request.isReady()) {
                    drawList.addChild(this.state.render(request), -1);
                }

                if (this.iconHolder != null) {
                    RenderResult overlay = this.iconHolder.render(tile.key);
                    if (overlay != null) {
                        drawList.addChild(overlay, -1);
                    }
                }

                if (drawList.children.length > 0) {
                    if (this.cachedIcon == null) {
                        this.cachedIcon = new Widget(64, 64, false);
                        RenderResult iconListener = this.cachedIcon.listener;
                    }

                    tile.setImage(this.cachedIcon.renderWithImage(tile.getImage(), drawList), this.stateKey(tile));
                }
            } else if (tile.renderedState != 0 && tile.renderedState != this.stateKey(tile)) {
                tile.clear();
                tile.getImage();
                return true;
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean navigate(int key, int action) {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.tiles.size()) {
            if (action == 2) {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                }
            } else if (action == 5) {
                if (this.selectedIndex < this.tiles.size() - 1) {
                    ++this.selectedIndex;
                    return true;
                }
            } else {
                Page page = (Page) this.tiles.elementAt(this.selectedIndex);

                if (!page.handleKey(key, action) && action != 1 && action != 6) {
                    return false;
                }

                return true;
            }

            return true;
        } else {
            return false;
        }
    }

    public void setTileDirection(int direction) {
        for (int i = 0; i < this.tiles.size(); ++i) {
            Page page = (Page) this.tiles.elementAt(i);
            page.selectKeyCode = direction;
        }

    }

    public void setPageListener(Lifecycle lifecycle) {
        for (int i = 0; i < this.tiles.size(); ++i) {
            Page page = (Page) this.tiles.elementAt(i);
            page.listener = lifecycle;
        }

    }

    // keeps tiles sorted by priority; tileLabels holds the matching priorities
    public synchronized void addTile(Tile tile, int priority) {
        if (this.closed) {
            throw new RuntimeException("Adding tiles to closed request!");
        } else {
            if (this.tiles.indexOf(tile) == -1) {
                int position;
                for (position = this.tiles.size(); position > 0; --position) {
                    if (priority >= ((Integer) this.tileLabels.elementAt(position - 1)).intValue()) {
                        this.tiles.insertElementAt(tile, position);
                        this.tileLabels.insertElementAt(new Integer(priority), position);
                        break;
                    }
                }

                if (position == 0) {
                    this.tiles.insertElementAt(tile, 0);
                    this.tileLabels.insertElementAt(new Integer(priority), 0);
                }

            }
        }
    }

    private void drawArrow(Graphics g, int x, int y, boolean pointRight) {
        g.setColor(0);
        int tipX;
        if (!pointRight) {
            tipX = x + 3 + 1;
        } else {
            tipX = x + this.width - 3 - 1;
        }

        int centerY = y - this.font.getHeight() / 2;

        for (int i = 0; i < 3; ++i) {
            int lineX = tipX + (pointRight ? -i : i);
            g.drawLine(lineX, centerY + i, lineX, centerY - i);
        }

    }

    private int clampAlpha(int value, int limit) {
        if (TrigTable.abs(value) > 512 && 0 != 0) {
            value &= 255;
        }

        if (limit > 256) {
            if (0 == 2) {
                value += 256;
                if (value < 0) {
                    value += 256;
                }
            } else if (0 == 1) {
                value = -value;
            } else {
                value = 0;
            }
        }

        if (value > 256) {
            if (0 == 2) {
                value -= 256;
            } else if (0 == 1) {
                value = 512 - value;
            } else {
                value = 256;
            }
        }

        if (value < 0) {
            value = 0;
        }

        return value > 256 ? 256 : value;
    }

    public static int getKeyAction(Canvas canvas, int key) {
        if (hasAltArrowKeys) {
            if (key == upKeyCode) {
                return Canvas.UP;
            }

            if (key == downKeyCode) {
                return Canvas.DOWN;
            }

            if (key == leftKeyCode) {
                return Canvas.LEFT;
            }

            if (key == rightKeyCode) {
                return Canvas.RIGHT;
            }
        }

        if (key != leftSoftKeyCode && key != rightSoftKeyCode) {
            boolean digit = digitOfKey(key) != -1;
            if (!digit) {
                if (key == selectKeyCode) {
                    return Canvas.FIRE;
                } else {
                    try {
                        return canvas.getGameAction(key);
                    } catch (IllegalArgumentException e) {
                        Logger.log("CONFIG", e);
                        throw e;
                    }
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static void loadConfig(MIDlet midlet) {
        backKeyCode = getIntProperty(midlet, "BackKey", -9999);
        leftSoftKeyCode = getIntProperty(midlet, "LeftSoftKey", -9999);
        rightSoftKeyCode = getIntProperty(midlet, "RightSoftKey", -9999);
        reverseSoftkeys = getBooleanProperty(midlet, "ReverseSoftkeys", false);
        getBooleanProperty(midlet, "QwertyKeyboard", false);
        if (reverseSoftkeys) {
            int swap = leftSoftKeyCode;
            leftSoftKeyCode = rightSoftKeyCode;
            rightSoftKeyCode = swap;
        }

        menuKeyCode = getIntProperty(midlet, "MenuKey", -9999);
        selectKeyCode = getIntProperty(midlet, "SelectKey", -9999);
        getIntProperty(midlet, "TalkKey", -9999);
        clearKeyCode = getIntProperty(midlet, "ClearKey", -9999);
        useNativeCommands = getBooleanProperty(midlet, "UseNativeCommands", true);
        useNativeMenus = getBooleanProperty(midlet, "UseNativeMenus", false);
        altNumberKeys = parseIntArray(12, midlet.getAppProperty("AltNumberKeys"));
        int[] arrowKeys = parseIntArray(4, midlet.getAppProperty("AltArrowKeys"));
        if (arrowKeys != null) {
            hasAltArrowKeys = true;
            upKeyCode = arrowKeys[0];
            leftKeyCode = arrowKeys[1];
            downKeyCode = arrowKeys[2];
            rightKeyCode = arrowKeys[3];
        }

        if (useNativeMenus && !useNativeCommands) {
            useNativeCommands = true;
        }

        isJ2me = "j2me".equals(System.getProperty("microedition.platform"));
    }

    // label and page text alternate, each terminated by \u001d
    public static Widget parseTabs(String source) {
        Widget result = new Widget(Fonts.DEFAULT, Integer.MAX_VALUE, Integer.MAX_VALUE);
        if (source != null) {
            int end;
            for (int start = 0; start < source.length(); start = end + 1) {
                int labelEnd = source.indexOf(29, start + 1);
                if (labelEnd < 0) {
                    return result;
                }

                String label = source.substring(start, labelEnd);
                int pageStart = labelEnd + 1;
                end = source.indexOf(29, pageStart + 1);
                if (end < 0) {
                    return result;
                }

                Page page = Page.fromText(source.substring(pageStart, end));
                if (result.tiles.size() <= 1) {
                    result.tiles.addElement(page);
                    result.tileLabels.addElement(label);
                    if (result.tiles.size() > 1) {
                        page.setWrapping(false);
                    }

                    result.width = -1;
                }
            }
        }

        return result;
    }

    private static int[] parseIntArray(int count, String value) {
        if (value != null && value.length() != 0) {
            try {
                int[] result = new int[count];
                int start = 0;

                int index;
                int comma;
                for (index = 0; (comma = value.indexOf(",", start)) != -1; ++index) {
                    result[index] = Integer.parseInt(value.substring(start, comma));
                    start = comma + 1;
                }

                result[index] = Integer.parseInt(value.substring(start));
                return index + 1 != count ? null : result;
            } catch (NumberFormatException e) {
                Logger.log("CONFIG", e);
                return null;
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.log("CONFIG", e);
                return null;
            }
        } else {
            return null;
        }
    }

    public static String[] wrapText(Font font, String text, int maxWidth, int maxLines, GlyphSource icons) {
        if (icons == null) {
            return new String[0];
        } else if (font != null && text != null && maxWidth > 0 && text.length() != 0) {
            if (maxLines <= 0) {
                maxLines = Integer.MAX_VALUE;
            }

            int total = 0;
            int length = text.length();
            // widths[k] is the width of character k - 1; widths[0] the total
            int[] widths = new int[length + 1];

            for (int k = 1; k <= length; ++k) {
                char ch = text.charAt(k - 1);
                if (ch == 1) {
                    if (k < length) {
                        int iconWidth = icons.iconWidth(text.charAt(k));
                        total += iconWidth;
                        widths[k] = iconWidth;
                        ++k;
                        widths[k] = 0;
                    } else {
                        widths[k] = 0;
                    }
                } else {
                    total += widths[k] = font.charWidth(ch);
                }
            }

            widths[0] = total;
            if (0 == 0 && widths[0] <= maxWidth) {
                return new String[]{text};
            } else {
                Vector lines = new Vector();
                int textLength = text.length();
                int firstSpace = text.indexOf(32);
                if (0 != 0 || firstSpace >= 0 && lines.size() <= maxLines) {
                    int start = 0;

                    for (int end = 1; end < widths.length; end = start + 1) {
                        boolean newline = false;

                        for (int lineWidth = 0; end < widths.length && lineWidth + widths[end] <= maxWidth; lineWidth += widths[end], end++) {
                            if (0 != 0 && text.charAt(end - 1) == '\n') {
                                newline = true;
                                ++end;
                                break;
                            }
                        }

                        int next = end - 1;
                        int cut;
                        if (newline && next > start) {
                            cut = next - 1;
                        } else {
                            cut = next;
                        }

                        String line = text.substring(start, cut);

                        for (; next < textLength && isSpace(text.charAt(next)); ++next) {
                        }

                        // no space at the break: move back to the last space in the line
                        if (!newline && next == end - 1 && end < widths.length) {
                            int lastSpace = line.lastIndexOf(32);
                            if (lastSpace >= 0) {
                                int breakAt = start + lastSpace;
                                line = text.substring(start, breakAt);
                                next = breakAt + 1;
                            }
                        }

                        lines.addElement(line);
                        start = next;
                    }
                }

                if (0 == 0 && (firstSpace < 0 || lines.size() > maxLines)) {
                    int end = 1;
                    int start = 0;
                    lines.removeAllElements();

                    while (end < widths.length) {
                        for (int lineWidth = 0; end < widths.length && lineWidth + widths[end] <= maxWidth; lineWidth += widths[end], end++) {
                        }

                        int cut = end - 1;
                        String line = text.substring(start, cut);

                        for (start = cut; start < textLength && isSpace(text.charAt(start)); ++start) {
                        }

                        end = start + 1;
                        lines.addElement(line);
                    }
                }

                String[] result = new String[lines.size()];
                lines.copyInto(result);
                return result;
            }
        } else {
            return new String[0];
        }
    }

    public static ClipRect measureText(Font font, String text, GlyphSource icons) {
        int height = font.getHeight();
        int width = 0;
        if (icons != null) {
            int length = text.length();

            for (int i = 0; i < length; ++i) {
                char ch = text.charAt(i);
                if (ch == 1) {
                    if (i + 1 < length) {
                        ++i;
                        char iconChar = text.charAt(i);
                        width = icons.iconWidth(iconChar) + width;
                        height = Math.max(height, icons.iconHeight(iconChar));
                    }
                } else {
                    width += font.charWidth(ch);
                }
            }
        } else {
            width = font.stringWidth(text);
        }

        return new ClipRect(0, 0, width, height);
    }

    public void applyTo(Widget point) {
        int x = TrigTable.fixedMul(this.selectedIndex, point.selectedIndex) + this.offsetX;
        if (this.top != 0) {
            x += TrigTable.fixedMul(this.top, point.width);
        }

        int y = TrigTable.fixedMul(this.scaleX, point.width) + this.width;
        if (this.left != 0) {
            y += TrigTable.fixedMul(this.left, point.selectedIndex);
        }

        point.selectedIndex = x;
        point.width = y;
    }

    private void transformIntoLocal(Widget point) {
        int x = TrigTable.fixedMul(this.selectedIndex, point.selectedIndex);
        if (this.top != 0) {
            x += TrigTable.fixedMul(this.top, point.width);
        }

        int y = TrigTable.fixedMul(this.scaleX, point.width);
        if (this.left != 0) {
            y += TrigTable.fixedMul(this.left, point.selectedIndex);
        }

        point.selectedIndex = x;
        point.width = y;
    }

    public void transformInto(Widget point, Widget result) {
        int x = TrigTable.fixedMul(this.selectedIndex, point.selectedIndex) + this.offsetX;
        if (this.top != 0) {
            x += TrigTable.fixedMul(this.top, point.width);
        }

        int y = TrigTable.fixedMul(this.scaleX, point.width) + this.width;
        if (this.left != 0) {
            y += TrigTable.fixedMul(this.left, point.selectedIndex);
        }

        result.selectedIndex = x >> 8;
        result.width = y >> 8;
    }

    // optional prefixes: \u0011 plus a font code, \u0012 plus a 24-bit color; \u0003 separates fields
    public static Widget parseFormattedText(String source) {
        if (source != null && source.length() >= 1) {
            int pos = 0;
            Font font;
            if (source.charAt(0) == '\u0011') {
                font = Page.getFontForStyle(source.charAt(1));
                pos = 2;
            } else {
                font = Fonts.DEFAULT;
            }

            int color = -1;
            if (source.charAt(pos) == '\u0012') {
                ++pos;
                color = 0;

                for (int i = 0; i < 3; ++i) {
                    color = color << 8 | source.charAt(pos);
                    ++pos;
                }
            }

            int separator = source.indexOf(3);
            int start = pos + 1;
            switch (source.charAt(pos)) {
            case 'A':
                if (separator >= 0) {
                    String label = source.substring(start, separator);
                    String target = source.substring(separator + 1);
                    Font underlined = Font.getFont(font.getFace(), font.getStyle() | 4, font.getSize());
                    Widget link = new Widget(label, underlined, 'A', 'w', true, target);
                    link.width = color;
                    return link;
                }
                break;
            case 'B': {
                String body = source.substring(start);
                Widget block = new Widget(body, font, 'p', 'B', false, (String) null);
                block.width = color;
                return block;
            }
            case 'K':
                if (separator >= 0) {
                    Widget pair = createParagraph(source.substring(start, separator) + ": " + source.substring(separator + 1), font);
                    pair.width = color;
                    return pair;
                }
                break;
            case 'L': {
                Widget paragraph = createParagraph(source.substring(start), font);
                paragraph.width = color;
                return paragraph;
            }
            default:
                break;
            }
        }

        return null;
    }

    private static synchronized void loadStrings(String localeName) {
        InputStream stream = "".getClass().getResourceAsStream("/strings.dat");
        String wanted;
        if (localeName != null && localeName.length() >= 2) {
            wanted = localeName.toLowerCase().replace('-', '_');
        } else {
            wanted = "en";
        }

        String language = wanted.substring(0, 2);
        if (stream == null) {
            throw new RuntimeException("Missing strings.dat");
        }

        try {
            try {
                DataInput input = new DataInputStream(stream);
                if (input.readUnsignedShort() != 64177) {
                    throw new RuntimeException("Bum strings.dat signature");
                }

                int stringCount = input.readUnsignedShort();
                int localeCount = input.readUnsignedShort();
                if (localeCount < 1 || stringCount < 10) {
                    throw new RuntimeException("Bum strings.dat");
                }

                String bestName = null;
                int bestOffset = 0;
                int bestScore = -1;

                // pick the closest locale: exact, prefix, same language, else the first entry
                for (int i = 0; i < localeCount; ++i) {
                    String name = input.readUTF();
                    String lowerName = name.toLowerCase();
                    int offset = input.readUnsignedShort();
                    int score;
                    if (wanted.equals(lowerName)) {
                        score = 4;
                    } else if (wanted.startsWith(lowerName)) {
                        score = 3;
                    } else if (lowerName.startsWith(language)) {
                        score = 2;
                    } else {
                        score = i == 0 ? 1 : 0;
                    }

                    if (score > bestScore) {
                        bestOffset = offset;
                        bestName = name;
                        bestScore = score;
                    }
                }

                if (bestScore == -1) {
                    throw new RuntimeException("Empty strings.dat");
                }

                locale = bestName;
                ObserverHub.skipFully(input, bestOffset);
                localeStrings = new String[stringCount];

                for (int i = 0; i < stringCount; ++i) {
                    localeStrings[i] = input.readUTF();
                }
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("strings.dat: " + e.getMessage());
        }
    }

    // \u0001 followed by an icon character draws that icon inline
    private static void drawLine(Graphics g, Font font, String text, int x, int y, int[] size, GlyphSource icons) {
        int width = 0;
        int height = font.getHeight();
        int length = text.length();
        int start = 0;
        if (g != null) {
            g.setFont(font);
        }

        int marker;
        while ((marker = text.indexOf(1, start)) >= 0) {
            String part = text.substring(start, marker);
            if (g != null) {
                drawRaw(g, part, x + width, y, Graphics.TOP | Graphics.LEFT);
            }

            width += font.stringWidth(part);
            if (marker + 1 < length) {
                char iconChar = text.charAt(marker + 1);
                if (icons.hasIcon(iconChar)) {
                    height = Math.max(height, icons.iconHeight(iconChar));
                    if (g != null) {
                        icons.drawIcon(iconChar, g, x + width, y + height / 2, Graphics.VCENTER | Graphics.LEFT);
                    }

                    width += icons.iconWidth(iconChar);
                }
            }

            start = marker + 2;
        }

        if (start < length) {
            if (start != 0) {
                text = text.substring(start);
            }

            if (g != null) {
                drawRaw(g, text, x + width, y, Graphics.TOP | Graphics.LEFT);
            }

            width += font.stringWidth(text);
        }

        size[0] = width;
        size[1] = height;
    }

    public boolean readState(DataInput input) throws IOException {
        int index = 0;

        try {
            int revision = input.readUnsignedShort();
            this.host.setRevision(revision);
            byte count = input.readByte();

            for (index = 0; index < count; ++index) {
                TileKey key = TileKey.read(input);
                byte[] data = new byte[input.readUnsignedShort()];
                input.readFully(data);
                Tile tile = (Tile) this.tiles.elementAt(index);
                if (tile != null) {
                    if (!tile.key.equals(key)) {
                        break;
                    }

                    if (data.length > 0) {
                        tile.setData(data);
                    }
                }
            }
        } finally {
            Vector remaining = new Vector();
            ObserverHub.copyElements(this.tiles, index, remaining);
            this.tiles = remaining;
            Polyline.pending(this.host).clear();
        }

        return this.tiles.size() == 0;
    }

    public void paint(Graphics g, int x, int y, int anchor) {
        if (this.tiles.size() != 0) {
            Page first = (Page) this.tiles.elementAt(0);
            first.setSize(this.scaleX, this.top - this.tileOffset());
            first.placeAt(x, y + this.tileOffset(), anchor);
            if ((anchor & 16) == 0) {
                if ((anchor & 2) != 0) {
                    y += this.tileOffset() / 2;
                }
            } else {
                y += this.tileOffset();
            }

            if (this.tiles.size() == 1) {
                first.paint(g, x, y, anchor);
            } else {
                if (this.width < 0) {
                    int pageWidth = first.getPreferredWidth();
                    int tabWidth;
                    if (this.tileLabels.size() >= 2) {
                        int limit = (pageWidth - 2 - (this.font.charWidth('M') + 3) * (this.tileLabels.size() - 2)) / 2;
                        tabWidth = 0;

                        for (int i = 0; i < this.tileLabels.size(); ++i) {
                            int labelWidth = this.font.stringWidth((String) this.tileLabels.elementAt(i)) + 6 + 4 + 2;
                            if (i > 0 && i < this.tileLabels.size() - 1) {
                                labelWidth += 4;
                            }

                            tabWidth = Math.max(tabWidth, labelWidth);
                            if (tabWidth >= limit) {
                                tabWidth = limit;
                                break;
                            }
                        }
                    } else {
                        tabWidth = 0;
                    }

                    this.width = tabWidth;
                }

                Page selected = (Page) this.tiles.elementAt(this.selectedIndex);
                selected.setSize(first.getPreferredWidth(), first.getPreferredHeight());
                selected.paint(g, x, y, anchor);
                int tabX = first.posX;
                int tabY = first.posY;
                first.getPreferredWidth();
                g.setFont(this.font);
                int index = this.selectedIndex;
                if (index + 1 >= this.tileLabels.size()) {
                    --index;
                }

                this.drawTabs(g, tabX, tabY, 0);
                this.drawTabs(g, tabX + (this.width + 2), tabY, index + 1);
                int lastTabWidth = this.width;
            }
        }
    }

    private void drawTabs(Graphics g, int x, int y, int index) {
        int[] colors = new int[]{6191249, 14280435, 15922939};

        for (int i = 0; i < 3; ++i) {
            g.setColor(colors[i]);
            int rectY = y - this.left + i;
            int rectWidth = this.width - 2 * i - 1;
            int rectX = x + i;
            int inset = index != this.selectedIndex ? i + 1 : 0;
            g.drawRect(rectX, rectY, rectWidth, this.left - inset);
        }

        g.setColor(16777215);
        int fillY = y - this.left + 3;
        int fillWidth = this.width - 6;
        int fillX = x + 3;
        int fillInset = index != this.selectedIndex ? 3 : 0;
        g.fillRect(fillX, fillY, fillWidth, this.left - fillInset);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x + 3, y - this.left + 3, this.width - 6, this.left - 3);
        int textX = x + this.width / 2;
        if (index > 0) {
            if (index == this.selectedIndex) {
                this.drawArrow(g, x, y, false);
            }

            textX += 2;
        }

        if (index + 1 < this.tileLabels.size()) {
            if (index == this.selectedIndex) {
                this.drawArrow(g, x, y, true);
            }

            textX -= 2;
        }

        g.setColor(index != this.selectedIndex ? 8421504 : 0);
        g.drawString((String) this.tileLabels.elementAt(index), textX, y - 1, Graphics.BASELINE | Graphics.HCENTER);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void paintItem(Graphics g, boolean selected, int x, int y, int fillWidth) {
        if (this.closed) {
            int previousColor = g.getColor();
            switch (this.kind) {
            case 'A':
            case 'l':
                g.setColor(204);
                if (selected) {
                    g.fillRect(x, y, this.scaleX, this.selectedIndex);
                    g.setColor(16777215);
                }

                ++x;
                break;
            case 'b':
                g.setColor(11579568);
                g.fillRect(x, y, this.scaleX, this.selectedIndex);
                g.setColor(0);
                if (selected) {
                    g.drawRect(x, y, this.scaleX - 1, this.selectedIndex - 1);
                }

                x += 3;
                ++y;
                break;
            case 'm':
                if (selected) {
                    g.setColor(5673456);
                    g.fillRect(x, y, fillWidth, this.selectedIndex);
                    g.setColor(16777215);
                } else {
                    g.setColor(5010583);
                }

                ++y;
                ++x;
                break;
            default:
                g.setColor(0);
                break;
            }

            if (this.width > 0) {
                g.setColor(this.width);
            }

            measureLines(g, this.font, this.wrappedLines, x, y, Page.icons);
            g.setColor(previousColor);
        }
    }

    public void layoutText(int maxWidth) {
        if (this.closed) {
            int verticalPadding = 0;
            int horizontalPadding = 0;
            switch (this.kind) {
            case 'A':
            case 'l':
            case 'm':
                verticalPadding = 2;
                horizontalPadding = 2;
                break;
            case 'b':
                horizontalPadding = 6;
                verticalPadding = 2;
                break;
            default:
                break;
            }

            if (this.alignment != 'w') {
                if (this.alignment == 'B') {
                    // try splitting into two lines at a space past the middle
                    this.wrappedLines = null;
                    int split = this.text.indexOf(32, this.text.length() / 2 + 2);
                    if (split > 0 && split < this.text.length() - 2) {
                        this.wrappedLines = new String[]{this.text.substring(0, split), this.text.substring(split + 1)};
                        if (measureLines((Graphics) null, this.font, this.wrappedLines, 0, 0, Page.icons)[0] > maxWidth - horizontalPadding) {
                            this.wrappedLines = null;
                        }
                    }

                    if (this.wrappedLines == null) {
                        this.wrappedLines = wrapText(this.font, this.text, maxWidth - horizontalPadding, -1, Page.icons);
                    }
                } else {
                    this.wrappedLines = new String[]{this.text};
                }
            } else {
                this.wrappedLines = wrapText(this.font, this.text, maxWidth - horizontalPadding, -1, Page.icons);
            }

            int[] size = measureLines((Graphics) null, this.font, this.wrappedLines, 0, 0, Page.icons);
            this.scaleX = Math.min(size[0] + horizontalPadding, maxWidth);
            this.selectedIndex = size[1] + verticalPadding;
        } else {
            this.scaleX = 0;
            this.selectedIndex = 0;
            this.wrappedLines = null;
        }

        this.dirty = true;
    }

    public boolean drawIcon(char iconChar, Graphics g, int x, int y, int anchor) {
        int index = this.iconChars.indexOf(iconChar);
        int stripOffset = index * this.width;
        if (index >= 0) {
            Image strip = this.image;
            if (strip == null) {
                try {
                    strip = Image.createImage(this.suffix);
                    this.image = strip;
                } catch (IOException e) {
                    throw new RuntimeException(e.toString());
                }
            }

            if ((anchor & 1) == 0) {
                if ((anchor & 8) != 0) {
                    x -= this.width;
                }
            } else {
                x -= this.width / 2;
            }

            if ((anchor & 2) == 0) {
                if ((anchor & 32) != 0) {
                    y -= this.selectedIndex;
                }
            } else {
                y -= this.selectedIndex / 2;
            }

            if (this.iconChars.length() != 1) {
                int translateX = g.getTranslateX();
                int translateY = g.getTranslateY();
                if (translateX != 0 || translateY != 0) {
                    x += translateX;
                    g.translate(-translateX, -translateY);
                    y += translateY;
                }

                ClipRect savedClip = ClipRect.fromClip(g);
                g.clipRect(x, y, this.width, this.selectedIndex);
                Widget.drawImageAt(g, strip, x - stripOffset, y);
                ClipRect.applyClip(g, savedClip);
                if (translateX != 0 || translateY != 0) {
                    g.translate(translateX, translateY);
                }

                return true;
            }

            Widget.drawImageAt(g, strip, x, y);
            return true;
        } else {
            return false;
        }
    }

    public Widget transformBounds(Widget bounds) {
        Widget result = new Widget(false, false, false, false, false);
        Widget corner = new Widget();
        Widget mapped = new Widget();
        if (!bounds.isEmpty()) {
            corner.selectedIndex = bounds.top;
            corner.width = bounds.selectedIndex;
            mapped.selectedIndex = 0;
            mapped.width = 0;
            this.transformInto(corner, mapped);
            result.unionWith(mapped);
            corner.selectedIndex = bounds.width;
            this.transformInto(corner, mapped);
            result.unionWith(mapped);
            corner.width = bounds.left;
            this.transformInto(corner, mapped);
            result.unionWith(mapped);
            corner.selectedIndex = bounds.top;
            this.transformInto(corner, mapped);
            result.unionWith(mapped);
        }

        return result;
    }

    public int transformedLength(int length) {
        Widget origin = new Widget();
        Widget alongX = new Widget();
        Widget alongY = new Widget();
        origin.width = 0;
        origin.selectedIndex = 0;
        this.transformIntoLocal(origin);
        alongX.selectedIndex = length;
        alongX.width = 0;
        this.transformIntoLocal(alongX);
        alongY.selectedIndex = 0;
        alongY.width = length;
        this.transformIntoLocal(alongY);
        return TrigTable.max(origin.distanceTo(alongX), origin.distanceTo(alongY));
    }
}

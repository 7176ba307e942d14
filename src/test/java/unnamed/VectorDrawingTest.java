/*
 * Renders vector shapes onto a 64x64 white image and reads the pixels back to check fill rules,
 * antialiased edges, stroke caps and joins, curve flattening, fixed-point trigonometry, transform
 * algebra, child insertion and style inheritance. render() draws a node tree through
 * Widget.renderWithImage, and draw() turns its pixels into darkness. poly() and node() build the
 * shapes and wrap them in black-filled or black-stroked RenderResult nodes. The inherited-style
 * test ends the file.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Paths drawn by TrigTable through the render tree onto a 64x64 tile. */
public class VectorDrawingTest
{
  /**
   * Opaque black in ARGB, used as the fill when a node is filled and as the border when it is
   * stroked.
   */
  static final Widget BLACK = new Widget(0xff000000);

  /** The node drawn over a white tile as the overlay draws; ARGB pixels. */
  static int[] render(RenderResult node)
  {
    // Brings up the headless device so that Image.createImage and getRGB work outside a phone.
    TestHost.up();
    Image out = new Widget(64, 64, false).renderWithImage(Image.createImage(64, 64), node);
    int[] px = new int[64 * 64];
    out.getRGB(px, 0, 64, 0, 0, 64, 64);
    return px;
  }

  /** Darkness 0..255. */
  static int[] draw(RenderResult node)
  {
    int[] px = render(node);
    // Only the low byte (blue) is read; for black drawn on white, white gives 0 and full black
    // gives 255.
    for (int i = 0; i < px.length; i++)
      px[i] = 255 - (px[i] & 0xff);
    return px;
  }

  static Polyline poly(boolean close, int... xy)
  {
    Polyline p = new Polyline(4, false);
    // Pixel coordinates are shifted into 24.8 fixed point, so 8 becomes 2048.
    p.moveTo(xy[0] << 8, xy[1] << 8);
    for (int i = 2; i < xy.length; i += 2)
      p.lineTo(xy[i] << 8, xy[i + 1] << 8);
    if (close)
      p.close();
    return p;
  }

  /** A node of that shape with its bounds; filled black, or stroked black when width > 0. */
  static RenderResult node(Polyline p, int width, boolean antialias)
  {
    RenderResult n = new RenderResult();
    n.shape = p;
    // The bounds start as a zero-size box at the first point and grow by every point whose command
    // is not 5.
    n.shapeBounds = new Widget(p.xs[0], p.ys[0], p.xs[0], p.ys[0]);
    for (int i = 0; i < p.pointCount; i++)
      if (p.commands[i] != 5)
        n.shapeBounds.unionWith(new Widget(p.xs[i], p.ys[i]));
    // Width 0 gives a black fill with no border; any positive width gives a black stroke with no
    // fill.
    n.fill = (width > 0) ? Widget.EMPTY : BLACK;
    n.border = (width > 0) ? BLACK : Widget.EMPTY;
    // The stroke width uses the same 8-bit shift, so width 8 becomes 2048.
    n.strokeWidth = width << 8;
    n.antialias = antialias;
    return n;
  }

  static int at(int[] px, int x, int y) { return px[y * 64 + x]; }

  @Test
  public void drawsThroughTheTreeWithInheritedStylesAndTransform()
  {
    DrawList group = new DrawList();
    group.fill = new Widget(0xff0000ff);
    // The scale factors are in 16.16 (2 << 16 is 2.0) and the offsets in 24.8 (10 << 8 is 10
    // pixels), so the corner at 6 lands at 6 * 2 + 10 = 22.
    group.transform.selectedIndex = group.transform.scaleX = 2 << 16;
    group.transform.offsetX = group.transform.width = 10 << 8;
    RenderResult square = new RenderResult();
    square.shape = poly(true, 2, 2, 6, 2, 6, 6, 2, 6);
    square.shapeBounds = new Widget(2 << 8, 2 << 8, 6 << 8, 6 << 8);
    group.addChild(square, -1);
    int[] px = render(group);
    // scaled by 2 and moved by 10: (14,14) to (22,22), blue from the group
    assertArrayEquals(new int[] { 0xff0000ff, 0xff0000ff, -1, -1, -1 }, new int[] { at(px, 14, 14), at(px, 21, 21), at(px, 13, 18), at(px, 22, 18), at(px, 5, 5) });
  }

  @Test
  public void fillRulesAndSymmetry()
  {
    // A five-point star whose edges cross, so its inner pentagon around (31,22) is covered under
    // one rule and left empty under the other.
    Polyline star = poly(true, 32, 4, 43, 38, 14, 16, 50, 16, 21, 38);
    for (int mode = 0; mode < 4; mode++)
    {
      RenderResult n = node(star, 0, mode > 1);
      // Modes 0 and 2 use rule 1, where the centre comes out dark; modes 1 and 3 use rule 2, where
      // it comes out white. Modes 2 and 3 also antialias.
      n.width = 1 + (mode & 1);
      int[] px = draw(n);
      assertEquals("centre, rule " + n.width, (mode & 1) == 0 ? 255 : 0, at(px, 31, 22));
      // This pixel lies inside the top point, which is covered under both rules.
      assertEquals(255, at(px, 31, 10));
      // the star is symmetric about x = 32: so is its coverage, pixel by pixel
      for (int y = 0; y < 42; y++)
        for (int x = 0; x < 32; x++)
          assertEquals("mode " + mode + " at " + x + "," + y, at(px, x, y), at(px, 63 - x, y), 0x40);
    }
  }

  @Test
  public void edgesWithAndWithoutSupersampling()
  {
    for (int aa = 0; aa < 2; aa++)
    {
      int[] px = draw(node(poly(true, 8, 8, 24, 8, 24, 24, 8, 24), 0, aa == 1));
      assertArrayEquals(new int[] { 255, 255, 0, 0, 0 }, new int[] { at(px, 8, 8), at(px, 23, 23), at(px, 7, 16), at(px, 24, 16), at(px, 16, 24) });
      // A right triangle with a slanted side from (40,30) to (8,54). Its left column stays fully
      // dark except near the tip (y above 51). Partly covered pixels along the slope are counted.
      px = draw(node(poly(true, 8, 30, 40, 30, 8, 54), 0, aa == 1));
      int partial = 0;
      for (int y = 30; y < 54; y++)
      {
        assertTrue(at(px, 8, y) == 255 || y > 51);
        for (int x = 8; x < 41; x++)
          if ((at(px, x, y) > 0) && (at(px, x, y) < 255))
            partial++;
      }
      // More than 10 partial pixels are required with and without supersampling alike.
      assertTrue("antialias " + aa + ": " + partial, partial > 10);
    }
  }

  @Test
  public void strokeCapsAndJoinsWithoutGaps()
  {
    // An L-shaped open path, up from (12,50) to the corner (12,12) and then right to (52,12). It
    // is drawn at widths 8 and 12 with each of caps 1 to 3 (in top) and joins 1 to 3 (in height):
    // 18 cases.
    for (int w = 8; w <= 12; w += 4)
      for (int cap = 1; cap <= 3; cap++)
        for (int join = 1; join <= 3; join++)
        {
          RenderResult n = node(poly(false, 12, 50, 12, 12, 52, 12), w, true);
          n.top = cap;
          n.height = join;
          int[] px = draw(n);
          // For width 8, h is 4, so columns 8 to 15 and rows 8 to 15 must be solid along both
          // arms.
          int h = w / 2;
          String what = "width " + w + " cap " + cap + " join " + join;
          for (int i = 12 - h; i < 12 + h; i++)
          {
            for (int j = 12; j < 50; j++)
              assertEquals(what + " at " + i + "," + j, 255, at(px, i, j));
            for (int j = 12; j < 52; j++)
              assertEquals(what + " at " + j + "," + i, 255, at(px, j, i));
          }
          // outer corner: the miter fills it, the bevel cuts it, the round join rounds it
          int corner = at(px, 12 - h, 12 - h);
          // For h = 4 the diagonal offset is (8 + 2) / 3 = 3, so (9,9) is checked against the
          // corner (8,8). For h = 6 it is 14 / 3 = 4, giving (8,8) against (6,6).
          int diagonal = at(px, 12 - (2 * h + 2) / 3, 12 - (2 * h + 2) / 3);
          assertTrue(what + " " + corner + "/" + diagonal, (join == 1) ? (corner > 0xf0) : (join == 2) ? ((corner < 0x40) && (diagonal > 0x80)) : ((corner == 0) && (diagonal < 0x40)));
          // end at (52, 12): butt stops there, square goes on by half the width, round rounds off
          int past = at(px, 52, 12);
          // For h = 4 this is (55,15), the last pixel a square cap would still cover.
          int far = at(px, 52 + h - 1, 12 + h - 1);
          assertTrue(what + " " + past + "/" + far, (cap == 1) ? (past == 0) : (cap == 3) ? ((past == 255) && (far == 255)) : ((past > 0xf0) && (far < 0x40)));
        }
  }

  @Test
  public void flattensQuadraticAndCubicCurves()
  {
    Polyline quad = new Polyline(4, false);
    quad.moveTo(4 << 8, 60 << 8);
    // At t = 0.5 the curve's y is 0.25 * 60 + 0.5 * -20 + 0.25 * 60 = 20 at x = 32. So (32,24)
    // lies inside and (32,17) outside.
    quad.quadTo(32 << 8, -20 << 8, 60 << 8, 60 << 8);
    quad.close();
    for (int aa = 0; aa < 2; aa++)
    {
      int[] px = draw(node(quad, 0, aa == 1));
      assertArrayEquals(new int[] { 255, 255, 0, 0 }, new int[] { at(px, 32, 24), at(px, 20, 40), at(px, 32, 17), at(px, 6, 40) });
    }
    Polyline cubic = new Polyline(4, false);
    cubic.moveTo(4 << 8, 60 << 8);
    // At t = 0.5 this cubic reaches y = 0.125 * 60 + 0.375 * 4 + 0.375 * 4 + 0.125 * 60 = 18 at x
    // = 32. The stroke of width 4 therefore covers (32,17).
    cubic.curveTo(4 << 8, 4 << 8, 60 << 8, 4 << 8, 60 << 8, 60 << 8);
    int[] px = draw(node(cubic, 4, true));
    assertTrue(at(px, 32, 17) > 0xc0);
    assertTrue(at(px, 12, 28) > 0x80);
    assertTrue(at(px, 51, 28) > 0x80);
    // The path is stroked, not filled, so the pixels below and above the curve stay white.
    assertEquals(0, at(px, 32, 30));
    assertEquals(0, at(px, 32, 12));
  }

  @Test
  public void fixedPointTrigonometry()
  {
    // Angles are degrees in 24.8 and results are 16.16, where 65536 is 1.0. Thus 390 degrees wraps
    // to 30, giving 32768, and 210 gives -0.5.
    assertEquals(65536, TrigTable.fixedSin(90 << 8));
    assertEquals(32768, TrigTable.fixedSin(30 << 8));
    assertEquals(-32768, TrigTable.fixedSin(-30 << 8));
    assertEquals(-32768, TrigTable.fixedSin(210 << 8));
    assertEquals(32768, TrigTable.fixedSin(390 << 8));
    assertEquals(65536, TrigTable.fixedCos(0));
    assertEquals(32768, TrigTable.fixedCos(60 << 8));
    assertEquals(-65536, TrigTable.fixedCos(180 << 8));
    assertEquals(5 << 16, TrigTable.fixedHypot(3 << 16, -4 << 16), 8);
    assertEquals(5 << 16, TrigTable.fixedHypot(-4 << 16, 3 << 16), 8);
    // The square root of 2 in 16.16 is about 92682.
    assertEquals(92682, TrigTable.fixedHypot(1 << 16, 1 << 16), 8);
    assertEquals(0, TrigTable.fixedHypot(0, 0));
  }

  @Test
  public void transformsInvertAndMultiply()
  {
    Widget scale = new Widget(false, false, false);
    scale.selectedIndex = 2 << 16;
    scale.scaleX = 1 << 14;
    scale.offsetX = 3 << 16;
    scale.width = -5 << 16;
    Widget shear = new Widget(scale);
    shear.left = 1 << 15;
    shear.top = -3 << 14;
    for (Widget m : new Widget[] { scale, shear })
    {
      Widget p = new Widget(7 << 16, -2 << 16);
      m.applyTo(p);
      m.invertTransform().applyTo(p);
      assertEquals(7 << 16, p.selectedIndex, 32);
      assertEquals(-2 << 16, p.width, 32);
      Widget product = new Widget(m);
      product.multiplyBy(m.invertTransform());
      assertEquals(1 << 16, product.selectedIndex, 8);
      assertEquals(1 << 16, product.scaleX, 8);
      assertEquals(0, product.left, 8);
      assertEquals(0, product.top, 8);
      assertEquals(0, product.offsetX, 32);
      assertEquals(0, product.width, 32);
    }
    // multiplyBy applies this first, then the other: scale then move
    Widget move = new Widget(false, false, false);
    move.offsetX = 1 << 16;
    Widget m = new Widget(shear);
    m.multiplyBy(move);
    Widget p = new Widget(1 << 16, 1 << 16);
    m.applyTo(p);
    // With p = (1,1): x = 2 - 0.75 + 3 from the shear matrix, plus 1 from move, giving 5.25.
    // Likewise y = 0.5 + 0.25 - 5 = -4.25.
    assertEquals((2 << 16) - (3 << 14) + (3 << 16) + (1 << 16), p.selectedIndex);
    assertEquals((1 << 15) + (1 << 14) - (5 << 16), p.width);
  }

  @Test
  public void addChildInsertsAppendsAndGrows()
  {
    DrawList list = new DrawList();
    RenderResult[] r = { new RenderResult(), new RenderResult(), new RenderResult(), new RenderResult(), new RenderResult(), new RenderResult() };
    list.addChild(r[0], -1);
    list.addChild(r[1], 0);
    list.addChild(r[2], 1);
    // Index 5 is past the count of 3, and -2 is neither -1 nor a valid index. Neither call adds
    // r3, so its parent stays null.
    list.addChild(r[3], 5);
    list.addChild(r[3], -2);
    // Index 3 equals the count, so r4 goes to the end.
    list.addChild(r[4], 3);
    list.addChild(r[5], -1);
    assertEquals(5, list.count);
    // The array has grown past the five children it holds; the unused slots stay null.
    assertEquals(8, list.children.length);
    assertArrayEquals(new RenderResult[] { r[1], r[2], r[0], r[4], r[5], null, null, null }, list.children);
    assertSame(list, r[5].parent);
    assertNull(r[3].parent);
  }

  @Test
  public void stylesAreInheritedThroughTheParents()
  {
    TestHost.up();
    DrawList root = new DrawList(false);
    DrawList group = new DrawList();
    RenderResult leaf = new RenderResult();
    root.addChild(group, -1);
    group.addChild(leaf, -1);
    // A leaf with nothing set takes the root's defaults: rule 2, the root's fill, stroke width 256
    // (1 << 8), cap and join 1, and miter limit 1024 (4 << 8).
    assertEquals(2, leaf.getFillRule());
    assertSame(root.fill, leaf.getFill());
    assertSame(Widget.EMPTY, leaf.getBorder());
    assertEquals(256, leaf.getStrokeWidth());
    assertEquals(1, leaf.getLineCap());
    assertEquals(1, leaf.getLineJoin());
    assertEquals(1024, leaf.getMiterLimit());
    group.border = BLACK;
    group.strokeWidth = 768;
    // Setting top on the leaf changes only the leaf's cap; the group above still reports 1.
    leaf.top = 3;
    assertSame(BLACK, leaf.getBorder());
    assertEquals(768, leaf.getStrokeWidth());
    assertEquals(3, leaf.getLineCap());
    assertEquals(1, group.getLineCap());
    RenderResult alone = new RenderResult();
    // Without a parent DrawList, the defaults are rule 0 and no fill.
    assertEquals(0, alone.getFillRule());
    assertNull(alone.getFill());
  }
}

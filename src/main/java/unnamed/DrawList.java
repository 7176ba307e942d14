/*
 * Groups render nodes into an ordered list that draws them in turn and merges their visible
 * regions. Each added child gets this list as parent, so a child's style getter with an unset
 * value falls back to the list.
 */
package unnamed;

public class DrawList extends RenderResult
{
  public int count;
  public RenderResult[] children;

  public final void addChild(RenderResult child, int index)
  {
    // Index -1 appends; any other index outside 0 to count is dropped silently and the child is
    // not added.
    if ((index > this.count) || ((index < 0) && (index != -1)))
      return;
    if (this.count == this.children.length)
    {
      // A full array doubles, e.g. 4 slots become 8.
      RenderResult[] grown = new RenderResult[this.count * 2];
      System.arraycopy(this.children, 0, grown, 0, this.count);
      this.children = grown;
    }
    if ((index == -1) || (index == this.count))
    {
      this.children[(this.count++)] = child;
    }
    else
    {
      // Shifts the tail up one slot, e.g. inserting at 1 with count 3 moves entries 1 and 2 to 2
      // and 3.
      System.arraycopy(this.children, index, this.children, index + 1, this.count - index);
      this.children[index] = child;
      this.count += 1;
    }
    child.parent = this;
  }

  public final Widget getVisibleRegion()
  {
    // Rebuilt on every call, so the region reflects the children's current regions, skipping null
    // children and null regions.
    this.visibleRegion = new Widget(false, false, false, false, false);
    for (int i = 0; i < this.count; i++)
    {
      RenderResult child = this.children[i];
      if (child != null)
      {
        Widget childRegion = child.getVisibleRegion();
        if (childRegion != null)
          this.visibleRegion.unionWithBounds(childRegion);
      }
    }
    return this.visibleRegion;
  }

  public void draw(Widget graphics)
  {
    if ((this.count == 0) || (!this.active))
      return;
    for (int i = 0; i < this.count; i++)
    {
      RenderResult child = this.children[i];
      if (child != null)
        child.draw(graphics);
    }
  }

  /**
   * Sets defaults that children inherit through the getters: fill rule 2, opaque black fill
   * (-16777216 is 0xFF000000), stroke width 256, cap and join 1 and miter limit 1024.
   */
  public DrawList(boolean styled)
  {
    this.children = new RenderResult[4];
    this.width = 2;
    this.fill = new Widget(-16777216);
    this.border = Widget.EMPTY;
    this.strokeWidth = 256;
    this.top = 1;
    this.height = 1;
    this.area = 1024;
    Fonts.setFamily("Helvetica");
    this.transform = new Widget(false, false, false);
  }

  public DrawList()
  {
    this.children = new RenderResult[4];
  }
}

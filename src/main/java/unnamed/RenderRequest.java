package unnamed;

import java.util.Hashtable;

/**
 * The cache of vector-data entries, keyed by TileKey, and each entry of it. An entry's tile is what
 * goes into a tile request; the data the request brings makes the entry ready.
 */
public final class RenderRequest
{
  private final Hashtable entries;
  public final Tile tile;
  public long lastUsed;

  public RenderRequest()
  {
    this.entries = new Hashtable();
    this.tile = null;
  }

  private RenderRequest(TileKey key)
  {
    this.entries = null;
    this.tile = new Tile(key);
  }

  public synchronized RenderRequest find(TileKey key, boolean create)
  {
    RenderRequest entry = (RenderRequest)this.entries.get(key);
    if ((entry == null) && create)
    {
      entry = new RenderRequest(key);
      this.entries.put(key, entry);
    }
    return entry;
  }

  public synchronized void reset()
  {
    this.entries.clear();
  }

  public boolean isReady()
  {
    return this.tile.data != null;
  }

  /**
   * True while a newer request for the entry is out.
   */
  public boolean isPending()
  {
    return this.tile.busy;
  }

  public int getVersion()
  {
    return this.tile.version;
  }
}

/*
 * Keeps one list per name. Each list is loaded from the cached preferences on first request and
 * rewritten whole on each add, as a count byte followed by that many UTF strings; its methods are
 * synchronized.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Recently used addresses, newest first, kept in the preferences under the list's name.
 */
public final class RecentList
{
  private static final int MAX_ITEMS = 5;
  /**
   * Registry of lists by name; getInstance fills it, so each name has one shared list.
   */
  private static final Hashtable lists = new Hashtable();
  private final String name;
  private final Vector items = new Vector();

  private RecentList(String name)
  {
    this.name = name;
    DataInput input = ObserverHub.openCachedInput(name);
    // With no stored input the list starts empty; a read error keeps the entries read before it.
    if (input != null)
      try
      {
        for (int i = input.readUnsignedByte(); i > 0; i--)
          this.items.addElement(input.readUTF());
      }
      catch (IOException e)
      {
        Logger.log("RECENT", e);
      }
  }

  public static synchronized RecentList getInstance(String name)
  {
    RecentList list = (RecentList)lists.get(name);
    if (list == null)
    {
      list = new RecentList(name);
      lists.put(name, list);
    }
    return list;
  }

  /**
   * Moves the address to the front, dropping an earlier copy and the oldest past the bound.
   */
  public synchronized void add(String address)
  {
    // removeElement matches by equals, so re-adding an address moves it to the front; with five
    // stored, a sixth new one pushes the oldest out.
    this.items.removeElement(address);
    this.items.insertElementAt(address, 0);
    if (this.items.size() > MAX_ITEMS)
      this.items.setSize(MAX_ITEMS);
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      // The count never passes five, so one byte holds it, matching the unsigned read in the
      // constructor.
      output.writeByte(this.items.size());
      for (int i = 0; i < this.items.size(); i++)
        output.writeUTF((String)this.items.elementAt(i));
      ObserverHub.putPreference(this.name, bytes.toByteArray());
    }
    catch (IOException e)
    {
      Logger.log("RECENT", e);
    }
  }

  public synchronized String[] getItems()
  {
    String[] result = new String[this.items.size()];
    this.items.copyInto(result);
    return result;
  }

  public synchronized int size()
  {
    return this.items.size();
  }
}

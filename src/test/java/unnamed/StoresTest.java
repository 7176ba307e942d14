/*
 * Tests the record-store helpers: the preferences cache flushed into one record padded to 2000
 * bytes, and the rules for reading, saving and deleting stores that are missing, empty, open or
 * full. It also tests the stream, square-root and vector helpers. Setup flushes pending
 * preferences, deletes the Preferences store and drops the cache, so each test starts with nothing
 * stored or cached.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import javax.microedition.rms.RecordStore;
import org.junit.*;

public class StoresTest
{
  /** No preferences store and no cache: flushed, then dropped as unchanged. */
  @Before
  public void clean()
  {
    TestHost.up();
    ObserverHub.flush();
    ObserverHub.deleteStore("Preferences");
    ObserverHub.onOutOfMemory();
  }

  private static boolean listed(String name)
  {
    String[] names = RecordStore.listRecordStores();
    // listRecordStores gives null when no store exists, so a null list counts as not listed.
    return (names != null) && Arrays.asList(names).contains(name);
  }

  @Test
  public void preferencesAreFlushedOnExitIntoThe2000ByteRecord() throws Exception
  {
    Logger logger = TestHost.start();
    ObserverHub.putPreference("T1", new byte[] { 1, 2 });
    TestHost.command(logger, 4); // Exit
    ByteArrayOutputStream expected = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(expected);
    // The record holds an entry count, then each key in modified UTF-8 and its value with a short
    // length. Here that is 2 + 4 + 2 + 2 = 10 bytes, so 1990 zero bytes pad it to 2000.
    out.writeShort(1);
    out.writeUTF("T1");
    out.writeShort(2);
    out.write(new byte[] { 1, 2 });
    out.write(new byte[2000 - expected.size()]);
    assertArrayEquals(expected.toByteArray(), ObserverHub.readRecord("Preferences"));
    ObserverHub.onOutOfMemory(); // the unchanged cache is read again from the store
    DataInput in = ObserverHub.openCachedInput("T1");
    assertEquals(1, in.readByte());
    assertEquals(2, in.readByte());
  }

  @Test
  public void preferenceRules()
  {
    assertNull(ObserverHub.openCachedInput("a"));
    assertArrayEquals(new byte[2000], ObserverHub.readRecord("Preferences")); // the blank record
    byte[] a = { 1 };
    ObserverHub.putPreference("a", a);
    a[0] = 7; // kept by reference
    assertEquals(7, ObserverHub.getPreference("a")[0]);
    ObserverHub.flush();
    ObserverHub.deleteStore("Preferences");
    ObserverHub.flush(); // the changed flag was cleared: nothing to write
    assertFalse(listed("Preferences"));
    ObserverHub.putPreference("absent", null); // still marks the cache changed
    ObserverHub.flush();
    // Byte 1 is the low byte of the entry count: "a" is still stored, and the null given for
    // "absent" added no entry.
    assertEquals(1, ObserverHub.readRecord("Preferences")[1]);
    ObserverHub.putPreference("a", null);
    assertNull(ObserverHub.getPreference("a"));
    ObserverHub.putPreference("b", new byte[2100]);
    ObserverHub.flush(); // over 2000 bytes: no padding
    // The sum is the entry count, "b" as UTF with its 2-byte length prefix, the value's length and
    // then its 2100 bytes: 2107 in all.
    assertEquals(2 + 3 + 2 + 2100, ObserverHub.readRecord("Preferences").length);
    ObserverHub.putPreference("b", null);
    ObserverHub.flush();
  }

  @Test
  public void recordStoreRules() throws Exception
  {
    assertNull(ObserverHub.readRecord("T-none"));
    assertNull(ObserverHub.openRecordInput("T-none"));
    assertTrue(ObserverHub.deleteStore("T-none")); // a missing store counts as removed
    RecordStore.openRecordStore("T-empty", true).closeRecordStore();
    assertNull(ObserverHub.readRecord("T-empty"));
    assertFalse(listed("T-empty")); // an empty store is deleted

    int size = ObserverHub.saveRecord(new byte[] { 1, 2, 3 }, "T-a");
    RecordStore open = RecordStore.openRecordStore("T-a", false);
    // saveRecord gives the store's size in bytes on success, -1 while the store is held open and
    // -2 when it is full, as the asserts here show.
    assertEquals(open.getSize(), size);
    assertEquals(-1, ObserverHub.saveRecord(new byte[] { 9 }, "T-a")); // an open store cannot be replaced
    assertFalse(ObserverHub.deleteStore("T-a"));
    open.closeRecordStore();
    assertArrayEquals(new byte[] { 1, 2, 3 }, ObserverHub.readRecord("T-a"));
    ObserverHub.saveRecord(new byte[] { 4 }, "T-a");
    assertEquals(4, ObserverHub.openRecordInput("T-a").readByte());

    // MicroEmulator's memory store is full when a record is larger than the free heap
    int result = 0;
    // n starts one past the free heap and doubles until a save reports full; it stops before
    // passing Integer.MAX_VALUE, so the int cast stays in range.
    for (long n = Runtime.getRuntime().freeMemory() + 1; (result != -2) && (n < Integer.MAX_VALUE); n *= 2)
      result = ObserverHub.saveRecord(new byte[(int)n], "T-big");
    assertEquals(-2, result);
    assertFalse(listed("T-big")); // the half-made store is deleted

    ObserverHub.saveRecord(new byte[1], "U-kept");
    // Stores whose names start with T- go, while U-kept stays.
    ObserverHub.deleteStoresWithPrefix("T-");
    assertFalse(listed("T-a"));
    assertTrue(listed("U-kept"));
    ObserverHub.deleteStore("U-kept");
  }

  @Test
  public void skipSqrtAndCopyFollowTheirComments() throws Exception
  {
    byte[] bytes = new byte[5000];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte)i;
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
    ObserverHub.skipFully(in, 0);
    assertEquals(0, in.readByte());
    ObserverHub.skipFully(in, 4098); // more than one 2048-byte buffer
    // One byte read plus 4098 skipped leaves the stream at index 4099, whose byte is 4099 mod 256
    // = 3.
    assertEquals((byte)4099, in.readByte());
    try
    {
      ObserverHub.skipFully(in, -1);
      fail();
    }
    catch (IndexOutOfBoundsException e)
    {
      // expected
    }
    assertEquals(3, ObserverHub.floorSqrt(10, 0, 10));
    assertEquals(4, ObserverHub.floorSqrt(16, 0, 16));
    // The square root of 2^30 is exactly 2^15, so the result equals the cap.
    assertEquals(32768, ObserverHub.floorSqrt(1 << 30, 0, 1 << 30)); // hi capped at 32768
    Vector target = new Vector(Arrays.asList("x"));
    ObserverHub.copyElements(new Vector(Arrays.asList("a", "b", "c")), 1, target);
    // The elements from index 1 on are put ahead of the target's own, keeping their order.
    assertEquals(Arrays.asList("b", "c", "x"), target);
  }
}

/*
 * Keeps named byte records in MIDP record stores, one record per store, and layers a lazily loaded
 * preference table over them that is packed into a single store named "Preferences". Reads go
 * through readRecord and writes through writeRecord, both synchronized on the class. Preference
 * access holds prefsLock and first calls loadCache, so the table is filled from the store on first
 * use. Changes stay in memory until flush writes the whole table back. The class also tells
 * registered listeners about low memory and offers small stream, vector and integer helpers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ObserverHub
{
    /**
     * Listeners told by onOutOfMemory; kept in registration order.
     */
    private static final Vector vObservers = new Vector();

    /**
     * Guards cachedPrefs and cachedPrefsChanged; loadCache, putPreference, getPreference, flush
     * and onOutOfMemory all take it.
     */
    private static final Object prefsLock = new Object();

    // cached preferences and whether they differ from the record store
    private static Hashtable    cachedPrefs         = null;

    /**
     * Set by putPreference and cleared only by flush or a fresh load; while it is true,
     * onOutOfMemory keeps the table in memory.
     */
    private static boolean      cachedPrefsChanged  = false;

    /**
     * Returns null when the store is missing, empty or unreadable, as readRecord does.
     */
    public static synchronized DataInput openRecordInput(String recordName)
    {
        byte[] arrBytes = readRecord(recordName);
        if (arrBytes == null)
        {
            return null;
        } else
        {
            return new DataInputStream(new ByteArrayInputStream(arrBytes));
        }
    }

    /**
     * Serves bytes from the in-memory table, so a value set by putPreference is visible here
     * before flush runs.
     */
    public static DataInput openCachedInput(String recordName)
    {
        byte[] arrBytes = getPreference(recordName);
        if (arrBytes == null)
        {
            return null;
        } else
        {
            return new DataInputStream(new ByteArrayInputStream(arrBytes));
        }
    }

    // writes changed preferences back into the record store
    public static void flush()
    {
        synchronized (prefsLock)
        {
            // With no pending change the store already matches the table, so nothing is written.
            if (!cachedPrefsChanged)
                return;

            try
            {
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(
                        2000);
                DataOutput dataoutput = new DataOutputStream(
                        bytearrayoutputstream);

                // entry count, then name, length and bytes of each entry
                dataoutput.writeShort(cachedPrefs.size());
                for (Enumeration keys = cachedPrefs.keys(); keys
                        .hasMoreElements();)
                {
                    String keyName = (String) keys.nextElement();
                    byte[] arrBytes = (byte[]) cachedPrefs.get(keyName);
                    dataoutput.writeUTF(keyName);
                    dataoutput.writeShort(arrBytes.length);
                    dataoutput.write(arrBytes);
                }

                int bytesize = bytearrayoutputstream.size();
                // Short output is zero-padded to 2000 bytes. loadCache reads the leading count and
                // ignores the padding, so a 10-byte payload is stored as 2000 bytes and still
                // loads correctly.
                if (bytesize < 2000)
                {
                    byte[] pad = new byte[2000 - bytesize];
                    bytearrayoutputstream.write(pad);
                }

                // writing to record store
                saveRecord(bytearrayoutputstream.toByteArray(),
                        "Preferences");
            } catch (IOException e)
            {
                Logger.log("FLASH", e);
            }
            // The flag is cleared even after an IOException, so a failed write is not retried
            // until another putPreference.
            cachedPrefsChanged = false;
        }
    }

    private static void loadCache()
    {
        synchronized (prefsLock)
        {
            if (cachedPrefs == null)
            {
                // The table is created before reading, so a read that fails partway still leaves
                // the entries read up to that point.
                cachedPrefs = new Hashtable();
                DataInput datainput = openRecordInput("Preferences");
                if (datainput == null)
                {
                    // A missing store is created as 2000 zero bytes, which a later load reads as
                    // an entry count of 0.
                    byte[] cleared = new byte[2000];
                    saveRecord(cleared, "Preferences");
                } else
                {
                    try
                    {
                        int items = datainput.readUnsignedShort();
                        for (int i = 0; i < items; i++)
                        {
                            String name = datainput.readUTF();
                            int value = datainput.readUnsignedShort();
                            byte[] data = new byte[value];
                            datainput.readFully(data);
                            cachedPrefs.put(name, data);
                        }

                    } catch (IOException e)
                    {
                        Logger.log("FLASH", e);
                    }
                }
                cachedPrefsChanged = false;
            }
        }
    }

    private static void removeRecordStore(String recordName)
            throws RecordStoreException
    {
        try
        {
            // A store that does not exist counts as already removed; other store errors reach the
            // caller.
            RecordStore.deleteRecordStore(recordName);
        } catch (RecordStoreNotFoundException e)
        {
            return;
        }
    }

    public static void putPreference(String recordName, byte[] arrBytes)
    {
        synchronized (prefsLock)
        {
            loadCache();
            // The table is marked changed on every call, even if the value is equal or the key was
            // absent.
            cachedPrefsChanged = true;
            // A null array deletes the entry instead of storing null, which Hashtable does not
            // allow.
            if (arrBytes == null)
            {
                cachedPrefs.remove(recordName);
            } else
            {
                cachedPrefs.put(recordName, arrBytes);
            }
        }
    }

    public static void addListener(LinkListener linklistener)
    {
        vObservers.addElement(linklistener);
    }

    public static void removeListener(LinkListener linklistener)
    {
        vObservers.removeElement(linklistener);
    }

    // deletes every record store whose name starts with the given prefix
    public static void deleteStoresWithPrefix(String prefix)
    {
        String[] stores = RecordStore.listRecordStores();
        // Each matching name goes through deleteStore, so a failed delete is logged and the loop
        // moves on.
        if (stores != null)
        {
            for (int i = 0; i < stores.length; i++)
            {
                String name = stores[i];
                if (name.startsWith(prefix))
                    deleteStore(name);
            }

        }
    }

    public static byte[] getPreference(String recordName)
    {
        synchronized (prefsLock)
        {
            loadCache();
            return (byte[]) cachedPrefs.get(recordName);
        }
    }

    // this function notifies all observers about the state OutOfMemory
    public static void onOutOfMemory()
    {
        System.err.println("OutOfMemory");
        synchronized (prefsLock)
        {
            // Unsaved changes are kept. Otherwise the table is dropped, and the next preference
            // access reloads it from the store.
            if (!cachedPrefsChanged)
                cachedPrefs = null;
        }
        // The loop indexes vObservers on each pass, so listeners added during the loop are also
        // called.
        for (int i = 0; i < vObservers.size(); i++)
            ((LinkListener) vObservers.elementAt(i)).onLowMemory();

    }

    /**
     * Returns the store size from writeRecord on success, -2 when the store is full, and -1 on any
     * other record store error.
     */
    public static int saveRecord(byte[] bytes, String recordName)
    {
        try
        {
            return writeRecord(bytes, recordName);
        } catch (RecordStoreFullException recordstorefullexception)
        {
            Logger.log(recordName, recordstorefullexception);
            return -2;
        } catch (RecordStoreException recordstoreexception)
        {
            Logger.log(recordName, recordstoreexception);
        }
        return -1;
    }

    /**
     * Returns true when the store was deleted or did not exist.
     */
    public static boolean deleteStore(String recordStoreName)
    {
        try
        {
            removeRecordStore(recordStoreName);
            return true;
        } catch (RecordStoreException recordstoreexception)
        {
            Logger.log(recordStoreName, recordstoreexception);
            return false;
        }
    }

    // inserts the elements of source from index i on, in order, at the front
    // of target
    public static void copyElements(Vector source, int i, Vector target)
    {
        synchronized (target)
        {
            // Each element goes to position j - i, so the copied run keeps its order ahead of the
            // old contents. For example, source [a,b,c] with i=1 and target [x] gives [b,c,x].
            for (int j = i; j < source.size(); j++)
                target.insertElementAt(source.elementAt(j), j - i);

        }
    }

    // integer square root of n by binary search between lo and hi
    public static int floorSqrt(int n, int lo, int hi)
    {
        // Capping hi at 32768 keeps i2 * i2 within int range, since 32768 squared is 2^30.
        hi = Math.min(hi, 32768);
        int i2 = (lo + hi) / 2;
        do
        {
            int j = i2;
            if (hi - lo <= 1)
            {
                if (i2 * i2 == n)
                    return i2;
                else
                    return lo;
            }
            // Trace for n=10, lo=0, hi=10: i2 takes the values 5, 2, 4, 3, 4. The range closes at
            // lo=3, hi=4, and since 4*4 is not 10 the method returns 3.
            int k = n - i2 * i2;
            if (k > 0)
            {
                lo = i2;
                // Rounding up here lets i2 reach hi when lo and hi are adjacent.
                i2 = (i2 + hi + 1) / 2;
            } else if (k < 0)
            {
                hi = i2;
                i2 = (lo + i2) / 2;
            } else
            {
                return j;
            }
        } while (true);
    }

    public static void skipFully(DataInput datainput, int i)
            throws IOException
    {
        if (i >= 0)
        {
            // The buffer holds at most 2048 bytes, so skipping 5000 reads 2048, 2048 and 904. A
            // count of 0 reads nothing.
            byte buffer[] = new byte[Math.min(2048, i)];
            while (i > 0)
            {
                int k = Math.min(i, buffer.length);
                i -= k;
                datainput.readFully(buffer, 0, k);
            }

            return;
        } else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    // serializes the error description and hands it to the logger
    public static void logError(Logger logger, String s, java.lang.Exception exception)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            // The payload is three UTF strings: the caller's text, the exception class, and the
            // exception's toString. It is sent with type 8.
            dataoutputstream.writeUTF(s);
            dataoutputstream.writeUTF(exception.getClass().toString());
            dataoutputstream.writeUTF(exception.toString());
        } catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
        logger.send(8, bytearrayoutputstream.toByteArray(), true);
    }

    // records are written into the store here
    public synchronized static int writeRecord(byte[] arrBytes,
            String recordName) throws RecordStoreException
    {
        if (arrBytes == null)
            arrBytes = new byte[0];
        // Deleting the store first leaves the new bytes as its only record, which is the one
        // readRecord fetches as record 1.
        removeRecordStore(recordName);
        RecordStore recordstore = RecordStore.openRecordStore(recordName, true);
        int recordSize = -1;
        try
        {
            recordstore.addRecord(arrBytes, 0, arrBytes.length);
            // The result is the whole store's size from getSize, not the record's length.
            recordSize = recordstore.getSize();
        } finally
        {
            try
            {
                recordstore.closeRecordStore();
            } finally
            {
                // If addRecord or getSize threw, recordSize is still -1, so the half-written store
                // is deleted as the exception propagates.
                if (recordSize < 0)
                    deleteStore(recordName);
            }
        }
        return recordSize;
    }

    public synchronized static byte[] readRecord(String recordName)
    {
        byte[] arrBytes = null;
        boolean flag = true;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(recordName,
                    false);
            try
            {
                if (recordstore.getNumRecords() > 0)
                {
                    // Only record 1 is read; a store with no records yields null.
                    arrBytes = recordstore.getRecord(1);
                }
            } finally
            {
                recordstore.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e)
        {
            flag = false;
        } catch (RecordStoreException recordstoreexception)
        {
            Logger.log(recordName, recordstoreexception);
            arrBytes = null;
        }
        // A store that exists but gave no bytes, because it was empty or raised an error, is
        // deleted. A missing store is left alone.
        if (arrBytes == null && flag)
            deleteStore(recordName);
        return arrBytes;
    }
}

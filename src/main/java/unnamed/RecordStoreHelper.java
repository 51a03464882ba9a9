/*
 * Wraps a single MIDP RecordStore: openStore opens or creates it by name and must come first,
 * since the record methods act on the held store. Reads and updates always use record 1, while
 * appendRecord adds new records. The record methods catch store exceptions and report them as
 * false, -1, 0 or null.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper
{
    private RecordStore store;
    private String storeName;
    
    public RecordStoreHelper() {
        super();
        this.store = null;
        this.storeName = null;
    }
    
    // returns true only when the store had to be created
    public final boolean openStore(final String name) {
        // Asking again for the store already open does nothing; a different name closes the
        // current store first.
        if (this.store != null) {
            if (name.equals(this.storeName)) {
                return false;
            }
            this.closeStore();
        }
        try {
            // Opening without create first tells an existing store apart from a new one; creation
            // is tried only if that fails.
            this.store = RecordStore.openRecordStore(name, false);
            this.storeName = name;
            return false;
        }
        catch (Exception ex) {
            try {
                this.store = RecordStore.openRecordStore(name, true);
                this.storeName = name;
                return true;
            }
            catch (Exception ex2) {
                // If creation also fails, the helper holds no store and returns false, the same
                // result as opening an existing store.
                this.store = null;
                return false;
            }
        }
    }
    
    /**
     * The finally block drops the reference even when closing throws, so a failed close returns
     * false but still leaves no store held.
     */
    public final boolean closeStore() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            }
            catch (Exception ex) {
                return false;
            }
            finally {
                this.store = null;
            }
        }
        return true;
    }
    
    /**
     * A store that does not exist counts as deleted; any other failure returns false.
     */
    public static boolean deleteStore(final String name) {
        boolean b;
        try {
            RecordStore.deleteRecordStore(name);
            b = true;
        }
        catch (RecordStoreNotFoundException ex) {
            b = true;
        }
        catch (RecordStoreException ex2) {
            b = false;
        }
        catch (Exception ex3) {
            b = false;
        }
        return b;
    }
    
    // writes record 1, whatever recordId says
    public final boolean updateRecord(final byte[] data, final int recordId) {
        // Any failure, including having no open store, returns false.
        boolean b;
        try {
            this.store.setRecord(1, data, 0, data.length);
            b = true;
        }
        catch (RecordStoreNotOpenException ex) {
            b = false;
        }
        catch (InvalidRecordIDException ex2) {
            b = false;
        }
        catch (RecordStoreFullException ex3) {
            b = false;
        }
        catch (SecurityException ex4) {
            b = false;
        }
        catch (RecordStoreException ex5) {
            b = false;
        }
        catch (Exception ex6) {
            b = false;
        }
        return b;
    }
    
    /**
     * Returns the new record's ID from the store, or -1 on any failure, including when no store is
     * open.
     */
    public final int appendRecord(final byte[] data) {
        int recordId;
        try {
            recordId = this.store.addRecord(data, 0, data.length);
        }
        catch (RecordStoreNotOpenException ex) {
            recordId = -1;
        }
        catch (RecordStoreFullException ex2) {
            recordId = -1;
        }
        catch (SecurityException ex3) {
            recordId = -1;
        }
        catch (RecordStoreException ex4) {
            recordId = -1;
        }
        catch (Exception ex5) {
            recordId = -1;
        }
        return recordId;
    }
    
    /**
     * Returns 0 for an empty store, when no store is held, and when the count fails.
     */
    public final int recordCount() {
        if (this.store == null) {
            return 0;
        }
        try {
            return this.store.getNumRecords();
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    // reads record 1, whatever recordId says
    public final byte[] readRecord(final int recordId) {
        // Returns null when no store is held, record 1 does not exist or the read fails.
        if (this.store == null) {
            return null;
        }
        try {
            return this.store.getRecord(1);
        }
        catch (RecordStoreNotOpenException ex) {
            return null;
        }
        catch (InvalidRecordIDException ex2) {
            return null;
        }
        catch (RecordStoreException ex3) {
            return null;
        }
    }
}

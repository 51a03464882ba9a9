/*
 * Maps non-null keys to non-null values with separate chaining, where each bucket holds a singly
 * linked list of HashEntry nodes. put, get and remove pick a bucket from the key's hashCode, then
 * walk that chain comparing keys with equals. put checks the load before each insert and calls
 * rehash to enlarge the table. size counts entries across all chains so keys() and the values
 * array can be sized exactly. Because null values are refused, a null from get or remove means the
 * key is absent.
 */
package unnamed;

public final class HashMap
{
    private final int loadFactorPercent;
    private HashEntry[] buckets;
    private final boolean isPowerOfTwo;
    private int size;
    
    public HashMap() {
        this(16, 75);
    }
    
    private HashMap(final int n, final int n2) {
        int n3;
        // Whatever the arguments, the table has 21 buckets; this loop stops at 32, the first power
        // of two not below 21, so isPowerOfTwo is false, indexes use modulo and rehash grows to
        // 2n-1 buckets.
        for (n3 = 1; 21 > n3; n3 <<= 1) {}
        this.isPowerOfTwo = (n3 == 21);
        this.buckets = new HashEntry[21];
        this.loadFactorPercent = 75;
    }
    
    public final Object put(final Object o, final Object o2) {
        if (o == null || o2 == null) {
            throw new IllegalArgumentException(new StringBuffer().append("HashMap cannot accept null key [").append(o).append("] or value [").append(o2).append("].").toString());
        }
        // Checked before inserting, even when the key already exists: with 21 buckets, a put made
        // while 16 entries are stored gives 1600/21 = 76 > 75 and grows the table to 41 buckets,
        // while at 15 entries 1500/21 = 71 does not.
        if (this.size * 100 / this.buckets.length > this.loadFactorPercent) {
            this.rehash();
        }
        final int hashCode = o.hashCode();
        int n;
        // Clearing the sign bit keeps the index non-negative for negative hash codes; e.g. hash 44
        // with 21 buckets lands in bucket 44 % 21 = 2.
        if (this.isPowerOfTwo) {
            n = ((hashCode & Integer.MAX_VALUE) & this.buckets.length - 1);
        }
        else {
            n = ((hashCode & Integer.MAX_VALUE) % this.buckets.length);
        }
        HashEntry hashEntry;
        if ((hashEntry = this.buckets[n]) == null) {
            final HashEntry hashEntry2 = new HashEntry(hashCode, o, o2);
            this.buckets[n] = hashEntry2;
            ++this.size;
            return null;
        }
        // next trails the walk so that, if no key matches, the new entry is linked after the last
        // node and size grows; a match only swaps the value and returns the old one.
        HashEntry next = null;
        do {
            if (hashEntry.key.equals(o)) {
                final Object value = hashEntry.value;
                hashEntry.value = o2;
                return value;
            }
            next = hashEntry;
        } while ((hashEntry = hashEntry.next) != null);
        next.next = new HashEntry(hashCode, o, o2);
        ++this.size;
        return null;
    }
    
    public final Object get(final Object o) {
        if (o == null) {
            throw new IllegalArgumentException();
        }
        int n;
        if (this.isPowerOfTwo) {
            n = ((o.hashCode() & Integer.MAX_VALUE) & this.buckets.length - 1);
        }
        else {
            n = ((o.hashCode() & Integer.MAX_VALUE) % this.buckets.length);
        }
        HashEntry hashEntry;
        if ((hashEntry = this.buckets[n]) == null) {
            return null;
        }
        do {
            if (hashEntry.key.equals(o)) {
                return hashEntry.value;
            }
        } while ((hashEntry = hashEntry.next) != null);
        return null;
    }
    
    public final Object remove(final Object o) {
        if (o == null) {
            throw new IllegalArgumentException();
        }
        int n;
        if (this.isPowerOfTwo) {
            n = ((o.hashCode() & Integer.MAX_VALUE) & this.buckets.length - 1);
        }
        else {
            n = ((o.hashCode() & Integer.MAX_VALUE) % this.buckets.length);
        }
        HashEntry hashEntry;
        if ((hashEntry = this.buckets[n]) == null) {
            return null;
        }
        HashEntry next = null;
        do {
            if (hashEntry.key.equals(o)) {
                // A match at the head has no predecessor, so the bucket slot itself is moved to
                // the following node.
                if (next == null) {
                    this.buckets[n] = hashEntry.next;
                }
                else {
                    next.next = hashEntry.next;
                }
                --this.size;
                return hashEntry.value;
            }
            next = hashEntry;
        } while ((hashEntry = hashEntry.next) != null);
        return null;
    }
    
    public final int size() {
        return this.size;
    }
    
    /**
     * Works because values are never null, so a null from get can only mean the key is absent.
     */
    public final boolean containsKey(final Object o) {
        return this.get(o) != null;
    }
    
    /**
     * Empties every chain but keeps the current bucket array, so a table that has grown stays at
     * its larger size.
     */
    public final void clear() {
        for (int i = 0; i < this.buckets.length; ++i) {
            this.buckets[i] = null;
        }
        this.size = 0;
    }
    
    /**
     * Fills an array of exactly size slots in bucket order, then chain order, the same order
     * keys() uses, so the two arrays line up index by index.
     */
    private Object[] valuesArray() {
        final Object[] array = new Object[this.size];
        int n = 0;
        for (int i = 0; i < this.buckets.length; ++i) {
            for (HashEntry hashEntry = this.buckets[i]; hashEntry != null; hashEntry = hashEntry.next) {
                array[n] = hashEntry.value;
                ++n;
            }
        }
        return array;
    }
    
    public final Object[] keys() {
        final Object[] array = new Object[this.size];
        int n = 0;
        for (int i = 0; i < this.buckets.length; ++i) {
            for (HashEntry hashEntry = this.buckets[i]; hashEntry != null; hashEntry = hashEntry.next) {
                array[n] = hashEntry.key;
                ++n;
            }
        }
        return array;
    }
    
    /**
     * Lists the values only, one per line, between braces; 23 characters per entry is just the
     * starting buffer size.
     */
    public final String toString() {
        final StringBuffer sb = new StringBuffer(this.size * 23);
        sb.append(super.toString()).append("{\n");
        final Object[] valuesArray = this.valuesArray();
        for (int i = 0; i < valuesArray.length; ++i) {
            sb.append(valuesArray[i]);
            sb.append('\n');
        }
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * Relinks the existing entries into a larger array using their stored hashes; from 21 buckets
     * the new length is 41.
     */
    private void rehash() {
        int n;
        if (this.isPowerOfTwo) {
            n = this.buckets.length << 1;
        }
        else {
            n = (this.buckets.length << 1) - 1;
        }
        final HashEntry[] array = new HashEntry[n];
        for (int i = 0; i < this.buckets.length; ++i) {
            HashEntry hashEntry = this.buckets[i];
            while (hashEntry != null) {
                int n2;
                if (this.isPowerOfTwo) {
                    n2 = ((hashEntry.hash & Integer.MAX_VALUE) & n - 1);
                }
                else {
                    n2 = ((hashEntry.hash & Integer.MAX_VALUE) % n);
                }
                HashEntry next;
                if ((next = array[n2]) == null) {
                    array[n2] = hashEntry;
                }
                else {
                    while (next.next != null) {
                        next = next.next;
                    }
                    next.next = hashEntry;
                }
                // The successor is read before the moved entry's next is cleared; clearing it
                // stops the entry dragging its old chain into the new bucket.
                final HashEntry hashEntry2 = hashEntry;
                hashEntry = hashEntry.next;
                hashEntry2.next = null;
            }
        }
        this.buckets = array;
    }
}

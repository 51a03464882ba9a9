/*
 * Keeps an ordered, growable list of object references in an array, with count marking how many
 * leading slots are in use. add and insertAt enlarge the array by growthPercent when it is full.
 * Removals shift later elements left and null the freed slot. Reads with an index outside
 * 0..count-1 return null rather than throwing.
 */
package unnamed;

public final class ObjectList
{
    private Object[] items;
    /**
     * Percentage of the current capacity that each grow adds; the default constructors use 75.
     */
    private int growthPercent;
    private int count;
    
    public ObjectList() {
        this(10, 75);
    }
    
    public ObjectList(final int capacity) {
        this(capacity, 75);
    }
    
    public ObjectList(final int capacity, final int growthPercent) {
        super();
        this.items = new Object[capacity];
        this.growthPercent = growthPercent;
    }
    
    public final int size() {
        return this.count;
    }
    
    /**
     * Calls equals on each stored element, so elements ahead of a match are expected to be
     * non-null; a null argument simply returns false.
     */
    public final boolean contains(final Object o) {
        if (o == null) {
            return false;
        }
        for (int i = 0; i < this.count; ++i) {
            if (this.items[i].equals(o)) {
                return true;
            }
        }
        return false;
    }
    
    public final int indexOf(final Object o) {
        if (o == null) {
            return -1;
        }
        for (int i = 0; i < this.count; ++i) {
            if (this.items[i].equals(o)) {
                return i;
            }
        }
        return -1;
    }
    
    public final Object get(final int n) {
        if (n >= 0 && n < this.count) {
            return this.items[n];
        }
        return null;
    }
    
    public final Object first() {
        if (this.count > 0) {
            return this.items[0];
        }
        return null;
    }
    
    public final Object last() {
        if (this.count > 0) {
            return this.items[this.count - 1];
        }
        return null;
    }
    
    /**
     * Elements after n move down one place, and nulling the old last slot drops the list's
     * reference to the moved-out element.
     */
    public final Object removeAt(final int n) {
        if (n >= 0 && n < this.count) {
            final Object o = this.items[n];
            for (int i = n + 1; i < this.count; ++i) {
                this.items[i - 1] = this.items[i];
            }
            this.items[--this.count] = null;
            return o;
        }
        return null;
    }
    
    public final boolean remove(final Object o) {
        if (o == null) {
            return false;
        }
        int n = -1;
        for (int n2 = 0; n2 < this.count; ++n2) {
            if (this.items[n2].equals(o)) {
                n = n2;
                break;
            }
        }
        if (n == -1) {
            return false;
        }
        for (int i = n + 1; i < this.count; ++i) {
            this.items[i - 1] = this.items[i];
        }
        this.items[--this.count] = null;
        return true;
    }
    
    public final void clear() {
        for (int i = 0; i < this.count; ++i) {
            this.items[i] = null;
        }
        this.count = 0;
    }
    
    public final void add(final Object o) {
        if (this.count >= this.items.length) {
            this.grow();
        }
        this.items[this.count] = o;
        ++this.count;
    }
    
    /**
     * A null element or an index outside 0..count is ignored without notice; n equal to count
     * appends at the end.
     */
    public final void insertAt(final int n, final Object o) {
        if (o == null) {
            return;
        }
        if (n < 0 || n > this.count) {
            return;
        }
        if (this.count >= this.items.length) {
            this.grow();
        }
        // Copies from the end backwards so each element is moved before its slot is overwritten.
        for (int i = this.count; i > n; --i) {
            this.items[i] = this.items[i - 1];
        }
        this.items[n] = o;
        ++this.count;
    }
    
    public final Object setAt(final int n, final Object o) {
        if (n >= 0 && n < this.count) {
            final Object o2 = this.items[n];
            this.items[n] = o;
            return o2;
        }
        return null;
    }
    
    public final String toString() {
        final StringBuffer sb = new StringBuffer(this.count * 23);
        sb.append(super.toString()).append("{\n");
        for (int i = 0; i < this.count; ++i) {
            sb.append(this.items[i]);
            sb.append('\n');
        }
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * array must hold at least size() slots or System.arraycopy throws; slots beyond size() are
     * left as they were.
     */
    public final Object[] toArray(final Object[] array) {
        System.arraycopy(this.items, 0, array, 0, this.count);
        return array;
    }
    
    /**
     * Grows by growthPercent of the current length: with 75, 10 becomes 17, then 29; for lengths 0
     * and 1 the integer division adds nothing, so one slot is added instead.
     */
    private void grow() {
        final int length = this.items.length;
        int capacity;
        if ((capacity = length + length * this.growthPercent / 100) == length) {
            ++capacity;
        }
        final Object[] array = new Object[capacity];
        System.arraycopy(this.items, 0, array, 0, this.count);
        this.items = array;
    }
    
    /**
     * Returns the backing array itself, whose length is the capacity rather than size(); writes
     * through it change the list.
     */
    public final Object[] getItems() {
        return this.items;
    }
    
    /**
     * When the combined count exceeds capacity, the new array is sized exactly to it, so the next
     * add grows again; elements are shared by reference with list.
     */
    public final void addAll(final ObjectList list) {
        final int n = this.count + list.count;
        if (n > this.items.length) {
            final Object[] items = new Object[n];
            System.arraycopy(this.items, 0, items, 0, this.count);
            System.arraycopy(list.items, 0, items, this.count, list.count);
            this.items = items;
        }
        else {
            System.arraycopy(list.items, 0, this.items, this.count, list.count);
        }
        this.count = n;
    }
}

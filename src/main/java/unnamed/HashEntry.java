/*
 * One node of a HashMap bucket chain, keeping the key's hash so that rehash need not call hashCode
 * again.
 */
package unnamed;

final class HashEntry
{
    public final Object key;
    public final int hash;
    public Object value;
    public HashEntry next;
    
    public HashEntry(final int hash, final Object key, final Object value) {
        super();
        this.hash = hash;
        this.key = key;
        this.value = value;
    }
}

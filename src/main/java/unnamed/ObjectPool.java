/*
 * Singleton pool of reusable screens and items, one fixed-size array per kind. take pops slot 0 of
 * the array chosen by a type code and shifts the rest down; release picks the array from the
 * screen mode or item type and fills the first empty slot, so filled slots stay contiguous from
 * index 0. take and release use different codes: an item of type 3 is released into hyperlinks and
 * taken back with code 7, and a screen of mode 1 is taken back with code 0. reset discards the
 * whole pool.
 */
package unnamed;

/**
 * 对象池单例
 * 缓存并复用界面对象
 */
public final class ObjectPool {
    // 容器对象缓存
    private ContainerScreen[] pageScreens;
    // 表单项缓存
    private Item[] labels;
    private Item[] tableViews;
    private Item[] hyperlinks;
    private Item[] scrollItems;
    private Item[] stringItems;
    private ContainerScreen[] tabScreens;
    private Item[] itemsKind6;
    private Item[] simpleTables;
    private Item[] textEditors;
    private static ObjectPool instance = null;

    private ObjectPool() {
        // Capacities are 3 page screens, 10 hyperlinks, 10 string items and 5 of each other kind;
        // objects beyond capacity are not pooled.
        this.pageScreens = new ContainerScreen[3];
        labels = new Item[5];
        tableViews = new Item[5];
        hyperlinks = new Item[10];
        scrollItems = new Item[5];
        stringItems = new Item[10];
        tabScreens = new ContainerScreen[5];
        itemsKind6 = new Item[5];
        simpleTables = new Item[5];
        textEditors = new Item[5];
    }

    /**
     * 获取单例实例
     */
    public static ObjectPool getInstance() {
        if (instance == null) {
            instance = new ObjectPool();
        }
        return instance;
    }

    /**
     * 从池中取出对象
     */
    public final Object take(byte type) {
        Object result = null;
        // Codes 1, 2, 4, 5 or above 13 return null, as does an empty array, because its slot 0 is
        // null.
        switch (type) {
            case 0:
                result = pop(pageScreens);
                break;
            case 3:
                result = pop(this.labels);
                break;
            case 6:
                result = pop(this.tableViews);
                break;
            case 7:
                result = pop(this.hyperlinks);
                break;
            case 8:
                result = pop(this.scrollItems);
                break;
            case 9:
                result = pop(this.stringItems);
                break;
            case 10:
                result = pop(this.tabScreens);
                break;
            case 11:
                result = pop(this.itemsKind6);
                break;
            case 12:
                result = pop(this.simpleTables);
                break;
            case 13:
                result = pop(this.textEditors);
        }
        return result;
    }

    /**
     * 回收对象数组
     */
    public final void releaseItems(Item[] items) {
        // Null elements pass through release without effect, since they match neither type check.
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                release(items[i]);
            }
        }
    }

    /**
     * 重置实例
     */
    public static void reset() {
        // The next getInstance builds an empty pool, so objects held only by the old instance are
        // no longer reused.
        instance = null;
    }

    /**
     * 将对象放回池中
     */
    public final void release(Object obj) {
        Object[] slots = null;

        // 根据类型确定目标容器
        if (obj instanceof ScrollableScreen) {
            ScrollableScreen screen = (ScrollableScreen) obj;
            switch (screen.mode) {
                case 1:
                    slots = this.pageScreens;
                    break;
                case 2:
                    slots = this.tabScreens;
                    break;
                default:
                    slots = null;
            }
        } else if (obj instanceof Item) {
            Item item = (Item) obj;
            switch (item.itemType) {
                case 1:
                    slots = this.labels;
                    break;
                case 2:
                    slots = this.tableViews;
                    break;
                case 3:
                    slots = this.hyperlinks;
                    break;
                case 4:
                    slots = this.scrollItems;
                    break;
                case 5:
                    slots = this.stringItems;
                    break;
                case 6:
                    slots = this.itemsKind6;
                    break;
                case 7:
                    slots = this.simpleTables;
                    break;
                case 8:
                    slots = this.textEditors;
                    break;
                default:
                    slots = null;
            }
        }


        if (slots != null) {
            if (slots == null || obj == null) {
                return;
            }

            // When every slot is full the object is simply not stored.
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    slots[i] = obj;
                    return;
                }
            }

        }
    }

    /**
     * 从数组中取出元素
     */
    private static Object pop(Object[] slots) {
        // Shifting left keeps entries contiguous: [a, b, null] returns a and leaves [b, null,
        // null].
        Object first = slots[0];
        slots[0] = null;
        if (slots.length > 1) {
            System.arraycopy(slots, 1, slots, 0, slots.length - 1);
            slots[slots.length - 1] = null;
        }
        return first;
    }
}

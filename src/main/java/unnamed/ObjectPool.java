package unnamed;

/**
 * 对象池单例
 * 缓存并复用界面对象
 */
public final class ObjectPool {
    // 容器对象缓存
    private ContainerScreen[] tabs;
    // 表单项缓存
    private Item[] itemsKind1;
    private Item[] itemsKind2;
    private Item[] itemsKind3;
    private Item[] itemsKind4;
    private Item[] itemsKind5;
    private ContainerScreen[] lists;
    private Item[] itemsKind6;
    private Item[] itemsKind7;
    private Item[] itemsKind8;
    private static ObjectPool instance = null;

    /**
     * Fixed capacities; once a pool is full, released objects are dropped.
     */
    private ObjectPool() {
        this.tabs = new ContainerScreen[3];
        itemsKind1 = new Item[5];
        itemsKind2 = new Item[5];
        itemsKind3 = new Item[10];
        itemsKind4 = new Item[5];
        itemsKind5 = new Item[10];
        lists = new ContainerScreen[5];
        itemsKind6 = new Item[5];
        itemsKind7 = new Item[5];
        itemsKind8 = new Item[5];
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
        switch (type) {
            case 0:
                result = pop(tabs);
                break;
            case 3:
                result = pop((Object[]) this.itemsKind1);
                break;
            case 6:
                result = pop((Object[]) this.itemsKind2);
                break;
            case 7:
                result = pop((Object[]) this.itemsKind3);
                break;
            case 8:
                result = pop((Object[]) this.itemsKind4);
                break;
            case 9:
                result = pop((Object[]) this.itemsKind5);
                break;
            case 10:
                result = pop(this.lists);
                break;
            case 11:
                result = pop((Object[]) this.itemsKind6);
                break;
            case 12:
                result = pop((Object[]) this.itemsKind7);
                break;
            case 13:
                result = pop((Object[]) this.itemsKind8);
        }
        return result;
    }

    /**
     * 回收对象数组
     */
    public final void releaseItems(Item[] items) {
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
                    slots = this.tabs;
                    break;
                case 2:
                    slots = this.lists;
                    break;
                default:
                    slots = null;
            }
        } else if (obj instanceof Item) {
            Item item = (Item) obj;
            switch (item.itemType) {
                case 1:
                    slots = this.itemsKind1;
                    break;
                case 2:
                    slots = this.itemsKind2;
                    break;
                case 3:
                    slots = this.itemsKind3;
                    break;
                case 4:
                    slots = this.itemsKind4;
                    break;
                case 5:
                    slots = this.itemsKind5;
                    break;
                case 6:
                    slots = this.itemsKind6;
                    break;
                case 7:
                    slots = this.itemsKind7;
                    break;
                case 8:
                    slots = this.itemsKind8;
                    break;
                default:
                    slots = null;
            }
        }


        if (slots != null) {
            if (slots == null || obj == null) {
                return;
            }

            // The first empty slot takes the object, so the array stays filled from the front.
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
        Object first = slots[0];
        slots[0] = null;
        if (slots.length > 1) {
            System.arraycopy(slots, 1, slots, 0, slots.length - 1);
            slots[slots.length - 1] = null;
        }
        return first;
    }
}

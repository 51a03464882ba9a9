package unnamed;

/**
 * 键值存储
 */
public final class SettingsStore {
    // 存储名称
    public String name;
    // 键值映射
    public ColorMap store;

    /**
     * 构造函数
     */
    public SettingsStore(PageParser parser, String aName) {
        this.name = aName;
        this.store = new ColorMap();
    }

    /**
     * 获取值
     */
    public final String get(String key) {
        return (String) this.store.get(key);
    }
}

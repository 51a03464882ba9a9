/*
 * Holds one style rule, a selector name and a fresh property map, with get reading a value back as
 * a String.
 */
package unnamed;

/**
 * 样式规则：选择器名称和它的属性
 */
public final class StyleRule {
    // 选择器名称
    public String name;
    // 属性名到属性值
    public HashMap properties;

    /**
     * 构造函数
     */
    public StyleRule(PageParser parser, String name) {
        this.name = name;
        this.properties = new HashMap();
    }

    /**
     * 获取值
     */
    public final String get(String key) {
        return (String) this.properties.get(key);
    }
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * ContainerScreen - 内容区
 * 
 * 自定义组件容器
 * 继承ScrollableScreen以支持滚动。
 */
public class ContainerScreen extends ScrollableScreen {

    public ContainerScreen(String title) {
        this(title, null, null, null);
    }

    public ContainerScreen(String title, ItemStyle style) {
        this(title, null, null, style);
    }

    private ContainerScreen(String title, Image icon, Item[] widgets,
                            ItemStyle style) {
        super(title, null, style, true);
        // Mode 1 and noPadding are set here for all content screens; the icon and widgets
        // arguments are ignored.
        super.mode = 1;
        super.noPadding = true;
    }

    /**
     * 向布局末尾添加一个小部件，返回布局中的索引
     *
     * @param item 要添加的项
     *
     * @return 布局中小部件的索引
     */
    public final int addWidget(Item item) {
        return addWidget(item, null);
    }

    /**
     * 向布局末尾添加一个小部件，返回布局中的索引
     *
     * @param item 要添加的项
     * @param style 样式
     *
     * @return 布局中小部件的索引
     */
    public int addWidget(Item item, ItemStyle style) {
        item.screen = this;
        super.content.addItem(item);
        if (Repainter.isCurrent(this)) {
            Repainter.requestRepaint(this);
        }
        // The index is taken from the child count after adding, so it is correct only while items
        // are appended at the end.
        return super.content.getCount() - 1;
    }

    /**
     * 清空内容，当前显示时重绘
     */
    public final void clearContent() {
        // A redraw follows only when this screen is showing.
        if (super.content == null) return;
        super.content.clear();
        // 如果当前则重绘/布局
        if (Repainter.isCurrent(this)) {
            Repainter.requestRepaint(this);
        }
    }
}

package unnamed;

// 表格监听器接口
public interface TableListener {
    /**
     * 当表格模型发生变化时调用此方法，传递表格模型作为参数
     *
     * @param model 修改后的表格模型
     */
    void onModelChanged(TableModel model);
}

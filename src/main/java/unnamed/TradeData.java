/*
 * Plain holder of a trade reply's fields; mode starts as "D" until set.
 */
package unnamed;

// 交易应答数据（价格、可委托数量、错误）
public final class TradeData {
    public int price;
    public int quantity;
    public String mode = "D";
    public short token;
    public short error;
    public String message;
}

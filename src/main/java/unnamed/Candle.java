package unnamed;

/**
 * One K-line period: eight little-endian 32-bit values (date key, open, high, low, close, volume,
 * amount and the previous close), 32 bytes in all. StockData fills in the change and the moving
 * averages.
 */
public final class Candle {
    /** Date key; its last eight digits are shown. */
    public long time;
    public long open;
    public long high;
    public long low;
    public long close;
    public long volume;
    public long amount;
    /** The previous close. */
    public long prevClose;
    /** Change against the previous close, in hundredths of a percent. */
    public long change;
    public long ma5;
    public long ma10;
    public long ma30;

    public Candle(final byte[] data, final int offset) {
        // Fields are read 4 bytes apart, so data needs 32 bytes from offset onwards. change and
        // the moving averages are not read here and start at 0.
        this.time = TextUtils.readIntLE(data, offset);
        this.open = TextUtils.readIntLE(data, offset + 4);
        this.high = TextUtils.readIntLE(data, offset + 8);
        this.low = TextUtils.readIntLE(data, offset + 12);
        this.close = TextUtils.readIntLE(data, offset + 16);
        this.volume = TextUtils.readIntLE(data, offset + 20);
        this.amount = TextUtils.readIntLE(data, offset + 24);
        this.prevClose = TextUtils.readIntLE(data, offset + 28);
    }
}

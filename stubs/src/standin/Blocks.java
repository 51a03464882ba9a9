/*
 * Stand-in for the broker's quote and trading server (the real one can't be had); test and demo use only.
 * The binary blocks it sends, in the layouts the client's parsers read:
 * RecordParser (time-share), StockData/Candle (K-line), FundData (fund), QuoteDecoder (markers),
 * OrderForm.parseTradeData (trade), and the x-combine, x-trade-hsml and socket packet framings.
 * All integers little-endian unless said otherwise.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class Blocks {
    private Blocks() {
    }

    static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out i8(int v) {
            bytes.write(v);
            return this;
        }

        Out i16(int v) {
            bytes.write(v);
            bytes.write(v >> 8);
            return this;
        }

        Out i32(int v) {
            return i16(v).i16(v >> 16);
        }

        Out raw(byte[] data) {
            bytes.write(data, 0, data.length);
            return this;
        }

        Out zeros(int n) {
            return raw(new byte[n]);
        }

        /** UTF-8 text in a fixed field: cut at a whole character, padded with zero bytes. */
        Out text(String s, int length) {
            byte[] field = new byte[length];
            int used = 0;
            for (int i = 0; i < s.length(); i++) {
                byte[] c = s.substring(i, i + 1).getBytes(StandardCharsets.UTF_8);
                if (used + c.length > length) {
                    break;
                }
                System.arraycopy(c, 0, field, used, c.length);
                used += c.length;
            }
            return raw(field);
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }

    /**
     * Time-share block for {@code <fs type="1">} (RecordParser.parse, normal case: flags 0, mode 0, so the
     * sessions are 09:30-11:30 and 13:00-15:00): 16-byte head, 28 bytes of counts, a 112-byte quote header
     * (open, high, low, last, the day's volume in shares, its amount in 10000 yuan, then 22 ints of which
     * index 20 is the volume divisor), then count x (price, cumulative volume). Prices are x1000.
     * Length 156 + 8 * count.
     */
    static byte[] timeShare(String code, int open, int high, int low, int last, int volume, int amount,
            int[] prices, int[] cumVolumes) {
        Out out = new Out().i16(0).zeros(6).i16(0).text(code, 6);
        out.i16(prices.length).i16(0).i16(0).zeros(2).zeros(20);
        out.i32(open).i32(high).i32(low).i32(last).i32(volume).i32(amount);
        for (int i = 0; i < 22; i++) {
            out.i32(i == 20 ? 100 : 0);
        }
        for (int i = 0; i < prices.length; i++) {
            out.i32(prices[i]).i32(cumVolumes[i]);
        }
        return out.bytes();
    }

    /**
     * K-line block for {@code <kl>} (StockData.parse): 16-byte head (stock type 0 at 8, code at 10), count at 16,
     * then count x 32-byte Candle records: eight ints in the order Candle(byte[], int) reads them (date key
     * yyyymmdd, open, high, low, close, volume, amount, previous close).
     */
    static byte[] kline(String code, List<int[]> candles) {
        Out out = new Out().i16(0).zeros(6).i16(0).text(code, 6).i32(candles.size());
        for (int[] c : candles) {
            for (int i = 0; i < 8; i++) {
                out.i32(c[i]);
            }
        }
        return out.bytes();
    }

    /**
     * Fund block for {@code <fund>} (FundData.load): title 16 B, name 16 B, code 10 B, six ints (nav,
     * cumulative nav, change, previous nav, previous cumulative, date), status 32 B, 17 bytes, entry count,
     * then count x (date, nav, cumulative nav, benchmark). Navs are x10000. Length 119 + 16 * count.
     */
    static byte[] fund(String title, String name, String code, int[] values, String status, List<int[]> entries) {
        Out out = new Out().text(title, 16).text(name, 16).text(code, 10);
        for (int v : values) {
            out.i32(v);
        }
        out.text(status, 32).zeros(17).i32(entries.size());
        for (int[] e : entries) {
            out.i32(e[0]).i32(e[1]).i32(e[2]).i32(e[3]);
        }
        return out.bytes();
    }

    /**
     * Marker block (QuoteDecoder.decode): kind byte (16 time-share, 17 K-line), a short, status, count,
     * 8 bytes, count ints. A non-zero status tells the client to fetch the markers from the chart's murl.
     */
    static byte[] markers(int kind, int status, int[] values) {
        Out out = new Out().i8(kind).i16(0).i32(status).i32(values.length).zeros(8);
        for (int v : values) {
            out.i32(v);
        }
        return out.bytes();
    }

    /**
     * Trade block (OrderForm.parseTradeData): total length, a short, price x1000, available quantity,
     * four ints (previous close, upper limit, lower limit, cash in yuan), 2-byte order mode, token,
     * L = 4 + message bytes, error number, message.
     */
    static byte[] trade(int price, int quantity, int[] extra, String mode, int token, int error, String message) {
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        Out out = new Out().i32(38 + text.length).i16(0).i32(price).i32(quantity);
        for (int v : extra) {
            out.i32(v);
        }
        return out.text(mode, 2).i16(token).i16(4 + text.length).i16(error).raw(text).bytes();
    }

    /** One x-combine block: [length = 1 + payload][type][payload]. */
    static void block(Out out, int type, byte[] payload) {
        out.i32(1 + payload.length).i8(type).raw(payload);
    }

    /** x-combine body: the header block (type 13 or 14), the marker block (which begins with its kind byte), the page (type 1). */
    static byte[] combine(byte[] page, int headerType, byte[] header, byte[] extra) {
        Out out = new Out();
        if (header != null) {
            block(out, headerType, header);
        }
        if (extra != null) {
            out.i32(extra.length).raw(extra);
        }
        if (page != null) {
            block(out, 1, page);
        }
        return out.bytes();
    }

    /** x-kl_hsml / x-fs_hsml / x-trade-hsml body: [big-endian length][header][page]. */
    static byte[] framed(byte[] header, byte[] page) {
        int n = header.length;
        return new Out().i8(n >>> 24).i8(n >> 16).i8(n >> 8).i8(n).raw(header).raw(page).bytes();
    }

    /** Socket reply packet (NetworkClient): type, two shorts, flags, four option bytes (0: plain), payload. */
    static byte[] packet(int type, byte[] payload) {
        return new Out().i8(type).i16(0).i16(0).i8(0).zeros(4).raw(payload).bytes();
    }
}

/*
 * Parses a block of price records and derives percentage changes, moving averages and a set of
 * technical indicators from them. parse reads a header with a type code, a six-character symbol
 * and a record count, keeps at most the newest 120 records, drops unusable ones in place, and
 * fills each kept record's change and its 5, 10 and 30 record averages. computeIndicators must run
 * after a successful parse, since it reads records up to count and fills the public MACD, RSI,
 * Williams, KDJ and rising-ratio arrays with one entry per kept record. isStockType and isFutures
 * classify the parsed type code.
 */
package unnamed;

public final class StockData
{
    /**
     * Upper bound on the records parse keeps; older records beyond it are skipped in the data.
     */
    private static int maxRecords = 120;

    short stockType;
    private char[] symbolCode;
    /**
     * Number of kept records; after parse, records can be longer than count, so readers must stop
     * at count.
     */
    int count;
    Candle[] records;
    public long[] dif;
    public long[] dea;
    public long[] macd;
    public int[] rsi6;
    public int[] rsi12;
    public int[] rsi24;
    public int[] williams;
    public int[] kValue;
    public int[] dValue;
    public int[] jValue;
    public int[] upRatio12;

    public final void parse(byte[] data)
    {
        try
        {
            int offset = 0;
            // The leading short is read but unused; it and the following 6 bytes are skipped, so
            // stockType sits at byte 8 and the six symbol characters at bytes 10 to 15.
            TextUtils.readShortLE(data, offset);
            offset += 2;
            offset += 6;
            this.stockType = TextUtils.readShortLE(data, offset);
            offset += 2;

            if(this.symbolCode == null)
            {
                this.symbolCode = new char[6];
            }

            for(int index = 0; index < 6; ++index)
            {
                this.symbolCode[index] = (char)data[offset];
                ++offset;
            }

            this.count = TextUtils.readIntLE(data, offset);
            offset += 4;

            // Only the newest records are kept; each record takes 32 bytes
            if(this.count > maxRecords)
            {
                // The shift binds after the subtraction, so the surplus is multiplied by 32: for
                // 150 records, 30 * 32 = 960 bytes are skipped.
                offset += this.count - maxRecords << 5;
                this.count = maxRecords;
            }

            this.records = null;
            this.records = new Candle[this.count];
            int skipped = 0;

            for(int position = 0; position < this.count; ++position)
            {
                // Kept records are packed to the front: a skipped record's slot is overwritten by
                // the next one, because index does not advance.
                int index = position - skipped;
                this.records[index] = new Candle(data, offset);
                offset += 32;

                // Drop empty records and records repeating the previous price
                if(this.records[index].time / 100000000L == 0L && this.records[index].volume <= 0L && (this.stockType & 65280) != 8960 || this.records[index].time <= 0L || index > 0 && this.records[index].time == this.records[index - 1].time)
                {
                    // Reached when time is below 100000000 with no volume (unless stockType masked
                    // by 65280 equals 8960), when time is not positive, or when time equals that
                    // of the previous kept record.
                    ++skipped;
                    continue;
                }

                // change is the ratio to the previous kept close, or to the record's own prevClose
                // for the first one, rounded to hundredths of a percent: close 1050 over 1000
                // gives (105000 + 5) / 10 - 10000 = 500.
                if(index != 0 && this.records[index - 1].close != 0L)
                {
                    long change = (this.records[index].close * 100000L / this.records[index - 1].close + 5L) / 10L;
                    this.records[index].change = change - 10000L;
                }
                else if(this.records[index].prevClose == 0L)
                {
                    this.records[index].change = 0L;
                }
                else
                {
                    long change = (this.records[index].close * 100000L / this.records[index].prevClose + 5L) / 10L;
                    this.records[index].change = change - 10000L;
                }

                // Averages use only kept records and integer division, so ma30 first appears on
                // the 30th kept record.
                if(index >= 4)
                {
                    this.records[index].ma5 = this.averageClose(5, index);
                }

                if(index >= 9)
                {
                    this.records[index].ma10 = this.averageClose(10, index);
                }

                if(index >= 29)
                {
                    this.records[index].ma30 = this.averageClose(30, index);
                }
            }

            // A block whose records are all skipped ends with count 0 and records null.
            this.count -= skipped;

            if(this.count <= 0)
            {
                this.records = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // A block shorter than its count is dropped as a whole, as one with no records
            this.count = 0;
            this.records = null;
        }
    }

    public final int getCount()
    {
        return this.count;
    }

    /**
     * Truncated mean of the period closes ending at index; callers ensure index is at least period
     * - 1.
     */
    private long averageClose(int period, int index)
    {
        long sum = 0L;

        for(int offset = 0; offset < period; ++offset)
        {
            sum += this.records[index - offset].close;
        }

        return sum / period;
    }

    public final boolean isStockType()
    {
        boolean result = true;

        // A high nibble of 4 marks futures, which are never a stock regardless of the low nibble.
        if((this.stockType & 61440) == 16384)
        {
            return false;
        }

        // Otherwise a stock needs one of the listed low nibbles or one of the two exact codes.
        if((this.stockType & 15) != 4 && (this.stockType & 15) != 10 && (this.stockType & 15) != 8 && (this.stockType & 15) != 9 && (this.stockType & 15) != 15 && this.stockType != 4354 && this.stockType != 4611)
        {
            result = false;
        }

        return result;
    }

    public final boolean isFutures()
    {
        return (this.stockType & 61440) == 16384;
    }

    /**
     * Requires parse to have left at least count records; a count of 0 yields empty arrays.
     */
    public final void computeIndicators()
    {
        long emaFast = 0L;
        long emaSlow = 0L;
        long signal = 0L;
        long[] fastValues = new long[this.count];
        long[] slowValues = new long[this.count];
        long[] signalValues = new long[this.count];
        long[] changes = new long[this.count];
        long[] highs = new long[this.count];
        long[] lows = new long[this.count];
        long[] closes = new long[this.count];
        this.dif = new long[this.count];
        this.dea = new long[this.count];
        this.macd = new long[this.count];
        this.rsi6 = new int[this.count];
        this.rsi12 = new int[this.count];
        this.rsi24 = new int[this.count];
        this.williams = new int[this.count];
        this.kValue = new int[this.count];
        this.dValue = new int[this.count];
        this.jValue = new int[this.count];
        this.upRatio12 = new int[this.count];

        for(int index = 0; index < this.count; ++index)
        {
            if(index == 0)
            {
                emaFast = emaSlow = this.records[index].close;
                signal = 0L;
                changes[index] = this.records[index].close;
                this.dValue[0] = 50;
                this.kValue[0] = 50;
            }
            else
            {
                long previousClose = this.records[index - 1].close;
                // Exponential averages with weights 2/13, 2/27 and 2/10, the usual 12, 26 and 9
                // period MACD smoothing; dif is fast minus slow, dea the signal, and macd twice
                // their difference.
                emaFast = (2L * this.records[index].close + 11L * emaFast) / 13L;
                emaSlow = (2L * this.records[index].close + 25L * emaSlow) / 27L;
                signal = (2L * (emaFast - emaSlow) + 8L * signal) / 10L;
                changes[index] = this.records[index].close - previousClose;
            }

            fastValues[index] = emaFast;
            slowValues[index] = emaSlow;
            signalValues[index] = signal;
            this.dif[index] = fastValues[index] - slowValues[index];
            this.dea[index] = signalValues[index];
            this.macd[index] = 2L * (fastValues[index] - slowValues[index] - signalValues[index]);
            this.rsi6[index] = rsi(changes, index, 6);
            this.rsi12[index] = rsi(changes, index, 12);
            this.rsi24[index] = rsi(changes, index, 24);
            lows[index] = this.records[index].low;
            highs[index] = this.records[index].high;
            long high14 = highest(highs, index, 14);
            long low14 = lowest(lows, index, 14);

            if(high14 == low14)
            {
                this.williams[index] = 0;
            }
            else
            {
                // Williams %R over the last 14 records: close 95 with high 100 and low 80 gives
                // 100 * 5 / 20 = 25.
                this.williams[index] = (int)(100L * (high14 - this.records[index].close) / (high14 - low14));
            }

            long high9 = highest(highs, index, 9);
            long low9 = lowest(lows, index, 9);

            if(index != 0)
            {
                if(low9 == high9)
                {
                    this.kValue[index] = 0;
                }
                else
                {
                    // K weights the 9-record raw stochastic by one third and the previous K by two
                    // thirds; a flat window sets K to 0 without smoothing. K and D start at 50, so
                    // J is 50 on the first record.
                    this.kValue[index] = (int)(((this.records[index].close - low9) * 100L / (high9 - low9) + 2 * this.kValue[index - 1]) / 3L);
                }

                this.dValue[index] = (this.kValue[index] + 2 * this.dValue[index - 1]) / 3;
            }

            this.jValue[index] = 3 * this.kValue[index] - 2 * this.dValue[index];
            closes[index] = this.records[index].close;

            // Number of rising closes within the last 12 records
            int upDays;

            if(index + 1 >= 12)
            {
                int start = index + 1 - 12;
                int rising = 0;

                // Twelve comparisons when a record precedes the window: its close against the
                // window's first, then the eleven pairs inside; at index 11 only the inner eleven
                // count.
                if(start > 0 && closes[start - 1] < closes[start])
                {
                    ++rising;
                }

                for(int day = start; day < index; ++day)
                {
                    if(closes[day] < closes[day + 1])
                    {
                        ++rising;
                    }
                }

                upDays = rising;
            }
            else
            {
                upDays = 0;
            }

            // 12 rising closes give 100 and 6 give 50; with fewer than 12 records the ratio is 0.
            this.upRatio12[index] = upDays * 100 / 12;
        }
    }

    /**
     * Minimum over the window of up to period entries ending at index, clipped at 0 for early
     * indexes.
     */
    private static long lowest(long[] values, int index, int period)
    {
        int start = 0;
        long result = values[index];

        if(index + 1 >= period)
        {
            start = index + 1 - period;
        }

        for(int position = start; position <= index; ++position)
        {
            if(values[position] < result)
            {
                result = values[position];
            }
        }

        return result;
    }

    /**
     * Maximum over the same clipped window; the running maximum starts at 0 rather than at the
     * current value.
     */
    private static long highest(long[] values, int index, int period)
    {
        int start = 0;
        long result = 0L;

        if(index + 1 >= period)
        {
            start = index + 1 - period;
        }

        for(int position = start; position <= index; ++position)
        {
            if(values[position] > result)
            {
                result = values[position];
            }
        }

        return result;
    }

    /**
     * Share of gains in the total movement over the period changes ending at index, in percent:
     * gains 30 and losses 10 give 75. A result of 0 is reported as 5, and windows not yet full
     * give 0.
     */
    private static int rsi(long[] changes, int index, int period)
    {
        if(index + 1 >= period)
        {
            int start = index + 1 - period;
            long gains = 0L;
            long losses = 0L;

            for(int position = start; position <= index; ++position)
            {
                if(changes[position] > 0L)
                {
                    gains += changes[position];
                }
                else
                {
                    losses -= changes[position];
                }
            }

            int result = (int)(gains * 100L / (gains + losses));

            if(result == 0)
            {
                result = 5;
            }

            return result;
        }

        return 0;
    }
}

/*
 * Decodes a binary reply into a table of distinct integer values with their occurrence counts and
 * applies it to a chart item. decode reads a header of kind, status and count; a non-zero status
 * makes the first call send one follow-up request, whose reply comes back into decode either
 * directly over the socket service or through a DecodeListener. With status zero, kind 16 values
 * are clamped into the quote's ranges and turned into positions along those ranges for a
 * StockChart, and kind 17 values are mapped to record indexes of an IndicatorChart. A chart is
 * redrawn only after that follow-up request has cleared the initial flag.
 */
package unnamed;

public final class QuoteDecoder
{
    private int status;
    private int count;
    private int headerSize;
    private int[] values;
    private int kind;
    /**
     * One row per value read: column 0 holds a distinct value in first-seen order and column 1 how
     * often it occurred; the first row whose value is 0 ends the used rows.
     */
    public int[][] counters;
    /**
     * True until the first non-zero status has been seen; while it is true, counters are computed
     * but no chart is refreshed.
     */
    private boolean initial;
    public Item chart;

    public QuoteDecoder()
    {
        this.status = 0;
        this.count = 0;
        // Bytes between the 11-byte fixed header and the first value, so values start at offset
        // 19.
        this.headerSize = 8;
        this.values = null;
        this.counters = null;
        this.initial = true;
        this.kind = 0;
    }

    /**
     * Takes the payload, a request to send when the status is non-zero, and the chart item to
     * update. Any exception, such as a payload shorter than its header or an item of the wrong
     * class for its kind, ends the call, leaving fields as far as they were written.
     */
    public final void decode(byte[] data, String request, Item item)
    {
        if(data != null && item != null)
        {
            try
            {
                this.kind = data[0];
                TextUtils.readShortLE(data, 1);
                // Byte 0 is the kind, bytes 1-2 a short whose value is unused, and bytes 3-6 the
                // status.
                this.status = TextUtils.readIntLE(data, 3);

                if(this.status != 0)
                {
                    // Only the first non-zero status sends the request; initial is cleared even
                    // when request is empty, so later non-zero replies are simply ignored.
                    if(this.initial)
                    {
                        if(request != null && !request.equals(""))
                        {
                            String service;

                            if((service = AppController.getInstance().getSetting("sys-net-service")) != null && service.equals("socket") && AppController.getInstance().getSetting("sys-connecttype").equals("net"))
                            {
                                // chart is kept for the socket path, where this decoder itself is
                                // passed as the handler; the other path carries the item in a
                                // DecodeListener.
                                this.chart = item;
                                AppController.getInstance().fetchUrl(request, null, false, "new", this);
                            }
                            else
                            {
                                DecodeListener listener = new DecodeListener(this, item);
                                AppController.getInstance().enqueueRequest("new", request, null, false, listener, null, this);
                            }
                        }

                        this.initial = false;
                    }

                    return;
                }

                this.count = TextUtils.readIntLE(data, 7);

                // Rejects counts that are not positive or would read past the data: a 59-byte
                // payload allows at most (59 - 19) / 4 = 10 values.
                if(this.count <= 0 || this.count > (data.length - 11 - this.headerSize) / 4)
                {
                    return;
                }

                this.counters = new int[this.count][2];
                int offset = 11 + this.headerSize;
                this.values = new int[this.count];

                if(this.kind == 16)
                {
                    StockChart chart = (StockChart)item;
                    RecordParser quote = chart.getQuote();

                    for(int index = 0; index < this.count; ++index)
                    {
                        this.values[index] = TextUtils.readIntLE(data, offset);

                        // Clamp the value into the nearest valid range
                        if(this.values[index] <= quote.ranges[quote.ranges.length - 1])
                        {
                            // ranges holds ascending start/end pairs. With ranges {930, 1130,
                            // 1300, 1500}, 1000 stays as it is, 1200 is raised to 1300 and 1600 is
                            // lowered to 1500.
                            for(int range = 0; range < quote.ranges.length - 1; range += 2)
                            {
                                if(this.values[index] < quote.ranges[range])
                                {
                                    this.values[index] = quote.ranges[range];
                                    break;
                                }

                                if(this.values[index] >= quote.ranges[range] && this.values[index] <= quote.ranges[range + 1])
                                {
                                    break;
                                }
                            }
                        }
                        else
                        {
                            this.values[index] = quote.ranges[quote.ranges.length - 1];
                        }

                        offset += 4;

                        // Finds the value's row or claims the first empty one: with values 5, 7, 5
                        // the rows become {5, 2}, {7, 1}, {0, 0}.
                        for(int slot = 0; slot < this.counters.length; ++slot)
                        {
                            if(this.counters[slot][0] == 0)
                            {
                                this.counters[slot][0] = this.values[index];
                                ++this.counters[slot][1];
                                break;
                            }

                            if(this.values[index] == this.counters[slot][0])
                            {
                                ++this.counters[slot][1];
                                break;
                            }
                        }
                    }
                }
                else if(this.kind == 17)
                {
                    for(int index = 0; index < this.count; ++index)
                    {
                        this.values[index] = TextUtils.readIntLE(data, offset);
                        offset += 4;

                        for(int slot = 0; slot < this.counters.length; ++slot)
                        {
                            if(this.counters[slot][0] == 0)
                            {
                                this.counters[slot][0] = this.values[index];
                                ++this.counters[slot][1];
                                break;
                            }

                            if(this.values[index] == this.counters[slot][0])
                            {
                                ++this.counters[slot][1];
                                break;
                            }
                        }
                    }
                }

                // Only a StockChart with kind 16 continues past this block; an IndicatorChart with
                // kind 17 is handled inside it, and every other pairing returns with just the
                // counters built.
                if(!(item instanceof StockChart) || this.kind != 16)
                {
                    if(item instanceof IndicatorChart && this.kind == 17)
                    {
                        IndicatorChart indicatorChart = (IndicatorChart)item;

                        // Replace each price by the index of the matching record
                        if(this.counters != null && indicatorChart != null && indicatorChart.getData() != null)
                        {
                            StockData stockData = indicatorChart.getData();

                            // Each distinct value is matched against record times; a value with no
                            // matching time is left as it was.
                            for(int slot = 0; slot < this.counters.length && this.counters[slot][0] > 0; ++slot)
                            {
                                for(int record = 0; record < stockData.count; ++record)
                                {
                                    if(stockData.records[record].time == this.counters[slot][0])
                                    {
                                        this.counters[slot][0] = record;
                                        break;
                                    }
                                }
                            }
                        }

                        if(!this.initial)
                        {
                            indicatorChart.refresh();
                            return;
                        }
                    }

                    return;
                }

                StockChart stockChart = (StockChart)item;

                // Convert values into positions relative to the start of the valid ranges
                if(this.counters != null && stockChart != null && stockChart.getQuote() != null)
                {
                    RecordParser quote;

                    if(!(quote = stockChart.getQuote()).isFutures())
                    {
                        // With ranges {930, 1130, 1300, 1500}, 1000 becomes 1000 - 930 = 70 and
                        // 1400 becomes 1400 - 930 - 170 = 300.
                        for(int slot = 0; slot < this.counters.length; ++slot)
                        {
                            // Non-futures quotes use just two ranges: values past the gap
                            // ranges[1]..ranges[2] are shifted down by the gap width so positions
                            // run on without it.
                            if(this.counters[slot][0] <= quote.ranges[1])
                            {
                                this.counters[slot][0] = this.counters[slot][0] - quote.ranges[0];
                            }
                            else if(this.counters[slot][0] >= quote.ranges[2])
                            {
                                this.counters[slot][0] = this.counters[slot][0] - quote.ranges[0] - (quote.ranges[2] - quote.ranges[1]);
                            }
                        }
                    }
                    else
                    {
                        for(int slot = 0; slot < this.counters.length; ++slot)
                        {
                            int value = this.counters[slot][0];

                            // The first pair whose end reaches the value gives its segment, and
                            // shift is the start of the first pair plus the widths of every gap
                            // before that pair. With the same ranges, 1400 falls in the second
                            // pair, the gap is 1300 - 1130 = 170, shift is 1100 and the position
                            // is 300. A value below its pair's start is placed at that start.
                            for(int range = 0; range < quote.ranges.length - 1; range += 2)
                            {
                                if(value <= quote.ranges[range + 1])
                                {
                                    int gap = 0;

                                    for(int previous = range; previous > 0; previous -= 2)
                                    {
                                        gap += quote.ranges[previous] - quote.ranges[previous - 1];
                                    }

                                    int shift = gap + quote.ranges[0];

                                    if(value < quote.ranges[range])
                                    {
                                        value = quote.ranges[range] - shift;
                                    }
                                    else if(value <= quote.ranges[range + 1])
                                    {
                                        value -= shift;
                                    }

                                    this.counters[slot][0] = value;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Without a prior follow-up request the converted counters stay in place but the
                // chart is not redrawn.
                if(this.initial)
                {
                    return;
                }

                stockChart.refresh();
            }
            catch(Exception ignored) {}
        }
    }
}

/*
 * Decodes one binary quote record into per-point price and volume series plus summary fields, then
 * derives display bounds and volume labels from them. parse zeroes the previous arrays and reads a
 * fixed header of flags, stockType and a six-character code. It then follows one of two layouts:
 * the isSpecial layout, with per-point change rates, ranks, weights and scores, or the general
 * layout, whose summary block depends on the stockType bits and the kind argument. Both layouts
 * feed each point through fillDefaults and then updateRange, which share the running extreme and
 * volume state. computeLabels reads what parse left behind, so it belongs after parse.
 */
package unnamed;

public final class RecordParser {
	/**
	 * Price bounds of the general layout, widened by highPrice and lowPrice and reset on each
	 * parse; the isSpecial branch leaves them at these reset values.
	 */
	public int maxPrice = 0;
	public int minPrice = Integer.MAX_VALUE;

	/**
	 * Zeroes every element in place and ignores a null array, which lets parse call it before any
	 * array has been allocated.
	 */
	private static void clearShorts(short[] values) {
		if (values == null) {
			return;
		}
		int length = values.length;
		for (int idx = 0; idx < length; idx++) {
			values[idx] = 0;
		}
	}

	/**
	 * Same as clearShorts, for long arrays.
	 */
	private static void clearLongs(long[] values) {
		if (values == null) {
			return;
		}
		int length = values.length;
		for (int idx = 0; idx < length; idx++) {
			values[idx] = 0;
		}
	}

	public final boolean isSpecial() {
		// Every bit of the mask must be set, not just any of them: flags 0x0702 or 0x0F02 match,
		// 0x0700 does not.
		if ((flags & 0x702) == 1794) {
			return true;
		}
		return false;
	}

	public final boolean isFutures() {
		// Looks only at the top four bits of stockType: 0x4205 masks to 0x4000 = 16384 and
		// matches, 0x2205 does not.
		if ((stockType & 0xf000) == 16384) {
			return true;
		}
		return false;
	}

	public final boolean isCharDevice() {
		// Top nibble 0x2000 = 8192; it can never hold together with isFutures, since one nibble
		// has one value.
		if ((stockType & 0xf000) == 8192) {
			return true;
		}
		return false;
	}

	/**
	 * True only when neither top-nibble case holds and the low four bits are zero, e.g. 0x1100 but
	 * not 0x1102.
	 */
	public final boolean isRegularFile() {
		if (isFutures()) {
			return false;
		}
		if (isCharDevice()) {
			return false;
		}
		if ((stockType & 0xf) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 to 3: inside the 0x4000 group only the two exact codes give 1 or 2 and every other
	 * member 0; outside it, the listed low nibbles or exact codes give 3 and the rest 2.
	 */
	public final int getKind() {
		if ((stockType & 0xf000) == 16384) {
			if (stockType == 0x4501) {
				return 1;
			}
			if (stockType == 0x4205) {
				return 2;
			}
			return 0;
		}
		// Low-nibble tests plus two exact codes: 0x1104 gives 3, 0x1103 gives 2, 0x1203 gives 3 by
		// exact match.
		if ((stockType & 0xf) == 4|| (stockType & 0xf) == 10|| (stockType & 0xf) == 8|| (stockType & 0xf) == 9|| (stockType & 0xf) == 0xf|| stockType == 0x1102|| stockType == 0x1203) {
			return 3;
		} else {
			return 2;
		}
	}

	/**
	 * Overwrites the results of any earlier call. In the general layout kind only picks the full
	 * summary block or the header-and-preamble block; prevCloseText that Integer.parseInt rejects,
	 * null included, gives prevClose 0.
	 */
	public final void parse(byte[] data, short kind, String prevCloseText) {
		// Zeroing comes first so that a null data return leaves zeroed arrays rather than the
		// previous record's values.
		clearLongs(volumes);
		clearLongs(prices);
		clearLongs(cumulativeVolumes);
		clearShorts(changeRates);
		clearShorts(ranks);
		clearShorts(weights);
		clearShorts(scores);
		clearLongs(averagePrices);
		clearShorts(ranges);

		this.maxPrice = 0;
		this.minPrice = Integer.MAX_VALUE;
		// With null data, all other fields keep their previous values.
		if (data == null) {
			return;
		}
		try {
			prevClose = Integer.parseInt(prevCloseText);
		} catch (NumberFormatException ex) {
			prevClose = 0;
		}

		// Fixed header: flags at offset 0, six bytes skipped, stockType at 8, then code bytes 10
		// to 15, so every layout starts at offset 16.
		int pos = 0;
		flags = TextUtils.readShortLE(data, 0);
		pos += 2;
		pos += 6;
		stockType = TextUtils.readShortLE(data, 8);
		pos += 2;
		if (code == null) {
			code = new char[6];
		}
		for (int idx = 0; idx < 6; idx++) {
			// Each byte is cast straight to char, so a negative byte becomes a char above 0xFF7F.
			code[idx] = (char)data[pos];
			pos++;
		}

		// Special layout: quote header, preamble, count, turnover, then count records of 16 bytes
		// each (4+4+2+2+2+2).
		if (isSpecial()) {
			int off = pos;
			averagePrices = null;
			int cursor = this.readPreamble(data, this.readQuoteHeader(data, off));
			// Fixed start/end pairs; totalRange is the sum of the pair widths,
			// (690-570)+(900-780)=240, the same sum the general branch computes from a table.
			this.ranges = new short[]{570, 690, 780, 900};
			this.totalRange = 240;
			this.count = TextUtils.readShortLE(data, cursor);
			cursor += 2;
			this.turnover = TextUtils.readShortLE(data, cursor);
			cursor += 2;
			// Each array is reallocated only when count changes, so records of equal size reuse
			// arrays that were zeroed at the top.
			if (this.prices == null || this.prices.length != this.count) {
				if (this.prices == null || this.prices.length != this.count) {
					this.prices = new long[this.count];
				}
			}
			if (this.cumulativeVolumes == null || this.cumulativeVolumes.length != this.count) {
				if (this.cumulativeVolumes == null || this.cumulativeVolumes.length != this.count) {
					this.cumulativeVolumes = new long[this.count];
				}
			}
			if (this.changeRates == null || this.changeRates.length != this.count) {
				if (this.changeRates == null || this.changeRates.length != this.count) {
					this.changeRates = new short[this.count];
				}
			}
			if (this.ranks == null || this.ranks.length != this.count) {
				if (this.ranks == null || this.ranks.length != this.count) {
					this.ranks = new short[this.count];
				}
			}
			if (this.weights == null || this.weights.length != this.count) {
				if (this.weights == null || this.weights.length != this.count) {
					this.weights = new short[this.count];
				}
			}
			if (this.scores == null || this.scores.length != this.count) {
				if (this.scores == null || this.scores.length != this.count) {
					this.scores = new short[this.count];
				}
			}
			if (this.volumes == null || this.volumes.length != this.count) {
				if (this.volumes == null || this.volumes.length != this.count) {
					this.volumes = new long[this.count];
				}
			}
			// Both extremes start at 0, so maxChangeRate is never negative and minChangeRate never
			// positive.
			this.maxChangeRate = 0;
			this.minChangeRate = 0;
			for (int idx = 0; idx < this.count; idx++) {
				this.prices[idx] = TextUtils.readLongLE(data, cursor);
				cursor += 4;
				// Must follow the price read, so a zero price is replaced before updateRange uses
				// it.
				this.fillDefaults(idx);
				this.cumulativeVolumes[idx] = TextUtils.readLongLE(data, cursor);
				cursor += 4;
				this.changeRates[idx] = TextUtils.readShortLE(data, cursor);
				cursor += 2;
				// A zero rate carries the previous point's rate forward: rates 12, 0, 0 become 12,
				// 12, 12.
				if (this.changeRates[idx] == 0) {
					if (idx == 0) {
						this.changeRates[idx] = 0;
					} else {
						this.changeRates[idx] = this.changeRates[idx - 1];
					}
				}
				if (this.changeRates[idx] > this.maxChangeRate) {
					this.maxChangeRate = this.changeRates[idx];
				}
				if (this.changeRates[idx] < this.minChangeRate) {
					this.minChangeRate = this.changeRates[idx];
				}
				this.ranks[idx] = TextUtils.readShortLE(data, cursor);
				cursor += 2;
				this.weights[idx] = TextUtils.readShortLE(data, cursor);
				cursor += 2;
				this.scores[idx] = TextUtils.readShortLE(data, cursor);
				cursor += 2;
				// Runs last, because it needs both prices[idx] and cumulativeVolumes[idx].
				this.updateRange(idx);
			}
			return;
		}

		int off = pos;
		changeRates = null;
		ranks = null;
		weights = null;
		scores = null;
		// Only the two top-nibble types carry their own range table: a pair count, then start/end
		// shorts. Pairs 2 with (570,690) and (780,900) give totalRange 240.
		if (!isFutures() && !isCharDevice()) {
			ranges = new short[]{570, 690, 780, 900};
			totalRange = 240;
		} else {
			short pairs = TextUtils.readShortLE(data, off);
			totalRange = 0;
			// A negative pair count makes this allocation throw NegativeArraySizeException.
			ranges = new short[pairs << 1];
			off += 2;
			for (int idx = 0; idx < pairs; idx++) {
				ranges[idx << 1] = TextUtils.readShortLE(data, off);
				off += 2;
				ranges[(idx << 1) + 1] = TextUtils.readShortLE(data, off);
				off += 2;
				totalRange += ranges[(idx << 1) + 1] - ranges[idx << 1];
			}
		}

		// After count and turnover, 24 bytes are passed over: a short, two bytes and five 4-byte
		// fields.
		count = TextUtils.readShortLE(data, off);
		off += 2;
		turnover = TextUtils.readShortLE(data, off);
		off += 2;
		TextUtils.readShortLE(data, off);
		off += 2;
		off += 2;
		TextUtils.readLongLE(data, off);
		off += 4;
		TextUtils.readLongLE(data, off);
		off += 4;
		TextUtils.readLongLE(data, off);
		off += 4;
		TextUtils.readLongLE(data, off);
		off += 4;
		TextUtils.readLongLE(data, off);
		off += 4;

		// Because && binds tighter than ||, the 0x2000 type always takes this branch; any other
		// type needs the low nibble of kind to be neither 0 nor 0xE.
		if ((kind & 0xf) != 0 && (kind & 0xf) != 0xe || isCharDevice()) {
			// Reads 24 fields of 4 bytes (96 bytes), but off moves by a fixed 112.
			if (isFutures()) {
				int sub = off;
				openPrice = TextUtils.readLongLE(data, sub);
				sub += 4;
				highPrice = TextUtils.readLongLE(data, sub);
				sub += 4;
				lowPrice = TextUtils.readLongLE(data, sub);
				sub += 4;
				lastPrice = TextUtils.readLongLE(data, sub);
				sub += 4;
				totalVolume = TextUtils.readLongLE(data, sub);
				sub += 4;
				openInterest = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				bidVolume = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				askVolume = TextUtils.readLongLE(data, sub);
				sub += 4;
				prevSettlement = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				prevOpenInterest = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				// When prevCloseText gave no positive value, the previous settlement is used
				// instead.
				if (prevClose <= 0) {
					prevClose = (int)prevSettlement;
				}
				off += 112;
			} else if (isCharDevice()) {
				int sub = off;
				openPrice = TextUtils.readIntLE(data, sub);
				sub += 4;
				highPrice = TextUtils.readIntLE(data, sub);
				sub += 4;
				lowPrice = TextUtils.readIntLE(data, sub);
				sub += 4;
				lastPrice = TextUtils.readIntLE(data, sub);
				sub += 4;
				totalVolume = TextUtils.readIntLE(data, sub);
				sub += 4;
				System.out.println("" + data[sub] + ", " + data[sub + 1] + ", " + data[sub + 2] + ", " + data[sub + 3] + ", ");
				amount = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				TextUtils.readIntLE(data, sub);
				sub += 4;
				divisor = TextUtils.readIntLE(data, sub);
				sub += 4;
				if (prevClose <= 0) {
					prevClose = (int)prevSettlement;
				}
				off += 112;
			} else {
				readQuoteHeader(data, off);
				off += 24;
				int sub = off;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				bidVolume = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				askVolume = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				divisor = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				off += 88;
			}
		} else {
			// Header and preamble, then 32 more bytes before the points.
			off = readPreamble(data, readQuoteHeader(data, off));
			off += 32;
		}

		if (prices == null || prices.length != count) {
			prices = new long[count];
		}
		if (cumulativeVolumes == null || cumulativeVolumes.length != count) {
			cumulativeVolumes = new long[count];
		}
		if (averagePrices == null || averagePrices.length != count) {
			averagePrices = new long[count];
		}
		if (volumes == null || volumes.length != count) {
			volumes = new long[count];
		}

		// Running volume-weighted average with integer division: volumes 10 and 30 at prices 100
		// and 104 give 100, then (1000+3120)/40=103.
		long weightedSum = 0;
		long weightTotal = 0;
		for (int idx = 0; idx < count; idx++) {
			prices[idx] = TextUtils.readLongLE(data, off);
			off += 4;
			cumulativeVolumes[idx] = TextUtils.readLongLE(data, off);
			off += 4;
			// fillDefaults must replace a zero price before updateRange derives volumes[idx],
			// which the sums below use.
			fillDefaults(idx);
			updateRange(idx);
			weightTotal += volumes[idx];
			weightedSum += volumes[idx] * prices[idx];
			if (maxPrice < prices[idx]) {
				maxPrice = (int)prices[idx];
			}
			if (minPrice > prices[idx]) {
				minPrice = (int)prices[idx];
			}
			// Until some volume is seen, or when the average truncates to 0, the point's own price
			// is used.
			if (weightTotal == 0) {
				averagePrices[idx] = prices[idx];
			} else {
				averagePrices[idx] = weightedSum / weightTotal;
				if (averagePrices[idx] == 0) {
					averagePrices[idx] = prices[idx];
				}
			}
		}
		// The summary high and low widen the bounds even when no point reached them.
		if (maxPrice < highPrice) {
			maxPrice = (int)highPrice;
		}
		if (minPrice > lowPrice) {
			minPrice = (int)lowPrice;
		}
	}

	/**
	 * Turns cumulative volume into per-point volume and tracks point extremes. At idx 0
	 * maxPointPrice, minPointPrice and maxVolume are reset, which overrides the comparisons just
	 * made, so values from an earlier record stop there.
	 */
	private void updateRange(int idx) {
		if (maxPointPrice < prices[idx]) {
			maxPointPrice = prices[idx];
		}
		// Bitwise & of two 0/1 flags: the price must be positive and below the current minimum, so
		// zero or negative prices never become the minimum.
		if (((prices[idx] > 0 ? 1 : 0) & (minPointPrice > prices[idx] ? 1 : 0)) != 0) {
			minPointPrice = prices[idx];
		}
		if (idx == 0) {
			maxPointPrice = prices[idx];
			minPointPrice = prices[idx];
			volumes[idx] = cumulativeVolumes[idx];
			maxVolume = cumulativeVolumes[idx];
			return;
		}
		// A cumulative of 0 counts as missing and copies the previous cumulative and volume:
		// cumulatives 50, 80, 0 give volumes 50, 30, 30.
		volumes[idx] = cumulativeVolumes[idx] - cumulativeVolumes[idx - 1];
		if (cumulativeVolumes[idx] == 0) {
			cumulativeVolumes[idx] = cumulativeVolumes[idx - 1];
			volumes[idx] = volumes[idx - 1];
		}
		if (maxVolume < volumes[idx]) {
			maxVolume = volumes[idx];
		}
	}

	/**
	 * Replaces a zero price with the previous point, then openPrice, then prevClose; the price
	 * stays 0 only when all three are 0.
	 */
	private void fillDefaults(int idx) {
		if (prices[idx] == 0 && idx > 0) {
			prices[idx] = prices[idx - 1];
		}
		if (prices[idx] == 0) {
			prices[idx] = openPrice;
		}
		if (prices[idx] == 0) {
			prices[idx] = prevClose;
		}
	}

	/**
	 * Passes over a fixed 56-byte block, keeps shortTable, longTable and divisor, and returns the
	 * offset just after it.
	 */
	private int readPreamble(byte[] data, int pos) {
		TextUtils.readShortLE(data, pos);
		pos += 2;
		TextUtils.readShortLE(data, pos);
		pos += 2;
		TextUtils.readLongLE(data, pos);
		pos += 4;
		TextUtils.readLongLE(data, pos);
		pos += 4;
		TextUtils.readLongLE(data, pos);
		pos += 4;
		TextUtils.readShortLE(data, pos);
		pos += 2;
		TextUtils.readShortLE(data, pos);
		pos += 2;
		TextUtils.readShortLE(data, pos);
		pos += 2;
		TextUtils.readShortLE(data, pos);
		pos += 2;
		for (int idx = 0; idx < 5; idx++) {
			shortTable[idx] = TextUtils.readShortLE(data, pos);
			pos += 2;
		}
		TextUtils.readShortLE(data, pos);
		pos += 2;
		TextUtils.readLongLE(data, pos);
		pos += 4;
		for (int idx = 0; idx < 3; idx++) {
			longTable[idx] = TextUtils.readLongLE(data, pos);
			pos += 4;
		}
		divisor = TextUtils.readLongLE(data, pos);
		pos += 4;
		return pos;
	}

	/**
	 * Reads six 4-byte fields and returns the offset after them. A zero lastPrice takes prevClose,
	 * and then a zero openPrice takes lastPrice, so prevClose must be set first.
	 */
	private int readQuoteHeader(byte[] data, int pos) {
		openPrice = TextUtils.readLongLE(data, pos);
		pos += 4;
		highPrice = TextUtils.readLongLE(data, pos);
		pos += 4;
		lowPrice = TextUtils.readLongLE(data, pos);
		pos += 4;
		lastPrice = TextUtils.readLongLE(data, pos);
		pos += 4;
		totalVolume = TextUtils.readLongLE(data, pos);
		pos += 4;
		amount = TextUtils.readLongLE(data, pos);
		pos += 4;
		if (lastPrice == 0) {
			lastPrice = prevClose;
		}
		if (openPrice == 0) {
			openPrice = lastPrice;
		}
		return pos;
	}

	/**
	 * For the special layout the bounds widen to prevClose scaled by the change-rate extremes in
	 * units of 1/10000: prevClose 2000 and maxChangeRate 500 give 10500*2000/10000=2100.
	 */
	public final void computeLabels() {
		int hi = maxPrice;
		int lo = minPrice;
		if (isSpecial()) {
			int hiBound = (int)((maxChangeRate + 10000) * prevClose / 10000);
			if (hi < hiBound) {
				hi = hiBound;
			}
			int loBound = (int)((minChangeRate + 10000) * prevClose / 10000);
			if (lo > loBound) {
				lo = loBound;
			}
		}
		// A flat range is widened by 5 on each side, so hi - lo is 10 rather than 0.
		if (hi == lo) {
			hi += 5;
			lo -= 5;
		}
		int mid = (hi - prevClose > prevClose - lo) ? prevClose : prevClose;
		long avg;
		// A zero divisor leaves maxVolume unscaled; maxVolume 90000 with divisor 100 gives 900 and
		// half 450.
		if (divisor == 0) {
			avg = maxVolume;
		} else {
			avg = maxVolume / divisor;
		}
		volumeLabel = TextUtils.formatLargeNumber(avg);
		halfVolumeLabel = TextUtils.formatLargeNumber(avg / 2L);
	}

	/**
	 * Reference price taken from the caller's text or from prevSettlement; also the last fallback
	 * in fillDefaults and readQuoteHeader.
	 */
	int prevClose;
	private short flags;
	short stockType;
	private char[] code;
	/**
	 * Number of points, read as a signed short; a negative value makes the array allocations
	 * throw.
	 */
	short count;
	long openPrice;
	long highPrice;
	long lowPrice;
	long lastPrice;
	long totalVolume;
	long amount;
	long divisor;
	private short[] shortTable = new short[5];
	private long[] longTable = new long[3];
	long bidVolume;
	long askVolume;
	short turnover;
	long[] prices;
	private long[] cumulativeVolumes;
	short[] changeRates;
	private short[] ranks;
	private short[] weights;
	private short[] scores;
	long maxChangeRate;
	long minChangeRate;
	long[] averagePrices;
	int totalRange;
	/**
	 * Flat start/end pairs; totalRange is the sum of end minus start.
	 */
	short[] ranges;
	long openInterest;
	long prevSettlement;
	long prevOpenInterest;
	String middleLabel = "";
	String topLabel = "";
	String upperLabel = "";
	String bottomLabel = "";
	String lowerLabel = "";
	String volumeLabel = "";
	String halfVolumeLabel = "";
	/**
	 * Per-point volumes that updateRange derives from cumulativeVolumes.
	 */
	long[] volumes;
	long maxVolume;
	/**
	 * Reset at idx 0 of each point loop, not at the top of parse.
	 */
	private long maxPointPrice;
	private long minPointPrice;

}

package unnamed;

public final class RecordParser {
	public int maxPeriodInt = 0;
	public int minPeriodInt = Integer.MAX_VALUE;

	private static void clearShorts(short[] values) {
		if (values == null) {
			return;
		}
		int length = values.length;
		for (int idx = 0; idx < length; idx++) {
			values[idx] = 0;
		}
	}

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
		if ((flags & 0x702) == 1794) {
			return true;
		}
		return false;
	}

	public final boolean isDirectory() {
		if ((mode & 0xf000) == 16384) {
			return true;
		}
		return false;
	}

	public final boolean isCharDevice() {
		if ((mode & 0xf000) == 8192) {
			return true;
		}
		return false;
	}

	public final boolean isRegularFile() {
		if (isDirectory()) {
			return false;
		}
		if (isCharDevice()) {
			return false;
		}
		if ((mode & 0xf) == 0) {
			return true;
		}
		return false;
	}

	public final int getKind() {
		if ((mode & 0xf000) == 16384) {
			if (mode == 0x4501) {
				return 1;
			}
			if (mode == 0x4205) {
				return 2;
			}
			return 0;
		}
		if ((mode & 0xf) == 4|| (mode & 0xf) == 10|| (mode & 0xf) == 8|| (mode & 0xf) == 9|| (mode & 0xf) == 0xf|| mode == 0x1102|| mode == 0x1203) {
			return 3;
		} else {
			return 2;
		}
	}

	public final void parse(byte[] data, short kind, String unitText) {
		RecordParser self = this;
		clearLongs(deltas);
		clearLongs(periods);
		clearLongs(rawValues);
		clearShorts(sizes);
		clearShorts(ranks);
		clearShorts(weights);
		clearShorts(scores);
		clearLongs(averages);
		clearShorts(ranges);

		self.maxPeriodInt = 0;
		self.minPeriodInt = Integer.MAX_VALUE;
		if (data == null) {
			return;
		}
		try {
			unitSize = Integer.parseInt(unitText);
		} catch (NumberFormatException ex) {
			unitSize = 0;
		}

		int pos = 0;
		flags = TextUtils.readShortLE(data, 0);
		pos += 2;
		pos += 6;
		mode = TextUtils.readShortLE(data, 8);
		pos += 2;
		if (tag == null) {
			tag = new char[6];
		}
		for (int idx = 0; idx < 6; idx++) {
			tag[idx] = (char)data[pos];
			pos++;
		}

		if (isSpecial()) {
			int off = pos;
			averages = null;
			int cursor = self.readPreamble(data, self.readTimestamps(data, off));
			self.ranges = new short[]{570, 690, 780, 900};
			self.totalRange = 240;
			self.count = TextUtils.readShortLE(data, cursor);
			cursor += 2;
			self.altCount = TextUtils.readShortLE(data, cursor);
			cursor += 2;
			if (self.periods == null || self.periods.length != self.count) {
				if (self.periods == null || self.periods.length != self.count) {
					self.periods = new long[self.count];
				}
			}
			if (self.rawValues == null || self.rawValues.length != self.count) {
				if (self.rawValues == null || self.rawValues.length != self.count) {
					self.rawValues = new long[self.count];
				}
			}
			if (self.sizes == null || self.sizes.length != self.count) {
				if (self.sizes == null || self.sizes.length != self.count) {
					self.sizes = new short[self.count];
				}
			}
			if (self.ranks == null || self.ranks.length != self.count) {
				if (self.ranks == null || self.ranks.length != self.count) {
					self.ranks = new short[self.count];
				}
			}
			if (self.weights == null || self.weights.length != self.count) {
				if (self.weights == null || self.weights.length != self.count) {
					self.weights = new short[self.count];
				}
			}
			if (self.scores == null || self.scores.length != self.count) {
				if (self.scores == null || self.scores.length != self.count) {
					self.scores = new short[self.count];
				}
			}
			if (self.deltas == null || self.deltas.length != self.count) {
				if (self.deltas == null || self.deltas.length != self.count) {
					self.deltas = new long[self.count];
				}
			}
			self.maxSize = 0;
			self.minSize = 0;
			for (int idx = 0; idx < self.count; idx++) {
				self.periods[idx] = TextUtils.readLongLE(data, cursor);
				cursor += 4;
				self.fillDefaults(idx);
				self.rawValues[idx] = TextUtils.readLongLE(data, cursor);
				cursor += 4;
				self.sizes[idx] = TextUtils.readShortLE(data, cursor);
				cursor += 2;
				if (self.sizes[idx] == 0) {
					if (idx == 0) {
						self.sizes[idx] = 0;
					} else {
						self.sizes[idx] = self.sizes[idx - 1];
					}
				}
				if (self.sizes[idx] > self.maxSize) {
					self.maxSize = self.sizes[idx];
				}
				if (self.sizes[idx] < self.minSize) {
					self.minSize = self.sizes[idx];
				}
				self.ranks[idx] = TextUtils.readShortLE(data, cursor);
				cursor += 2;
				self.weights[idx] = TextUtils.readShortLE(data, cursor);
				cursor += 2;
				self.scores[idx] = TextUtils.readShortLE(data, cursor);
				cursor += 2;
				self.updateRange(idx);
			}
			return;
		}

		int off = pos;
		short kindCopy = kind;
		sizes = null;
		ranks = null;
		weights = null;
		scores = null;
		if (!isDirectory() && !isCharDevice()) {
			ranges = new short[]{570, 690, 780, 900};
			totalRange = 240;
		} else {
			short pairs = TextUtils.readShortLE(data, off);
			totalRange = 0;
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

		count = TextUtils.readShortLE(data, off);
		off += 2;
		altCount = TextUtils.readShortLE(data, off);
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

		if ((kindCopy & 0xf) != 0 && (kindCopy & 0xf) != 0xe || isCharDevice()) {
			if (isDirectory()) {
				int sub = off;
				baseValue = TextUtils.readLongLE(data, sub);
				sub += 4;
				upperBound = TextUtils.readLongLE(data, sub);
				sub += 4;
				lowerBound = TextUtils.readLongLE(data, sub);
				sub += 4;
				lastValue = TextUtils.readLongLE(data, sub);
				sub += 4;
				prevValue = TextUtils.readLongLE(data, sub);
				sub += 4;
				sizeW = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				offsetA = TextUtils.readLongLE(data, sub);
				sub += 4;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				offsetB = TextUtils.readLongLE(data, sub);
				sub += 4;
				nominalSize = TextUtils.readLongLE(data, sub);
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
				limitY = TextUtils.readLongLE(data, sub);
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
				if (unitSize <= 0) {
					unitSize = (int)nominalSize;
				}
				off += 112;
			} else if (isCharDevice()) {
				int sub = off;
				baseValue = TextUtils.readIntLE(data, sub);
				sub += 4;
				upperBound = TextUtils.readIntLE(data, sub);
				sub += 4;
				lowerBound = TextUtils.readIntLE(data, sub);
				sub += 4;
				lastValue = TextUtils.readIntLE(data, sub);
				sub += 4;
				prevValue = TextUtils.readIntLE(data, sub);
				sub += 4;
				System.out.println("" + data[sub] + ", " + data[sub + 1] + ", " + data[sub + 2] + ", " + data[sub + 3] + ", ");
				extraValue = TextUtils.readLongLE(data, sub);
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
				if (unitSize <= 0) {
					unitSize = (int)nominalSize;
				}
				off += 112;
			} else {
				readTimestamps(data, off);
				off += 24;
				int sub = off;
				TextUtils.readLongLE(data, sub);
				sub += 4;
				offsetA = TextUtils.readLongLE(data, sub);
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
				offsetB = TextUtils.readLongLE(data, sub);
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
			off = readPreamble(data, readTimestamps(data, off));
			off += 32;
		}

		if (periods == null || periods.length != count) {
			periods = new long[count];
		}
		if (rawValues == null || rawValues.length != count) {
			rawValues = new long[count];
		}
		if (averages == null || averages.length != count) {
			averages = new long[count];
		}
		if (deltas == null || deltas.length != count) {
			deltas = new long[count];
		}

		long weightedSum = 0;
		long weightTotal = 0;
		for (int idx = 0; idx < count; idx++) {
			periods[idx] = TextUtils.readLongLE(data, off);
			off += 4;
			rawValues[idx] = TextUtils.readLongLE(data, off);
			off += 4;
			fillDefaults(idx);
			updateRange(idx);
			weightTotal += deltas[idx];
			weightedSum += deltas[idx] * periods[idx];
			if (maxPeriodInt < periods[idx]) {
				maxPeriodInt = (int)periods[idx];
			}
			if (minPeriodInt > periods[idx]) {
				minPeriodInt = (int)periods[idx];
			}
			if (weightTotal == 0) {
				averages[idx] = periods[idx];
			} else {
				averages[idx] = weightedSum / weightTotal;
				if (averages[idx] == 0) {
					averages[idx] = periods[idx];
				}
			}
		}
		if (maxPeriodInt < upperBound) {
			maxPeriodInt = (int)upperBound;
		}
		if (minPeriodInt > lowerBound) {
			minPeriodInt = (int)lowerBound;
		}
	}

	private void updateRange(int idx) {
		if (maxPeriod < periods[idx]) {
			maxPeriod = periods[idx];
		}
		if (((periods[idx] > 0 ? 1 : 0) & (minPeriod > periods[idx] ? 1 : 0)) != 0) {
			minPeriod = periods[idx];
		}
		if (idx == 0) {
			maxPeriod = periods[idx];
			minPeriod = periods[idx];
			deltas[idx] = rawValues[idx];
			maxDelta = rawValues[idx];
			return;
		}
		deltas[idx] = rawValues[idx] - rawValues[idx - 1];
		if (rawValues[idx] == 0) {
			rawValues[idx] = rawValues[idx - 1];
			deltas[idx] = deltas[idx - 1];
		}
		if (maxDelta < deltas[idx]) {
			maxDelta = deltas[idx];
		}
	}

	private void fillDefaults(int idx) {
		if (periods[idx] == 0 && idx > 0) {
			periods[idx] = periods[idx - 1];
		}
		if (periods[idx] == 0) {
			periods[idx] = baseValue;
		}
		if (periods[idx] == 0) {
			periods[idx] = unitSize;
		}
	}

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

	private int readTimestamps(byte[] data, int pos) {
		baseValue = TextUtils.readLongLE(data, pos);
		pos += 4;
		upperBound = TextUtils.readLongLE(data, pos);
		pos += 4;
		lowerBound = TextUtils.readLongLE(data, pos);
		pos += 4;
		lastValue = TextUtils.readLongLE(data, pos);
		pos += 4;
		prevValue = TextUtils.readLongLE(data, pos);
		pos += 4;
		extraValue = TextUtils.readLongLE(data, pos);
		pos += 4;
		if (lastValue == 0) {
			lastValue = unitSize;
		}
		if (baseValue == 0) {
			baseValue = lastValue;
		}
		return pos;
	}

	public final void computeLabels() {
		int hi = maxPeriodInt;
		int lo = minPeriodInt;
		if (isSpecial()) {
			int hiBound = (int)((maxSize + 10000) * unitSize / 10000);
			if (hi < hiBound) {
				hi = hiBound;
			}
			int loBound = (int)((minSize + 10000) * unitSize / 10000);
			if (lo > loBound) {
				lo = loBound;
			}
		}
		if (hi == lo) {
			hi += 5;
			lo -= 5;
		}
		int mid = (hi - unitSize > unitSize - lo) ? unitSize : unitSize;
		long avg;
		if (divisor == 0) {
			avg = maxDelta;
		} else {
			avg = maxDelta / divisor;
		}
		sizeLabel = TextUtils.formatLargeNumber(avg);
		halfLabel = TextUtils.formatLargeNumber(avg / 2L);
	}

	int unitSize;
	private short flags;
	short mode;
	private char[] tag;
	short count;
	long baseValue;
	long upperBound;
	long lowerBound;
	long lastValue;
	long prevValue;
	long extraValue;
	long divisor;
	private short[] shortTable = new short[5];
	private long[] longTable = new long[3];
	long offsetA;
	long offsetB;
	short altCount;
	long[] periods;
	private long[] rawValues;
	short[] sizes;
	private short[] ranks;
	private short[] weights;
	private short[] scores;
	long maxSize;
	long minSize;
	long[] averages;
	int totalRange;
	short[] ranges;
	long sizeW;
	long nominalSize;
	long limitY;
	String comment = "";
	String owner = "";
	String group = "";
	String user = "";
	String target = "";
	String sizeLabel = "";
	String halfLabel = "";
	long[] deltas;
	long maxDelta;
	private long maxPeriod;
	private long minPeriod;

}

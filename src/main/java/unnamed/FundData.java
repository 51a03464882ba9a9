/*
 * Holds one fund's record and its history, filled by load from a fixed-layout byte array. The
 * array holds two 16-byte texts, a 10-byte code, six ints and a 32-byte status, then a count and
 * that many 16-byte history entries. The entries are split into four parallel arrays indexed by
 * entry.
 */
package unnamed;

public final class FundData {
	String benchmarkName;
	String name;
	private char[] code;
	int nav;
	int cumulativeNav;
	int growthRate;
	int previousNav;
	int previousCumulativeNav;
	int date;
	String status;
	int entryCount;
	int[] dates;
	int[] navs;
	int[] cumulativeNavs;
	int[] benchmarkValues;

	public final void load(byte[] data) {
		int pos = 0;
		benchmarkName = TextUtils.decodeUtf8(data, 0, 16);
		pos += 16;
		name = TextUtils.decodeUtf8(data, 16, 16);
		pos += 16;
		// The code buffer is allocated on the first load and reused by later loads.
		if (code == null) {
			code = new char[10];
		}
		for (int idx = 0; idx < 10; idx++) {
			code[idx] = (char)data[pos];
			pos++;
		}
		nav = TextUtils.readIntLE(data, pos);
		pos += 4;
		cumulativeNav = TextUtils.readIntLE(data, pos);
		pos += 4;
		growthRate = TextUtils.readIntLE(data, pos);
		pos += 4;
		previousNav = TextUtils.readIntLE(data, pos);
		pos += 4;
		previousCumulativeNav = TextUtils.readIntLE(data, pos);
		pos += 4;
		date = TextUtils.readIntLE(data, pos);
		pos += 4;
		status = TextUtils.decodeUtf8(data, pos, 32);
		pos += 32;
		// Seventeen bytes are skipped unread, so the count sits at offset 115 and the entries
		// start at offset 119.
		pos++;
		pos++;
		pos += 15;
		int count = TextUtils.readIntLE(data, pos);
		pos += 4;
		// Each entry takes 16 bytes, so the count must fit in what is left: a 151-byte array
		// allows (151 - 119) / 16 = 2 entries at most, and a negative count is refused too.
		if (count < 0 || count > (data.length - pos) / 16) {
			// the chart stays empty
			entryCount = 0;
			throw new IllegalArgumentException("Invalid entry count: " + count);
		}
		entryCount = count;
		dates = new int[entryCount];
		navs = new int[entryCount];
		cumulativeNavs = new int[entryCount];
		benchmarkValues = new int[entryCount];
		for (int idx = 0; idx < entryCount; idx++) {
			dates[idx] = TextUtils.readIntLE(data, pos);
			pos += 4;
			navs[idx] = TextUtils.readIntLE(data, pos);
			pos += 4;
			cumulativeNavs[idx] = TextUtils.readIntLE(data, pos);
			pos += 4;
			benchmarkValues[idx] = TextUtils.readIntLE(data, pos);
			pos += 4;
		}
	}

}

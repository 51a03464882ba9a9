package unnamed;

public final class FileHeader {
	String title;
	String subtitle;
	private char[] code;
	int countA;
	int countB;
	int countC;
	int countD;
	int countE;
	int countF;
	String description;
	int entryCount;
	int[] indexA;
	int[] indexB;
	int[] indexC;
	int[] indexD;

	public final void load(byte[] data) {
		int pos = 0;
		title = TextUtils.decodeUtf8(data, 0, 16);
		pos += 16;
		subtitle = TextUtils.decodeUtf8(data, 16, 16);
		pos += 16;
		if (code == null) {
			code = new char[10];
		}
		for (int idx = 0; idx < 10; idx++) {
			code[idx] = (char)data[pos];
			pos++;
		}
		countA = TextUtils.readIntLE(data, pos);
		pos += 4;
		countB = TextUtils.readIntLE(data, pos);
		pos += 4;
		countC = TextUtils.readIntLE(data, pos);
		pos += 4;
		countD = TextUtils.readIntLE(data, pos);
		pos += 4;
		countE = TextUtils.readIntLE(data, pos);
		pos += 4;
		countF = TextUtils.readIntLE(data, pos);
		pos += 4;
		description = TextUtils.decodeUtf8(data, pos, 32);
		pos += 32;
		pos++;
		pos++;
		pos += 15;
		int count = TextUtils.readIntLE(data, pos);
		pos += 4;
		if (count < 0 || count > (data.length - pos) / 16) {
			// the chart stays empty
			entryCount = 0;
			throw new IllegalArgumentException("Invalid entry count: " + count);
		}
		entryCount = count;
		indexA = new int[entryCount];
		indexB = new int[entryCount];
		indexC = new int[entryCount];
		indexD = new int[entryCount];
		for (int idx = 0; idx < entryCount; idx++) {
			indexA[idx] = TextUtils.readIntLE(data, pos);
			pos += 4;
			indexB[idx] = TextUtils.readIntLE(data, pos);
			pos += 4;
			indexC[idx] = TextUtils.readIntLE(data, pos);
			pos += 4;
			indexD[idx] = TextUtils.readIntLE(data, pos);
			pos += 4;
		}
	}

}

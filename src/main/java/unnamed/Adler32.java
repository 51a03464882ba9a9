/*
 * Computes an Adler-32 checksum in steps: update takes the previous checksum and a byte range and
 * returns the new one, so callers chain calls over successive chunks. Example from the start value
 * 1 over the single byte 0x61: s1 = 1+97 = 98, s2 = 0+98 = 98, result (98<<16)|98.
 */
package unnamed;

final class Adler32 {

    // Adler-32 running checksum over len bytes of data starting at off
    static long update(long adler, final byte[] data, final int off, int len) {
    	// A null array yields 1, the Adler-32 start value, whatever checksum was passed in.
    	if (data == null) {
			return 1L;
		}
		// s1 is the low 16 bits, the running byte sum, and s2 the high 16 bits, the running sum of
		// s1 values.
		long s1 = adler & 0xffffL;
		long s2 = (adler >> 16) & 0xffffL;
		int k;

		int woffset = off;
		int wlen = len;
		while (wlen > 0) {
			// Bytes are summed in blocks of at most 5552 and reduced modulo 65521, the Adler-32
			// prime, once per block instead of once per byte.
			k = wlen < 5552 ? wlen : 5552;
			wlen -= k;
			while (k >= 16) {
		    	s1 += (data[woffset++] & 0xFF);s2 += s1;
		    	s1 += (data[woffset++] & 0xFF);s2 += s1;
		    	s1 += (data[woffset++] & 0xFF);s2 += s1;
		    	s1 += (data[woffset++] & 0xFF);s2 += s1;
		    	s1 += (data[woffset++] & 0xFF);s2 += s1;
		    	s1 += (data[woffset++] & 0xFF);s2 += s1;
		    	s1 += (data[woffset++] & 0xFF);s2 += s1;
		    	s1 += (data[woffset++] & 0xFF);s2 += s1;
			    s1 += (data[woffset++] & 0xFF);s2 += s1;
			    s1 += (data[woffset++] & 0xFF);s2 += s1;
			    s1 += (data[woffset++] & 0xFF);s2 += s1;
			    s1 += (data[woffset++] & 0xFF);s2 += s1;
			    s1 += (data[woffset++] & 0xFF);s2 += s1;
			    s1 += (data[woffset++] & 0xFF);s2 += s1;
			    s1 += (data[woffset++] & 0xFF);s2 += s1;
			    s1 += (data[woffset++] & 0xFF);s2 += s1;
				k -= 16;
			}
			// Leftover bytes of a block, fewer than 16, are added one at a time.
			if (k != 0) {
				do {
					s1 += data[woffset++] & 0xFFL;s2 += s1;
				} while (--k != 0);
			}
			s1 %= 65521L;
			s2 %= 65521L;
		}
		return ((s2 << 16) | s1);	
	}
}

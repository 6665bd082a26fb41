package com.ibm.rcl.reporting.security;

import java.util.Random;

/**
 * This class provides strong or weak obfuscation of a byte[] buffer 
 */
public final class Obfuscation  {

	/**
	 * with this value as the 'strength' argument of setKeyBuffer() 
	 * nothing is stored in the key buffer
	 */
	public static final int CRYPT_NONE = 0;

	/**
	 * use this value as the 'strength' argument of setKeyBuffer() 
	 * if you wish to do 'weak' obfuscation of the input byte[] buffer before storing it
	 */
	public static final int CRYPT_WEAK = 1;

	/**
	 * use this value as the 'strength' argument of setKeyBuffer() 
	 * if you wish to do 'strong' obfuscation of the input byte[] buffer before storing it
	 */
	public static final int CRYPT_STRONG = 2;
	
	/**
	 * The internal keybuffer of this object - initially empty
	 */
	private transient byte[] keyBuffer = null;

	/**
	 * the public constructor
	 */
	public Obfuscation() {}

	/**
	 * A random generator
	 */
	private transient Random sr = new Random();

	/**
	 * a private function to return a random number between 'lower' and 'upper', both inclusive
	 * @param lower - return a number that is not less than 'lower'
	 * @param upper - return a number that is not more than 'upper'
	 * @return  a random number
	 */
	private final int rnd(final int lower, final int upper) {
		// The range is computed as a long so that upper - lower cannot overflow int.
		long rge = (long) upper - lower;
		int answer;
		do {
			answer = sr.nextInt();
			// Negating Integer.MIN_VALUE leaves it negative. The modulo then gives a value below
			// lower, and the loop draws again.
			if ((lower >= 0) && (answer < 0)) answer = -answer;
			answer = (int) (answer % (rge + 1) + lower);
		} while((answer < lower) || (answer > upper));
		return answer;
	}

	/**
	 * These are the 4 bit-masks used for obfuscating a key buffer.
	 */
	private static final int[][] masks = {
		{177, 14, 66, 140, 18, 153, 80, 243, 187, 70, 2, 235, 232, 205, 55,
			14, 56, 153, 60, 156, 5, 125, 126, 14, 179, 148, 159, 91, 160,
			135, 170, 80, 4, 74, 61, 244, 65, 190, 49, 164, 180, 5, 233, 160,
			252, 129, 220, 242, 92, 235, 91, 25, 98, 155, 10, 11},
			{165, 234, 122, 90, 143, 189, 14, 118, 27, 205, 73, 206, 99, 212,
			94, 45, 251, 88, 119, 196, 53, 62, 245, 51, 152, 36, 203, 209,
			30, 96, 34, 155, 198, 87, 224, 41, 142, 196, 73, 220, 178, 156,
			160, 234, 67, 188, 153, 183, 63, 186, 152, 216},
			{224, 106, 44, 169, 224, 9, 211, 100, 16, 215, 195, 36, 20, 13,
			215, 31, 203, 95, 196, 74, 173, 62, 177, 57, 95, 144, 2, 45, 219,
			238, 248, 73, 233, 221, 127, 66, 78, 96, 233, 70, 244, 207, 47,
			206, 166, 48, 240, 118, 165, 133, 182, 140, 233, 31, 150},
			{245, 9, 77, 105, 174, 190, 134, 76, 251, 195, 60, 11, 106, 86,
			192, 23, 157, 181, 186, 173, 164, 41, 87, 179, 188, 124, 169, 60,
			22, 233, 201, 45, 126, 4, 149, 3, 145, 141, 146, 22, 230, 119,
			235, 156, 162, 45, 191, 255, 237, 52, 94, 159, 145, 181}
	};

	/**
	 * This function encrypts a byte[] buffer, using a simple bit-mask xor, and returns it back.
	 * The function also surrounds the data with random garbage (a random number of extra bytes)
	 * so as to hamper analysis / snooping.
	 * The bitmask is randomly selected from 4 such bitmasks; the strength only changes
	 * the header byte stored in the returned buffer.
	 * @param inBuff - the buffer to obfuscated
	 * @param strength - try to be obfuscated 'weakly' or 'strongly'
	 * @return the obfuscated buffer, or null for empty input or an unsupported strength
	 */
	public final byte[] obfuscateBuffer(final byte[] inBuff, final int strength) {
		if((null == inBuff) || ((CRYPT_WEAK != strength) && (CRYPT_STRONG != strength))) return null;
		final int inLen = inBuff.length;
		if(inLen < 1) return null;
		int maskNo = rnd(0, 3);
		int xtra = rnd(0, 7);
		// Layout is an 11-byte head, then xtra random bytes, the data, and xtra trailing bytes.
		// For a 32-byte key with xtra 3 this gives 32 + 11 + 6 = 49 bytes, with the data at
		// 14..45.
		int len = inLen + 11 + xtra + xtra;
		byte[] outBuff = new byte[len];
		sr.nextBytes(outBuff);
		// The header byte sits at 2 + off, that is at index 2..9, always inside the 11-byte head,
		// so the data copy never overwrites it.
		int off = outBuff[1] & 7;
		final byte algo = (CRYPT_STRONG == strength)? (byte) 0x89: (byte) 0x81;
		final byte extraByte = (byte) xtra;
		final byte maskByte = (byte) maskNo;
		// xtra is stored in bits 4-6 and the mask number in bits 1-2. These are the bits read back
		// by getExtra and getMaskNo.
		outBuff[2 + off] = (byte) (algo | (extraByte << 4) | (maskByte << 1));
		System.arraycopy(inBuff, 0, outBuff, 11 + xtra, inLen);
		final int[] iarray = masks[maskNo];
		final int iarrayLen = iarray.length;
		// The mask index is the absolute position in outBuff, not the position in the data.
		// Decoding must therefore index from the same offset 11 + xtra.
		for(int i = 11 + xtra; i < len; i++) outBuff[i] ^= iarray[i % iarrayLen];
		return outBuff;
	}

	/**
	 * this settor sets up the object keyBuffer with a byte buffer in byte[] format, and
	 * also tells the function what kind of obfuscation to do with it
	 * @param keyBuff - the byte[] buffer to store in this object's keyBuffer attribute
	 * @param strength - the obfuscation strength just as set by the constants CRYPT_NONE, 
	 * CRYPT_WEAK or CRYPT_STRONG - see obfuscateBuffer() for more details
	 * on how this works
	 */
	public void setKeyBuffer(final byte[] keyBuff, final int strength) {
		// The old key bytes are zeroed before the reference is dropped.
		if(null != keyBuffer) {
			int i = keyBuffer.length;
			while(i > 0) keyBuffer[--i] = 0;
			keyBuffer = null;
		}
		// CRYPT_NONE, a null buffer or an empty buffer leaves keyBuffer null.
		if((null == keyBuff) || ((CRYPT_WEAK != strength) && (CRYPT_STRONG != strength))) return;
		final int inLen = keyBuff.length;
		if(inLen < 1) return;
		keyBuffer = obfuscateBuffer(keyBuff, strength);
		return;
	}

	/**
	 * getKeyFromBuffer returns the original raw data from an obfuscated buffer.
	 * @param b - the buffer to be syntactically analyzed for the original data hidden in it, 
	 * using getExtra() and getMaskNo() as necessary
	 * @return original data as was 'put in' the obfuscated buffer, recovered by applying
	 * the same xor mask again, or null if the buffer is not valid
	 */
	public final byte[] getKeyFromBuffer(final byte[] b) {
		if(null == b) return null;
		final int len0 = b.length;
		// At least the 11-byte head plus one data byte is needed before the header can be read.
		if(len0 < 12) return null;
		final int extra = getExtra(b);
		final int maskNo = getMaskNo(b);
		// With the example above, 49 - 3 - 3 - 11 = 32 bytes are recovered.
		final int len = len0 - extra - extra - 11;
		if((len < 1)||(extra < 0)||(extra > 7)||(maskNo < 0)||(maskNo > 3)) return null;
		int j = 0;
		final byte[] key = new byte[len];
		System.arraycopy(b, 11 + extra, key, 0, len);
		final int[] iarray = masks[maskNo];
		final int iarrayLen = iarray.length;
		for(int i = 11 + extra; i < len + 11 + extra; i++) key[j++] ^= iarray[i % iarrayLen];
		return key;
	}

	/**
	 * a private function to give me information on how many extra bytes I had in this
	 * byte[] buffer before and after the original, so that I can strip off all the garbage
	 * tail and head of this bytebuffer to finally get back my original byte buffer that
	 * I had configured in the first place
	 * @param b - the xor-ed buffer that I need to analyze
	 * @return number of extra bytes in this input parameter buffer
	 */
	private final int getExtra(final byte[] b) {
		final int extra = (b[2 + (b[1] & 7)] >> 4) & 7;
		return extra;
	}

	/**
	 * a private function to tell me which of the 4 xor-mask this buffer in b was encrypted with
	 * @param b - the xor encrypted buffer that I wish to analyze
	 * @return the xor mask used to create this buffer's obfuscation, as an integer
	 */
	private final int getMaskNo(final byte[] b) {
		final int maskNo = (b[2 + (b[1] & 7)] & 6) >> 1;
		return maskNo;
	}

	public synchronized byte[] getObfuscatedKey() {
		return keyBuffer;
	}
	
}

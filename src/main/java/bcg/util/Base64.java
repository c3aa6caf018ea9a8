package bcg.util;

/**
 * Base64 for the licence file, handed on to java.util.Base64. Decoding skips line breaks.
 */
public class Base64 {

	public static byte[] decode(byte[] source, int off, int len) {
		// The decoder takes a whole array, so the range is copied out first.
		byte[] part = new byte[len];
		System.arraycopy(source, off, part, 0, len);
		return java.util.Base64.getMimeDecoder().decode(part);
	}

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}

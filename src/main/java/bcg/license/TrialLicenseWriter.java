package bcg.license;

/**
 * Writes a trial licence. A trial needs no signature, so its signature is all zero bytes, which
 * the reader takes as unsigned.
 */
public class TrialLicenseWriter extends LicenseWriter {

	// Signature size, as the reader expects it
	private static int KEY_SIZE = 128;

	/**
	 * The xml is not read: every trial gets the same KEY_SIZE-byte array.
	 */
	protected byte[] getSignature(byte[] xml) throws Exception {
		return new byte[KEY_SIZE];
	}
}

/*
 * Checked exception holding one of the codes below to say why a license is unusable; the reader
 * uses CURRUPT for data too short to hold a signature and SIGNATURE for a failed or missing
 * signature.
 */
package bcg.license;

public class LicenseException extends Exception
{
    public static final int OTHER           = 0;
    public static final int SIGNATURE       = 1;
    public static final int CURRUPT         = 2;
    public static final int NOT_FOUND       = 3;
    public static final int INCOMPATIBLE    = 4;
    public static final int OUTDATED        = 5;
    
    private int error;
    
    public LicenseException(int error)
    {
        this.error = error;
    }
    
    public int getError()
    {
        return error;
    }
}

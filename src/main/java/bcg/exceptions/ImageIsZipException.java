/*
 * Checked exception with no message or cause; its type is the signal.
 */
package bcg.exceptions;

public class ImageIsZipException extends Exception
{

    public ImageIsZipException()
    {
    }
    
}

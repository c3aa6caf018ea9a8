/*
 * Plain data holder for one parsed license, filled field by field by LicenseReader and read by the
 * engine and the dialog. Only the trial type needs no signature, and only it counts as restricted.
 * product and productType default to 1 when the license omits them.
 */
package bcg.license;

import java.util.GregorianCalendar;

public class LicenseInformation
{
    public boolean exists;
    public int licenseVersion;
    public int product = 1;
    public int type;
    public static final int TYPE_REGISTRED  = 1;
    public static final int TYPE_TRIAL      = 2;
    public static final int TYPE_RETAIL     = 3;

    public int productType = 1;
    public static final int PRODUCT_TYPE_STANDARD   = 1;
    public static final int PRODUCT_TYPE_DELUX      = 2;
    
    public int trialDays;
    public int trialDaysLeft;
    public String name;
    public String email;
    public GregorianCalendar givenOn;
    public GregorianCalendar updatesThru;
    public String licenseId;
    
    public boolean needsSignature()
    {
        return type == TYPE_TRIAL ? false : true;
    }
    
    public boolean isRestricted()
    {
        return type == TYPE_TRIAL ? true : false;
    }
    
    public boolean isDelux()
    {
        return productType == PRODUCT_TYPE_DELUX;
    }
}

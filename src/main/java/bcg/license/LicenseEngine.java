/*
 * Process-wide holder of the license state: it reads the license through LicenseReader, caches the
 * result and computes the remaining trial days. It can also write a fresh trial license or install
 * a user-chosen license file. check is the startup gate: it reloads and caches the license, opens
 * a modal TrialDialog when there is no license, a trial or a license for another product, and
 * returns true; if anything throws, it shows the error and exits the process. Other code reads the
 * cache through getLicenseInformation, which loads the license on first use.
 */
package bcg.license;

import bcg.App;
import bcg.Util;
import bcg.util.DirectoryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFrame;

public class LicenseEngine
{
    /**
     * Lazily created single instance; getInstance takes no lock.
     */
    private static LicenseEngine instance = null;
    /**
     * Trial length written into new trial licenses by createTrialLicense; it is a mutable public
     * static.
     */
    public static int TRIAL_TIME_DAYS = 5;
    
    /**
     * Cache returned by getLicenseInformation; null means not loaded yet, or that loading failed
     * inside check.
     */
    LicenseInformation licenseInformation = null;
    
    private LicenseEngine()
    {
    }
    
    public static LicenseEngine getInstance()
    {
        if (instance == null)
            instance = new LicenseEngine();
        
        return instance;
    }
    
    public boolean check(JFrame parentFrame)
    {
        try
        {
            LicenseInformation info = null;
            
            try
            {
                // A load failure is only printed; info stays null, which later forces the dialog
                // open.
                info = loadLicenseInformation();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            
            // The cache is replaced even with null, so a later getLicenseInformation() tries the
            // load again.
            licenseInformation = info;
            
            // Trial, recalc number of days
            if (info != null && info.exists)
            {
                if (info.type == LicenseInformation.TYPE_TRIAL)
                    calculateTrialDaysLeft(info);
            }
            
            boolean showLicenseDialog = false;
            
            if (info == null || !info.exists || info.type == LicenseInformation.TYPE_TRIAL)
                showLicenseDialog = true;
            
            if (info != null && info.exists && info.type == LicenseInformation.TYPE_TRIAL && info.trialDaysLeft < 0)
                showLicenseDialog = true;            
            
            if (info != null && info.product != App.getInstance().getApp())
                showLicenseDialog = true;
            
            if (showLicenseDialog)
            {
                // The dialog is modal, so setVisible blocks and check returns only after the
                // dialog closes.
                TrialDialog trialDialog = new TrialDialog(parentFrame, true);
                trialDialog.setLicenseInformation(info);
                trialDialog.setVisible(true);
            }
            
            // Every path that does not throw returns true, whether or not the dialog was shown.
            return true;
        }
        catch (Exception ex)
        {
            Util.showError(parentFrame, ex);
            // Exits with status 0 after showing the error, so the false return is not reached when
            // exit succeeds.
            System.exit(0);
            return false;
        }
    }
    
    /**
     * Returns null when LicenseReader finds neither a user license nor a retail license; reader
     * exceptions propagate.
     */
    private LicenseInformation loadLicenseInformation() throws Exception
    {
        LicenseReader reader = new LicenseReader();
        LicenseInformation info;

        info = reader.readLicense();
        
        if (info != null && info.exists)
        {
            if (info.type == LicenseInformation.TYPE_TRIAL)
                calculateTrialDaysLeft(info);
        }
        
        return info;
    }
    
    /**
     * Writes a trial license stamped with the current time to license.lic in the data directory,
     * overwriting any existing file. The result is returned but not cached.
     */
    public LicenseInformation createTrialLicense() throws Exception
    {
        LicenseInformation info = new LicenseInformation();
        
        info.exists = true;
        info.type = LicenseInformation.TYPE_TRIAL;
        info.givenOn = new GregorianCalendar();
        info.trialDays = TRIAL_TIME_DAYS;
        info.product = App.getInstance().getApp();
        
        LicenseWriter writer = new TrialLicenseWriter();
        
        File licenseFile = new File(DirectoryUtil.getDataDirectory(), "license.lic");
        
        FileOutputStream os = new FileOutputStream(licenseFile);
        
        writer.write(info, os);
        
        os.close();
        
        return info;
    }
    
    /**
     * Copies the file over license.lic only when it exists and names this product. Callers must
     * reload to see it, as LicenseDialog does through a forced getLicenseInformation.
     */
    public LicenseInformation loadLicense(File file) throws Exception
    {
        LicenseReader reader = new LicenseReader();
        LicenseInformation info = reader.readLicense(file);
        
        licenseInformation = licenseInformation;
        if (info.exists && info.product == App.getInstance().getApp())
            reader.setLicenseFile(file);
        
        return info;
    }
    
    /**
     * With forceReload the license is always read from disk again; if that throws, the previous
     * cache stays.
     */
    public LicenseInformation getLicenseInformation(boolean forceReload) throws Exception
    {
        if (licenseInformation == null || forceReload)
            licenseInformation = loadLicenseInformation();

        return licenseInformation;
    }
    
    public LicenseInformation getLicenseInformation() throws Exception
    {
        return getLicenseInformation(false);
    }
    
    /**
     * Counts days by stepping a midnight calendar forward one day at a time from the grant date
     * until it reaches today's midnight. The first comparison uses the exact grant time. Example:
     * trialDays 5 and a grant yesterday at 15:00 gives one step, so 4 days are left; a grant today
     * gives 0 steps and 5 left. The result goes negative once the trial has run out.
     */
    private void calculateTrialDaysLeft(LicenseInformation info)
    {
        GregorianCalendar todayCal = new GregorianCalendar();
        todayCal = new GregorianCalendar(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH));
        Date today = todayCal.getTime();
        Date tmp = info.givenOn.getTime();
        GregorianCalendar tmpCal = new GregorianCalendar(info.givenOn.get(Calendar.YEAR), info.givenOn.get(Calendar.MONTH), info.givenOn.get(Calendar.DAY_OF_MONTH));

        int days = 0;
        while (today.after(tmp))
        {
            days ++;

            tmpCal.add(Calendar.DAY_OF_MONTH, 1);
            tmp = tmpCal.getTime();
        }

        info.trialDaysLeft = info.trialDays - days;
    }
}

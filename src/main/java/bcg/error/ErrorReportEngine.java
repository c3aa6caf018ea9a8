/*
 * Sends a user's error report to a remote PHP endpoint as a URL-encoded form POST, optionally
 * attaching the current or previous run's log file from the data directory. The license state from
 * LicenseEngine is added to the form. The call succeeds only when the server's reply is the text
 * "ok" in any letter case. Any other reply, a missing log file or an I/O failure reaches the
 * caller as an exception.
 */
package bcg.error;

import bcg.license.LicenseEngine;
import bcg.license.LicenseInformation;
import bcg.util.DirectoryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ErrorReportEngine
{
    /**
     * Values for reportError's sendLog argument; any value other than LOG_THIS_RUN or
     * LOG_PREVIOUSE_RUN attaches no log.
     */
    public static final int LOG_NONE            = 0;  
    public static final int LOG_THIS_RUN        = 1;
    public static final int LOG_PREVIOUSE_RUN   = 2;
    
    // The bcg.server property points the reports at another server than the vendor's
    private String address = System.getProperty("bcg.server", "http://www.vendor.example") + "/bookcoverpro/bcp_error.php";
    
    /**
     * name, email and description must be non-null, because URLEncoder.encode throws on null.
     */
    public void reportError(String description, int sendLog, String name, String email) throws Exception
    {
        // Only LOG_THIS_RUN reports "THIS"; LOG_NONE and LOG_PREVIOUSE_RUN both report
        // "PREVIOUSE".
        String run = sendLog == LOG_THIS_RUN ? "THIS" : "PREVIOUSE";
        
        // A registered license sends its license ID and a retail one the word RETAIL; every other
        // type, trial or unknown, keeps TRIAL.
        String license = "TRIAL";
        LicenseInformation info = LicenseEngine.getInstance().getLicenseInformation();
        if (info.type == LicenseInformation.TYPE_REGISTRED)
            license = info.licenseId;
        else if (info.type == LicenseInformation.TYPE_RETAIL)
            license = "RETAIL";
        
        File file = null;
        if (sendLog == LOG_THIS_RUN)
        {
            file = new File(DirectoryUtil.getDataDirectory(), "out.txt");
        }
        else if (sendLog == LOG_PREVIOUSE_RUN)
        {
            file = new File(DirectoryUtil.getDataDirectory(), "out_old.txt");            
        }

        // If the requested log is absent, the method throws before anything is sent.
        if (file != null && !file.exists())
            throw new Exception ("Log file for the requested run does not exist");
        
        // LOG_NONE sends an empty log
        String log = "";
        byte[] buffer;
        if (file != null)
        {
            FileInputStream input = new FileInputStream(file);
            try
            {
                // The buffer is sized from available() and filled by a single read call.
                buffer = new byte[input.available()];
                input.read(buffer);
            }
            finally
            {
                input.close();
            }
            // The log bytes are decoded with the platform default charset.
            log = new String(buffer);
        }

        String content = 
            "name=" + URLEncoder.encode(name, "UTF-8") +
            "&email=" + URLEncoder.encode(email, "UTF-8") +
            "&description=" + URLEncoder.encode(description, "UTF-8") +
            "&log=" + URLEncoder.encode(log, "UTF-8") +
            "&run=" + URLEncoder.encode(run, "UTF-8") + 
            "&license=" + URLEncoder.encode(license, "UTF-8");
                
        // After URL encoding the body is pure ASCII, so its byte count equals its character count
        // and matches the Content-Length header.
        byte[] contentBytes = content.getBytes();
        
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", Integer.toString(contentBytes.length));
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // Writing and closing the output stream sends the request body; the following
        // getInputStream call then waits for the reply.
        connection.getOutputStream().write(contentBytes);
        connection.getOutputStream().close();

        String response = "";
        buffer = new byte[4096];
        try
        {
            int read = connection.getInputStream().read(buffer);
            // Reads in chunks of up to 4096 bytes and appends each to the reply text until read
            // returns -1 or 0.
            while(read > 0)
            {
                response = response + new String(buffer, 0, read);
                read = connection.getInputStream().read(buffer);
            }
        }
        finally
        {
            // The connection is released even when reading the reply throws.
            connection.disconnect();
        }
        
        // The match ignores case but must be exact: "OK" passes, "ok\n" does not.
        if (response.equalsIgnoreCase("ok"))
            return;

        throw new Exception ("Error sending error report: " + response);
    }
}

/*
 * Turns a license file into a LicenseInformation. The file is Base64 text; decoded, it is a
 * 128-byte RSA signature followed by an XML document with one child element per field.
 * readLicense() chooses between license.lic in the data directory and retail.lic beside the jar,
 * and falls back to the retail file when the user license is missing, unreadable or a trial. Each
 * read verifies the signature with the embedded public key, maps element names to their text,
 * copies known fields onto the result and applies defaults for older license versions.
 */
package bcg.license;

import bcg.App;
import bcg.util.Base64;
import bcg.util.DirectoryUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicenseReader
{
    /**
     * Dates are parsed as yyyy-MM-dd, so each parsed date falls at local midnight.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set by the stream reader and read afterwards by readLicense(File), so both steps must run in
     * that order on the same instance.
     */
    private boolean signed;

    // Public exponent
    private static BigInteger publicExponent = new BigInteger("65537");

    // Modulus
    private static BigInteger modulus = new BigInteger("122203627150791737098799349870053235515481610184783685612231668787036266281096331856140051970046715884396678566313946346493388882613327669787250064043389582671725798174805167974036397322990844644728920764057985207445989624296707200851778711086681942364322257398010641669702281760125368786138376677774516866453");

    // Signature size
    private static int KEY_SIZE = 128;

    /**
     * Returns null when neither file exists. If license.lic fails to read and retail.lic exists,
     * the error is dropped and the retail file is used; without a retail file the error
     * propagates. A non-trial license.lic that reads successfully wins even when retail.lic
     * exists.
     */
    public LicenseInformation readLicense() throws Exception
    {
        LicenseInformation result = null;
        
        File licenseFile = new File(DirectoryUtil.getDataDirectory(), "license.lic");
        File retailFile = new File(DirectoryUtil.getJarDirectory(App.getInstance().getClass()), "retail.lic");
        
        if (licenseFile.exists())
        {
            try
            {
                result = readLicense(licenseFile); 
            }
            catch (Exception ex)
            {
                if (!retailFile.exists())
                    throw ex;
            }
        }
        
        if (result == null || result.isRestricted())
        {
            if (retailFile.exists())
            {
                result = readLicense(retailFile);
            }   
        }
        
        return result;
    }
    
    /**
     * A missing file yields exists=false instead of an exception. Unknown element names are
     * ignored.
     */
    public LicenseInformation readLicense(File licenseFile) throws Exception
    {
        LicenseInformation result = new LicenseInformation();

        if (!licenseFile.exists())
        {
            result.exists = false;
            return result;
        }

        FileInputStream licenseInputStream = new FileInputStream(licenseFile);

        Map data = readLicense(licenseInputStream);
        licenseInputStream.close();

        result.exists = true;

        Iterator i = data.entrySet().iterator();
        while (i.hasNext())
        {
            Map.Entry entry = (Map.Entry)i.next();
            loadElement((String)entry.getKey(), (String)entry.getValue(), result);
        }
        
        // A version-1 license always counts as product 1, whatever its product element says.
        if (result.licenseVersion == 1)
            result.product = 1;
        
        // A license with no license-version element has version 0 and also gets this default: any
        // non-trial license for product 1 becomes deluxe, overriding its product-type.
        if (result.licenseVersion <= 2)
        {
            if ((result.product == 1) && (result.type != LicenseInformation.TYPE_TRIAL))
                result.productType = LicenseInformation.PRODUCT_TYPE_DELUX;
        }
        
        // Registered, retail and unknown types are rejected when their signature block was all
        // zeros; trial licenses may be unsigned.
        if (result.needsSignature() && !signed)
            throw new LicenseException(LicenseException.SIGNATURE);
        
        return result;
    }

    /**
     * Names match case-insensitively, and an empty updates-thru means no update limit. A malformed
     * number or date throws and aborts the whole read.
     */
    private void loadElement(String name, String value, LicenseInformation info) throws Exception
    {
        if (name.equalsIgnoreCase("license-version"))
            info.licenseVersion = Integer.parseInt(value);
        else if(name.equalsIgnoreCase("license-type"))
            info.type = Integer.parseInt(value);
        else if(name.equalsIgnoreCase("given-on"))
            info.givenOn = toCalandar(dateFormat.parse(value));
        else if(name.equalsIgnoreCase("updates-thru"))
            info.updatesThru = value.length() == 0 ? null : toCalandar(dateFormat.parse(value));
        else if(name.equalsIgnoreCase("license-id"))
            info.licenseId = value;
        else if(name.equalsIgnoreCase("name"))
            info.name = value;
        else if(name.equalsIgnoreCase("email"))
            info.email = value;
        else if(name.equalsIgnoreCase("trial-days"))
            info.trialDays = Integer.parseInt(value);
        else if(name.equalsIgnoreCase("product"))
            info.product = Integer.parseInt(value);
        else if(name.equalsIgnoreCase("product-type"))
            info.productType = Integer.parseInt(value);
    }
    
    private GregorianCalendar toCalandar(Date date)
    {
        GregorianCalendar result = new GregorianCalendar();
        result.setTimeInMillis(date.getTime());
        return result;
    }
    
    private Map readLicense(InputStream is) throws Exception
    {
        // The buffer is sized from available() and filled by a single read call.
        byte[] buffer = new byte[is.available()];
        is.read(buffer);

        byte[] decoded = Base64.decode(buffer, 0, buffer.length);

        // Data of exactly 128 bytes passes this check but leaves an empty XML part, which then
        // fails to parse.
        if (decoded.length < KEY_SIZE)
            throw new LicenseException(LicenseException.CURRUPT);

        byte[] signatureBytes = new byte[KEY_SIZE];
        System.arraycopy(decoded, 0, signatureBytes, 0, KEY_SIZE);

        // A block with any non-zero byte counts as signed; only an all-zero block leaves signed
        // false and skips verification.
        signed = false;
        for (int i=0; i<signatureBytes.length && !signed; i++)
            signed = (signatureBytes[i] == 0) ? false : true;

        byte[] sourceBytes = new byte[decoded.length - KEY_SIZE];
        System.arraycopy(decoded, KEY_SIZE, sourceBytes, 0, decoded.length - KEY_SIZE);

        if (signed)
        {
            RSAPublicKeySpec keySpec;
            keySpec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initVerify(publicKey);

            // The signature covers the XML bytes exactly as stored, so any change to them, even
            // whitespace, fails verification.
            signer.update(sourceBytes);
            boolean licenseAuthentic = signer.verify(signatureBytes);

            if (!licenseAuthentic)
                throw new LicenseException(LicenseException.SIGNATURE);
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(sourceBytes);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // License XML never carries a DOCTYPE; refuse one to block external entities
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(bis);

        Map result = new HashMap();
        // Only direct children of the root element are read; each value is the text of the child's
        // first node, or "" for an empty element. A repeated name keeps its last value.
        NodeList list = document.getFirstChild().getChildNodes();
        for (int i=0; i<list.getLength(); i++)
        {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                String value = list.item(i).getFirstChild() == null ? "" : list.item(i).getFirstChild().getNodeValue();

                result.put(list.item(i).getNodeName(), value);
            }
        }

        return result;
    }
    
    /**
     * Copies the given file's bytes unchanged over license.lic without checking them, replacing
     * any current license.
     */
    public void setLicenseFile(File newLicense) throws Exception
    {
        FileInputStream fis = new FileInputStream(newLicense);
        byte[] buffer = new byte[fis.available()];
        fis.read(buffer);
        fis.close();

        FileOutputStream fos = new FileOutputStream(new File(DirectoryUtil.getDataDirectory(), "license.lic"));
        fos.write(buffer);
        fos.close();
    }
}

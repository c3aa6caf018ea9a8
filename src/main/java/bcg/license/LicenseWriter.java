/*
 * Encodes a LicenseInformation into the format LicenseReader reads: indented XML with one element
 * per field, prefixed by a signature that a subclass computes from the XML bytes. The combined
 * bytes are Base64-encoded and written to the stream. The reader treats the first 128 decoded
 * bytes as the signature, with all zeros meaning unsigned, so getSignature must return exactly
 * that many bytes.
 */
package bcg.license;

import bcg.util.Base64;
import bcg.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class LicenseWriter
{
    /**
     * Every written license declares version 3, whatever the info's licenseVersion is, so the
     * reader's defaults for versions up to 2 never apply to new files.
     */
    public static final int CURRENT_LICENSE_VERSION = 3;
    
    /**
     * Receives exactly the XML bytes that follow the signature in the output, which are the bytes
     * the reader verifies.
     */
    protected abstract byte[] getSignature(byte[] xml) throws Exception;
    
    public void write(LicenseInformation info, OutputStream os) throws Exception
    {
        byte[] xml = generateXml(info);
        byte[] signature = getSignature(xml);
        
        byte[] all = new byte[xml.length + signature.length];
        
        System.arraycopy(signature, 0, all, 0, signature.length);
        System.arraycopy(xml, 0, all, signature.length, xml.length);

        String encoded = Base64.encodeBytes(all);
        
        // Base64 output is ASCII, so the default-charset bytes match the encoded text.
        os.write(encoded.getBytes());
    }
    
    private byte[] generateXml(LicenseInformation info) throws Exception
    {
        Element baseElement = null;

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        baseElement = document.createElement("license");
        document.appendChild(baseElement);

        XmlUtil xml = new XmlUtil();
        xml.document = document;

        xml.addInteger(baseElement, "license-version", CURRENT_LICENSE_VERSION);
        xml.addString(baseElement, "license-id", info.licenseId);
        xml.addInteger(baseElement, "license-type", info.type);
        xml.addInteger(baseElement, "product", info.product);
        xml.addDate(baseElement, "given-on", info.givenOn);
        xml.addDate(baseElement, "updates-thru", info.updatesThru);
        xml.addString(baseElement, "name", info.name);
        xml.addString(baseElement, "email", info.email);
        xml.addInteger(baseElement, "product-type", info.productType);
        
        // trial-days is left out when it is zero or less; the reader then keeps trialDays at 0.
        if (info.trialDays >0)
            xml.addInteger(baseElement, "trial-days", info.trialDays);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        
        // Indenting adds whitespace text nodes, which the reader skips because it keeps only
        // element children.
        xformer.setOutputProperty(OutputKeys.INDENT, "yes");
        
        Source source = new DOMSource(document);   // XML document
        
        Result result = new StreamResult(os);   // stream as output
        xformer.transform(source, result);
        
        return os.toByteArray();
    }
}

/*
 * Fixed-size, non-resizable element that draws an ISBN barcode: an EAN-13 of the ISBN, a
 * five-digit price supplement and a readable ISBN line. setData stores the ISBN and price, derives
 * the 13-digit code (converting ISBN-10) and drops the cached drawing. paintComponent checks the
 * input first. On error it shows a wrapped message on screen and draws nothing further for PDF.
 * Otherwise it draws the text and bars, caching them in isbnImage on screen and drawing straight
 * onto the target graphics during PDF generation. An optional watermark strip on top shifts
 * everything down by yWatermarkAdd.
 */
package bcg.elements;

import bcg.panels.CoverEditionPanel;

import com.lowagie.text.pdf.PdfGraphics2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class PaintIsbnBox extends PaintBox
{        
    private String isbn = "";
    private String price = "";
    private String code = "";
    private BufferedImage isbnImage = null;
    private boolean showWatermark = false;
    private int yWatermarkAdd = 0;
    /**
     * Height of the white barcode area; the width is fixed at 144.
     */
    private static int ISBN_HEIGHT = 85;    
    
    public PaintIsbnBox(boolean showWatermark)
    {
        this.showWatermark = showWatermark;
        if (showWatermark)
        {
            yWatermarkAdd = 12;
            // Adds the 12-pixel watermark strip above the barcode area.
            this.setSize(144, ISBN_HEIGHT + 12);
        }
        else
        {
            this.setSize(144, ISBN_HEIGHT);
        }
        
        boxResizable = false;
    }
    
    /**
     * Inputs of other lengths leave code at its previous value.
     */
    public void setData(String isbn, String price)
    {
        this.isbn = isbn;
        this.price = price;
        isbnImage = null;
        
        // Example: for ISBN 0306406152 the weighted sum is 132, a multiple of 11, so the code
        // becomes 978030640615 with check 7, giving 9780306406157.
        if (isbn.length() == 10)
        {
            // ISBN-10 is converted by prefixing 978, dropping the old check digit and computing a
            // new EAN check. A wrong ISBN-10 check digit (weights 10 to 1, sum a multiple of 11)
            // leaves the code without its check, so it fails verification.
            code = "978"+isbn.substring(0 , isbn.length() - 1);
            int sum = 0;
            for (int i = 0; i < 10; i++)
            {
                sum += (10 - i) * getCharValue(isbn.charAt(i));
            }
            code += sum % 11 == 0 ? getValueString(getCheck(code)) : "";
        }
        else if (isbn.length() == 13)
        {
            // A 13-character ISBN is used as the code directly; verifyCode checks its digit later.
            code = isbn.toUpperCase();
        }
    }
    
    public String getCode()
    {
        return code;
    }
    
    public String getIsbn()
    {
        return isbn;
    }
    
    public String getPrice()
    {
        return price;
    }
    
    /**
     * Weights alternate 3,1,3,... starting from the rightmost digit. The check is the distance
     * from the sum up to the next multiple of 10, so it is 0 to 9; for example, 978030640615 sums
     * to 93, so the check is 100-93=7.
     */
    private int getCheck(String value)
    {
        char[] cs = value.toCharArray();
        int sum = 0;
        for (int i = 1; i <= cs.length; i++)
        {
            int number = getCharValue(cs[cs.length - i]);
            if (i % 2 == 1)
            {
                sum += number*3;
            }
            else
            {
                sum += number;
            }
        }
        
        int tens = sum / 10;
        if (sum % 10 != 0) //if sum is not tenth we need to round
        {
            tens++;
        }
        int calculatedCheck = tens*10 - sum;
        
        return calculatedCheck;
    }
    
    /**
     * Maps '0'..'9' to 0..9 by offset from '0' and X to 10; other characters give out-of-range
     * values that the regex in paintComponent reports.
     */
    private static int getCharValue(char c)
    {
        if (c == 'X' || c == 'x')
        {
            return 10;
        }
        else
        {
            return c - 48;
        }        
    }
    
    private String getValueString(int value)
    {
        if (value == 10){
            return "X";
        }
        
        return new String(new char[]{(char)(value+48)});
    }
    
    /**
     * The code must be 13 characters and end with the check recomputed from its first 12; the
     * initial empty code fails.
     */
    private boolean verifyCode(String code)
    {
        if (code.length() != 13)
        {
            return false;
        }
        
        String verifyDigit = getValueString(getCheck(code.substring(0 , code.length() - 1)));
        
        return code.endsWith(verifyDigit);
    }
    
    /**
     * Checks only lengths and the check digit; the digits-only tests for ISBN and price live in
     * paintComponent.
     */
    public boolean isValid()
    {
        if (isbn == null || (isbn.length() != 10 && isbn.length() != 13) ||
                price == null || price.length() != 5 ||
                !verifyCode(code))
        {
            return false;
        }
        
        return true;
    }
    
    public String getDescriptionText()
    {
        return "ISBN";
    }
    
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        
        if (showWatermark)
        {
            Font watermarkFont = new Font("Arial", Font.ITALIC, 8);
            g2.setColor(new Color(180, 180, 180, 180));
            g2.setFont(watermarkFont);
            // Drawn inside the watermark strip, above the white area.
            g2.drawString("Cover created with SampleDesigner.example", 5, 9);
        }
        
        g2.setColor(Color.WHITE);
        // Only the barcode area is filled, so the strip stays transparent apart from its text.
        g2.fillRect(0, yWatermarkAdd, this.getWidth(), ISBN_HEIGHT);
        
        Font font = new Font("COURIER", Font.PLAIN, 12);
        g2.setColor(Color.BLACK);
        g2.setFont(font);
        FontMetrics metrics = g2.getFontMetrics(font);
        float height = metrics.getHeight();
        
        // Baseline of the first text line, equal to ascent plus leading.
        int y = metrics.getHeight() - metrics.getDescent();
        
        String errorStr = null;
        
        // The checks run in order, and only the first failure is reported.
        if (this.isbn == null || this.isbn.length() == 0)
        {
            errorStr = "No ISBN entered";
        }
        else if (this.isbn.length() != 10 && this.isbn.length() != 13)
        {
            errorStr = "ISBN length invalid, enter a 10 or 13 digits number";
        }
        else
        {
            // Accepts all digits, or nine digits followed by X; a 13-character value ending in X
            // fails here.
            if (!this.isbn.matches("\\d+|\\d{9}[Xx]"))
            {
                errorStr = "ISBN not numeric, enter only numbers";
            }
            else if (!verifyCode(code))
            {
                errorStr = "ISBN verification error, check the verificaton digit";
            }
            else
            {
                if (this.price == null || this.price.length() == 0)
                {
                    errorStr = "No price entered";
                }
                else if (this.price.length() != 5)
                {
                    errorStr = "Price length invalid, enter a 5 digits number";
                }
                else if (!this.price.matches("\\d+"))
                {
                    errorStr = "Price not numeric, enter only numbers";
                }
            }
        }
        
        if (errorStr != null)
        {
            // On screen an unattached JTextArea wraps the message and is painted into g2, shifted
            // below the strip and shifted back.
            if (!(g instanceof PdfGraphics2D) && !CoverEditionPanel.generatingPDF){
                
                JTextArea textArea = new JTextArea();
                textArea.setText(errorStr);
                textArea.setForeground(Color.MAGENTA);
                textArea.setFont(font.deriveFont(Font.BOLD));
                textArea.setSize(144, ISBN_HEIGHT);
                textArea.setWrapStyleWord(true);
                textArea.setLineWrap(true);
                textArea.setOpaque(false);
                textArea.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
                g2.translate(0,yWatermarkAdd);
                textArea.paint(g2);
                g2.translate(0,-yWatermarkAdd);
                return;
            }
            else
            {
                return;
            }
        }
        
        Graphics2D imageG2 = null;
        
        // In PDF mode the drawing goes into the caller's graphics; the matching reverse
        // translation at the end restores it.
        if (CoverEditionPanel.generatingPDF)
        {
            imageG2 = g2;
            // below the watermark strip, as on screen
            imageG2.translate(0, yWatermarkAdd);
        }
        else
        {
            // The cached drawing is reused until setData clears it.
            if (isbnImage != null)
            {
                g2.drawImage(isbnImage, 0, yWatermarkAdd, null);
                return;
            }
            isbnImage = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
            imageG2 = (Graphics2D) isbnImage.getGraphics();
        }
        
        imageG2.setColor(Color.BLACK);
        
        imageG2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        imageG2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        
        int xPos = 8;
        String str = "ISBN ";
        // Splits the 13 digits 3-1-4-4-1; for example, 9780306406157 shows as ISBN
        // 978-0-3064-0615-7.
        int [] chunks = {3, 1, 4, 4, 1};
        int pos = 0;
        for (int i=0; i<chunks.length; i++) {
            str += code.substring(pos, pos+chunks[i]);
            pos += chunks[i];
            if (i < chunks.length-1) str += "-";
        }
        
        font = font.deriveFont(10f);
        
        imageG2.setFont(font);
        xPos = 6;
        imageG2.drawString(str, xPos, y);
        
        if (!(g instanceof PdfGraphics2D) && CoverEditionPanel.generatingPDF){
        }
        
        // The EAN-13 of the code and the five-digit price supplement are each printed at their own
        // translated offset, and each translation is undone straight after.
        JBarcodeEAN isbn = new JBarcodeEAN();
        isbn.setCode(getCode());
        isbn.setCodeType(JBarcodeEAN.EAN13);
        isbn.setBarHeight(54);
        
        JBarcodeEAN suplemental = new JBarcodeEAN();
        suplemental.setCode(getPrice());
        suplemental.setCodeType(JBarcodeEAN.SUPP5);
        
        suplemental.setBarHeight(48);
        suplemental.setBaseline(14);
        
        imageG2.translate(6,12);
        isbn.print(imageG2);
        imageG2.translate(-6,-12);
        
        imageG2.translate(95,15);
        suplemental.print(imageG2);
        imageG2.translate(-95,-15);
        
        // On screen the cache graphics is disposed and the finished image is blitted below the
        // strip.
        if (!CoverEditionPanel.generatingPDF)
        {
            imageG2.dispose();
            g2.drawImage(isbnImage, 0, yWatermarkAdd, null);
        }
        else
        {
            imageG2.translate(0, -yWatermarkAdd);
        }
    }
}

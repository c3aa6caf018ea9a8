/*
 * Draws a dashed outline around a PaintBox according to its public status: nothing for NOTHING,
 * red for FOCUSED and green for OVERMOUSE. No outline is drawn onto PDF graphics or while
 * CoverEditionPanel.generatingPDF is set.
 */
package bcg.elements;

import bcg.panels.CoverEditionPanel;

import com.lowagie.text.pdf.PdfGraphics2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.border.AbstractBorder;

public class PaintBoxBorder extends AbstractBorder
{    
    public int NOTHING = 0;
    public int FOCUSED = 1;
    public int OVERMOUSE = 2;
    
    public int status = NOTHING;
    
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Color color;
        
        if (status == NOTHING)
        {
            return;
        }
        
        if (g instanceof PdfGraphics2D)
        {
            //没有虚线边框
            return;
        }

        // This catches non-PDF graphics that are used during export as well.
        if (CoverEditionPanel.generatingPDF)
        {
            return;
        }
        
        
        color = Color.RED;
                
        if (status == this.OVERMOUSE)
        {
            color = Color.GREEN;
        }
        
        Graphics2D g2 = (Graphics2D) g;
        
        g2.setColor(color);
        // The dash pattern is 3 pixels on and 3 pixels off.
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_MITER, 1.0f,
                new float[] {3.0f, 3.0f}, 2.0f));
        
        g2.drawLine(x, y, x+width,y);
        g2.drawLine(x, y, x, y+height);
        // The bottom and right lines sit at width-1 and height-1 so they fall inside the
        // component.
        g2.drawLine(x, y+height-1, x+width-1, y+height-1);
        g2.drawLine(x+width-1, y, x+width-1, y+height-1);
    }    
}

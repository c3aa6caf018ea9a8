/*
 * Builds an RGB colour editor from three component slides, an alpha slide, a preview and a
 * spectrum, linked so that a change on one reaches the others and the preview. Each RGB slide
 * holds all three components, and setSelectedColor pushes the full triple into every slide so they
 * stay in agreement. The preview holds the colour the composer reports.
 */
package color;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class RgbColorComposer extends ColorComposer
{
  private RgbColorSlide redCs, greenCs, blueCs;
  private ColorPreview cp;
  private AlphaSlide as;

  public RgbColorComposer()
  {
      super();
      setLayout(new GridBagLayout());

      // color slides
      redCs = new RgbColorSlide(Color.RED);
      greenCs = new RgbColorSlide(Color.GREEN);
      blueCs = new RgbColorSlide(Color.BLUE);

      // color preview window
      cp = new ColorPreview();

      // alpha slide (Alfa transparency)
      as = new AlphaSlide();

      // link them together
      redCs.link(0, new ColorSlide[] { greenCs, blueCs }, as, cp);
      greenCs.link(1, new ColorSlide[] { redCs, blueCs }, as, cp);
      blueCs.link(2, new ColorSlide[] { redCs, greenCs }, as, cp);
      // The alpha slide uses index -1, outside the 0 to 2 given to the RGB slides, and is linked
      // to the red slide only.
      as.link(-1, new ColorSlide[] { redCs }, as, cp);

      // add the color sliders
      addColorSide(redCs, 2, 0);
      addColorSide(greenCs, 2, 1);
      addColorSide(blueCs, 2, 2);
      addColorSide(as, 2, 3);

      // add the color spectrum
      RgbColorSpectrum spec = new RgbColorSpectrum();
      spec.link(new ColorSlide[] { redCs, greenCs, blueCs }, as, cp);
      add(spec, new GridBagConstraints(1, 4, 4, 1, 1.0, 1.0,
              GridBagConstraints.SOUTH, GridBagConstraints.NONE,
              new Insets(5, 5, 5, 5), 0, 0));

      // initially set initial color
      cp.setColor(as.filterColor(blueCs.getColor()));

      add(cp, new GridBagConstraints(1, 0, 1, 4, 0.0, 0.0,
              GridBagConstraints.NORTH, GridBagConstraints.NONE,
              new Insets(5, 5, 0, 0), 0, 0));
  }

  public Color getSelectedColor()
  {
      return cp.getColor();
  }

  public void setSelectedColor(Color color)
  {
      cp.setColor(color);
      // Every slide gets all three components, not just its own, because a slide builds its track
      // colours from the two components it holds fixed (see getColorForValue).
      redCs.setFixedValues(color.getRed(), color.getGreen(), color.getBlue());
      greenCs.setFixedValues(color.getRed(), color.getGreen(), color.getBlue());
      blueCs.setFixedValues(color.getRed(), color.getGreen(), color.getBlue());
      as.setValue(color.getAlpha());
  }
}

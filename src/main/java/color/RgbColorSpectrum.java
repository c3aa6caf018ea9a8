/*
 * Supplies the RGB spectrum's colours. A hue is blended between neighbouring table rows and then
 * lightened or darkened by steps taken from add.
 */
package color;

import java.awt.Color;

public class RgbColorSpectrum extends ColorSpectrum
{
  private float[][] table = { { 1, 0, 0 },
									{ 1, 1, 0 },
									{ 0, 1, 0 },
									{ 0, 1, 1 },
									{ 0, 0, 1 },
									{ 1, 0, 1 } };

  /*
| RED    | YELLOW | GREEN  | CYAN   | BLUE   | MAGENTA |
| 255, 0, 0 | 255,255,0 | 0,255,0 | 0,255,255 | 0,0,255 | 255,0,255 |
	*/

  private int[] add = { 10, 20, 45, 80, 120, 160, 230 };

  protected Color getBaseColor(int i)
  {
		// For i from 0 to 191, i/32 picks a row and i%32 weights the blend toward the next row,
		// wrapping from the last row to the first. For i = 40: row 1, weight 8, red 24*255/32 =
		// 191, green 255, blue 0.
		int pos = (int)Math.floor(i / 32);
		int weight = i % 32;
		float[] cRow = table[pos];
		float[] nRow = table[pos==5? 0 : pos + 1];
		float[] sum = new float[3];
		int[] values = new int[3];

		for (int j = 0; j < 3; j++) {
			sum[j] = cRow[j] * (32 - weight) + nRow[j] * weight;
			values[j] = (int)(sum[j] * 255 / 32);
		}

		return new Color(values[0], values[1], values[2]);
  }

  protected Color getDerivedColor(Color baseColor, int pos)
  {
      // Positions 0 to 6 add add[6] down to add[0], 7 returns the base, and 8 to 14 subtract
      // add[0] up to add[6], clamped to 0..255.
      if (pos < 7)
			return new Color(
				Math.min(255, baseColor.getRed() + add[6 - pos]),
				Math.min(255, baseColor.getGreen() + add[6 - pos]),
				Math.min(255, baseColor.getBlue() + add[6 - pos]));
      else if (pos == 7)
			return baseColor;
		else
			return new Color(
				Math.max(0, baseColor.getRed() - add[pos - 8]),
				Math.max(0, baseColor.getGreen() - add[pos - 8]),
				Math.max(0, baseColor.getBlue() - add[pos - 8]));
  }
}

/*
 * One component slider of the RGB composer. The Color constant given to the constructor, compared
 * by identity, chooses whether it varies red, green or blue; the other two components are held
 * fixed. Positions run 0 to 100 and values 0 to 255, converted with integer arithmetic, and
 * setFixedValues updates the stored triple and moves the slider to its own component.
 */
package color;

import java.awt.Color;

public class RgbColorSlide extends ColorSlide
{
  private Color variableColor;
  private int red = 0, green = 0, blue = 0;

  public RgbColorSlide(Color variableColor)
  {
      super();
      this.variableColor = variableColor;
      color = new Color(red, green, blue);
      setValue(0);
  }

  /**
   * A negative argument keeps the stored component, which lets setColorComponentValue change one
   * component by passing -1 for the others. For example, setFixedValues(-1, 200, -1) on the blue
   * slide stores green 200 and only repaints.
   */
  public void setFixedValues(int red, int green, int blue)
  {
      if (red >= 0) this.red = red;
      if (green >= 0) this.green = green;
      if (blue >= 0) this.blue = blue;

      color = new Color(this.red, this.green, this.blue);
      if (variableColor == Color.RED && red >= 0)
          setValue(red);
      else if (variableColor == Color.GREEN && green >= 0)
          setValue(green);
      else if (variableColor == Color.BLUE && blue >= 0)
          setValue(blue);
      else
          super.repaint();
  }

  /**
   * index is a slider position: 50 gives 50*255/100 = 127. Returns null when the constructor's
   * colour is not one of the three constants.
   */
  protected Color getColorIndex(int index)
  {
      int vv = (index * 255) / 100;
      if (variableColor == Color.RED)
          return new Color(vv, green, blue);
      else if (variableColor == Color.GREEN)
          return new Color(red, vv, blue);
      else if (variableColor == Color.BLUE)
          return new Color(red, green, vv);
      else
          return null;
  }

  public int getRed() { return red; }
  public int getGreen() { return green; }
  public int getBlue() { return blue; }
  public int getPositionForValue(int value) { return (value * 100)/255; }
  /**
   * Integer division truncates, so a round trip can drift: value 128 gives position 50, which
   * gives back 127.
   */
  public int getValueForPosition(int position) { return (position * 255) / 100; }

  protected Color getColorForValue(int value)
  {
      if (variableColor == Color.RED)
          return new Color(value, green, blue);
      else if (variableColor == Color.GREEN)
          return new Color(red, value, blue);
      else if (variableColor == Color.BLUE)
          return new Color(red, green, value);
      else
          return null;
  }

  protected void setColorComponentValue(int componentIndex, int value)
  {
      switch (componentIndex) {
      case 0:
          setFixedValues(value, -1, -1);
          break;
      case 1:
          setFixedValues(-1, value, -1);
          break;
      case 2:
          setFixedValues(-1, -1, value);
          break;
      }
  }

  public void setColor(Color color)
  {
      setFixedValues(color.getRed(), color.getGreen(), color.getBlue());
  }

  public boolean isValueValid(int value)
  {
      if (value < 0 || value > 255)
          return false;
      return true;
  }

  protected String getLabel()
  {
      if (variableColor == Color.RED)
          return "R";
      else if (variableColor == Color.GREEN)
          return "G";
      else if (variableColor == Color.BLUE)
          return "B";
      else return "?";
  }
}

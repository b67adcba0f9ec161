/*
 * Stand-in for oracle.dss.presutil.XMLWriter, a class that no registry serves. It holds only the
 * member that JsonUtils calls.
 */
package oracle.dss.presutil;

import java.awt.Color;

public class XMLWriter
{
  /**
   * @param color the colour to write
   * @return the colour's HTML hex form #RRGGBB; alpha is not written
   */
  public static String colorToHex(Color color)
  {
    return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
  }
}

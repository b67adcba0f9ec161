package oracle.adfinternal.view.faces.bi.renderkit.common;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class BaseImageConverterUtilsTest
{
  private static BufferedImage toPNG(int width, int height, String svg) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    BaseImageConverterUtils.exportSVGToPNG(width, height, svg, out);
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(width, image.getWidth());
    assertEquals(height, image.getHeight());
    return image;
  }

  @Test
  public void exportSVGToPNGScalesToTheRequestedSize() throws Exception
  {
    BufferedImage image = toPNG(80, 60, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"30\">"
                                        + "<rect x=\"10\" y=\"10\" width=\"20\" height=\"10\" fill=\"#00ff00\"/></svg>");
    assertEquals(0xff00ff00, image.getRGB(40, 30));
    assertEquals(0, image.getRGB(5, 5));
  }
}

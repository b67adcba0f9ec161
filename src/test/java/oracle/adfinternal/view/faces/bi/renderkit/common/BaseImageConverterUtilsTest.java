/*
 * Checks BaseImageConverterUtils end to end. getSVG must build one SVG skeleton for every
 * Component, merge evaluated options over styles, mirror the label for right-to-left, apply a
 * diagram layout function, and load each script file once when one helper is reused.
 * exportSVGToPNG must rasterise at the requested size. toPNG decodes the PNG bytes again, so size
 * and pixel checks run on the real image.
 */
package oracle.adfinternal.view.faces.bi.renderkit.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import oracle.adfinternal.view.faces.bi.renderkit.common.BaseImageConverterUtils.Component;
import oracle.adfinternal.view.faces.bi.renderkit.common.json.JsonUtils;

import org.junit.Test;

public class BaseImageConverterUtilsTest
{
  /**
   * Renders into memory and decodes the bytes back; ImageIO.read returns null for data it cannot
   * decode, which would make the size check throw.
   */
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
    // The 40x30 drawing is scaled by two to 80x60, so the rect spans x 20 to 60 and y 20 to 40;
    // pixel (40,30) is inside and opaque green, while (5,5) is outside and its 0 shows the
    // background stays fully transparent.
    BufferedImage image = toPNG(80, 60, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"30\">"
                                        + "<rect x=\"10\" y=\"10\" width=\"20\" height=\"10\" fill=\"#00ff00\"/></svg>");
    assertEquals(0xff00ff00, image.getRGB(40, 30));
    assertEquals(0, image.getRGB(5, 5));
  }

  @Test
  public void everyComponentRendersToSVG() throws Exception
  {
    // With right-to-left off the root has no direction attribute, the group's class is the
    // component's own name, and with null resources that name is also the label text.
    for (Component component : Component.values())
    {
      // the timeline overview gets the options as raw text and parses them itself
      String svg = BaseImageConverterUtils.getSVG(120, 80, false, component, "c1", "{\"n\":1}", null, null);
      assertTrue(svg, svg.startsWith("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"80\">"
                                     + "<g id=\"c1\" class=\"" + component + "\"><rect x=\"0\" y=\"0\" width=\"120\" height=\"80\""));
      assertTrue(svg, svg.endsWith("<text x=\"5\" y=\"15\" text-anchor=\"start\">" + component + "</text>"
                                   + "<desc>{\"n\":1}</desc></g></svg>"));
      // Each skeleton must also rasterise at its requested size.
      toPNG(120, 80, svg);
    }
  }

  @Test
  public void optionsAreEvaluatedAndMergedOverStyles()
  {
    Map<String, Object> options = new HashMap<String, Object>();
    JsonUtils.setProperty(options, "text", null, "Sales", "title");
    JsonUtils.setProperty(options, "count", null, new JsonUtils.Verbatim("1+2"));
    // Styles give title.text Default, title.style bold and legend.rendered off; the options' Sales
    // replaces Default, bold and legend survive, and the Verbatim 1+2 is evaluated to 3.
    String svg = BaseImageConverterUtils.getSVG(100, 50, false, Component.CHART, "c1", JsonUtils.stringify(options), null,
                                                "{\"title\":{\"text\":\"Default\",\"style\":\"bold\"},\"legend\":{\"rendered\":\"off\"}}");
    assertTrue(svg, svg.contains("<desc>{\"title\":{\"text\":\"Sales\",\"style\":\"bold\"},\"legend\":{\"rendered\":\"off\"},\"count\":3}</desc>"));
  }

  @Test
  public void rightToLeftAnchorsTheBundleLabelAtTheRight()
  {
    // Right-to-left adds direction="rtl" and moves the label to x = 100 - 5 = 95, anchored at its
    // end; the bundle label is XML-escaped.
    String svg = BaseImageConverterUtils.getSVG(100, 50, true, Component.DIAL_GAUGE, "g1", "{}",
                                                "{\"dvt.DialGauge\":\"Speed & <load>\"}", null);
    assertTrue(svg, svg.startsWith("<svg xmlns=\"http://www.w3.org/2000/svg\" direction=\"rtl\""));
    assertTrue(svg, svg.contains("<text x=\"95\" y=\"15\" text-anchor=\"end\">Speed &amp; &lt;load&gt;</text>"));
  }

  @Test
  public void diagramLayoutStringIsApplied()
  {
    // The layout is JavaScript text run against the parsed options; the expected desc shows the
    // layout key removed and the DvtDiagramPoint written as an x/y object.
    String layout = "(function(options) { options.nodes[0].position = new DvtDiagramPoint(10, 20); })";
    String svg = BaseImageConverterUtils.getSVG(100, 50, false, Component.DIAGRAM, "d1",
                                                "{\"layout\":\"" + layout + "\",\"nodes\":[{\"id\":\"n1\"}]}", null, null);
    assertTrue(svg, svg.contains("<desc>{\"nodes\":[{\"id\":\"n1\",\"position\":{\"x\":10,\"y\":20}}]}</desc>"));
  }

  @Test
  public void oneHelperRendersComponentsInTurnLoadingEachFileOnce()
  {
    RecordingHelper helper = new RecordingHelper();
    // The trailing true wraps the SVG in a div element, as the first assertion below checks.
    String div = helper.getSVG(100, 50, false, Component.CHART, "c1", "{}", null, null, true);
    String svg = helper.getSVG(100, 50, false, Component.TREEMAP, "t1", "{}", null, null);
    assertTrue(div, div.startsWith("<div><svg ") && div.contains("class=\"dvt.Chart\"") && div.endsWith("</svg></div>"));
    assertTrue(svg, svg.startsWith("<svg ") && svg.contains("class=\"dvt.Treemap\""));
    // Comparing the whole list means each path was recorded only once over both renders, in load
    // order.
    List<String> expected = new ArrayList<String>();
    for (String file : Arrays.asList("base", "DvtToolkit", "DvtSubcomponent", "DvtAfComponent", "DvtPanZoomCanvas",
                                     "DvtJavaUtils", "DvtAxis", "DvtLegend", "DvtOverview", "DvtChart", "DvtTreeView"))
    {
      expected.add("advdbg/META-INF/bi/sharedJS/toolkit/concat/" + file + ".js");
    }
    assertEquals(expected, helper.loaded);
  }

  /**
   * Records each batch of paths and then delegates, so the real loading still runs; the
   * LinkedHashSet keeps the recorded order fixed.
   */
  private static class RecordingHelper extends BaseImageConverterUtils.JDKScriptHelper
  {
    private final List<String> loaded = new ArrayList<String>();

    @Override
    protected void readAllJS(LinkedHashSet<String> files) throws Exception
    {
      this.loaded.addAll(files);
      super.readAllJS(files);
    }
  }
}

/*
 * Example: builds a chart's options with JsonUtils, renders them to SVG, prints the SVG and writes
 * the PNG to the file that the first argument names.
 */
import java.awt.Color;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.adfinternal.view.faces.bi.renderkit.common.BaseImageConverterUtils;
import oracle.adfinternal.view.faces.bi.renderkit.common.BaseImageConverterUtils.Component;
import oracle.adfinternal.view.faces.bi.renderkit.common.json.JsonUtils;

public class RenderChart
{
  public static void main(String[] args) throws Exception
  {
    Map<String, Object> north = new HashMap<String, Object>();
    // Judging by JsonUtilsTest, the third argument is a default: a value equal to it, or a null
    // value, is not stored. A null default lets every non-null value through.
    JsonUtils.setProperty(north, "name", null, "North");
    JsonUtils.setProperty(north, "items", null, Arrays.asList(42, 55, 61));
    // A Color is written as #RRGGBB hex, here #267DB3; south gets no color entry.
    JsonUtils.setProperty(north, "color", null, new Color(38, 125, 179));
    Map<String, Object> south = new HashMap<String, Object>();
    JsonUtils.setProperty(south, "name", null, "South");
    JsonUtils.setProperty(south, "items", null, Arrays.asList(35, 48, 70));

    Map<String, Object> options = new HashMap<String, Object>();
    JsonUtils.setProperty(options, "type", null, "bar");
    // Trailing path names nest the property, giving {"title":{"text":"Sales by quarter"}}.
    JsonUtils.setProperty(options, "text", null, "Sales by quarter", "title");
    JsonUtils.setProperty(options, "groups", null, Arrays.asList("Q1", "Q2", "Q3"));
    JsonUtils.setProperty(options, "series", null, Arrays.asList(north, south));

    String resources = "{\"dvt.Chart\":\"Sales chart\"}";
    // Arguments are width, height, right-to-left flag, component, element id, options JSON, label
    // resources keyed by the component's class name, and a styles JSON that the options are merged
    // over.
    String svg = BaseImageConverterUtils.getSVG(400, 300, false, Component.CHART, "chart1",
                                                JsonUtils.stringify(options), resources, null);
    System.out.println(svg);
    // args[0] is read only here, after the SVG is printed, so a missing argument fails at this
    // point.
    BaseImageConverterUtils.exportSVGToPNG(400, 300, svg, new FileOutputStream(args[0]));
  }
}

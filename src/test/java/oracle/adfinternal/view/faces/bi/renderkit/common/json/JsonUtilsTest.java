/*
 * Checks JsonUtils: stringify in plain, HTML-escaped and pretty-printed forms, how it treats NaN
 * and null, and the setProperty family that builds nested option maps. model() returns a fresh map
 * with one value of each kind stringify treats specially.
 */
package oracle.adfinternal.view.faces.bi.renderkit.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilsTest
{
  /**
   * NaN and null entries are dropped; the Date is written as its 1000 milliseconds, the Color as
   * #FF0010 (255, 0, 16 in hex), the Verbatim unquoted inside eval(...), and shortDesc's <br/> as
   * a \n escape.
   */
  private static Map<String, Object> model()
  {
    Map<String, Object> child = new HashMap<String, Object>();
    child.put("text", "<a&b>\"\\/\f\n\r\t");
    // Inside a list a null is kept and written as null.
    child.put("list", Arrays.asList(1, null, "x"));
    Map<String, Object> model = new HashMap<String, Object>();
    model.put("n", 1.5);
    model.put("nan", Double.NaN);
    model.put("none", null);
    model.put("date", new Date(1000));
    model.put("color", new Color(255, 0, 16));
    model.put("flag", true);
    model.put("code", new JsonUtils.Verbatim("1+2"));
    model.put("shortDesc", "a<br/>b");
    model.put("child", child);
    model.put("rows", Arrays.asList(Collections.singletonMap("k", 2)));
    return model;
  }

  @Test
  public void stringifyPlainEscapedAndPretty()
  {
    // Plain output writes the text's characters unescaped, as the expected string shows.
    assertEquals("{\"child\":{\"list\":[1,null,\"x\"],\"text\":\"<a&b>\"\\/\f\n\r\t\"},\"code\":eval(1+2),"
                 + "\"color\":\"#FF0010\",\"date\":1000,\"flag\":true,\"n\":1.5,\"rows\":[{\"k\":2}],"
                 + "\"shortDesc\":\"a\\nb\"}",
                 JsonUtils.stringify(model()));
    // With escaping on, < & > become &#60; &#38; &#62;, the quote &quot, the backslash &#92;, the
    // slash \/ and the control characters their backslash escapes.
    assertEquals("{\"child\":{\"list\":[1,null,\"x\"],\"text\":\"&#60;a&#38;b&#62;&quot&#92;\\/\\f\\n\\r\\t\"},"
                 + "\"code\":eval(1+2),\"color\":\"#FF0010\",\"date\":1000,\"flag\":true,\"n\":1.5,"
                 + "\"rows\":[{\"k\":2}],\"shortDesc\":\"a\\nb\"}",
                 JsonUtils.stringify(model(), true));
    // Pretty output indents a nested map's members two columns past its opening brace and aligns
    // the closer under it: child's brace is at column 10, its members at 12. A list of plain
    // values stays on one line; a list of maps is broken up.
    assertEquals(String.join("\n",
                             "{",
                             "  \"child\":{",
                             "            \"list\":[1,null,\"x\"],",
                             "            \"text\":\"<a&b>\"\\/\f\n\r\t\"",
                             "          },",
                             "  \"code\":eval(1+2),",
                             "  \"color\":\"#FF0010\",",
                             "  \"date\":1000,",
                             "  \"flag\":true,",
                             "  \"n\":1.5,",
                             "  \"rows\":[",
                             "           {",
                             "             \"k\":2",
                             "           }",
                             "         ],",
                             "  \"shortDesc\":\"a\\nb\"",
                             "}"),
                 JsonUtils.stringify(model(), false, true));
  }

  @Test
  public void stringifyDropsNaNAndNullAtTopLevel()
  {
    // At top level NaN and null give null instead of text, while a map whose only entry is NaN
    // gives {}.
    assertNull(JsonUtils.stringify(Double.NaN));
    assertNull(JsonUtils.stringify(null));
    assertEquals("{}", JsonUtils.stringify(Collections.singletonMap("nan", Double.NaN)));
    assertEquals("\"plain\"", JsonUtils.stringify("plain", true));
  }

  @Test
  public void setPropertyFlatAndThroughChildMaps()
  {
    Map<String, Object> map = new HashMap<String, Object>();
    JsonUtils.setProperty(map, "type", null, "bar");
    // Not stored, because the value equals the default in the third argument; the null value on
    // the next line is not stored either.
    JsonUtils.setProperty(map, "same", "x", "x");
    JsonUtils.setProperty(map, "none", null, null);
    // Path names nest in the order given, giving title.style.text.
    JsonUtils.setProperty(map, "text", null, "Sales", "title", "style");
    // Adds to the existing title map instead of replacing it.
    JsonUtils.setProperty(map, "halign", "start", "center", "title");
    // Neither of these stores a value, so neither creates its legend or axis map.
    JsonUtils.setProperty(map, "rendered", "on", "on", "legend");
    JsonUtils.setProperty(map, "size", null, null, "axis");
    assertEquals("{\"title\":{\"halign\":\"center\",\"style\":{\"text\":\"Sales\"}},\"type\":\"bar\"}",
                 JsonUtils.stringify(map));
  }

  @Test
  @SuppressWarnings("deprecation")
  public void setChildMapAndListProperty()
  {
    Map<String, Object> map = new HashMap<String, Object>();
    JsonUtils.setChildMapProperty(map, "legend", "position", "top");
    JsonUtils.setChildMapProperty(map, "axis", "size", null);
    List<Map<String, Object>> series = new ArrayList<Map<String, Object>>();
    series.add(new HashMap<String, Object>());
    series.add(new HashMap<String, Object>());
    map.put("series", series);
    // Sets color on the map at index 1 of the existing series list; index 0 stays empty.
    JsonUtils.setChildListProperty(map, "series", 1, "color", Color.BLUE);
    assertFalse(map.containsKey("axis"));
    assertEquals("{\"legend\":{\"position\":\"top\"},\"series\":[{},{\"color\":\"#0000FF\"}]}",
                 JsonUtils.stringify(map));
  }
}

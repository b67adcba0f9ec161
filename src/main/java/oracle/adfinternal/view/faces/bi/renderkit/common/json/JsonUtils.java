package oracle.adfinternal.view.faces.bi.renderkit.common.json;

import java.awt.Color;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dss.presutil.XMLWriter;

 /**
 * Utilities to JSON format map, list structures.  
 * 
 */
public class JsonUtils
{
  private static final String LT_STR  = "&#60;";
  private static final String GT_STR  = "&#62;";
  private static final String AMP_STR = "&#38;";
  private static final String BS_STR  = "&#92;";
  private static final String NL_STR  = "\\n";
  private static final String CR_STR  = "\\r";
  private static final String FF_STR  = "\\f";
  private static final String FS_STR  = "\\/";
  private static final String HT_STR  = "\\t";
  private static final String DQ_STR  = "&quot";

  private static final int LT = '<';
  private static final int GT = '>';
  private static final int AMP = '&';
  private static final int BS = '\\';
  private static final int NL = '\n';
  private static final int CR = '\r';
  private static final int FF = '\f';
  private static final int FS = '/';
  private static final int HT = '\t';
  private static final int DQ = '\"';

  private static String REGEX = "[<>&\"\\\\/\\f\\n\\r\\t]";

  private static Pattern pattern = null;

  /**
   * Converts data model into json string.
   * @param obj data model
   * @return json string representation of data model object.
   */
  public static String stringify(Object obj)
  {
    return stringify(obj, false);
  }

  /**
   * @param obj data model
   * @param bEscape if true, will escape strings
   * @return json string representation of data model object.
   */
  public static String stringify(
    Object obj,
    boolean bEscape)
  {
    return stringify(obj, bEscape, false);
  }

  /**
   * @param obj data model
   * @param bEscape if true, will escape strings
   * @param bPrettyPrint if true, will format the JSON output
   * @return json string representation of data model object.
   */
  public static String stringify(
    Object obj,
    boolean bEscape,
    boolean bPrettyPrint)
  {
    return stringify(obj, bEscape, bPrettyPrint, 0);
  }

  /**
   * @param obj data model
   * @param bEscape if true, will escape strings
   * @param bPrettyPrint if true, will format the JSON output
   * @param indent - depth for pretty print
   * @return json string representation of data model object.
   */
  private static String stringify(
    Object obj,
    boolean bEscape,
    boolean bPrettyPrint,
    int indent)
  {
    StringBuilder indentSB = new StringBuilder();
    if(bPrettyPrint)
    {
      for(int is=0; is<indent; is++)
      {
        indentSB.append(' ');
      }
    }

    if(obj instanceof Map)
    {
      StringBuilder sb = new StringBuilder("{");
      Map map = (Map)obj;
      // Keys are copied into a TreeSet, so the output order is stable. Every key must be a String
      // and non-null, otherwise the sort or the cast in the loop throws.
      SortedSet<String> keys = new TreeSet(map.keySet());
      for(String key:keys)
      {
        // The child indent is the key width plus 5, so nested lines sit past the quoted key. For
        // example, key "ab" at indent 0 gives 7: two quotes, the colon and the leading two spaces
        // make 5, plus the key length.
        String value = stringify(map.get(key), bEscape, bPrettyPrint, indent + 5 + key.length());
        // A null value leaves the key out completely; nothing is written as null. That covers null
        // entries, unhandled NaN numbers and nested values that come back null.
        if(value != null)
        {
          // This replacement runs after stringify and escaping, so with bEscape it looks for the
          // escaped form of "<br/>".
          if("shortDesc".equals(key))
          {
            //json strings don't like line breaks
            value = value.replace(bEscape ? escape("<br/>") : "<br/>", NL_STR);
          }
          sb.append(bPrettyPrint ? "\n" : "");
          sb.append(indentSB).append(bPrettyPrint ? "  " : "").append('\"').append(key).append('\"');
          sb.append(':').append(value);
          sb.append(',');
        }
      }
      // The length is more than 1 only if at least one entry was added. An empty or fully skipped
      // map stays "{" and the closing brace follows it.
      if(sb.length() > 1)
      {
        sb.setLength(sb.length() - 1);  // Pop the last comma off
      }
      sb.append(bPrettyPrint ? "\n" : "").append(indentSB).append("}");
      return sb.toString();
    }
    if(obj instanceof Collection)
    {
      StringBuilder sb = new StringBuilder("[");
      Collection collection = (Collection)obj;

      // First, determine whether the collection only 
      // contains primitive values, or if the collection
      // contains maps or nested collections
      boolean complexValues = false;
      // This check only happens when pretty printing. Without it complexValues stays false, so the
      // list is written on one line.
      if(bPrettyPrint)
      {
        for(Object item:collection)
        {
          if(item instanceof Map || item instanceof Collection)
          {
            complexValues = true;
            break;
          }
        }
      }
      for(Object item:collection)
      {
        sb.append(complexValues ? "\n" : "");
        sb.append(complexValues ? indentSB : "").append(complexValues ? "  " : "");
        // A null item becomes the text "null" in the array, because the returned null is appended
        // as is. Map entries behave differently and drop the key.
        sb.append(stringify(item, bEscape, bPrettyPrint, indent + 2));
        sb.append(',');
      }
      if(sb.length() > 1)
      {
        sb.setLength(sb.length() - 1);  // Pop the last comma off
      }
      sb.append(complexValues ? "\n" : "").append(complexValues ? indentSB : "").append("]");
      return sb.toString();
    }
    if(obj instanceof Number)
    {
      // Only a boxed Double NaN matches here, so the value is dropped: inside a Map its key is
      // skipped, and at the top level null is returned. A Float NaN or either infinity is printed
      // through toString, which gives text JSON cannot parse.
      if (obj.equals(Double.NaN))
      {
        return null;
      }
      return obj.toString();
    }
    // Verbatim text is written without quotes or escaping, as eval(...). The output is therefore
    // JavaScript, not strict JSON.
    if(obj instanceof Verbatim)
    {
      return obj.toString();
    }
    if(obj instanceof Date)
    {
      // Dates are written as epoch milliseconds, not as quoted strings.
      return String.valueOf(((Date)obj).getTime());
    }
    if(obj instanceof Color)
    {
      // Convert the color to its HTML hex form
      String color = XMLWriter.colorToHex((Color)obj);
      StringBuilder sb = new StringBuilder();
      return sb.append('\"').append(color).append('\"').toString();
    }
    if(obj instanceof Boolean)
    {
      return ((Boolean)obj) ? "true" : "false" ;
    }
    // Any other object is written as its quoted toString. Without bEscape, quotes and backslashes
    // inside it go out unescaped.
    if (obj != null)
    {
      String value = obj.toString();
      if (bEscape)
      {
        value = escape(value);
      }
      StringBuilder sb = new StringBuilder();
      return sb.append('\"').append(value).append('\"').toString();
    }
    return null;
  }

  /**
   * Converts PFR string to escaped version.
   * <pre>
   *        '<'      &#60;
   *        '>'      &#62;
   *        '&'      &#38;
   *        '/'      \/
   *        '\'      &#92;
   *        '\n\'    \n
   *        '\r\'    \r
   *        '\f'     \f
   *        '\t'     \t
   *        '\"'     &quot
   * </pre>
   * @param inStr String
   * @return Escaped String.
   */
  private static String escape(String inStr)
  {
    // The fast path returns the input itself when no special character appears.
    Matcher m = getEscapePattern().matcher(inStr);
    if (m.find())
    {
      // The switch only matches the same characters as REGEX. If one of them is changed, the other
      // must be changed too.
      char ch = 0;
      int strLen = inStr.length();
      // This reserves 4 extra chars for each of up to 20 chars. A 10-char string gets capacity
      // 10+40=50. The buffer grows if more are needed.
      int incLen = Math.min(strLen, 20) * 4;
      StringBuffer buffer = new StringBuffer(strLen + incLen);
      for(int i=0; i < strLen; i++)
      {
        ch = inStr.charAt(i);
        switch(ch)
        {
          case LT:  
            buffer.append(LT_STR); 
            break;
          case AMP: 
            buffer.append(AMP_STR); 
            break;
          case GT:  
            buffer.append(GT_STR); 
            break;
          case FS:  
            buffer.append(FS_STR); 
            break;
          case BS:  
            buffer.append(BS_STR); 
            break;
          case NL:  
            buffer.append(NL_STR); 
            break;
          case CR:  
            buffer.append(CR_STR); 
            break;
          case FF:  
            buffer.append(FF_STR); 
            break;
          case HT:  
            buffer.append(HT_STR); 
            break;
          case DQ:  
            // This is the entity text given by DQ_STR, with no trailing semicolon.
            buffer.append(DQ_STR); 
            break;
          default:  
            buffer.append(ch);
        }
      }
      return buffer.toString();
    }
    else 
    {
      return inStr;
    }
  }

  /**
   * The pattern is initialised lazily without synchronisation. Concurrent callers may each compile
   * it, and any of those compiled copies gives the same matches.
   */
  private static Pattern getEscapePattern()
  {
    if (pattern == null)
    {
      pattern = Pattern.compile(REGEX);
    }
    return pattern;
  }

  //
  // Structure manipulation
  //

  /**
   * Set property in map within another map.
   * @param parentObj parent Map
   * @param child name of the child Map
   * @param property name of the map entry in the child Map
   * @param value map entry value
   */
  @Deprecated
  public static void setChildMapProperty(
    Map<String, Object> parentObj,
    String child,
    String property,
    Object value)
  {
    // The single child name is passed as the varargs path. If the child map is missing it is
    // created, and the property is skipped when value is null.
    JsonUtils.setProperty(parentObj, property, null, value, child);
  }

  /**
   * Set property in Map within a List within another Map.
   * @param parentObj parent Map
   * @param child name of the child List
   * @param childIndex index of map in Child List
   * @param property name of the map entry in the specified Map
   * @param value map entry value
   */
  @SuppressWarnings("unchecked")
  public static void setChildListProperty(
    Map<String, Object> parentObj,
    String child,
    int childIndex,
    String property,
    Object value)
  {
    // The child List must already exist and hold a Map at childIndex. Otherwise this throws,
    // either a NullPointerException, an IndexOutOfBoundsException or a ClassCastException.
    List<Map<String, Object>> childList = (List<Map<String, Object>>)parentObj.get(child);
    Map<String, Object> childMap = childList.get(childIndex);
    childMap.put(property, value);
  }

  /**
   * Helper class used to indicate the attribute should be written as eval('[value]')
   */
  public static class Verbatim
  {
    private final String value;

    public Verbatim(String value)
    {
      super();
      this.value = value;
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("eval(").append(value).append(")");
      return sb.toString();
    }
  }

  /**
   * Sets property in specified map
   * @param map target Map
   * @param attrName property name
   * @param defaultValue default value
   * @param value property value
   */
  public static void setProperty(
    Map<String, Object> map, 
    String              attrName,
    Object              defaultValue, 
    Object              value
  )
  {
    if (isValidEntry(defaultValue, value))
    {
      map.put(attrName, value);
    }
  }

  /**
   * Sets property deep within hierarchy of maps.
   * @param map top level map
   * @param attrName property name
   * @param defaultValue default value
   * @param value property value
   * @param childMapNames names of maps to navigate through
   */
  public static void setProperty(
    Map<String, Object> map,
    String              attrName,
    Object              defaultValue,
    Object              value,
    String...           childMapNames
  ) 
  {
    // When the value is null or equal to the default, nothing is written and no intermediate maps
    // are created.
    if (!isValidEntry(defaultValue, value)) return;

    Map<String, Object> currentMap = map;
    if (childMapNames != null)
    {
      for(String childMapName : childMapNames)
      {
        // An existing entry with this name that is not a Map makes this cast throw a
        // ClassCastException.
        Map<String, Object> childMap = (Map<String, Object>)currentMap.get(childMapName);
        if(childMap == null)
        {
          childMap = new HashMap<String, Object>();
          currentMap.put(childMapName, childMap);
        }
        currentMap = childMap;
      }
    }
    // set value if we found map that matches the last child
    currentMap.put(attrName, value);
  }
  
  /**
   * Checks whether value should be set in the map
   * @param defaultValue check value if not equal to default value
   * @param value value check
   * @return true if value should be set in the map
   */
  private static boolean isValidEntry(
    Object defaultValue,
    Object value
  )
  {
    // A null value is never stored. A null default means any non-null value gets stored.
    return value != null && (defaultValue == null || !defaultValue.equals(value));
  }
}

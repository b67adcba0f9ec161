package oracle.adfinternal.view.faces.bi.renderkit.common;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.myfaces.trinidad.resource.AggregatingResourceLoader;
import org.apache.myfaces.trinidad.resource.ClassLoaderResourceLoader;

/**
 * Renders DVT components to SVG by running the toolkit JavaScript in a JDK script engine, and
 * converts SVG to PNG with Batik.
 */
public class BaseImageConverterUtils 
{  
  /**
   * Enumeration of Java Script component classes.
   */  
  public enum Component 
  {
      CHART("dvt.Chart"),
      LEGEND("dvt.Legend"),
      TREEMAP("dvt.Treemap"),
      SUNBURST("dvt.Sunburst"),
      DIAGRAM("dvt.Diagram"),
      ADF_DIAGRAM("dvt.DvtAdfDiagram"),
      TIMELINE("dvt.Timeline"),
      TIMELINE_OVERVIEW("dvt.TimelineOverview"),
      DIAL_GAUGE("dvt.DialGauge"),
      LED_GAUGE("dvt.LedGauge"),
      STATUS_METER_GAUGE("dvt.StatusMeterGauge"),
      RATING_GAUGE("dvt.RatingGauge"),
      PICTO_CHART("dvt.PictoChart"),
      SPARK_CHART("dvt.SparkChart"),
      THEMATIC_MAP("dvt.ThematicMap"),
      HIERARCHY_VIEWER("dvt.DvtHierarchyViewer"),
      NBOX("dvt.NBox"),
      TAG_CLOUD("dvt.TagCloud");

      /**
       * The JavaScript class name that Component.toString() returns.
       */
      private String jsClass;

      private Component(String jsClass)
      {
          this.jsClass = jsClass;
      }

      @Override
      public String toString()
      {
          return this.jsClass;
      }
  }
  
  /**
   * A class representing the javascript scripting environment.
   */
  protected static class JDKScriptHelper
  {
    /**
     * Classpath prefix under which all toolkit scripts are looked up.
     */
    protected static final String TOOLKIT = "advdbg/META-INF/bi/sharedJS/toolkit/";

    /**
     * The current ScriptEngine being used.
     */
    protected ScriptEngine scriptEngine;

    /**
     * True if a nashorn (JDK8+) ScriptEngine is being used.
     */
    private boolean isNashorn;

    /**
     * True if the script engine has been initialized.
     */
    private boolean isInitialized;

    /**
     * The set of JS files that have been loaded.
     */
    private Set<String> loadedJS;

    /**
     * Default constructor.
     */
    public JDKScriptHelper()
    {
      // isNashorn stays true unless setUp falls back to Rhino.
      this.isNashorn = true;
      this.isInitialized = false;
      this.loadedJS = new HashSet<String>();
    }

    /**
     * Generates the SVG string for the specified component.
     * @param width The requested width of the image.
     * @param height The requested height of the image.
     * @param rightToLeft True if this component is being rendering in RTL mode.
     * @param componentType The type of component being rendered.
     * @param clientId The id to use for the section component.
     * @param options The options JSON used to initialize the client component.
     * @param resources The localizations JSON used to initialize the client component.
     * @param styles The styles JSON used to override any defaults.
     * @return The SVG string.
     */
    public String getSVG(int width, int height, boolean rightToLeft, Component componentType, String clientId, 
                         String options, String resources, String styles, boolean includeOuterDiv)
    {
      String svg = null;
      try
      {
        // Order matters. loadStaticJavascript creates the engine on first use, and
        // addScopeVariables silently does nothing while the engine is null. The scope variables,
        // svgId among them, must also be in place before evaluateSvg reads them.
        this.loadStaticJavascript(componentType);
        this.addScopeVariables(options, resources, styles, clientId);
        svg = this.evaluateSvg(width, height, componentType, rightToLeft, includeOuterDiv);
      }
      catch (Exception e)
      {
        // Checked exceptions from script loading or evaluation are rethrown unchecked. tearDown
        // still runs first.
        throw new RuntimeException(e);
      }
      finally
      {
        this.tearDown();
      }
      return svg;
    }

    /**
     * Generates the SVG string for the specified component.
     * @param width The requested width of the image.
     * @param height The requested height of the image.
     * @param rightToLeft True if this component is being rendering in RTL mode.
     * @param componentType The type of component being rendered.
     * @param clientId The id to use for the section component.
     * @param options The options JSON used to initialize the client component.
     * @param resources The localizations JSON used to initialize the client component.
     * @param styles The styles JSON used to override any defaults.
     * @return The SVG string.
     */
    public String getSVG(int width, int height, boolean rightToLeft, Component componentType, String clientId, 
                         String options, String resources, String styles)
    {
      // Without includeOuterDiv only the svg element is returned.
      return this.getSVG(width, height, rightToLeft, componentType, clientId, options, resources, styles, false);
    }

    /**
     * Sets the dvt environment to batik before rendering.
     */
    protected void setupEnvironment() throws Exception
    {
      // The batik environment must be set before the document and context are created below.
      this.evaluate("dvt.Agent.setEnvironment('batik');");
    }

    /**
     * Evaluates the JavaScript to render the SVG.
     * @param width the requested width of image.
     * @param height the requested height of image.
     * @param componentType The type of component being rendered.
     * @param rightToLeft True if the RTL attribute needs to be applied to the document.
     * @param includeOuterDiv when true returns the outerDiv which contains the table and images
     * @return The SVG image string.
     */
    protected String evaluateSvg(int width, int height, Component componentType, boolean rightToLeft, 
                                 boolean includeOuterDiv) throws Exception
    {
      this.setupEnvironment();
      // Each render gets a new document, so nothing drawn by an earlier call on this helper is
      // reused.
      this.evaluate("window.document = new dvt.DvtDocument();");
      if(rightToLeft) 
      {
        this.evaluate("window.document.documentElement.dir = 'rtl';");
      }
      this.evaluate("window.DOMParser = dvt.DvtDOMParser;");
      this.evaluate("var DOMParser = dvt.DvtDOMParser;");
      this.evaluate("var outerDiv = document.createElement('div');");
      this.evaluate("var dvtContext = new dvt.Context(outerDiv, svgId);");
      this.evaluate("var svg = dvtContext.getSvgDocument();");
      // Width and height are inserted as numeric literals, e.g. width 400 yields
      // "svg.setAttributeNS(null, 'width', 400);".
      this.evaluate("svg.setAttributeNS(null, 'width', " + width + ");" +
                    "svg.setAttributeNS(null, 'height', " + height + ");");
      if(Component.ADF_DIAGRAM.equals(componentType) || Component.DIAGRAM.equals(componentType))
      {
        // expose the diagram point and rectangle types on window
        this.evaluate("window.DvtDiagramPoint = dvt.DvtDiagramPoint");
        this.evaluate("window.DvtDiagramRectangle = dvt.DvtDiagramRectangle");
      }

      // parse and apply the resource bundle
      this.evaluate("if(resourceBundleString) { var resourceBundle = dvt.DvtJsonParser.parse(resourceBundleString); " +
                    "dvt.Bundle.addLocalizedStrings(resourceBundle);}");

      if(!Component.ADF_DIAGRAM.equals(componentType) && 
         !Component.HIERARCHY_VIEWER.equals(componentType) && 
         !Component.TIMELINE_OVERVIEW.equals(componentType))
      {
        // DIAGRAM, TIMELINE_OVERVIEW, ADF_DIAGRAM and HIERARCHY_VIEWER differ in how they are
        // built. All but the last three are created through a static newInstance(dvtContext)
        // factory. The string concatenation relies on Component.toString() returning the JS class
        // name, e.g. "dvt.Chart.newInstance(dvtContext);".
        this.evaluate("var component = " + componentType + ".newInstance(dvtContext);");
      }
      else
      {
        this.evaluate("var component = new " + componentType + "(dvtContext);");
      }
      StringBuilder renderStr = new StringBuilder("dvtContext.getStage().addChild(component);");
      renderStr.append("component.setId(svgId);");

      if(Component.TIMELINE_OVERVIEW.equals(componentType))
      {
        // The timeline overview is handed the raw options string rather than a parsed object, and
        // styles are never merged into it.
        renderStr.append("component.render(options, ").append(width).append(", ").append(height).append(");");
      }
      else 
      {
        renderStr.append("var jsonObj = dvt.DvtJsonParser.parse(options);");
        // Styles are merged only when stylesString is non-empty. Otherwise the parsed options are
        // rendered as given.
        renderStr.append("if(stylesString) { var stylesObj = dvt.DvtJsonParser.parse(stylesString); jsonObj = dvt.JsonUtils.merge(jsonObj, stylesObj);}");
        if(Component.DIAGRAM.equals(componentType)) {
          // a layout given as a string is evaluated into a layout function
          renderStr.append("var layoutOption = jsonObj['layout']; if (layoutOption && typeof layoutOption == 'string') {" +
                           "jsonObj['layout'] = eval(layoutOption);}");
        }
        renderStr.append("component.render(jsonObj, ").append(width).append(", ").append(height).append(");");
      }
      this.evaluate(renderStr.toString());

      // With includeOuterDiv the whole outer div markup is returned, otherwise only the svg
      // element.
      Object result = includeOuterDiv ? this.evaluate("outerDiv.toString();") : this.evaluate("svg.toString();");
      return result.toString();
    }

    /**
     * Perform any setup before beginning the evaluate() calls.
     */
    protected void setUp()
    {
      // The engine is created once per helper. Nashorn is tried first and Rhino second. If neither
      // is available, scriptEngine stays null.
      if (this.scriptEngine == null)
      {
        ScriptEngineManager manager = new ScriptEngineManager();
        this.scriptEngine = manager.getEngineByName("nashorn");
        if (this.scriptEngine == null)
        {
          this.isNashorn = false;
          this.scriptEngine = manager.getEngineByName("rhino");
        }
      }
    }

    /**
     * Hook called after the evaluation is finished.
     */
    protected void tearDown()
    {
    }

    /**
     * Add all scope variables necessary for evaluating the renderer.
     * @param options The options json.
     * @param resources The resource bundle json.
     * @param styles The styles that override any defaults.
     * @param id The id of the section.
     */
    protected void addScopeVariables(String options, String resources, String styles, String id)
    {
      if (this.scriptEngine != null)
      {
        this.scriptEngine.put("options", options);
        this.scriptEngine.put("resourceBundleString", resources);
        this.scriptEngine.put("stylesString", styles);
        this.scriptEngine.put("svgId", id);
        // hide the navigator and the console from the scripts
        this.scriptEngine.put("navigator", null);
        this.scriptEngine.put("console", null);
      }
    }

    /**
     * Evaluate the specified JavaScript.
     *
     * @param javascript The javascript to evaluate.
     * @return The final value for the javascript string.
     * @throws Exception Thrown if any exception occurs whilst reading or loading the javascript into the engine.
     */
    protected Object evaluate(String javascript) throws Exception
    {
      return this.scriptEngine.eval(javascript);
    }

    /**
     * Loads the javascript needed to render the specified component type.
     *
     * @param componentType The ID of the component being rendered.
     * @throws Exception Thrown if any exception occurs whilst reading or loading the javascript into the engine.
     */
    protected void loadStaticJavascript(Component componentType) throws Exception
    {
      // keep the set of files to load in order
      LinkedHashSet<String> files = new LinkedHashSet<String>();
      // State persists across getSVG calls on the same helper. After the first call the base files
      // are not queued again, and only component files not yet recorded in loadedJS are read.
      if (!isInitialized)
      {
        this.setUp();

        // import all necessary java packages
        this.importJavaPackages();

        // base.js is queued first so it is evaluated before every other toolkit file.
        files.add(TOOLKIT + "concat/base.js");

        // These globals are evaluated before any queued file is read, because readAllJS runs last.
        // The toolkit scripts therefore find window and dvt already declared, with window pointing
        // at the engine's global object.
        this.evaluate("var window = this;");
        this.evaluate("var dvt;");

        // always add these basic javascript files
        files.add(TOOLKIT + "concat/DvtToolkit.js");
        files.add(TOOLKIT + "concat/DvtSubcomponent.js");
        files.add(TOOLKIT + "concat/DvtAfComponent.js");
        files.add(TOOLKIT + "concat/DvtPanZoomCanvas.js");
        files.add(TOOLKIT + "concat/DvtJavaUtils.js");

        isInitialized = true;
      }
      this.addComponentJS(files, componentType);
      this.addAdditionalJS(files, componentType);
      this.readAllJS(files);
    }

    // Convenience method to ensure all JS files are only added once. Pass it the LinkedhashSet of files and the file
    // to be added
    private void addJSFile(LinkedHashSet<String> files, String file) {
      // A file is recorded as soon as it is queued, so it is read at most once per helper. For
      // example, rendering CHART and then DIAL_GAUGE reads DvtAxis.js only for the chart.
      if(!this.loadedJS.contains(file)) {
        files.add(file);
        this.loadedJS.add(file);
      }
    }
    
    /**
     * Read all resources and evaluate the javascript.
     *
     * @param files The files that need to be loaded into the engine.
     * @throws Exception Thrown if any exception occurs whilst reading or loading the javascript into the engine.
     */
    protected void readAllJS(LinkedHashSet<String> files) throws Exception
    {
      // Files are evaluated in insertion order, so base.js and the toolkit files always precede
      // the component files that depend on them.
      for (String jsFile : files)
      {
        final Reader jsReader = getReader(new String[]{jsFile});
        try
        {
          // Setting ScriptEngine.FILENAME lets script errors name the file being evaluated.
          this.scriptEngine.put(ScriptEngine.FILENAME, jsFile);
          this.scriptEngine.eval(jsReader);
        }
        finally
        {
          jsReader.close();
        }
      }
    }

    /**
     * Adds the javascript files needed by the component type that have not been loaded yet.
     *
     * @param files The set of files to be loaded.
     * @param componentType The ID of the component being rendered.
     */
     protected void addComponentJS(LinkedHashSet<String> files, Component componentType)
     {
        // Component types without a case here get only the base files. Several gauges share the
        // same axis and gauge files.
        switch(componentType)
        {
          case TREEMAP:
          case SUNBURST:
            this.addJSFile(files, TOOLKIT + "concat/DvtLegend.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtTreeView.js");
            break;
          case DIAGRAM:
            this.addJSFile(files, TOOLKIT + "concat/DvtBaseDiagram.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtDiagram.js");
            break;
          case ADF_DIAGRAM:
            this.addJSFile(files, TOOLKIT + "concat/DvtLegend.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtBaseDiagram.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtAdfDiagram.js");
            break;
          case TIMELINE:
            this.addJSFile(files, TOOLKIT + "concat/DvtOverview.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtTimelineOverview.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtTimeAxis.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtTimeComponent.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtTimeline.js");
            break;
          case TIMELINE_OVERVIEW:
            this.addJSFile(files, TOOLKIT + "concat/DvtOverview.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtTimelineOverview.js");
            break;
          case CHART:
          case SPARK_CHART:
            this.addJSFile(files, TOOLKIT + "concat/DvtAxis.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtLegend.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtOverview.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtChart.js");
            break;
          case PICTO_CHART:
            this.addJSFile(files, TOOLKIT + "concat/DvtPictoChart.js");
            break;
          case DIAL_GAUGE:
            this.addJSFile(files, TOOLKIT + "concat/DvtAxis.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtGauge.js");
            break;
          case LED_GAUGE:
            this.addJSFile(files, TOOLKIT + "concat/DvtAxis.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtGauge.js");
            break;
          case LEGEND:
            this.addJSFile(files, TOOLKIT + "concat/DvtLegend.js");
            break;
          case STATUS_METER_GAUGE:
            this.addJSFile(files, TOOLKIT + "concat/DvtAxis.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtGauge.js");
            break;
          case RATING_GAUGE:
            this.addJSFile(files, TOOLKIT + "concat/DvtAxis.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtGauge.js");
            break;
          case THEMATIC_MAP:
            this.addJSFile(files, TOOLKIT + "concat/DvtLegend.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtThematicMap.js");
            break;
          case HIERARCHY_VIEWER:
            this.addJSFile(files, TOOLKIT + "concat/DvtBaseDiagram.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtAdfDiagram.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtHierarchyViewer.js");
            break;
          case NBOX:
            this.addJSFile(files, TOOLKIT + "concat/DvtLegend.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtNBox.js");
            break;
          case TAG_CLOUD:
            this.addJSFile(files, TOOLKIT + "concat/DvtLegend.js");
            this.addJSFile(files, TOOLKIT + "concat/DvtTagCloud.js");
            break;
          default:
            break;
        } 
     }

     /**
      * Injects any additional out-of-band javascript that is necessary.
      *
      * @param componentType The ID of the component being rendered.
      * @param files The existing set of files that have been loaded.
      * @throws Exception Thrown if any exception occurs whilst reading or loading the javascript into the engine.
      */
     protected void addAdditionalJS(LinkedHashSet<String> files, Component componentType) throws Exception
     {
     }

    /**
     * Define all java packages necessary for evaluation.
     *
     * @throws Exception Thrown if any exception occurs whilst reading or loading the java packages into the engine.
     */
    protected void importJavaPackages() throws Exception
    {
      if (this.isNashorn)
      {
        // Nashorn lacks importPackage until mozilla_compat.js is loaded. Rhino provides it
        // natively.
        this.evaluate("load(\"nashorn:mozilla_compat.js\");");
      }

      // packageImports is filled by the static initializer, so it is complete before any helper
      // exists.
      for (String packageImport : packageImports)
      {
        this.evaluate("importPackage(" + packageImport + ")");
      }
    }
  }

  // List of Java packages that need to be imported into the JS environment.
  private static final List<String> packageImports = new ArrayList<String>();

  /**
   * Packages without the "Packages." prefix are resolved directly by the engine's importPackage.
   */
  static
  {
    packageImports.add("java.awt");
    packageImports.add("java.awt.font");
    packageImports.add("java.awt.geom");
    packageImports.add("java.awt.image");
    packageImports.add("java.io");
    packageImports.add("java.lang");
    packageImports.add("java.lang.math");
    packageImports.add("java.lang.number");
    packageImports.add("java.util");
    packageImports.add("Packages.javax.faces.context");
    packageImports.add("Packages.javax.imageio");
    packageImports.add("Packages.javax.xml.parsers");
    packageImports.add("Packages.oracle.dss.util.svg.batik");
    packageImports.add("Packages.oracle.adfinternal.view.faces.bi.renderkit.common");
    packageImports.add("Packages.oracle.adfinternal.view.faces.bi.renderkit.common.image");
    packageImports.add("Packages.oracle.adfinternal.view.faces.bi.util");
    packageImports.add("Packages.org.w3c.dom");
  }

  /**
   * Generates the SVG string for the specified component.
   * @param width The requested width of the image.
   * @param height The requested height of the image.
   * @param rightToLeft True if this component is being rendering in RTL mode.
   * @param componentType The type of component being rendered.
   * @param clientId The id to use for the section component.
   * @param options The options JSON used to initialize the client component.
   * @param resources The localizations JSON used to initialize the client component.
   * @param styles The styles JSON used override any defaults.
   * @return The SVG string.
   */  
  public static String getSVG(int width, 
                              int height, 
                              boolean rightToLeft, 
                              Component componentType, 
                              String clientId, 
                              String options, 
                              String resources, 
                              String styles)
  {
    // A new helper is made per call, so each call creates its own engine and reads every needed
    // file again.
    return new JDKScriptHelper().getSVG(width, height, rightToLeft, componentType, clientId, options, resources, styles);
  }
  
  /**
   * This method uses the Batik transcoder to export svg to png
   * @param width
   * @param height 
   * @param svg the svg as a string
   * @param out the OuputStream to write the png to
   * @throws IOException
   * @throws TranscoderException
   */
  public static void exportSVGToPNG
    (
      int width, int height, String svg, OutputStream out
    ) 
    throws IOException, TranscoderException
  {
    PNGTranscoder transcoder = new PNGTranscoder();
    // The hints fix the PNG size in pixels, independent of any size declared inside the SVG.
    transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, new Float(width));
    transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, new Float(height));
    
    StringReader in = new StringReader(svg);
    try
    {
      TranscoderInput input = new TranscoderInput(in);
      
      try 
      {
        TranscoderOutput output =
          new TranscoderOutput(out);
        // Save the image.
        transcoder.transcode(input, output);
      }
      finally
      {
        // The stream is flushed and closed here even if transcoding fails, so callers must not
        // write to it afterwards.
        out.flush();
        out.close();
      }
    }
    finally
    {
      in.close();
    }
  }
  
  /**
   * A helper method to collect files, using an AggregatingResourceLoader.
   * @param jsPaths
   * @return a reader of the aggregated files
   * @throws Exception
   */
  private static Reader getReader(String jsPaths[]) throws Exception
  {
    // The name "jsPaths" is only the key under which the aggregated resource is looked up on the
    // next line. Each call aggregates exactly the paths passed in, which the helper always sends
    // one at a time.
    final AggregatingResourceLoader aggregating = new AggregatingResourceLoader("jsPaths", jsPaths, new ClassLoaderResourceLoader());
    final URL jsUrl = aggregating.getResource("jsPaths");
    // The stream is decoded with the platform default charset.
    return new InputStreamReader(jsUrl.openStream());
  }
  
}

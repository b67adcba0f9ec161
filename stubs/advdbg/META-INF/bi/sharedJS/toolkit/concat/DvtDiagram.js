/* Stand-in for a file of the JavaScript toolkit (the dvt namespace) that no registry serves:
   its component classes, drawn by the shared stand-in in DvtToolkit.js. */
dvt.Diagram = dvt.Component.define('dvt.Diagram');
// A layout function (the converter evaluates a string layout into one) runs before drawing.
dvt.Diagram.prototype.render = function(options, width, height) {
  if (typeof options.layout == 'function') {
    options.layout(options);
  }
  dvt.Component.prototype.render.call(this, options, width, height);
};

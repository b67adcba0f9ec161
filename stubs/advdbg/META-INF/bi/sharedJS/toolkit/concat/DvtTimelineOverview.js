/* Stand-in for a file of the JavaScript toolkit (the dvt namespace) that no registry serves:
   its component classes, drawn by the shared stand-in in DvtToolkit.js. */
dvt.TimelineOverview = dvt.Component.define('dvt.TimelineOverview');
// The overview receives its options as raw text.
dvt.TimelineOverview.prototype.render = function(options, width, height) {
  dvt.Component.prototype.render.call(this, dvt.DvtJsonParser.parse(options), width, height);
};

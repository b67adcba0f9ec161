/* Stand-in for a file of the JavaScript toolkit (the dvt namespace) that no registry serves:
   its component classes, drawn by the shared stand-in in DvtToolkit.js. */
dvt.Treemap = dvt.Component.define('dvt.Treemap');
dvt.Sunburst = dvt.Component.define('dvt.Sunburst');

/* Stand-in for a file of the JavaScript toolkit (the dvt namespace) that no registry serves:
   its component classes, drawn by the shared stand-in in DvtToolkit.js. */
dvt.Timeline = dvt.Component.define('dvt.Timeline');

/* Stand-in for a file of the JavaScript toolkit (the dvt namespace) that no registry serves:
   its component classes, drawn by the shared stand-in in DvtToolkit.js. */
dvt.Chart = dvt.Component.define('dvt.Chart');
dvt.SparkChart = dvt.Component.define('dvt.SparkChart');

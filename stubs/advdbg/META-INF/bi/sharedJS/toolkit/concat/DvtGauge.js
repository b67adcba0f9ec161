/* Stand-in for a file of the JavaScript toolkit (the dvt namespace) that no registry serves:
   its component classes, drawn by the shared stand-in in DvtToolkit.js. */
dvt.DialGauge = dvt.Component.define('dvt.DialGauge');
dvt.LedGauge = dvt.Component.define('dvt.LedGauge');
dvt.StatusMeterGauge = dvt.Component.define('dvt.StatusMeterGauge');
dvt.RatingGauge = dvt.Component.define('dvt.RatingGauge');

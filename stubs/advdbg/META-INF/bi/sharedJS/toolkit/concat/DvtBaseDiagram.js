/* Stand-in for a file of the JavaScript toolkit (the dvt namespace) that no registry serves:
   the diagram's plain value types. */
dvt.DvtDiagramPoint = function(x, y) {
  this.x = x;
  this.y = y;
};
dvt.DvtDiagramRectangle = function(x, y, w, h) {
  this.x = x;
  this.y = y;
  this.w = w;
  this.h = h;
};

/* Stand-in for the JavaScript toolkit (the dvt namespace), a renderer that no registry serves:
   fills the namespace that the converter declares. */
dvt = {};

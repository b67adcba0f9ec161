/* Stand-in for a file of the JavaScript toolkit (the dvt namespace) that no registry serves.
   The converter loads it; nothing in the stand-in needs it. */

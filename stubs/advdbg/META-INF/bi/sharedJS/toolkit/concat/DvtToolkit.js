/* Stand-in for the JavaScript toolkit (the dvt namespace), a renderer that no registry serves.
   This file holds its shared machinery: only what BaseImageConverterUtils calls, and a plain
   drawing of each component (a frame, a label and the options it rendered), no data. */

dvt.Agent = {
  setEnvironment: function(name) { dvt.Agent.environment = name; }
};

dvt.escapeXml = function(text) {
  return String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
};

dvt.DvtElement = function(tag, ownerDocument) {
  this.tag = tag;
  this.ownerDocument = ownerDocument;
  this.attributes = {};
  this.children = [];
  this.textContent = '';
};
dvt.DvtElement.prototype.setAttributeNS = function(ns, name, value) { this.attributes[name] = value; };
dvt.DvtElement.prototype.appendChild = function(child) { this.children.push(child); return child; };
dvt.DvtElement.prototype.toString = function() {
  var markup = '<' + this.tag;
  for (var name in this.attributes) {
    markup += ' ' + name + '="' + dvt.escapeXml(this.attributes[name]).replace(/"/g, '&quot;') + '"';
  }
  var content = dvt.escapeXml(this.textContent) + this.children.join('');
  return markup + (content ? '>' + content + '</' + this.tag + '>' : '/>');
};

dvt.DvtDocument = function() { this.documentElement = {}; };
dvt.DvtDocument.prototype.createElement = function(tag) { return new dvt.DvtElement(tag, this); };

dvt.DvtDOMParser = function() {};

dvt.Context = function(outerDiv, id) {
  var svg = outerDiv.ownerDocument.createElement('svg');
  svg.setAttributeNS(null, 'xmlns', 'http://www.w3.org/2000/svg');
  this.rtl = outerDiv.ownerDocument.documentElement.dir == 'rtl';
  if (this.rtl) {
    svg.setAttributeNS(null, 'direction', 'rtl');
  }
  outerDiv.appendChild(svg);
  this.svg = svg;
  this.stage = { addChild: function(component) { svg.appendChild(component.element); } };
};
dvt.Context.prototype.getSvgDocument = function() { return this.svg; };
dvt.Context.prototype.getStage = function() { return this.stage; };

// JsonUtils writes JavaScript, not strict JSON (eval(...) values), so the text is evaluated.
dvt.DvtJsonParser = {
  parse: function(text) { return (0, eval)('(' + text + ')'); }
};

dvt.Bundle = {
  strings: {},
  addLocalizedStrings: function(map) {
    for (var key in map) {
      dvt.Bundle.strings[key] = map[key];
    }
  }
};

dvt.JsonUtils = {
  // A new object in which the options' values win and the styles fill in what they lack.
  merge: function(options, styles) {
    var isMap = function(value) { return value !== null && typeof value == 'object' && !Array.isArray(value); };
    var result = {}, key;
    for (key in styles) {
      result[key] = styles[key];
    }
    for (key in options) {
      result[key] = isMap(options[key]) && isMap(result[key]) ? dvt.JsonUtils.merge(options[key], result[key]) : options[key];
    }
    return result;
  }
};

dvt.Component = function() {};
dvt.Component.define = function(className) {
  var type = function(context) {
    this.context = context;
    this.element = context.getSvgDocument().ownerDocument.createElement('g');
  };
  type.prototype = new dvt.Component();
  type.prototype.className = className;
  type.newInstance = function(context) { return new type(context); };
  return type;
};
dvt.Component.prototype.setId = function(id) { this.element.setAttributeNS(null, 'id', id); };
dvt.Component.prototype.render = function(options, width, height) {
  var doc = this.element.ownerDocument, rtl = this.context.rtl;
  this.element.setAttributeNS(null, 'class', this.className);
  var frame = this.element.appendChild(doc.createElement('rect'));
  var attributes = { x: 0, y: 0, width: width, height: height, fill: '#ffffff', stroke: '#808080' };
  for (var name in attributes) {
    frame.setAttributeNS(null, name, attributes[name]);
  }
  var label = this.element.appendChild(doc.createElement('text'));
  label.setAttributeNS(null, 'x', rtl ? width - 5 : 5);
  label.setAttributeNS(null, 'y', 15);
  label.setAttributeNS(null, 'text-anchor', rtl ? 'end' : 'start');
  label.textContent = dvt.Bundle.strings.hasOwnProperty(this.className) ? dvt.Bundle.strings[this.className] : this.className;
  this.element.appendChild(doc.createElement('desc')).textContent = JSON.stringify(options);
};

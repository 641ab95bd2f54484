// Wraps the Java API objects for JavaScript macros: JavaScriptApiUtils evaluates this file, then makes the script's
// API with __icWrap__(the Java API object). A wrapper has a function for each method of its Java object; its calls
// take wrappers and JS arrays of them, give back wrappers and JS arrays, and a failing call throws a ScriptException
// with the script's file name and line.
var __icWrap__ = (function() {
  var Utils = Java.type("eu.zenladex.grapher.scripting.javascript.internal.WrappedApiUtils");
  var Interrupted = Java.type("eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException");
  var OBJECT = "__icObject__";
  var callers = [];

  function unwrap(value) {
    if (Array.isArray(value)) return value.map(unwrap);
    return value instanceof Object && value[OBJECT] !== undefined ? value[OBJECT] : value;
  }

  // Nashorn picks a Java overload by the arguments of the call site (apply passes one array), so one caller per count
  function invoke(object, name, args) {
    var n = args.length;
    if (!callers[n]) {
      var list = [];
      for (var i = 0; i < n; i++) list.push("a[" + i + "]");
      callers[n] = new Function("o", "m", "a", "return o[m](" + list.join(", ") + ");");
    }
    return callers[n](object, name, args);
  }

  function call(object, name, args) {
    try {
      return wrap(invoke(object, name, Array.prototype.map.call(args, unwrap)));
    } catch (e if !(e instanceof Interrupted)) { // an interrupt goes on as it is (a JS throw would wrap it)
      // the script's frame: the first one that is not in this file
      var frame = new Error().getStackTrace().filter(function(f) { return f.getFileName() != __FILE__; })[0];
      Utils.throwScriptException(e.message, frame.getFileName(), frame.getLineNumber());
    }
  }

  function wrap(object) {
    if (Utils.isJavaArray(object)) return Java.from(object).map(wrap);
    if (!Utils.isApiObject(object)) return object;
    var wrapper = {};
    wrapper[OBJECT] = object;
    Java.from(object.getClass().getMethods()).forEach(function(method) {
      var name = method.getName();
      wrapper[name] = function() { return call(object, name, arguments); };
    });
    return wrapper;
  }

  return wrap;
})();

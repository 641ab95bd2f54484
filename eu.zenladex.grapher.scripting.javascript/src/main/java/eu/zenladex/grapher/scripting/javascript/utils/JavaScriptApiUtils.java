package eu.zenladex.grapher.scripting.javascript.utils;

import com.google.common.base.Preconditions;

import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.javascript.internal.ScriptInputReader;
import eu.zenladex.grapher.scripting.javascript.internal.WrappedApiUtils;
import eu.zenladex.utils.ErrorReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

/**
 * Runs a JavaScript file with the Nashorn engine. The script sees redirected stdin, stdout and
 * stderr, a global readline function and an API object.
 */
public final class JavaScriptApiUtils {

	private static final String SCRIPT_ENGINE_NAME = "nashorn";

	public static void runScript(IScript api, File sourceFile, InputStream stdin, OutputStream stdout, OutputStream stderr) throws IOException, ScriptException {
		
		// check arguments
		Preconditions.checkNotNull(api);
		Preconditions.checkNotNull(sourceFile);
		Preconditions.checkNotNull(stdin);
		Preconditions.checkNotNull(stdout);
		Preconditions.checkNotNull(stderr);
		// A missing, non-regular or unreadable file fails with IllegalArgumentException before
		// anything is opened.
		Preconditions.checkArgument(sourceFile.exists() && sourceFile.isFile() && sourceFile.canRead());
		
		// create a reader for script file
		FileReader sourceReader = null;
		// The source reader is closed in finally, whether or not eval throws.
		try {
			
			// create reader for script file
			sourceReader = new FileReader(sourceFile);
			
			// create JavaScript engine
			ScriptEngine engine = new ScriptEngineManager().getEngineByName(SCRIPT_ENGINE_NAME);
			
			// create script context
			ScriptContext ctx = setup(engine, api, stdin, stdout, stderr, sourceFile.getName());
			
			// eval the script
			engine.eval(sourceReader, ctx);
		}
		finally {
			if (sourceReader != null) {
				sourceReader.close();
			}
		}
	}

	/**
	 * Builds a fresh context for each run. Values put into the ENGINE_SCOPE bindings become script
	 * globals. The reader object is bound under a reserved identifier before readline is defined,
	 * because readline delegates to that identifier.
	 */
	private static ScriptContext setup(ScriptEngine engine, IScript api, InputStream stdin, OutputStream stdout, OutputStream stderr, String scriptName) throws ScriptException {
		// create the context
		ScriptContext ctx = new SimpleScriptContext();
		
		// connect standard streams to the context
		final BufferedReader stdinReader = new BufferedReader(new InputStreamReader(stdin));
		// Autoflush makes println output reach the given streams at once rather than at close.
		final PrintWriter stdoutWriter = new PrintWriter(stdout, true);
		final PrintWriter stderrWriter = new PrintWriter(stderr, true);
		ctx.setReader(stdinReader);
		ctx.setWriter(stdoutWriter);
		ctx.setErrorWriter(stderrWriter);
		
		// get reference to engine scope bindings
		final Bindings scriptBindings = ctx.getBindings(ScriptContext.ENGINE_SCOPE);
		
		// create and add reader object
		{
			// construct unique name for the reader object
			final String readerIdentifier = WrappedApiUtils.buildReservedIdentifier("__reader__");
			
			// add the object to the bindings
			scriptBindings.put(readerIdentifier, new ScriptInputReader(stdinReader, stdoutWriter));
			
			// add readline function to the global object
			engine.eval(new StringBuilder()
				.append("var readline = function(prompt) {\n")
				.append("    if(prompt !== undefined)\n")
				.append("        return ").append(readerIdentifier).append(".readInput(prompt);\n")
				.append("    else\n")
				.append("        return ").append(readerIdentifier).append(".readInput(null);\n")
				.append("}")
				.toString(), ctx);
		}
		
		// add wrapped API object (if possible)
		FileReader apiWrapFileReader;
		// If the wrap file is absent, or its path is null, the failure is only reported and the
		// script still runs with the raw API bound as "API" in the else branch.
		try {
			if (WrappedApiUtils.API_WRAP_FILE == null) throw new FileNotFoundException("js/api_wrap.js not located");
			apiWrapFileReader = new FileReader(WrappedApiUtils.API_WRAP_FILE);
		}
		catch (FileNotFoundException e) {
			ErrorReport.report(e);
			apiWrapFileReader = null;
		}
		if (apiWrapFileReader != null) {
			// Order matters: the wrap file must define WRAP_FUNCTION, then the raw API is bound
			// under a reserved name, and only then can "API" be assigned the wrapped object.
			try{
				// eval ApiWrapFunction
				engine.eval(apiWrapFileReader, ctx);
				
				// construct unique name for unwrapped API object
				final String unwrappedApiObjectName = WrappedApiUtils.buildReservedIdentifier("API");
				
				// add unwrapped API object to the context bindings
				scriptBindings.put(unwrappedApiObjectName, api);
				
				// wrap unwrapped API object and store wrapped api object under "API"
				engine.eval("var API = " + WrappedApiUtils.WRAP_FUNCTION + "(" + unwrappedApiObjectName + ");", ctx);
			}
			finally {
				// A close failure is only reported, so it cannot replace an exception thrown by
				// eval.
				try {
					apiWrapFileReader.close();
				}
				catch (IOException e) {
					ErrorReport.report(e);
				}
			}
		}
		else {
			ErrorReport.report("Using unwrapped API objects in JavaScript macro");
			scriptBindings.put("API", api);
		}
		
		// add filename to global object
		scriptBindings.put(ScriptEngine.FILENAME, scriptName);
		
		// return the context
		return ctx;
	}

	private JavaScriptApiUtils() { }

}

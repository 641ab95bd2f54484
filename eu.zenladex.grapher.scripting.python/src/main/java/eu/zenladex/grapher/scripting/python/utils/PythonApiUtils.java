package eu.zenladex.grapher.scripting.python.utils;

import com.google.common.base.Preconditions;

import eu.zenladex.grapher.scripting.api.IScript;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import org.jython.JythonPlugin;
import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyModule;
import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * Utilities for application of scripting api. 
 */
public final class PythonApiUtils {

	/** Name of API module.	 */
	public static final String API_MODULE_NAME = "zenladex";
	
	/**
	 * Execute given script on given API instance. Standard input, output and error are redirected.
	 * @param api api instance 
	 * @param sourceFile file of source code
	 * @param stdin standard input stream
	 * @param stdout standard output stream
	 * @param stderr standard error stream 
	 * @throws IOException exception in IO operation on given file
	 * @throws PyException when an error occurs in Jython during execution
	 */
	public static void runScript(IScript api, File sourceFile, InputStream stdin, OutputStream stdout, OutputStream stderr) throws IOException, PyException {
		// An unreadable or missing file fails with IllegalArgumentException before any interpreter
		// is created.
		Preconditions.checkNotNull(api);
		Preconditions.checkNotNull(sourceFile);
		Preconditions.checkNotNull(stdin);
		Preconditions.checkNotNull(stdout);
		Preconditions.checkNotNull(stderr);
		Preconditions.checkArgument(sourceFile.exists() && sourceFile.isFile() && sourceFile.canRead());
		
		// The stream is declared outside the interpreter block so that finally closes it even when
		// setup or execfile throws. It is closed after the interpreter.
		FileInputStream fileStream = null;
		try {
			
			try( PythonInterpreter interpreter = createInterpreter() ) {
				setup(interpreter, api, stdin, stdout, stderr);
				
				fileStream = new FileInputStream(sourceFile);
				interpreter.execfile(fileStream, sourceFile.getName());
			}
			
		} finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}
	}

	/** Create instance of interpreter. */
	private static PythonInterpreter createInterpreter() {
		// Start from the JVM system properties but drop python.home and python.path, so the Jython
		// home set below takes effect.
		Properties preProperties = new Properties();
		preProperties.putAll( System.getProperties() );
		preProperties.remove("python.home");
		preProperties.remove("python.path");
		
		final String jythonPath = JythonPlugin.getJythonPath();

		Properties postProperties = new Properties();
		postProperties.setProperty("python.home", jythonPath);
		// Skip writing the package cache, and keep Java's access rules so scripts cannot reach
		// non-public members.
		postProperties.setProperty("python.cachedir.skip", "true");
		postProperties.setProperty("python.security.respectJavaAccessibility", "true");
		postProperties.setProperty("python.console.encoding", "UTF-8");
		String [] sysargs = new String[0];
		
		PySystemState.initialize(preProperties, postProperties, sysargs);
		
		// Each run gets its own system state, so the API module and redirected streams set in
		// setup do not carry over between runs.
		PySystemState pySystemState = new PySystemState();
		
		return new PythonInterpreter(null, pySystemState);
	}
	
	/** 
	 * Setup interpreter. Insert API module and set stdin, stdout and stderr.    
	 */
	private static void setup(PythonInterpreter interpreter, IScript api, InputStream stdin, OutputStream stdout, OutputStream stderr) {
		
		BufferedReader stdinReader = new BufferedReader(new InputStreamReader(stdin) );
		PrintWriter stdoutWriter = new PrintWriter(stdout, true);
		PrintWriter stderrWriter = new PrintWriter(stderr, true);
		
		interpreter.setIn( stdinReader );
		interpreter.setOut( stdoutWriter );
		interpreter.setErr( stderrWriter );

		// Registering the module in sys.modules lets a script import it without any module file.
		// The API then appears as API inside that module.
		PyObject modules = interpreter.getSystemState().modules;
		PyModule apiModule = new PyModule(API_MODULE_NAME);
		apiModule.getDict().__setitem__("API", Py.java2py(api) ); 
		modules.__setitem__(API_MODULE_NAME, apiModule);
	}

	/** Prevent of instantiation. */
	private PythonApiUtils() {
		//prevent of instantiation
	}
	
}

/*
 * Connects JavaScript macros to the macro manager. The constructor registers the JavaScript macro
 * type with the base class, and loadMacro wraps an existing source file in a JavaScriptSource.
 * initFileContents fills a newly created macro file with a comment header and then a one-line
 * sample. The header explains the API object, print and readline.
 */
package eu.zenladex.grapher.macros.javascript;

import eu.zenladex.grapher.macros.AMacroManagerExtension;
import eu.zenladex.grapher.macros.AMacroSource;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class JavaScriptExtension extends AMacroManagerExtension {
	
	/**
	 * The text is made entirely of block comments, so the generated file stays valid script before
	 * the user edits it.
	 */
	private static final String HEADER =
			  "/* -------------------------------------------------------------------------------- */\n"
			+ "/*                             JavaScript Grapher Macro                             */\n"
			+ "/* -------------------------------------------------------------------------------- */\n"
			+ "/* Api methods are accessible through the 'API' object                              */\n"
			+ "/* Example:                                                                         */\n"
			+ "/*       var table = API.createTable(\"table_name\");                                 */\n"
			+ "/*                                                                                  */\n"
			+ "/* Console I/O operations are also supported:                                       */\n"
			+ "/* - Use function 'print(<string>)' to write messages to standard out.              */\n"
			+ "/*   Example:                                                                       */\n"
			+ "/*       print(\"Hello from JavaScript macro!\");                                     */\n"
			+ "/*                                                                                  */\n"
			+ "/* - Use function 'readline(<optional prompt>)' to read a line from standard in.    */\n"
			+ "/*   Example:                                                                       */\n"
			+ "/*       var line = readline(\"Input some text: \");                                  */\n"
			+ "/*                                                                                  */\n"
			+ "/* -------------------------------------------------------------------------------- */\n";
	
	private static final String SAMPLE_CODE = "print(\"Hello from JavaScript macro!\");";
	
	public JavaScriptExtension() {
		super(JavaScriptSource.JAVASCRIPT_MACRO_TYPE);
	}
	
	@Override
	public AMacroSource loadMacro(File sourceFile) {
		return new JavaScriptSource(sourceFile);
	}

	@Override
	protected void initFileContents(File f) throws IOException {
		// PrintWriter(File) creates the file or truncates it, so any earlier contents are
		// replaced. The declared IOException can only come from opening the file, because
		// PrintWriter records later write errors instead of throwing them. Try-with-resources
		// flushes and closes the writer.
		try (PrintWriter pw = new PrintWriter(f)) {
			// HEADER already ends in a newline, so println leaves one blank line between the
			// header and the sample code.
			pw.println(HEADER);
			pw.println(SAMPLE_CODE);
		}
	}
	
	
}

/*
 * Registers the Python macro type with the macro manager and turns each macro file into a
 * PythonSource. A new macro file is seeded with a usage header, then a short sample script that
 * imports the API object and prints a greeting.
 */
package eu.zenladex.grapher.macros.python;

import eu.zenladex.grapher.macros.AMacroManagerExtension;
import eu.zenladex.grapher.macros.AMacroSource;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Macro manager extension for Jython macro scripts.
 */
public class PythonExtension extends AMacroManagerExtension {

	/**
	 * The triple quotes make the whole header a Python module docstring, so the seeded file still
	 * runs as valid Python.
	 */
	private static final String HEADER = "'''\n" +
			" --------------------------------------------------------------------------------\n" +
			"                               Python Grapher Macro\n" +
			" --------------------------------------------------------------------------------\n" +
			" Api methods are accessible through the 'API' object\n" +
			" Example:\n" +
			"       table = API.createTable(\"table_name\")\n\n" +
			" Console I/O operations are also supported:\n" +
			" - Use function 'print(<string>)' to write messages to standard out.\n" +
			"   Example:\n" +
			"       print(\"Hello from Python macro!\")\n\n" +
			" - Use function 'raw_input(<optional prompt>)' to read a line from standard in.\n" +
			"   Example:\n" +
			"       line = raw_input(\"Input some text: \")\n\n" +
			"'''\n";

	private static final String SAMPLE_CODE = "from zenladex import API\n\n" +
			"print(\"Hello from Python macro!\")";

	public PythonExtension() {
		// The type constant owned by PythonSource is passed here, so the manager and the loaded
		// sources share the same "*.py" file pattern and icon.
		super(PythonSource.PYTHON_MACRO_TYPE);
	}

	@Override
	public AMacroSource loadMacro(File macroFile) {
		return new PythonSource(macroFile);
	}

	@Override
	protected void initFileContents(File macroFile) throws IOException {
		// PrintWriter(File) truncates any existing content, and try-with-resources flushes and
		// closes the writer even if a write fails.
		try (PrintWriter writer = new PrintWriter(macroFile)) {
			// HEADER already ends in a newline, so println leaves a blank line between the
			// docstring and the sample code.
			writer.println(HEADER);
			writer.println(SAMPLE_CODE);
		}
	}
}

/*
 * Reads one line of script input per call, first printing and flushing an optional prompt on the
 * paired writer, and reports read failures as script exceptions.
 */
package eu.zenladex.grapher.scripting.javascript.internal;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.script.ScriptException;

public class ScriptInputReader {
	
	// ---------------------------------------------------------------- PRIVATE FIELDS
	private final BufferedReader reader;
	private final PrintWriter writer;

	// ---------------------------------------------------------------- CONSTRUCTOR
	public ScriptInputReader(BufferedReader reader, PrintWriter writer) {
		// Null arguments fail here at construction instead of on a later read.
		this.reader = Preconditions.checkNotNull(reader);
		this.writer = Preconditions.checkNotNull(writer);
	}
	
	// ---------------------------------------------------------------- PUBLIC METHODS
	public String readInput(String prompt) throws ScriptException {
		if (prompt != null) {
			writer.print(prompt);
			// Without the flush the prompt could sit in the buffer while readLine blocks.
			this.writer.flush();
		}
		
		try {
			return this.reader.readLine();
		}
		catch (IOException e) {
			throw new ScriptException(e);
		}
	}

}

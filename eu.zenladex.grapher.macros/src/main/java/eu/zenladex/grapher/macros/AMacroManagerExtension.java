package eu.zenladex.grapher.macros;

import com.google.common.base.Preconditions;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Represents an extension point of {@link IMacroManager}.
 *
 */
public abstract class AMacroManagerExtension {

	private final MacroType macroType;

	/**
	 * Creates a new macro source based on a specific file.
	 * 
	 * @param macroFile
	 *            The file containing the macro source
	 * @return The macro source
	 */
	public abstract AMacroSource loadMacro(final File macroFile);

	/**
	 * Initializes the contents of a new macro file.
	 * 
	 * @param macroFile
	 *            The file containing the macro source
	 * @throws IOException
	 */
	protected abstract void initFileContents(final File macroFile) throws IOException;


	protected AMacroManagerExtension(final MacroType macroType) {
		this.macroType = Preconditions.checkNotNull(macroType);
	}

	public final MacroType getMacroType() {
		return macroType;
	}

	/**
	 * Creates a macro in the specified directory.
	 * 
	 * @param dir
	 *            The directory for the macro
	 * @param name
	 *            The macro name
	 * @return The macro source
	 */
	public final AMacroSource createMacro(final File dir, final String name) {

		// Requires an existing, writable directory. A null dir throws NullPointerException before
		// any file is touched.
		Preconditions.checkArgument(dir.exists() && dir.isDirectory() && dir.canWrite());
		// Any extension already on the name is stripped first so it is not doubled, e.g. "plot.py"
		// with extension ".py" gives "plot" + ".py".
		String fileName = macroType.getFileNameWithoutExtension(name) + macroType.getFileExtension();
		File macroFile = new File(dir, fileName);

		// Create the file
		try {
			// An existing file is never overwritten; createNewFile reports it by returning false,
			// and the caller gets null.
			if (!macroFile.createNewFile()) {
				ErrorReport.report("File already exists: " + macroFile.getAbsolutePath());
				return null;
			}
		} catch (IOException e) {
			ErrorReport.report(e);
			return null;
		}

		// Write the contents
		try {
			initFileContents(macroFile);
		} catch (IOException e) {
			ErrorReport.report(e);
			// Removes the half-created file, so a later createMacro with the same name is not
			// refused as already existing.
			FileUtils.deleteFile(macroFile);
			return null;
		}

		return loadMacro(macroFile);
	}
}

package eu.zenladex.grapher.macros;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.gui.application.model.handlers.PartSaveHandler;
import eu.zenladex.gui.perspective.IPerspectiveService;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.FileUtils;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Represents the source of a macro. Extension of {@link IMacroManager} extensions.
 *
 */
public abstract class AMacroSource implements IDisposable {

	/**
	 * The type never changes. sourceFile changes on rename and becomes null after delete.
	 */
	private final MacroType type;
	protected final IDisposableChain chain = IDisposableChain.newInstance();
	private File sourceFile;

	public abstract Collection<MPart> getOpenEditors();
	public abstract void refreshEditors(Collection<MPart> editors, IGuiMacro macro, boolean parentChanged);
	public abstract void saveExported(File originBaseDir, File destinationBaseDir);

	/**
	 * Opens the editor for this macro.
	 * 
	 * @param parentMacro
	 *            The macro to edit
	 */
	protected abstract void doOpenEditor(IGuiMacro parentMacro);

	/**
	 * Runs this macro with the specified console streams.
	 * 
	 * @param interpreter
	 *            The interpreter used to run this macro
	 * @param stdinIn
	 *            The input stream for the script stdin
	 * @param stdoutOut
	 *            The output stream for the script stdout
	 * @param stderrOut
	 *            The output stream for the script stderr
	 */
	protected abstract void doRun(final IScript interpreter, final InputStream stdinIn, final OutputStream stdoutOut, final OutputStream stderrOut);

	/**
	 * Called when this macro has been renamed. If required, the macro source
	 * should be moved. The editor will be saved before calling this method.
	 * 
	 * @param oldFile
	 *            The old source file
	 * @param newFile
	 *            The new soure file
	 */
	protected abstract void renamed(final File oldFile, final File newFile);
	protected abstract void deleted();

	/**
	 * Constructs a new macro.
	 * 
	 * @param type
	 *            The macro type
	 * @param sourceFile
	 *            The source file of the macro
	 */
	protected AMacroSource(final MacroType type, final File sourceFile) {

		Preconditions.checkNotNull(type);
		Preconditions.checkNotNull(sourceFile);
		// The file name must end with the type's extension.
		Preconditions.checkArgument(sourceFile.getName().endsWith(type.getFileExtension()));

		this.type = type;
		this.sourceFile = sourceFile;
	}

	public final MacroType getType() {
		return type;
	}

	/**
	 * Opens a macro editor.
	 * 
	 * @param parentMacro
	 *            The macro to edit
	 */
	public final void openEditor(IGuiMacro parentMacro) {
		Preconditions.checkNotNull(parentMacro);
		// The macro must own this source.
		Preconditions.checkArgument(this == parentMacro.getMacroSource());

		doOpenEditor(parentMacro);
		// Save handlers are registered for every open editor, including ones that were already
		// open.
		getOpenEditors().forEach(PartSaveHandler::registerHandler);
	}


	/**
	 * Runs the macro.
	 * 
	 * @param interpreter
	 *            The interpreter used to run this macro
	 * @param stdinIn
	 *            The input stream for the script stdin
	 * @param stdoutOut
	 *            The output stream for the script stdout
	 * @param stderrOut
	 *            The output stream for the script stderr
	 */
	public final void run(final IScript interpreter, final InputStream stdinIn, final OutputStream stdoutOut, final OutputStream stderrOut) {

		Preconditions.checkNotNull(interpreter);
		Preconditions.checkNotNull(stdinIn);
		Preconditions.checkNotNull(stdoutOut);
		Preconditions.checkNotNull(stderrOut);

		// Dirty editors are saved on the UI thread, with confirmation, before the script runs. If
		// the user declines, the run reads the unsaved state on disk.
		SwtUtils.syncExec(() -> saveEditors(true));
		doRun(interpreter, stdinIn, stdoutOut, stderrOut);
	}

	public final boolean rename(final String newName) {
		return rename(sourceFile.getParentFile(), newName);
	}

	public final boolean rename(final File newParent, final String newName) {

		Preconditions.checkNotNull(newParent);
		Preconditions.checkArgument(newParent.exists() && newParent.isDirectory() && newParent.canWrite());

		Preconditions.checkArgument(!Strings.isNullOrEmpty(newName));

		String nameWithoutExt = type.getFileNameWithoutExtension(newName);

		if (!JavaUtils.nameValidator.matcher(nameWithoutExt).matches()) {
			ErrorReport.reportWithStack("Invalid name");
			return false;
		}

		// The extension is always the type's own, whatever the caller supplied.
		String newNameWithExt = nameWithoutExt + type.getFileExtension();

		// Save the editor
		saveEditors(true);

		File newFile = new File(newParent, newNameWithExt);
		// sourceFile is updated only when the file rename succeeds, and renamed() then receives
		// both the old and the new file.
		if (FileUtils.renameFile(sourceFile, newFile)) {
			File oldFile = sourceFile;
			sourceFile = newFile;
			renamed(oldFile, sourceFile);
			return true;
		} else
			return false;
	}

	/**
	 * Deletes this macro and closes its editors.
	 * 
	 * @return Whether the deletion succeeded
	 */
	public final boolean delete() {

		// Close the editor
		closeEditors();

		// Delete the file
		FileUtils.deleteFile(sourceFile);
		// Cleared before deleted() runs, so subclasses see getSourceFile() as null there.
		sourceFile = null;
		deleted();

		return true;
	}

	public final File copyTo(final File copyParent, final String copyName) {

		Preconditions.checkNotNull(copyParent);
		Preconditions.checkArgument(copyParent.exists() && copyParent.isDirectory() && copyParent.canWrite());

		Preconditions.checkArgument(!Strings.isNullOrEmpty(copyName));

		String nameWithoutExt = type.getFileNameWithoutExtension(copyName);

		if (!JavaUtils.nameValidator.matcher(nameWithoutExt).matches()) {
			ErrorReport.reportWithStack("Invalid name");
			return null;
		}

		String copyNameWithExt = nameWithoutExt + type.getFileExtension();

		// Save the editor
		saveEditors(true);

		File copyFile = new File(copyParent, copyNameWithExt);

		try {
			// This source keeps pointing at its original file.
			return FileUtils.copyFile(sourceFile, copyFile);
		} catch (IOException e) {
			ErrorReport.report(e);
			return null;
		}
	}


	protected final File getSourceFile() {
		return sourceFile;
	}

	protected final void closeEditors() {
		EPartService partService = getPartService();
		getOpenEditors().forEach(p -> partService.hidePart(p, true));
	}

	@Override
	public final void dispose() {
		chain.dispose();
	}

	/**
	 * Only dirty editors are saved; confirm is passed through to savePart.
	 */
	private void saveEditors(boolean confirm) {
		EPartService partService = getPartService();
		getOpenEditors().stream().filter(p -> p.isDirty()).forEach(p -> partService.savePart(p, confirm));
	}

	/**
	 * Looked up from the application context on every call.
	 */
	private static EPartService getPartService() {
		try {
			IPerspectiveService perspectiveService = ApplicationContextUtil.getContextObject(IPerspectiveService.class);
			return perspectiveService.getPartService();
		} catch (ObjectNotFoundException e) {
			ErrorReport.report(e);
			return null;
		}
	}
}

package eu.zenladex.grapher.macros.utils.legacy;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.Files;

import eu.zenladex.block.project.ExportUtils;
import eu.zenladex.grapher.macros.AMacroSource;
import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.MacroType;
import eu.zenladex.grapher.macros.utils.legacy.editors.ALegacyMacroEditorInput;
import eu.zenladex.grapher.macros.utils.legacy.editors.ILegacyMacroEditor;
import eu.zenladex.gui.application.editors.EditorUtils;
import eu.zenladex.gui.editors.legacy.utils.EclipseProjectUtils;
import eu.zenladex.gui.editors.legacy.utils.LegacyEditorUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.FileUtils;
import eu.zenladex.utils.ObjectReferenceNullable;

import java.io.File;
import java.util.Collection;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISaveablePart;

/**
 * Macro source edited with a legacy Eclipse editor.
 * <p>
 * A linked file in an Eclipse project is maintained for the source file. The
 * project is deleted when the source is deleted, disposed, or renamed while no
 * related editor is open.
 * <p>
 * Open editors can be seen and refreshed.
 *
 */
public abstract class ALegacyMacroSource extends AMacroSource {

	static {
		LegacyEditorUtils.setCommonTextEditorPreferences();
	}

	private final String editorId;

	protected ALegacyMacroSource(MacroType type, File sourceFile, String editorId) {
		super(type, sourceFile);
		this.editorId = Preconditions.checkNotNull(editorId);
		// Editors are closed before the project goes away. Deleting the project and setting the
		// disposed flag happen together under the instance lock, which getProjectFile also holds,
		// so no project can be recreated after disposal.
		chain.addElementToDispose(() -> {
			closeEditors();
			synchronized (this) {
				deleteProject();
				disposed = true;
			}
		});
	}

	private IFile projectFile = null;

	/**
	 * Get the file associated with the source file in the project.
	 * <p>
	 * The project containing it will be created if necessary.
	 * 
	 * @return The project file linked to the source file, or null if this
	 *         source has been disposed
	 * @throws CoreException If something fails in the project maintenance code
	 */
	public final IFile getProjectFile() throws CoreException {
		synchronized (this) {
			if (!disposed) {
				// The project and the link are created lazily on first request and reused until
				// deleteProject clears projectFile.
				if (projectFile == null) {
					// Create the associated project
					final IProject project = EclipseProjectUtils.createProject(getFileExtension());
					// Create a file associated to the source file in the
					// project
					File sourceFile = getSourceFile();
					projectFile = EclipseProjectUtils.createFileLink(sourceFile, project);
					// Runs only when the project is created, after the link exists, so subclasses
					// can rely on the linked file being present.
					configureProject(project);
				}
				return projectFile;
			} else {
				// Callers must handle null once the source is disposed.
				return null;
			}
		}
	}

	protected abstract void configureProject(IProject project) throws CoreException;

	@Override
	protected final void doOpenEditor(IGuiMacro parentMacro) {
		// Common preferences are reapplied on every open, followed by the subclass ones.
		LegacyEditorUtils.setCommonTextEditorPreferences();
		setCustomEditorPreferences();
		LegacyEditorUtils.openEditor(editorId, createEditorInput(parentMacro));
	}

	/**
	 * Override this method to set custom editor preferences.
	 */
	protected abstract void setCustomEditorPreferences();

	protected abstract ALegacyMacroEditorInput<?> createEditorInput(IGuiMacro parentMacro);

	@Override
	public final Collection<MPart> getOpenEditors() {
		// Matches by identity of the source, not equality, so only editors of this very instance
		// are returned.
		return LegacyEditorUtils.getOpenEditors(editorId, input -> this == input.getMacroSource(),
				ALegacyMacroEditorInput.class);
	}

	@Override
	public void refreshEditors(Collection<MPart> editors, IGuiMacro parentMacro, boolean parentChanged) {
		Preconditions.checkNotNull(editors);
		Preconditions.checkNotNull(parentMacro);
		Preconditions.checkArgument(this == parentMacro.getMacroSource());
		// At most one input is created per refresh, and it is shared by every editor that needs
		// one. None is created if no editor needs it.
		Supplier<ALegacyMacroEditorInput<?>> inputSuppler = () -> createEditorInput(parentMacro);
		ObjectReferenceNullable<ALegacyMacroEditorInput<?>> inputRef = new ObjectReferenceNullable<>();
		editors.forEach(part -> {
			// Try to directly manage local editor interfaces
			ILegacyMacroEditor<?> legacyEditor = EditorUtils
					.<ILegacyMacroEditor> getCompatibilityEditorObject(part, ILegacyMacroEditor.class).orElse(null);
			if (legacyEditor != null) {
				if (parentChanged) {
					// A new input is set only when the parent changed. The title is refreshed in
					// every case.
					legacyEditor.setInput(inputRef.computeIfAbsent(inputSuppler));
				}
				legacyEditor.refreshTitle();
			} else {
				// Use global part manipulation
				ALegacyMacroEditorInput<?> input = inputRef.computeIfAbsent(inputSuppler);
				// Parts without the local interface get their label and memento rewritten, which
				// always requires an input.
				part.setLabel(input.getName());
				EditorUtils.updateCompatibilityEditorMemento(part, input);
			}
		});
	}

	@Override
	public final void saveExported(File originBaseDir, File destinationBaseDir) {
		Preconditions.checkNotNull(originBaseDir);
		Preconditions.checkNotNull(destinationBaseDir);
		Preconditions.checkArgument(originBaseDir.isDirectory() && originBaseDir.exists());
		Preconditions.checkArgument(
				destinationBaseDir.isDirectory() && destinationBaseDir.exists() && destinationBaseDir.canWrite());
		// Write the first found open dirty editor in destination. There is
		// nothing to do if there is not
		getLegacyEditorStream(getOpenEditors()).filter(ISaveablePart::isDirty).findFirst().ifPresent(ed -> {
			File exportedSourceFile = ExportUtils
					.getEquivalentExported(getSourceFile(), originBaseDir, destinationBaseDir);

			String contents = ed.getViewer().getTextWidget().getText();

			try {
				Files.write(contents, exportedSourceFile, Charsets.UTF_8);
			} catch (Exception e) {
				ErrorReport.report(e);
			}
		});
	}

	@Override
	protected final void renamed(File oldFile, File newFile) {
		synchronized (this) {
			if (projectFile != null) {
				try {
					Collection<MPart> openEditors = getOpenEditors();
					// With no editor open the project is simply dropped. getProjectFile recreates
					// it on the next request.
					if (openEditors.isEmpty()) {
						deleteProject();
					} else {
						IFile oldProjectFile = projectFile;
						// The new link is made in the same project before the old one is removed,
						// so open editors never lose their storage.
						projectFile = EclipseProjectUtils.createFileLink(newFile, projectFile.getProject());

						// Re-setting each editor's own input makes it resolve getStorage again,
						// which now yields the new link.
						getLegacyEditorStream(getOpenEditors()).forEach(ed -> ed.setInput(ed.getEditorInput()));

						// A link with the same name is the same resource as the new link, so it is
						// deleted only when the names differ.
						if (!projectFile.getName().equals(oldProjectFile.getName())) {
							oldProjectFile.delete(true, null);
						}
					}
				} catch (CoreException e) {
					ErrorReport.report(e);
				}
			}
		}
	}

	@Override
	protected final void deleted() {
		deleteProject();
	}

	protected void beforeClose(IProject project) {
		// Do nothing by default
	}

	protected void beforeDelete(IProject project) {
		// Do nothing by default
	}

	/**
	 * Order is beforeClose, close, beforeDelete, then delete with content and force.
	 */
	private void deleteProject() {
		synchronized (this) {
			if (projectFile != null) {
				// Try to delete the project only if created
				try {
					IProject project = projectFile.getProject();
					beforeClose(project);
					project.close(null);
					beforeDelete(project);
					project.delete(true, true, null);
				} catch (CoreException e) {
					// Failures are reported only in extensive mode. projectFile is cleared anyway,
					// so a failed deletion is not retried.
					if (ErrorReport.isEnabledExtensive()) {
						ErrorReport.report(e);
					}
				}
				projectFile = null;
			}
		}
	}

	private static Stream<ILegacyMacroEditor> getLegacyEditorStream(Collection<MPart> editors) {
		return editors.stream().map(part -> EditorUtils
				.<ILegacyMacroEditor> getCompatibilityEditorObject(part, ILegacyMacroEditor.class).orElse(null))
				.filter(e -> e != null);
	}

	private String getFileExtension() {
		return FileUtils.getExtension(getType().getFileExtension());
	}

	private volatile boolean disposed = false;

}

/*
 * Exposes a macro as an editor input whose backing file is the project file kept by the macro's
 * legacy source. The file is fetched from the source on every call rather than stored, so a
 * renamed or recreated project file is picked up automatically. Inputs are persisted by name
 * through the shared factory and compare equal when they are of the same class and refer to an
 * equal macro.
 */
package eu.zenladex.grapher.macros.utils.legacy.editors;

import com.google.common.base.Preconditions;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.utils.legacy.ALegacyMacroSource;
import eu.zenladex.utils.ErrorReport;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;

/**
 * Editor input for a macro whose source is a project file maintained by a
 * legacy macro source.
 *
 */
public abstract class ALegacyMacroEditorInput<S extends ALegacyMacroSource> extends PlatformObject
		implements IMacroEditorInput, IFileEditorInput {

	private final IGuiMacro macro;
	private final Class<S> macroSourceClass;

	protected ALegacyMacroEditorInput(IGuiMacro macro, Class<S> macroSourceClass) {
		Preconditions.checkNotNull(macro);
		Preconditions.checkNotNull(macroSourceClass);
		// Only checked here; if the macro's source is later replaced by one of another class,
		// getMacroSource fails with a ClassCastException.
		Preconditions.checkArgument(macroSourceClass.isInstance(macro.getMacroSource()));
		this.macro = macro;
		this.macroSourceClass = macroSourceClass;
	}

	@Override
	public final IGuiMacro getMacro() {
		return macro;
	}

	@SuppressWarnings("unchecked")
	public final S getMacroSource() {
		// Re-reads the macro's current source each time instead of caching it, so the input
		// follows source changes.
		return macroSourceClass.cast(macro.getMacroSource());
	}

	@Override
	public final IFile getStorage() throws CoreException {
		// Returns null once the source is disposed; calling it before that may create the project
		// and link on first use.
		return getMacroSource().getProjectFile();
	}

	@Override
	public final IFile getFile() {
		// Turns a project maintenance failure into a report and a null result, since this
		// interface method cannot throw.
		try {
			return getStorage();
		} catch (CoreException e) {
			ErrorReport.report(e);
			return null;
		}
	}

	/**
	 * False when the source is disposed, project setup failed, or the linked file is absent.
	 */
	public final boolean exists() {
		IFile file = getFile();
		if ((file != null) && file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void saveState(IMemento memento) {
		AMacroEditorInputFactory.saveState(memento, this);
	}

	@Override
	public int hashCode() {
		// Hashes only the macro, matching equals, so inputs for the same macro collide in hashed
		// collections.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((macro == null) ? 0 : macro.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ALegacyMacroEditorInput<?> other = (ALegacyMacroEditorInput<?>) obj;
		if (macro == null) {
			if (other.macro != null)
				return false;
		} else if (!macro.equals(other.macro))
			return false;
		return true;
	}

}

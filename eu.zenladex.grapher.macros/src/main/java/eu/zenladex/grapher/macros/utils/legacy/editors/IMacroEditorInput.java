/*
 * Derives an editor input's name, tooltip and image from its macro. It returns itself as the
 * persistable element, so saving an editor goes through the input's own saveState.
 */
package eu.zenladex.grapher.macros.utils.legacy.editors;

import eu.zenladex.grapher.macros.IGuiMacro;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public interface IMacroEditorInput extends IEditorInput, IPersistableElement {

	/**
	 * @return The macro being handled in this editor.
	 */
	public IGuiMacro getMacro();

	@Override
	public default String getName() {
		return getMacro().getName();
	}

	@Override
	public default String getToolTipText() {
		return getMacro().getFullName();
	}

	@Override
	public default ImageDescriptor getImageDescriptor() {
		return getMacro().getImage().getImageDescriptor();
	}

	@Override
	public default IPersistableElement getPersistable() {
		return this;
	}

}

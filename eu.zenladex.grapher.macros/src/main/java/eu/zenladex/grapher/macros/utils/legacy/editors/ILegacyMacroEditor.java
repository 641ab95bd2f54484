package eu.zenladex.grapher.macros.utils.legacy.editors;

import eu.zenladex.gui.editors.legacy.LegacyEditorSupport;

import org.eclipse.ui.IReusableEditor;

/**
 * Inputs of these editors are replaced in place. Refreshing relies on setInput and refreshTitle
 * instead of reopening the editor.
 */
public interface ILegacyMacroEditor<I extends ALegacyMacroEditorInput<?>>
		extends LegacyEditorSupport.ILegacySourceEditor, IReusableEditor {

	/**
	 * Refreshes the title of this editor.
	 */
	void refreshTitle();

	/**
	 * The current strongly typed input of this editor.
	 *
	 * @return The input of the editor
	 */
	@Override
	I getEditorInput();

}

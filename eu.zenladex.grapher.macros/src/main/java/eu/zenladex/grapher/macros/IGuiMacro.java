package eu.zenladex.grapher.macros;

import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.gui.utils.model.IDeletableObject;
import eu.zenladex.gui.utils.model.IGuiObject;
import eu.zenladex.gui.utils.model.IRenamebleObject;

/**
 * Represents a macro model object. Macro sources are managed by implementations of {@link IMacroManager}.
 *
 */
public interface IGuiMacro extends IGuiObject, IRenamebleObject, IDeletableObject {

	public final static String PROPERTY_DESCRIPTION = "description";

	String getFullName();

	String getDescription();

	void setDescription(final String description);

	/**
	 * Returns the macro source.
	 * 
	 * @return The macro source
	 */
	AMacroSource getMacroSource();

	/**
	 * Opens the editor for this macro.
	 */
	void openSourceEditor();

	/**
	 * Whether this macro is editable and deletable by the user.
	 * 
	 * @return Whether this macro is editable and deletable by the user
	 */
	boolean isUserMacro();

	@Override
	public default ImageProvider getImage() {
		// The image, type and stripped name all derive from getMacroSource(), so these defaults
		// need it to return a source.
		return getMacroType().getImageProvider();
	}

	public default MacroType getMacroType() {
		return getMacroSource().getType();
	}

	/**
	 * Only the extension of this macro's own type is removed; names with another extension come
	 * back unchanged.
	 */
	public default String getNameWithoutExtension() {
		return getMacroType().getFileNameWithoutExtension(getName());
	}
}

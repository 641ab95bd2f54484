package eu.zenladex.grapher.macros.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import eu.zenladex.grapher.macros.AMacroSource;
import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.ImgMacro;
import eu.zenladex.gui.utils.ContextualMenuItem;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.ICmdUnpackerHelper;
import eu.zenladex.utils.serialize.ISerializableGroup;
import eu.zenladex.utils.serialize.ISerializableWithHelper;
import eu.zenladex.utils.serialize.SerializeException;

import java.beans.Transient;
import java.util.List;

/**
 * IGuiMacro implementation. GuiMacro contains a reference to a AMacroSource
 * object and a reference to a MacroContainer object.
 * <p>
 * Serialization helper: method read(ICmdUnpacker, ICmdUnpackerHelper) with
 * ICmdUnpackerHelper being a GuiMacroUnpackerHelper object.
 * </p>
 */
public class GuiMacro extends ModelObject implements IGuiMacro, ISerializableGroup, ISerializableWithHelper {
	/**
	 * Identifier and version under which this class is written to the macro metadata files.
	 */
	final static String serializedClassName = "eu.zenladex.grapher.macros.internal.GuiMacro";
	final static int serializedVersion = 1;

	/**
	 * Not final: the private no-arg constructor leaves these null until read sets them from the
	 * unpacker helper.
	 */
	private AMacroSource source;
	private MacroContainer container;
	private String description;

	/**
	 * Default constructor. Expect a not null {@link AMacroSource} object and a
	 * not null {@link MacroContainer}
	 * 
	 * @param source    the macro source associated to the {@link GuiMacro}
	 * @param container the container of the {@link GuiMacro}
	 */
	public GuiMacro(AMacroSource source, MacroContainer container) {
		// The description defaults to empty rather than null.
		this(source, container, "");
	}

	/**
	 * Full specification constructor. Expect a not null {@link AMacroSource} object
	 * and a not null {@link MacroContainer}
	 * 
	 * @param source      the macro source associated to the {@link GuiMacro}
	 * @param container   the container of the {@link GuiMacro}
	 * @param description the description of the {@link GuiMacro}
	 */
	public GuiMacro(AMacroSource source, MacroContainer container, String description) {
		this.source = Preconditions.checkNotNull(source);
		this.container = Preconditions.checkNotNull(container);
		this.description = description;
	}

	/**
	 * Used only by deserialization. Fields stay null until read is called with a
	 * GuiMacroUnpackerHelper.
	 */
	@SuppressWarnings("unused")
	private GuiMacro() {
		/* Empty constructor for deserialization */
	}

	@Override
	public AMacroSource getMacroSource() {
		return source;
	}

	@Override
	public String getName() {
		// The name is not stored here. The container's name map holds it, so a macro removed from
		// its container returns null.
		return container.getMacroName(this);
	}

	@Override
	public String getFullName() {
		// For example "Project Macros/hello.js" or "User Macros/hello.js".
		return container.getName() + "/" + getName();
	}

	@Override
	public boolean isUserMacro() {
		return container.isUserContainer();
	}

	@Override
	public List<List<ContextualMenuItem>> getContextualMenuItemsList() {
		return ImmutableList.of(ImmutableList.of(
				new ContextualMenuItem("eu.zenladex.grapher.macros.command.runMacro", "Run Macro", ImgMacro.MACRO_RUN.getURI()),
				new ContextualMenuItem("eu.zenladex.gui.command.rename", "Rename Macro", ImgMacro.MACRO_RENAME.getURI()),
				new ContextualMenuItem("eu.zenladex.grapher.macros.command.editMacroInfo", "Edit Macro Info",
						ImgMacro.MACRO_EDIT_INFO.getURI()),
				new ContextualMenuItem("eu.zenladex.gui.command.cut", "Cut",
						SwtUtils.getSharedImages().getImageURI("IMG_TOOL_CUT")),
				new ContextualMenuItem("eu.zenladex.gui.command.copy", "Copy",
						SwtUtils.getSharedImages().getImageURI("IMG_TOOL_COPY")),
				new ContextualMenuItem("eu.zenladex.grapher.macros.command.deleteMacro", "Delete Macro", ImgMacro.MACRO_DELETE.getURI())));
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		// Null is rejected but empty is allowed. The "description" event makes the container
		// rewrite this macro's metadata file.
		Preconditions.checkNotNull(description);
		String oldDescription = this.description;
		this.description = description;
		firePropertyChange("description", oldDescription, description);
	}

	@Override
	public void openSourceEditor() {
		source.openEditor(this);
	}

	@Transient
	public MacroContainer getContainer() {
		return container;
	}

	// =====================================
	// Sets name
	// =====================================
	@Override
	public void setName(String name) {
		// Goes through the container so the source file, name map and metadata file change
		// together. A refusal (invalid or duplicate name, failed file rename) becomes an
		// IllegalArgumentException.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
		if (!container.renameMacro(this, name)) {
			throw new IllegalArgumentException("Cannot rename the macro");
		}
	}

	@Override
	public void delete() throws IllegalStateException {
		// Also deletes the source file. Moves call delete(false) to keep the file for the target
		// container.
		this.delete(true);
	}

	void delete(boolean deleteSource) throws IllegalStateException {
		if (!container.removeMacro(this, deleteSource)) {
			throw new IllegalStateException("Cannot delete the macro");
		}
	}

	// =====================================
	// Serialization methods
	// =====================================
	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		// Only the description is persisted. Name, source and container come from the file
		// location and the unpacker helper on read.
		writer.add("description", getDescription());
	}

	@Override
	public void read(ICmdUnpacker reader, ICmdUnpackerHelper helper) throws SerializeException {
		// The helper supplies source and container. Any other helper is reported and thrown as a
		// SerializeException.
		if (helper instanceof GuiMacroUnpackerHelper) {
			read(reader, (GuiMacroUnpackerHelper) helper);
		} else {
			ErrorReport.reportAndThrow(
					new SerializeException(getClass().getSimpleName() + " needs a " + GuiMacroUnpackerHelper.class.getSimpleName(),
							SerializeException.REASON.UNKNOWN));
		}
	}

	private void read(ICmdUnpacker reader, GuiMacroUnpackerHelper helper) {
		description = (String) reader.getPrimitive("description");
		source = helper.getMacroSource();
		container = helper.getMacroContainer();
	}

	@Override
	public void read(ICmdUnpacker reader) throws SerializeException {
		// Always fails: without a helper the source and container cannot be restored.
		ErrorReport.reportAndThrow(new SerializeException(getClass().getSimpleName() + " needs an unpacker helper",
				SerializeException.REASON.UNKNOWN));
	}

	@Override
	public boolean isDirty() {
		// Never dirty, since the container writes the metadata file on every description change.
		return false;
	}

	@Override
	public void saved() {
	}

	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		super.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public String toString() {
		// Returns null once the macro has been removed from its container.
		return getName();
	}
}

package eu.zenladex.grapher.macros.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import eu.zenladex.grapher.macros.AMacroSource;
import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.ImgMacro;
import eu.zenladex.grapher.macros.MacroType;
import eu.zenladex.gui.utils.ContextualMenuItem;
import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.gui.utils.model.IGuiGroup;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.FileUtils;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.SimpleLock;
import eu.zenladex.utils.model.IListenerManager;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.model.PropertyListeners;
import eu.zenladex.utils.serialize.ICmdCreator;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.ISerializer;

import java.beans.Transient;
import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * A container for {@link GuiMacro}s stored in a directory.<br>
 * Each macro source file is paired with a metadata file holding its description.
 */
public class MacroContainer extends ModelObject implements IGuiGroup, IDisposable {

	/**
	 * The metadata for "hello.js" is "hello.js.macro" in the same directory.
	 */
	private static final String MACRO_METAFILE_EXTENSION = ".macro";

	/** Helper to filter macro source (script) files from a directory that also contains macro metadata files */
	private static final FileFilter MACRO_SOURCE_FILES = f -> {
		// Anything FileUtils.FILES accepts that is not a metadata file is a candidate. Unknown
		// extensions are dropped later in initMacros.
		if (FileUtils.FILES.accept(f) && !f.getName().endsWith(MACRO_METAFILE_EXTENSION))
			return true;
		return false;
	};


	// Ref inside.

	private final MacroManager manager;

	private final boolean userContainer;
	private final String categoryName;



	// Content stored inside.

	private final File dir;
	/**
	 * Keys are file names with extension, e.g. "hello.js". The bimap allows one name per macro and
	 * one macro per name.
	 */
	private final BiMap<String, GuiMacro> macros = HashBiMap.create(); // Loaded from disk at init
	/**
	 * A live inverse view: removing from either map removes from both.
	 */
	private final BiMap<GuiMacro, String> macroNames = macros.inverse();

	/**
	 * Copy and move hold this for a whole batch and fire one children event at the end.
	 * tryFireChildrenChange drops its event when getLock throws IllegalStateException.
	 */
	private final SimpleLock notificationLock = new SimpleLock();

	/**
	 * Owns the metadata listener and every loaded macro source. dispose releases them together.
	 */
	private final IDisposableChain chain = IDisposableChain.newInstance();
	private final IListenerManager saveMacroMetadataListener;





	// Init

	/**
	 * Called by @MacroManager for handling macros within specified @dir (will load existing ones from disk)
	 */
	MacroContainer(MacroManager manager, File dir, boolean userContainer) {
		this.manager = Preconditions.checkNotNull(manager);
		this.userContainer = userContainer;
		this.categoryName = userContainer ? "User" : "Project";

		this.dir = Preconditions.checkNotNull(dir);
		this.dir.mkdirs();

		// Any description change on a subscribed macro rewrites its metadata file immediately.
		this.saveMacroMetadataListener = PropertyListeners.subscribeSome(e -> {
			Object source = e.getSource();
			if (source instanceof GuiMacro)
				saveMetafile((GuiMacro) source);
		}, chain, "description");

		// Must run last: loading uses the listener, chain and directory set above.
		initMacros();
	}



	// Getters

	@Transient
	public MacroManager getManager() {
		return manager;
	}

	public boolean isUserContainer() {
		return this.userContainer;
	}

	public String getMacroName(GuiMacro macro) {
		return macroNames.get(macro);
	}

	/**
	 * Helper to get the names of the macros of the given type
	 * @param type the macro type, which must have a matching manager extension
	 * @return macro names without the ext (ex: for: hello.js => hello )
	 */
	public Set<String> getMacroNamesWithoutExtension(MacroType type) {
		Preconditions.checkNotNull(type);
		// A type without a registered extension is rejected rather than yielding an empty set.
		Preconditions.checkArgument(manager.getManagerExtension(type).isPresent()); // Check it has a matching manager extension
		return macros.values().stream()
				.filter(macro -> type.equals(macro.getMacroType()))
				.map(IGuiMacro::getNameWithoutExtension).collect(Collectors.toSet());
	}



	// Public Ops.

	/**
	 * Rename provided current macro
	 * @param newName: any file extension is stripped, the macro type's extension is added
	 */
	public boolean renameMacro(GuiMacro macro, String newName) {
		// Failures are reported and return false rather than throwing. GuiMacro.setName turns
		// false into an exception.
		if (macro == null || !macroNames.containsKey(macro)) {
			ErrorReport.reportWithStack("Invalid macro: " + macro);
			return false;
		}
		if (Strings.isNullOrEmpty(newName)) {
			ErrorReport.reportWithStack("Macro name cannot be null or empty");
			return false;
		}

		MacroType macroType = macro.getMacroType();
		// For a .js type, "hello.txt" becomes "hello", is validated, and then becomes "hello.js".
		newName = macroType.getFileNameWithoutExtension(newName); // Strips any file extension
		if (!JavaUtils.nameValidator.matcher(newName).matches()) {
			ErrorReport.reportWithStack("Invalid name: " + newName);
			return false;
		}
		newName = newName + macroType.getFileExtension();
		// Renaming to the current name succeeds without touching any file.
		if (macros.containsKey(newName)) {
			GuiMacro sameName = macros.get(newName);
			if (sameName != macro) {
				ErrorReport.reportWithStack("Duplicate macro name: " + newName);
				return false;
			} else // Also return true here, nothing wrong
				return true;
		}

		AMacroSource macroSource = macro.getMacroSource();
		// Open editors are captured before the rename so they can be refreshed to the renamed
		// source afterwards.
		Collection<MPart> editors = macroSource.getOpenEditors();
		if (!macroSource.rename(newName)) {
			ErrorReport.reportWithStack("Unable to rename macro source file to: " + newName);
			return false;
		}

		// getMetafile derives the path from the current name, so it must be taken before the name
		// map changes.
		File oldMetafile = getMetafile(macro);
		// Remove before put: a HashBiMap refuses to bind a value already held under another key.
		String oldName = macroNames.remove(macro);
		macros.put(newName, macro);
		// The new metadata file is written before the old one is deleted.
		saveMetafile(macro);
		FileUtils.deleteFile(oldMetafile);

		macro.firePropertyChange("name", oldName, macro.getName());
		macroSource.refreshEditors(editors, macro, false);
		return true;
	}

	/** 
	 * @param deleteSource: false keeps the source file on disk and only unlinks the macro from this container
	 */
	boolean removeMacro(GuiMacro macro, boolean deleteSource) {
		if (macro == null || !macroNames.containsKey(macro)) {
			ErrorReport.reportWithStack("Invalid macro: " + macro);
			return false;
		}

		AMacroSource macroSource = macro.getMacroSource();
		if (deleteSource) {
			if (!macroSource.delete()) {
				ErrorReport.reportWithStack("Unable to delete macro source file: " + macro);
				return false;
			}
			// Disposed only when the file was deleted. With deleteSource false the source stays
			// live for the caller, e.g. a move reusing it.
			macroSource.dispose();
		}

		// Snapshot taken before removal so the children event carries the old and new lists.
		final List<GuiMacro> before = getChildren();
		File oldMetafile = getMetafile(macro);

		String name = macroNames.remove(macro);
		saveMacroMetadataListener.unsubscribe(macro);
		chain.removeElementToDispose(macroSource); // Do not dispose the underlying source with this container anymore
		FileUtils.deleteFile(oldMetafile);

		tryFireChildrenChange(before);
		// A null new name signals removal; getName returns null from here on.
		macro.firePropertyChange("name", name, null);
		return true;
	}

	/**
	 * @param name: the macro name to add, with or without its file extension (ex: "hello" or "hello.js" for "hello.js" file)
	 * @return the newly created macro, else empty in case of error
	 */
	Optional<GuiMacro> createMacro(MacroType type, String name, String description) {
		Preconditions.checkNotNull(type);
		Preconditions.checkNotNull(name);

		String nameWithoutExt = type.getFileNameWithoutExtension(name); // Strips any file extension
		if (!JavaUtils.nameValidator.matcher(nameWithoutExt).matches()) {
			ErrorReport.reportWithStack("Invalid name: " + nameWithoutExt);
			return Optional.empty();
		}
		String newNameWithExt = nameWithoutExt + type.getFileExtension();
		// The check uses the full file name, so "hello" and "hello.js" collide.
		if (macros.containsKey(newNameWithExt)) {
			ErrorReport.report("A macro with the same name already exists: " + newNameWithExt);
			return Optional.empty();
		}

		return createSource(type, newNameWithExt).map(source -> {
			// A source of another type is deleted and disposed. Returning null from map yields an
			// empty Optional.
			if (type.equals(source.getType())) {
				List<GuiMacro> before = getChildren();
				GuiMacro macro = new GuiMacro(source, this, Strings.nullToEmpty(description));
				macros.put(newNameWithExt, macro);
				saveMetafile(macro);
				saveMacroMetadataListener.subscribe(macro);
				chain.addElementToDispose(source);
				tryFireChildrenChange(before);
				return macro;
			} else {
				ErrorReport.report("Unexpected macro type from loaded macro source: " + source.getType() + " (expected: " + type + ")");
				source.delete();
				source.dispose();
				return null;
			}
		});
	}

	/**
	 * @param name: the macro name with its file extension (ex: "hello.js")
	 */
	Optional<GuiMacro> getMacro(String name) {
		Preconditions.checkNotNull(name);
		// The name must include the extension; "hello" will not find "hello.js".
		return Optional.ofNullable(macros.get(name));
	}

	/**
	 * Utility method for copy
	 * @param actions pairs of { Macro to copy }x{ New name to give to new copied node }
	 */
	public void copyHereWithName(final Iterable<Map.Entry<GuiMacro, String>> actions) {
		Preconditions.checkNotNull(actions);
		// Runs synchronously on the calling thread.
		new CopyRunnable(actions).run();
	}

	/**
	 * Utility method for move (only renames if the macro is already in this container)
	 * @param actions pairs of { Macro to move }x{ New name to give to moved node }
	 */
	public void moveHereWithName(final Iterable<Map.Entry<GuiMacro, String>> actions) {
		Preconditions.checkNotNull(actions);
		new MoveRunnable(actions).run();
	}



	// Model.

	@Override
	public String getName() {
		return categoryName + " Macros";
	}
	
	@Override
	public ImageProvider getImage() {
		return ImgMacro.MACRO_FOLDER;
	}

	@Override
	public List<List<ContextualMenuItem>> getContextualMenuItemsList() {
		return ImmutableList.of(ImmutableList.of(
				new ContextualMenuItem("eu.zenladex.grapher.macros.command.createMacro", "New " + categoryName + " Macro", 
						ImgMacro.MACRO_CREATE.getURI(), 
						ImmutableMap.of("eu.zenladex.grapher.macros.command.createMacro.userMacro", String.valueOf(userContainer))),
			new ContextualMenuItem("eu.zenladex.gui.command.paste", "Paste", 
					SwtUtils.getSharedImages().getImageURI("IMG_TOOL_PASTE"))));
	}

	@Override
	public List<GuiMacro> getChildren() {
		// A new list on each call, so callers can keep it as a "before" snapshot. The order
		// follows the hash map.
		return macroNames.keySet().stream().collect(Collectors.toList());
	}

	@Override
	public void dispose() {
		chain.dispose();
	}



	// Internal

	private void initMacros() {
		for (File f : dir.listFiles(MACRO_SOURCE_FILES)) {
			String macroName = f.getName();
			if (!this.macros.containsKey(macroName)) { // new file
				String fileExt = FileUtils.getExtension(macroName);
				// Files whose extension has no registered macro type, or whose source fails to
				// load, are skipped without a report.
				manager.getMacroType(fileExt).ifPresent(macroType -> loadSource(f).ifPresent(macroSource -> {
					if (macroType.equals(macroSource.getType())) {

						// Load metadata
						final GuiMacro macro;
						File metaFile = new File(f.getAbsolutePath() + MACRO_METAFILE_EXTENSION);
						// A missing metadata file is created with an empty description, so every
						// loaded macro has one.
						if (metaFile.exists()) {
							ICommand cmd = ICmdCreator.singleton.parseFile(metaFile, "flatbinary", true);
							macro = (GuiMacro) ISerializer.singleton.deserialize(cmd, new GuiMacroUnpackerHelper(macroSource, this));
						} else {
							macro = new GuiMacro(macroSource, this);
							saveMetafile(macro, metaFile);
						}

						saveMacroMetadataListener.subscribe(macro);
						chain.addElementToDispose(macroSource);
						macros.put(macroName, macro);
					} else {
						ErrorReport.report("Unexpected macro type from loaded macro source: " + macroSource.getType() + " (expected: " + macroType + ")");
						macroSource.dispose();
					}
				}));
			} else {
				ErrorReport.report("A macro with the same name already exists: " + macroName);
			}
		}
	}

	/**
	 * @param sourceFile: the macro source file, whose extension selects the manager extension
	 */
	private Optional<AMacroSource> loadSource(File sourceFile) {
		String fileExt = FileUtils.getExtension(sourceFile.getName());
		// Empty when no extension is registered for the file's extension.
		return manager.getManagerExtension(fileExt).map(ext -> ext.loadMacro(sourceFile));
	}

	private Optional<AMacroSource> createSource(MacroType type, String name) {
		return manager.getManagerExtension(type).map(ext -> ext.createMacro(dir, name));
	}



	private File getMetafile(GuiMacro macro) {
		return new File(dir, macro.getName() + MACRO_METAFILE_EXTENSION);
	}

	private boolean saveMetafile(GuiMacro macro) {
		File metaFile = getMetafile(macro);
		return saveMetafile(macro, metaFile);
	}

	private void tryFireChildrenChange(List<GuiMacro> before) {
		try (AutoCloseable lock = notificationLock.getLock()) {
			firePropertyChange("children", before, getChildren());
		} catch (IllegalStateException ign) {
		} catch (Exception e) {
			ErrorReport.report(e);
		}
	}

	/**
	 * Will save all macro metadata info in @metaFile
	 */
	private static boolean saveMetafile(GuiMacro macro, File metaFile) {
		ICommand cmd = ISerializer.singleton.serialize(macro);
		return ICmdCreator.singleton.saveOnFile(cmd, metaFile, "flatbinary", true);
	}



	/**
	 * Shared batch logic. A different macro already holding the target name is deleted first.
	 * Metadata is then written under the new name and read back to build a new GuiMacro bound to
	 * this container.
	 */
	private abstract class ACopyMoveRunnable implements Runnable {

		private final Iterable<Map.Entry<GuiMacro, String>> actions;
		private final boolean isMove;

		protected abstract Optional<AMacroSource> getNewSource(GuiMacro macro, String newFileName);

		protected ACopyMoveRunnable(final Iterable<Map.Entry<GuiMacro, String>> actions, boolean isMove) {
			this.actions = Preconditions.checkNotNull(actions);
			this.isMove = isMove;
		}

		@Override
		public final void run() {
			// An empty batch takes no lock and fires no event.
			if (Iterables.isEmpty(actions))
				return; // Immediate skip

			// Held for the whole batch. The single children event at the end compares against the
			// snapshot taken here.
			try (AutoCloseable lock = notificationLock.waitForLock()) {
				List<GuiMacro> before = getChildren();

				for (Map.Entry<GuiMacro, String> entry : actions) {
					GuiMacro macro = entry.getKey();
					MacroType macroType = macro.getMacroType();
					// A null target name keeps the macro's current name.
					String macroName = entry.getValue() == null ? macro.getName() : entry.getValue();
					// For a .js type, "hello" or "hello.txt" both give "hello.js".
					String macroFullName = macroType.getFileNameWithoutExtension(macroName) + macroType.getFileExtension();

					// Remove related old macro (if any)
					GuiMacro old = macros.get(macroFullName);
					// Overwrite: the existing macro is deleted along with its source file.
					if (old != null && old != macro)
						old.delete();

					// A move inside the same container is just a rename. A copy inside it creates
					// a second macro.
					if (macroNames.containsKey(macro) && isMove) { // Move within this container: only rename
						macro.setName(macroFullName);
					} else {
						File newMetaFile = new File(dir, macroFullName + MACRO_METAFILE_EXTENSION);
						// Written from the original macro and read back with the new source, which
						// carries the description over.
						saveMetafile(macro, newMetaFile);
						// Only a move keeps the open editors; a copy leaves them on the original.
						Collection<MPart> editors = isMove ? macro.getMacroSource().getOpenEditors() : Collections.emptyList();

						Optional<AMacroSource> newSource = getNewSource(macro, macroFullName);
						if (newSource.isPresent()) {
							AMacroSource source = newSource.get();
							ICommand cmd = ICmdCreator.singleton.parseFile(newMetaFile, "flatbinary", true);
							GuiMacro newMacro = (GuiMacro) ISerializer.singleton.deserialize(cmd, new GuiMacroUnpackerHelper(source, MacroContainer.this));

							saveMacroMetadataListener.subscribe(newMacro);
							chain.addElementToDispose(source);
							macros.put(macroFullName, newMacro);

							// Editors open on a moved source are switched to the new macro (none for a copy)
							source.refreshEditors(editors, newMacro, true);
						} else
							FileUtils.deleteFile(newMetaFile); // cleanup
					}
				}

				// Fired directly rather than through tryFireChildrenChange, since this batch holds
				// the lock.
				firePropertyChange("children", before, getChildren());
			} catch(InterruptedException e) {
				// An error stops the batch. Entries already processed stay applied and no children
				// event is fired.
				ErrorReport.report(e);
			} catch(Exception e) {
				ErrorReport.report(e);
			}
		}
	}

	private class CopyRunnable extends ACopyMoveRunnable {

		public CopyRunnable(final Iterable<Map.Entry<GuiMacro, String>> actions) {
			super(actions, false);
		}

		@Override
		protected Optional<AMacroSource> getNewSource(GuiMacro macro, String macroName) {
			// The copied file is loaded as a new, independent source.
			File newSourceFile = macro.getMacroSource().copyTo(dir, macroName);
			return loadSource(newSourceFile);
		}
	}

	private class MoveRunnable extends ACopyMoveRunnable {
		public MoveRunnable(final Iterable<Map.Entry<GuiMacro, String>> actions) {
			super(actions, true);
		}

		@Override
		protected Optional<AMacroSource> getNewSource(GuiMacro macro, String macroName) {
			AMacroSource source = macro.getMacroSource();
			// After the file moves, the old macro is unlinked without deleting the file, and the
			// same source object is handed to this container.
			if (source.rename(dir, macroName)) {
				macro.delete(false); // Preserve source file for new arrival
				return Optional.of(source);
			} else
				return Optional.empty();
		}
	}

}

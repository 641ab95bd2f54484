/*
 * Manages the macros of one project and of the installation, loads macro extensions, starts macro
 * runs and exports project macros. The constructor first fills the macroTypes and macroExtensions
 * maps from the extension registry, then builds a project container and a user container. Both
 * containers are handed this manager. run() pairs each scriptManager.begin() with a complete()
 * that the shared runTerminatedListener calls once the run reports termination. A second listener
 * keeps runEnabled equal to the inverse of the script manager's scriptActive state. export()
 * copies the MACROS directory and then asks each project macro's source to save its exported form.
 */
package eu.zenladex.grapher.macros.internal;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import eu.zenladex.block.project.ExportUtils;
import eu.zenladex.block.project.ExportUtils.ExportableModuleData;
import eu.zenladex.block.project.ExportUtils.ExportableModuleData.ExportablePath;
import eu.zenladex.block.project.ExportUtils.ExportableModuleData.ExportedAbsolutePath;
import eu.zenladex.block.project.IExportableBlock.IExportableStatus;
import eu.zenladex.block.project.IExportableBlock.IExportableStatus.ExportableStatus;
import eu.zenladex.block.project.IProjectBlock;
import eu.zenladex.block.project.IProjectManager;
import eu.zenladex.grapher.macros.AMacroManagerExtension;
import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.MacroType;
import eu.zenladex.grapher.macros.internal.console.MacroConsole;
import eu.zenladex.grapher.scripting.IScriptManager;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.gui.project.IGuiBlock;
import eu.zenladex.gui.utils.ContextualMenuItem;
import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.gui.utils.model.IGuiObject;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.FileUtils;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.exceptions.CancelException;
import eu.zenladex.utils.model.IListenerManager;
import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.model.PropertyListeners;
import eu.zenladex.utils.serialize.ICommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.osgi.framework.Bundle;

public class MacroManager extends IProjectBlock.Impl implements IMacroManager {
	/**
	 * The same subdirectory name is used under the project directory, under the install directory
	 * and as the exported module path.
	 */
	private static final String MACROS_SUBDIR = "MACROS";
	
	/**
	 * Only configuration elements of this extension point with the name EXTENSION_NAME are read,
	 * and their EXTENSION_CLASS_ATTRIBUTE value is loaded as a class.
	 */
	private static final String EXTENSION_POINT = "eu.zenladex.grapher.macros.macroExtension";
	private static final String EXTENSION_NAME = "macroManagerExtension";
	private static final String EXTENSION_CLASS_ATTRIBUTE = "class";
		
	private final IEclipseContext applicationContext;
	private final IScriptManager scriptManager;
	
	/**
	 * Keyed by the value of getFileExtension() of each loaded type. Lookups pass the query through
	 * MacroType.escapeFileExtension first. Both maps are filled together, only during
	 * construction.
	 */
	private final Map<String, MacroType> macroTypes = Maps.newHashMap();
	/**
	 * Its key set defines the supported macro types: getMacroTypes, createMacro and
	 * getMacroNamesWithoutExtension all check against it.
	 */
	private final Map<MacroType, AMacroManagerExtension> macroExtensions = Maps.newHashMap();
	
	private final MacroContainer userMacros;
	private final MacroContainer projectMacros;

	/**
	 * One listener instance is subscribed to every run started by run(). It unsubscribes itself
	 * from each run once that run reports terminated = true.
	 */
	private final IListenerManager runTerminatedListener;
	
	/**
	 * Starts true and is then rewritten by the scriptActive listener as
	 * !scriptManager.isScriptActive(), firing a "runEnabled" change with the old and new values.
	 */
	private boolean runEnabled = true;

	@Inject
	public MacroManager(@Named("eu.zenladex.block.project.location") File projectDir, 
			IScriptManager scriptManager, IEclipseContext applicationContext) throws Exception {
		this.scriptManager = checkNotNull(scriptManager);
		this.applicationContext = checkNotNull(applicationContext);
		
		// Extensions are loaded before the containers exist, so the type maps are already filled
		// when each container receives this manager.
		loadExtenstions(applicationContext);
		
		// create directories and containers
		File projectMacrosDir = new File(projectDir, MACROS_SUBDIR);
		// The container is registered with the block's dispose chain, so it is released together
		// with this manager.
		projectMacros = chain.addElementToDispose(new MacroContainer(this, projectMacrosDir, false));
		File installDir = JavaUtils.getInstallDir();
		File userMacrosDir = new File(installDir, MACROS_SUBDIR);
		// The boolean marks the user container (true) versus the project container (false),
		// matching the userMacro flag used by the public methods.
		userMacros = chain.addElementToDispose(new MacroContainer(this, userMacrosDir, true));
		
		// listen for script runs termination to call complete command on the input scipt manager
		runTerminatedListener = PropertyListeners.subscribeSome(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				boolean terminated = (Boolean) e.getNewValue();
				if(terminated) {
					// Closes the begin() made in run() for this run, so each started run produces
					// exactly one complete() when its terminated property turns true.
					scriptManager.complete();
					runTerminatedListener.unsubscribe((IModelObject) e.getSource()); // remove listener from current run
				}
			}
		}, chain, MacroRun.PROPERTY_TERMINATED);
		
		// listen for script active property to notify the need to update macro run enabled state (inverse property)
		PropertyListeners.subscribeSome(e -> firePropertyChange("runEnabled", runEnabled, runEnabled = !scriptManager.isScriptActive()),
				chain, "scriptActive").subscribeAndSync(scriptManager);
		
		// remove terminated consoles when manager is disposed
		chain.addElementToDispose(() -> MacroConsole.removeTerminatedConsoles());
	}
	
	@PostConstruct
	@Optional
	public void registerPerspective(IGuiBlock gui) {
		gui.registerPerspective(1001, "eu.zenladex.grapher.macros.perspective");
	}	

	/////////////// PUBLIC API ///////////////////////
	
	@Override
	public List<MacroType> getMacroTypes() {
		// Builds a new list on each call, in HashMap key order, so callers should not rely on a
		// stable order.
		return macroExtensions.keySet().stream().collect(Collectors.toList());
	}

	@Override
	public IGuiMacro createMacro(MacroType type, String name, String description, boolean userMacro) {
		checkNotNull(type);
		checkNotNull(name);
		// A type with no loaded extension is rejected with IllegalArgumentException before any
		// container is touched.
		checkArgument(macroExtensions.containsKey(type));
		
		MacroContainer container = userMacro ? userMacros : projectMacros;
		java.util.Optional<GuiMacro> createdMacro = container.createMacro(type, name, description);
		
		// Failure is reported with a stack trace and null is returned instead of throwing, so
		// callers must handle null.
		if(!createdMacro.isPresent())
			ErrorReport.reportWithStack("Unable to create macro '" + name + "' with type " + type);
		
		return createdMacro.orElse(null);
	}
	
	@Override
	public java.util.Optional<? extends IGuiMacro> getMacro(String name, boolean userMacro) {
		checkNotNull(name);
		MacroContainer container = userMacro ? userMacros : projectMacros;
		
		// Unlike the other lookups, the name is not checked against the loaded macro types here.
		return container.getMacro(name);
	}
	
	@Override
	public Set<String> getMacroNamesWithoutExtension(MacroType type, boolean userMacro) {
		checkNotNull(type);
		checkArgument(macroExtensions.containsKey(type));
		MacroContainer container = userMacro ? this.userMacros : this.projectMacros;
		
		return container.getMacroNamesWithoutExtension(type);
	}

	@Override
	public boolean isRunEnabled() {
		return runEnabled;
	}

	@Override
	public void run(IGuiMacro macro) {
		checkNotNull(macro);
		// Throws IllegalStateException while the script manager reports an active script.
		checkState(isRunEnabled());
		
		// begin() comes before the run is built because the returned script API is passed into
		// MacroRun.
		IScript api = scriptManager.begin();
		
		// remove old consoles if needed
		if(PluginConstants.PREFERENCE_STORE.getBoolean("eu.zenladex.grapher.macros.autoRemoveTerminatedRuns"))
			MacroConsole.removeTerminatedConsoles();
		
		// create run
		MacroRun newRun = new MacroRun(macro, api);
		// Subscribing before start() ensures the terminated event is seen even when the run's
		// thread finishes at once.
		runTerminatedListener.subscribe(newRun); // emit complete command on the input script manager when run is terminated
		
		// created console
		MacroConsole console = MacroConsole.getOrCreateConsole(newRun, applicationContext);
		
		// start the run with streams for the current console
		newRun.start(console.getInputStream(), console.getOutputStream(), console.getErrorStream());
	}
	
	
	//////////// PACKAGE-ONLY API ///////////////
	
	java.util.Optional<MacroType> getMacroType(String fileExtension) {
		checkNotNull(fileExtension);
		// An extension with no registered type gives an empty Optional rather than null.
		return java.util.Optional.ofNullable(macroTypes.get(MacroType.escapeFileExtension(fileExtension)));
	}
	
	java.util.Optional<AMacroManagerExtension> getManagerExtension(MacroType type) {
		checkNotNull(type);
		return java.util.Optional.ofNullable(macroExtensions.get(type));
	}
	
	java.util.Optional<AMacroManagerExtension> getManagerExtension(String fileExtension) {
		// Empty when either the file extension has no type or the type has no extension object.
		return getMacroType(fileExtension).flatMap(this::getManagerExtension);
	}
	
	////////////////////// IMPLEMENTATION ////////////////
	
	@Override
	public void save(boolean realSave, ICommand properties, IProgressMonitor monitor) throws Exception, CancelException {
		
		
	}
	
	/*All suffix must start with "/" when a new module key is added*/
	private static final ImmutableMap<String, ExportableModuleData> KEY_TO_DATA = ImmutableMap.of(
			"/macros", new ExportableModuleData("Project Macros", true, new ExportablePath(MACROS_SUBDIR)));
	
	@Override
	public int getBlockPriority() {
		return PRIORITY;
	}

	@Override
	public Iterable<String> getModuleKeys() {
		return KEY_TO_DATA.keySet();
	}
	
	/**
	 * An unknown key is reported and null is returned.
	 */
	@Override
	public String getModuleName(String moduleKey) {
		ExportableModuleData exportableModuleData = KEY_TO_DATA.get(moduleKey);
		if (exportableModuleData == null) {
			ErrorReport.report("Unexpected module key: " + moduleKey);
			return null;
		} else
			return exportableModuleData.getName();
	}
	
	@Override
	public boolean isExportableByDefault(String moduleKey) {
		// An unknown key is reported and false is returned.
		ExportableModuleData exportableModuleData = KEY_TO_DATA.get(moduleKey);
		if (exportableModuleData == null) {
			ErrorReport.report("Unexpected module key: " + moduleKey);
			return false;
		} else
			return exportableModuleData.isExportableByDefault();
	}
	
	@Override
	public void export(String moduleKey, File destinationBaseDir, IProgressMonitor monitor) throws IOException {
		// The origin is the current project's directory from IProjectManager, not the projectDir
		// given to the constructor.
		File originBaseDir = IProjectManager.getInstance().getProject().getProjectDirectory();
		ExportableModuleData moduleData = KEY_TO_DATA.get(moduleKey);
		// Both arrays come from the same module data, so entries at the same index describe the
		// same path under the two base directories.
		ExportedAbsolutePath[] originDirList = moduleData.getAbsolutePaths(originBaseDir);
		ExportedAbsolutePath[] destinationDirList = moduleData.getAbsolutePaths(destinationBaseDir);
		
		if (originDirList.length != destinationDirList.length) {
			ErrorReport.report("Origin and destination directories are not matching");
		}
		
		for (int i = 0; i < originDirList.length; i++) {
			File originDir = originDirList[i].getPath();
			// A missing directory is reported only when it is required; a missing optional one is
			// skipped silently.
			boolean isOriginDirNotRequired = originDirList[i].isNotRequired();
			File destinationDir = destinationDirList[i].getPath();
			if (!originDir.exists()) {
				if (!isOriginDirNotRequired) {
					ErrorReport.report("Directory '" + originDir.getName() + "' not exists even though is required by the module");
				}
			} else if (!originDir.isDirectory()) {
				ErrorReport.report("Directory '" + originDir.getName() + "' is not a directory");
			} else {
				// File.mkdir creates only the final directory level, and its result is not
				// checked.
				destinationDir.mkdir();
				// Copies the recursive listing of originDir, passing both base directories so
				// entries can be placed relative to destinationBaseDir.
				ExportUtils.recursiveFilesCopy(FileUtils.listFilesAndDirsRecursive(originDir), originBaseDir, destinationBaseDir);
			}
		}
		
		// Only project macros are exported; each source gets both base directories to write its
		// exported form after the files are copied.
		projectMacros.getChildren().stream()
			.map(GuiMacro::getMacroSource)
			.forEach(s -> s.saveExported(originBaseDir, destinationBaseDir));
	}
	
	@Override
	public IExportableStatus isBlockExportableCurrently() {
		// Export is always allowed, whatever the manager's state.
		return ExportableStatus.ALWAYS_EXPORTABLE;
	}
	
	@Override
	public List<? extends IGuiObject> getChildren() {
		// Project macros are listed first, then user macros.
		return ImmutableList.of(projectMacros, userMacros);
	}

	@Override
	public String getName() {
		return "Macros";
	}

	@Override
	public ImageProvider getImage() {
		return SwtUtils.getSharedImages().getImageProvider("IMG_OBJ_FOLDER");
	}
	
	@Override
	public List<List<ContextualMenuItem>> getContextualMenuItemsList() {
		return Collections.emptyList();
	}

	/////////////////////////////////////////
	
	private void loadExtenstions(IEclipseContext applicationContext) {
		// A short-lived context used only to inject this manager into extensions.
		IEclipseContext localContext = EclipseContextFactory.create();
		
		// java injection classes context (local context)
		JavaUtils.getAllSuperclasses(this.getClass(), IMacroManager.class).forEach(clazz -> localContext.set(clazz.getName(), this));
		
		for (IConfigurationElement extension : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if (EXTENSION_NAME.equals(extension.getName())) {
				String className = extension.getAttribute(EXTENSION_CLASS_ATTRIBUTE);
				try {
					IContributor contributor = extension.getContributor();
					// The class is loaded through the contributing bundle, so extension classes
					// from other plugins can be resolved.
					Bundle contributorBundle = Platform.getBundle(contributor.getName());
					@SuppressWarnings("unchecked")
					Class<? extends AMacroManagerExtension> extensionClass = (Class<? extends AMacroManagerExtension>) contributorBundle.loadClass(className);
					// Injection draws on the application context plus the local context's extra
					// values.
					AMacroManagerExtension extensionObject = ContextInjectionFactory.make(extensionClass, applicationContext, localContext);
					
					// validate extension
					MacroType extensionType = extensionObject.getMacroType();
					// The first extension for a type is kept; later ones for the same type are
					// reported and dropped.
					if (!macroExtensions.containsKey(extensionType)) {
						macroTypes.put(extensionType.getFileExtension(), extensionType);
						macroExtensions.put(extensionType, extensionObject);
					} else
						ErrorReport.report("An extension for the same macro type already exists: " + extensionType);
				} catch (ClassNotFoundException e) {
					// Only a missing class is caught and reported, and the loop goes on with the
					// other extensions. Other exceptions from loading or injection leave the
					// constructor.
					ErrorReport.report(e);
				}
			}
		}
		
		// Disposed once all extensions are made, since its values are needed only for injection.
		localContext.dispose();
	}

	/**
	 * Value returned by getBlockPriority.
	 */
	private static final int PRIORITY = 1; 
}

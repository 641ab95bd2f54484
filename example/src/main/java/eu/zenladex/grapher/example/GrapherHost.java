/*
 * Runs the Grapher macro and scripting blocks outside a full workbench. boot starts an OSGi
 * framework found through ServiceLoader. It installs each class path entry whose manifest names a
 * bundle listed in BUNDLES, then starts them in that list's order. start builds an e4 context over
 * the framework's services and fills it with the project, its blocks and the macro commands; main
 * then lays out an SWT window whose views are made by injection, each with a small local context
 * from part. The static framework and INSTALLED map are filled by boot and read by BundleFinder,
 * so boot must run before BundleFinder can find any bundle.
 */
package eu.zenladex.grapher.example;

import com.google.common.base.Throwables;

import eu.zenladex.block.project.IProject;
import eu.zenladex.block.project.IProjectManager;
import eu.zenladex.grapher.GrapherBlock;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.handlers.MacroCreateHandler;
import eu.zenladex.grapher.macros.handlers.MacroDeleteHandler;
import eu.zenladex.grapher.macros.handlers.MacroEditInfoHandler;
import eu.zenladex.grapher.macros.handlers.MacroRunHandler;
import eu.zenladex.grapher.macros.internal.MacroManager;
import eu.zenladex.grapher.macros.internal.console.MacroConsole;
import eu.zenladex.grapher.macros.internal.console.MacroConsolePageParticipant;
import eu.zenladex.grapher.macros.preferences.MacroPreferencePage;
import eu.zenladex.grapher.macros.toolbar.MacroRunDropDown;
import eu.zenladex.grapher.macros.utils.AppModelId;
import eu.zenladex.grapher.macros.views.MacroExplorer;
import eu.zenladex.grapher.scripting.IScriptManager;
import eu.zenladex.grapher.scripting.internal.ScriptManager;
import eu.zenladex.grapher.scripting.views.ScriptLogClearToolItem;
import eu.zenladex.grapher.scripting.views.ScriptLogLevelSelector;
import eu.zenladex.grapher.scripting.views.ScriptLogView;
import eu.zenladex.gui.charts.IChartManager;
import eu.zenladex.gui.console.ZenlaDexIOConsole;
import eu.zenladex.gui.console.utils.ConsoleUtils;
import eu.zenladex.gui.perspective.IPerspectiveService;
import eu.zenladex.gui.perspective.PerspectiveService;
import eu.zenladex.gui.project.IGuiBlock;
import eu.zenladex.gui.tables.IProjectTableManager;
import eu.zenladex.gui.tables.ProjectTableManager;
import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.license.LicenseProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.commands.Category;
import org.eclipse.e4.core.commands.CommandServiceAddon;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectionException;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.swt.DisplayUISynchronize;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IPageSite;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The host's part of ZenlaDex, and no more: boots Equinox in-process over the class path, makes the application
 * context and the blocks, and opens one window with what the e4 model of the Grapher perspective would show.
 */
public class GrapherHost {

  /**
   * Both a filter and an order: a class path entry is installed only if its symbolic name is
   * listed here, and boot starts the installed bundles by their index. For example,
   * org.eclipse.equinox.common (index 0) starts before eu.zenladex.grapher (index 30).
   */
  private static final List<String> BUNDLES = List.of("org.eclipse.equinox.common", "org.eclipse.core.jobs",
      "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype",
      "org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.osgi.service.prefs", "org.osgi.service.event",
      "org.apache.felix.scr", "org.osgi.service.component", "org.osgi.util.promise", "org.osgi.util.function",
      "jakarta.inject.jakarta.inject-api", "jakarta.annotation-api", "org.eclipse.e4.core.di.annotations",
      "org.eclipse.e4.core.di", "org.eclipse.e4.core.di.extensions", "org.eclipse.e4.core.di.extensions.supplier",
      "org.eclipse.e4.core.contexts", "org.eclipse.e4.core.services", "org.eclipse.core.commands",
      "org.eclipse.e4.ui.di", "org.eclipse.equinox.event", "org.eclipse.e4.ui.services", "org.eclipse.core.expressions",
      "com.sun.jna", "com.sun.jna.platform", "org.eclipse.core.filesystem", "org.eclipse.core.resources", "eu.zenladex.grapher",
      "eu.zenladex.grapher.scripting", "eu.zenladex.grapher.scripting.javascript", "eu.zenladex.grapher.scripting.python",
      "eu.zenladex.grapher.macros", "eu.zenladex.grapher.macros.javascript", "eu.zenladex.grapher.macros.python");

  /** Class path entries (jar or folder) by the bundle installed from them, for {@link BundleFinder}. */
  private static final Map<String, Bundle> INSTALLED = new HashMap<>();

  /**
   * Null until the first boot; written only inside the synchronized boot and stopped by main after
   * its window closes.
   */
  private static Framework framework;

  /** Boots the framework once: the instance area (preferences, workspace) is {@code instanceArea}. */
  public static synchronized Framework boot(File instanceArea) throws Exception {
    // A later call returns the first framework unchanged, so its instanceArea argument has no
    // effect.
    if (framework != null)
      return framework;
    Map<String, String> config = new HashMap<>();
    // Delegating every package to the parent loader, which the next line makes the application
    // class loader, lets bundles and the host share the class path's classes rather than loading
    // their own copies.
    config.put("org.osgi.framework.bootdelegation", "*");
    config.put("osgi.parentClassloader", "app");
    config.put("org.osgi.framework.storage", new File(instanceArea, ".osgi").getPath());
    // The framework storage is wiped on its first initialization in a run, so every launch
    // installs the bundles anew from the class path.
    config.put("org.osgi.framework.storage.clean", "onFirstInit");
    config.put("osgi.instance.area", instanceArea.toURI().toString());
    // Without the system property this is the working directory, since an empty path made absolute
    // resolves there.
    config.put("osgi.install.area", new File(System.getProperty("osgi.install.area", "")).getAbsoluteFile().toURI().toString());
    // Takes the first FrameworkFactory that ServiceLoader finds; with none on the class path,
    // next() throws NoSuchElementException and boot fails.
    framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
    framework.start();
    List<Bundle> bundles = new ArrayList<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      File file = new File(entry).getAbsoluteFile();
      // Null for an entry that is neither a jar nor a folder, or that has no manifest or no
      // Bundle-SymbolicName, so such entries are skipped.
      String name = symbolicName(file);
      if (name != null && BUNDLES.contains(name)) {
        // A reference: location makes Equinox use the jar or folder where it lies instead of
        // copying it into the storage area.
        Bundle bundle = framework.getBundleContext().installBundle("reference:" + file.toURI());
        // Keyed by the absolute path, the same form BundleFinder builds from a class's code source
        // location.
        INSTALLED.put(file.getPath(), bundle);
        bundles.add(bundle);
      }
    }
    // All bundles are installed before any is started, so resolution sees every one of them; the
    // sort only sets the start order.
    bundles.sort(Comparator.comparing(bundle -> BUNDLES.indexOf(bundle.getSymbolicName())));
    for (Bundle bundle : bundles)
      bundle.start();
    return framework;
  }

  /** Boots the framework (once), then makes the application context, the ZenlaDex stand-ins and the blocks. */
  public static IEclipseContext start(File projectDir) throws Exception {
    // The project folder must exist, since the workspace instance area is created inside it as
    // .workspace.
    projectDir.mkdirs();
    BundleContext bundleContext = boot(new File(projectDir, ".workspace")).getBundleContext();
    // A child of the OSGi service context, so lookups that miss locally fall through to the
    // framework's registered services.
    IEclipseContext context = EclipseContextFactory.getServiceContext(bundleContext).createChild("Grapher");
    ApplicationContextUtil.setContext(context);
    // Display.getDefault makes the display on the calling thread when none exists yet, so start
    // must run on the thread that later runs the event loop, as main does.
    context.set(Display.class, Display.getDefault());
    context.set(UISynchronize.class, new DisplayUISynchronize(Display.getDefault()));
    // These addons are made only for what their construction and injection do to the context; the
    // instances are not kept.
    for (Class<?> addon : List.of(eu.zenladex.grapher.macros.addons.ImageRegistryAddon.class,
        eu.zenladex.grapher.macros.javascript.addons.ImageRegistryAddon.class,
        eu.zenladex.grapher.macros.python.addons.ImageRegistryAddon.class,
        eu.zenladex.grapher.scripting.addons.ImageRegistryAddon.class))
      ContextInjectionFactory.make(addon, context);
    context.set("eu.zenladex.block.project.location", projectDir);
    IProject.Impl project = new IProject.Impl(projectDir);
    IProjectManager.getInstance().setProject(project);
    ProjectTableManager tables = new ProjectTableManager(projectDir);
    project.addBlock(tables);
    context.set(IProjectTableManager.class, tables);
    context.set(IChartManager.class, new IChartManager.Impl());
    context.set(IGuiBlock.class, new IGuiBlock.Impl());
    context.set(LicenseProvider.class, new LicenseProvider());
    context.set(IPerspectiveService.class, new PerspectiveService());
    // A GrapherBlock that cannot be injected is reported and skipped, and the rest of the setup
    // still runs.
    try {
      project.addBlock(ContextInjectionFactory.make(GrapherBlock.class, context));
    } catch (InjectionException e) {
      System.err.println("Grapher block not loaded: " + Throwables.getRootCause(e).getMessage());
    }
    // Set under both its class and its interface before MacroManager is made, so an injection of
    // either type there resolves to this one instance.
    ScriptManager scriptManager = ContextInjectionFactory.make(ScriptManager.class, context);
    context.set(ScriptManager.class, scriptManager);
    context.set(IScriptManager.class, scriptManager);
    project.addBlock(scriptManager);
    MacroManager macroManager = ContextInjectionFactory.make(MacroManager.class, context);
    context.set(IMacroManager.class, macroManager);
    project.addBlock(macroManager);
    // the macro commands of the e4 model, for the explorer's contextual menu
    ContextInjectionFactory.make(CommandServiceAddon.class, context);
    ECommandService commands = context.get(ECommandService.class);
    Category category = commands.defineCategory("eu.zenladex.grapher.macros", "Macros", null);
    // Map.of gives no iteration order, so the commands are defined in no fixed sequence; each is
    // defined under the shared Macros category and then given its handler.
    Map.of(AppModelId.COMMAND_EU_ZENLADEX_GRAPHER_MACROS_COMMAND_CREATEMACRO, new MacroCreateHandler(),
        AppModelId.COMMAND_EU_ZENLADEX_GRAPHER_MACROS_COMMAND_EDITMACROINFO, new MacroEditInfoHandler(),
        AppModelId.COMMAND_EU_ZENLADEX_GRAPHER_MACROS_COMMAND_DELETEMACRO, new MacroDeleteHandler(),
        AppModelId.COMMAND_EU_ZENLADEX_GRAPHER_MACROS_COMMAND_RUNMACRO, new MacroRunHandler()).forEach((id, handler) -> {
          // The id doubles as the command name; the description and parameters are null.
          commands.defineCommand(id, id, null, category, null);
          context.get(EHandlerService.class).activateHandler(id, handler);
        });
    return context;
  }

  /** Starts the host on the project directory given as first argument and opens its window. */
  public static void main(String[] args) throws Exception {
    // With no argument the project folder is "project" under the working directory, made absolute.
    IEclipseContext context = start(new File(args.length > 0 ? args[0] : "project").getAbsoluteFile());
    Display display = context.get(Display.class);
    Shell shell = new Shell(display);
    shell.setText("Grapher macros");
    shell.setLayout(new GridLayout());
    Composite toolbar = new Composite(shell, SWT.NONE);
    toolbar.setLayout(new RowLayout());
    ContextInjectionFactory.make(MacroRunDropDown.class, context, part(new Composite(toolbar, SWT.NONE)));
    SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
    sash.setLayoutData(new GridData(GridData.FILL_BOTH));
    // Kept because the handler buttons read the explorer's viewer selection.
    MacroExplorer explorer = ContextInjectionFactory.make(MacroExplorer.class, context, part(new Composite(sash, SWT.NONE)));
    SashForm right = new SashForm(sash, SWT.VERTICAL);
    // The right sash gets three children in this order: the script log, the console panel and the
    // open editors list. The weights 2, 2, 1 below match them by position and must stay the same
    // count as the children.
    scriptLog(context, new Composite(right, SWT.NONE));
    new ConsolePanel(new Composite(right, SWT.NONE));
    openEditors(right, context.get(IPerspectiveService.class));
    right.setWeights(2, 2, 1);
    // The outer sash holds the explorer and the right sash, giving the explorer one third of the
    // width.
    sash.setWeights(1, 2);
    // The buttons are added only after the explorer exists, since each one reads and listens to
    // its viewer.
    handlerButton(toolbar, context, explorer, "Create Macro", new MacroCreateHandler());
    handlerButton(toolbar, context, explorer, "Edit Macro Info", new MacroEditInfoHandler());
    handlerButton(toolbar, context, explorer, "Delete", new MacroDeleteHandler());
    handlerButton(toolbar, context, explorer, "Run", new MacroRunHandler());
    Button preferences = new Button(toolbar, SWT.PUSH);
    preferences.setText("Preferences");
    // Each click builds a new preference manager, page and dialog, so nothing persists between
    // openings except what the page itself stores.
    preferences.addListener(SWT.Selection, e -> {
      PreferenceManager manager = new PreferenceManager();
      manager.addToRoot(new PreferenceNode("macros", new MacroPreferencePage()));
      new PreferenceDialog(shell, manager).open();
    });
    shell.setSize(1000, 700);
    shell.open();
    // The standard SWT loop: dispatch pending events and sleep when none are waiting, until the
    // window is closed.
    while (!shell.isDisposed())
      if (!display.readAndDispatch())
        display.sleep();
    context.dispose();
    framework.stop();
    // Ends the JVM even if threads left by the bundles are still running.
    System.exit(0);
  }

  /** A child context holding the parent composite of a part, as the e4 renderer gives it. */
  static IEclipseContext part(Composite parent) {
    // FillLayout makes the single control a part creates fill the whole composite.
    parent.setLayout(new FillLayout());
    // A free-standing context, not a child of the application context. It is passed to make as the
    // static context, whose values take precedence over the application context during that
    // injection.
    IEclipseContext local = EclipseContextFactory.create();
    local.set(Composite.class, parent);
    return local;
  }

  static void scriptLog(IEclipseContext context, Composite parent) {
    parent.setLayout(new GridLayout(2, false));
    Label title = new Label(parent, SWT.NONE);
    title.setText("Script Log");
    title.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Composite tools = new Composite(parent, SWT.NONE);
    tools.setLayout(new RowLayout());
    Composite view = new Composite(parent, SWT.NONE);
    view.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    MPart part = MBasicFactory.INSTANCE.createPart();
    // setObject must come before the tool items are made, since they reach the view through this
    // part.
    part.setObject(ContextInjectionFactory.make(ScriptLogView.class, context, part(view)));
    IEclipseContext local = part(tools);
    local.set(MPart.class, part);
    ContextInjectionFactory.make(ScriptLogLevelSelector.class, context, local);
    Object clear = ContextInjectionFactory.make(ScriptLogClearToolItem.class, context, local);
    Button button = new Button(tools, SWT.PUSH);
    button.setText("Clear");
    // The default of invoke is null, which is what the call returns if the item has no @Execute
    // method.
    button.addListener(SWT.Selection, e -> ContextInjectionFactory.invoke(clear, Execute.class, context, local, null));
  }

  /** The open editors (parts shown by the part service, e.g. on a double-click in the explorer), by label. */
  private static void openEditors(Composite parent, IPerspectiveService perspective) {
    org.eclipse.swt.widgets.Group group = new org.eclipse.swt.widgets.Group(parent, SWT.NONE);
    group.setText("Open editors");
    group.setLayout(new FillLayout());
    org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(group, SWT.V_SCROLL);
    // A self-rescheduling poll: it refreshes the labels every 500 ms and stops once the list is
    // disposed.
    new Runnable() {
      @Override
      public void run() {
        if (list.isDisposed())
          return;
        String[] labels = perspective.getPartService().getParts().stream().map(MPart::getLabel).toArray(String[]::new);
        // Items are reset only when the labels differ, so an unchanged list keeps its selection
        // and scroll position.
        if (!java.util.Arrays.equals(labels, list.getItems()))
          list.setItems(labels);
        list.getDisplay().timerExec(500, this);
      }
    }.run();
  }

  /** A button executing a handler as the workbench would: with the explorer's selection and the active shell. */
  private static void handlerButton(Composite parent, IEclipseContext context, MacroExplorer explorer, String text, Object handler) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text);
    // One local context per button, reused for both the @CanExecute and @Execute calls.
    IEclipseContext local = EclipseContextFactory.create();
    Runnable update = () -> {
      local.set("org.eclipse.ui.selection", explorer.getViewer().getStructuredSelection());
      local.set("activeShell", parent.getShell());
      // The button is disabled only when @CanExecute answers Boolean.FALSE. A handler without such
      // a method gets the default true, and a null answer also enables it.
      button.setEnabled(!Boolean.FALSE.equals(ContextInjectionFactory.invoke(handler, CanExecute.class, context, local, true)));
    };
    update.run();
    // Re-evaluated on each selection change so the enabled state follows the explorer.
    explorer.getViewer().addSelectionChangedListener(e -> update.run());
    button.addListener(SWT.Selection, e -> {
      // Re-checked at click time, since the selection or shell may have changed; a disabled result
      // skips execution.
      update.run();
      if (button.isEnabled())
        ContextInjectionFactory.invoke(handler, Execute.class, context, local, null);
    });
  }

  /** The console view's part: the macro run consoles, the selected one's text and input, and its page's actions. */
  private static class ConsolePanel implements IConsoleListener {
    /**
     * Each item's console is kept as widget data under its index as a string, "0" for the first
     * item, and so on.
     */
    private final Combo consoles;
    private final Text text;
    private final ToolBarManager actions = new ToolBarManager();
    /**
     * The participant for the console now shown; show disposes it before switching to another
     * console.
     */
    private MacroConsolePageParticipant participant;

    ConsolePanel(Composite parent) {
      parent.setLayout(new GridLayout(2, false));
      consoles = new Combo(parent, SWT.READ_ONLY);
      consoles.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      actions.createControl(parent);
      text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
      text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
      Text input = new Text(parent, SWT.SINGLE | SWT.BORDER);
      input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
      input.setMessage("Input of the run (Enter sends the line)");
      // SWT.DefaultSelection fires on Enter in a single-line text. The line with a newline goes to
      // the selected console and the field is cleared; with no selection nothing happens.
      input.addListener(SWT.DefaultSelection, e -> selected().ifPresent(c -> {
        c.appendInput(input.getText() + "\n");
        input.setText("");
      }));
      consoles.addListener(SWT.Selection, e -> show());
      ConsoleUtils.getConsoleManager().addConsoleListener(this);
      // The listener is removed when the panel goes, so the static console manager stops calling a
      // disposed panel.
      parent.addListener(SWT.Dispose, e -> ConsoleUtils.getConsoleManager().removeConsoleListener(this));
    }

    private java.util.Optional<ZenlaDexIOConsole> selected() {
      int index = consoles.getSelectionIndex();
      // A negative index means no item is selected.
      return index < 0 ? java.util.Optional.empty() : java.util.Optional.of((ZenlaDexIOConsole) consoles.getData(String.valueOf(index)));
    }

    private void refresh() {
      if (consoles.isDisposed())
        return;
      IConsole[] all = ConsoleUtils.getConsoleManager().getConsoles();
      // The previous choice is kept by identity. With nothing selected before, the last console is
      // chosen: with three consoles, index 2. A previously selected console that is now gone
      // leaves nothing selected.
      IConsole current = selected().orElse(null);
      consoles.removeAll();
      for (int i = 0; i < all.length; i++) {
        consoles.add(all[i].getName());
        consoles.setData(String.valueOf(i), all[i]);
        if (all[i] == current || current == null && i == all.length - 1)
          consoles.select(i);
      }
      show();
    }

    private void show() {
      ZenlaDexIOConsole console = selected().orElse(null);
      text.setText(console == null ? "" : console.getText());
      // Moves the caret to the end so the newest output is in view.
      text.setSelection(text.getCharCount());
      if (participant != null)
        participant.dispose();
      participant = null;
      actions.removeAll();
      // removeAll drops every item, so the group marker is added back each time for contributions
      // aimed at the launchGroup group.
      actions.add(new GroupMarker("launchGroup"));
      if (console instanceof MacroConsole) {
        participant = new MacroConsolePageParticipant();
        // The participant gets a page whose site's action bars answer with this panel's tool bar,
        // so its actions land here.
        participant.init(page(actions), console);
        for (IContributionItem item : actions.getItems()) // the icons are blank placeholders: show the actions' text
          if (item instanceof ActionContributionItem)
            ((ActionContributionItem) item).setMode(ActionContributionItem.MODE_FORCE_TEXT);
      }
      actions.update(true);
      // The parent is laid out again because the tool bar's size changes with its items.
      actions.getControl().getParent().layout();
    }

    @Override
    public void consolesAdded(IConsole[] added) {
      for (IConsole console : added)
        console.addPropertyChangeListener(e -> Display.getDefault().asyncExec(this::refresh));
      Display.getDefault().asyncExec(this::refresh);
    }

    @Override
    public void consolesRemoved(IConsole[] removed) {
      Display.getDefault().asyncExec(this::refresh);
    }
  }

  /** The console page whose site's tool bar is the given one, all MacroConsolePageParticipant asks of it. */
  static IPageBookViewPage page(IToolBarManager toolBar) {
    // Proxies chained so that the page's site is the site proxy, the site's action bars are the
    // bars proxy and the bars' tool bar is toolBar.
    IActionBars bars = proxy(IActionBars.class, toolBar);
    return proxy(IPageBookViewPage.class, proxy(IPageSite.class, bars));
  }

  private static <T> T proxy(Class<T> type, Object answer) {
    // Each call returns answer when the method's return type accepts it, otherwise null. For
    // example, IActionBars.getToolBarManager gets the given ToolBarManager, while getMenuManager
    // gets null. A method with a primitive return type, such as hashCode, throws
    // NullPointerException, because null cannot be unboxed.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
        (object, method, arguments) -> method.getReturnType().isInstance(answer) ? answer : null));
  }

  private static String symbolicName(File file) throws Exception {
    Manifest manifest = null;
    if (file.isDirectory()) {
      File mf = new File(file, "META-INF/MANIFEST.MF");
      if (mf.isFile())
        try (InputStream in = new FileInputStream(mf)) {
          manifest = new Manifest(in);
        }
    } else if (file.isFile())
      try (JarFile jar = new JarFile(file)) {
        manifest = jar.getManifest();
      }
    String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
    // Keeps only the name before any directives, so "org.eclipse.core.runtime; singleton:=true"
    // gives "org.eclipse.core.runtime".
    return name == null ? null : name.split(";")[0].trim();
  }

  /** Maps a class to the bundle installed from its jar or folder (all classes come from the class path). */
  public static class BundleFinder implements FrameworkUtilHelper {
    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
      try {
        var source = classFromBundle.getProtectionDomain().getCodeSource();
        return source == null ? Optional.empty()
            : Optional.ofNullable(INSTALLED.get(new File(source.getLocation().toURI()).getPath()));
      } catch (URISyntaxException e) {
        // A location that is not a valid URI is treated as not belonging to any bundle.
        return Optional.empty();
      }
    }
  }
}

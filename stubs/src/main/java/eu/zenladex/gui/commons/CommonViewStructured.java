// Stand-in for the ZenlaDex GUI framework's e4 view over a StructuredViewer (not served): makes the viewer, feeds it
// the view's info, and builds the context menu from the selected IGuiObject's contextual menu items.
package eu.zenladex.gui.commons;

import eu.zenladex.gui.utils.ContextualMenuItem;
import eu.zenladex.gui.utils.dnd.IDNDSupportProvider;
import eu.zenladex.gui.utils.model.IGuiObject;
import eu.zenladex.utils.ErrorReport;

import java.net.URL;
import java.util.List;
import java.util.function.Function;

import javax.annotation.PostConstruct;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public abstract class CommonViewStructured<T> {
  private static final String GUI_COMMAND = "eu.zenladex.gui.command.";

  private final Function<T, ?> inputFunction;
  private T info;
  private StructuredViewer viewer;
  private IEclipseContext context;

  public CommonViewStructured(Function<T, ?> inputFunction) {
    this.inputFunction = inputFunction;
  }

  protected abstract StructuredViewer createViewer(Composite parent);

  @PostConstruct
  public void createGui(Composite parent, IEclipseContext context) {
    this.context = context;
    GridLayoutFactory.fillDefaults().applyTo(parent);
    viewer = createViewer(parent);
    Control control = viewer.getControl();
    Menu menu = new Menu(control);
    control.setMenu(menu);
    control.addListener(SWT.MenuDetect, e -> e.doit = fillMenu(menu));
    setInfo(info);
  }

  public void setInfo(T info) {
    this.info = info;
    if (viewer != null && !viewer.getControl().isDisposed()) {
      viewer.setInput(info == null ? null : inputFunction.apply(info));
    }
  }

  public StructuredViewer getViewer() {
    return viewer;
  }

  /** Runs a contextual menu item on the selection: the framework's rename/cut/copy/paste here, others through the handler service. */
  public void run(ContextualMenuItem entry, IStructuredSelection selection) {
    List<?> elements = selection.toList();
    switch (entry.commandId().replace(GUI_COMMAND, "")) {
      case "rename" -> ((ColumnViewer) viewer).editElement(selection.getFirstElement(), 0);
      case "cut" -> ((IDNDSupportProvider) this).getDNDSupport().copy(elements, true);
      case "copy" -> ((IDNDSupportProvider) this).getDNDSupport().copy(elements, false);
      case "paste" -> ((IDNDSupportProvider) this).getDNDSupport().paste(elements);
      default -> {
        IEclipseContext local = handlerContext(entry, selection);
        context.get(EHandlerService.class).executeHandler(command(entry), local);
        local.dispose();
      }
    }
  }

  private boolean fillMenu(Menu menu) {
    for (MenuItem item : menu.getItems()) {
      item.dispose();
    }
    IStructuredSelection selection = viewer.getStructuredSelection();
    if (!(selection.getFirstElement() instanceof IGuiObject object)) {
      return false;
    }
    for (List<ContextualMenuItem> group : object.getContextualMenuItemsList()) {
      if (menu.getItemCount() > 0) {
        new MenuItem(menu, SWT.SEPARATOR);
      }
      for (ContextualMenuItem entry : group) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(entry.label());
        ImageDescriptor image = imageDescriptor(entry.iconUri());
        if (image != null) {
          item.setImage(JFaceResources.managerFor(viewer.getControl()).create(image));
        }
        item.setEnabled(canRun(entry, selection));
        item.addListener(SWT.Selection, e -> {
          try {
            run(entry, selection);
          } catch (RuntimeException x) {
            ErrorReport.report(x);
          }
        });
      }
    }
    return menu.getItemCount() > 0;
  }

  private boolean canRun(ContextualMenuItem entry, IStructuredSelection selection) {
    if (entry.commandId().startsWith(GUI_COMMAND)) {
      return true;
    }
    EHandlerService handlers = context.get(EHandlerService.class);
    IEclipseContext local = handlerContext(entry, selection);
    boolean can = handlers != null && handlers.canExecute(command(entry), local);
    local.dispose();
    return can;
  }

  private ParameterizedCommand command(ContextualMenuItem entry) {
    return context.get(ECommandService.class).createCommand(entry.commandId(), null);
  }

  private IEclipseContext handlerContext(ContextualMenuItem entry, IStructuredSelection selection) {
    IEclipseContext local = EclipseContextFactory.create();
    local.set(IServiceConstants.ACTIVE_SELECTION, selection);
    local.set(IServiceConstants.ACTIVE_SHELL, viewer.getControl().getShell());
    entry.commandParameters().forEach(local::set);
    return local;
  }

  private static ImageDescriptor imageDescriptor(String uri) {
    try {
      if (uri.startsWith("platform:/plugin/")) {
        String[] bundleAndPath = uri.substring("platform:/plugin/".length()).split("/", 2);
        return ImageDescriptor.createFromURL(Platform.getBundle(bundleAndPath[0]).getEntry(bundleAndPath[1]));
      }
      return ImageDescriptor.createFromURL(new URL(uri));
    } catch (Exception e) {
      return null;
    }
  }
}

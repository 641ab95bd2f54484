// Stand-in for the ZenlaDex GUI framework's e4 tool control that opens a drop-down shell (not served): a tool item
// whose click the subclass handles; openShell shows a shell under the item, filled by the subclass, closed when it
// loses focus or a click lands outside it.
package eu.zenladex.gui.application.editors;

import eu.zenladex.gui.utils.ShellSize;
import eu.zenladex.gui.utils.SwtUtils;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class ShellDropDownToolControl {
  private final ShellSize size;
  private ToolItem item;
  private Shell shell;
  private boolean enabled = true;
  private String tooltip;
  private Image image;

  protected ShellDropDownToolControl(ShellSize size) {
    this.size = size;
  }

  @PostConstruct
  public void createGui(Composite parent, IEclipseContext context) {
    item = new ToolItem(new ToolBar(parent, SWT.FLAT), SWT.PUSH);
    item.addListener(SWT.Selection, this::handleClickEvent);
    afterCreateGui(context);
    update();
  }

  @PreDestroy
  public void destroy(IEclipseContext context) {
    dispose(context);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    update();
  }

  public void setTooltipText(String tooltip) {
    this.tooltip = tooltip;
    update();
  }

  public void setImage(Image image) {
    this.image = image;
    update();
  }

  public void openShell() {
    closeShell();
    Shell opened = new Shell(item.getParent().getShell(), SWT.RESIZE | SWT.TOOL | SWT.ON_TOP);
    shell = opened;
    opened.setLayout(new FillLayout());
    fillShell(opened);
    Rectangle bounds = item.getBounds();
    Point at = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
    opened.setBounds(at.x, at.y, size.width, size.height);
    Runnable close = () -> SwtUtils.asyncExec(() -> {
      if (!opened.isDisposed()) {
        opened.dispose();
      }
    });
    // a click outside also closes it: a popup shell gets no focus change from some window managers, or none
    Listener outside = e -> {
      if (!(e.widget instanceof Control c) || c.getShell() != opened) {
        close.run();
      }
    };
    opened.getDisplay().addFilter(SWT.MouseDown, outside);
    opened.addListener(SWT.Dispose, e -> {
      e.display.removeFilter(SWT.MouseDown, outside);
      currentShellDisposed();
    });
    opened.addListener(SWT.Deactivate, e -> close.run());
    opened.open();
  }

  public void closeShell() {
    if (shell != null && !shell.isDisposed()) {
      shell.dispose();
    }
    shell = null;
  }

  protected abstract void afterCreateGui(IEclipseContext context);

  protected abstract void handleClickEvent(Event event);

  protected abstract void fillShell(Shell currentShell);

  protected abstract void currentShellDisposed();

  protected void dispose(IEclipseContext context) {
    closeShell();
  }

  private void update() {
    if (item != null && !item.isDisposed()) {
      item.setEnabled(enabled);
      item.setToolTipText(tooltip);
      item.setImage(image);
    }
  }
}

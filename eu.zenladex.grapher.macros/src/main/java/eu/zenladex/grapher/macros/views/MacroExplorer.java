/*
 * Shows the macro manager's contents as a searchable single-column tree in an Eclipse 4 view. The
 * injected manager is handed to the base view. createViewer builds the tree and sets up content,
 * labels, sorting, renaming, open actions, tooltips and drag-and-drop. It also stores the
 * drag-and-drop helper that getDNDSupport returns to callers.
 */
package eu.zenladex.grapher.macros.views;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.internal.dnd.MacroTransfer;
import eu.zenladex.grapher.macros.utils.MacroTooltipLabelProvider;
import eu.zenladex.gui.commons.CommonViewStructured;
import eu.zenladex.gui.utils.SelectionUtils;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.gui.utils.dnd.DNDSupport;
import eu.zenladex.gui.utils.dnd.DNDSupportViewer;
import eu.zenladex.gui.utils.dnd.IDNDSupportProvider;
import eu.zenladex.gui.utils.model.GuiObjectContentProvider;
import eu.zenladex.gui.utils.model.GuiObjectLabelProvider;
import eu.zenladex.gui.utils.model.IGuiGroup;
import eu.zenladex.gui.utils.model.IGuiObject;
import eu.zenladex.gui.utils.model.RenamableObjectEditingSupport;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.dialogs.filteredtree.FilteredTree;
import org.eclipse.e4.ui.dialogs.filteredtree.PatternFilter;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** View showing the macro workspace tree. */
public class MacroExplorer
  extends CommonViewStructured<IMacroManager>
  implements IDNDSupportProvider {

  /**
   * Passes an identity function to the base view.
   */
  public MacroExplorer() { super(e -> e); }


  //*************************************************************************
  //*** Eclipse 4 dependency injection

  public static final String ID = "eu.zenladex.grapher.macros.views.MacroExplorer";

  @Inject
  private void setBlock(@Optional IMacroManager block) {
    setInfo(block);
  }


  //*************************************************************************
  //*** IDNDSupportProvider implementation

  private DNDSupportViewer dndSupport;

  /**
   * Returns null until createViewer has run, because the helper is built at the end of that
   * method.
   */
  @Override
  public DNDSupport getDNDSupport() {
    return dndSupport; }


  //*************************************************************************
  //*** Overrides

  @Override
  protected StructuredViewer createViewer(Composite parent) {
    // Create tree viewer wrapped in a search bar (using FilteredTree)
    PatternFilter patternFilter = new PatternFilter();
    // Lets the filter text match anywhere in an element's label rather than only at its start.
    patternFilter.setIncludeLeadingWildcard(true);
    TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
    // Tree creation is overridden to drop the layout data FilteredTree assigns and to put a
    // TreeColumnLayout on the tree's own parent. That layout is what lets the column weight set
    // below size the single column.
    FilteredTree filteredTree = new FilteredTree(parent, SWT.MULTI|SWT.BORDER|SWT.FULL_SELECTION, patternFilter) {
      @Override
      protected Control createTreeControl(Composite parent, int style) {
        Control c = super.createTreeControl(parent, style);
        c.setLayoutData(null);
        c.getParent().setLayout(treeColumnLayout);
        return c;
      }
    };
    TreeViewer viewer = filteredTree.getViewer();
    viewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // Create column
    TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
    // A weight of 100 on the only column gives it the whole width of the tree.
    treeColumnLayout.setColumnData(column.getColumn(),
                                   new ColumnWeightData(100));
    // Inline renaming starts from the name without its extension for macros; every other element
    // keeps the base editing value.
    column.setEditingSupport(new RenamableObjectEditingSupport(viewer) {
      @Override
      protected Object getValue(Object element) {
        return  element instanceof IGuiMacro ?
                  ((IGuiMacro)element).getNameWithoutExtension() : super.getValue(element);
      }
    });

    // Set content and label provider
    GuiObjectContentProvider contentProvider = new GuiObjectContentProvider();
    viewer.setContentProvider(contentProvider);
    GuiObjectLabelProvider labelProvider = new GuiObjectLabelProvider(contentProvider);
    viewer.setLabelProvider(labelProvider);

    // Set comparator
    viewer.setComparator(new ViewerComparator() {
      // Categories put groups (1) before other GUI objects (2) before anything else (10), and the
      // default comparator orders by label inside each category. Only a change to the "name"
      // property makes the viewer re-sort an updated element.
      @Override
      public int category(Object element) {
        return (element instanceof IGuiGroup) ? 1 : ((element instanceof IGuiObject) ? 2 : 10); }
      @Override
      public boolean isSorterProperty(Object element, String property) { return "name".equals(property); }
    });

    // Auto-expand first level
    viewer.setAutoExpandLevel(2);

    // Set action on double-click (including autoexpand)
    viewer.addOpenListener(new IOpenListener() {
      // Runs on double-click or Enter. Every selected macro opens its source editor and every
      // selected group expands one level, so a mixed selection does both.
      @Override
      public void open(OpenEvent event) {
        IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        for (IGuiMacro macro : SelectionUtils.getElements(selection, IGuiMacro.class)) {
          macro.openSourceEditor(); }
        for (IGuiGroup group : SelectionUtils.getElements(selection, IGuiGroup.class)) {
          viewer.expandToLevel(group, 1); } }
    });

    // Enable keyboard navigation
    SwtUtils.addKeyboardNavigation(viewer);

    // Add support for tooltips
    ColumnViewerToolTipSupport.enableFor(viewer);
    // Tooltip support reads tooltips from the column's label provider, so the viewer's label
    // provider is wrapped and set on the column.
    column.setLabelProvider(new MacroTooltipLabelProvider(labelProvider));

    // Return viewer
    dndSupport = new DNDSupportViewer(viewer, new MacroTransfer());
    return viewer;
  }
}

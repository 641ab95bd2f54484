/*
 * Provides the toolbar button that opens a small shell with a filterable tree of macros and runs
 * the one the user opens. The injected macro manager is the tree's input and the target of each
 * run. A listener on the manager's "runEnabled" property switches the button on and off on the UI
 * thread. The shell is rebuilt by fillShell each time it opens. dispose releases the listener
 * chain and drops the manager.
 */
package eu.zenladex.grapher.macros.toolbar;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.ImgMacro;
import eu.zenladex.grapher.macros.utils.MacroTooltipLabelProvider;
import eu.zenladex.gui.application.editors.ShellDropDownToolControl;
import eu.zenladex.gui.utils.ShellSize;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.gui.utils.model.GuiObjectContentProvider;
import eu.zenladex.gui.utils.model.GuiObjectLabelProvider;
import eu.zenladex.gui.utils.model.IGuiGroup;
import eu.zenladex.gui.utils.model.IGuiObject;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.model.IListenerManager;
import eu.zenladex.utils.model.PropertyListeners;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.dialogs.filteredtree.FilteredTree;
import org.eclipse.e4.ui.dialogs.filteredtree.PatternFilter;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class MacroRunDropDown extends ShellDropDownToolControl {

	private final IDisposableChain chain = IDisposableChain.newInstance();
	private IMacroManager macroManager;
	/**
	 * Field initializers run in textual order, so chain must be declared above this line to be
	 * non-null here. Property events may arrive off the UI thread, so the enabled flag is set
	 * through syncExec.
	 */
	private final IListenerManager runEnabledListener = PropertyListeners.subscribeSome(e -> SwtUtils.syncExec(() -> setEnabled((Boolean) e.getNewValue())), chain, "runEnabled");

	@Inject
	public MacroRunDropDown() {
		super(ShellSize.SMALL);
		// The button stays disabled until a manager is injected and reports runEnabled.
		setEnabled(false);
	}

	@Inject
	public void setMacroManager(@Optional IMacroManager macroManager) {
		// Unsubscribing the previous manager first means only the current manager drives the
		// enabled state.
		if(this.macroManager!=null){ runEnabledListener.unsubscribe(this.macroManager); }
		this.macroManager = macroManager;
		if(macroManager!=null){ runEnabledListener.subscribeAndSync(this.macroManager); }
		else{ setEnabled(false); }
	}
	
	@Override
	protected void afterCreateGui(IEclipseContext context) {
		setTooltipText("Run Macro");
		setImage(ImgMacro.MACRO_RUN.getImage());
	}


	@Override
	protected void handleClickEvent(Event event) {
		openShell();
	}
	
	@Override
	protected void fillShell(Shell currentShell) {
		// With no manager, an error is reported and the shell stays empty.
		if(macroManager==null){
			ErrorReport.report("The macro block hasn't been loaded in the current project");
			return;
		}
		
		Composite parent = new Composite(currentShell, SWT.NONE);
		parent.setLayout(new GridLayout());
		
		PatternFilter patternFilter = new PatternFilter();
		// A leading wildcard lets the filter text match inside a label, not only at its start.
		patternFilter.setIncludeLeadingWildcard(true);
		
		TreeColumnLayout layout = new TreeColumnLayout();
		FilteredTree filteredTree = new FilteredTree(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION, patternFilter){
			@Override
			protected Control createTreeControl(Composite parent, int style) {
				Control tree = super.createTreeControl(parent, style);
				tree.setLayoutData(null); // Cancel GridData, since we want to apply a custom TreeColumnLayout
				// TreeColumnLayout has to be the layout of the tree's own parent composite to size
				// the columns.
				tree.getParent().setLayout(layout);
				return tree;
			}
			
		};
		TreeViewer viewer = filteredTree.getViewer();
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		

		final TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		// The single column, with weight 100, takes the full tree width.
		layout.setColumnData(column.getColumn(), new ColumnWeightData(100));

		GuiObjectContentProvider contentProvider = new GuiObjectContentProvider();
		viewer.setContentProvider(contentProvider);
		GuiObjectLabelProvider labelProvider = new GuiObjectLabelProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.setComparator(new ViewerComparator(){
			@Override
			public int category(Object element) {
				// Groups are checked first, so anything that is a group sorts in category 1, ahead
				// of other objects (2) and unknown elements (10).
				if(element instanceof IGuiGroup){ return 1; }
				else if(element instanceof IGuiObject){ return 2; }
				else{ return 10; }
			}

			@Override
			public boolean isSorterProperty(Object element, String property) {
				// The tree re-sorts only when the "name" property changes.
				return "name".equals(property);
			}
		});
		// Level 2 shows the top-level items with their children already expanded.
		viewer.setAutoExpandLevel(2);
		viewer.addOpenListener(e -> {
			IStructuredSelection selection = (IStructuredSelection) e.getSelection();
			Object selected = selection.getFirstElement();
			if(selected instanceof IGuiMacro){
				IGuiMacro macro = (IGuiMacro) selected;
				// The shell is closed before the run starts. Opening a group instead expands it by
				// one level.
				closeShell();
				macroManager.run(macro);
			}else if(selected instanceof IGuiGroup){
				viewer.expandToLevel(selected, 1);
			}
		});
		SwtUtils.addKeyboardNavigation(viewer);
    	ColumnViewerToolTipSupport.enableFor(viewer);

		// This column provider takes the place of the viewer-level one for this column. It keeps
		// the same text and images and adds macro tooltips, which show because of the tooltip
		// support enabled above.
		column.setLabelProvider(new MacroTooltipLabelProvider(labelProvider));
		
		viewer.setInput(macroManager);
	}

	@Override
	protected void currentShellDisposed() {}
	
	@Override
	protected void dispose(IEclipseContext context) {
		super.dispose(context);
		// Disposing the chain ends the listener manager built against it.
		chain.dispose();
		macroManager = null;
	}

}

/*
 * First page of the create wizard. It lists the model's macro types in a single-selection table
 * and offers a checkbox choosing project or user scope. Selecting a type stores it in the model
 * and marks the page complete, and toggling the checkbox flips the model's user flag. Both actions
 * reload the model's used names, which the name page revalidates against.
 */
package eu.zenladex.grapher.macros.wizards;

import eu.zenladex.grapher.macros.MacroType;
import eu.zenladex.gui.commons.CommonWizardPage;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class MacroTypePage
  extends   CommonWizardPage<MacroCreateModel> {

  //*************************************************************************
  //*** Constants

  private static final String PAGE_NAME = "MacroTypePage";


  //*************************************************************************
  //*** Object life

  public MacroTypePage() {
    super(PAGE_NAME);
    setTitle("Create Macro");
    setDescription("Select a Macro type from the ones listed below");
    setPageComplete(false); // Need to be initially set to false for finish to be deactivated
  }


  //*************************************************************************
  //*** WizardPage implementation

  @Override
  public void init() { }

  @Override
  public boolean canFlipToNextPage() {
    // Next is offered only when the page is complete, that is, once a type is selected.
    return isPageComplete();
  }

  @Override
  public void createControl(Composite parent) {
    Composite area = new Composite(parent, SWT.NONE);
    area.setLayout(new GridLayout(1, false));
    setControl(area);

    // Macro type list
    Composite tableComposite = new Composite(area, SWT.NONE);
    tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    TableColumnLayout tableLayout = new TableColumnLayout();
    tableComposite.setLayout(tableLayout);
    // A single column with weight 100 fills the table width.
    TableViewer viewer = new TableViewer(tableComposite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE);
    TableColumn col = new TableColumn(viewer.getTable(), SWT.NONE);
    tableLayout.setColumnData(col, new ColumnWeightData(100));
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    // Only the image is customised; the text comes from the default label provider, which uses the
    // element's toString.
    viewer.setLabelProvider(new LabelProvider() {
      @Override
      public Image getImage(Object element) {
        return (element instanceof MacroType) ? ((MacroType)element).getImageProvider().getImage() : super.getImage(element); }
    });
    // An empty selection, or an element that is not a type, makes the page incomplete and keeps
    // Finish disabled.
    viewer.addSelectionChangedListener(e -> {
      IStructuredSelection sel = (IStructuredSelection)e.getSelection();
      Object selectedItem = sel.getFirstElement();
      if (selectedItem instanceof MacroType) {
        getModel().setSelectedMacroType((MacroType)selectedItem);
        setPageComplete(true); }
      else {
        setPageComplete(false); }});
    List<MacroType> supportedTypes = getModel().getMacroTypes();
    viewer.setInput(supportedTypes);
    if (!supportedTypes.isEmpty()) {
      // Setting the selection programmatically notifies the listener above. The first type is
      // therefore stored in the model and the page starts complete; with no types it stays
      // incomplete.
      viewer.setSelection(new StructuredSelection(supportedTypes.get(0))); }

    Button projectMacro = new Button(area, SWT.CHECK);
    projectMacro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
    projectMacro.setText("Create within current project");
    // The box is checked for project macros, so it is the inverse of the user flag: checked means
    // userMacro is false.
    projectMacro.setSelection(!getModel().isUserMacro());
    projectMacro.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        getModel().setUserMacro(!projectMacro.getSelection()); } });

  }

  @Override
  public void enter() { }
}

/*
 * Wizard page for a macro's name and description, used by both the create and the info-edit
 * wizards. createControl builds the two fields and a listener that shows scroll bars only when the
 * description overflows. On its first call only, enter fills the fields from the model and wires
 * edits back to it. Each name edit, and each change to the model's used names, revalidates the
 * name, sets the error message and page completeness, and copies the text to the model only when
 * it is valid.
 */
package eu.zenladex.grapher.macros.wizards;

import com.google.common.base.Strings;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.SimpleLock;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class MacroEditPage
  extends CommonWizardPage<MacroEditModel> {

  //*************************************************************************
  //*** Constants

  private static final String PAGE_NAME = "MacroEditPage";


  //*************************************************************************
  //*** Components

  private Text nameText;
  private Text descriptionText;

  /**
   * Guards enter so the model wiring happens once, even if the page is entered several times.
   */
  private final AtomicBoolean initialized = new AtomicBoolean(false);


  //*************************************************************************
  //*** Object life

  public MacroEditPage(String title) {
    super(PAGE_NAME);
    setTitle(title);
    setDescription("Specify Macro name and optional description");
    setPageComplete(true); // Need to be initially set to true for finish to be activated
  }


  //*************************************************************************
  //*** WizardPage implementation

  @Override
  public void init() { }

  @Override
  public void createControl(Composite parent) {
    //*** Outer composite
    Composite area = new Composite(parent, SWT.NONE);
    setControl(area);
    // Two columns: labels on the left, fields on the right.
    GridLayout gl_area = new GridLayout(2, false);
    area.setLayout(gl_area);

    //*** Name editing controls
    Label lblName = new Label(area, SWT.NONE);
    lblName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblName.setText("Name:");

    nameText = new Text(area, SWT.BORDER);
    nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    //*** Description editing controls
    Label lblDescription = new Label(area, SWT.NONE);
    lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
    lblDescription.setText("Description:");

    descriptionText = new Text(area, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    //*** Add listener to automatically show/hide scroll bars
    Listener scrollBarListener = new Listener() {
      // Relayout and showSelection can raise further Resize events inside the handler. While the
      // lock is held, such nested calls throw IllegalStateException, which is ignored, so the
      // handler cannot recurse.
      private final SimpleLock updateLock = new SimpleLock();
      @Override public void handleEvent(Event e) {
        try (AutoCloseable l = updateLock.getLock()) {
          Text t = (Text)e.widget;
          Rectangle r1 = t.getClientArea();
          // r2 is the full widget size around the current client area, and p is the preferred size
          // of all the text. For example, a trimmed width of 200 with a preferred width of 250
          // shows the horizontal bar, while a preferred width of 150 hides it.
          Rectangle r2 = t.computeTrim(r1.x, r1.y, r1.width, r1.height);
          Point p = t.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
          t.getHorizontalBar().setVisible(r2.width <= p.x);
          t.getVerticalBar().setVisible(r2.height <= p.y);
          // Only text edits relayout the parent and scroll to the caret; resizes just toggle the
          // bars.
          if (e.type == SWT.Modify) {
            t.getParent().layout(true);
            t.showSelection();
          }
        } catch (IllegalStateException x) {
          // Ignore if lock busy
        } catch (Exception x) {
          ErrorReport.report(x);
        }
      }
    };
    descriptionText.addListener(SWT.Resize, scrollBarListener);
    descriptionText.addListener(SWT.Modify, scrollBarListener);

  }

  @Override
  public void enter() {
    // Wire controls to model only on first enter
    if (initialized.compareAndSet(false, true)) {

      // In the create wizard the used names change whenever the type or scope changes, and the
      // listener registered below revalidates the current text against them.
      MacroEditModel model = getModel();

      // Wire name text to model
      nameText.setText(model.getMacroName());
      // The listener is added after the initial text is set, so filling the field does not trigger
      // validation.
      nameText.addModifyListener(new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent e) {
          // The model keeps the last valid name, so an invalid entry never reaches it.
          if (validateName()) {
            model.setMacroName(nameText.getText()); } } });
      descriptionText.setText(model.getMacroDescription());
      descriptionText.addModifyListener(new ModifyListener() {
        @Override public void modifyText(ModifyEvent e) {
          model.setMacroDescription(descriptionText.getText()); }});

      // Wire model events to container
      model.addPropertyChangeListener(MacroEditModel.PROPERTY_USED_NAMES, e -> { if (validateName()) { model.setMacroName(nameText.getText()); } });
    }


  }


  //*************************************************************************
  //*** Private business

  private boolean validateName() {

    String errorMessage = null;
    String s = nameText.getText();
    // Checks run in order: empty, then pattern, then duplicate. The first failing rule sets the
    // message, and a null message clears any earlier error.
    if (Strings.isNullOrEmpty(s)) {
      errorMessage = "Please specify a name for the macro"; }
    else if (!JavaUtils.nameValidator.matcher(s).matches()) {
      errorMessage = "Invalid name: must start with a character and can contain only characters, digits and underscore"; }
    else if (getModel().getUsedNames().contains(s)) {
      errorMessage = "A macro with the same name already exists"; }
    setErrorMessage(errorMessage);

    boolean valid = (errorMessage == null);
    setPageComplete(valid);
    // Validation can run while another page is shown, for example after the type page changes the
    // used names. In that case the container's buttons are refreshed explicitly so Finish reflects
    // the new state.
    if (!isCurrentPage()) {
      getContainer().updateButtons(); }
    return valid;
  }
}

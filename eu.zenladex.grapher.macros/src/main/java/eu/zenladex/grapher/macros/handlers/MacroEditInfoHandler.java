/*
 * Command handler that opens a wizard for editing the information of one selected macro, in a
 * wide-page dialog over the active shell.
 */
package eu.zenladex.grapher.macros.handlers;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.wizards.MacroInfoEditWizard;
import eu.zenladex.gui.dialogs.Wizards;
import eu.zenladex.gui.utils.SelectionUtils;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class MacroEditInfoHandler {
    @Execute
    public void execute(@Named("org.eclipse.ui.selection") IStructuredSelection sel, IMacroManager macroManager,
            @Named("activeShell") Shell shell) {
        // Takes the first macro of the selection; canExecute requires a single IGuiMacro
        // selection, so the list is expected to hold one element.
        IGuiMacro macro = SelectionUtils.getElements(sel, IGuiMacro.class).get(0);
        MacroInfoEditWizard wizard = new MacroInfoEditWizard(macro, macroManager);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        Wizards.setPageSizeToWide(dialog);
        dialog.open();
    }

    @CanExecute
    public boolean canExecute(@Optional @Named("org.eclipse.ui.selection") IStructuredSelection sel, @Optional IMacroManager macroManager) {
        // Both a single-macro selection and a macro manager must be present, since execute passes
        // the manager to the wizard along with the macro.
        return SelectionUtils.singleSelectionWith(sel, IGuiMacro.class) && macroManager != null;
    }
}

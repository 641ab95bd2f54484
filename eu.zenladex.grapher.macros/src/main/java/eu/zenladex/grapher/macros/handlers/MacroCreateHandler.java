/*
 * Command handler that opens the macro creation wizard in a wide-page dialog over the active
 * shell, enabled only while a macro manager is available in the context.
 */
package eu.zenladex.grapher.macros.handlers;

import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.wizards.MacroCreateWizard;
import eu.zenladex.gui.dialogs.Wizards;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * MacroCreateHandler
 */
public class MacroCreateHandler {

    /**
     * Handler execute method
     * @param macroManager
     * @param userMacro
     * @param shell 
     */
    @Execute
    public void execute(IMacroManager macroManager,
            @Optional @Named("eu.zenladex.grapher.macros.command.createMacro.userMacro") String userMacro,
            @Named("activeShell") Shell shell) {
        // The optional command parameter arrives as text: absent gives false, "true" in any letter
        // case gives true, and any other value such as "yes" gives false.
        boolean createUserMacro = userMacro == null ? false : Boolean.parseBoolean(userMacro);
        MacroCreateWizard wizard = new MacroCreateWizard(macroManager, createUserMacro);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        Wizards.setPageSizeToWide(dialog);
        dialog.open();
    }

    /**
     * Can execute
     * @param macroManager
     * @return
     */
    @CanExecute
    public boolean canExecute(@Optional IMacroManager macroManager) {
        // The manager is marked optional so that its absence disables the command instead of
        // failing injection.
        return macroManager != null;
    }
}

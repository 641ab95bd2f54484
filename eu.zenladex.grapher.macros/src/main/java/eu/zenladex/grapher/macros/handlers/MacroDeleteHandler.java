/*
 * Command handler that deletes the selected macros after the user confirms, labelling them "macro"
 * or "macros" and listing them by name; failures go to the error report.
 */
package eu.zenladex.grapher.macros.handlers;

import com.google.common.collect.ImmutableList;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.gui.utils.SelectionUtils;
import eu.zenladex.gui.utils.model.IGuiObject;
import eu.zenladex.utils.ErrorReport;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * MacroDeleteHandler
 */
public class MacroDeleteHandler {
    @Execute
    public void execute(@Named("org.eclipse.ui.selection") IStructuredSelection sel) {
        if (SelectionUtils.confirmDeletion(sel, IGuiMacro.class, "macro", "macros", IGuiObject::getName)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            ImmutableList<IGuiMacro> macros = SelectionUtils.getElements(sel, IGuiMacro.class);
            // One try surrounds the whole loop, so the first failing delete ends it: macros
            // already handled stay deleted and later ones are not attempted.
            try {
                for (IGuiMacro macro : macros)
                    macro.delete();
            }
            catch (Exception e) {
                ErrorReport.report(e);
                // should test if something left in macro
            }
        }
    }

    @CanExecute
    public boolean canExecute(@Optional @Named("org.eclipse.ui.selection") IStructuredSelection sel) {
        // The selection is optional here, so a null selection can reach
        // SelectionUtils.multipleSelectionWith, which decides enablement for IGuiMacro elements.
        return SelectionUtils.multipleSelectionWith(sel, IGuiMacro.class);
    }

}

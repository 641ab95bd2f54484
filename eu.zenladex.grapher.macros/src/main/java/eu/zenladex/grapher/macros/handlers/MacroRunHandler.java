/*
 * Command handler that runs the single selected macro through the macro manager.
 */
package eu.zenladex.grapher.macros.handlers;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.gui.utils.SelectionUtils;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * MacroRunHandler
 */
public class MacroRunHandler {

	@Execute
	public void execute(IMacroManager macroManager, @Named("org.eclipse.ui.selection") IStructuredSelection sel) {
		IGuiMacro macro = SelectionUtils.getElements(sel, IGuiMacro.class).get(0);
		macroManager.run(macro);
	}

	@CanExecute
	public boolean canExecute(@Optional IMacroManager macroManager,
			@Optional @Named("org.eclipse.ui.selection") IStructuredSelection sel) {
		// The null check comes first so isRunEnabled is never called on a missing manager; the
		// manager can also refuse runs through isRunEnabled, and only a single selected macro is
		// allowed.
		return macroManager != null && macroManager.isRunEnabled()
				&& SelectionUtils.singleSelectionWith(sel, IGuiMacro.class);
	}
}

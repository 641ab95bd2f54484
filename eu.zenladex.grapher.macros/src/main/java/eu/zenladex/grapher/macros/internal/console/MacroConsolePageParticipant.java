/*
 * Adds the terminate, remove and remove-all-terminated buttons to the toolbar of a macro console
 * page, and disposes all three actions together when the participant is disposed.
 */
package eu.zenladex.grapher.macros.internal.console;

import com.google.common.base.Preconditions;

import eu.zenladex.utils.IDisposableChain;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.part.IPageBookViewPage;

public class MacroConsolePageParticipant implements IConsolePageParticipant {

    private final IDisposableChain chain = IDisposableChain.newInstance();

    @Override
    public void init(IPageBookViewPage page, IConsole console) {
        // Only macro consoles are accepted; any other console fails here with
        // IllegalArgumentException.
        Preconditions.checkArgument(console instanceof MacroConsole);
        MacroConsole macroConsole = (MacroConsole) console;

        IToolBarManager mgr = page.getSite().getActionBars().getToolBarManager();

        // Each action is put in the chain as it is appended, so dispose() releases every listener
        // these actions hold.
        mgr.appendToGroup("launchGroup", this.chain.addElementToDispose(new TerminateRunAction(macroConsole)));
        mgr.appendToGroup("launchGroup", this.chain.addElementToDispose(new RemoveRunAction(macroConsole)));
        mgr.appendToGroup("launchGroup", this.chain.addElementToDispose(new RemoveAllTerminatedRunsAction()));
    }

    @Override
    public void activated() {

    }

    @Override
    public void deactivated() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        // No adapters are offered; every request yields null.
        return adapter.cast(null);
    }

    @Override
    public void dispose() {
        this.chain.dispose();
    }
}

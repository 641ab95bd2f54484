/*
 * Toolbar action that removes its single macro console from the console manager. It is enabled
 * only once that console's run has terminated, and dispose releases its terminated listener.
 */
package eu.zenladex.grapher.macros.internal.console;

import com.google.common.base.Preconditions;

import eu.zenladex.grapher.macros.ImgMacro;
import eu.zenladex.gui.console.utils.ConsoleUtils;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.model.PropertyListeners;

import org.eclipse.jface.action.Action;

public class RemoveRunAction extends Action implements IDisposable {

    private static final String TEXT = "Remove Run";
    private static final String ID = "MacroConsole.removeRun";

    private final MacroConsole console;
    private final IDisposableChain chain = IDisposableChain.newInstance();

    public RemoveRunAction(MacroConsole console) {
        super(TEXT, ImgMacro.CONSOLE_REMOVE_RUN.getImageDescriptor());

        this.console = Preconditions.checkNotNull(console);

        setId(ID);

        setToolTipText(TEXT);

        // update() ignores the event value and re-reads the run, so each change sets the enabled
        // state from the run's current isTerminated.
        PropertyListeners.subscribeSome(e -> update(), this.chain, "terminated").subscribeAndSync(console.getMacroRun());
    }

    @Override
    public void run() {
        ConsoleUtils.removeConsole(this.console);
    }

    @Override
    public void dispose() {
        this.chain.dispose();
    }

    private void update() {
        // This is the inverse of TerminateRunAction's rule, so after both update, exactly one of
        // the two buttons is enabled for a run.
        setEnabled(this.console.getMacroRun().isTerminated());
    }
}

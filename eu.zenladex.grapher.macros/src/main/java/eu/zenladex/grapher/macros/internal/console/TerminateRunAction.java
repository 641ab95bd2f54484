/*
 * Toolbar action that stops a running macro: it asks the script manager to interrupt and then
 * closes the console's streams. It is enabled only while the console's run is not terminated,
 * re-checking on each terminated change until disposed.
 */
package eu.zenladex.grapher.macros.internal.console;

import com.google.common.base.Preconditions;

import eu.zenladex.grapher.macros.ImgMacro;
import eu.zenladex.grapher.scripting.IScriptManager;
import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;
import eu.zenladex.utils.model.PropertyListeners;

import org.eclipse.jface.action.Action;

public class TerminateRunAction extends Action implements IDisposable {

    private static final String TEXT = "Terminate";
    private static final String ID = "MacroConsole.terminateRun";

    private final MacroConsole console;
    private final IDisposableChain chain = IDisposableChain.newInstance();

    public TerminateRunAction(MacroConsole console) {
        super(TEXT, ImgMacro.CONSOLE_TERMINATE_RUN.getImageDescriptor());

        this.console = Preconditions.checkNotNull(console);

        setId(ID);

        setToolTipText(TEXT);

        PropertyListeners.subscribeSome(e -> update(), this.chain, "terminated").subscribeAndSync(console.getMacroRun());
    }

    @Override
    public void run() {
        try {
            // If no script manager can be found in the application context, the error is reported
            // and the streams below are still closed.
            IScriptManager scriptManager = ApplicationContextUtil.getContextObject(IScriptManager.class);
            scriptManager.interrupt();
        } catch (ObjectNotFoundException e) {
            ErrorReport.report(e);
        }
        this.console.closeStreams();
    }

    @Override
    public void dispose() {
        this.chain.dispose();
    }

    private void update() {
        // The enabled state is read from the run rather than from the event, so it reflects the
        // run's state at the moment of the change.
        setEnabled(!this.console.getMacroRun().isTerminated());
    }
}

/*
 * Toolbar action that removes every macro console whose run has terminated. It is enabled only
 * while its count of terminated runs is above zero. One shared listener raises the count when a
 * run's terminated flag turns true. Consoles added later are subscribed through consolesAdded, and
 * removed consoles lower the count or drop their subscription. Listener and console-manager
 * registrations sit in one chain, which dispose releases.
 */
package eu.zenladex.grapher.macros.internal.console;

import eu.zenladex.grapher.macros.ImgMacro;
import eu.zenladex.gui.console.utils.ConsoleUtils;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.model.IListenerManager;
import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.model.PropertyListeners;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;

public class RemoveAllTerminatedRunsAction extends Action implements IDisposable, IConsoleListener {

    private static final String TEXT = "Remove All Terminated Runs";
    private static final String ID = "MacroConsole.removeAllTerminatedRuns";

    private final IDisposableChain chain = IDisposableChain.newInstance();
    private final IListenerManager runTerminatedListener;
    /**
     * Reads and writes of the count happen under the instance lock, both in the listener and in
     * consolesRemoved.
     */
    private volatile int terminatedCount = 0;

    public RemoveAllTerminatedRunsAction() {
        super(TEXT, ImgMacro.CONSOLE_REMOVE_ALL_TERMINATED_RUNS.getImageDescriptor());

        setId(ID);

        setToolTipText(TEXT);

        setEnabled(false);

        this.runTerminatedListener = PropertyListeners.subscribeSome(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                boolean terminated = (Boolean) e.getNewValue();
                if (terminated) {
                    // Unsubscribing after the first true value keeps a run from being counted
                    // twice if the flag is reported again.
                    RemoveAllTerminatedRunsAction.this.runTerminatedListener.unsubscribe((IModelObject) e.getSource());
                    synchronized (RemoveAllTerminatedRunsAction.this) {
                        RemoveAllTerminatedRunsAction.this.terminatedCount++;
                        setEnabled(RemoveAllTerminatedRunsAction.this.terminatedCount > 0);
                    }
                }
            }
        }, this.chain, "terminated");
        // Runs whose consoles are already open when the action is built are subscribed here; later
        // ones arrive through consolesAdded.
        ConsoleUtils.getConsoles(MacroConsole.class).map(MacroConsole::getMacroRun)
            .forEach(this.runTerminatedListener::subscribeAndSync);

        IConsoleManager consoleManager = ConsoleUtils.getConsoleManager();
        consoleManager.addConsoleListener(this);
        // The removal of the console listener goes into the chain, so dispose() also stops the
        // added and removed callbacks.
        this.chain.addElementToDispose(() -> consoleManager.removeConsoleListener(this));
    }

    @Override
    public void run() {
        MacroConsole.removeTerminatedConsoles();
    }

    @Override
    public void consolesAdded(IConsole[] consoles) {
        /* Subscribe to all the new consoles */
        Arrays.stream(consoles).flatMap(LambdaUtils.instanceOf(MacroConsole.class))
            .map(MacroConsole::getMacroRun)
            .forEach(this.runTerminatedListener::subscribeAndSync);
    }

    @Override
    public void consolesRemoved(IConsole[] consoles) {
        // Example: with a count of 2, removing one terminated console and one running console
        // leaves 1 and unsubscribes from the running run, so the button stays enabled.
        synchronized (this) {
            /* Decrease the count for each removed macro console whose run is terminated, stop listening to the others */
            Arrays.stream(consoles).flatMap(LambdaUtils.instanceOf(MacroConsole.class)).map(MacroConsole::getMacroRun)
                .forEach(r -> { if (r.isTerminated()) this.terminatedCount--; else this.runTerminatedListener.unsubscribe(r); });
            setEnabled(this.terminatedCount > 0);
        }
    }

    @Override
    public void dispose() {
        this.chain.dispose();
    }
}

/*
 * Console tied to one macro run. Its title follows the run's terminated flag, and its streams
 * close when the run ends. getOrCreateConsole finds the console for a run by identity, or builds
 * one through injection. removeTerminatedConsoles drops the consoles of finished runs.
 */
package eu.zenladex.grapher.macros.internal.console;

import com.google.common.base.Preconditions;

import eu.zenladex.grapher.macros.ImgMacro;
import eu.zenladex.grapher.macros.internal.MacroRun;
import eu.zenladex.gui.console.ZenlaDexIOConsole;
import eu.zenladex.gui.console.utils.ConsoleUtils;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.model.PropertyListeners;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class MacroConsole extends ZenlaDexIOConsole {

    private final MacroRun macroRun;

    @Inject
    public MacroConsole(MacroRun macroRun) {
        // The name is computed before the field is set, so computeName takes the run as an
        // argument. The null check sits inside the super call so that it fails before the console
        // is built.
        super(computeName(Preconditions.checkNotNull(macroRun)), Optional.of(ImgMacro.MACRO_RUN));

        this.macroRun = macroRun;

        /* Subscribe to terminated field */
        PropertyListeners.subscribeSome(e -> {
            boolean terminated = (Boolean) e.getNewValue();
            if (terminated) {
                closeStreams();
            }
            // The name is recomputed from the run on every event, so the prefix also goes away if
            // terminated turns back to false.
            SwtUtils.asyncExec(() -> setName(computeName(macroRun)));
        }, this.chain, "terminated").subscribe(macroRun);
    }

    public MacroRun getMacroRun() {
        return this.macroRun;
    }

    public static MacroConsole getOrCreateConsole(MacroRun macroRun, IEclipseContext context) {
        Preconditions.checkNotNull(macroRun);
        Preconditions.checkNotNull(context);

        // A throwaway context carries the run so that the injected constructor can receive it. The
        // context is disposed once the lookup or creation returns.
        IEclipseContext tempContext = EclipseContextFactory.create();
        tempContext.set(MacroRun.class, macroRun);
        MacroConsole ret = ConsoleUtils.getOrCreateConsole(MacroConsole.class, c -> macroRun == c.getMacroRun(), context, tempContext);
        tempContext.dispose();

        return ret;
    }

    public static void removeTerminatedConsoles() {
        ConsoleUtils.removeConsoles(MacroConsole.class, c -> c.getMacroRun().isTerminated());
    }

    private static String computeName(MacroRun run) {
        boolean terminated = run.isTerminated();
        // For example, a terminated run named build gives "<terminated> build".
        return (terminated ? "<terminated> " : "") + run.getName();
    }
}

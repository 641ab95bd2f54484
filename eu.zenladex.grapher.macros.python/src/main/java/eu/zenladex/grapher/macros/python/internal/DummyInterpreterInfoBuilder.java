/*
 * Interpreter info builder stub: syncInfoToPythonPath ignores the monitor and the interpreter info
 * and returns OK on every call, so it performs no syncing.
 */
package eu.zenladex.grapher.macros.python.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.python.pydev.ui.pythonpathconf.IInterpreterInfoBuilder;
import org.python.pydev.ui.pythonpathconf.InterpreterInfo;

/**
 * Interpreter info builder which does nothing and always reports success.
 */
public class DummyInterpreterInfoBuilder implements IInterpreterInfoBuilder {

    @Override
    public BuilderResult syncInfoToPythonPath(IProgressMonitor monitor,
            InterpreterInfo interpreterInfo) {
        return BuilderResult.OK;
    }

}

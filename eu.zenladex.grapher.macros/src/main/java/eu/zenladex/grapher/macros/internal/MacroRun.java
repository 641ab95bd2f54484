package eu.zenladex.grapher.macros.internal;

import static com.google.common.base.Preconditions.checkNotNull;

import eu.zenladex.grapher.macros.AMacroSource;
import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.model.ModelObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An instance of this class represents a run of a given script.
 * The output of the script can be obtained through input and output streams.
 * 
 * @see #start(InputStream, OutputStream, OutputStream)
 */
public class MacroRun extends ModelObject {
	public static final String PROPERTY_TERMINATED = "terminated";
	
	private final String name;
		
	private final AMacroSource source;
	private final IScript api;
	
	private final AtomicBoolean started = new AtomicBoolean(false);	
	/**
	 * Volatile because the run thread writes it while other threads read it through isTerminated.
	 */
	private volatile boolean terminated = false;

	public MacroRun(IGuiMacro macro, IScript api) {
		checkNotNull(macro);
		checkNotNull(api);
		
		this.api = api;
		this.source = macro.getMacroSource();
		
		// Second precision, so runs of one macro started within the same second share a name.
		final String creationTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
		name = macro.getFullName().trim() + " (" + creationTime + ")";
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Start the run. Current thread continues, a new thread is created with the specified streams for IO.
	 */
	public void start(InputStream stdin, OutputStream stdout, OutputStream stderr) {
		checkNotNull(stdin);
		checkNotNull(stdout);
		checkNotNull(stderr);
		
		// compareAndSet lets only the first call start a thread, even when calls race; any later
		// call only reports an error.
		if(started.compareAndSet(false, true)) {
			Runnable macroRunnable = createMacroRunnable(stdin, stdout, stderr);
			new Thread(macroRunnable).start();
		}
		else
			ErrorReport.reportWithStack("Run '" + getName() + "' has already been started");
	}
	
	private Runnable createMacroRunnable(InputStream stdin, OutputStream stdout, OutputStream stderr) {
		return () -> {
			try {
				source.run(api, stdin, stdout, stderr);
			} catch (ScriptInterruptedException e) {
				// script interrupted from the outside, terminate gracefully
				return;
			} finally {
				// In finally so the terminated event fires whether the script completes, throws or
				// is interrupted.
				setTerminated();
			}
		};
	}
	
	public boolean isTerminated() {
		return terminated;
	}
	
	private void setTerminated() {
		// Read before the write so listeners get the old value, which is false on the only call.
		boolean prev = terminated;
		terminated = true;
		firePropertyChange(PROPERTY_TERMINATED, prev, terminated);
	}
}

package eu.zenladex.grapher.scripting;

import eu.zenladex.block.project.IProjectBlock;
import eu.zenladex.grapher.scripting.api.IScript;

/**
 * Only one script may be active per project: begin() throws IllegalStateException while
 * isScriptActive() is true or while no project is attached.
 */
public interface IScriptManager extends IProjectBlock {

	/**
	 * Name under which the active-script state is reported; it mirrors isScriptActive(), so any
	 * code that looks this property up by string must change with it.
	 */
	public static final String PROPERTY_SCRIPT_ACTIVE = "scriptActive";

	/**
	 * Return true if there is a running script, false otherwise.
	 * 
	 * @return true if a script is running, false otherwise.
	 */
	boolean isScriptActive();

	/**
	 * Allocate and return a new {@link IScript} object to let users running
	 * scripting on the current active project.
	 * <p>
	 * This method fails if the receiving scripting manager is not attached to a
	 * project (i.e. the manager is either disabled or not loaded yet) or there
	 * is a script which is already active.
	 * 
	 * @return A new {@link IScript} object to run scripts on the current
	 *         project.
	 * @throws IllegalStateException
	 *             if the current scripting manager is not attached to any
	 *             project or if there exists an already-active script.
	 */
	IScript begin() throws IllegalStateException;

	/**
	 * Save script context.
	 *
	 */
	void complete();

	/**
	 * Interrupt script context.
	 *
	 */
	void interrupt();

	/**
	 * Discard script context.
	 *
	 */
	void abortAndRollback();

}

package eu.zenladex.grapher.scripting.views;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Simple eclipse element to clear a script log.
 *
 */
public class ScriptLogClearToolItem {

	private final ScriptLogView scriptLogView;
	
	/**
	 * Constructor
	 * @param scriptLogPart the eclipse part of the script log that is being built
	 */
	@Inject
	public ScriptLogClearToolItem(MPart scriptLogPart) {
		// The part's object must be a ScriptLogView, or this cast throws ClassCastException during
		// injection.
		scriptLogView = (ScriptLogView)scriptLogPart.getObject();
	}

	@Execute
	public void perform() {
		scriptLogView.clearLog();
	}
}

/*
 * Builds a toolbar of radio tool items, one per minimum log level, bound both ways to the level
 * reference taken from the script log view. Selecting an item writes its level into that
 * reference, and a listener on the reference's "value" property sets each item's selection from
 * the new value. The toolbar, the items and the subscriptions all go into one disposable chain,
 * which is released when the part is destroyed.
 */
package eu.zenladex.grapher.scripting.views;

import eu.zenladex.grapher.scripting.ImgScript;
import eu.zenladex.grapher.scripting.log.ScriptLogEntry;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.ObjectReference;
import eu.zenladex.utils.model.PropertyListeners;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Tool bar selector of the minimum level shown in the script log.
 *
 */
public class ScriptLogLevelSelector {

	/**
	 * Same reference object as the log view's, so a level set here reaches that view, and a change
	 * made elsewhere reaches these items.
	 */
	private final ObjectReference<ScriptLogEntry.ScriptLogLevel> logLevel;
	private final IDisposableChain chain = new IDisposableChain.Impl();

	@Inject
	public ScriptLogLevelSelector(MPart view) {
		// The part's object must be a ScriptLogView, or this cast throws ClassCastException.
		final ScriptLogView logView = (ScriptLogView)view.getObject();
		this.logLevel = logView.getLevelReference();
	}


	@PostConstruct
	public void createGui(Composite parent) {
		ToolBar toolbar = new ToolBar(parent, SWT.NONE);

		chain.addElementToDispose(SwtUtils.makeDisposable(toolbar));
		
		createLevel(toolbar, ScriptLogEntry.ScriptLogLevel.INFO, "Show " + "INFO to ERROR", ImgScript.LOG_INFO.getImage());
		createLevel(toolbar, ScriptLogEntry.ScriptLogLevel.WARNING, "Show " + "WARNING to ERROR", ImgScript.LOG_WARN.getImage());
		createLevel(toolbar, ScriptLogEntry.ScriptLogLevel.ERROR, "Show " + "only ERROR", ImgScript.LOG_ERR.getImage());
	}

	private void createLevel(ToolBar toolbar, final ScriptLogEntry.@NonNull ScriptLogLevel level, String text, Image image) {

		ToolItem toolItem = new ToolItem(toolbar, SWT.RADIO);

		chain.addElementToDispose(SwtUtils.makeDisposable(toolItem));

		if (text != null) {
			toolItem.setToolTipText(text);
		}
		if (image != null) {
			toolItem.setImage(image);
		}

		toolItem.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				logLevel.setValue(level);
			}
		});

		PropertyListeners.subscribeSome(e -> {
			// Each item selects itself only when the new value equals its own level, so with
			// WARNING only the WARNING item is checked, even if the change came from outside this
			// toolbar.
			toolItem.setSelection(level.equals(e.getNewValue()));
		}, chain, "value").subscribeAndSync(logLevel);

	}

	@PreDestroy
	public void dispose() {
		// Releases the toolbar, its items and the level subscriptions in one call.
		chain.dispose();
	}
}

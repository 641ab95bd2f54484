/*
 * Shows script log entries in a virtual, filterable table. Entries arrive as events on the
 * "grapher/script" broker topic and go into a synchronized list in the content provider. Each new
 * entry, each clear and each change to the level or text filter rebuilds a filtered array on the
 * UI thread. The lazy table then pulls rows from that array by index. The level and filter values
 * are shared ObjectReference objects whose change listeners start that rebuild. Each column's
 * label provider colours the row by its level, and a new non-null value on the current script of
 * the viewer's ScriptManager clears the log.
 */
package eu.zenladex.grapher.scripting.views;

import com.google.common.collect.Lists;

import eu.zenladex.grapher.scripting.internal.ScriptManager;
import eu.zenladex.grapher.scripting.log.ScriptLogEntry;
import eu.zenladex.gui.commons.CommonViewStructured;
import eu.zenladex.gui.utils.FilterText;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.ObjectReference;
import eu.zenladex.utils.WordUtils;
import eu.zenladex.utils.model.IListenerManager;
import eu.zenladex.utils.model.PropertyListeners;

import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class ScriptLogView extends CommonViewStructured<ScriptManager> {

	// FIELDS --------------------------------------------------------------------------

	private final ObjectReference<ScriptLogEntry.ScriptLogLevel> levelReference = new ObjectReference<>(ScriptLogEntry.ScriptLogLevel.INFO);
	/**
	 * The default "(.*)" matches every message, so no entry is hidden by text until the filter
	 * field is edited.
	 */
	private final ObjectReference<String> patternFilter = new ObjectReference<>("(.*)");
	@Inject
	IEventBroker broker;

	// CONSTRUCTOR ---------------------------------------------------------------------

	public ScriptLogView() {
		super(m -> m);
	}

	@Inject
	private void setBlock(@Optional final ScriptManager m) {
		setInfo(m);
	}

	// GENERAL METHODS -----------------------------------------------------------------

	final class ScriptLogContentProvider implements ILazyContentProvider, EventHandler {

		private final IEventBroker broker;

		private final TableViewer viewer;
		private final ObjectReference<ScriptLogEntry.ScriptLogLevel> logLevel;
		private final ObjectReference<String> patternFilter;

		private final IDisposableChain chain = new IDisposableChain.Impl();
		/**
		 * Listens to the "value" property of whatever script inputChanged subscribes it to, and
		 * empties the log whenever that value becomes non-null.
		 */
		private final IListenerManager newScriptListenerManager = PropertyListeners.subscribeSome(e -> {
			if (e.getNewValue() != null) {
				clear();
			}
		}, chain, new String[] { "value" });

		/**
		 * Guarded by synchronizing on the list itself, because handleEvent can run off the UI
		 * thread while update reads the list inside asyncExec.
		 */
		private final List<ScriptLogEntry> allEntries = Lists.newLinkedList();
		/**
		 * Replaced only inside update's UI runnable; updateElement reads rows from it by table
		 * index.
		 */
		private ScriptLogEntry[] filteredEntries = {};

		public ScriptLogContentProvider(final TableViewer viewer, final IEventBroker broker, final ObjectReference<ScriptLogEntry.ScriptLogLevel> level, final ObjectReference<String> entryPattern) {
			super();
			this.viewer = viewer;

			this.logLevel = level;
			this.patternFilter = entryPattern;
			// Any change to the level or the pattern reruns the filter over all stored entries.
			PropertyListeners.subscribeAll(e -> update(), this.chain).subscribe(this.logLevel);
			PropertyListeners.subscribeAll(e -> update(), this.chain).subscribe(this.patternFilter);

			this.broker = broker;
			broker.subscribe("grapher/script", this);
		}

		@Override
		public void handleEvent(final Event event) {
			// The e4 broker stores the posted object under the "org.eclipse.e4.data" key, and the
			// cast expects it to be a ScriptLogEntry.
			final ScriptLogEntry entry = (ScriptLogEntry) event.getProperty("org.eclipse.e4.data");
			synchronized (this.allEntries) {
				this.allEntries.add(entry);
			}
			update();
		}

		private void clear() {
			synchronized (this.allEntries) {
				this.allEntries.clear();
			}
			update();
		}

		private void update() {
			// Deferred to the UI thread; the disposed check covers a view closed before the
			// runnable runs. The pattern is compiled on each run so the latest filter text is
			// used, and the two flags are distinct bits, so adding them equals OR-ing them.
			SwtUtils.asyncExec(() -> {
				if (!this.viewer.getControl().isDisposed()) {
					final ScriptLogEntry.ScriptLogLevel levelValue = this.logLevel.getValue();
					final Pattern pattern = Pattern.compile(this.patternFilter.getValue(), Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
					synchronized (this.allEntries) {
						// toArray keeps encounter order even on a parallel stream, so filtered
						// rows stay in arrival order.
						this.filteredEntries = this.allEntries.stream().parallel()
								.filter(e -> e.getLevel().matches(levelValue))
								.filter(e -> {
									// matches() needs a whole-string match, so the "(.*)" wrapping
									// added in createViewer is what turns this into a contains
									// test. An entry passes if its message, elapsed time or level
									// name matches.
									return pattern.matcher(e.getMessage()).matches() || pattern.matcher(e.getElapsedTime()).matches() || pattern.matcher(e.getLevel().toString()).matches();
								})
								.toArray(n -> new ScriptLogEntry[n]);

					}
					// The item count must be set before refresh so the virtual table asks
					// updateElement for the right number of rows.
					this.viewer.setItemCount(this.filteredEntries.length);
					this.viewer.refresh();
				}
			});
		}


		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
			// Moves the clear listener from the old input's current script to the new one, so only
			// the script of the present input can clear the log.
			if (oldInput instanceof ScriptManager) {
				this.newScriptListenerManager.unsubscribe(((ScriptManager) oldInput).getCurrentScript());
			}
			if (newInput instanceof ScriptManager) {
				this.newScriptListenerManager.subscribeAndSync(((ScriptManager) newInput).getCurrentScript());
			}
		}

		@Override
		public void updateElement(final int index) {
			try {
				this.viewer.replace(this.filteredEntries[index], index);
			} catch (final IndexOutOfBoundsException e) {
				this.viewer.replace(null, index);
			}
		}

		@Override
		public void dispose() {
			// Stops event delivery, then disposes the chain, which holds the listeners on both
			// references and on the script.
			this.broker.unsubscribe(this);
			this.chain.dispose();
		}

	}

	final class ScriptLogLabelProvider extends CellLabelProvider {

		private final Function<ScriptLogEntry, String> labelFunction;

		/**
		 * Foreground and default colours are system colours and are not disposed; the three
		 * background colours are created here and freed in dispose. Display.getCurrent() only
		 * returns a display on the UI thread, so this provider must be built there.
		 */
		final Color fInf = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		final Color bInf = new Color(Display.getCurrent(), 200, 250, 200);
		final Color fWar = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		final Color bWar = new Color(Display.getCurrent(), 255, 240, 100);
		final Color fErr = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		final Color bErr = new Color(Display.getCurrent(), 255, 204, 102);

		final Color bDef = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);

		ScriptLogLabelProvider(final Function<ScriptLogEntry, String> function) {
			super();
			this.labelFunction = function;
		}

		@Override
		public void dispose() {
			this.bInf.dispose();
			this.bWar.dispose();
			this.bErr.dispose();
			super.dispose();
		}

		/**
		 * An unknown level is reported and gets a null foreground, while getBackground falls back
		 * to the list background instead.
		 */
		public Color getForeground(final ScriptLogEntry element) {
			switch (element.getLevel()) {
			case INFO:
				return this.fInf;
			case WARNING:
				return this.fWar;
			case ERROR:
				return this.fErr;
			default:
				ErrorReport.report("Unrecognized level: " + element.getLevel());
				return null;
			}
		}

		public Color getBackground(final ScriptLogEntry element) {
			switch (element.getLevel()) {
			case INFO:
				return this.bInf;
			case WARNING:
				return this.bWar;
			case ERROR:
				return this.bErr;
			default:
				ErrorReport.report("Unrecognized level: " + element.getLevel());
				return this.bDef;
			}
		}

		public String getToolTipText(final Object element) {
			return buildTooltipText((ScriptLogEntry) element);
		}

		public String getText(final ScriptLogEntry element) {
			final String text = this.labelFunction.apply(element);
			// A null label is shown as an empty cell.
			return text == null ? "" : text;
		}

		@Override
		public void update(final ViewerCell cell) {
			final ScriptLogEntry element = (ScriptLogEntry) cell.getElement();
			cell.setText(getText(element));
			cell.setBackground(getBackground(element));
			cell.setForeground(getForeground(element));
		}

		/**
		 * Used as the cell tooltip once tooltip support is enabled in createViewer; the text is
		 * wrapped at 50 characters per line.
		 */
		private String buildTooltipText(final ScriptLogEntry entry) {
			final String tooltip = entry.getLevel().toString() + ": " + entry.getMessage().trim();
			return WordUtils.wrap(tooltip, 50);
		}

	}

	@Override
	protected StructuredViewer createViewer(final Composite parent) {

		final FilterText filterComposite = new FilterText(parent);
		filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		final Text patternText = filterComposite.getFilterControl();
		patternText.addModifyListener(e -> {
			// Pattern.quote makes the typed text literal, so "." or "(" match themselves. Typing
			// "err" gives (.*)\Qerr\E(.*), which, being case-insensitive, keeps any field
			// containing "ERR"; empty text keeps everything.
			this.patternFilter.setValue("(.*)" + Pattern.quote(patternText.getText()) + "(.*)");
		});

		final Composite tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final TableColumnLayout layout = new TableColumnLayout();
		tableComposite.setLayout(layout);

		// SWT.VIRTUAL makes the table request rows lazily through the ILazyContentProvider set
		// below.
		final TableViewer tableViewer = new TableViewer(tableComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.VIRTUAL);
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(false);
		tableViewer.setContentProvider(new ScriptLogContentProvider(tableViewer, this.broker, this.levelReference, this.patternFilter));

		final TableViewerColumn levelColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		// Level and time columns are fixed at 100 pixels; the weighted message column takes the
		// remaining width.
		layout.setColumnData(levelColumn.getColumn(), new ColumnPixelData(100));
		levelColumn.setLabelProvider(new ScriptLogLabelProvider(e -> e.getLevel().toString()));
		levelColumn.getColumn().setText("level");
		final TableViewerColumn timeColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.setColumnData(timeColumn.getColumn(), new ColumnPixelData(100));
		timeColumn.setLabelProvider(new ScriptLogLabelProvider(e -> e.getElapsedTime()));
		timeColumn.getColumn().setText("time");
		final TableViewerColumn messageColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.setColumnData(messageColumn.getColumn(), new ColumnWeightData(100));
		messageColumn.setLabelProvider(new ScriptLogLabelProvider(e -> e.getMessage()));
		messageColumn.getColumn().setText("message");

		ColumnViewerToolTipSupport.enableFor(tableViewer);
		tableViewer.setUseHashlookup(true);
		return tableViewer;
	}

	/**
	 * Utility method.
	 *
	 * @return the level reference
	 */
	ObjectReference<ScriptLogEntry.ScriptLogLevel> getLevelReference() {
		return this.levelReference;
	}

	/**
	 * Utility method. Clears the log.
	 */
	void clearLog() {
		// The viewer is null until createViewer has run, and the cast relies on the content
		// provider installed there.
		if (this.getViewer()!= null) {
			final ScriptLogContentProvider p = (ScriptLogContentProvider) this.getViewer().getContentProvider();
			p.clear();
		}
	}

}

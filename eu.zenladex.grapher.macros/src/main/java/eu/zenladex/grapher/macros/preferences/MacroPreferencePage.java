/*
 * Defines the "Macros" preferences page as a grid of field editors bound to the plugin's
 * preference store. It holds one checkbox, which stores the auto-remove setting under the key from
 * MacroPreferences. The page title and the checkbox label also act as search keywords.
 */
package eu.zenladex.grapher.macros.preferences;

import com.google.common.collect.ImmutableSet;

import eu.zenladex.grapher.macros.internal.PluginConstants;
import eu.zenladex.gui.preferences.SearchableFieldEditorPreferencePage;

import java.util.Set;

import org.eclipse.jface.preference.BooleanFieldEditor;

public class MacroPreferencePage extends SearchableFieldEditorPreferencePage {

	public static final String PAGE_TITLE = "Macros";
	public static final String AUTOREMOVE_TERMINATED_RUNS_LABEL = "Remove terminated runs when a new run is created";
	
	public MacroPreferencePage() {
		// GRID stacks each field editor's label and control in a grid. The true flag is passed on
		// to the searchable base page.
		super(PAGE_TITLE, GRID, true);
		setPreferenceStore(PluginConstants.PREFERENCE_STORE);
	}

	@Override
	public Set<String> getSearchKeywords() {
		// These keywords reuse the visible strings, so renaming the title or label also changes
		// what a search finds.
		return ImmutableSet.of(
				PAGE_TITLE, 
				AUTOREMOVE_TERMINATED_RUNS_LABEL);
	}

	@Override
	protected void createFieldEditors(){
		addField(new BooleanFieldEditor(
				MacroPreferences.AUTOREMOVE_TERMINATED_RUNS, 
				AUTOREMOVE_TERMINATED_RUNS_LABEL, 
				getFieldEditorParent()));
	}

}

// Stand-in for the ZenlaDex GUI framework's searchable preference page (not served): a field editor page whose
// keywords a preference search can match.
package eu.zenladex.gui.preferences;

import java.util.Set;

import org.eclipse.jface.preference.FieldEditorPreferencePage;

public abstract class SearchableFieldEditorPreferencePage extends FieldEditorPreferencePage {

  public SearchableFieldEditorPreferencePage(String title, int style, boolean searchable) {
    super(title, style);
  }

  public abstract Set<String> getSearchKeywords();
}

// Stand-in for the ZenlaDex GUI framework's IDNDSupportProvider (not served): a view offering drag and drop (and cut/copy/paste).
package eu.zenladex.gui.utils.dnd;

public interface IDNDSupportProvider {
  DNDSupport getDNDSupport();
}

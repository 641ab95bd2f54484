// Stand-in for the ZenlaDex platform's perspective service (host workbench, not served): gives the part service of the
// workbench window. The host puts a PerspectiveService in the application context.
package eu.zenladex.gui.perspective;

import org.eclipse.e4.ui.workbench.modeling.EPartService;

public interface IPerspectiveService {

  EPartService getPartService();

}

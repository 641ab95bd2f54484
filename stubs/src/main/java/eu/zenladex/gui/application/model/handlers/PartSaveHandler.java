// Stand-in for the ZenlaDex platform's save handler of editor parts (host workbench, not served): marks the part so
// that the part service (PerspectiveService) saves it.
package eu.zenladex.gui.application.model.handlers;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

public final class PartSaveHandler {

  private PartSaveHandler() {
  }

  public static void registerHandler(MPart part) {
    part.getTransientData().put(PartSaveHandler.class.getName(), Boolean.TRUE);
  }

}

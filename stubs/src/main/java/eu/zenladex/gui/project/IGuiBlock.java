// Stand-in for the ZenlaDex platform's GUI block (the workbench is the host's): Impl only records the perspectives.
package eu.zenladex.gui.project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface IGuiBlock {
  void registerPerspective(int priority, String perspectiveId);

  class Impl implements IGuiBlock {
    private final Map<String, Integer> perspectives = new ConcurrentHashMap<>();

    @Override
    public void registerPerspective(int priority, String perspectiveId) {
      perspectives.put(perspectiveId, priority);
    }

    // perspective id -> priority
    public Map<String, Integer> getPerspectives() {
      return perspectives;
    }
  }
}

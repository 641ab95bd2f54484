// Stand-in for the ZenlaDex platform's legacy editor utilities (host workbench, not served): an opened editor is an e4
// part (element id = editor id, input and memento set by EditorUtils) shown in the part service of IPerspectiveService.
package eu.zenladex.gui.editors.legacy.utils;

import eu.zenladex.gui.application.editors.EditorUtils;
import eu.zenladex.gui.perspective.IPerspectiveService;
import eu.zenladex.utils.ApplicationContextUtil;

import java.util.Collection;
import java.util.function.Predicate;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.ui.IEditorInput;

public final class LegacyEditorUtils {

  private LegacyEditorUtils() {
  }

  public static void setCommonTextEditorPreferences() {
    // The host's text editor preferences are not served
  }

  public static void openEditor(String editorId, IEditorInput input) {
    EPartService partService = getPartService();
    MPart part = partService.getParts().stream()
        .filter(p -> editorId.equals(p.getElementId()) && input.equals(getInput(p))).findFirst().orElseGet(() -> {
          MPart created = partService.createPart(editorId);
          created.setLabel(input.getName());
          EditorUtils.updateCompatibilityEditorMemento(created, input);
          return created;
        });
    partService.showPart(part, PartState.ACTIVATE);
  }

  public static <T extends IEditorInput> Collection<MPart> getOpenEditors(String editorId,
      Predicate<? super T> inputFilter, Class<T> inputClass) {
    return getPartService().getParts().stream().filter(p -> editorId.equals(p.getElementId()))
        .filter(p -> inputClass.isInstance(getInput(p)) && inputFilter.test(inputClass.cast(getInput(p)))).toList();
  }

  private static Object getInput(MPart part) {
    return part.getTransientData().get(IEditorInput.class.getName());
  }

  private static EPartService getPartService() {
    return ApplicationContextUtil.getContext().get(IPerspectiveService.class).getPartService();
  }

}

// Stand-in for the ZenlaDex perspective service and the e4 part service of its window (host workbench, not served):
// the shown parts (the open editors) are kept in a list, nothing is rendered.
package eu.zenladex.gui.perspective;

import eu.zenladex.gui.application.model.handlers.PartSaveHandler;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IPartListener;

public class PerspectiveService implements IPerspectiveService, EPartService {

  private final CopyOnWriteArrayList<MPart> parts = new CopyOnWriteArrayList<>();

  @Override
  public EPartService getPartService() {
    return this;
  }

  @Override
  public void addPartListener(IPartListener listener) {
  }

  @Override
  public void removePartListener(IPartListener listener) {
  }

  @Override
  public void activate(MPart part) {
  }

  @Override
  public void activate(MPart part, boolean requiresFocus) {
  }

  @Override
  public void requestActivation() {
  }

  @Override
  public void bringToTop(MPart part) {
  }

  @Override
  public MPart findPart(String id) {
    return parts.stream().filter(p -> id.equals(p.getElementId())).findFirst().orElse(null);
  }

  @Override
  public Collection<MPart> getParts() {
    return List.copyOf(parts);
  }

  @Override
  public MPart getActivePart() {
    // Always null here; the e4 part service returns the active part.
    return null;
  }

  @Override
  public boolean isPartVisible(MPart part) {
    return parts.contains(part);
  }

  @Override
  public MPart createPart(String id) {
    MPart part = MBasicFactory.INSTANCE.createPart();
    part.setElementId(id);
    return part;
  }

  @Override
  public MPlaceholder createSharedPart(String id) {
    return null;
  }

  @Override
  public MPlaceholder createSharedPart(String id, boolean force) {
    return null;
  }

  @Override
  public MPart showPart(String id, PartState partState) {
    return showPart(Optional.ofNullable(findPart(id)).orElseGet(() -> createPart(id)), partState);
  }

  @Override
  public MPart showPart(MPart part, PartState partState) {
    // Only records the part; the state is ignored and nothing is rendered or activated, unlike the
    // e4 part service.
    parts.addIfAbsent(part);
    return part;
  }

  @Override
  public void hidePart(MPart part) {
    hidePart(part, false);
  }

  @Override
  public void hidePart(MPart part, boolean force) {
    parts.remove(part);
  }

  @Override
  public Collection<MPart> getDirtyParts() {
    return parts.stream().filter(MPart::isDirty).toList();
  }

  /** Saves a dirty part that has a PartSaveHandler: the edited file is the source itself, so it is only marked saved. */
  @Override
  public boolean savePart(MPart part, boolean confirm) {
    // No @Persist method of the part is called and confirm is ignored, unlike the e4 part service.
    if (part.isDirty() && part.getTransientData().containsKey(PartSaveHandler.class.getName())) {
      part.setDirty(false);
    }
    return !part.isDirty();
  }

  @Override
  public boolean saveAll(boolean confirm) {
    return getDirtyParts().stream().allMatch(p -> savePart(p, confirm));
  }

  @Override
  public void switchPerspective(MPerspective perspective) {
  }

  @Override
  public Optional<MPerspective> switchPerspective(String perspectiveId) {
    return Optional.empty();
  }

  @Override
  public boolean isPartOrPlaceholderInPerspective(String elementId, MPerspective perspective) {
    return findPart(elementId) != null;
  }

}

// Stand-in for the ZenlaDex platform's editor utilities (host workbench, not served): the part of a legacy editor
// holds its input in the transient data and its compatibility memento (editor id, name, input state) in the persisted state.
package eu.zenladex.gui.application.editors;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Optional;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.XMLMemento;

public final class EditorUtils {

  private EditorUtils() {
  }

  public static <T> Optional<T> getCompatibilityEditorObject(MPart part, Class<T> clazz) {
    return Optional.ofNullable(part.getObject()).filter(clazz::isInstance).map(clazz::cast);
  }

  public static void updateCompatibilityEditorMemento(MPart part, IEditorInput input) {
    XMLMemento memento = XMLMemento.createWriteRoot("editor");
    memento.putString("id", part.getElementId());
    memento.putString("name", input.getName());
    IPersistableElement persistable = input.getPersistable();
    IMemento inputMemento = memento.createChild("input");
    inputMemento.putString("factoryID", persistable.getFactoryId());
    persistable.saveState(inputMemento);
    StringWriter writer = new StringWriter();
    try {
      memento.save(writer);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    part.getPersistedState().put("memento", writer.toString());
    part.getTransientData().put(IEditorInput.class.getName(), input);
  }

}

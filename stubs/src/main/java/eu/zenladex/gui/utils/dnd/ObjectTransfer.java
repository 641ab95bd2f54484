// Stand-in for the ZenlaDex GUI framework's in-process object transfer (not served): the object stays in the JVM,
// only a marker crosses the native drag and drop.
package eu.zenladex.gui.utils.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public abstract class ObjectTransfer<T> extends ByteArrayTransfer {
  private final String typeName;
  private final int typeId;
  private T object;

  protected ObjectTransfer(String transferTypeName) {
    typeName = transferTypeName;
    typeId = registerType(transferTypeName);
  }

  public T getObject() {
    return object;
  }

  public void setObject(T object) {
    this.object = object;
  }

  @Override
  protected int[] getTypeIds() {
    return new int[] {typeId};
  }

  @Override
  protected String[] getTypeNames() {
    return new String[] {typeName};
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void javaToNative(Object o, TransferData transferData) {
    object = (T) o;
    super.javaToNative(typeName.getBytes(), transferData);
  }

  @Override
  protected Object nativeToJava(TransferData transferData) {
    super.nativeToJava(transferData);
    return object;
  }
}

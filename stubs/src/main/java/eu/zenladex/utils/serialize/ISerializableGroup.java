// Stand-in for the ZenlaDex platform's serializable object (platform not served). A class that implements it
// declares static fields serializedClassName (String) and serializedVersion (int), and a no-argument constructor.
package eu.zenladex.utils.serialize;

public interface ISerializableGroup {
  void write(ICmdPacker writer) throws SerializeException;

  void read(ICmdUnpacker reader) throws SerializeException;

  boolean isDirty();

  void saved();
}

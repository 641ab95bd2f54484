// Stand-in for the ZenlaDex platform's serializable object read with a helper (platform not served).
package eu.zenladex.utils.serialize;

public interface ISerializableWithHelper {
  void read(ICmdUnpacker reader, ICmdUnpackerHelper helper) throws SerializeException;
}

// Stand-in for the ZenlaDex platform's serializer (platform not served): object <-> command through write/read.
package eu.zenladex.utils.serialize;

public interface ISerializer {
  ISerializer singleton = FlatBinary.INSTANCE;

  // null helper: read(ICmdUnpacker) is called
  Object deserialize(ICommand cmd, ICmdUnpackerHelper helper);

  ICommand serialize(ISerializableGroup object);
}

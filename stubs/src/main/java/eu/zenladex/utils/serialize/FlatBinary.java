// Stand-in for the ZenlaDex platform's "flatbinary" format (platform not served): a command is its class name,
// version and ordered key/value pairs, written with DataOutputStream as tagged values after a "flatbinary" header.
package eu.zenladex.utils.serialize;

import eu.zenladex.utils.ErrorReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializes objects into ordered key/value commands and stores commands in files as tagged binary
 * values. serialize reads the type's static serializedClassName and serializedVersion by
 * reflection and lets the object add its values. deserialize loads the class named in the command,
 * rejects a version newer than that class's serializedVersion, builds the object with its
 * no-argument constructor and calls read, with the helper when one is given. A file holds the
 * format name and then one tagged value, and read undoes write tag for tag. parseFile gives null
 * on an I/O or runtime failure, and saveOnFile gives false on an I/O failure, reporting only when
 * asked.
 */
final class FlatBinary implements ICmdCreator, ISerializer {
  static final FlatBinary INSTANCE = new FlatBinary();
  private static final String FORMAT = "flatbinary";

  static final class Command implements ICommand, ICmdPacker, ICmdUnpacker {
    final String className;
    final int version;
    final Map<String, Object> values = new LinkedHashMap<>();

    Command(String className, int version) {
      this.className = className;
      this.version = version;
    }

    @Override
    public void add(String key, Object value) {
      values.put(key, value);
    }

    @Override
    public Object getPrimitive(String key) {
      return values.get(key);
    }
  }

  @Override
  public ICommand serialize(ISerializableGroup object) {
    try {
      Class<?> type = object.getClass();
      Command cmd = new Command((String) constant(type, "serializedClassName"), (Integer) constant(type, "serializedVersion"));
      object.write(cmd);
      return cmd;
    } catch (ReflectiveOperationException | SerializeException e) {
      throw new IllegalStateException("Cannot serialize " + object, e);
    }
  }

  @Override
  public Object deserialize(ICommand cmd, ICmdUnpackerHelper helper) {
    Command command = (Command) cmd;
    try {
      Class<?> type = Class.forName(command.className);
      if (command.version > (Integer) constant(type, "serializedVersion")) {
        throw new SerializeException(command.className + " version " + command.version + " is newer than this program's", SerializeException.REASON.UNKNOWN);
      }
      Constructor<?> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      Object object = constructor.newInstance();
      if (helper == null) {
        ((ISerializableGroup) object).read(command);
      } else {
        ((ISerializableWithHelper) object).read(command, helper);
      }
      return object;
    } catch (ReflectiveOperationException | SerializeException e) {
      throw new IllegalStateException("Cannot deserialize " + command.className, e);
    }
  }

  private static Object constant(Class<?> type, String name) throws ReflectiveOperationException {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  @Override
  public ICommand parseFile(File file, String format, boolean reportErrors) {
    try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
      if (!FORMAT.equals(format) || !FORMAT.equals(in.readUTF())) {
        throw new IOException(file + " is not a " + format + " file");
      }
      return (Command) read(in);
    } catch (IOException | RuntimeException e) {
      if (reportErrors) {
        ErrorReport.report(e);
      }
      return null;
    }
  }

  @Override
  public boolean saveOnFile(ICommand cmd, File file, String format, boolean reportErrors) {
    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
      if (!FORMAT.equals(format)) {
        throw new IOException("Unknown format " + format);
      }
      out.writeUTF(FORMAT);
      write(out, cmd);
      return true;
    } catch (IOException e) {
      if (reportErrors) {
        ErrorReport.report(e);
      }
      return false;
    }
  }

  private static void write(DataOutputStream out, Object value) throws IOException {
    if (value == null) {
      out.writeByte('N');
    } else if (value instanceof String s) {
      byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
      out.writeByte('S');
      out.writeInt(bytes.length);
      out.write(bytes);
    } else if (value instanceof Integer i) {
      out.writeByte('I');
      out.writeInt(i);
    } else if (value instanceof Long l) {
      out.writeByte('J');
      out.writeLong(l);
    } else if (value instanceof Double d) {
      out.writeByte('D');
      out.writeDouble(d);
    } else if (value instanceof Boolean b) {
      out.writeByte('Z');
      out.writeBoolean(b);
    } else if (value instanceof List<?> list) {
      out.writeByte('L');
      out.writeInt(list.size());
      for (Object element : list) {
        write(out, element);
      }
    } else if (value instanceof Command cmd) {
      out.writeByte('C');
      out.writeUTF(cmd.className);
      out.writeInt(cmd.version);
      out.writeInt(cmd.values.size());
      for (Map.Entry<String, Object> entry : cmd.values.entrySet()) {
        out.writeUTF(entry.getKey());
        write(out, entry.getValue());
      }
    } else {
      throw new IOException("Cannot write a " + value.getClass().getName());
    }
  }

  private static Object read(DataInputStream in) throws IOException {
    switch (in.readByte()) {
      case 'N':
        return null;
      case 'S':
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
      case 'I':
        return in.readInt();
      case 'J':
        return in.readLong();
      case 'D':
        return in.readDouble();
      case 'Z':
        return in.readBoolean();
      case 'L':
        int size = in.readInt();
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
          list.add(read(in));
        }
        return list;
      case 'C':
        Command cmd = new Command(in.readUTF(), in.readInt());
        for (int n = in.readInt(); n > 0; n--) {
          cmd.values.put(in.readUTF(), read(in));
        }
        return cmd;
      default:
        throw new IOException("Corrupted flatbinary data");
    }
  }
}

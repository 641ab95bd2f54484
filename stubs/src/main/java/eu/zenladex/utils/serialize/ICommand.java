// Stand-in for the ZenlaDex platform's serialized command (platform not served): an opaque tree made by ISerializer.
package eu.zenladex.utils.serialize;

public interface ICommand {
}

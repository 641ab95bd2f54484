// Stand-in for the ZenlaDex platform's deserialization helper marker (platform not served).
package eu.zenladex.utils.serialize;

public interface ICmdUnpackerHelper {
}

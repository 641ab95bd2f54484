// Stand-in for the ZenlaDex platform's table importer (not served): reads a table; configured through its bean properties.
package eu.zenladex.gui.tables.utils;

public interface ITableReader {

  ITableInfo read() throws Exception;

  String getReaderName();
}

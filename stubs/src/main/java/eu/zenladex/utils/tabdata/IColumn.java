// Stand-in for the ZenlaDex platform's table model (not served): a named column holding values of one kind.
package eu.zenladex.utils.tabdata;

public interface IColumn<T> {

  String getName();

  Class<T> getKind();

  ITable getTable();
}

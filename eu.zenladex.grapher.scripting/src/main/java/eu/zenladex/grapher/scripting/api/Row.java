/*
 * Script-side handle on one table row, identified by an internal int ID. Values are read and
 * written per column, either through a Column object or by the column's name. Failures are
 * reported by returning null instead of throwing, and a row removed from its table then answers
 * null from getValue and getTable.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface Row {

	/**
	 * The ID is internal to the table and is not a column value.
	 */
	@ApiMethod(doc = "Return the internal row ID.")
	int getID();

	
	/**
	 * The column must belong to the row's own table. A null result marks failure, so scripts
	 * should test it before chaining another setValue.
	 */
	@ApiMethod(doc = "Set the value of the provided column for the receiving row. The method returns the altered row upon suessful completition or a null referne in case of failure. This typially happens when the caller is: <ul><li>attempting to alter a row of a read-only table;</li>"
			+ "<li>attempting to alter a row that has been previously removed from its table;</li>"
			+ "<li>attempting to assign a value not compatible with the kind of the column provided as input;</li>"
			+ "<li>the column and the row do not belong to the same table;</li>"
			+ "<li>attempting to assign a value to a computed column.</li>")
	Row setValue(@ApiParam(name = "column", doc = "a reference to the column the value refers to") Column column,
			@ApiParam(name = "value") Object value);

	/**
	 * The name is resolved among the columns of the row's own table; an unknown or foreign name
	 * makes the call return null.
	 */
	@ApiMethod(doc = "Set the value of the column whose name is provided as input. The method returns the altered row upon suessful completition or a null referne in case of failure. This typially happens when the caller is: <ul><li>attempting to alter a row of a read-only table;</li>"
			+ "<li>attempting to alter a row that has been previously removed from its table;</li>"
			+ "<li>attempting to assign a value not compatible with the kind of the column whose name is provided as input;</li>"
			+ "<li>the column whose name is provided as input and the row do not belong to the same table;</li>"
			+ "<li>attempting to assign a value to a computed column.</li>")
	Row setValue(@ApiParam(name = "column", doc = "user name of the column the value refers to") String column,
			@ApiParam(name = "value") Object value);

	/**
	 * A null result is ambiguous: it can mean an empty cell or a removed row. Check getTable for a
	 * non-null table to tell the two apart.
	 */
	@ApiMethod(doc = "Return the value stored at the given column (provided either via its user name or via a row object reference. The method returns a null referene if the caller attempts to get a value from a row that has been removed from its parent table  or if the row has no value for the provided column.")
	Object getValue(@ApiParam(name = "column", doc = "a reference to the column the value refers to") Column column);

	@ApiMethod(doc = "Return the value stored at the given column (provided either via its user name or via a row object reference. The method returns a null referene if the caller attempts to get a value from a row that has been removed from its parent table  or if the row has no value for the provided column.")
	Object getValue(@ApiParam(name = "column", doc = "user name of the column the value refers to") String column);

	/**
	 * A null result here is the dependable signal that the row has been removed.
	 */
	@ApiMethod(doc = "Return the table to which the row belongs to. The method returns a null reference if the reeiving row has been removed from its parent table.")
	Table getTable();

}

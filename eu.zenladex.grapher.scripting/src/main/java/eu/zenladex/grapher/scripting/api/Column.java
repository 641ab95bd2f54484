/*
 * Script-side handle on one table column. It exposes the column's name, parent table and kind as
 * one of seven fixed strings, and can re-type the column's values with convert.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface Column {

	@ApiMethod(doc = "Return the name of the receiving column.")
	String getName();

	@ApiMethod(doc = "Return the parent table to which the receiving column belongs to.")
	Table getTable();

	/**
	 * The kind strings here are the same set that convert accepts.
	 */
	@ApiMethod(doc = "Return the kind of the receiving column. Possible values are:\n    {\"double\", \"integer\", \"string\", \"boolean\", \"date\", \"time\", \"computed\"}.")
	String getKind();


	/**
	 * Converting a "double" column with convert("string") always succeeds, while convert("double")
	 * on a "string" column may leave values that fail to parse as invalid.
	 */
	@ApiMethod(doc = "Convert (if possible) the values of the receiving column to be of a new kind. As an example caller might convert a double column into a string one (this works always). Similarly caller might attempt to convert a string column into a double one. Note this may generate invalid values as provided strings may not be always converted into double values.")
	Column convert(@ApiParam(name = "kind", doc = "one fo the supported kind: {\"double\", \"integer\", \"string\", \"boolean\", \"date\", \"time\", \"computed\"}.") String kind);



}

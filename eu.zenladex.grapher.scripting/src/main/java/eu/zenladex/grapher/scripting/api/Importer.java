/*
 * Table importer obtained from IScript.createImporter. A script first configures it through named
 * scalar properties and then calls importTable to read the data source into a new table. Because
 * failures come back as null rather than exceptions, scripts should test each result.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface Importer {

	/**
	 * Call this only after the properties below are set. The table name follows the same
	 * project-relative path rules as IScript.createTable.
	 */
	@ApiMethod(doc = "Execute the importer and create a new table whose pathname is provided as input. The method returns a null referene if it fails to import or to create the required table. This typially happens if the importer has not been con\u001cfigured properly, if the provided table name is dupliated or if an error occurs while reading data from the data soure.")
	Table importTable(@ApiParam(name = "table", doc = "user name (inclusive of Project folder relative path) of the table to be imported") String table);

	@ApiMethod(doc = "Return the list of properties supported by the current importer.")
	String[] listScalarProperties();

	@ApiMethod(doc = "Return the value of the property whose name is provided as input. The method returns a null reference if such a property does not exist.")
	Object getScalarProperty(@ApiParam(name = "name") String propertyName);

	/**
	 * Typed to return Importer so several settings can be chained before importTable.
	 */
	@ApiMethod(doc = "Set the value of the property whose name is provided as input. The method fails if such a propery does not exist or if the provided value is not compatible with the property kind.")
	Importer setScalarProperty(@ApiParam(name = "name") String propertyName, @ApiParam(name = "value") Object newValue);




}

/*
 * Filter settings reached by name in two parallel families: scalar properties exchanged as Object
 * and array properties exchanged as Object[]. Each family has its own list, get and set trio, and
 * a name from one family is not assumed to work in the other. The setters are typed to return
 * Filter so calls can be chained.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface Filter {

	@ApiMethod(doc = "Return the list of properties supported by the current filter.")
	String[] listScalarProperties();

	@ApiMethod(doc = "Return the value of the property whose name is provided as input. The method returns a null reference if such a property does not exist.")
	Object getScalarProperty(@ApiParam(name = "name") String propertyName);

	@ApiMethod(doc = "Set the value of the property whose name is provided as input. The method fails if such a propery does not exist or if the provided value is not compatible with the property kind.")
	Filter setScalarProperty(@ApiParam(name = "name") String propertyName, @ApiParam(name = "value") Object newValue);

	// array
	

	@ApiMethod(doc = "Return the list of properties supported by the current filter.")
	String[] listArrayProperties();

	/**
	 * Use the names from listArrayProperties, not listScalarProperties, as the argument here.
	 */
	@ApiMethod(doc = "Return the value of the property whose name is provided as input. The method returns a null reference if such a property does not exist.")
	Object[] getArrayProperty(@ApiParam(name = "name") String propertyName);

	/**
	 * The whole array is passed as the new value, and its elements must match the property's kind.
	 */
	@ApiMethod(doc = "Set the value of the property whose name is provided as input. The method fails if such a propery does not exist or if the provided value is not compatible with the property kind.")
	Filter setArrayProperty(@ApiParam(name = "name") String propertyName, @ApiParam(name = "value") Object[] newValue);

	
}

/*
 * Script-side handle on one chart series, created by Chart.createSeries and bound to a single
 * View. Its data columns can be listed in order or fetched by dimension name, and it can be
 * renamed or tuned through named scalar properties. Setters are typed to return Series so calls
 * can be chained.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface Series {

	@ApiMethod(doc = "Return the name of the receiving series")
	String getName();

	@ApiMethod(doc = "Set the name of the receiving series")
	Series setName(@ApiParam(name = "name") String name);


	/**
	 * The view returned is the one passed to Chart.createSeries.
	 */
	@ApiMethod(doc = "Get the view from which series values are extracted from.")
	View getView();


	/**
	 * The order matches the dimensions the series template defines.
	 */
	@ApiMethod(doc = "Return a sorted list of the columns defining the receiving series. Note these shall belong to the view to which the receiving series refer to.")
	Column[] listColumns();

	/**
	 * The dimension string, such as "X" or "Y", selects one of the columns returned by
	 * listColumns.
	 */
	@ApiMethod(doc = "Return the column used to fill a dimension of the series whose name is provided as input. Typical dimensions are \"X\", \"Y\", \"Z\", \"Area\" and \"Color\"")
	Column getColumn(@ApiParam(name = "dimension") String dimension);

	
	/**
	 * The names listed here are the keys accepted by getScalarProperty and setScalarProperty on
	 * this series.
	 */
	@ApiMethod(doc = "Return the list of properties supported by the current series.")
	String[] listScalarProperties();

	@ApiMethod(doc = "Return the value of the property whose name is provided as input. The method returns a null reference if such a property does not exist.")
	Object getScalarProperty(@ApiParam(name = "name") String propertyName);

	@ApiMethod(doc = "Set the value of the property whose name is provided as input. The method fails if such a propery does not exist or if the provided value is not compatible with the property kind.")
	Series setScalarProperty(@ApiParam(name = "name") String propertyName, @ApiParam(name = "value") Object newValue);
	

	
}

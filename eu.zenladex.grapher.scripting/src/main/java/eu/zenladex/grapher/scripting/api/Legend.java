/*
 * Script-side handle on a chart legend, reached through Chart.getLegend, which may return null. It
 * exposes the owning chart, a visibility switch and named scalar properties.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface Legend {

	
	@ApiMethod(doc = "Return the chart to which this the receiving axis belongs to.")
	Chart getChart();

	/**
	 * Takes a boxed Boolean rather than a primitive boolean.
	 */
	@ApiMethod(doc = "Set the visibility status of the legend.")
	Legend setVisible(@ApiParam(name = "visible") Boolean isVisible);
	
	/**
	 * The names listed are the keys accepted by getScalarProperty and setScalarProperty on this
	 * legend.
	 */
	@ApiMethod(doc = "Return the list of properties supported by the current series.")
	String[] listScalarProperties();

	@ApiMethod(doc = "Return the value of the property whose name is provided as input. The method returns a null reference if such a property does not exist.")
	Object getScalarProperty(@ApiParam(name = "name") String propertyName);

	@ApiMethod(doc = "Set the value of the property whose name is provided as input. The method fails if such a propery does not exist or if the provided value is not compatible with the property kind.")
	Legend setScalarProperty(@ApiParam(name = "name") String propertyName, @ApiParam(name = "value") Object newValue);
	

	
}

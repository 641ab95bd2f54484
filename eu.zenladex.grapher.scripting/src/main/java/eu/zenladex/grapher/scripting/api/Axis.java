/*
 * Script-side view of one chart axis. It reads the axis name, label, owning chart and plotting
 * range, and changes the label or range through setters typed to return Axis so calls can chain.
 * It also gives generic access to further settings by property name.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface Axis {

	@ApiMethod(doc = "Return the name of the receiving chart axis.")
	String getName();

	@ApiMethod(doc = "Return the label (if any) of the receiving chart axis.")
	String getLabel();

	@ApiMethod(doc = "Return the chart to which this the receiving axis belongs to.")
	Chart getChart();

	/**
	 * Typed as Object because an axis need not be numeric; getMax and setRange use Object for the
	 * same reason.
	 */
	@ApiMethod(doc = "If the receiving axis is a numeric one, the method returns the minimum value used by the axis to plot its values.")
	Object getMin();

	@ApiMethod(doc = "If the receiving axis is a numeric one, the method returns the maximum value used by the axis to plot its values.")
	Object getMax();

	@ApiMethod(doc = "Set the label of the axis.")
	Axis setLabel(@ApiParam(name = "label") String label);

	/**
	 * min and max are plain Objects, so their compatibility with the axis kind is left to the
	 * implementation.
	 */
	@ApiMethod(doc = "If the receiving axis is a numeric one, the method allows to set the axis minimum and maximum values to be used by the axis to plot its values.")
	Axis setRange(@ApiParam(name = "min") Object min, @ApiParam(name = "max") Object max);

	
	/**
	 * The names returned here are the keys that getScalarProperty and setScalarProperty accept.
	 */
	@ApiMethod(doc = "Return the list of properties supported by the current axis.")
	String[] listScalarProperties();

	@ApiMethod(doc = "Return the value of the property whose name is provided as input. The method returns a null reference if such a property does not exist.")
	Object getScalarProperty(@ApiParam(name = "name") String propertyName);

	@ApiMethod(doc = "Set the value of the property whose name is provided as input. The method fails if such a propery does not exist or if the provided value is not compatible with the property kind.")
	Axis setScalarProperty(@ApiParam(name = "name") String propertyName, @ApiParam(name = "value") Object newValue);
	
}

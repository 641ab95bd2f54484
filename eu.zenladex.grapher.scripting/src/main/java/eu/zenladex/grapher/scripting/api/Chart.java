/*
 * Script-side handle on a chart. From it a script reaches the chart's axes, legend and series,
 * clones the chart under a new name, and manages series. New series are built from a template
 * name, a view and a set of columns, and can be removed either by object or by name. Further chart
 * settings go through named scalar properties, and the mutators are typed to return Chart so calls
 * can be chained.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface Chart {

	@ApiMethod(doc = "Return the name of the receiving chart")
	String getName();
	
	/**
	 * The copy is returned as a separate Chart; the name given must be unique within the project.
	 */
	@ApiMethod(doc="Copy the receiving chart as a new one with the unique name provided as input. The method fails if the provided name is duplicated.")
	Chart clone(@ApiParam(name="name") String pathname);
	
	/**
	 * Gives every axis at once; getAxis fetches a single one by name instead.
	 */
	@ApiMethod(doc="Return a sorted list of the axis used by the receiving chart.")
	Axis[] listAxes();
	
	@ApiMethod(doc = "Return the axis whose name is provided as input. The method returns a null reference if not such axis is defined for the current chart template.")
	Axis getAxis(@ApiParam(name = "name") String name);

	/**
	 * Callers must expect null, because some chart templates define no legend.
	 */
	@ApiMethod(doc = "Return the legend for this chart (if any supported). The method returns a null reference if no legend is defined for the current chart template.")
	Legend getLegend();

	
	/**
	 * Gives every series at once; getSeries fetches a single one by name and returns null if none
	 * matches.
	 */
	@ApiMethod(doc="Return a sorted list of the series used by the receiving chart.")
	Series[] listSeries();
	
	@ApiMethod(doc = "Return the series whose name is provided as input. The method returns a null reference if not such series is defined within the receiving chart.")
	Series getSeries(@ApiParam(name = "name") String name);
	
	/**
	 * These strings are the only values accepted as the template argument of createSeries.
	 */
	@ApiMethod(doc = "Return the list of series templates supported by the current chart template.")
	String[] listSeriesTemplates();
	
	/**
	 * The columns array should hold as many columns as the chosen template needs, taken from the
	 * given view. A null result signals failure, so scripts should check for it.
	 */
	@ApiMethod(doc = "Create a new series whose name, reference view and colums are provided as input. The method fails returning a null reference if unable to create a new series with the provided input values.")
	Series createSeries(@ApiParam(name = "name") String name, 
							 @ApiParam(name = "template", doc="a supported series template name as returned by API.listSeriesTemplates()") String template, 
							 @ApiParam(name = "view", doc="the view of the table used to populate the series") View view, 
							 @ApiParam(name = "columns", doc="the list of columns defining the series. Their number depends on the selected series kind") Column[] columns);
	
	/**
	 * Overloaded with the String form below, so scripts can pass either the Series object or its
	 * name; both reject a series from another chart.
	 */
	@ApiMethod(doc = "Delete the series provided as input (either by its name or by the series object reference). The method fails if the series does not belong to the receiving chart.")
	Chart deleteSeries(@ApiParam(name = "series", doc="a reference to the series to be deleted from the chart") Series series);

	@ApiMethod(doc = "Delete the series provided as input (either by its name or by the series object reference). The method fails if the series does not belong to the receiving chart.")
	Chart deleteSeries(@ApiParam(name = "series", doc="the name of the series to be deleted from the chart") String series);

	
	
	/**
	 * The names listed here are the keys accepted by getScalarProperty and setScalarProperty on
	 * this chart.
	 */
	@ApiMethod(doc = "Return the list of properties supported by the current chart.")
	String[] listScalarProperties();

	@ApiMethod(doc = "Return the value of the property whose name is provided as input. The method returns a null reference if such a property does not exist.")
	Object getScalarProperty(@ApiParam(name = "name") String propertyName);

	@ApiMethod(doc = "Set the value of the property whose name is provided as input. The method fails if such a propery does not exist or if the provided value is not compatible with the property kind.")
	Chart setScalarProperty(@ApiParam(name = "name") String propertyName, @ApiParam(name = "value") Object newValue);
	

	
}

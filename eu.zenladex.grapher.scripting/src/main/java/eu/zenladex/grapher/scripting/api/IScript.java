package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

/**
 * This is the API entry point. Users can access all scriptable functionalities
 * via the instance of {@link IScript}.
 * <p>
 * {@link IScript} collects all methods offered to users to control the current
 * project and its objects. These methods can be used to create or delete,
 * import or export objects as well as to get data about them and make specific
 * actions on them.
 * <p>
 * Each {@link IProject} has its own unique {@link IScript} designed for making
 * each operation within the current context. Users cannot have two
 * {@link IScript} instances simultaneously on the same project. Indeed, there
 * can be only one running script at time. In order to allocate and get a
 * valid reference to a new {@link IScript} object for the current project, the
 * method {@link IScriptManager#begin()} must be called on the {@link IScriptManager}
 * object of the active project. Upon successful termination, a valid {@link IScript} object 
 * is returned allowing users to start the macro interaction with the current project.
 */
public interface IScript {

	/**
	 * The name given to the global API object within scripts.
	 */
	String API_OBJECT_NAME = "API";

	/**
	 * Create a new Table named as the table path provided as input. Table path
	 * is relative to the Project folder of the current project as users can
	 * alter only those tables. Upon successful termination a new (initially
	 * empty) table is returned. If a duplicated name is provided and
	 * 'overwrite' is omitted or set to false, a null reference is returned.
	 * <p>
	 * Note that if the table location specified by pathname does not exist, a
	 * new one will be recursively created.
	 * 
	 * @param table
	 *            user name (inclusive of Project folder relative path) of the
	 *            table
	 * 
	 * @param overwrite
	 *            true if table should be overwritten in case it already exists,
	 *            false otherwise
	 * 
	 * @return the reference to the created table
	 */
	@ApiMethod(doc = "Create a new Table named as the table path provided as input. Table path is relative to the Project folder of the current project as users can alter only those tables. Upon successful termination a new (initially empty) table is returned. If a duplicated name is provided and 'overwrite' is omitted or set to false, a null reference is returned. Note that if the table location specified by pathname does not exist, a new one will be recursively created.")
	Table createTable(@ApiParam(name = "table", doc = "user name (inclusive of Project folder relative path) of the table") String table,
			@ApiParam(name = "overwrite", optional = true, doc = "true if table should be overwritten in case it already exists, false otherwise") boolean overwrite);

	/**
	 * Same as createTable(table, false): an existing table is kept and null is returned. The
	 * overwrite argument is optional for scripts, which is why both overloads carry the same
	 * documentation.
	 */
	@ApiMethod(doc = "Create a new Table named as the table path provided as input. Table path is relative to the Project folder of the current project as users can alter only those tables. Upon successful termination a new (initially empty) table is returned. If a duplicated name is provided and 'overwrite' is omitted or set to false, a null reference is returned. Note that if the table location specified by pathname does not exist, a new one will be recursively created.")
	Table createTable(@ApiParam(name = "table", doc = "user name (inclusive of Project folder relative path) of the table") String table);

	/**
	 * Retrieve the table whose path has been provided as input. Note that any
	 * table in the current projet can be accessed for reading, however only
	 * tables in the main Project folder can be modi^ed by the user via
	 * scripting funtions. Attempting to alter read-only table has no effect.
	 * 
	 * @param table
	 *            user name (inclusive of Project folder relative path) of the
	 *            table
	 * @return the table whose name has been provided as input.
	 */
	@ApiMethod(doc = "Retrieve the table whose path has been provided as input. Note that any table in the current projet can be accessed for reading, however only tables in the main Project folder can be modi\u001ced by the user via scripting funtions. Attempting to alter read-only table has no effect.")
	Table getTable(@ApiParam(name = "table", doc = "user name (inclusive of Project folder relative path) of the table") String table);

	/**
	 * Delete the table provided as input (either by name relative to the main
	 * Project folder or by a table object reference).
	 * 
	 * @param table
	 *            reference to the table to be deleted
	 */
	@ApiMethod(doc = "Delete the table provided as input (either by name relative to the main Project folder or by a table object reference).")
	void deleteTable(@ApiParam(name = "table", doc = "reference to the table to be deleted") Table table);

	/**
	 * Delete the table provided as input (either by name relative to the main
	 * Project folder or by a table object reference).
	 * 
	 * @param table
	 *            user name (inclusive of Project folder relative path) of the
	 *            table to be deleted
	 */
	@ApiMethod(doc = "Delete the table provided as input (either by name relative to the main Project folder or by a table object reference).")
	void deleteTable(@ApiParam(name = "table", doc = "user name (inclusive of Project folder relative path) of the table to be deleted") String table);


	/**
	 * Create and return a new table Importer for further configuration.
	 * A null referene in returned if the provided type of imported is not supported.
	 * 
	 * @param type name of the importer type
	 * 
	 * @return the reference to the created importer
	 */
	@ApiMethod(doc = "Create and return a new table Importer for further configuration. A null referene in returned if the provided type of imported is not supported.")
	Importer createImporter(@ApiParam(name="type") String type);


	/**
	 * The names listed here are the only valid values for the template argument of createChart.
	 */
	@ApiMethod(doc = "Return the list of chart templates supported by the current installation.")
	String[] listChartTemplates();

	/**
	 * Behaves as overwrite set to false, so a name clash yields null. Every failure here is
	 * reported by a null result, not an exception.
	 */
	@ApiMethod(doc = "Create a new chart named as provided as input and based on the selected chart template. If optional parameter is omitted or set to false, Chart name must be unique within the current project. If optional parameter 'overwrite' is set to true and a chart with the same name already exists this latter is overwritten by the new one. If successful, the method returns a new (but initially empty) Chart. A null reference is returned otherwise.")
	Chart createChart(@ApiParam(name = "name", doc="user name of the chart") String name, 
			@ApiParam(name = "template", doc="a supported chart template name as returned by API.listChartTemplates()") String template);

	/**
	 * With overwrite set to true, an existing chart of the same name is replaced by a new, empty
	 * one rather than reused.
	 */
	@ApiMethod(doc = "Create a new chart named as provided as input and based on the selected chart template. If optional parameter is omitted or set to false, Chart name must be unique within the current project. If optional parameter 'overwrite' is set to true and a chart with the same name already exists this latter is overwritten by the new one. If successful, the method returns a new (but initially empty) Chart. A null reference is returned otherwise.")
	Chart createChart(
			@ApiParam(name = "name", doc="user name of the chart") String name, 
			@ApiParam(name = "template", doc="a supported Chart template name as returned by API.listChartTemplates()") String template,
			@ApiParam(name = "overwrite", optional=true, doc="true if chart should be overwritten in case it already exists, false otherwise") boolean overwrite);



	/**
	 * Overloaded by type so scripts can pass a Chart object or a chart name.
	 */
	@ApiMethod(doc = "Delete the chart provided as input either by name or by a chart object reference.")
	void deleteChart(@ApiParam(name = "chart", doc="reference to the chart to be deleted") Chart chart);

	/**
	 * pathname holds the chart's user name, the same value getChart accepts.
	 */
	@ApiMethod(doc = "Delete the chart provided as input either by name or by a chart object reference.")
	void deleteChart(@ApiParam(name = "chart", doc="user name of the chart to be deleted") String pathname);

	/**
	 * Returns null for an unknown name, so scripts must test the result before calling methods on
	 * it.
	 */
	@ApiMethod(doc = "Retrieve the chart whose name has been provided as input. A null reference is returned if such a chart does not exist.")
	Chart getChart(@ApiParam(name = "chart", doc="user name of the chart to be returned") String pathname);


	/**
	 * Three log levels follow, all sent to the logging view and differing only in severity.
	 */
	@ApiMethod(doc = "Send a logging message to the logging view.")
	void logInfo(@ApiParam(name = "message") String message);

	@ApiMethod(doc = "Send a Warning message to the logging view.")
	void logWarning(@ApiParam(name = "message") String message);

	@ApiMethod(doc = "Send an Error message to the logging view.")
	void logError(@ApiParam(name = "message") String message);


	/**
	 * Time is in seconds and may be fractional, e.g. 0.5 waits half a second.
	 */
	@ApiMethod(doc = "Suspend current execution for the provided number of seconds.")
	void sleep(@ApiParam(name = "time") Double time);

	/**
	 * Blocks the running script until a key is pressed and returns that key's character.
	 */
	@ApiMethod(doc = "Suspend current execution until and key is pressed. A message to notify the user that the macro has been paused can be optionally provided as input. The method returns the character pressed by the user to resume execution.")
	char pause();

	/**
	 * Same as pause() but also shows the given message so the user knows the script is paused.
	 */
	@ApiMethod(doc = "Suspend current execution until and key is pressed. A message to notify the user that the macro has been paused can be optionally provided as input. The method returns the character pressed by the user to resume execution.")
	char pause(@ApiParam(name = "message") String message);


	/**
	 * Reports success as a boolean instead of throwing; the effect matches the File->Save menu.
	 */
	@ApiMethod(doc = "Save the current project on disk. This is equivalent to the File->Save menu.")
	boolean save();

}

package eu.zenladex.grapher.macros;

import eu.zenladex.block.project.IExportableBlock;
import eu.zenladex.block.project.IProjectBlock;
import eu.zenladex.gui.utils.model.IGuiGroup;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Manages the macro sources for a specific project.
 * 
 *
 */
public interface IMacroManager extends IProjectBlock, IExportableBlock, IGuiGroup {

	/**
	 * Name of the property fired when run availability changes. MacroManager fires it with the
	 * inverse of the script manager's scriptActive state.
	 */
	public final static String PROPERTY_RUN_ENABLED = "runEnabled";

	/**
	 * Only types with a registered manager extension appear here. The manager's createMacro and
	 * getMacroNamesWithoutExtension reject any other type.
	 */
	List<MacroType> getMacroTypes();

	/**
	 * Creates a macro of the specified macro type in this macro manager.
	 * 
	 * @param macroType
	 *            The macro type
	 * @param name
	 *            The name of the new macro
	 * @param description
	 *            The description of the new macro
	 * @param userMacro
	 *            Whether the macro is a user macro (otherwise a project macro)
	 * @return The new macro
	 */
	IGuiMacro createMacro(final MacroType macroType, final String name, final String description, final boolean userMacro);

	/**
	 * Returns the macro with the specified file name.
	 * 
	 * @param fileName
	 *            The requested name of the macro source file
	 * @param userMacro
	 *            Whether the macro is a user macro (otherwise a project macro)
	 * @return The macro with the specified name
	 */
	Optional<? extends IGuiMacro> getMacro(final String fileName, final boolean userMacro);

	/**
	 * Returns the names of all macros, without their extension.
	 * 
	 * @param macroType
	 *            The type of macro
	 * @param userMacro
	 *            Whether the macros are user macros (otherwise project macros)
	 * @return The names of all macros
	 */
	Set<String> getMacroNamesWithoutExtension(final MacroType macroType, final boolean userMacro);

	/**
	 * False while a script is active. run must only be called while this returns true.
	 */
	boolean isRunEnabled();

	/**
	 * Runs the specified macro.
	 * 
	 * @param macro
	 *            The macro to run
	 */
	void run(IGuiMacro macro);

}

/*
 * Carries the macro source and container that GuiMacro.read assigns to a macro being restored,
 * since GuiMacro.write stores only the description.
 */
package eu.zenladex.grapher.macros.internal;

import com.google.common.base.Preconditions;

import eu.zenladex.grapher.macros.AMacroSource;
import eu.zenladex.utils.serialize.ICmdUnpackerHelper;

/**
 * Helper for GuiMacro unpackers
 */
public class GuiMacroUnpackerHelper implements ICmdUnpackerHelper {

	private final AMacroSource macroSource;
	private final MacroContainer macroContainer;

	/**
	 * Both references are required; a null argument fails here with a NullPointerException.
	 */
	public GuiMacroUnpackerHelper(AMacroSource macroSource, MacroContainer macroContainer) {
		this.macroSource = Preconditions.checkNotNull(macroSource);
		this.macroContainer = Preconditions.checkNotNull(macroContainer);
	}

	public AMacroSource getMacroSource() {
		return macroSource;
	}

	public MacroContainer getMacroContainer() {
		return macroContainer;
	}
}

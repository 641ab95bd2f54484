/*
 * Wraps an existing label provider for a tree column, keeping its labels but taking tooltips for
 * macros from the macro description.
 */
package eu.zenladex.grapher.macros.utils;

import com.google.common.base.Strings;

import eu.zenladex.grapher.macros.IGuiMacro;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;

public class MacroTooltipLabelProvider extends TreeColumnViewerLabelProvider {

	public MacroTooltipLabelProvider(IBaseLabelProvider labelProvider) {
		super(labelProvider);
	}

	@Override
	public String getToolTipText(Object element) {
		if(element instanceof IGuiMacro){
			// An empty description becomes null, so no tooltip is shown instead of an empty one.
			return Strings.emptyToNull(((IGuiMacro)element).getDescription());
		}else{
			return super.getToolTipText(element);
		}
	}

}

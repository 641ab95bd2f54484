/*
 * Provides the JavaScript macro editor's hover by extending a Tern hover and building its two
 * information control creators lazily on first request. The hover creator wraps the presenter
 * creator, so requesting it first also builds and caches the presenter creator.
 */
package eu.zenladex.grapher.macros.javascript.editor;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.wst.jsdt.ui.text.java.hover.IJavaEditorTextHover;

import tern.eclipse.ide.ui.hover.TernHover;
import tern.eclipse.jface.text.HoverControlCreator;
import tern.eclipse.jface.text.PresenterControlCreator;

@SuppressWarnings({ "restriction" })
public class JavaScriptMacroEditorHover extends TernHover implements IJavaEditorTextHover {

	private IInformationControlCreator fHoverControlCreator = null;
	private IInformationControlCreator fPresenterControlCreator = null;
	
	@Override
	public IInformationControlCreator getHoverControlCreator() {
		if (fHoverControlCreator == null) {
			// Going through the getter rather than constructing a new presenter creator means the
			// hover and the presenter share one cached instance.
			fHoverControlCreator= new HoverControlCreator(getInformationPresenterControlCreator());
		}
		return fHoverControlCreator;
	}

	@Override
	public IInformationControlCreator getInformationPresenterControlCreator() {
		if (fPresenterControlCreator == null) {
			fPresenterControlCreator= new PresenterControlCreator();
		}
		return fPresenterControlCreator;
	}

}

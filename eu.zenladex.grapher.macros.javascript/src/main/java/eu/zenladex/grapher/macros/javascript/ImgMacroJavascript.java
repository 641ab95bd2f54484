/*
 * Gives the plug-in's icons, each looked up by its constant name in a shared JFace ImageRegistry.
 * The registry is taken from the application context under the key that ImageRegistryAddon
 * publishes it with. getPath supplies the bundle-relative path the addon uses to build each
 * descriptor, and getURI prefixes that path with the plug-in's platform URI.
 */
package eu.zenladex.grapher.macros.javascript;

import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public enum ImgMacroJavascript implements ImageProvider {
	
	JAVASCRIPT_LOGO("icons/jsLogo16.png");
	
	private String path; 
	
	ImgMacroJavascript(String path) {
		this.path = path;
	}
	
	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getURI() {
		return "platform:/plugin/eu.zenladex.grapher.macros.javascript/" + path;
	}

	@Override
	public Image getImage() {
		return getImageRegistry().get(name());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return getImageRegistry().getDescriptor(name());
	}
	
	private static ImageRegistry getImageRegistry() {
		try {
			// If the context holds no registry under this key, the error is reported and null is
			// returned.
			return ApplicationContextUtil.getContextObject("eu.zenladex.grapher.macros.javascript.imageregistry", ImageRegistry.class);
			
		} catch (ObjectNotFoundException e) {
			ErrorReport.report(e);
			return null;
		}
	}

}

/*
 * Maps each scripting icon to a path inside the scripting bundle and resolves it lazily through a
 * shared ImageRegistry looked up in the application context, where ImageRegistryAddon stores it
 * and fills it with one entry per constant, keyed by the constant's name.
 */
package eu.zenladex.grapher.scripting;

import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Icons used by the scripting plugin.
 */
public enum ImgScript implements ImageProvider {
	
	LOG_INFO("icons/scriptLogInfo.png"),
	LOG_WARN("icons/scriptLogWarn.png"),
	LOG_ERR("icons/scriptLogErr.png");
	
	
	/**
	 * Path relative to the bundle root; getURI and the addon's bundle.getEntry both use it.
	 */
	private String path;

	ImgScript(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String getURI() {
		return "platform:/plugin/eu.zenladex.grapher.scripting/" + path;
	}

	@Override
	public Image getImage() {
		// The key is name(), matching the key used by the addon's reg.put, so renaming a constant
		// renames its registry entry too.
		return getImageRegistry().get(name());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return getImageRegistry().getDescriptor(name());
	}
	
	/**
	 * The context key must stay identical to the one ImageRegistryAddon sets; on
	 * ObjectNotFoundException the error is reported and null is returned.
	 */
	private static ImageRegistry getImageRegistry() {
		try {
			return ApplicationContextUtil.getContextObject(
					"eu.zenladex.grapher.scripting.imageregistry", ImageRegistry.class);
		} catch (ObjectNotFoundException e) {
			ErrorReport.report(e);
			return null;
		}
	}

}

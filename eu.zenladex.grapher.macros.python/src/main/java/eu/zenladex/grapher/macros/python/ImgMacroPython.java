/*
 * Gives each Python-macro icon constant a bundle-relative path and a platform plugin URI. Its
 * image and descriptor are fetched from a shared JFace image registry, which is looked up in the
 * application context and keyed by the constant's name.
 */
package eu.zenladex.grapher.macros.python;

import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Enum of available images for Python macros.
 */
public enum ImgMacroPython implements ImageProvider {

	PYTHON_LOGO("icons/pythonLogo16.png");

	private String path;

	private ImgMacroPython(String path) {
		this.path = path;
	}

	@Override
	public String getPath() {
		return this.path;
	}

	@Override
	public String getURI() {
		// For PYTHON_LOGO this gives
		// "platform:/plugin/eu.zenladex.grapher.macros.python/icons/pythonLogo16.png".
		return "platform:/plugin/eu.zenladex.grapher.macros.python/" + this.path;
	}

	@Override
	public Image getImage() {
		// The lookup uses the constant name, such as "PYTHON_LOGO", not the path, so the registry
		// must hold an entry under that name.
		return getImageRegistry().get(this.name());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return getImageRegistry().getDescriptor(this.name());
	}

	private static ImageRegistry getImageRegistry() {
		try {
			return ApplicationContextUtil.getContextObject("eu.zenladex.grapher.macros.python.imageregistry", ImageRegistry.class);
		} catch (ObjectNotFoundException e) {
			ErrorReport.report(e);
			return null;
		}
	}
}

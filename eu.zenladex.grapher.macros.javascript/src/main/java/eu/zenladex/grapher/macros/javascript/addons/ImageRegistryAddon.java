/*
 * An E4 addon that owns the plug-in's image registry for the life of the application. On start it
 * creates a registry on the display and publishes it in the application context under the key
 * ImgMacroJavascript reads. It then registers one descriptor per enum constant, keyed by the
 * constant's name. On shutdown it injects the same registry by that key and disposes it.
 */
package eu.zenladex.grapher.macros.javascript.addons;

import eu.zenladex.grapher.macros.javascript.ImgMacroJavascript;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Named;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class ImageRegistryAddon {

	@PostConstruct
	void startAddon(IEclipseContext applicationContext, Display display) {
		ImageRegistry reg = new ImageRegistry(display);
		// The registry is published before it is filled. Lookups still see every entry, because
		// the context holds this same object.
		applicationContext.set("eu.zenladex.grapher.macros.javascript.imageregistry", reg);
		initializeImageRegistry(reg);
	}
	
	private static void initializeImageRegistry(ImageRegistry reg) {
		Bundle bundle = Platform.getBundle("eu.zenladex.grapher.macros.javascript");
		for (ImgMacroJavascript javascript : ImgMacroJavascript.values()) {
			reg.put(javascript.name(), createImageDescriptor(bundle, javascript.getPath()));
		}
		
	}
	
	private static ImageDescriptor createImageDescriptor(Bundle b, String path) {
		// Bundle.getEntry resolves the path relative to the bundle root.
		return ImageDescriptor.createFromURL(b.getEntry(path));
	}

	@PreDestroy
	void disposeAddon(@Named("eu.zenladex.grapher.macros.javascript.imageregistry") ImageRegistry registry) {
		registry.dispose();
	}
	
}

/*
 * At startup, builds the ImageRegistry that ImgScript reads, publishes it in the application
 * context under the shared key, and fills it with one descriptor per ImgScript constant. At
 * shutdown it disposes that same registry, which is injected back by that key.
 */
package eu.zenladex.grapher.scripting.addons;

import eu.zenladex.grapher.scripting.ImgScript;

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
		// The registry is bound to the display, which owns the images it creates.
		ImageRegistry reg = new ImageRegistry(display);
		// The same object is filled right after being published, so later lookups still see every
		// entry.
		applicationContext.set("eu.zenladex.grapher.scripting.imageregistry", reg);
		// populate the registry with the scripting images
		initializeImageRegistry(reg);
	}

	private static void initializeImageRegistry(ImageRegistry reg) {
		Bundle bundle = Platform.getBundle("eu.zenladex.grapher.scripting");
		for (ImgScript script : ImgScript.values()) {
			// For example, LOG_INFO is stored under the key "LOG_INFO" with the entry at
			// "icons/scriptLogInfo.png".
			reg.put(script.name(), createImageDescriptor(bundle, script.getPath()));
		}
	}

	private static ImageDescriptor createImageDescriptor(Bundle bundle, String path) {
		return ImageDescriptor.createFromURL(bundle.getEntry(path));
	}

	@PreDestroy
	void disposeAddon(@Named("eu.zenladex.grapher.scripting.imageregistry") ImageRegistry registry) {
		// Disposing releases the images the registry created from its descriptors.
		registry.dispose();
	}
}

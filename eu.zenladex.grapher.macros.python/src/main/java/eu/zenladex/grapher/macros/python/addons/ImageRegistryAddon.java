/*
 * Creates an image registry bound to the SWT display when the addon starts, publishes it in the
 * application context under the shared registry key, then fills it with one image per
 * ImgMacroPython constant, read from that constant's path inside this plugin's bundle. At
 * shutdown, the registry injected under that same key is disposed.
 */
package eu.zenladex.grapher.macros.python.addons;

import eu.zenladex.grapher.macros.python.ImgMacroPython;
import eu.zenladex.grapher.macros.python.internal.PluginConstants;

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

		final ImageRegistry reg = new ImageRegistry(display);
		applicationContext.set(PluginConstants.IMAGE_REGISTRY, reg);

		initializeImageRegistry(reg);
	}

	private static void initializeImageRegistry(ImageRegistry reg) {
		final Bundle bundle = Platform.getBundle(PluginConstants.PLUGIN_ID);

		for (ImgMacroPython python : ImgMacroPython.values()) {
			// Keys are the enum constant names, so a lookup by constant name finds these
			// descriptors.
			reg.put(python.name(),
					createImageDescriptor(bundle, python.getPath()));
		}
	}

	private static ImageDescriptor createImageDescriptor(final Bundle bundle,
			final String path) {
		return ImageDescriptor.createFromURL(bundle.getEntry(path));
	}

	@PreDestroy
	void disposeAddon(@Named(PluginConstants.IMAGE_REGISTRY) ImageRegistry registry) {
		registry.dispose();
	}

}

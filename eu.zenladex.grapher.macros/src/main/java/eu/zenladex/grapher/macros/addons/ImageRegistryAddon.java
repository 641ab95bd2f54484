/*
 * Builds a shared image registry when the application starts and disposes it when the application
 * closes. startAddon creates the registry on the display, publishes it in the application context
 * under a fixed key, then fills it with one descriptor per ImgMacro constant. disposeAddon
 * receives that same registry back through the key.
 */
package eu.zenladex.grapher.macros.addons;

import eu.zenladex.grapher.macros.ImgMacro;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Named;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * ImageRegistryAddon
 */
public class ImageRegistryAddon {

    private static void initializeImageRegistry(ImageRegistry reg) {
        Bundle bundle = Platform.getBundle("eu.zenladex.grapher.macros"); //$NON-NLS-1$
        for (ImgMacro image : ImgMacro.values()) {
            // Keys are the enum constant names, so callers look images up by ImgMacro name; each
            // path is resolved as an entry of this plugin's bundle.
            reg.put(image.name(), createImageDescriptor(bundle, image.getPath()));
        }
    }

    private static ImageDescriptor createImageDescriptor(Bundle bundle, String path) {
        return ImageDescriptor.createFromURL(bundle.getEntry(path));
    }

    /**
     * Create and start addon
     * @param applicationContext
     * @param display
     */
    @PostConstruct
    void startAddon(IEclipseContext applicationContext, Display display) {
        ImageRegistry reg = new ImageRegistry(display);
        // This key must match the @Named value in disposeAddon, or the registry cannot be injected
        // there for disposal.
        applicationContext.set("eu.zenladex.grapher.macros.imageregistry", reg); //$NON-NLS-1$
        initializeImageRegistry(reg);
    }

    /**
     * Disposed addon. Called when application is closing. It disposes the ImageRegistry
     * @param registry
     */
    @PreDestroy
    void disposeAddon(@Named("eu.zenladex.grapher.macros.imageregistry") ImageRegistry registry) { //$NON-NLS-1$
        registry.dispose();
    }
}

/*
 * Lists the plug-in's icon files and turns each into an SWT image through a shared JFace
 * ImageRegistry taken from the application context. getPath and getURI give the file's relative
 * and plug-in locations. getImage and getImageDescriptor look the entry up by the constant's
 * name(), so they find an image only if one was registered under that exact name.
 */
package eu.zenladex.grapher.macros;

import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Images of the macros plug-in.
 * 
 * @see ImageProvider
 *
 */
public enum ImgMacro implements ImageProvider {

	MACRO_CREATE("icons/addMacro16.png"), //$NON-NLS-1$
	MACRO_RENAME("icons/renameMacro16.png"), //$NON-NLS-1$
	MACRO_DELETE("icons/deleteMacro16.png"), //$NON-NLS-1$
	MACRO_FOLDER("icons/folderMacro16.png"), //$NON-NLS-1$
	MACRO_RUN("icons/runMacro16.png"), //$NON-NLS-1$
	MACRO_EDIT_INFO("icons/editMacroInfo16.png"), //$NON-NLS-1$

	CONSOLE_TERMINATE_RUN("icons/console/terminateRun16.png"), //$NON-NLS-1$
	CONSOLE_REMOVE_RUN("icons/console/removeRun16.png"), //$NON-NLS-1$
	CONSOLE_REMOVE_ALL_TERMINATED_RUNS("icons/console/removeAllTerminatedRuns16.png"), //$NON-NLS-1$
	;

	private String path;

	private ImgMacro(final String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getURI() {
		// Puts the plug-in's platform URI prefix in front of the relative icon path.
		return "platform:/plugin/eu.zenladex.grapher.macros/" + path; //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return getImageRegistry().get(name());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return getImageRegistry().getDescriptor(name());
	}

	/**
	 * Looks the registry up again on every call. If the context lookup fails, the error is
	 * reported and null is returned.
	 */
	private static ImageRegistry getImageRegistry() {
		ImageRegistry registry = null;
		try {
			registry = ApplicationContextUtil.getContextObject("eu.zenladex.grapher.macros.imageregistry", ImageRegistry.class);//$NON-NLS-1$
		} catch (ObjectNotFoundException e) {
			ErrorReport.report(e);
		}

		return registry;
	}
}

/*
 * Supports exposing the scripting API to JavaScript. Loading the class locates the bundled
 * js/api_wrap.js once. If that fails, the error is reported and the file constant stays null, so
 * users must check it before reading. Reserved identifiers share a fixed prefix and suffix to keep
 * them apart from names a script would choose.
 */
package eu.zenladex.grapher.scripting.javascript.internal;

import com.google.common.base.Strings;

import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.script.ScriptException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class WrappedApiUtils {

	// ---------------------------------------------------------------- PUBLIC CONSTANTS
	public static final String WRAP_FUNCTION = buildReservedIdentifier("wrap");
	public static final File API_WRAP_FILE;
	
	// ---------------------------------------------------------------- PRIVATE CONSTANTS
	private static final String API_PACKAGE_NAME = IScript.class.getPackage().getName();
	private static final String RESERVERD_IDENTIFIER_PREFIX = "__ic";
	private static final String RESERVERD_IDENTIFIER_POSTFIX = "__";
	
	// ---------------------------------------------------------------- STATIC INITIALIZER
	// locate the API wrapping script inside the plugin bundle
	static {
		Bundle bundle = Platform.getBundle(PluginConstants.PLUGIN_ID);
		URL url = FileLocator.find(bundle, new Path("js/api_wrap.js"), null);
		File file;
		try {
			// FileLocator.toFileURL turns the bundle-relative URL into a file: URL, extracting the
			// resource to disk if needed, and its path gives the File.
			file = new File(FileLocator.toFileURL(url).getPath());
		}
		catch (IOException e) {
			ErrorReport.report(e);
			file = null;
		}
		API_WRAP_FILE = file;
	}

	// ---------------------------------------------------------------- PRIVATE CONSTRUCTOR 
	private WrappedApiUtils() { }

	// ---------------------------------------------------------------- PUBLIC METHODS
	public static boolean isApiObject(Object object) {
		if (object != null) {
			final String objectPackageName = object.getClass().getPackage().getName();
			return objectPackageName.startsWith(API_PACKAGE_NAME);
		}
		return false;
	}
	
	public static boolean isJavaArray(Object object) {
		if (object != null) {
			return object.getClass().isArray();
		}
		return false;
	}

	public static void throwScriptException(String message, String fileName, int lineNumber) throws ScriptException {
		message = Strings.nullToEmpty(message);
		// Line numbers below -1 become -1, which ScriptException treats as unknown; for example -7
		// becomes -1 while 12 stays 12.
		lineNumber = Math.max(-1, lineNumber);
		
		throw new ScriptException(message, fileName, lineNumber);
	}

	public static final String buildReservedIdentifier(String identifier) {
		return new StringBuilder(RESERVERD_IDENTIFIER_PREFIX)
			.append(JavaUtils.capitalizeFirst(identifier))
			.append(RESERVERD_IDENTIFIER_POSTFIX)
			.toString();
	}

}

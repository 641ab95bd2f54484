/*
 * Ties a JavaScript macro file to how it is run, edited and set up as a project. doRun runs the
 * file through JavaScriptApiUtils with the caller's streams. Script errors go to the API's error
 * log, whether thrown directly or wrapped in a RuntimeException, and I/O errors go to the error
 * report. configureProject copies the bundled autocomplete definitions into the project folder,
 * then configures the project for ES5 with the module library added. The static block sets editor
 * preferences when the class loads, and setCustomEditorPreferences sets them again.
 */
package eu.zenladex.grapher.macros.javascript;

import com.google.common.collect.ImmutableList;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.MacroType;
import eu.zenladex.grapher.macros.javascript.editor.JavaScriptMacroEditor;
import eu.zenladex.grapher.macros.javascript.editor.JavaScriptMacroEditorInput;
import eu.zenladex.grapher.macros.utils.legacy.ALegacyMacroSource;
import eu.zenladex.grapher.macros.utils.legacy.editors.ALegacyMacroEditorInput;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.javascript.utils.JavaScriptApiUtils;
import eu.zenladex.gui.javascript.editor.AJavaScriptEditor;
import eu.zenladex.gui.javascript.utils.JavaScriptProjectUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.script.ScriptException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import tern.EcmaVersion;

public class JavaScriptSource extends ALegacyMacroSource {

	/**
	 * Matches files by the "*.js" pattern and shows them under this label with the JavaScript
	 * logo.
	 */
	public static final MacroType JAVASCRIPT_MACRO_TYPE = new MacroType("*.js", "JavaScript macros", ImgMacroJavascript.JAVASCRIPT_LOGO);

	private static final String AUTOCOMPLETE_MODULE_NAME = "zenlaDex";
	private static final String AUTOCOMPLETE_DIR = "autocomplete" + File.separator;
	
	/**
	 * Each entry is copied into the project root under its bare file name.
	 */
	private static final ImmutableList<String> AUTOCOMPLETE_FILES = ImmutableList.of(
		AUTOCOMPLETE_DIR + "zenlaDex.json",
		AUTOCOMPLETE_DIR + "ecma5.json"
	);	

	static {
		AJavaScriptEditor.setEditorPreferences();
	}

	public JavaScriptSource(File sourceFile) {
		super(JAVASCRIPT_MACRO_TYPE, sourceFile, JavaScriptMacroEditor.ID);
	}

	@Override
	protected void doRun(IScript api, InputStream in, OutputStream out, OutputStream err) {
		try {
			JavaScriptApiUtils.runScript(api, getSourceFile(), in, out, err);
		} catch (IOException e) {
			ErrorReport.report(e);
		} catch (ScriptException e) {
			logScriptError(api, e);
		} catch (RuntimeException e) {
			// Only a ScriptException cause is unwrapped and logged. Any other runtime exception is
			// rethrown unchanged.
			Throwable cause = e.getCause();
			if (cause instanceof ScriptException) {
				logScriptError(api, (ScriptException) cause);
			} else {
				throw e;
			}
		}
	}

	@Override
	protected void configureProject(IProject p) throws CoreException {
		// A failed copy is reported per file and does not stop the project configuration that
		// follows.
		copyAutocompleteFiles(p);
		JavaScriptProjectUtils.configure(p, EcmaVersion.ES5, ternProject -> ternProject.addLib(AUTOCOMPLETE_MODULE_NAME));
	}

	@Override
	protected void beforeDelete(IProject p) {
		JavaScriptProjectUtils.beforeDelete(p);
	}
	
	@Override
	protected ALegacyMacroEditorInput<?> createEditorInput(IGuiMacro m) {
		return new JavaScriptMacroEditorInput(m);
	}

	@Override
	protected void setCustomEditorPreferences() {
		AJavaScriptEditor.setEditorPreferences();
	}
	
	private static void logScriptError(IScript api, ScriptException error) {
		// Only the exception message reaches the script log, not its stack trace.
		api.logError(error.getMessage());
	}
	
	private static void copyAutocompleteFiles(IProject targetProject) {
		File projectDir = targetProject.getLocation().toFile();
		Bundle bundle = Platform.getBundle("eu.zenladex.grapher.macros.javascript");
		for (String filePath : AUTOCOMPLETE_FILES) {
			URL url = FileLocator.find(bundle, new Path(filePath), null);
			try {
				// FileLocator.toFileURL gives a file-system URL for the bundle entry, extracting
				// it first if the bundle is packed.
				File resolved = new File(FileLocator.toFileURL(url).getPath());
				// The directory part is dropped. For example, "autocomplete/ecma5.json" becomes
				// ecma5.json directly inside the project directory.
				File target = new File(projectDir, resolved.getName());
				FileUtils.copyFile(resolved, target);
			} catch (IOException e) {
				ErrorReport.report(e);
			}
		}
	}
	
}

/*
 * Runs Python macro files through Jython and sets up PyDev editing support for them. A static
 * initializer runs once, when the class is first loaded. It finds the Jython jar and reuses or
 * registers a PyDev interpreter with a fixed name for that jar. It makes sure the bundled
 * autocomplete directory is attached, derives the project nature version, applies the PyDev
 * preferences and starts a completion shell. Each instance runs its file through PythonApiUtils
 * and sends Python errors to the script API's error log. Projects get a PyDev nature bound to the
 * same interpreter name.
 */
package eu.zenladex.grapher.macros.python;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.MacroType;
import eu.zenladex.grapher.macros.python.editor.PythonMacroEditorInput;
import eu.zenladex.grapher.macros.utils.legacy.ALegacyMacroSource;
import eu.zenladex.grapher.macros.utils.legacy.editors.ALegacyMacroEditorInput;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.python.utils.PythonApiUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.LambdaUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyTraceback;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.IInterpreterManager;
import org.python.pydev.core.IPythonNature;
import org.python.pydev.editor.codecompletion.shell.AbstractShell;
import org.python.pydev.jython.JythonPlugin;
import org.python.pydev.plugin.PydevPlugin;
import org.python.pydev.plugin.nature.PythonNature;
import org.python.pydev.plugin.nature.SystemPythonNature;
import org.python.pydev.shared_ui.SharedUiPlugin;
import org.python.pydev.ui.pythonpathconf.InterpreterInfo;

/**
 * Python macro script source implementation.
 */
public class PythonSource extends ALegacyMacroSource {

	public static final MacroType PYTHON_MACRO_TYPE = new MacroType("*.py", "Python macros", ImgMacroPython.PYTHON_LOGO);

	private static final String PROJECT_INTERPRETER_NAME = "zenladex_macro_jython_interpreter";
	private static final String PROJECT_NATURE_VERSION;
	private static final String PROJECT_DIR_PYTHONPATH = "/${PROJECT_DIR_NAME}";
	private static final String AUTOCOMPLETE_FILE = "autocomplete/zenladex.pypredef"; //$NON-NLS-1$

	static {
		String jarPath;
		try {
			// The jar inside PyDev's Jython bundle is tried first; any exception falls back to the
			// path that the other Jython plugin reports.
			jarPath = JythonPlugin.getBundleInfo().getRelativePath(new Path("jython.jar")).getAbsolutePath();
		} catch (Exception e) {
			ErrorReport.report(e);
			jarPath = org.jython.JythonPlugin.getJythonPath();
		}
		final String jythonJar = jarPath;
		final IInterpreterManager interpreterManager = PydevPlugin.getJythonInterpreterManager();
		final String autoCompleteDir = getAutocompleteDirPath();
		// An existing interpreter is reused only if both its name matches and its jar resolves to
		// the same absolute path as the chosen jar.
		final InterpreterInfo interpreter = Arrays.stream(interpreterManager.getInterpreterInfos())
			.flatMap(LambdaUtils.instanceOf(InterpreterInfo.class))
			.filter(i -> PROJECT_INTERPRETER_NAME.equals(i.getName()))
			.filter(i -> {
				final File jarFile = new File(jythonJar);
				final File interpreterJarFile = new File(i.getExecutableOrJar());
				return jarFile.getAbsolutePath().equals(interpreterJarFile.getAbsolutePath());
				})
			.findFirst()
			.orElseGet(() -> {
				// The new interpreter is created for the chosen jar, given the fixed name and the
				// predefined completions directory, and its module list is saved.
				final InterpreterInfo newInterpreter = (InterpreterInfo) interpreterManager.createInterpreterInfo(jythonJar, new NullProgressMonitor(), false);
				newInterpreter.setName(PROJECT_INTERPRETER_NAME);
				newInterpreter.addPredefinedCompletionsPath(autoCompleteDir);
				newInterpreter.restorePythonpath(null);
				newInterpreter.getModulesManager().save();
				// Every entry with the fixed name is dropped before the new one is appended, so an
				// interpreter pointing at a different jar is replaced and not duplicated.
				final IInterpreterInfo[] infos = Stream.concat(Arrays.stream(interpreterManager.getInterpreterInfos())
						.filter(info ->!PROJECT_INTERPRETER_NAME.equals(info.getName())), Stream.of(newInterpreter))
					.toArray(IInterpreterInfo[]::new);
				interpreterManager.setInfos(infos, null, null);
				return newInterpreter;
			});
		// A reused interpreter may lack the current autocomplete directory, for example when the
		// bundle now sits at another location, so it is added and the interpreter list is stored
		// again.
		boolean autocompleteDirFound = interpreter.getPredefinedCompletionsPath().stream().filter(p -> p != null)
				.anyMatch(dir -> dir.equals(autoCompleteDir));
		if (!autocompleteDirFound) {
			interpreter.addPredefinedCompletionsPath(autoCompleteDir);
			interpreterManager.setInfos(interpreterManager.getInterpreterInfos(), null, null);
		}
		// Interpreter version "2.7" becomes the field name "JYTHON_VERSION_2_7", which is then
		// read reflectively from IPythonNature.
		PROJECT_NATURE_VERSION = getProjectNatureVersion("JYTHON_VERSION_" + interpreter.getVersion().replace('.', '_'));

		setPyDevPreferences();

		try {
			// Starts the PyDev server shell under the first shell id; a failure is only reported
			// and does not stop class loading.
			AbstractShell.getServerShell(new SystemPythonNature(interpreterManager, interpreter),
					AbstractShell.getAllShellIds()[0]);
		} catch (Exception e) {
			ErrorReport.report(e);
		}
	}

	public PythonSource(File sourceFile) {
		// The last argument names the editor used to open these macros.
		super(PYTHON_MACRO_TYPE, sourceFile, "eu.zenladex.grapher.macros.python.editor");
	}

	@Override
	protected void doRun(IScript api, InputStream stdin, OutputStream stdout, OutputStream stderr) {
		try {
			PythonApiUtils.runScript(
							api, getSourceFile(),
							stdin, stdout, stderr);
		} catch (IOException e) {
			ErrorReport.report(e);
		} catch (PyException e) {
			// An interruption reaches here as a PyException whose cause is
			// ScriptInterruptedException; it is treated as a normal stop and not logged.
			if (!(e.getCause() instanceof ScriptInterruptedException))
				logScriptError(api, e);
		}
	}

	@Override
	protected void configureProject(IProject project) throws CoreException {
		// The pythonpath "/${PROJECT_DIR_NAME}" places the project root on the source path, and
		// the interpreter is chosen by the name registered in the static block.
		PythonNature.addNature(project, null, PROJECT_NATURE_VERSION,
				PROJECT_DIR_PYTHONPATH, null, PROJECT_INTERPRETER_NAME, null);
	}

	@Override
	protected ALegacyMacroEditorInput<?> createEditorInput(IGuiMacro macro) {
		return new PythonMacroEditorInput(macro);
	}

	@Override
	protected void setCustomEditorPreferences() {
		setPyDevPreferences();
	}

	private static void logScriptError(IScript api, PyException error) {
		final String message = (error.traceback != null ? formatTraceback(error.traceback) + ": " : "")
				+ Py.formatException(error.type, error.value);
		api.logError(message);
	}

	private static String formatTraceback(PyTraceback traceBack) {
		if (traceBack.tb_frame != null && traceBack.tb_frame.f_code != null)
			return String.format("File \"%.500s\", line %d", traceBack.tb_frame.f_code.co_filename, traceBack.tb_lineno);
		else
			return "(no code object) at line " + traceBack.tb_lineno;
	}

	private static String getProjectNatureVersion(String versionFieldName) {
		try {
			final Field field = IPythonNature.class.getField(versionFieldName);
			// The field is static, so a null receiver is passed, and its value is expected to be a
			// String.
			return (String) field.get(null);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			ErrorReport.report(e);
			return "jython 2.6";
		}
	}

	/**
	 * Returns the directory that contains the .pypredef file, which is the form PyDev takes for
	 * predefined completions. FileLocator.toFileURL gives a file-system location even for a packed
	 * bundle; on IOException the result is null.
	 */
	private static final String getAutocompleteDirPath() {
		final Bundle bundle = Platform.getBundle("eu.zenladex.grapher.macros.python");
		final IPath path = new Path(AUTOCOMPLETE_FILE);
		final URL url = FileLocator.find(bundle, path, null);
		try {
			final URL fileUrl = FileLocator.toFileURL(url);
			return new File(fileUrl.getPath()).getParent();
		} catch (IOException e) {
			ErrorReport.report(e);
		}
		return null;
	}

	private static void setPyDevPreferences() {
		// These settings are also applied each time custom editor preferences are set, because
		// setCustomEditorPreferences calls this method again.
		System.setProperty("pydev.funding.hide", "1");
		PydevPlugin.getDefault().getPreferenceStore().setValue("CHECK_PREFERRED_PYDEV_SETTINGS", false);
		PydevPlugin.getDefault().getPreferenceStore().setValue("TITLE_EDITOR_SHOW_EXTENSION", true);
		// now, do the editor customization.
		SharedUiPlugin.getDefault().getPreferenceStore().setValue("USE_MINIMAP", false);
		SharedUiPlugin.getDefault().getPreferenceStore().setValue("SHOW_VERTICAL_SCROLLBAR", true);
		SharedUiPlugin.getDefault().getPreferenceStore().setValue("SHOW_HORIZONTAL_SCROLLBAR", true);
	}

}

// Stand-in for the ZenlaDex platform's Tern project utilities (Tern is a host program, not served): writes the
// project's .tern-project file (ECMAScript version and libraries) that Tern reads.
package eu.zenladex.gui.javascript.utils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.WriterConfig;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import tern.EcmaVersion;

public final class JavaScriptProjectUtils {

  private JavaScriptProjectUtils() {
  }

  public static void configure(IProject project, EcmaVersion version, Consumer<TernProjectLike> configurer)
      throws CoreException {
    TernProjectLike ternProject = new TernProjectLike();
    configurer.accept(ternProject);
    String json = new JsonObject().add("ecmaVersion", version.getVersion()).add("libs", ternProject.libs)
        .toString(WriterConfig.PRETTY_PRINT);
    project.getFile(".tern-project").write(json.getBytes(StandardCharsets.UTF_8), true, false, false, null);
  }

  public static void beforeDelete(IProject project) {
    // No Tern server runs for the project here
  }

  /** The Tern project being configured. */
  public static final class TernProjectLike {

    private final JsonArray libs = new JsonArray();

    public void addLib(String lib) {
      libs.add(lib);
    }

  }

}

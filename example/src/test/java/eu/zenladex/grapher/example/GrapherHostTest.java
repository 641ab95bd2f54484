/*
 * Checks what the host sets up at start: the macro types read from the registry, and that without
 * a licence the grapher block cannot be built and adds no perspective.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Throwables;

import eu.zenladex.grapher.GrapherBlock;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.MacroType;
import eu.zenladex.gui.project.IGuiBlock;
import eu.zenladex.utils.exceptions.LicenseException;

import java.util.stream.Collectors;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.InjectionException;
import org.junit.jupiter.api.Test;

class GrapherHostTest extends HostTestSupport {

  @Test
  void bothMacroTypesAreLoadedFromTheRegistry() {
    // The extensions are sorted, so the check does not depend on registry order.
    assertEquals("[.js, .py]", context.get(IMacroManager.class).getMacroTypes().stream()
        .map(MacroType::getFileExtension).sorted().collect(Collectors.toList()).toString());
  }

  @Test
  void grapherBlockIsRefusedWithoutLicence() {
    InjectionException e = org.junit.jupiter.api.Assertions.assertThrows(InjectionException.class,
        () -> ContextInjectionFactory.make(GrapherBlock.class, context));
    // Injection wraps the failure, so the root cause is unwrapped to reach the LicenseException.
    Throwable cause = Throwables.getRootCause(e);
    assertTrue(cause instanceof LicenseException);
    assertEquals("No license available", cause.getMessage());
    IGuiBlock.Impl gui = (IGuiBlock.Impl) context.get(IGuiBlock.class);
    // Neither the grapher perspective id nor the value 1000 is registered.
    assertFalse(gui.getPerspectives().containsKey("eu.zenladex.grapher.perspective"));
    assertFalse(gui.getPerspectives().containsValue(1000));
  }
}

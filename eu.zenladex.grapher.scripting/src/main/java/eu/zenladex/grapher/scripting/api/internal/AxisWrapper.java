/*
 * Exposes a chart axis to scripts by wrapping its AxisProperties. Each public method first checks
 * the script manager's interrupt flag; if it is set, the method logs the interrupt and rethrows
 * ScriptInterruptedException so the running script stops. Reads go straight to the properties.
 * Changes run on the SWT display thread through syncExec, and any exception raised there is
 * carried back in an AtomicReference and rethrown on the calling thread. Methods that catch
 * general exceptions log them under a method tag and answer with a neutral value: the receiver
 * from setters, null or an empty array from getters.
 */
package eu.zenladex.grapher.scripting.api.internal;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import eu.zenladex.grapher.scripting.api.Axis;
import eu.zenladex.grapher.scripting.api.Chart;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.grapher.scripting.utils.ScriptingUtils;
import eu.zenladex.gui.plot.axis.AxisProperties;
import eu.zenladex.gui.utils.SwtUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

public class AxisWrapper extends AWrapper<AxisProperties> implements Axis {
  
  /**
   * Both the owning Chart and the axis name come from the injection context, so the context that
   * makes this wrapper must hold them.
   */
  @Inject
  private Chart chart;
  
  /**
   * Injected by type String, so the context must hold exactly the String meant as this axis name.
   */
  @Inject
  private String name;

  @Inject
  AxisWrapper(AxisProperties realObject) {
    super(realObject);
  }
  
  @Override
  public String getName() {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      return name;
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    }
  }
  
  @Override
  public String getLabel() {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      // The label is the axis name stored in AxisProperties, which is separate from the name field
      // returned by getName.
      return getReal().getAxisName();
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    }
  }
  
  @Override
  public Axis setLabel(String label) {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      AxisProperties realAxis = getReal();
      
      // Holds an exception raised inside the display-thread runnable, so it can be wrapped and
      // rethrown here and reach the same catch that logs it.
      AtomicReference<Exception> guiException = new AtomicReference<Exception>();
      SwtUtils.getDisplay().syncExec(() -> {
        try {
          realAxis.setAxisName(label);
        } catch (Exception e) {
          guiException.set(e);
        }
      });
      // Rethrown so the outer catch logs it; the method still returns the receiver, so a script
      // sees no error value.
      if (guiException.get() != null)
        throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
      return this;
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    } catch (Exception e) {
      logger.logError("Axis::setLabel", e.getMessage());
      return this;
    }
  }
  
  @Override
  public Chart getChart() {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      return chart;
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    }
  }
  
  @Override
  public Object getMin() {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      return getReal().getScaleMin();
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    }
  }
  
  @Override
  public Object getMax() {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      return getReal().getScaleMax();
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    }
  }
  
  @Override
  public Axis setRange(Object min, Object max) {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      AxisProperties realAxis = getReal();
      // Both bounds must be Number instances: Integer 0 and Double 10.5 pass and become 0.0 and
      // 10.5, while a String bound is rejected and logged. A null bound throws
      // NullPointerException at getClass, which the outer catch logs the same way.
      if (!(Number.class.isAssignableFrom(min.getClass()) 
          && Number.class.isAssignableFrom(max.getClass())))
        throw new Exception("Unable to set range for axis '" + realAxis.getAxisName()
            + "': numeric values expected as input");
      // Converted before the UI call, so the lambda captures final primitives.
      final double doubleMin = ((Number) min).doubleValue();
      final double doubleMax = ((Number) max).doubleValue();
      
      AtomicReference<Exception> guiException = new AtomicReference<Exception>();
      SwtUtils.getDisplay().syncExec(() -> {
        try {
          // All three property changes run inside one syncExec on the display thread, in this
          // order.
          realAxis.setScaleAuto(true);
          realAxis.setScaleMin(doubleMin);
          realAxis.setScaleMax(doubleMax);
        } catch (Exception e) {
          guiException.set(e);
        }
      });
      if (guiException.get() != null)
        throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
      return this;
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    } catch (Exception e) {
      logger.logError("Axis::setRange", e.getMessage());
      return this;
    }
  }
  
  @Override
  public String[] listScalarProperties() {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      AxisProperties properties = getReal();
      // Names come from ScriptingUtils.listProperties and are sorted, so scripts get an
      // alphabetical list; any failure gives an empty array, never null.
      String[] props = Iterables.toArray(ScriptingUtils.listProperties(properties), String.class);
      Arrays.sort(props);
      return props;
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    } catch (Exception e) {
      logger.logError("Axis::listScalarProperties", e.getMessage());
      return new String[0];
    }
  }
  
  @Override
  public Object getScalarProperty(String name) {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      AxisProperties properties = getReal();
      try {
        // A missing getter shows up as NoSuchMethodException and becomes a readable message. Null
        // is also the failure result, so a property whose value is null looks the same to the
        // script.
        return ScriptingUtils.getPropertyValue(properties, name);
      } catch (NoSuchMethodException e) {
        throw new Exception("The axis has not the property '" + name + "'");
      }
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    } catch (Exception e) {
      logger.logError("Axis::getScalarProperty", e.getMessage());
      return null;
    }
  }
  
  @Override
  public Axis setScalarProperty(String name, Object value) {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      AxisProperties properties = getReal();
      AtomicReference<Exception> guiException = new AtomicReference<Exception>();
      SwtUtils.getDisplay().syncExec(() -> {
        try {
          // NoSuchMethodException gets a message naming the property; any other exception is
          // wrapped here, which is why it is rethrown as is below.
          ScriptingUtils.setPropertyValue(properties, name, value);
        } catch (NoSuchMethodException e) {
          guiException.set(new Exception("The axis has not the property '" + name
              + "' or the parameter type is incorrect"));
        } catch (Exception e) {
          guiException.set(new Exception(ScriptLogger.LoggingUtils.wrap(e)));
        }
      });
      if (guiException.get() != null)
        throw guiException.get();
      return this;
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    } catch (Exception e) {
      logger.logError("Axis::setScalarProperty", e.getMessage());
      return this;
    }
  }
  
  @Override
  protected String toStringInner() {
    AxisProperties real = getReal();
    return String.format("Axis %s in '%s': %s (%f, %f)",
        name, // name
        chart.getName(), // chart name
        Strings.isNullOrEmpty(real.getAxisName()) ? "" : real.getAxisName(), // label 
        real.getScaleMin(), // min
        real.getScaleMax()); // max
  }
}

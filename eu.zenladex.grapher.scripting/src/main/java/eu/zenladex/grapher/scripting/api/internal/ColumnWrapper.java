/*
 * Exposes one table column to scripts by wrapping its IColumn together with the Table wrapper it
 * belongs to. Reads check the script interrupt flag first and then go to the column. convert maps
 * a kind name to a Java class and has the underlying table convert the column on the SWT display
 * thread. It then builds a new ColumnWrapper for the result through Eclipse context injection,
 * using this wrapper's context as the parent and keeping the same Table.
 */
package eu.zenladex.grapher.scripting.api.internal;

import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITableDynamic;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class ColumnWrapper extends AWrapper<IColumn> implements Column {
  
  /**
   * convert casts this to TableWrapper; any other Table implementation makes convert log a
   * ClassCastException and return null.
   */
  @Inject
  private Table table;

  @Inject
  public ColumnWrapper(IColumn realColumn) {
    super(realColumn);
  }
  
  @Override
  public String getName() {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      return getColumnName();
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    }
  }

  @Override
  public Table getTable() {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      return table;
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    }
  }

  @Override
  public String getKind() {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      // Gives the simple name of the column's value class, e.g. Double or Date, which matches the
      // names convert accepts once case is ignored.
      return getReal().getKind().getSimpleName();
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    }
  }
  
  @Override
  public Column convert(String kind) {
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      TableWrapper wrapper = (TableWrapper) table;
      ITableDynamic realTable = wrapper.getReal();
      Class<?> clazz = null;
      // Matching ignores case, so "Double" and "double" both select Double.class. A null kind
      // throws NullPointerException, which is logged and returns null.
      switch (kind.toLowerCase()) {
        case "double":
          clazz = Double.class;
          break;
        case "integer":
          clazz = Integer.class;
          break;
        case "boolean":
          clazz = Boolean.class;
          break;
        case "string":
          clazz = String.class;
          break;
        case "date":
          clazz = Date.class;
          break;
        case "time":
          clazz = Time.class;
          break;
        default:
          throw new Exception("Unable to convert column '" + getName() + " from '" + getKind()
              + "' to '" + kind + "'. Kind '" + kind + "' is not one of the API supported ones");
      }
      // convert this column
      IColumn realColumn = getReal();
      // Copied into an effectively final variable because the switch reassigns clazz, and the
      // lambda cannot capture a reassigned variable.
      Class<?> realClazz = clazz;
      AtomicReference<Exception> guiException = new AtomicReference<Exception>();
      // Carries the converted column out of the display-thread runnable.
      AtomicReference<IColumn> guiObject = new AtomicReference<IColumn>();
      SwtUtils.getDisplay().syncExec(() -> {
        try {
          @SuppressWarnings("unchecked")
          IColumn<?> convertedColumn = realTable.convert(realColumn, realClazz);
          guiObject.set(convertedColumn);
        } catch (Exception e) {
          guiException.set(e);
        }
      });
      if (guiException.get() != null)
        throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
      // make a new context to instantiate the wrapper
      IEclipseContext localContext = EclipseContextFactory.create();
      localContext.set(Table.class, table);
      localContext.set(IColumn.class, guiObject.get());
        
      // and instantiate it
      ColumnWrapper columnWrapper = ContextInjectionFactory.make(ColumnWrapper.class, context, localContext);
      // Disposed once make has injected the new wrapper.
      localContext.dispose();
      // return it
      return columnWrapper;
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    } catch (Exception e) {
      logger.logError("Column::convert", e.getMessage());
      // Null tells the script the conversion failed; the reason is only in the log.
      return null;
    }
  }

  /**
   * Reads the name without the interrupt check that getName makes.
   */
  String getColumnName() {
    return getReal().getName();
  }
  
  @Override
  protected String toStringInner() {
    IColumn real = getReal();
    return String.format("Column '%s' (%s) in '%s'",
        real.getName(),
        real.getKind().getSimpleName(),
        table.getName());
  }
  
}

/*
 * Reads, writes and lists scripting properties on plain Java objects through reflection. For a
 * read or write, the API name is first reduced through the property hierarchy and then turned by
 * PropertiesMapper into candidate inner names, and each candidate is tried in turn against get/is
 * or set accessors, with values passing through TypesMapper. Listing works the other way: it
 * collects public getter names, keeps the exposable ones, turns each into API names, and keeps
 * only those a probe read resolves. Returned columns, alone or inside arrays, are wrapped in
 * Column and Table wrappers built by Eclipse context injection. All members are static and share
 * no mutable state.
 */
package eu.zenladex.grapher.scripting.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.api.internal.AWrapper;
import eu.zenladex.grapher.scripting.api.internal.ColumnWrapper;
import eu.zenladex.grapher.scripting.api.internal.TableWrapper;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITableDynamic;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Generic utils to set and get properties, and convert types.
 * <p>
 * This is central to the work of scripting API :D a bit rough :S
 * <p>
 * The following maps and sets are most relevant:
 * <p>• the {@link PropertiesMapper#conversionMap}, allows to map "technical" property names 
 * in the java code and the "high level" property exposed in the API.
 * <p>• the {@link PropertiesMapper#exclusionSet} tells what properties must be excluded from the API.
 * <p> press F3 on any of those fields to see what they do...
 * 
 **/
public class ScriptingUtils {
	
	private ScriptingUtils() {};

	/**
	 * Candidates come from the conversion map first, then from the camel-cased join of the dotted
	 * parts. For example, "label.font.size" reduces to "label.font", which gives "fontName" and
	 * then "labelFont". The first candidate whose conversion and setter both succeed wins.
	 * NoSuchMethodException or IllegalArgumentException only moves on to the next candidate.
	 */
	public static final void setPropertyValue(Object obj, String prop, Object value) throws NoSuchMethodException {
		if (obj == null) throw new IllegalStateException("Null object");
		try {
			String reducedProp = PropertiesMapper.reduceHierarchy(prop);
			ImmutableList<String> innerProps = PropertiesMapper.api2inner(reducedProp);
			for (String innerProp : innerProps) {
				try {
					// The original, unreduced prop is handed to TypesMapper, so conversion can
					// still tell hierarchy leaves such as "font.size" and "font.style" apart.
					Object innerValue = TypesMapper.api2inner(value, obj, prop, innerProp);
					set(obj, innerProp, innerValue);
					return;
				} catch (NoSuchMethodException | IllegalArgumentException e) {}
			}
			// Reached only when every candidate failed. The exception carries no message.
			throw new NoSuchMethodException();
		} catch (InvocationTargetException e ) {
			throw new IllegalStateException("Internal error in property '"+prop+"': "+e.getMessage() );
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Illegal access to property '"+prop+"'" );
		} catch (SecurityException e) {
			throw new IllegalStateException("Cannot access property '"+prop+"' for security violation" );
		}
	}
	
	/**
	 * Mirrors setPropertyValue: the first candidate with a get/is accessor is read and its result
	 * converted. list() also calls this as a probe, so a name is listed only if it resolves here.
	 */
	public static final Object getPropertyValue(Object obj, String prop) throws NoSuchMethodException {
		if (obj == null) throw new IllegalStateException("Null object");
		try {
			String reducedProp = PropertiesMapper.reduceHierarchy(prop);
			ImmutableList<String> innerProps = PropertiesMapper.api2inner(reducedProp);
			for (String innerProp : innerProps) {
				try {
					Object innerObj = get(obj, innerProp);
					return TypesMapper.inner2api(innerObj, obj, prop, innerProp);
				} catch (NoSuchMethodException | IllegalArgumentException e) {}
			}
			throw new NoSuchMethodException();
		} catch (InvocationTargetException e ) {
			throw new IllegalStateException("Internal error in property '"+prop+"': "+e.getMessage() );
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Illegal access to property '"+prop+"'" );
		} catch (SecurityException e) {
			throw new IllegalStateException("Cannot access property '"+prop+"' for security violation" );
		}
	}
	
	/**
	 * prop must already be an inner name such as "fontName"; no mapping, hierarchy reduction or
	 * type conversion is applied.
	 */
	public static final Object getInternalValue(Object obj, String prop) throws Exception {
		return get(obj, prop);
	}

	public static final Iterable<String> listProperties(Object obj) {
		if (obj == null) throw new IllegalStateException("Null object");
		Class<? extends Object> c = obj.getClass();
		try {
			// Setters and other methods pass this filter too. list() later keeps only get/is
			// names. Getters returning model objects or arrays are left out here.
			Set<Method> methods = Stream.of( c.getMethods() )
				.filter(m -> !IModelObject.class.isAssignableFrom(m.getReturnType()) )
				.filter(m -> !m.getReturnType().isArray())
			.collect(Collectors.toSet());
			return list(obj, methods);
		} catch (SecurityException e) {
			throw new IllegalStateException("Cannot access properties for security violation" );
		}
	}
	
	public static final Iterable<String> listArrayProperties(Object obj) {
		if (obj == null) throw new IllegalStateException("Null object");
		Class<? extends Object> c = obj.getClass();
		try {
			// Same as listProperties, but keeps only array-returning methods.
			Set<Method> methods = Stream.of( c.getMethods() )
				.filter(m -> !IModelObject.class.isAssignableFrom(m.getReturnType()) )
				.filter(m -> m.getReturnType().isArray())
			.collect(Collectors.toSet());
			return list(obj, methods);
		} catch (SecurityException e) {
			throw new IllegalStateException("Cannot access properties for security violation" );
		}
	}
	
	private static final Iterable<String> list(Object obj, Set<Method> methods) {
		Class<? extends Object> c = obj.getClass();
		// Strips the accessor prefix and lowercases the first letter, so "getFontName" becomes
		// "fontName" and "isVisible" becomes "visible". Names rejected by isExposable, globally or
		// for this runtime class, are dropped.
		Set<String> innerProps = methods.stream()
			.map(m -> m.getName())
			.filter(n -> n.startsWith("get") || n.startsWith("is"))
			.map(n -> {
				if (n.startsWith("get")) return n.substring(3);
				if (n.startsWith("is")) return n.substring(2);
				return n;})
			.map(n -> JavaUtils.decapitalizeFirst(n) )
			.filter(n -> PropertiesMapper.isExposable(c, n) )
			.distinct()
		.collect(Collectors.toSet());
		ImmutableSet.Builder<String> properties = ImmutableSet.builder();
		for (String innerProp : innerProps) { 
			// For "fontName" the candidates are "label.font" from the conversion map, then
			// "font.name" from splitting the camel case.
			Iterable<String> apiProps = PropertiesMapper.inner2api(innerProp);
			for (String apiProp : apiProps) {
				try {
					// A parent name expands to its leaves, so "label.font" gives "label.font.size"
					// and "label.font.style". Each leaf is probed, and a probe that fails throws
					// before the leaf is added.
					Iterable<String> hierarchyProps = PropertiesMapper.splitHierarchy(apiProp);
					for (String hierarchyProp : hierarchyProps) {
						getPropertyValue(obj, hierarchyProp);
						properties.add(hierarchyProp);
					}
					// Stops after the first candidate that worked, so one inner property is listed
					// under a single API spelling, e.g. not under both "label.font" and
					// "font.name".
					break;
				} catch (NoSuchMethodException e) {}
			}
		}
		return properties.build();
	}

	/**
	 * Picks the setter's parameter type from the value's runtime class, and value must not be
	 * null. Class.getMethod matches parameter types exactly, which is why each plausible type is
	 * tried explicitly.
	 */
	private static void set(Object obj, String prop, Object value)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

		Class<? extends Object> c = obj.getClass();
		Class<?> valueType = value.getClass();
		// Numbers try int, Integer, double, Double and Number in that order. A Double 2.7
		// therefore reaches a setX(int) as 2 when such a setter exists, before any double overload
		// is considered.
		if (Number.class.isAssignableFrom(valueType)) {		// number
			try {
				int intValue = ((Number) value).intValue();
				Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), int.class);
				m.invoke(obj, intValue);
			} catch (NoSuchMethodException e) {
				try {
					Integer intValue = ((Number) value).intValue();
					Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), Integer.class);
					m.invoke(obj, intValue);
				} catch (NoSuchMethodException e1) {
					try {
						double doubleValue = ((Number) value).doubleValue();
						Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), double.class);
						m.invoke(obj, doubleValue);
					} catch (NoSuchMethodException e2) {
						try {
							Double doubleValue = ((Number) value).doubleValue();
							Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), Double.class);
							m.invoke(obj, doubleValue);
						} catch (NoSuchMethodException e3) {
							try {
								Number numberValue = (Number) value;
								Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), Number.class);
								m.invoke(obj, numberValue);
							} catch (NoSuchMethodException e4) {
								throw e4;
							}
						}
					}
				}
			}
		} else // boolean
		if (Boolean.class.isAssignableFrom(valueType)) {
			try {
				boolean boolValue = (Boolean) value;
				Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), boolean.class);
				m.invoke(obj, boolValue);
			} catch (NoSuchMethodException e) {
				try {
					Boolean boolValue = ((Boolean) value).booleanValue();
					Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), Boolean.class);
					m.invoke(obj, boolValue);
				} catch (NoSuchMethodException ee) {
					throw ee;
				}
			}
		} else // wrapped columns (potentially)
		if (AWrapper.class.isAssignableFrom(value.getClass()) ) {
			try {
				// Script-side wrappers are unwrapped so the setter receives the model object
				// itself.
				Object realValue = ((AWrapper<?>) value).getReal();
				Class<?> realValueType = realValue.getClass();
				// Concrete column classes never match a setter declared with IColumn under exact
				// lookup, so the type is widened first.
				if (IColumn.class.isAssignableFrom(realValueType) ) realValueType = IColumn.class;	// fix for ITableColumn instances
				Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), realValueType);
				m.invoke(obj, realValue);
			} catch (NoSuchMethodException e) {
				throw e;
			} 
		} else // array (potentially), but must be type-homogeneous
		if (value.getClass().isArray()) {
			// Arrays must be non-empty, and every element must share exactly the first element's
			// class. A subclass element counts as a different type.
			Object[] arrayValue = (Object[]) value;
			if (arrayValue.length < 1) throw new IllegalStateException("Array value is empty");
			Object singleValue = arrayValue[0];
			for (int i=1; i<arrayValue.length; i++) if (!singleValue.getClass().equals(arrayValue[i].getClass()))
				throw new IllegalStateException("Array value is not type-uniform");
			Object realValue; 
			Class<?> realValueType;
			if (AWrapper.class.isAssignableFrom(singleValue.getClass()) ) {
				Object singleRealValue = ((AWrapper<?>) singleValue).getReal();
				Class<?> singleRealValueType = singleRealValue.getClass();
				if (IColumn.class.isAssignableFrom(singleRealValueType) ) singleRealValueType = IColumn.class;	// fix for ITableColumn instances
				// Builds a typed array of the unwrapped values, e.g. two column wrappers become an
				// IColumn[], so a setter declared with that array type can be found.
				realValue = Array.newInstance(singleRealValueType, arrayValue.length);
				realValueType = realValue.getClass();
				for (int i=0; i<arrayValue.length; i++) Array.set(realValue, i, ((AWrapper<?>) arrayValue[i]).getReal());
			} else {
				// Copies into an array of the element's runtime class, e.g. Object[] holding
				// Strings becomes String[].
				realValue = Array.newInstance(singleValue.getClass(), arrayValue.length );
				realValueType = realValue.getClass();
				for (int i=0; i<arrayValue.length; i++) Array.set(realValue, i, arrayValue[i]);
			}
			try {
				Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), realValueType);
				m.invoke(obj, realValue);
			} catch (NoSuchMethodException e) {
				throw e;
			}
		} else {
			try {
				// straight type (e.g., String)
				Method m = c.getMethod("set" + JavaUtils.capitalizeFirst(prop), valueType);
				m.invoke(obj, value);
			} catch (NoSuchMethodException e) {
				throw e;
			}
		}

	}

	private static Object get(Object obj, String innerProp)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Class<? extends Object> c = obj.getClass();
		try {
			// The get accessor wins over the is accessor when both exist.
			Method m = c.getMethod("get" + JavaUtils.capitalizeFirst(innerProp));
			return m.invoke(obj);
		} catch (NoSuchMethodException e) {
			try {
				Method m = c.getMethod("is" + JavaUtils.capitalizeFirst(innerProp));
				return m.invoke(obj);
			} catch (NoSuchMethodException ee) {
				throw ee;
			}
		}
	}

	/**
	 * Converts a property from internal representation to public one
	 * @param context an {@link IEclipseContext} injection context to subsequently connect against
	 * @param obj the object to convert
	 * @return the API-compatible object
	 */
	public static Object adaptReturnObject(IEclipseContext context, Object obj) {
		if (obj == null) return obj;
		if ( IColumn.class.isAssignableFrom( obj.getClass() )) {
			@SuppressWarnings("unchecked")
			IColumn<Object> col = (IColumn<Object>) obj;
			return wrapColumn(context, col);
		} else if (obj.getClass().isArray()) {
			// Arrays, including primitive ones read through Array.get, come back as an Object[] of
			// the same length. Column elements are wrapped and the others are copied as they are.
			int length = Array.getLength(obj);
			Object array = Array.newInstance(Object.class, length);
			for (int i=0; i<length; i++) {
				Object object = Array.get(obj, i);
				if ( IColumn.class.isAssignableFrom( object.getClass() )) {
					@SuppressWarnings("unchecked")
					IColumn<Object> col = (IColumn<Object>) object;
					Array.set(array, i, wrapColumn(context, col));
				} else Array.set(array, i, object);
			}
			return array;
		}
		return obj;
	}

	/**
	 * The table wrapper is built first because the column wrapper is injected with it. Each call
	 * makes a new TableWrapper, so two columns of one table get distinct table wrappers.
	 */
	private static Column wrapColumn(IEclipseContext context, IColumn<Object> col) {
		Table tableWrapper;
		{
			IEclipseContext tableLocalContext = EclipseContextFactory.create();
			// The local contexts hold only the per-call values. Other injections resolve through
			// the parent context, and each local context is disposed right after make.
			tableLocalContext.set(ITableDynamic.class, (ITableDynamic) col.getTable());
			tableWrapper = ContextInjectionFactory.make(TableWrapper.class, context, tableLocalContext);
			tableLocalContext.dispose();
		}
		ColumnWrapper columnWrapper;
		{
			IEclipseContext columnLocalContext = EclipseContextFactory.create();
			columnLocalContext.set(Table.class, tableWrapper);
			columnLocalContext.set(IColumn.class, col);
			columnWrapper = ContextInjectionFactory.make(ColumnWrapper.class, context, columnLocalContext);
			columnLocalContext.dispose();
		}
		return columnWrapper;
	}
	
}

package eu.zenladex.grapher.scripting.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import eu.zenladex.gui.plot.series.bubble3D.ABubble3DSeriesProperties;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.model.ModelObject;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/** 
 * Mapper for properties. <p>
 * This provides mapping between  "technical" properties in the code 
 * and the "high level" properties exposed in the API.
 * <p>
 * Supported properties are also discriminated, that is, exposed only if the
 * internal property is effectively exposable, among several other checks.
 * <p>
 * The class defines several useful maps and sets, e.g. for properties
 * that must be excluded, which recommend regular extension.
 * 
 **/

class PropertiesMapper {

	private PropertiesMapper() {}
	
	/** technical property to high-level property map **/
	private final static ImmutableSetMultimap<String, String> conversionMap;
	/** inverse map **/
	private final static ImmutableSetMultimap<String, String> inverseConversionMap;
	
	static {
		// One technical name may map to several API names (borderColor), and several technical
		// names may share one API name (marker.color), so both directions are multimaps.
		conversionMap = new ImmutableSetMultimap.Builder<String, String>()
			.put("bubbleAlpha","marker.alpha")
			.put("bubbleShape","marker.shape")
			.put("bubbleColor","marker.color")
			.put("bubbleMinSize","marker.size.min")
			.put("bubbleMaxSize","marker.size.max")
			.put("bubbleSizeMin","marker.size.min")
			.put("bubbleSizeMax","marker.size.max")
			.put("bubbleSizeScaleUniform","marker.size.uniform")
			.put("markerFillColor","marker.color")
			.put("areaFillColor","area.color")
			.put("pointWidth","marker.width")
			.put("pointColor","marker.color")
			.put("pointVisible","marker.visible")
			.put("pointAlpha","marker.alpha")
			.put("rotationDegree","rotation")
			.put("explosionLength","explosion")
			.put("axisName","label")
			.put("axisWidth","width")
			.put("axisColor","color")
			.put("axisStyle","style")
			.put("fontName","label.font")
			.put("fontTicks","ticks.font")
			.put("scaleMin","range.min")
			.put("scaleMax","range.max")
			.put("scaleAuto","range.auto")
			.put("scaleSlave","range.slave")
			.put("appendExtraCategories","showempty")
			.put("modality","aggregation")
			.put("paintFill","area.fill")
			.put("showZeroLine","zeroline.show")
			.put("axesColor","axis.color")
			.put("candleFillColorPositive","marker.positive.color")
			.put("candleFillColorNegative","marker.negative.color") 
			.put("candleBorderColor","marker.border.color")
			.put("candleBorderStyle","marker.border.style")
			.put("candleWidth","marker.width")
			.put("candleBorderWidth","marker.border.width")
			.put("borderSize","marker.border.size")			
			.put("borderColor","border.color")			// both a legend property and a (bubble/candlestick) marker property
			.put("borderColor","marker.border.color")
			.put("absoluteMode", "absolute")
			.put("unionDomain", "range.uniform")
			.put("holeWeight","donut.hole.weight")		
			.put("seriesWeight","donut.marker.weight")
			.put("expanded","vertical")
		.build();
		// Lets api2inner list every technical name behind an API name, e.g. marker.color gives
		// bubbleColor, markerFillColor and pointColor.
		inverseConversionMap = conversionMap.inverse();
	}

	/** the set of immutable properties (e.g., object label) and other properties to be excluded from template/API **/
	private final static ImmutableSet<String> exclusionSet;
	
	static {
		// Every bean name derived from ModelObject's public getters is excluded, including "class"
		// from getClass. The getter-to-name conversion here must stay identical to the one in
		// ScriptingUtils.list, or exclusions stop matching.
		exclusionSet = new ImmutableSet.Builder<String>()
			.addAll(Stream.of(ModelObject.class.getMethods())
				.map(m -> m.getName())
				.filter(n -> n.startsWith("get") || n.startsWith("is"))
				.map(n -> {
					if (n.startsWith("get")) return n.substring(3);
					if (n.startsWith("is")) return n.substring(2);
					return n;
				})
				.map(n -> JavaUtils.decapitalizeFirst(n))
				.distinct()
			.collect(Collectors.toSet()))
			.add("cumulative")
			.add("normalized")
			.add("radial")
			.add("zoomAutoX")
			.add("zoomMinX")
			.add("zoomMaxX")
			.add("zoomAutoY")
			.add("zoomMinY")
			.add("zoomMaxY")
			.add("expandable")
			.add("relativePosition")
		.build();
	}
	
	/** the map of watchlisted properties appliying exclusively to a certain class **/
	private final static ImmutableMap<Class<?>, ImmutableSet<String>> exclusionCustomMap;
	
	static {
		// Keyed by exact class: isExposable looks up get(clazz), so subclasses of
		// ABubble3DSeriesProperties do not inherit these exclusions.
		exclusionCustomMap = new ImmutableMap.Builder<Class<?>, ImmutableSet<String>>()
			.put( ABubble3DSeriesProperties.class, ImmutableSet.of("lineWidth", "lineColor", "lineVisible") )
		.build();
	}

	/** hierarchy map. Allows to automatically infer several properties from a single property message
	 * e.g. size.max setting size.width, size.length, size.height...
	 * N.B.: a property is mapped by a single entry with a single value (either in the hierarchy or in the conversion map!)
	 */
	private final static ImmutableSetMultimap<String, String> hierarchyMap;
	/** inverse map **/
	private final static ImmutableSetMultimap<String, String> inverseHierarchyMap;
	
	static {
		// Keys are matched against the last dotted segment of an API name, e.g. "label.font"
		// splits into "label.font.size" and "label.font.style".
		hierarchyMap = new ImmutableSetMultimap.Builder<String, String>()
			.put("font","font.size")
			.put("font","font.style")
			.build();
		inverseHierarchyMap = hierarchyMap.inverse();
	}

	/**
	 * Computes the set of properties corresponding to an API property, always including the name itself.
	 * To split hierarchy, use {@link #splitHierarchy(String)}.
	 * @param apiProp
	 * @return a list of technical properties that could map the provided API property
	 */
	static ImmutableList<String> api2inner(String apiProp) {
		// Conversion-map names come first, then the camel-case join of the dotted components, e.g.
		// "range.min" gives scaleMin, then rangeMin. Callers try them in this order and stop at
		// the first that works.
		ImmutableList.Builder<String> builder = ImmutableList.builder();
		builder.addAll( inverseConversionMap.get(apiProp) );
		String[] components = apiProp.contains(".") ? apiProp.split("\\.") : new String[] { apiProp };
		StringBuilder inner = new StringBuilder( components[0] );
		for (int i=1; i<components.length; i++) inner.append( JavaUtils.capitalizeFirst(components[i]) );
		builder.add( inner.toString() );
		return builder.build();
	}

	/**
	 * Computes the set of properties corresponding to an internal property, always including the name itself.
	 * To reduce hierarchy, use {@link #reduceHierarchy(String)}.
	 * @param innerProp
	 * @return a list of API properties that could correspond to the provided internal property
	 */
	static ImmutableList<String> inner2api(String innerProp) {
		// Mapped API names come first, then a lower-case form with a dot before each upper-case
		// letter, e.g. "scaleMin" gives "range.min", then "scale.min". A leading upper-case letter
		// yields a leading dot.
		ImmutableList.Builder<String> builder = ImmutableList.builder();
		builder.addAll( conversionMap.get(innerProp) );
		StringBuilder api = new StringBuilder();
		for (int i=0; i<innerProp.length(); i++) {
			char ch = innerProp.charAt(i);
			if (Character.isUpperCase(ch)) api.append(".");
			api.append(ch);
		}
		builder.add( api.toString().toLowerCase() );
		return builder.build();
	}
	
	/**
	 * Splits hierarchy of a single API property.
	 * The set of leaf properties is returned. If the property wasn't hierarchical, it is included 
	 * in the set as its only property
	 * @param apiProp
	 * @return the leaf properties eventually through the hierarchy
	 */
	static Iterable<String> splitHierarchy(String apiProp) {
		// Only the last segment is checked, but replace substitutes every occurrence of it in the
		// name.
		String suffix = apiProp.substring( apiProp.lastIndexOf(".")+1 );
		if ( hierarchyMap.containsKey(suffix) )	// if property has children 
			return hierarchyMap.get(suffix).stream()
				.map(h -> apiProp.replace(suffix, h))
			.collect(Collectors.toSet());
		else return ImmutableSet.of( apiProp );
	}
	
	/**
	 * Reduces hierarchy in a given API property.
	 * The parent property is returned. If the property wasn't hierarchical, it is returned as is.
	 * @param apiProp
	 * @return the original or parent property
	 */
	static String reduceHierarchy(String apiProp) {
		// Keeps the last two segments and maps them to their parent, e.g. "label.font.size" gives
		// "font.size", whose parent "font" yields "label.font". A name without a dot reaches the
		// catch, since substring(0, -1) throws, and is checked as a single segment.
		String prop = apiProp;
		String leaf = apiProp.substring( apiProp.lastIndexOf(".")+1 );
		try {
			String prefix = apiProp.substring(0, apiProp.lastIndexOf("."));
			String root = prefix.substring( prefix.lastIndexOf(".")+1 );
			prop = root+"."+leaf;
		} catch (IndexOutOfBoundsException e) {
			prop = leaf;
		}
		String suffix = prop;
		if (inverseHierarchyMap.containsKey(suffix))	// if property has a parent, replace the child part with it
			return inverseHierarchyMap.get(suffix).stream()
				.map(h -> apiProp.replace(suffix, h))
			.findFirst().orElse(apiProp);
		else return apiProp;
	}

	/**
	 * Verifies that a property is exposable
	 * @param clazz the specific object class
	 * @param innerProp the initial property name
	 * @return if the property is exposable as API
	 */
	static boolean isExposable(Class<?> clazz, String innerProp) {
		// Global exclusions apply to every class; custom ones only to the exact class passed in.
		if ( exclusionSet.contains(innerProp) ) return false;
		ImmutableSet<String> customs = exclusionCustomMap.get(clazz);
		if (customs != null && !customs.isEmpty() && customs.contains(innerProp) ) return false;
		return true;
	}

}

package eu.zenladex.grapher.scripting.utils;

import eu.zenladex.gui.plot.util.BubbleShape;
import eu.zenladex.gui.plot.util.LineStyle;
import eu.zenladex.gui.plot.util.MarkerShape;
import eu.zenladex.gui.plot.util.Position;
import eu.zenladex.gui.plot.util.modality.CategoryModality;
import eu.zenladex.gui.utils.FontDescriptor;
import eu.zenladex.gui.utils.RGB;
import eu.zenladex.gui.utils.RGBA;
import eu.zenladex.utils.ErrorReport;

/**
 * Static class to map the type differences from the model API to the internal
 * structure and vice versa.
 *
 */
class TypesMapper {

	/**
	 * Design: avoid instances of this class.
	 */
	private TypesMapper() {
	}

	/**
	 * Maps an object being set into a model object, from API to internal app
	 * structure
	 * 
	 * @param apiObj
	 *            the value being set into the model, thus coming straight from
	 *            the API
	 * @param modelObject
	 *            the model object being set
	 * @param apiProp
	 *            the property field being set from API side perspective
	 * @param innerProp
	 *            the property field being set from internal application
	 *            perspective
	 * @return a valid object to set to the corresponding field of modelObject,
	 *         or null in case of error
	 * @throws IllegalArgumentException in case the apiObj does not match any of
	 *             possibilities
	 */
	static Object api2inner(Object apiObj, Object modelObject, String apiProp, String innerProp)
			throws IllegalArgumentException {
		// Only apiProp is lower-cased; the value and innerProp keep their case. The branch order
		// matters: "font" is tested before "color" and "style", so "label.font.style" reaches the
		// font branch and not the line-style one.
		apiProp = apiProp.toLowerCase();
		if (apiProp.contains("font")) {
			if (apiProp.contains("size")) {
				// "Size" explicitly stated, hence we expect for an Integer
				if (!int.class.isAssignableFrom(apiObj.getClass()) && !Integer.class.isAssignableFrom(apiObj.getClass())) {
					throw new IllegalArgumentException();
				}
				Integer apiInt = (Integer) apiObj;
				try {
					// Reads the current font so that only its size changes and name, bold and
					// italic are kept.
					Object oldObj = ScriptingUtils.getInternalValue(modelObject, innerProp);
					FontDescriptor oldFont = (FontDescriptor) oldObj;
					return new FontDescriptor(oldFont.name, apiInt, oldFont.bold, oldFont.italic);
				} catch (Exception e) {
					// After reporting, control falls through to the final "return null".
					ErrorReport.report(e);
				}
			} else if (apiProp.contains("style")) {
				// "Style" explicitly stated, hence we expect for a Text
				if (!String.class.isAssignableFrom(apiObj.getClass())) {
					throw new IllegalArgumentException();
				}
				// Spaces are removed and only "bold" and "italic" are looked for. So "bold
				// italic", "bold|italic" and "BoldItalic" all give both flags, and any other text
				// such as "none" gives a plain font.
				String apiString = ((String) apiObj).toLowerCase().trim().replace(" ", "");
				try {
					Object oldObj = ScriptingUtils.getInternalValue(modelObject, innerProp);
					FontDescriptor oldFont = (FontDescriptor) oldObj;
					return new FontDescriptor(oldFont.name, oldFont.size, apiString.contains("bold"),
							apiString.contains("italic"));
				} catch (Exception e) {
					ErrorReport.report(e);
				}
			} else {
				throw new IllegalArgumentException();
			}

		} else if (apiProp.contains("color")) {
			// model color is provided in API as string, while RGB in final field
			if (!String.class.isAssignableFrom(apiObj.getClass())) {
				throw new IllegalArgumentException();
			}
			String apiString = (String) apiObj;
			// first we check for standard html colors
			switch (apiString) {
			case "red":
				return RGB.red();
			case "blue":
				return RGB.blue();
			case "green":
				return RGB.green();
			case "yellow":
				return RGB.yellow();
			case "black":
				return RGB.black();
			case "white":
				return RGB.white();
			case "gray":
				return RGB.gray();
			case "lightGray":
				return RGB.lightGray();
			case "orange":
				return RGB.orange();
			case "cyan":
				return RGB.cyan();
			case "magenta":
				return RGB.magenta();
			default:
				break;
			}

			// second, the string has to start with an "#" standing for an html
			// color
			if (!apiString.startsWith("#")) {
				throw new IllegalArgumentException();
			}

			// third, we get rid of # sign and we try to parse the hex number
			String colorCode = apiString.substring(1);
			try {
				// Eight digits are read as RRGGBBAA: "#11223344" gives r=17, g=34, b=51, a=68. Six
				// digits are read as RRGGBB: "#102030" gives 16, 32, 48. Any other length is
				// rejected.
				if (colorCode.length() == 8) {
					// we have 8 digits, so it's RGBA
					int r = Integer.valueOf(colorCode.substring(0, 2), 16);
					int g = Integer.valueOf(colorCode.substring(2, 4), 16);
					int b = Integer.valueOf(colorCode.substring(4, 6), 16);
					int a = Integer.valueOf(colorCode.substring(6, 8), 16);
					return RGBA.fromRGB(r, g, b, a);
				} else if (colorCode.length() == 6) {
					// we have 6 digits, so it's RGB
					int r = Integer.valueOf(colorCode.substring(0, 2), 16);
					int g = Integer.valueOf(colorCode.substring(2, 4), 16);
					int b = Integer.valueOf(colorCode.substring(4, 6), 16);
					return RGB.fromRGB(r, g, b);
				} else {
					throw new IllegalArgumentException();
				}
			} catch (NumberFormatException e) {
				// Turns bad hex digits into the same exception type that every other rejected
				// value raises.
				throw new IllegalArgumentException();
			}
		} else if (apiProp.contains("style")) {
			// model line style is provided in API as string, enum in final field
			if (!String.class.isAssignableFrom(apiObj.getClass())) {
				throw new IllegalArgumentException();
			}
			String apiStringObj = (String) apiObj;
			// Enum constants are upper case, so "dash" becomes LineStyle.DASH. Any name that is
			// not a constant becomes an IllegalArgumentException.
			String refinedObj = apiStringObj.toUpperCase();
			try {
				return Enum.valueOf(LineStyle.class, refinedObj);
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}
		} else if (apiProp.contains("shape")) {
			// For shapes, the enum is chosen by the internal property name ("marker" or "bubble"),
			// not by the API name.
			innerProp = innerProp.toLowerCase();
			if (innerProp.contains("marker")) {
				// model is provided in API as string, enum in final field
				if (!String.class.isAssignableFrom(apiObj.getClass())) {
					throw new IllegalArgumentException();
				}
				String apiStringObj = (String) apiObj;
				String refinedObj = apiStringObj.toUpperCase();
				try {
					return Enum.valueOf(MarkerShape.class, refinedObj);
				} catch (Exception e) {
					throw new IllegalArgumentException();
				}
			} else if (innerProp.contains("bubble")) {
				// model is provided in API as string, enum in final field
				if (!String.class.isAssignableFrom(apiObj.getClass())) {
					throw new IllegalArgumentException();
				}
				String apiStringObj = (String) apiObj;
				String refinedObj = apiStringObj.toUpperCase();
				try {
					return Enum.valueOf(BubbleShape.class, refinedObj);
				} catch (Exception e) {
					throw new IllegalArgumentException();
				}
			} else {
				throw new IllegalArgumentException();
			}
		} else if (innerProp.contains("modality")) {
			// model modality is provided in API as string, enum in final field
			if (!String.class.isAssignableFrom(apiObj.getClass())) {
				throw new IllegalArgumentException();
			}
			String apiStringObj = (String) apiObj;
			String refinedObj = apiStringObj.toUpperCase();
			try {
				return Enum.valueOf(CategoryModality.class, refinedObj);
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}
		} else if (apiProp.contains("position")) {
			// model position is provided in API as string, enum in final field
			if (!String.class.isAssignableFrom(apiObj.getClass())) {
				throw new IllegalArgumentException();
			}
			String apiStringObj = (String) apiObj;
			String refinedObj = apiStringObj.toUpperCase();
			try {
				return Enum.valueOf(Position.class, refinedObj);
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}
		} else {
			// if no condition matched, we suppose the two types match
			return apiObj;
		}
		// Reached only when a font size or font style update failed and was reported.
		return null;
	}

	/**
	 * Maps an object read from a model object, from internal app structure to
	 * API
	 * 
	 * @param innerObj
	 *            the value read from the model, as stored in the internal
	 *            structure
	 * @param modelObject
	 *            the model object being read
	 * @param apiProp
	 *            the property field being read from API side perspective
	 * @param innerProp
	 *            the property field being read from internal application
	 *            perspective
	 * @return a valid object to provide to the API for the corresponding field
	 *         of modelObject
	 * @throws IllegalArgumentException in case the innerObj does not match any of
	 *             possibilities
	 */
	static Object inner2api(Object innerObj, Object modelObject, String apiProp, String innerProp)
			throws IllegalArgumentException {
		// This mirrors the branch order of api2inner, so a property takes the same path in both
		// directions.
		apiProp = apiProp.toLowerCase();
		if (apiProp.contains("font")) {
			// The cast happens before the sub-property is checked, so a non-font value throws
			// ClassCastException.
			FontDescriptor innerFont = (FontDescriptor) innerObj;
			if (apiProp.contains("size")) {
				return innerFont.size;
			} else if (apiProp.contains("style")) {
				// The four flag combinations map to "none", "bold", "italic" and "bold|italic".
				// Each of these parses back to the same flags in api2inner.
				if (!innerFont.bold && !innerFont.italic) {
					return "none";
				} else if (innerFont.bold && !innerFont.italic) {
					return "bold";
				} else if (!innerFont.bold && innerFont.italic) {
					return "italic";
				} else if (innerFont.bold && innerFont.italic) {
					return "bold|italic";
				}
			}
			// Reached for font properties that are neither a size nor a style.
			throw new IllegalArgumentException();
		} else if (apiProp.contains("color")) {
			// model color is provided in API as string, while RGB in final field
			if(!RGB.class.isAssignableFrom(innerObj.getClass())) {
				throw new IllegalArgumentException();
			}
			RGB innerRGB = (RGB)innerObj;
			
			String exadecimalString = innerRGB.toString();
			// Gives the "#"-prefixed hex form that api2inner accepts; ChartApiTest expects for
			// example "#102030".
			String htmlString = exadecimalString.replace("0x",  "#");
			
			return htmlString;
		} else if (apiProp.contains("style")) {
			// model line style is provided in API as string, enum in final field
			if(!LineStyle.class.isAssignableFrom(innerObj.getClass())) {
				throw new IllegalArgumentException();
			}
			LineStyle innerStyleObj = (LineStyle)innerObj;
			// Lower-casing mirrors the upper-casing done on set, so "dash" round-trips.
			return innerStyleObj.name().toLowerCase();
		} else if (apiProp.contains("shape")) {
			innerProp = innerProp.toLowerCase();
			if (innerProp.contains("marker")) {
				// model is provided in API as string, enum in final field
				if(!MarkerShape.class.isAssignableFrom(innerObj.getClass())) {
					throw new IllegalArgumentException();
				}
				MarkerShape innerMarkerObj = (MarkerShape)innerObj;
				return innerMarkerObj.name().toLowerCase();
			} else if (innerProp.contains("bubble")) {
				// model is provided in API as string, enum in final field
				if(!BubbleShape.class.isAssignableFrom(innerObj.getClass())) {
					throw new IllegalArgumentException();
				}
				BubbleShape innerBubbleObj = (BubbleShape)innerObj;
				return innerBubbleObj.name().toLowerCase();
			} else {
				throw new IllegalArgumentException();
			}
		} else if (innerProp.contains("modality")) {
			// model is provided in API as string, enum in final field
			if(!CategoryModality.class.isAssignableFrom(innerObj.getClass())) {
				throw new IllegalArgumentException();
			}
			CategoryModality innerModalityObj = (CategoryModality)innerObj;
			return innerModalityObj.name().toLowerCase();
		} else if (apiProp.contains("position")) {
			// model is provided in API as string, enum in final field
			if(!Position.class.isAssignableFrom(innerObj.getClass())) {
				throw new IllegalArgumentException();
			}
			Position innerPositionObj = (Position)innerObj;
			return innerPositionObj.name().toLowerCase();
		} else {
			// by default, we just provide the object
			return innerObj;
		}
	}

}

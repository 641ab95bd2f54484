/*
 * Command-line tool that writes a Python predefinition file for every top-level class in IScript's
 * package. It finds classes by scanning the class path, sorts them by simple name and loads them.
 * Each public method becomes a def with self plus named parameters, a docstring built from
 * ApiMethod and ApiParam annotations and reflected types, and a return line for non-void methods.
 * Missing annotations are collected into one error text, printed to standard error after all
 * classes are written. A final line binds API to IScript.
 */
package eu.zenladex.grapher.macros.python.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.reflect.ClassPath;

import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;
import eu.zenladex.utils.ErrorReport;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.Optional;

/**
 * Generates a Python predefinition file describing the scripting API, used
 * for auto-completion.
 */
public class APIAutoCompleteGenerator {

	private static final int INDENT_SIZE = 4;
	private static final char SPACE_CHAR = ' ';

	/**
	 * Maps Java types to Python type names. Boxed and primitive forms share a name, and Long and
	 * long map to long. Any type not listed falls back to its simple name in getTypeString.
	 */
	private static final ImmutableMap<Class<?>, String> PRIMITIVE_TYPES;
	static {
		ImmutableMap.Builder<Class<?>, String> builder = ImmutableMap.builder();
		builder.put(Integer.class, "int");
		builder.put(int.class, "int");
		builder.put(Long.class, "long");
		builder.put(long.class, "long");
		builder.put(Double.class, "float");
		builder.put(double.class, "float");
		builder.put(Float.class, "float");
		builder.put(float.class, "float");
		builder.put(Boolean.class, "bool");
		builder.put(boolean.class, "bool");
		builder.put(String.class, "str");
		builder.put(Object.class, "object");
		PRIMITIVE_TYPES = builder.build();
	}

	/**
	 * This is a relative path, so the file is written into an autocomplete folder under the
	 * working directory. If that folder is absent, opening the writer throws an IOException, which
	 * is caught below.
	 */
	private static final String OUTPUT_FILE = "autocomplete" + File.separator + "zenladex.pypredef";

	public static void main(String[] args) {

		// Problems are gathered across all classes, so generation does not stop at the first
		// missing annotation.
		final StringBuilder errorsBuilder = new StringBuilder();

		final String apiPackage = IScript.class.getPackage().getName();

		// Declared outside the try so that finally can close it; the lambdas use the effectively
		// final copy below.
		PrintWriter writerTmp = null;

		try {
			writerTmp = new PrintWriter(new File(OUTPUT_FILE));
			final PrintWriter writer = writerTmp;

			final ClassPath cp = ClassPath.from(IScript.class.getClassLoader());
			// Sorting by simple name keeps the class order stable between runs.
			cp.getTopLevelClasses().stream()
					.filter(cInfo -> apiPackage.equals(cInfo.getPackageName()))
					.sorted((c1, c2) -> c1.getSimpleName().compareTo(
							c2.getSimpleName()))
					.map(cInfo -> {
						try {
							// A class that fails to load is reported and mapped to null, then
							// dropped by the next filter.
							return Class.forName(cInfo.getName());
						} catch (ClassNotFoundException e) {
							ErrorReport.report(e);
							return null;
						}
					}).filter(clazz -> clazz != null).forEach(clazz -> {
						final String className = clazz.getSimpleName();
						writer.println("class " + className + ":");

						// getMethods returns public methods, including inherited ones, so for a
						// class this also writes Object's public methods.
						Arrays.stream(clazz.getMethods())
								.sorted((m1, m2) -> {
									int res = m1.getName().compareTo(
											m2.getName());
									if (res == 0) {
										res = m1.getParameterCount()
												- m2.getParameterCount();
										if (res == 0) {
											Parameter[] m1Params = m1
													.getParameters();
											Parameter[] m2Params = m2
													.getParameters();
											for (int i = 0; i < m1Params.length; i++) {
												Class<?> type1 = m1Params[i]
														.getType();
												Class<?> type2 = m2Params[i]
														.getType();
												res = getTypeString(type1)
														.compareTo(
																getTypeString(type2));
												if (res != 0)
													break;
											}
										}
									}
									return res;
								})
								.forEach(
										m -> {
											final String methodName = m
													.getName();
											StringBuffer signature = new StringBuffer(
													indent(1) + "def " + methodName + "(self");
											StringBuffer docString = new StringBuffer(
													indent(2) + "'''\n");

											final Optional<ApiMethod> methodAnnotation = Optional
													.ofNullable(m
															.getAnnotation(ApiMethod.class));

											if (!methodAnnotation.isPresent()) {
												errorsBuilder
														.append("Method '")
														.append(className)
														.append("::")
														.append(methodName)
														.append("' has no ")
														.append(ApiMethod.class
																.getSimpleName())
														.append(" annotation.\n");
											}

											// An empty doc string counts as absent, so no blank
											// description block is written.
											final String methodDoc = methodAnnotation
													.map(ApiMethod::doc)
													.filter(s -> !s.isEmpty())
													.orElse(null);
											if (null != methodDoc) {
												// Splits on any line break so that each doc line
												// gets its own eight-space indent inside the
												// docstring.
												String[] lines = methodDoc.split("\\R");
												docString.append("\n");
												for (String line: lines) {
													docString.append(indent(2) + line + "\n");
												}
												docString.append("\n");
											}

											for (Parameter param : m
													.getParameters()) {
												final Optional<ApiParam> paramAnnotation = Optional
														.ofNullable(param
																.getAnnotation(ApiParam.class));

												if (!paramAnnotation
														.isPresent()) {
													errorsBuilder
															.append("Parameter '")
															.append(param)
															.append("' of method '")
															.append(m)
															.append("' has no ")
															.append(ApiParam.class
																	.getSimpleName())
															.append(" annotation.\n");
												}

												// Falls back to the reflected parameter name when
												// the annotation is missing or its name is empty.
												final String paramName = paramAnnotation
														.map(ApiParam::name)
														.filter(s -> !s
																.isEmpty())
														.orElseGet(
																() -> param
																		.getName());
												signature
														.append(", " + paramName);

												final String paramDoc = paramAnnotation
														.map(ApiParam::doc)
														.filter(s -> !s
																.isEmpty())
														.orElse(null);
												if (null != paramDoc) {
													docString
															.append(indent(2) + ":param " + paramName + ": " + paramDoc + "\n");
												}

												final Class<?> paramType = param
														.getType();
												final String paramTypeName = getTypeString(paramType);
												// A :type line is written for every parameter, even
												// when there is no :param line.
												docString
														.append(indent(2) + ":type " + paramName + ": " + paramTypeName + "\n");
											}

											signature.append("):");

											String returnValString = null;
											final Class<?> returnType = m
													.getReturnType();
											// Void methods get no :rtype line, no :return line and
											// no return statement.
											if (!Void.TYPE.equals(returnType)) {
												final String returnTypeName = getTypeString(returnType);

												docString
														.append(indent(2) + ":rtype: " + returnTypeName + "\n");

												final String methodReturns = methodAnnotation
														.map(ApiMethod::returns)
														.filter(s -> !s
																.isEmpty())
														.orElse(null);
												if (null != methodReturns) {
													docString
															.append(indent(2) + ":return: " + methodReturns + "\n");
												}
												// A placeholder return value: arrays give [] and
												// other types give their type name, so a method
												// returning String gets "return str".
												returnValString = indent(2) + "return " + getReturnValueString(returnType);
											}

											docString
													.append(indent(2) + "'''");

											writer.println(signature);
											writer.println(docString);
											if (returnValString != null) {
												writer.println(returnValString);
											}
										});
						writer.println();
					});

			// Binds API to the IScript stub, which was written earlier because IScript's own
			// package is the one scanned.
			writer.println("API = " + IScript.class.getSimpleName());

			final String errors = errorsBuilder.toString();
			// The file is written whether or not problems were found; problems only go to standard
			// error.
			if (!errors.isEmpty()) {
				System.err.println(errors);
			}

		} catch (IOException e) {
			ErrorReport.report(e);
		} finally {
			if (writerTmp != null) {
				writerTmp.close();
			}
		}
	}

	/**
	 * Arrays recurse on their component type, so int[][] becomes list[list[int]].
	 */
	private static String getTypeString(Class<?> typeClass) {
		if (typeClass.isArray()) {
			return "list[" + getTypeString(typeClass.getComponentType()) + "]";
		} else if (PRIMITIVE_TYPES.containsKey(typeClass)) {
			return PRIMITIVE_TYPES.get(typeClass);
		} else {
			return typeClass.getSimpleName();
		}
	}

	private static String getReturnValueString(Class<?> returnType) {
		if (returnType.isArray()) {
			return "[]";
		} else {
			return getTypeString(returnType);
		}
	}

	/**
	 * Builds four spaces per level, so level 2 gives eight spaces; a negative level fails the
	 * precondition.
	 */
	private static String indent(int levels) {
		Preconditions.checkArgument(levels >= 0);
		final StringBuffer buffer = new StringBuffer();
		final int spaces = levels * INDENT_SIZE;
		for (int i = 0; i < spaces; i++) {
			buffer.append(SPACE_CHAR);
		}
		return buffer.toString();
	}

}

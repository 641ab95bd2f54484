/*
 * Builds a JSON autocompletion description of the scripting API by reflecting over every top-level
 * class in the package that contains IScript. It writes the result to a file. Each class becomes
 * an APIClass whose prototype holds one APIMethod per method name, merged across overloads. The
 * fixed entries API, print and readline are added after the classes. Missing ApiParam or ApiMethod
 * annotations are gathered in the shared ERRORS_BUILDER while the JSON is built, and printed to
 * standard error once the file has been written.
 */
package eu.zenladex.grapher.macros.javascript.internal;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.WriterConfig;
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
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class APIAutoCompleteGenerator {
    // names of JSON keys
    private static final String MODULE_NAME = "zenlaDex";
    /**
     * These keys start with "!" so they are kept apart from ordinary member names in the JSON,
     * while "prototype" holds the instance members of a class.
     */
    private static final String MODULE_NAME_KEY = "!name";
    private static final String TYPE_KEY = "!type";
    private static final String DOC_KEY = "!doc";
    private static final String PROTOTYPE_KEY = "prototype";

    // mapping from Java types to JS type names
    private static final ImmutableMap<Class<?>, String> PRIMITIVE_TYPES;
    static {
        // Each boxed type and its primitive map to the same JS name, so int and Integer both give
        // "number". Object becomes the wildcard "?". Any class not listed here falls through to
        // the "+SimpleName" form in getTypeString.
        ImmutableMap.Builder<Class<?>, String> builder = ImmutableMap.builder();
        builder.put(Integer.class, "number");
        builder.put(Integer.TYPE, "number");
        builder.put(Long.class, "number");
        builder.put(Long.TYPE, "number");
        builder.put(Double.class, "number");
        builder.put(Double.TYPE, "number");
        builder.put(Float.class, "number");
        builder.put(Float.TYPE, "number");
        builder.put(Boolean.class, "bool");
        builder.put(Boolean.TYPE, "bool");
        builder.put(String.class, "string");
        builder.put(Object.class, "?");
        PRIMITIVE_TYPES = builder.build();
    }

    /**
     * Shared by every APIMethod constructor and read only once, at the end of main. Because it is
     * static, repeated runs in one JVM keep appending to the same text.
     */
    private static final StringBuilder ERRORS_BUILDER = new StringBuilder();

    /**
     * A relative path, resolved against the working directory, so the "autocomplete" directory
     * must already exist or the file cannot be opened.
     */
    private static final String OUTPUT_FILE = "autocomplete" + File.separator + "zenlaDex.json";

    public static void main(String[] args) {
        String apiPackage = IScript.class.getPackage().getName();
        // create main JSON autocompletion object
        try {
            JsonObject module = new JsonObject();
            module.add(MODULE_NAME_KEY, MODULE_NAME);
            // create autocompletion for each top-level class in the package of IScript
            ClassPath cp = ClassPath.from(IScript.class.getClassLoader());
            // The package match is exact, so classes in subpackages are skipped. Sorting by simple
            // name adds the classes to the module in alphabetical order.
            cp.getTopLevelClasses()
                    .stream()
                    .filter(cInfo -> apiPackage.equals(cInfo.getPackageName()))
                    .sorted((c1, c2) -> c1.getSimpleName().compareTo(c2.getSimpleName()))
                    .map(cInfo -> {
                        try {
                            // A class that cannot be loaded is reported and mapped to null, and
                            // the filter that follows drops it, so the remaining classes are still
                            // generated.
                            return Class.forName(cInfo.getName());
                        } catch (ClassNotFoundException e) {
                            ErrorReport.report(e);
                        }
                        return null;
                    })
                    .filter(clazz -> clazz != null)
                    .forEach(clazz -> {
                        String className = clazz.getSimpleName();
                        module.add(className, new APIClass(clazz));
                    });

            // autocompletion for the API instance
            module.add("API", new APIInstance(IScript.class));

            // print function
            JsonObject printFunction = new JsonObject();
            printFunction.add(TYPE_KEY, "fn(arg: string)");
            module.add("print", printFunction);

            // readline function
            JsonObject readlineFunction = new JsonObject();
            readlineFunction.add(TYPE_KEY, "fn(prompt?: string) -> string");
            module.add("readline", readlineFunction);

            // write it into file
            PrintWriter writer = null;
            // The writer is closed in the finally block even when writing fails. A failure to open
            // the file is reported, and the collected annotation errors are still printed below.
            try {
                writer = new PrintWriter(new File(OUTPUT_FILE));
                module.writeTo(writer, WriterConfig.PRETTY_PRINT);
                writer.println();
            } catch (IOException e) {
                ErrorReport.report(e);
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
            // Runs after every APIMethod has been built, so every annotation problem is already in
            // the buffer.
            String errors = ERRORS_BUILDER.toString();
            if (!errors.isEmpty()) {
                System.err.println(errors);
            }
        } catch (IOException e) {
            ErrorReport.report(e);
        }
    }

    /**
     * Arrays recurse on their component type. For example, int[][] gives "[" + "[number]" + "]" =
     * "[[number]]", String gives "string", and any other class such as List gives "+List".
     */
    private static String getTypeString(Class<?> typeClass) {
        if (typeClass.isArray()) {
            return "[" + getTypeString(typeClass.getComponentType()) + "]";
        }
        if (PRIMITIVE_TYPES.containsKey(typeClass)) {
            return PRIMITIVE_TYPES.get(typeClass);
        }
        return "+" + typeClass.getSimpleName();
    }

    private static class APIClass extends JsonObject {
        private static final long serialVersionUID = -4132977211919935251L;

        public APIClass(Class<?> clazz) {
            // add prototype of zenlaDex API class
            JsonObject prototype = new JsonObject();
            // The prototype is attached first and then filled in through the same reference, so
            // the methods added below end up inside this object.
            add(PROTOTYPE_KEY, prototype);
            // add methods of API classes
            // there might be multiple methods with the same name with different arguments
            Map<String, List<Method>> methodsByName = Arrays.stream(clazz.getMethods())
                    .collect(Collectors.groupingBy(Method::getName, TreeMap::new, Collectors.toList()));
            methodsByName.forEach((name, methods) -> {
                prototype.add(name, new APIMethod(methods));
            });
        }

    }

    private static class APIMethod extends JsonObject {
        private static final long serialVersionUID = -6618836954120966409L;

        public APIMethod(List<Method> methods) {
            // The signature is built from the longest overload, its master, which takes the most
            // parameters. Because the sort is stable, the first of several equally long overloads
            // wins. Parameter names, optional flags, the return type and the documentation all
            // come from the master alone.
            Preconditions.checkArgument(!methods.isEmpty());
            // first create the signature of the function
            // get master method with the most number of arguments
            Method master = methods.stream()
                    .sorted((m1, m2) -> m2.getParameterCount() - m1.getParameterCount())
                    .findFirst()
                    .orElseThrow(() -> new RuntimeException());
            // parameters of the master method
            Parameter[] masterParameters = master.getParameters();
            // number of parameters of the master method
            int numParams = masterParameters.length;
            // function signature string
            StringBuilder signature = new StringBuilder("fn(");
            // process parameters
            boolean firstParam = true;
            // Each position of the master gets exactly one entry, so a shorter overload only adds
            // its types at the positions it has.
            for (int i = 0; i < numParams; ++i) {
                Parameter param = masterParameters[i];
                Optional<ApiParam> paramAnnotation = Optional.ofNullable(param.getAnnotation(ApiParam.class));
                if (!paramAnnotation.isPresent()) {
                    ERRORS_BUILDER.append("Parameter '").append(param).append("' of method '").append(master).append("' has no ").append(ApiParam.class.getSimpleName()).append(" annotation.\n");
                }
                // An empty annotation name counts as absent. The fallback is the reflected name,
                // which is a synthetic one such as "arg0" unless the class was compiled with
                // parameter names.
                String paramName = paramAnnotation.map(ApiParam::name)
                        .filter(s -> !s.isEmpty())
                        .orElseGet(() -> param.getName());
                boolean optional = paramAnnotation.map(ApiParam::optional)
                        .orElse(false);
                if (!firstParam) {
                    signature.append(", ");
                }
                firstParam = false;
                signature.append(paramName);
                if (optional) {
                    signature.append("?");
                }
                signature.append(": ");
                final int paramIndex = i;
                // Collects the type at this position from every overload long enough to have one.
                // For example, with foo(int) and foo(String, double), position 0 yields "number"
                // and "string", sorted and joined as "number|string", and position 1 yields only
                // "number". The result is "fn(p0: number|string, p1: number)".
                String joinedTypeString = methods.stream()
                        .map(Executable::getParameters)
                        .map(params -> {
                            if (paramIndex < params.length) {
                                return params[paramIndex];
                            }
                            return null;
                        })
                        .filter(p -> p != null)
                        .map(Parameter::getType)
                        .distinct()
                        .map(APIAutoCompleteGenerator::getTypeString)
                        .sorted()
                        .collect(Collectors.joining("|"));
                signature.append(joinedTypeString);
            }
            // end of function signature and add return type
            signature.append(")");
            Class<?> returnType = master.getReturnType();
            // A void return adds no "-> type" part, so the signature is only "fn(...)".
            if (!Void.TYPE.equals(returnType)) {
                String returnTypeName = getTypeString(returnType);
                signature.append(" -> ").append(returnTypeName);
            }
            add(TYPE_KEY, signature.toString());
            // add documentation
            Optional<ApiMethod> methodAnnotation = Optional.ofNullable(master.getAnnotation(ApiMethod.class));
            if (!methodAnnotation.isPresent()) {
                ERRORS_BUILDER.append("Method '").append(master).append("' has no ").append(ApiMethod.class.getSimpleName()).append(" annotation.\n");
            }
            // An empty doc string counts as no documentation, and no "!doc" key is written.
            String methodDoc = methodAnnotation.map(ApiMethod::doc)
                    .filter(s -> !s.isEmpty())
                    .orElse(null);
            if (methodDoc != null) {
                add(DOC_KEY, methodDoc);
            }
        }

    }

    private static class APIInstance extends JsonObject {
        private static final long serialVersionUID = 6340188295880140214L;

        public APIInstance(Class<?> type) {
            // Delegates with an empty doc, so only the "!type" key is written.
            this(type, Optional.empty());
        }

        public APIInstance(Class<?> type, Optional<String> doc) {
            add(TYPE_KEY, getTypeString(type));
            doc.ifPresent(d -> add(DOC_KEY, d));
        }
    }
}

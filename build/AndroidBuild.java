/*
 * Runs the steps from main in a fixed order. aapt is asked for the framework's public attrs first,
 * since rewriteValues needs them while each AAR is unpacked. Each AAR that leaves resources then
 * adds an -S folder and a package to one aapt command. After aapt runs, the app's generated R is
 * deleted, a binding source is written per layout, and the Robolectric properties come last. Every
 * AAR copies into one shared assets folder, which is handed to aapt with -A.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Android build steps that Maven has no plugin for, run in generate-sources (java AndroidBuild.java
 * TARGET_DIR FRAMEWORK_RES_APK):
 * 1. unpacks every AAR in TARGET/aar: classes into TARGET/classes, res (made readable for aapt 1)
 *    into TARGET/aar-res, assets into TARGET/assets;
 * 2. compiles the app's and the libraries' resources with aapt into TARGET/app.ap_, with an R class
 *    for each library package (the app compiles against its own src/main/java/com/calsarel/R.java);
 * 3. generates a view-binding class for each layout, as the Android build does;
 * 4. writes the test_config.properties that points Robolectric at the compiled resources.
 */
public class AndroidBuild {
    private static final String APP_PACKAGE = "com.calsarel";
    private static final Path MANIFEST = Paths.get("src/main/AndroidManifest.xml");
    private static final Path APP_RES = Paths.get("src/main/res");

    public static void main(String[] args) throws Exception {
        // Absolute, so the paths given to aapt and written to the properties stay valid from any
        // directory.
        Path target = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        // Needed before unpacking, as every values file is rewritten against this set.
        Set<String> frameworkAttrs = frameworkAttrs(frameworkRes);
        Path assets = target.resolve("assets");
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(assets);
        Files.createDirectories(gen);

        // -m with -J makes aapt write R classes; --auto-add-overlay lets the later -S folders add
        // resources the app lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", MANIFEST.toString(), "-S", APP_RES.toString()));
        List<String> packages = new ArrayList<>();
        try (Stream<Path> aars = Files.list(target.resolve("aar"))) {
            // Sorted so the command and package list come out the same each run; an asset that two
            // AARs share keeps the later one's copy.
            for (Path aar : aars.sorted().toList()) {
                Path res = target.resolve("aar-res").resolve(aar.getFileName().toString().replace(".aar", ""));
                String pkg = unpack(aar, target.resolve("classes"), res, assets, frameworkAttrs);
                // unpack creates this folder only when it writes a resource, so an AAR without res
                // entries, or with only API 30+ ones, adds no -S and no R package.
                if (Files.isDirectory(res)) {
                    command.addAll(List.of("-S", res.toString()));
                    packages.add(pkg);
                }
            }
        }
        // Packages are joined by colons, e.g. a.b and c.d give a.b:c.d.
        command.addAll(List.of("-A", assets.toString(), "-I", frameworkRes, "-J", gen.toString(),
                "-F", target.resolve("app.ap_").toString(), "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit stops the build before the steps that read aapt's output.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // It would duplicate the hand-kept R.java; Files.delete throws if aapt did not write it.
        Files.delete(gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"));

        generateBindings(target.resolve("generated-sources/binding"));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + MANIFEST.toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + target.resolve("app.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** The public attrs that aapt 1 knows in the android namespace. */
    private static Set<String> frameworkAttrs(String frameworkRes) throws Exception {
        // The output is read to its end before waitFor, so aapt cannot stall on a full pipe.
        Process dump = new ProcessBuilder("aapt", "dump", "resources", frameworkRes).start();
        String out = new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        dump.waitFor();
        Set<String> attrs = new HashSet<>();
        // e.g. a line holding android:attr/textColor: adds textColor; repeats collapse in the set.
        Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(out);
        while (m.find()) {
            attrs.add(m.group(1));
        }
        return attrs;
    }

    /** Unpacks one AAR and returns its package name. */
    private static String unpack(Path aar, Path classes, Path res, Path assets, Set<String> attrs) throws IOException {
        String pkg = "";
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // classes.jar and any jars under libs/ are all flattened into the one classes
                // folder.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        extractClasses(in, classes);
                    }
                } else if (name.startsWith("res/")) {
                    // The second path segment, e.g. res/values-v21/values-v21.xml gives
                    // values-v21.
                    String folder = name.split("/")[1];
                    Matcher api = Pattern.compile("-v(\\d+)").matcher(folder);
                    // Folders for API 30 and up are left out: drawable-v31 is skipped, values-v21
                    // kept.
                    if (api.find() && Integer.parseInt(api.group(1)) >= 30) {
                        continue;
                    }
                    // Drops res/, so res/layout/a.xml lands at layout/a.xml under this AAR's res
                    // folder.
                    Path out = res.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    if (name.endsWith(".xml")) {
                        String xml = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                        // Values files go through rewriteValues; other XML has each quoted @id/
                        // turned into @+id/, so aapt declares an id that no values file does.
                        Files.writeString(out, folder.startsWith("values") ? rewriteValues(xml, attrs) : xml.replace("\"@id/", "\"@+id/"));
                    } else {
                        Files.copy(zip.getInputStream(entry), out, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (name.startsWith("assets/")) {
                    // Drops assets/; a file already there from an earlier AAR is replaced.
                    Path out = assets.resolve(name.substring(7));
                    Files.createDirectories(out.getParent());
                    Files.copy(zip.getInputStream(entry), out, StandardCopyOption.REPLACE_EXISTING);
                } else if (name.equals("AndroidManifest.xml")) {
                    String manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) {
                        pkg = m.group(1);
                    }
                }
            }
        }
        return pkg;
    }

    /**
     * Copies the .class and .kotlin_module entries of one jar stream under classes, keeping their
     * paths so the folder works as a class path; the caller closes the stream.
     */
    private static void extractClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            // Kotlin finds the top-level functions of a library through its .kotlin_module file.
            if (!entry.isDirectory() && (entry.getName().endsWith(".class") || entry.getName().endsWith(".kotlin_module"))) {
                Path out = classes.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt 1 cannot read in a library's values file. */
    private static String rewriteValues(String xml, Set<String> attrs) {
        // e.g. <id name="icon"/> becomes <item type="id" name="icon"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Removes macro elements, self-closed or with a body; (?s) lets the body span lines and
        // the lazy match stops at the first </macro>.
        xml = xml.replaceAll("(?s)<macro [^>]*?(/>|>.*?</macro>)", "");
        // An attr newer than aapt's framework becomes a local one under the same field name
        // (android_lStar), which no XML sets: the library reads its default, as on older devices.
        xml = replace(xml, "<attr (format=\"[^\"]*\" )?name=\"android:(\\w+)\"( format=\"[^\"]*\")?\\s*/>",
                m -> attrs.contains(m.group(2)) ? "<attr name=\"android:" + m.group(2) + "\"/>"
                        : "<attr name=\"android_" + m.group(2) + "\" format=\"string\"/>");
        // An item setting a framework attr that aapt knows is kept; one setting an unknown attr is
        // removed with its value.
        xml = replace(xml, "(?s)<item name=\"android:(\\w+)\"\\s*(/>|>.*?</item>)",
                m -> attrs.contains(m.group(1)) ? m.group() : "");
        // Each styleable gets a fresh seen set, so a name may appear in different styleables, but
        // within one only its first attr stays, as Set.add returns false on the repeat.
        return replace(xml, "(?s)<declare-styleable[^>]*>.*?</declare-styleable>", m -> {
            Set<String> seen = new HashSet<>();
            return replace(m.group(), "(?s)<attr [^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)",
                    a -> seen.add(a.group(1)) ? a.group() : "");
        });
    }

    /**
     * Puts f's result in place of each match; quoteReplacement makes $ and backslashes in it
     * literal, and appendTail adds the rest, or the whole text when nothing matched.
     */
    private static String replace(String text, String regex, java.util.function.Function<Matcher, String> f) {
        Matcher m = Pattern.compile(regex).matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(f.apply(m)));
        }
        return m.appendTail(out).toString();
    }

    /** One binding class a layout: a field for each view with an id, a nested binding for each include. */
    private static void generateBindings(Path out) throws Exception {
        Path dir = out.resolve("com/calsarel/databinding");
        Files.createDirectories(dir);
        try (Stream<Path> layouts = Files.list(APP_RES.resolve("layout"))) {
            for (Path layout : layouts.sorted().toList()) {
                String name = layout.getFileName().toString().replace(".xml", "");
                String cls = camel(name, true) + "Binding";
                // The default factory is not namespace aware, so android:id and layout are read by
                // their literal prefixed names.
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout.toFile()).getDocumentElement();
                TreeMap<String, String[]> fields = new TreeMap<>();
                // Document order: the root comes first, and among ids that give the same field the
                // earliest view wins.
                NodeList all = root.getOwnerDocument().getElementsByTagName("*");
                for (int i = 0; i < all.getLength(); i++) {
                    Element e = (Element) all.item(i);
                    // Strips @+id/ or @id/; a view without android:id reads as empty and gets no
                    // field.
                    String id = e.getAttribute("android:id").replaceFirst("@\\+?id/", "");
                    // Fragments get no field, and btn_login after btnLogin is skipped because both
                    // camel-case alike.
                    if (id.isEmpty() || e.getTagName().equals("fragment") || fields.containsKey(camel(id, false))) {
                        continue;
                    }
                    if (e.getTagName().equals("include")) {
                        String included = camel(e.getAttribute("layout").replace("@layout/", ""), true) + "Binding";
                        // Typed as the included layout's binding, e.g. @layout/top_bar gives
                        // TopBarBinding, and bound to the view that the include's id finds.
                        fields.put(camel(id, false), new String[]{included, included + ".bind(ViewBindings.findChildViewById(root, R.id." + id + "))"});
                    } else if (e == root) {
                        // An include's id replaces the root's own, so the root is bound as it is.
                        fields.put(camel(id, false), new String[]{viewClass(e.getTagName()), "rootView"});
                    } else {
                        fields.put(camel(id, false), new String[]{viewClass(e.getTagName()), "ViewBindings.findChildViewById(root, R.id." + id + ")"});
                    }
                }
                String rootType = viewClass(root.getTagName());
                StringBuilder src = new StringBuilder("// Generated from res/layout/" + name + ".xml by build/AndroidBuild.java.\n"
                        + "package com.calsarel.databinding;\n\nimport android.view.LayoutInflater;\nimport android.view.View;\n"
                        + "import android.view.ViewGroup;\nimport androidx.viewbinding.ViewBindings;\nimport com.calsarel.R;\n\n"
                        + "public final class " + cls + " implements androidx.viewbinding.ViewBinding {\n"
                        + "    private final " + rootType + " rootView;\n");
                fields.forEach((field, v) -> src.append("    public final ").append(v[0]).append(' ').append(field).append(";\n"));
                src.append("\n    private ").append(cls).append("(View root) {\n        rootView = (").append(rootType).append(") root;\n");
                fields.forEach((field, v) -> src.append("        ").append(field).append(" = ").append(v[1]).append(";\n"));
                // The generated inflate never lets the inflater attach; with attach set it adds
                // the view to parent itself, then binds. The one-argument form passes a null
                // parent.
                src.append("    }\n\n    @Override\n    public ").append(rootType).append(" getRoot() {\n        return rootView;\n    }\n\n")
                        .append("    public static ").append(cls).append(" inflate(LayoutInflater inflater) {\n")
                        .append("        return inflate(inflater, null, false);\n    }\n\n")
                        .append("    public static ").append(cls).append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {\n")
                        .append("        View root = inflater.inflate(R.layout.").append(name).append(", parent, false);\n")
                        .append("        if (attach) {\n            parent.addView(root);\n        }\n        return bind(root);\n    }\n\n")
                        .append("    public static ").append(cls).append(" bind(View root) {\n        return new ").append(cls).append("(root);\n    }\n}\n");
                Files.writeString(dir.resolve(cls + ".java"), src.toString());
            }
        }
    }

    /**
     * A dotted tag is already a full class name; the five listed view tags map to android.view,
     * WebView to android.webkit and anything else to android.widget, e.g. Button gives
     * android.widget.Button.
     */
    private static String viewClass(String tag) {
        if (tag.contains(".")) {
            return tag;
        }
        return switch (tag) {
            case "View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView" -> "android.view." + tag;
            case "WebView" -> "android.webkit." + tag;
            default -> "android.widget." + tag;
        };
    }

    /**
     * Drops each underscore and uppercases the next character: activity_login gives ActivityLogin
     * with upperFirst, btn_login gives btnLogin without; other characters keep their case.
     */
    private static String camel(String name, boolean upperFirst) {
        StringBuilder out = new StringBuilder();
        boolean upper = upperFirst;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }
}

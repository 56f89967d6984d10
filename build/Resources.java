// Build step, run by Maven before compiling: unpacks the AAR dependencies (their classes.jar into
// the class paths, their res/ for aapt), runs Debian's aapt to make com.cyribex.R and the resources
// apk that Robolectric reads, and writes each library's R class from its R.txt with the app's ids.
// Usage: java build/Resources.java <target dir> <framework-res.apk>

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Resources {

    /**
     * Needs two arguments, the target directory and the framework apk. The steps run in a fixed
     * order: unpack every AAR so its res directory exists, run aapt, and only then read R.txt,
     * which is the file aapt writes.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String framework = args[1];
        // The step is skipped when resources.apk is newer than every file under the app's res,
        // assets, manifest and the aars directory. Files under test-aars are not among these
        // inputs, so a change there alone does not rerun the step.
        if (upToDate(target.resolve("resources.apk"), "src/main/res", "src/main/assets", "src/main/AndroidManifest.xml",
                target.resolve("aars").toString())) {
            return;
        }
        List<String[]> libraries = new ArrayList<>();
        // -m creates the package directories under -J. --auto-add-overlay lets the library -S
        // directories add resources the app lacks. --output-text-symbols makes aapt write R.txt
        // into the target directory, which is the file read after aapt finishes.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", framework,
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.apk").toString(),
                "--output-text-symbols", target.toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) {
            command.addAll(List.of("-A", "src/main/assets"));
        }
        // The app's res is the first -S directory and each library's res follows it, so for a
        // resource defined in more than one place aapt keeps the app's version.
        command.addAll(List.of("-S", "src/main/res"));
        // list() sorts the AARs by file name, so the -S order and the class extraction order are
        // the same on every run. A class file from a later AAR replaces one with the same path
        // from an earlier AAR.
        for (File aar : list(target.resolve("aars"))) {
            // For "foo-1.0.aar" this is aar-res/foo-1.0, and unpack copies the AAR's res/ entries
            // under it, giving aar-res/foo-1.0/res.
            Path res = target.resolve("aar-res").resolve(aar.getName().replace(".aar", ""));
            String[] library = unpack(aar, target.resolve("classes"), res);
            if (Files.isDirectory(res.resolve("res"))) {
                command.addAll(List.of("-S", res.resolve("res").toString()));
            }
            // A library gets its own R class only when it has both a package name and a non-blank
            // R.txt.
            if (library[0] != null && library[1] != null) {
                libraries.add(library);
            }
        }
        // Test AARs only add classes, to test-aar-classes. Their res is unpacked under the full
        // file name, .aar included, and is never passed to aapt.
        for (File aar : list(target.resolve("test-aars"))) {
            unpack(aar, target.resolve("test-aar-classes"), target.resolve("aar-res").resolve(aar.getName()));
        }
        // Created before aapt runs so that the -J output directory exists.
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's output to the build log. A non-zero exit throws before any
        // library R is written.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Map<String, String> ids = new HashMap<>();
        // Each R.txt line reads "<java type> <resource type> <name> <value>", for example "int
        // string app_name 0x7f0a0001", which is keyed as "string app_name". The limit of 4 keeps
        // an int[] value such as "{ 0x7f01, 0x7f02 }" whole in the fourth part.
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            ids.put(parts[1] + " " + parts[2], line);
        }
        // The app's own package is entered first, so a library that declares the same package
        // never overwrites aapt's R. When two libraries share a package, only the first in sorted
        // order is written.
        Set<String> written = new HashSet<>(Set.of("com.cyribex"));
        for (String[] library : libraries) {
            if (written.add(library[0])) {
                writeR(library[0], library[1], ids, target.resolve("generated-sources/r"));
            }
        }
    }

    /** Whether the apk is newer than every file under the given paths. */
    static boolean upToDate(Path apk, String... inputs) throws IOException {
        // No apk means the resources were never built.
        if (!Files.exists(apk)) {
            return false;
        }
        long built = Files.getLastModifiedTime(apk).toMillis();
        for (String input : inputs) {
            if (Files.exists(Paths.get(input))) {
                try (java.util.stream.Stream<Path> files = Files.walk(Paths.get(input))) {
                    // Files.walk also yields the input root and its directories, so a newer
                    // directory timestamp counts as a change too.
                    if (files.anyMatch(f -> f.toFile().lastModified() > built)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    static File[] list(Path dir) {
        // listFiles returns null for a missing directory. The empty array returned then makes the
        // callers' loops do nothing.
        File[] files = dir.toFile().listFiles((d, name) -> name.endsWith(".aar"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** Unpacks one AAR; returns its package name and R.txt text (either may be null). */
    static String[] unpack(File aar, Path classes, Path res) throws IOException {
        String[] library = new String[2];
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    extractJar(zip.getInputStream(entry), classes);
                } else if (name.startsWith("res/")) {
                    Path out = res.resolve(name);
                    Files.createDirectories(out.getParent());
                    Files.copy(zip.getInputStream(entry), out, StandardCopyOption.REPLACE_EXISTING);
                } else if (name.equals("AndroidManifest.xml")) {
                    String manifest = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                    // Reads the first package="..." attribute from the manifest text. When there
                    // is none, the package stays null and the library gets no R class.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    library[0] = m.find() ? m.group(1) : null;
                } else if (name.equals("R.txt")) {
                    String text = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                    // A blank R.txt counts as absent, so that library gets no R class.
                    library[1] = text.isBlank() ? null : text;
                }
            }
        }
        return library;
    }

    static void extractJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            // META-INF entries and module-info.class are not copied, so only the jar's other
            // entries reach the shared classes directory.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/") || entry.getName().equals("module-info.class")) {
                continue;
            }
            Path out = classes.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            // Copying from the ZipInputStream reads only up to the end of the current entry;
            // getNextEntry then moves on to the next one.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Writes the library's R with every symbol its R.txt names, at the app's values. */
    static void writeR(String pkg, String rTxt, Map<String, String> ids, Path dir) throws IOException {
        // The TreeMap orders the nested classes by resource type name (attr, id, string, ...), so
        // the generated source is the same on every run.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : rTxt.split("\n")) {
            String[] parts = line.trim().split(" ", 4);
            // Lines with fewer than four fields, blank ones included, are skipped, and so are
            // symbols the app's R.txt does not contain.
            if (parts.length < 4 || !ids.containsKey(parts[1] + " " + parts[2])) {
                continue;
            }
            // The Java type, name and value come from the app's line rather than the library's, so
            // the library's R holds the same ids as the app's R and resources.apk.
            String[] app = ids.get(parts[1] + " " + parts[2]).split(" ", 4);
            // For int[] a space is added after the brace, for example "{0x7f01,0x7f02}" becomes "{
            // 0x7f01,0x7f02}". trim then removes any leading or trailing spaces.
            String value = app[0].equals("int[]") ? app[3].replace("{", "{ ").trim() : app[3];
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("        public static final ").append(app[0]).append(' ').append(app[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            java.append("    public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("    }\n");
        }
        java.append("}\n");
        // A package "a.b" is written to a/b/R.java under the generated-sources directory.
        Path out = dir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, java);
    }
}

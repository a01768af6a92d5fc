/*
 * Sets up a Maven build of an Android app so the class files and resources of its AARs reach plain
 * Java compilation and Robolectric. main walks the all-scope AAR list, unpacks each AAR under
 * target/aars and copies the entries of its jars into classes or test-classes, depending on
 * whether the runtime list also holds that AAR. During the same loop it gathers the non-empty res
 * folders and manifest package names of runtime AARs only, and these feed the single aapt call
 * that follows. The properties file is written last, after aapt has succeeded, and points at the
 * app manifest and the apk that aapt wrote.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): puts the AARs that Maven resolved to use.
 * Merges each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
 * target/test-classes), runs aapt once to make R for the app and every AAR package plus the resource
 * apk (with src/main/assets), and writes the test_config.properties that Robolectric reads.
 * Arguments: project dir, runtime AAR list, all-scope AAR list, generated R source dir.
 */
public class AndroidPrep {
    public static void main(String[] args) throws Exception {
        // The four arguments are read by position, so fewer than four ends in an
        // ArrayIndexOutOfBoundsException before any work is done.
        Path base = Paths.get(args[0]).toAbsolutePath();
        List<Path> runtime = readList(Paths.get(args[1]));
        List<Path> all = readList(Paths.get(args[2]));
        Path gen = Paths.get(args[3]);
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path exploded = target.resolve("aars");

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : all) {
            // Test scope is decided by Path equality against the runtime list, so both lists must
            // spell the same AAR the same way; readList trims each entry to help with that.
            boolean testOnly = !runtime.contains(aar);
            // The folder name joins the third parent folder's name with the file name, so a
            // repository path ending g/a/v/a-v.aar unpacks into "g-a-v.aar"; an AAR path with
            // fewer than three parent folders gives a NullPointerException here.
            Path dir = exploded.resolve(aar.getParent().getParent().getParent().getFileName() + "-" + aar.getFileName());
            // Files are overwritten but the folder is never emptied, so entries left from an
            // earlier run stay in it.
            unzip(aar, dir);
            Path out = testOnly ? testClasses : classes;
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path p : ds) jars.add(p);
                }
            }
            // Jars are copied in order with REPLACE_EXISTING, so when two jars hold the same
            // entry, the one copied last wins.
            for (Path jar : jars) unzipClasses(jar, out);
            // Test-only AARs stop here: their resources and packages are not given to aapt, so no
            // R class is made for them.
            if (testOnly) continue;
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(res)) {
                    // An empty res folder is skipped rather than passed to aapt as -S.
                    if (ds.iterator().hasNext()) resDirs.add(res.toString());
                }
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // The manifest is searched as plain text, and the first package="..." match in it
                // is taken.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
                // Packages already present are skipped, so a package that several AARs share
                // appears only once in --extra-packages.
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }

        Files.createDirectories(gen);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // -m makes package folders under the generated source dir, -f overwrites an existing
        // resources.ap_, and --auto-add-overlay lets a later -S folder add resources that earlier
        // ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", apk.toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            // The app's res folder goes before any AAR folder; aapt lets the first matching -S
            // folder win, so the app's resources override same-named ones from AARs.
            cmd.add("-S");
            cmd.add(appRes.toString());
        }
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Each extra package gets its own R class holding the same ids as the app's R.
            cmd.add(String.join(":", packages));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes straight to the build log through inheritIO; a nonzero exit aborts
        // the build here, before the properties are written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        // The app's own source manifest is the value given under the merged-manifest key.
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_resource_apk", apk.toString());
        try (OutputStream o = Files.newOutputStream(config)) {
            props.store(o, null);
        }
    }

    /**
     * Splits on File.pathSeparator (':' on Unix, ';' on Windows); a file that is empty or holds
     * only whitespace gives an empty list.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        String text = new String(Files.readAllBytes(file), "UTF-8").trim();
        if (text.isEmpty()) return list;
        for (String s : text.split(File.pathSeparator)) list.add(Paths.get(s.trim()));
        return list;
    }

    /**
     * Directory entries are skipped and parent folders are created for each file, and an entry
     * whose normalized path falls outside dir, such as "../x", is not written.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Every file entry outside META-INF/ is copied, not only .class files, so resources packed in
     * a jar also reach the output folder.
     */
    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory() || name.startsWith("META-INF/")) continue;
                Path out = dir.resolve(name).normalize();
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

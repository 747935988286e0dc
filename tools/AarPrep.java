// Build helper, run by Maven (exec-maven-plugin) as a single-file Java program:
//   java tools/AarPrep.java --aars LIST [--skip LIST2] --unpack-dir DIR --classes DIR
//        [--aapt aapt --framework framework-res.apk --manifest AndroidManifest.xml
//         --res src/main/res [--assets src/main/assets] --r-out target/generated-sources/r --apk target/app.ap_]
//
// LIST is the file written by `dependency:build-classpath` (AAR paths joined with the path
// separator, in Maven's resolution order). For each AAR: unzip it into DIR/<file name>/, and
// extract its classes.jar (and libs/*.jar) into the --classes directory, so javac and surefire
// see the classes through target/classes (or target/test-classes).
// With --aapt: run `aapt package` over the app res + every AAR's res (app first, then the AARs
// in resolution order), writing R.java for the app and, via --extra-packages, for every
// library package (same ids), plus the compiled resource package (--apk) Robolectric loads.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
  static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  public static void main(String[] argv) throws Exception {
    Map<String, String> a = new HashMap<>();
    for (int i = 0; i + 1 < argv.length; i += 2) a.put(argv[i], argv[i + 1]);
    Path list = Paths.get(req(a, "--aars"));
    Path unpackDir = Paths.get(req(a, "--unpack-dir"));
    Path classes = Paths.get(req(a, "--classes"));

    List<Path> aars = readList(list);
    if (a.containsKey("--skip")) aars.removeAll(readList(Paths.get(a.get("--skip")))); // e.g. test list minus main list

    boolean freshClasses = !Files.isDirectory(classes); // e.g. target/classes was deleted alone
    List<Path> dirs = new ArrayList<>();
    Set<String> usedNames = new HashSet<>();
    for (Path aar : aars) {
      // file names are not unique (android.arch.core:runtime and android.arch.lifecycle:runtime
      // are both runtime-1.1.1.aar): prefix the last group segment (repo layout group/artifact/version/file)
      String stem = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path groupDir = aar.toAbsolutePath().getParent().getParent().getParent();
      String name = (groupDir != null ? groupDir.getFileName() + "." : "") + stem;
      for (int n = 2; usedNames.contains(name); n++) name = stem + "-" + n;
      usedNames.add(name);
      Path dir = unpackDir.resolve(name);
      Path marker = dir.resolve(".unpacked");
      if (freshClasses || !Files.exists(marker) || Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(aar)) < 0) {
        deleteTree(dir);
        unzip(Files.newInputStream(aar), dir, n -> true);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
          try (Stream<Path> s = Files.list(libs)) {
            s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
          }
        }
        for (Path jar : jars) {
          unzip(Files.newInputStream(jar), classes, n -> !n.equalsIgnoreCase("META-INF/MANIFEST.MF"));
        }
        Files.write(marker, new byte[0]);
      }
      dirs.add(dir);
    }
    System.out.println("[aar-prep] " + aars.size() + " AARs unpacked under " + unpackDir + ", classes in " + classes);

    if (a.containsKey("--aapt")) aapt(a, dirs);
  }

  static void aapt(Map<String, String> a, List<Path> dirs) throws Exception {
    Path manifest = Paths.get(req(a, "--manifest"));
    Path appRes = Paths.get(req(a, "--res"));
    Path rOut = Paths.get(req(a, "--r-out"));
    Path apk = Paths.get(req(a, "--apk"));
    Path framework = Paths.get(req(a, "--framework"));
    if (!Files.exists(framework)) {
      throw new IllegalStateException(framework + " missing: apt-get install -y aapt android-framework-res");
    }

    LinkedHashSet<String> packages = new LinkedHashSet<>();
    List<Path> resDirs = new ArrayList<>();
    resDirs.add(appRes);
    String appPackage = packageOf(manifest);
    for (Path d : dirs) {
      Path m = d.resolve("AndroidManifest.xml");
      if (Files.exists(m)) {
        String p = packageOf(m);
        if (p != null && !p.equals(appPackage)) packages.add(p);
      }
      if (Files.isDirectory(d.resolve("res"))) resDirs.add(d.resolve("res"));
    }

    // up to date? (apk and R newer than every input)
    List<Path> inputs = new ArrayList<>(List.of(manifest, framework));
    inputs.addAll(resDirs);
    if (a.containsKey("--assets")) inputs.add(Paths.get(a.get("--assets")));
    FileTime newestInput = newest(inputs);
    Path stamp = rOut.resolve(".aapt-stamp");
    if (Files.exists(apk) && Files.exists(stamp)
        && Files.getLastModifiedTime(stamp).compareTo(newestInput) > 0
        && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(String.join(":", packages))) {
      System.out.println("[aar-prep] aapt outputs up to date");
      return;
    }

    Files.createDirectories(rOut);
    Files.createDirectories(apk.toAbsolutePath().getParent());
    List<String> cmd = new ArrayList<>(List.of(a.get("--aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", framework.toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    if (a.containsKey("--assets")) { cmd.add("-A"); cmd.add(a.get("--assets")); }
    cmd.addAll(List.of("-J", rOut.toString(), "-F", apk.toString()));
    System.out.println("[aar-prep] aapt with " + resDirs.size() + " res dirs, extra packages: " + String.join(":", packages));
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run " + cmd.get(0) + " (apt-get install -y aapt android-framework-res)", e);
    }
    int rc = p.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc + ": " + String.join(" ", cmd));
    Files.write(stamp, String.join(":", packages).getBytes(StandardCharsets.UTF_8));
  }

  static List<Path> readList(Path list) throws IOException {
    List<Path> aars = new ArrayList<>();
    String text = Files.exists(list) ? new String(Files.readAllBytes(list), StandardCharsets.UTF_8).trim() : "";
    for (String p : text.split(Pattern.quote(File.pathSeparator))) {
      if (!p.isBlank() && p.trim().endsWith(".aar")) aars.add(Paths.get(p.trim()));
    }
    return aars;
  }

  static String packageOf(Path manifest) throws IOException {
    Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : null;
  }

  static FileTime newest(List<Path> roots) throws IOException {
    FileTime max = FileTime.fromMillis(0);
    for (Path r : roots) {
      if (!Files.exists(r)) continue;
      try (Stream<Path> s = Files.walk(r)) {
        for (Path p : (Iterable<Path>) s::iterator) {
          FileTime t = Files.getLastModifiedTime(p);
          if (t.compareTo(max) > 0) max = t;
        }
      }
    }
    return max;
  }

  interface NameFilter { boolean accept(String name); }

  static void unzip(InputStream raw, Path dest, NameFilter filter) throws IOException {
    Path root = dest.toAbsolutePath().normalize();
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(raw))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (!filter.accept(e.getName())) continue;
        Path out = root.resolve(e.getName()).normalize();
        if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) {
          Files.createDirectories(out);
        } else {
          Files.createDirectories(out.getParent());
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }

  static String req(Map<String, String> a, String k) {
    String v = a.get(k);
    if (v == null) throw new IllegalArgumentException("missing " + k);
    return v;
  }
}

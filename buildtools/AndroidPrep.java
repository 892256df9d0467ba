// Build helper run by Maven (exec-maven-plugin) with the JDK's single-file source launcher:
//   java buildtools/AndroidPrep.java unpack ...   and   java buildtools/AndroidPrep.java aapt ...
// It needs nothing but the JDK (17+) and, for "aapt", Debian's aapt on the PATH.
//
// unpack <aarFilesDir> <aarOutDir> <classesOutDir>
//   For every *.aar in aarFilesDir (as written by dependency:copy-dependencies): extract its
//   AndroidManifest.xml, R.txt, res/ and assets/ into aarOutDir/<aar name>/, and the contents of
//   its classes.jar and libs/*.jar into classesOutDir (so they are on Maven's class path).
//   maven-dependency-plugin cannot do this: plexus-archiver has no unarchiver for "aar".
//   A plain *.jar there (e.g. target/relocated-jars) has all its files extracted into classesOutDir.
//   An AAR whose size and CRC match its stamp (aarOutDir/<name>/.unpacked) is skipped; the stamp
//   lists the class-path files it wrote, which are deleted again when the AAR changes or goes away.
//
// aapt [options] [-- extra aapt args]
//   --aapt EXE           aapt executable (default: aapt)
//   --manifest FILE      the app's AndroidManifest.xml (required)
//   --res DIR            app res dir (repeatable; first wins), used as is
//   --aars DIR           folder of unpacked AARs (repeatable); their res/ are converted, see below
//   --framework PATH     -I for aapt (repeatable): an apk, jar or folder holding resources.arsc
//   --work DIR           scratch folder (converted AAR resources)
//   --gen DIR            R.java output folder (-J)
//   --out FILE           resource apk (.ap_) to write (-F)
//   --assets DIR         assets folder (-A), used when it exists
//   --extra-packages L   colon-separated packages that get an R class besides the manifest's
//   --keep-comments      keep aapt's javadoc in R.java (dropped by default: it is 95% of the size)
//   aapt is skipped when no input (arguments, files' paths, sizes, times) changed since the last run;
//   an R.java is rewritten only when its content changed, so javac can skip the R classes.
//   AAR packages (from each AAR's manifest) are added to --extra-packages automatically, since the
//   AARs' classes.jar carry no R classes (skipped for an AAR whose R.txt is empty).
//
// AAR resources are written for aapt2; Debian's aapt is aapt1. The conversion does:
//   <macro name="m">v</macro> ... @macro/m   ->  v inlined, macro dropped
//   <id name="x"/>                          ->  <item type="id" name="x"/>
//   <attr name="android:x" format="f"/> in a declare-styleable -> format dropped
//   <dimen name="x">30%</dimen>             ->  <item type="dimen" format="fraction" ...>
//   "@id/x" in layout/xml files (aapt2 allows forward refs) -> "@+id/x"
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: AndroidPrep unpack|aapt ...");
            System.exit(2);
        }
        switch (args[0]) {
            case "unpack" -> unpack(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
            case "aapt" -> System.exit(aapt(Arrays.copyOfRange(args, 1, args.length)));
            case "stage" -> stage(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
            default -> { System.err.println("unknown command " + args[0]); System.exit(2); }
        }
    }

    // ------------------------------------------------------------------ unpack

    static void unpack(Path aarFiles, Path outDir, Path classesDir) throws IOException {
        Files.createDirectories(classesDir);
        Files.createDirectories(outDir);
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(aarFiles)) {
            try (Stream<Path> s = Files.list(aarFiles)) {
                s.filter(p -> p.toString().endsWith(".aar") || p.toString().endsWith(".jar")).sorted().forEach(aars::add);
            }
        }
        Set<String> names = new HashSet<>();
        for (Path aar : aars) names.add(aar.getFileName().toString().replaceAll("\\.[aj]ar$", ""));
        // AARs that are gone (version bump, removed dependency): take their classes out again
        try (Stream<Path> s = Files.list(outDir)) {
            for (Path old : s.filter(Files::isDirectory).collect(Collectors.toList())) {
                if (!names.contains(old.getFileName().toString())) {
                    removeExtracted(old, classesDir);
                    deleteTree(old);
                }
            }
        }
        int classes = 0, skipped = 0;
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.[aj]ar$", "");
            Path dest = outDir.resolve(name);
            String fingerprint = Files.size(aar) + " " + crc(aar) + " " + classesDir.toAbsolutePath();
            Path stamp = dest.resolve(".unpacked");
            if (Files.exists(stamp) && Files.readAllLines(stamp).get(0).equals(fingerprint)) {
                skipped++;
                continue;
            }
            removeExtracted(dest, classesDir);
            deleteTree(dest);
            Files.createDirectories(dest);
            List<String> extracted = new ArrayList<>();
            if (aar.toString().endsWith(".jar")) {
                try (InputStream in = Files.newInputStream(aar)) {
                    extracted.addAll(extractJar(in, classesDir));
                }
            } else try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            extracted.addAll(extractJar(in, classesDir));
                        }
                    } else if (n.equals("AndroidManifest.xml") || n.equals("R.txt") || n.equals("public.txt")
                            || n.startsWith("res/") || n.startsWith("assets/")) {
                        Path target = safeResolve(dest, n);
                        Files.createDirectories(target.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
            classes += extracted.size();
            List<String> lines = new ArrayList<>();
            lines.add(fingerprint);
            lines.addAll(extracted);
            Files.write(stamp, lines);
        }
        System.out.println("[AndroidPrep] unpacked " + (aars.size() - skipped) + " AARs into " + outDir + ", "
                + classes + " class-path files into " + classesDir + (skipped > 0 ? " (" + skipped + " up to date)" : ""));
    }

    /** Deletes the class-path files an earlier unpack of this AAR wrote (listed in its stamp). */
    static void removeExtracted(Path aarDir, Path classesDir) throws IOException {
        Path stamp = aarDir.resolve(".unpacked");
        if (!Files.exists(stamp)) return;
        List<String> lines = Files.readAllLines(stamp);
        for (String f : lines.subList(1, lines.size())) Files.deleteIfExists(safeResolve(classesDir, f));
    }

    static String crc(Path file) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buf = new byte[1 << 16];
            for (int n; (n = in.read(buf)) > 0; ) crc.update(buf, 0, n);
        }
        return Long.toHexString(crc.getValue());
    }

    static List<String> extractJar(InputStream jarBytes, Path classesDir) throws IOException {
        List<String> names = new ArrayList<>();
        ZipInputStream zin = new ZipInputStream(jarBytes);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")
                    || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            Path target = safeResolve(classesDir, name);
            Files.createDirectories(target.getParent());
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
            names.add(name);
        }
        return names;
    }

    static Path safeResolve(Path root, String entry) throws IOException {
        Path p = root.resolve(entry).normalize();
        if (!p.startsWith(root.normalize())) throw new IOException("bad zip entry " + entry);
        return p;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    // ------------------------------------------------------------------ aapt

    static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static final Pattern SHORT_ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile(
            "<attr(\\s+)(?:format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"|name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\")");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    static final Pattern MANIFEST_PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);

    static int aapt(String[] args) throws Exception {
        String aaptExe = "aapt";
        Path manifest = null, work = null, gen = null, out = null, assets = null;
        List<Path> appRes = new ArrayList<>(), aarDirs = new ArrayList<>();
        List<String> frameworks = new ArrayList<>(), passThrough = new ArrayList<>();
        LinkedHashSet<String> extraPackages = new LinkedHashSet<>();
        boolean keepComments = false;
        Path pinFrom = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            switch (a) {
                case "--aapt" -> aaptExe = args[++i];
                case "--manifest" -> manifest = Path.of(args[++i]);
                case "--res" -> appRes.add(Path.of(args[++i]));
                case "--pin" -> pinFrom = Path.of(args[++i]);
                case "--aars" -> aarDirs.add(Path.of(args[++i]));
                case "--framework" -> frameworks.add(args[++i]);
                case "--work" -> work = Path.of(args[++i]);
                case "--gen" -> gen = Path.of(args[++i]);
                case "--out" -> out = Path.of(args[++i]);
                case "--assets" -> assets = Path.of(args[++i]);
                case "--extra-packages" -> addPackages(extraPackages, args[++i]);
                case "--keep-comments" -> keepComments = true;
                case "--" -> { passThrough.addAll(Arrays.asList(args).subList(i + 1, args.length)); i = args.length; }
                default -> throw new IllegalArgumentException("unknown option " + a);
            }
        }
        Objects.requireNonNull(manifest, "--manifest");
        Objects.requireNonNull(work, "--work");
        Objects.requireNonNull(gen, "--gen");
        String appPackage = packageOf(manifest);

        // 0. up to date? (inputs: arguments, manifest, every res/AAR file's path, size and time)
        Files.createDirectories(work);
        StringBuilder fp = new StringBuilder(String.join("\u0000", args)).append('\n');
        List<Path> inputs = new ArrayList<>(List.of(manifest));
        inputs.addAll(appRes);
        inputs.addAll(aarDirs);
        if (assets != null) inputs.add(assets);
        if (pinFrom != null) inputs.add(pinFrom);
        for (String fw : frameworks) inputs.add(Path.of(fw));
        for (Path in : inputs) {
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    fp.append(f).append(' ').append(Files.size(f)).append(' ')
                            .append(Files.getLastModifiedTime(f).toMillis()).append('\n');
                }
            }
        }
        Path fpFile = work.resolve("inputs.fingerprint");
        String fingerprint = Integer.toHexString(fp.toString().hashCode()) + " " + fp.length();
        if (Files.exists(fpFile) && Files.readString(fpFile).equals(fingerprint)
                && (out == null || Files.exists(out)) && Files.isDirectory(gen)) {
            System.out.println("[AndroidPrep] resources up to date, aapt not run");
            return 0;
        }
        Files.deleteIfExists(fpFile);

        // 1. the AARs, in a stable order
        List<Path> aars = new ArrayList<>();
        for (Path d : aarDirs) {
            if (!Files.isDirectory(d)) continue;
            try (Stream<Path> s = Files.list(d)) {
                s.filter(Files::isDirectory).sorted().forEach(aars::add);
            }
        }
        // 2. macros from every values folder (AARs and app)
        Map<String, String> macros = new HashMap<>();
        List<Path> allRes = new ArrayList<>(appRes);
        for (Path aar : aars) allRes.add(aar.resolve("res"));
        for (Path res : allRes) {
            for (Path f : valuesFiles(res)) {
                Matcher m = MACRO_DEF.matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        // 3. convert AAR res for aapt1
        Path convertedRoot = work.resolve("aar-res");
        deleteTree(convertedRoot);
        List<Path> aarRes = new ArrayList<>();
        int converted = 0;
        for (Path aar : aars) {
            Path man = aar.resolve("AndroidManifest.xml");
            Path rTxt = aar.resolve("R.txt");
            // an AAR whose R.txt is empty has no resources its code could reach: no R class needed
            boolean needsR = !Files.exists(rTxt) || Files.size(rTxt) > 0;
            if (Files.exists(man) && needsR) {
                String p = packageOf(man);
                if (p != null && !p.equals(appPackage)) extraPackages.add(p);
            }
            Path res = aar.resolve("res");
            if (!Files.isDirectory(res) || isEmptyTree(res)) continue;
            Path target = convertedRoot.resolve(aar.getFileName());
            converted += convertTree(res, target, macros);
            aarRes.add(target);
        }
        extraPackages.remove(appPackage);

        // 3b. numeric ids of the project's hand-written R classes: a copy of the app res with a
        //     values/public.xml that pins every one of those names that some res folder defines
        if (pinFrom != null) {
            Path pinned = work.resolve("app-res");
            deleteTree(pinned);
            for (Path r : appRes) if (Files.isDirectory(r)) copyTree(r, pinned);
            List<Path> defining = new ArrayList<>(List.of(pinned));
            defining.addAll(aarRes);
            int n = writePublicXml(pinFrom, defining, pinned.resolve("values/public.xml"));
            System.out.println("[AndroidPrep] " + n + " resource ids pinned from the R classes in " + pinFrom);
            appRes = List.of(pinned);
        }

        // 4. run aapt
        List<String> cmd = new ArrayList<>(List.of(aaptExe, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString()));
        for (Path r : appRes) if (Files.isDirectory(r)) { cmd.add("-S"); cmd.add(r.toString()); }
        for (Path r : aarRes) { cmd.add("-S"); cmd.add(r.toString()); }
        for (String fw : frameworks) { cmd.add("-I"); cmd.add(fw); }
        Path rawGen = work.resolve("r-raw");
        deleteTree(rawGen);
        Files.createDirectories(rawGen);
        cmd.add("-J"); cmd.add(rawGen.toString());
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
        if (out != null) { Files.createDirectories(out.toAbsolutePath().getParent()); cmd.add("-F"); cmd.add(out.toString()); }
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(passThrough);
        Files.createDirectories(work);
        Files.writeString(work.resolve("aapt-command.txt"), String.join("\n", cmd) + "\n");
        System.out.println("[AndroidPrep] " + aars.size() + " AARs, " + aarRes.size() + " with res (" + converted
                + " files converted), " + macros.size() + " macros, R classes for " + (extraPackages.size() + 1)
                + " packages; command in " + work.resolve("aapt-command.txt"));
        Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = proc.waitFor();
        // aapt prints noisy but harmless lines; show everything on failure, else only warnings
        for (String line : output.split("\n")) {
            if (line.isBlank()) continue;
            if (rc != 0 || line.contains("warning") || line.contains("error")) System.out.println("[aapt] " + line);
        }
        if (rc != 0) {
            System.out.println("[AndroidPrep] aapt failed with exit code " + rc);
            return rc;
        }
        // 5. R.java into --gen: drop javadoc (~95% of each file, one copy per package) and write a
        //    file only when it changed, so that javac's stale-source check can skip the R classes
        Pattern comment = Pattern.compile("/\\*.*?\\*/\\s*", Pattern.DOTALL);
        Set<Path> written = new HashSet<>();
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(rawGen)) {
            rFiles = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        int changed = 0;
        for (Path r : rFiles) {
            String text = read(r);
            if (!keepComments) text = comment.matcher(text).replaceAll("");
            Path target = gen.resolve(rawGen.relativize(r).toString());
            written.add(target);
            if (Files.exists(target) && read(target).equals(text)) continue;
            Files.createDirectories(target.getParent());
            Files.writeString(target, text);
            changed++;
        }
        if (Files.isDirectory(gen)) {
            try (Stream<Path> s = Files.walk(gen)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    if (!written.contains(f)) Files.delete(f);
                }
            }
        }
        deleteTree(rawGen);
        System.out.println("[AndroidPrep] " + rFiles.size() + " R.java (" + changed + " changed) in " + gen);
        Files.writeString(fpFile, fingerprint);
        return 0;
    }

    static final Pattern R_FIELD = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(\\d+|0x[0-9a-fA-F]+)\\s*;");
    static final Pattern R_CLASS = Pattern.compile("class\\s+(?:R\\$)?(\\w+)\\s*\\{");
    static final Pattern RES_NAME = Pattern.compile("<([\\w-]+)\\s[^>]*?name=\"([^\"]+)\"");

    /** Writes public.xml for the R$type.name = id constants in the R.java / R$type.java files under src. */
    static int writePublicXml(Path src, List<Path> resDirs, Path publicXml) throws IOException {
        Set<String> defined = new HashSet<>();
        for (Path res : resDirs) {
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    String dir = f.getParent().getFileName().toString(), type = dir.split("-")[0];
                    if (!type.equals("values")) {
                        String name = f.getFileName().toString();
                        defined.add(type + "/" + name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.')));
                        continue;
                    }
                    if (!f.toString().endsWith(".xml")) continue;
                    Matcher m = RES_NAME.matcher(read(f));
                    while (m.find()) {
                        String tag = m.group(1);
                        if (tag.equals("item")) continue;
                        if (tag.endsWith("-array")) tag = "array";
                        defined.add(tag + "/" + m.group(2).replace('.', '_'));
                    }
                }
            }
        }
        // the hand-written R classes come from more than one build: where they disagree, the most
        // common id of a name, and the most common type byte of a type, win
        Map<String, Map<Long, Integer>> votes = new TreeMap<>();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(p -> p.getFileName().toString().matches("R(\\$\\w+)?\\.java")).sorted().collect(Collectors.toList())) {
                String type = null;
                for (String line : read(f).split("\n")) {
                    if (line.trim().startsWith("*") || line.trim().startsWith("/")) continue;
                    Matcher c = R_CLASS.matcher(line);
                    if (c.find()) type = c.group(1);
                    Matcher m = R_FIELD.matcher(line);
                    if (m.find() && type != null && defined.contains(type + "/" + m.group(1))) {
                        votes.computeIfAbsent(type + "/" + m.group(1), k -> new HashMap<>())
                                .merge(Long.decode(m.group(2)), 1, Integer::sum);
                    }
                }
            }
        }
        Map<String, Long> best = new TreeMap<>();
        Map<String, Map<Long, Integer>> typeVotes = new HashMap<>();
        votes.forEach((name, v) -> {
            long id = Collections.max(v.entrySet(), Map.Entry.comparingByValue()).getKey();
            best.put(name, id);
            typeVotes.computeIfAbsent(name.split("/")[0], k -> new HashMap<>()).merge(id >> 16, 1, Integer::sum);
        });
        TreeMap<Long, String> ids = new TreeMap<>();
        best.forEach((name, id) -> {
            long typeByte = Collections.max(typeVotes.get(name.split("/")[0]).entrySet(), Map.Entry.comparingByValue()).getKey();
            // type 0x01 belongs to attr in aapt1: anim ids (0x7f01xxxx in the R classes) cannot be kept
            if (id >> 16 == typeByte && (typeByte != 0x7f01 || name.startsWith("attr/"))) ids.putIfAbsent(id, name);
        });
        // aapt1 wants attr as the first type (aapt2, which made those ids, does not): pin one app attr there
        String firstAttr = null;
        if (Files.isDirectory(resDirs.get(0).resolve("values"))) {
            for (Path f : valuesFiles(resDirs.get(0))) {
                Matcher m = Pattern.compile("<attr\\s+name=\"(\\w+)\"\\s+format").matcher(read(f));
                while (m.find()) if (firstAttr == null || m.group(1).compareTo(firstAttr) < 0) firstAttr = m.group(1);
            }
        }
        if (firstAttr != null && ids.keySet().stream().noneMatch(id -> id >> 16 == 0x7f01)) ids.put(0x7f010000L, "attr/" + firstAttr);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<Long, String> e : ids.entrySet()) {
            String[] tn = e.getValue().split("/");
            sb.append("    <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1])
                    .append("\" id=\"0x").append(Long.toHexString(e.getKey())).append("\" />\n");
        }
        Files.createDirectories(publicXml.getParent());
        Files.writeString(publicXml, sb.append("</resources>\n").toString());
        return ids.size();
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(f).toString());
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ------------------------------------------------------------------ stage

    /**
     * Copies the sources of src that the include lists (a file, or a folder of *.txt files) name into out: one glob a line relative to src
     * ("com/fenravo/android/**"), "!glob" leaves a file out again, "#" starts a comment. The project's
     * hand-written R classes are never staged: aapt generates R.
     */
    static void stage(Path includes, Path src, Path out) throws IOException {
        List<PathMatcher> in = new ArrayList<>(), ex = new ArrayList<>();
        StringBuilder lists = new StringBuilder();
        if (Files.isDirectory(includes)) {
            try (Stream<Path> s = Files.list(includes)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList())) lists.append(read(f)).append('\n');
            }
        } else lists.append(read(includes));
        for (String line : lists.toString().split("\n")) {
            line = line.replaceAll("#.*$", "").trim();
            if (line.isEmpty()) continue;
            FileSystem fs = FileSystems.getDefault();
            if (line.startsWith("!")) ex.add(fs.getPathMatcher("glob:" + line.substring(1).trim()));
            else in.add(fs.getPathMatcher("glob:" + line));
        }
        int n = 0;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                Path rel = src.relativize(f);
                if (rel.getFileName().toString().matches("R(\\$\\w+)?\\.java")) continue;
                if (in.stream().noneMatch(m -> m.matches(rel)) || ex.stream().anyMatch(m -> m.matches(rel))) continue;
                Path t = out.resolve(rel.toString());
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                n++;
            }
        }
        System.out.println("[AndroidPrep] staged " + n + " source files from " + src + " into " + out);
    }

    static void addPackages(Set<String> set, String list) throws IOException {
        if (Files.isRegularFile(Path.of(list))) list = read(Path.of(list)).replaceAll("(?m)#.*$", "");
        for (String p : list.split("[:,\\s]+")) if (!p.isBlank()) set.add(p.trim());
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = MANIFEST_PACKAGE.matcher(read(manifest));
        return m.find() ? m.group(1) : null;
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        if (!Files.isDirectory(res)) return List.of();
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")
                    && p.getParent().getFileName().toString().startsWith("values")).sorted().collect(Collectors.toList());
        }
    }

    static boolean isEmptyTree(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.noneMatch(Files::isRegularFile);
        }
    }

    static int convertTree(Path res, Path target, Map<String, String> macros) throws IOException {
        int n = 0;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            Path t = target.resolve(res.relativize(f).toString());
            Files.createDirectories(t.getParent());
            String dir = f.getParent().getFileName().toString();
            if (!f.toString().endsWith(".xml") || dir.startsWith("raw")) {
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String text = read(f);
            String orig = text;
            if (dir.startsWith("values")) {
                text = MACRO_DEF.matcher(text).replaceAll("");
                text = SHORT_ID.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                text = removeAndroidAttrFormats(text);
                text = FRACTION_DIMEN.matcher(text).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            } else {
                text = text.replace("\"@id/", "\"@+id/");
            }
            text = expandMacros(text, macros, f);
            if (!text.equals(orig)) n++;
            Files.writeString(t, text);
        }
        return n;
    }

    /** Inside declare-styleable, aapt1 refuses a format on an attr of the android package. */
    static String removeAndroidAttrFormats(String text) {
        Matcher m = ANDROID_ATTR_FORMAT.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(2) != null ? m.group(2) : m.group(3);
            m.appendReplacement(sb, Matcher.quoteReplacement("<attr" + m.group(1) + "name=\"" + name + "\""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String expandMacros(String text, Map<String, String> macros, Path file) {
        for (int depth = 0; depth < 10 && text.contains("@macro/"); depth++) {
            Matcher m = MACRO_REF.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String v = macros.get(m.group(1));
                if (v == null) throw new IllegalStateException("undefined macro @macro/" + m.group(1) + " in " + file);
                m.appendReplacement(sb, Matcher.quoteReplacement(v));
            }
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    static String read(Path p) throws IOException {
        return Files.readString(p, StandardCharsets.UTF_8);
    }
}

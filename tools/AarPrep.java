/*
 * AarPrep: build helper for the single-module Maven + Robolectric build (see BUILD.md, "How the build works",
 * step 2). Run by exec-maven-plugin in generate-sources through the JDK source launcher:
 *   java tools/AarPrep.java mainAars=target/aar/main-aars.txt allAars=target/aar/all-aars.txt package=... ...
 * It turns the AARs Maven resolved into inputs plain kotlinc/javac/Surefire can use:
 *   1. unzips classes.jar + libs/*.jar of main AARs into classes=, of test-only AARs into testClasses=
 *      (keeps every META-INF/*.kotlin_module, merges META-INF/services/*, skips module-info and signatures);
 *   2. extracts each AAR's res/ and assets/ to target/aar/<group-tail>.<artifact>-<version>/ and rewrites
 *      the aapt2-only constructs aapt v1 rejects (pitfall 5);
 *   3. merges the library manifests' <application> children into the app manifest (pitfall 9);
 *   4. builds the framework supplement APK with the newer android:* public ids (pitfall 6);
 *   5. runs aapt v1 once: app R.java, R.txt and target/aapt/resources.ap_;
 *   6. writes each library's R.java from its own R.txt with the app's final ids (pitfall 7);
 *   7. writes testClasses/com/android/tools/test_config.properties for Robolectric;
 *   8. writes target/aar/inputs.stamp and does nothing on the next run if the inputs are unchanged.
 * Plain Java 17, no dependencies. Arguments are key=value, paths relative to the project basedir.
 */

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AarPrep {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";

    /** One resolved AAR: its file, its directory under target/aar, and whether it is test-only. */
    record Aar(Path file, String name, Path dir, boolean test) {}

    /** One line of an R.txt: "int type name value" or "int[] styleable name { ... }". */
    record Sym(String type, String name, String value, boolean array) {
        String key() { return type + (array ? "[]/" : "/") + name; }
    }

    final Map<String, String> opt = new TreeMap<>();
    Path out, aarDir, classes, testClasses;
    String pkg;

    public static void main(String[] args) throws Exception {
        AarPrep p = new AarPrep();
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("expected key=value: " + a);
            p.opt.put(a.substring(0, eq), a.substring(eq + 1));
        }
        p.run();
    }

    String opt(String key, String def) {
        String v = opt.get(key);
        if (v != null && !v.isBlank()) return v;
        if (def == null) throw new IllegalArgumentException("missing argument " + key + "=...");
        return def;
    }

    Path path(String key, String def) { return Path.of(opt(key, def)).normalize(); }

    static void log(String msg) { System.out.println("[aar-prep] " + msg); }

    void run() throws Exception {
        long t0 = System.nanoTime();
        pkg = opt("package", null);
        out = path("out", "target");
        aarDir = out.resolve("aar");
        classes = path("classes", "target/classes");
        testClasses = path("testClasses", "target/test-classes");
        Path manifest = path("manifest", "src/main/AndroidManifest.xml");
        Path res = path("res", "src/main/res"), assets = path("assets", "src/main/assets");
        Path apk = out.resolve("aapt/resources.ap_");
        Path testConfig = testClasses.resolve("com/android/tools/test_config.properties");

        // --- which AARs: main (compile scope) first, then test-only ones, each in list order
        List<Path> mainList = readAarList(path("mainAars", null));
        List<Path> all = readAarList(path("allAars", null));
        List<Aar> aars = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Path f : mainList) aars.add(newAar(f, false, names));
        for (Path f : all) if (!mainList.contains(f)) aars.add(newAar(f, true, names));

        // --- 8. up-to-date check
        Path stamp = aarDir.resolve("inputs.stamp"), record = aarDir.resolve("extracted-classes.txt");
        String digest = inputsDigest(aars, manifest, res, assets);
        if (upToDate(stamp, digest, apk, testConfig, record)) {
            log("up to date");
            return;
        }
        Files.deleteIfExists(stamp);
        long nTest = aars.stream().filter(Aar::test).count();
        log(aars.size() - nTest + " main AARs, " + nTest + " test-only AARs");

        // start from scratch: extracted AAR dirs, generated sources, previously unzipped classes
        Files.createDirectories(aarDir);
        try (Stream<Path> s = Files.list(aarDir)) {
            for (Path d : s.filter(Files::isDirectory).toList()) deleteTree(d);
        }
        Path genMain = out.resolve("generated-sources/aapt"), genTest = out.resolve("generated-test-sources/aapt");
        deleteTree(genMain);
        deleteTree(genTest);
        deleteTree(out.resolve("aapt"));
        if (Files.exists(record)) for (String f : Files.readAllLines(record)) Files.deleteIfExists(Path.of(f));

        // --- 1 + 2. unzip classes, extract res/assets/manifest/R.txt, downgrade the res for aapt v1
        Set<String> written = new LinkedHashSet<>();
        int[] counts = new int[2];
        for (Aar a : aars) counts[a.test ? 1 : 0] += unzipAar(a, written);
        Files.write(record, written);
        log("unzipped " + counts[0] + " files into " + classes + ", " + counts[1] + " into " + testClasses);
        downgradeForAaptV1(aars);

        // --- 3. manifests: the "real app" merge, and the one with test AARs that aapt and Robolectric use
        List<Aar> mainAars = aars.stream().filter(a -> !a.test).toList();
        writeXml(mergeManifest(manifest, mainAars), aarDir.resolve("AndroidManifest.xml"));
        Document testManifest = mergeManifest(manifest, aars);
        Path mergedManifest = aarDir.resolve("test/AndroidManifest.xml");
        writeXml(testManifest, mergedManifest);
        log("merged " + aars.size() + " library manifests into " + mergedManifest);

        // --- 4. framework supplement
        String aapt = opt("aapt", "aapt");
        Path frameworkRes = path("frameworkRes", "/usr/share/android-framework-res/framework-res.apk");
        Path supplement = buildFrameworkSupplement(aapt, frameworkRes, path("androidAll", null));

        // --- 5. aapt v1, once
        Files.createDirectories(genMain);
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch"));
        Element usesSdk = firstChild(testManifest.getDocumentElement(), "uses-sdk");
        if (usesSdk == null || !usesSdk.hasAttributeNS(ANDROID_NS, "minSdkVersion"))
            cmd.addAll(List.of("--min-sdk-version", opt("minSdk", "23")));
        if (usesSdk == null || !usesSdk.hasAttributeNS(ANDROID_NS, "targetSdkVersion"))
            cmd.addAll(List.of("--target-sdk-version", opt("targetSdk", "35")));
        cmd.addAll(List.of("-M", mergedManifest.toString(), "-J", genMain.toString(), "-F", apk.toString(),
                "--output-text-symbols", apk.getParent().toString(),
                "-I", supplement.toString(), "-I", frameworkRes.toString()));
        if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        for (Aar a : aars) if (Files.isDirectory(a.dir.resolve("res"))) cmd.addAll(List.of("-S", a.dir.resolve("res").toString()));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        for (Aar a : aars) if (Files.isDirectory(a.dir.resolve("assets"))) cmd.addAll(List.of("-A", a.dir.resolve("assets").toString()));
        long ta = System.nanoTime();
        exec(cmd, apk.resolveSibling("aapt.log"));
        log(String.format("aapt: %s, R.txt, %s (%.1f s)", apk, genMain, (System.nanoTime() - ta) / 1e9));

        // --- 6. library R classes
        writeLibraryRs(aars, apk.resolveSibling("R.txt"), genMain, genTest);

        // --- 7. Robolectric's test config (absolute paths)
        Files.createDirectories(testConfig.getParent());
        Files.writeString(testConfig, "android_merged_manifest=" + mergedManifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + pkg + "\n");

        // --- 8. stamp
        Files.writeString(stamp, digest + "\n");
        log(String.format("done in %.1f s", (System.nanoTime() - t0) / 1e9));
    }

    // ------------------------------------------------------------------ inputs

    static List<Path> readAarList(Path listFile) throws IOException {
        if (!Files.exists(listFile)) return List.of();
        List<Path> l = new ArrayList<>();
        for (String s : Files.readString(listFile).trim().split(Pattern.quote(File.pathSeparator)))
            if (!s.isBlank() && s.trim().endsWith(".aar")) l.add(Path.of(s.trim()));
        return l;
    }

    /** target/aar/<group-tail>.<artifact>-<version>, read from the local-repo path .../group/artifact/version/file.aar */
    Aar newAar(Path f, boolean test, Set<String> used) {
        Path ver = f.getParent(), art = ver == null ? null : ver.getParent(), grp = art == null ? null : art.getParent();
        String base = grp != null && grp.getFileName() != null
                ? grp.getFileName() + "." + art.getFileName() + "-" + ver.getFileName()
                : f.getFileName().toString().replaceFirst("\\.aar$", "");
        String name = base;
        for (int i = 2; !used.add(name); i++) name = base + "_" + i;
        return new Aar(f, name, aarDir.resolve(name), test);
    }

    /** Same inputs as last time, and the outputs (including the unzipped classes) are still there. */
    static boolean upToDate(Path stamp, String digest, Path apk, Path testConfig, Path record) throws IOException {
        if (!Files.exists(stamp) || !Files.readString(stamp).trim().equals(digest)) return false;
        if (!Files.exists(apk) || !Files.exists(testConfig) || !Files.exists(record)) return false;
        return Files.readAllLines(record).stream().allMatch(f -> Files.exists(Path.of(f)));
    }

    /** Hash of everything the outputs depend on: options, AAR lists, manifest, res, assets and this tool. */
    String inputsDigest(List<Aar> aars, Path... trees) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(opt.toString().getBytes(StandardCharsets.UTF_8));
        for (Aar a : aars) {
            md.update((a.file + "|" + a.test + "|" + Files.size(a.file) + "|" + Files.getLastModifiedTime(a.file))
                    .getBytes(StandardCharsets.UTF_8));
        }
        List<Path> files = new ArrayList<>();
        String self = System.getProperty("jdk.launcher.sourcefile");
        if (self != null) files.add(Path.of(self));
        for (Path t : trees) {
            if (!Files.exists(t)) continue;
            try (Stream<Path> s = Files.walk(t)) { s.filter(Files::isRegularFile).sorted().forEach(files::add); }
        }
        for (Path f : files) {
            md.update(f.toString().getBytes(StandardCharsets.UTF_8));
            md.update(Files.readAllBytes(f));
        }
        return HexFormat.of().formatHex(md.digest());
    }

    // ------------------------------------------------------------------ 1 + 2. unzip

    /** Unzips one AAR: jars into the class dir, res/assets/AndroidManifest.xml/R.txt into its target/aar dir. */
    int unzipAar(Aar a, Set<String> written) throws IOException {
        Path dest = a.test ? testClasses : classes;
        int n = 0;
        try (ZipFile zip = new ZipFile(a.file.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) {
                    try (ZipInputStream jar = new ZipInputStream(new BufferedInputStream(zip.getInputStream(e)))) {
                        n += unzipJar(jar, dest, written);
                    }
                } else if (name.startsWith("res/") || name.startsWith("assets/")
                        || name.equals("AndroidManifest.xml") || name.equals("R.txt")) {
                    Path t = a.dir.resolve(name).normalize();
                    if (!t.startsWith(a.dir)) continue;
                    Files.createDirectories(t.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        return n;
    }

    final Set<Path> writtenThisRun = new HashSet<>();

    int unzipJar(ZipInputStream jar, Path dest, Set<String> written) throws IOException {
        int n = 0;
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.endsWith("module-info.class")
                    || name.matches("META-INF/([^/]+\\.(SF|RSA|DSA|EC)|MANIFEST\\.MF|INDEX\\.LIST)")) continue;
            Path t = dest.resolve(name).normalize();
            if (!t.startsWith(dest)) continue;
            byte[] bytes = jar.readAllBytes();
            Files.createDirectories(t.getParent());
            if (name.matches("META-INF/services/[^/]+")) {
                // merge service registrations line by line
                LinkedHashSet<String> lines = new LinkedHashSet<>();
                if (Files.exists(t)) lines.addAll(Files.readAllLines(t));
                lines.addAll(new String(bytes, StandardCharsets.UTF_8).lines().map(String::trim)
                        .filter(s -> !s.isEmpty()).toList());
                Files.write(t, lines);
            } else if (name.matches("META-INF/[^/]+\\.kotlin_module")) {
                // Kotlin finds top-level functions through these: keep all of them, renaming on a clash
                String base = name.substring(0, name.length() - ".kotlin_module".length());
                for (int i = 2; Files.exists(t) && !Arrays.equals(Files.readAllBytes(t), bytes); i++)
                    t = dest.resolve(base + "_" + i + ".kotlin_module");
                Files.write(t, bytes);
            } else {
                if (!writtenThisRun.add(t)) continue; // the first AAR providing a class wins
                Files.write(t, bytes);
            }
            written.add(t.toString());
            n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ 2. aapt2 -> aapt v1 rewrites (pitfall 5)

    /** The rewrites only touch ASCII, so reading and writing bytes as Latin-1 keeps any encoding intact. */
    static final java.nio.charset.Charset LATIN1 = StandardCharsets.ISO_8859_1;
    static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    static final Pattern ID_EMPTY = Pattern.compile("<id(\\s[^>]*?)/>");
    static final Pattern ID_FULL = Pattern.compile("<id(\\s[^>]*)>(.*?)</id>", Pattern.DOTALL);
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen(\\s[^>]*)>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    static final Pattern STYLEABLE_ATTR = Pattern.compile("\\s*<attr\\s[^>]*?/>|\\s*<attr\\s[^>]*[^/]>.*?</attr>", Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    static final Pattern AT_ID = Pattern.compile("([\"'])@id/");

    /**
     * Rewrites, in the extracted AAR res only, what aapt2 accepts and aapt v1 rejects:
     * - <id name=x/> becomes <item type="id" name=x/>;
     * - <macro name=x>v</macro> is dropped and @macro/x replaced by v (material has ~375 macros, not in R.txt);
     * - duplicate <attr> in a <declare-styleable> are removed, and format= is stripped from android: attrs there;
     * - "@id/ becomes "@+id/ outside values (forward references);
     * - <dimen>30%</dimen> becomes <item type="dimen" format="fraction">.
     */
    void downgradeForAaptV1(List<Aar> aars) throws IOException {
        List<Path> xmls = new ArrayList<>();
        for (Aar a : aars) {
            Path r = a.dir.resolve("res");
            if (!Files.isDirectory(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).sorted().forEach(xmls::add);
            }
        }
        Map<String, String> macros = new HashMap<>();
        for (Path f : xmls) {
            if (!isValues(f)) continue;
            Matcher m = MACRO_DEF.matcher(Files.readString(f, LATIN1));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        int changed = 0;
        for (Path f : xmls) {
            String src = Files.readString(f, LATIN1), s = src;
            for (int depth = 0; depth < 10 && MACRO_REF.matcher(s).find(); depth++) // macros may use macros
                s = MACRO_REF.matcher(s).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            if (isValues(f)) {
                s = MACRO_DEF.matcher(s).replaceAll("");
                s = ID_EMPTY.matcher(s).replaceAll("<item type=\"id\"$1/>");
                s = ID_FULL.matcher(s).replaceAll("<item type=\"id\"$1>$2</item>");
                s = DIMEN_FRACTION.matcher(s).replaceAll("<item type=\"dimen\"$1 format=\"fraction\">$2</item>");
                s = STYLEABLE.matcher(s).replaceAll(m -> Matcher.quoteReplacement(
                        m.group(1) + dedupeStyleableAttrs(m.group(2)) + m.group(3)));
            } else {
                s = AT_ID.matcher(s).replaceAll("$1@+id/");
            }
            if (!s.equals(src)) {
                Files.writeString(f, s, LATIN1);
                changed++;
            }
        }
        log("rewrote " + changed + " AAR resource files for aapt v1 (" + macros.size() + " macros)");
    }

    static boolean isValues(Path f) {
        return f.getParent().getFileName().toString().matches("values(-.*)?");
    }

    static String dedupeStyleableAttrs(String body) {
        Set<String> seen = new HashSet<>();
        Matcher m = STYLEABLE_ATTR.matcher(body);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String attr = m.group();
            Matcher n = NAME.matcher(attr);
            String name = n.find() ? n.group(1) : "";
            if (!seen.add(name)) attr = "";
            else if (name.startsWith("android:")) attr = FORMAT.matcher(attr).replaceAll("");
            m.appendReplacement(sb, Matcher.quoteReplacement(attr));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ------------------------------------------------------------------ 3. manifest merge (pitfall 9)

    static final Set<String> COMPONENTS = Set.of("activity", "activity-alias", "service", "receiver", "provider");

    /**
     * Minimal merger: copies the <application> children of each library manifest into the app's, merging
     * same-named elements (e.g. the androidx.startup provider's meta-data); drops tools:* attributes and
     * tools:node="remove" elements (an app element marked so also keeps the library's out); expands
     * ${applicationId} and relative class names (with each library's own package).
     */
    Document mergeManifest(Path appManifest, List<Aar> libs) throws Exception {
        Document doc;
        if (Files.exists(appManifest)) doc = parseXml(appManifest);
        else {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement("manifest")).appendChild(doc.createElement("application"));
            doc.getDocumentElement().setAttribute("xmlns:android", ANDROID_NS);
        }
        Element root = doc.getDocumentElement();
        if (root.getAttribute("package").isEmpty()) root.setAttribute("package", pkg);
        Element app = firstChild(root, "application");
        if (app == null) app = (Element) root.appendChild(doc.createElement("application"));
        for (Aar a : libs) {
            Path m = a.dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Element libRoot = parseXml(m).getDocumentElement();
            Element libApp = firstChild(libRoot, "application");
            if (libApp == null) continue;
            String libPkg = libRoot.getAttribute("package");
            for (Element c : children(libApp)) {
                if (isRemove(c)) continue;
                Element e = (Element) doc.importNode(c, true);
                if (COMPONENTS.contains(e.getTagName()))
                    for (String attr : List.of("name", "targetActivity", "parentActivityName"))
                        if (e.hasAttributeNS(ANDROID_NS, attr))
                            e.setAttributeNS(ANDROID_NS, "android:" + attr, qualify(e.getAttributeNS(ANDROID_NS, attr), libPkg));
                mergeInto(app, e);
            }
        }
        cleanup(root);
        return doc;
    }

    static String qualify(String cls, String libPkg) {
        if (cls.startsWith(".")) return libPkg + cls;
        return cls.contains(".") || cls.contains("$") ? cls : libPkg + "." + cls;
    }

    static boolean isRemove(Element e) {
        return e.getAttributeNS(TOOLS_NS, "node").startsWith("remove");
    }

    /** Adds e under parent, or merges it into the same-named element already there (attributes and children). */
    static void mergeInto(Element parent, Element e) {
        String name = e.getAttributeNS(ANDROID_NS, "name");
        for (Element old : children(parent)) {
            if (!old.getTagName().equals(e.getTagName())) continue;
            if (name.isEmpty()) {
                if (old.isEqualNode(e)) return; // identical unnamed element (e.g. <profileable>) already there
                continue;
            }
            if (!name.equals(old.getAttributeNS(ANDROID_NS, "name"))) continue;
            if (isRemove(old)) return;
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr at = (Attr) attrs.item(i);
                boolean has = at.getNamespaceURI() == null ? old.hasAttribute(at.getName())
                        : old.hasAttributeNS(at.getNamespaceURI(), at.getLocalName());
                if (!has) old.setAttributeNodeNS((Attr) at.cloneNode(true));
            }
            for (Element c : children(e)) mergeInto(old, c);
            return;
        }
        parent.appendChild(e);
    }

    /** Drops tools:node="remove" elements and tools:* attributes, expands ${applicationId}. */
    void cleanup(Element el) {
        for (Element c : children(el)) {
            if (isRemove(c)) el.removeChild(c);
            else cleanup(c);
        }
        NamedNodeMap attrs = el.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr at = (Attr) attrs.item(i);
            if (TOOLS_NS.equals(at.getNamespaceURI()) || TOOLS_NS.equals(at.getValue())) el.removeAttributeNode(at);
            else if (at.getValue().contains("${applicationId}")) at.setValue(at.getValue().replace("${applicationId}", pkg));
        }
    }

    // ------------------------------------------------------------------ 4. framework supplement (pitfall 6)

    static final List<String> SUPPLEMENT_TYPES =
            List.of("attr", "color", "dimen", "string", "integer", "bool", "style", "id", "drawable");

    /**
     * aapt v1 can only load Debian's API 29 framework-res.apk. Newer public android:* ids (android:attr/lStar,
     * @android:color/system_neutral1_600, ...) come from android-all's android.R$* classes and are declared
     * as dummies in a package="android" APK that is passed as the FIRST -I. Each type is padded up to API 29's
     * last id (ResTable sizes a type by its first package); flagged/staged ids, whose type byte differs from
     * the framework's type id, are skipped.
     */
    Path buildFrameworkSupplement(String aapt, Path frameworkRes, Path androidAll) throws Exception {
        Path dir = aarDir.resolve("framework-supplement");
        Map<String, Integer> typeIds = new HashMap<>(), lastIds = new HashMap<>();
        Set<String> known = new HashSet<>();
        Map<Integer, String> nameById = new HashMap<>();
        Matcher m = Pattern.compile("spec resource 0x([0-9a-f]{8}) android:(\\w+)/(\\S+?):")
                .matcher(exec(List.of(aapt, "dump", "resources", frameworkRes.toString())));
        while (m.find()) {
            int id = Integer.parseUnsignedInt(m.group(1), 16);
            String type = m.group(2), name = m.group(3);
            typeIds.putIfAbsent(type, (id >> 16) & 0xff);
            lastIds.merge(type, id, Math::max);
            known.add(type + "/" + name.replace('.', '_'));
            nameById.put(id, name);
        }
        StringBuilder pub = new StringBuilder(), defs = new StringBuilder();
        int n = 0;
        try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
            for (String type : SUPPLEMENT_TYPES) {
                Integer typeId = typeIds.get(type);
                if (typeId == null) continue;
                TreeMap<Integer, String> add = new TreeMap<>();
                for (java.lang.reflect.Field f : Class.forName("android.R$" + type, true, cl).getFields()) {
                    if (f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    if (((id >> 16) & 0xff) != typeId || known.contains(type + "/" + f.getName())) continue;
                    add.put(id, type.equals("style") ? f.getName().replace('_', '.') : f.getName());
                }
                if (add.isEmpty()) continue;
                int last = lastIds.get(type);
                if (add.lastKey() < last) add.put(last, nameById.get(last)); // padding
                for (Map.Entry<Integer, String> e : add.entrySet()) {
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, e.getValue(), e.getKey()));
                    defs.append("  ").append(dummy(type, e.getValue())).append('\n');
                    n++;
                }
            }
        }
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"" + ANDROID_NS + "\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), "<resources>\n" + pub + "</resources>\n");
        Files.writeString(dir.resolve("res/values/values.xml"), "<resources>\n" + defs + "</resources>\n");
        Path apk = dir.resolve("framework-supplement.apk");
        exec(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        log("framework supplement: " + n + " entries newer than " + frameworkRes.getFileName());
        return apk;
    }

    static String dummy(String type, String name) {
        return switch (type) {
            case "attr" -> "<attr name=\"" + name + "\"/>";
            case "style" -> "<style name=\"" + name + "\" parent=\"\"/>";
            case "id" -> "<item type=\"id\" name=\"" + name + "\"/>";
            case "color", "drawable" -> "<" + type + " name=\"" + name + "\">#00000000</" + type + ">";
            case "dimen" -> "<dimen name=\"" + name + "\">0dp</dimen>";
            case "integer" -> "<integer name=\"" + name + "\">0</integer>";
            case "bool" -> "<bool name=\"" + name + "\">false</bool>";
            default -> "<string name=\"" + name + "\">\"\"</string>";
        };
    }

    // ------------------------------------------------------------------ 6. library R classes (pitfall 7)

    /**
     * Like AGP for non-namespaced AARs: each library's R gets exactly the symbols of its own R.txt (which
     * includes its dependencies'), with the final values from the app's R.txt. A styleable takes the app's
     * array and all of its index fields, since aapt's array may differ (duplicates removed, merged attrs).
     */
    void writeLibraryRs(List<Aar> aars, Path appRTxt, Path genMain, Path genTest) throws Exception {
        Map<String, Sym> app = new HashMap<>();
        Map<String, List<Sym>> styleableChildren = new HashMap<>();
        List<Sym> current = null;
        String currentName = null;
        for (Sym s : readRTxt(appRTxt)) {
            app.put(s.key(), s);
            if (s.type.equals("styleable") && s.array) {
                styleableChildren.put(s.name, current = new ArrayList<>());
                currentName = s.name;
            } else if (s.type.equals("styleable") && current != null && s.name.startsWith(currentName + "_")) {
                current.add(s);
            }
        }
        // package -> type -> field name -> declaration; packages shared by several AARs get the union
        Map<String, Map<String, Map<String, String>>> rClasses = new TreeMap<>();
        Map<String, Boolean> isTest = new HashMap<>();
        int missing = 0;
        for (Aar a : aars) {
            Path rTxt = a.dir.resolve("R.txt"), man = a.dir.resolve("AndroidManifest.xml");
            if (!Files.exists(rTxt) || !Files.exists(man)) continue;
            String libPkg = parseXml(man).getDocumentElement().getAttribute("package");
            if (libPkg.isEmpty() || libPkg.equals(pkg)) continue;
            List<Sym> syms = readRTxt(rTxt);
            if (syms.isEmpty()) continue;
            isTest.merge(libPkg, a.test, Boolean::logicalAnd);
            Map<String, Map<String, String>> types = rClasses.computeIfAbsent(libPkg, k -> new TreeMap<>());
            for (Sym s : syms) {
                Map<String, String> fields = types.computeIfAbsent(s.type, k -> new LinkedHashMap<>());
                Sym fin = app.get(s.key());
                if (fin == null) missing++;
                fields.putIfAbsent(s.name, field(fin != null ? fin : s));
                if (fin != null && s.array)
                    for (Sym c : styleableChildren.getOrDefault(s.name, List.of())) fields.putIfAbsent(c.name, field(c));
            }
        }
        int[] count = new int[2];
        for (var e : rClasses.entrySet()) {
            boolean test = isTest.get(e.getKey());
            StringBuilder sb = new StringBuilder("/* Generated by tools/AarPrep.java: the library's R.txt symbols with the app's final ids. */\n")
                    .append("package ").append(e.getKey()).append(";\n\npublic final class R {\n    private R() {}\n");
            for (var t : e.getValue().entrySet()) {
                sb.append("\n    public static final class ").append(t.getKey()).append(" {\n        private ")
                        .append(t.getKey()).append("() {}\n");
                for (String decl : t.getValue().values()) sb.append("        ").append(decl).append('\n');
                sb.append("    }\n");
            }
            sb.append("}\n");
            Path f = (test ? genTest : genMain).resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb);
            count[test ? 1 : 0]++;
        }
        log("library R classes: " + count[0] + " in " + genMain + ", " + count[1] + " in " + genTest
                + (missing > 0 ? " (" + missing + " symbols not in the app's R.txt kept their AAR values)" : ""));
    }

    static String field(Sym s) {
        return s.array ? "public static final int[] " + s.name + " = " + s.value + ";"
                : "public static final int " + s.name + " = " + s.value + ";";
    }

    static List<Sym> readRTxt(Path f) throws IOException {
        List<Sym> l = new ArrayList<>();
        if (!Files.exists(f)) return l; // aapt writes no R.txt when there are no resources at all
        for (String line : Files.readAllLines(f)) {
            String[] p = line.trim().split("\\s+", 4);
            if (p.length == 4) l.add(new Sym(p[1], p[2], p[3].trim(), p[0].equals("int[]")));
        }
        return l;
    }

    // ------------------------------------------------------------------ helpers

    static String exec(List<String> cmd) throws Exception { return exec(cmd, null); }

    /**
     * Runs a command, saving its output to logFile if given. On failure prints the output (without aapt's
     * harmless ResTable warnings about the two merged framework packages) and exits non-zero.
     */
    static String exec(List<String> cmd, Path logFile) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (logFile != null) Files.writeString(logFile, String.join(" ", cmd) + "\n" + output);
        if (rc != 0) {
            output.lines().filter(l -> !l.startsWith("ResourceType W ")).forEach(System.out::println);
            log("FAILED (exit " + rc + "): " + String.join(" ", cmd));
            System.exit(1);
        }
        return output;
    }

    static Document parseXml(Path f) throws Exception {
        DocumentBuilderFactory f2 = DocumentBuilderFactory.newInstance();
        f2.setNamespaceAware(true);
        return f2.newDocumentBuilder().parse(f.toFile());
    }

    static void writeXml(Document doc, Path f) throws Exception {
        Files.createDirectories(f.getParent());
        stripBlankText(doc.getDocumentElement()); // so that the indenting output looks clean
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        try (OutputStream os = Files.newOutputStream(f)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
    }

    static void stripBlankText(Node n) {
        for (Node c = n.getFirstChild(), next; c != null; c = next) {
            next = c.getNextSibling();
            if (c instanceof Text t && t.getData().isBlank()) n.removeChild(c);
            else stripBlankText(c);
        }
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element c) l.add(c);
        return l;
    }

    static Element firstChild(Element e, String tag) {
        return children(e).stream().filter(c -> c.getTagName().equals(tag)).findFirst().orElse(null);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}

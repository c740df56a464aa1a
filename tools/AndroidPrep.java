/*
 * Prepares Android inputs for a plain JDK build: main reads the key=value arguments into the
 * shared arg map and target folder, then calls each step in a fixed order, since each step feeds
 * the next. Each unpacked AAR folder under target/aar keeps a classes.txt of the class files it
 * wrote. unpack uses that list to skip work, and dropCompiled and forget use it to delete stale
 * classes. The merged manifest and the pinned ids feed one aapt run, whose R.txt libraryRs turns
 * into library R classes, which mirrorSources then copies beside the sources.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The Android part of the Maven build (run by exec-maven-plugin in generate-sources, JDK only):
 * 1. unpacks each AAR (res, manifest, R.txt) to target/aar and its classes into target/classes
 *    (test-only AARs into target/test-classes), since Maven puts no AAR on a class path;
 * 2. rewrites the AARs' resource XML that Debian's aapt 1 can't read;
 * 3. merges the AAR manifests into the app's;
 * 4. pins each R.id that ViewIds.java names to its ViewIds value (values/public.xml, ids.xml);
 * 5. runs aapt once: R.java for the app, target/resources.ap_ for Robolectric; R.java for each
 *    library package from its R.txt with the app's final values;
 * 6. mirrors the sources into the compiled source root, less the files README.md lists as not built;
 * 7. writes Robolectric's test_config.properties.
 * Arguments are key=value pairs (see pom.xml).
 */
public class AndroidPrep {
    /**
     * Filled by main before any other method runs; aarList and mirrorSources read it directly, and
     * a key missing from the arguments gives null here.
     */
    static Map<String, String> arg = new HashMap<>();
    static Path target;

    public static void main(String[] args) throws Exception {
        // Splits each argument at its first '=', so a value may itself contain '='; an argument
        // with no '=' makes substring throw.
        for (String a : args) arg.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        target = Paths.get(arg.get("target"));
        Path aarDir = target.resolve("aar");
        Files.createDirectories(aarDir);
        List<Path> mainAars = aarList("aarsMain"), testAars = new ArrayList<>(aarList("aarsTest"));
        // An AAR on both lists leaves the test list, so its classes land only in target/classes.
        testAars.removeAll(mainAars);
        List<Path> resDirs = new ArrayList<>();
        List<Path> manifests = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Path aar : mainAars) {
            Path out = unpack(aar, aarDir, target.resolve("classes"));
            seen.add(out.getFileName().toString());
            if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res"));
            if (Files.exists(out.resolve("AndroidManifest.xml"))) manifests.add(out.resolve("AndroidManifest.xml"));
        }
        // Test AARs contribute no res folder or manifest, so their resources reach neither aapt
        // nor the manifest merge.
        for (Path aar : testAars) seen.add(unpack(aar, aarDir, target.resolve("test-classes")).getFileName().toString());
        // Runs after every unpack, so the classes just copied, now listed in some classes.txt,
        // survive; any other .class under target/classes, including the app's own from an earlier
        // compile, is deleted.
        dropCompiled(aarDir, target.resolve("classes"));
        // Classes still listed by a wanted AAR; forget keeps these even when a stale AAR also
        // listed them, since two AARs may write the same path.
        Set<String> kept = new HashSet<>();
        for (String s : seen) {
            Path l = aarDir.resolve(s).resolve("classes.txt");
            if (Files.exists(l)) kept.addAll(Files.readAllLines(l));
        }
        try (Stream<Path> old = Files.list(aarDir)) { // an AAR no longer asked for: drop what it left
            for (Path p : old.filter(p -> Files.isDirectory(p) && !seen.contains(p.getFileName().toString())).collect(Collectors.toList()))
                forget(p, kept);
        }
        String pkg = arg.get("package");
        Path merged = aarDir.resolve("AndroidManifest.xml");
        mergeManifests(Paths.get(arg.get("manifest")), manifests, merged, pkg);
        Path pinned = pinIds(Paths.get(arg.get("viewIds")), aarDir.resolve("pinned-res"));
        Path gen = target.resolve("generated-sources/app");
        Path rDir = target.resolve("generated-sources/r");
        // R sources are rebuilt from scratch, so a package no longer produced leaves nothing
        // behind.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m puts R.java under package folders in rDir, -F writes the packaged resources
        // Robolectric reads, and --output-text-symbols writes aarDir/R.txt, the table libraryRs
        // reads next.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", arg.get("framework"), "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", aarDir.toString()));
        Path appRes = Paths.get(arg.get("res"));
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        // The -S folders follow in this order: the app's res if present, then the pinned ids, then
        // each main AAR's res.
        cmd.addAll(List.of("-S", pinned.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        Path assets = Paths.get(arg.get("assets"));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero aapt exit stops the build before any R class is written or any source
        // mirrored.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        libraryRs(aarDir.resolve("R.txt"), mainAars, aarDir, rDir, pkg);
        mirrorSources(gen, rDir);
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Robolectric reads this file from the test class path; absolute paths let it find the
        // files whatever the working folder.
        Files.writeString(cfg, "android_merged_manifest=" + merged.toAbsolutePath() + "\nandroid_resource_apk="
                + target.resolve("resources.ap_").toAbsolutePath() + "\nandroid_custom_package=" + pkg + "\n");
    }

    static List<Path> aarList(String key) throws IOException {
        // The file named by key holds AAR paths joined by the platform path separator; a blank
        // file gives an empty list.
        String s = Files.readString(Paths.get(arg.get(key))).trim();
        return s.isEmpty() ? List.of() : Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    /** Unpacks one AAR once; returns its folder. The classes it copied are listed in classes.txt. */
    static Path unpack(Path aar, Path aarDir, Path classesOut) throws IOException {
        // Names the folder after the AAR's two parent folders, so a repository path
        // .../lib/v/lib-v.aar gives lib-v; libraryRs derives the same name and must stay in step
        // with it.
        String name = aar.getParent().getParent().getFileName() + "-" + aar.getParent().getFileName();
        Path out = aarDir.resolve(name);
        Path list = out.resolve("classes.txt");
        // Reuses the folder when classes.txt exists and its first listed class still exists under
        // classesOut; only that first entry is checked, and an empty list also counts as unpacked.
        // Moving an AAR between the main and test lists fails the check, so the AAR is unpacked
        // again.
        if (Files.exists(list) && Files.readAllLines(list).stream().limit(1).allMatch(c -> Files.exists(Paths.get(c)) && Paths.get(c).startsWith(classesOut))) return out;
        // Clears any earlier unpack, which is why the plain Files.copy below needs no
        // REPLACE_EXISTING.
        deleteTree(out);
        Files.createDirectories(out);
        List<String> copied = new ArrayList<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // ZipFile needs a real file, so the nested jar is first copied to a temporary
                    // file, which is deleted once read.
                    Path jar = Files.createTempFile("aar", ".jar");
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, jar, StandardCopyOption.REPLACE_EXISTING); }
                    try (ZipFile cj = new ZipFile(jar.toFile())) {
                        for (ZipEntry c : Collections.list(cj.entries())) {
                            // META-INF entries are skipped, so no jar's manifest or signature
                            // files land among the classes.
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                            Path dest = classesOut.resolve(c.getName());
                            Files.createDirectories(dest.getParent());
                            try (InputStream in = cj.getInputStream(c)) { Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING); }
                            copied.add(dest.toString());
                        }
                    }
                    Files.delete(jar);
                } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                    Path dest = out.resolve(n);
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, dest); }
                    // Only res XML is sanitized; the manifest and R.txt are kept as they are.
                    if (n.startsWith("res/") && n.endsWith(".xml")) sanitize(dest);
                }
            }
        }
        Files.write(out.resolve("classes.txt"), copied);
        return out;
    }

    /** The app's classes of the last build go, so that a file now left out can't be seen through them. */
    static void dropCompiled(Path aarDir, Path classes) throws IOException {
        // Every path listed by any unpacked folder is kept, stale folders included, since forget
        // handles those afterwards.
        Set<String> keep = new HashSet<>();
        try (Stream<Path> lists = Files.list(aarDir)) {
            for (Path l : lists.map(d -> d.resolve("classes.txt")).filter(Files::exists).collect(Collectors.toList()))
                keep.addAll(Files.readAllLines(l));
        }
        if (Files.isDirectory(classes)) try (Stream<Path> s = Files.walk(classes)) {
            // Only .class files are deleted; other files under the classes folder stay.
            for (Path f : s.filter(f -> f.toString().endsWith(".class") && !keep.contains(f.toString())).collect(Collectors.toList()))
                Files.delete(f);
        }
    }

    static void forget(Path out, Set<String> keep) throws IOException {
        Path list = out.resolve("classes.txt");
        // Deletes each class the stale folder listed unless keep holds it, then deletes the folder
        // itself.
        if (Files.exists(list)) for (String c : Files.readAllLines(list)) if (!keep.contains(c)) Files.deleteIfExists(Paths.get(c));
        deleteTree(out);
    }

    /** What aapt 2 accepts and aapt 1 rejects, rewritten. */
    static void sanitize(Path xml) throws IOException {
        String s = Files.readString(xml), t = s;
        // Qualified folders such as values-v21 count too, since only the prefix is checked.
        boolean values = xml.getParent().getFileName().toString().startsWith("values");
        if (values) {
            // <id name="x"/> becomes <item type="id" name="x"/>.
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Strips format= from any <attr> named in the android: namespace, so <attr
            // name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>.
            t = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(t)
                    .replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
            // Within one declare-styleable, a bare <attr name=.../> seen again is dropped after
            // its first occurrence; the names set is fresh for each styleable, so the same attr in
            // two styleables stays in both.
            t = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(t).replaceAll(m -> {
                Set<String> names = new HashSet<>();
                return Matcher.quoteReplacement(Pattern.compile("<attr name=\"([^\"]+)\"\\s*/>").matcher(m.group())
                        .replaceAll(a -> names.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : ""));
            });
            // A percent dimen such as 50% becomes an item of type dimen; other dimens are left
            // alone.
            t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        } else {
            // In layouts and other non-values XML, @id/x references become @+id/x, which creates
            // the id if no values file declares it.
            t = t.replace("=\"@id/", "=\"@+id/");
        }
        // Writes only when something changed, so untouched files keep their time.
        if (!t.equals(s)) Files.writeString(xml, t);
    }

    static Document parse(Path p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getAttributeNS lookups of android: and tools:
        // attributes.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(p.toFile());
    }

    static final String ANDROID = "http://schemas.android.com/apk/res/android", TOOLS = "http://schemas.android.com/tools";

    /** Adds the libraries' permissions and components to the app manifest (app values win). */
    static void mergeManifests(Path app, List<Path> libs, Path out, String pkg) throws Exception {
        Document doc = parse(app);
        Element root = doc.getDocumentElement();
        // Takes the first <application> element; the app manifest is expected to have one.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Map<String, Element> named = new HashMap<>();
        Set<String> removed = new HashSet<>();
        // Elements are matched by tag plus android:name, e.g. activity|.MainActivity; elements
        // with no name all share the key of their tag.
        for (Element e : children(root)) named.put(e.getTagName() + "|" + e.getAttributeNS(ANDROID, "name"), e);
        for (Element e : children(application)) {
            String key = e.getTagName() + "|" + e.getAttributeNS(ANDROID, "name");
            // An app component marked tools:node="remove" is dropped and its key remembered, so no
            // library can add it back.
            if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) { removed.add(key); application.removeChild(e); }
            else named.put(key, e);
        }
        for (Path lib : libs) {
            Element lroot = parse(lib).getDocumentElement();
            for (Element e : children(lroot)) {
                String tag = e.getTagName();
                // From a library's top level only permissions and features are taken; the children
                // of its application go under the app's application.
                if (tag.equals("uses-permission") || tag.equals("permission") || tag.equals("uses-feature")) add(doc, root, e, named, removed, root);
                else if (tag.equals("application")) for (Element c : children(e)) add(doc, application, c, named, removed, root);
            }
        }
        // Runs after merging, so tools: attributes copied in from libraries are removed too.
        dropTools(root);
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out.toFile()));
        // The placeholder is replaced in the written text, so every ${applicationId}, from the app
        // or a library, becomes the app package.
        Files.writeString(out, Files.readString(out).replace("${applicationId}", pkg));
    }

    /**
     * A new key gets a deep copy appended under parent and recorded, so later libraries merge into
     * it; an existing element keeps its own attributes and gains only the library element's
     * children, such as extra intent filters.
     */
    static void add(Document doc, Element parent, Element e, Map<String, Element> named, Set<String> removed, Element root) {
        String key = e.getTagName() + "|" + e.getAttributeNS(ANDROID, "name");
        if (removed.contains(key)) return;
        Element have = named.get(key);
        if (have == null) {
            Element copy = (Element) doc.importNode(e, true);
            parent.appendChild(copy);
            named.put(key, copy);
        } else {
            for (Element c : children(e)) have.appendChild(doc.importNode(c, true));
        }
    }

    static void dropTools(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        // Walks backwards because removing an attribute shifts the indices of the later ones; an
        // attribute whose value is the tools URI is the xmlns:tools declaration itself.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS.equals(a.getNamespaceURI()) || TOOLS.equals(a.getValue())) e.removeAttributeNode(a);
        }
        for (Element c : children(e)) dropTools(c);
    }

    /**
     * Collects element children into a new list, so callers can remove nodes while looping over
     * it.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    /** values/public.xml and ids.xml that give each ViewIds name its value as R.id. */
    static Path pinIds(Path viewIds, Path res) throws IOException {
        // Matches lines like NAME = 2131230720; with or without the public static final int
        // prefix.
        Matcher m = Pattern.compile("(?m)^\\s*(?:public static final int )?(\\w+) = (\\d+);").matcher(Files.readString(viewIds));
        StringBuilder pub = new StringBuilder("<resources>\n"), ids = new StringBuilder("<resources>\n");
        while (m.find()) {
            // The number is written as eight hex digits: 2131230720 becomes 0x7f080000.
            pub.append(String.format("<public type=\"id\" name=\"%s\" id=\"0x%08x\"/>\n", m.group(1), Long.parseLong(m.group(2))));
            // ids.xml declares each name, so every public entry has an id resource to pin.
            ids.append("<item type=\"id\" name=\"").append(m.group(1)).append("\"/>\n");
        }
        Path values = res.resolve("values");
        Files.createDirectories(values);
        Files.writeString(values.resolve("public.xml"), pub + "</resources>\n");
        Files.writeString(values.resolve("ids.xml"), ids + "</resources>\n");
        return res;
    }

    /** R.java for each library package: its R.txt names with the app's final values. */
    static void libraryRs(Path appRtxt, List<Path> aars, Path aarDir, Path rDir, String pkg) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appRtxt)) {
            // Each R.txt line is type, class, name and value, e.g. int id title 0x7f080001; a
            // value can hold spaces, so the split stops at four fields.
            String[] f = line.split(" ", 4);
            values.put(f[1] + " " + f[2], line);
        }
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Path aar : aars) {
            String name = aar.getParent().getParent().getFileName() + "-" + aar.getParent().getFileName();
            Path dir = aarDir.resolve(name), rtxt = dir.resolve("R.txt"), manifest = dir.resolve("AndroidManifest.xml");
            // Libraries lacking R.txt or a manifest, or with an empty R.txt, get no R class.
            if (!Files.exists(rtxt) || !Files.exists(manifest) || Files.size(rtxt) == 0) continue;
            String lib = parse(manifest).getDocumentElement().getAttribute("package");
            // The app's own package already has its R.java from aapt.
            if (lib.equals(pkg)) continue;
            Set<String> lines = byPackage.computeIfAbsent(lib, k -> new TreeSet<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                // Names the app table lacks, and lines with fewer than four fields, are skipped;
                // the sorted set keeps output order stable and merges AARs sharing a package.
                if (f.length == 4 && values.containsKey(f[1] + " " + f[2])) lines.add(values.get(f[1] + " " + f[2]));
            }
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : e.getValue()) {
                String[] f = line.split(" ", 4);
                // int[] lines carry a brace list as their value, so { 0x7f010000, 0x7f010001 } is
                // written as new int[]{ 0x7f010000, 0x7f010001 }.
                types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static final ").append(f[0])
                        .append(' ').append(f[2]).append(" = ").append(f[0].equals("int[]") ? "new int[]" + f[3] : f[3]).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            types.forEach((t, body) -> src.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
            Path out = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src + "}\n");
        }
    }

    /** The sources to compile: src/main/java and stubs/, less the files README.md lists as not built, plus R. */
    static void mirrorSources(Path gen, Path rDir) throws IOException {
        Set<String> excluded = new HashSet<>();
        boolean inList = false;
        for (String line : Files.readAllLines(Paths.get(arg.get("readme")))) {
            // Each ## heading starts a section; only entries under the heading that starts with
            // Not built are collected.
            if (line.startsWith("## ")) inList = line.startsWith("## Not built");
            Matcher m = Pattern.compile("^- `([^`]+)`").matcher(line);
            // An entry must match a walked file's path with / separators, that is, the source root
            // as given in sources followed by the file's path under it.
            if (inList && m.find()) excluded.add(m.group(1));
        }
        Set<Path> wanted = new HashSet<>();
        for (String root : arg.get("sources").split(",")) {
            Path base = Paths.get(root);
            if (!Files.isDirectory(base)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(base)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
            for (Path f : files) {
                // Removing each entry as it matches lets the check below find README entries that
                // match no file.
                if (excluded.remove(f.toString().replace(File.separatorChar, '/'))) continue;
                Path dest = gen.resolve(base.relativize(f));
                wanted.add(dest);
                // Files with the same time and size as their copy aren't copied again;
                // COPY_ATTRIBUTES carries the time over, so the next run matches.
                if (Files.exists(dest) && Files.getLastModifiedTime(dest).equals(Files.getLastModifiedTime(f))
                        && Files.size(dest) == Files.size(f)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        if (!excluded.isEmpty()) throw new IllegalStateException("README lists files that don't exist: " + excluded);
        try (Stream<Path> s = Files.walk(rDir)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path dest = gen.resolve(rDir.relativize(f));
                wanted.add(dest);
                Files.createDirectories(dest.getParent());
                // R files are always copied, since rDir was rebuilt this run.
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        if (Files.isDirectory(gen)) try (Stream<Path> s = Files.walk(gen)) {
            // Any file in gen not copied this run, such as one newly listed as not built, is
            // deleted.
            for (Path f : s.filter(Files::isRegularFile).filter(f -> !wanted.contains(f)).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each child before its folder, so every folder is empty when it is
            // deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}

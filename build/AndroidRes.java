import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.*;

/**
 * Makes the .aar dependencies that Maven resolved usable by a plain Maven build, and compiles the
 * Android resources. Run by exec-maven-plugin at generate-sources, from the project dir, as a
 * single-file Java program (JDK 11+):
 *   java build/AndroidRes.java FRAMEWORK_RES_APK MAIN_AARS ALL_AARS   (AARS: path-separator lists)
 * 1. unzips every aar to target/android/aar/NN-name/ and its classes.jar (+ libs/*.jar) into
 *    target/classes (MAIN_AARS: compile+runtime scope) or target/test-classes (test-only aars), where
 *    kotlinc, javac and surefire all find them; rewrites what aapt 1 cannot read in their res/ (FIXES);
 * 2. runs aapt 1 over src/main/res + every aar's res/ -> target/android/resources.ap_ (Robolectric's
 *    android_resource_apk) and R.java for the app package and every aar package (--extra-packages)
 *    -> target/generated-sources/r (a source root, see the pom);
 * 3. aapt 1 always gives attr the type id 1 ("First type is not attr!" otherwise). If
 *    src/main/res/values/public.xml pins attr to another type (0x7fTT....), aapt gets a copy of the
 *    res whose public.xml has types 01 and TT exchanged, and the results (resources.arsc, binary XML,
 *    R.java) get them exchanged back, so the final IDs are exactly the ones in public.xml.
 * Steps are skipped when their inputs did not change.
 */
public class AndroidRes {
  /** Rewrites of the aars' res/ XML so that aapt 1 (linking against the API-29 framework) accepts them. */
  static final String[][] FIXES = {
    // aapt2-only shorthand <id name="x"/> (activity, lifecycle, savedstate) -> the aapt 1 form
    {"<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>"},
    // framework attrs newer than API 29 used in styleables (androidx.core >= 1.7: android:lStar, API 31):
    // declare a local attr instead; its R field keeps the name aapt would give (ColorStateListItem_android_lStar)
    {"<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>"},
    // aapt2 accepts a format on a framework attr inside a styleable, aapt 1 says "already defined" (constraintlayout)
    {"<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>"},
    {"<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>"},
    // aapt2 accepts a fraction in <dimen> (material: <dimen name="m3_fab_corner_size">30%</dimen>), aapt 1 wants <item format>
    {"<dimen name=\"([^\"]+)\">([-0-9.]+%p?)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>"},
  };
  /**
   * Group 1 is the two-digit type id and group 2 the four-digit entry id, in either hex case.
   */
  static final Pattern PUBLIC_ID = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})");
  /**
   * Stays 1 unless public.xml pins attr elsewhere. swap reads it, so it must be set before any
   * exchange runs.
   */
  static int attrType = 1; // type id that public.xml gives attr

  public static void main(String[] args) throws Exception {
    String framework = args[0];
    List<String> mainAars = split(args.length > 1 ? args[1] : ""), allAars = split(args.length > 2 ? args[2] : "");
    Path work = Paths.get("target/android"), aarDir = work.resolve("aar"), gen = Paths.get("target/generated-sources/r");
    Path apk = work.resolve("resources.ap_"), stamp = work.resolve("aars.stamp");
    // The stamp changes with any change to the aar list, its order or the number of main aars, and
    // any such change unpacks again.
    String stampText = String.join("\n", allAars) + "\n" + mainAars.size();

    // 1. unpack (only when the resolved aar set changed)
    if (!Files.exists(stamp) || !Files.readString(stamp).equals(stampText)) {
      for (String dir : List.of("target/classes", "target/test-classes")) delete(Paths.get(dir)); // drop classes of old aars
      delete(aarDir);
      // Dropping the apk makes step 2 run after every unpack.
      delete(apk);
      int i = 0;
      for (String aar : allAars) {
        // The two-digit NN prefix keeps the directories in argument order when sorted by name, up
        // to 100 aars.
        Path dir = aarDir.resolve(String.format("%02d-%s", i++, Paths.get(aar).getFileName().toString().replace(".aar", "")));
        unzip(Paths.get(aar), dir);
        // This is an exact string match, and both lists were trimmed the same way by split.
        Path classesOut = Paths.get(mainAars.contains(aar) ? "target/classes" : "target/test-classes");
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) unzip(jar, classesOut);
      }
      // res/*-v30 and newer may use framework resources that the API-29 framework-res lacks: drop them
      // (Robolectric then uses the resources of the lower-versioned directories)
      try (Stream<Path> s = Files.list(aarDir)) {
        for (Path res : (Iterable<Path>) s.map(d -> d.resolve("res")).filter(Files::isDirectory)::iterator)
          try (Stream<Path> dirs = Files.list(res)) {
            // Matches -v30 to -v99 and any qualifier of three or more digits, such as values-v31
            // or drawable-night-v30-xyz. values-v29 is kept.
            for (Path d : (Iterable<Path>) dirs.filter(d -> d.getFileName().toString().matches(".*-v([3-9]\\d|\\d{3,})(-.*)?"))::iterator) delete(d);
          }
      }
      // aapt2-only <macro name="m">value</macro> (material >= 1.6): inline every @macro/m, then drop the macros
      List<Path> xmls = new ArrayList<>();
      // The "/res/" test assumes '/' separators.
      try (Stream<Path> s = Files.walk(aarDir)) { s.filter(p -> p.toString().endsWith(".xml") && p.toString().contains("/res/")).forEach(xmls::add); }
      Map<String, String> macros = new HashMap<>();
      Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
      // Macros are collected from every aar before any file is rewritten, so a macro can be used
      // in a different aar than the one defining it. On a name clash the last file read wins.
      for (Path f : xmls) for (Matcher m = macro.matcher(Files.readString(f)); m.find(); ) macros.put(m.group(1), m.group(2).trim());
      for (Path f : xmls) {
        String xml = Files.readString(f), fixed = macro.matcher(xml).replaceAll("");
        for (String[] fix : FIXES) fixed = fixed.replaceAll(fix[0], fix[1]);
        // aapt2 resolves @id/x declared further down a layout, aapt 1 needs @+id/x there
        if (!f.getParent().getFileName().toString().startsWith("values")) fixed = fixed.replace("=\"@id/", "=\"@+id/");
        // Up to 5 rounds resolve macros whose values name other macros. Unknown names are left as
        // they are, so the cap also ends the loop.
        for (int depth = 0; depth < 5 && fixed.contains("@macro/"); depth++) {
          Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(fixed);
          StringBuilder sb = new StringBuilder();
          while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
          fixed = m.appendTail(sb).toString();
        }
        // Unchanged files are not rewritten, so their timestamps stay.
        if (!fixed.equals(xml)) Files.writeString(f, fixed);
      }
      Files.createDirectories(work);
      // The stamp is written last, so an unpack that fails part-way is redone next run.
      Files.writeString(stamp, stampText);
    }

    // 2. aapt (only when src/main/res, the manifest or the aars are newer than the apk)
    Path manifest = Paths.get("src/main/AndroidManifest.xml"), appRes = Paths.get("src/main/res");
    Path self = Paths.get("build/AndroidRes.java");
    // Editing this script also reruns aapt. The stamp's time covers a re-unpack.
    if (Files.exists(apk) && Files.exists(gen) && newest(appRes, manifest, stamp, self) < Files.getLastModifiedTime(apk).toMillis()) {
      System.out.println("[AndroidRes] resources up to date");
      return;
    }
    Path publicXml = appRes.resolve("values/public.xml");
    if (Files.exists(publicXml)) {
      for (Matcher e = Pattern.compile("<public\\s[^>]*>").matcher(Files.readString(publicXml)); e.find(); ) {
        Matcher id = PUBLIC_ID.matcher(e.group());
        // The first attr entry with a 0x7f id decides the type, and only its type byte is used.
        if (e.group().contains("type=\"attr\"") && id.find()) { attrType = Integer.parseInt(id.group(1), 16); break; }
      }
    }
    if (attrType != 1) { // aapt gets a copy with types 01 and attrType exchanged in public.xml
      Path copy = work.resolve("app-res");
      delete(copy);
      try (Stream<Path> s = Files.walk(appRes)) {
        for (Path p : (Iterable<Path>) s::iterator) {
          Path to = copy.resolve(appRes.relativize(p).toString());
          if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
        }
      }
      Path copiedPublic = copy.resolve("values/public.xml");
      // public.xml exists here, because attrType != 1 is only set from it.
      Files.writeString(copiedPublic, swapIds(Files.readString(copiedPublic)));
      appRes = copy;
    }
    // resources.ap_ was deleted below, so if aapt fails no stale apk is left and the next run
    // retries.
    Path aaptApk = work.resolve("aapt-out.ap_"); // becomes resources.ap_ only when everything succeeded
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", framework, "-J", gen.toString(), "-F", aaptApk.toString()));
    if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
    if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
    Set<String> packages = new TreeSet<>();
    try (Stream<Path> s = Files.list(aarDir)) {
      // Sorting the names gives the NN order, so the -S order follows ALL_AARS.
      for (Path dir : (Iterable<Path>) s.sorted()::iterator) {
        Path res = dir.resolve("res"), rTxt = dir.resolve("R.txt");
        boolean hasRes = Files.isDirectory(res) && !isEmpty(res);
        if (hasRes) cmd.addAll(List.of("-S", res.toString()));
        String pkg = pkg(dir.resolve("AndroidManifest.xml"));
        // An aar with only a non-empty R.txt and no res still gets its R class.
        if (pkg != null && (hasRes || (Files.exists(rTxt) && Files.size(rTxt) > 0))) packages.add(pkg);
      }
    }
    // The app's R is generated through -J already.
    packages.remove(pkg(manifest));
    if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
    // Clearing gen drops the R.java files of aars that are gone.
    delete(gen);
    delete(apk);
    Files.createDirectories(gen);
    System.out.println("[AndroidRes] aapt: " + cmd.stream().filter("-S"::equals).count() + " res dirs, R for "
        + pkg(manifest) + " + " + packages.size() + " aar packages" + (attrType != 1 ? ", attr type 0x" + Integer.toHexString(attrType) : ""));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    if (attrType == 1) Files.move(aaptApk, apk, StandardCopyOption.REPLACE_EXISTING);
    else { // 3. exchange the type ids back in R.java and in the apk
      try (Stream<Path> s = Files.walk(gen)) {
        for (Path r : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".java"))::iterator) Files.writeString(r, swapIds(Files.readString(r)));
      }
      Path tmp = work.resolve("swapped.ap_");
      try (ZipFile in = new ZipFile(aaptApk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
        for (ZipEntry e : Collections.list(in.entries())) {
          byte[] data;
          try (InputStream is = in.getInputStream(e)) { data = is.readAllBytes(); }
          // Both swaps edit the bytes in place and never change their length.
          if (e.getName().equals("resources.arsc")) swapArsc(data);
          else if (e.getName().endsWith(".xml")) swapXml(data);
          ZipEntry n = new ZipEntry(e.getName());
          n.setMethod(e.getMethod());
          // A STORED entry must have its size and CRC set before putNextEntry; deflated sizes are
          // computed by the stream.
          if (e.getMethod() == ZipEntry.STORED) {
            CRC32 crc = new CRC32();
            crc.update(data);
            n.setSize(data.length); n.setCompressedSize(data.length); n.setCrc(crc.getValue());
          }
          out.putNextEntry(n);
          out.write(data);
          out.closeEntry();
        }
      }
      Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  // ---- exchanging the type ids 1 and attrType in 0x7f resource ids ----

  static int swap(int id) {
    // Example with attrType 3: 0x7f010005 becomes 0x7f030005 and back again. 0x7f020005 and the
    // framework id 0x01010000 are left unchanged.
    int t = (id >>> 16) & 0xff;
    if ((id >>> 24) != 0x7f || (t != 1 && t != attrType)) return id;
    return (id & 0xff00ffff) | ((t == 1 ? attrType : 1) << 16);
  }

  static String swapIds(String text) { // 0x7fTTEEEE literals in public.xml / R.java
    Matcher m = PUBLIC_ID.matcher(text);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swap(0x7f000000 | Integer.parseInt(m.group(1) + m.group(2), 16))));
    return m.appendTail(sb).toString();
  }

  static void swapValue(ByteBuffer b, int at) { // Res_value {u16 size, u8 0, u8 dataType, u32 data}
    int type = b.get(at + 3);
    // Only reference (1), attribute (2) and their dynamic forms (7, 8) carry resource ids in data.
    if (type == 1 || type == 2 || type == 7 || type == 8) b.putInt(at + 4, swap(b.getInt(at + 4))); // (dynamic) reference/attribute
  }

  static void swapArsc(byte[] data) { // ResTable -> ResTable_package -> type strings, typeSpec and type chunks
    ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    // The walk starts after the ResTable header and steps through top-level chunks by size. The
    // value and key string pools are skipped.
    for (int pkg = b.getShort(2); pkg < data.length; pkg += b.getInt(pkg + 4)) {
      if (b.getShort(pkg) != 0x0200) continue;
      // 268 is the typeStrings offset within ResTable_package (8-byte header, 4-byte id, 256-byte
      // name). strings + headerSize is the pool's offset array.
      int strings = pkg + b.getInt(pkg + 268), offsets = strings + b.getShort(strings + 2);
      int a = offsets + 4 * (1 - 1), c = offsets + 4 * (attrType - 1), t = b.getInt(a);
      b.putInt(a, b.getInt(c)); // type names live at index (type id - 1)
      b.putInt(c, t);
      // Walks the chunks inside this package, after its header.
      for (int chunk = pkg + b.getShort(pkg + 2); chunk < pkg + b.getInt(pkg + 4); chunk += b.getInt(chunk + 4)) {
        int kind = b.getShort(chunk);
        if (kind != 0x0201 && kind != 0x0202) continue; // RES_TABLE_TYPE_TYPE / RES_TABLE_TYPE_SPEC_TYPE
        // The type id byte sits at offset 8 in both typeSpec and type chunks.
        b.put(chunk + 8, (byte) (swap(0x7f000000 | (b.get(chunk + 8) & 0xff) << 16) >>> 16));
        if (kind == 0x0202) continue;
        // Sparse and 16-bit-offset chunks lay out entries differently, so they stop the build
        // rather than being misread.
        if ((b.get(chunk + 9) & 0x03) != 0) throw new IllegalStateException("sparse/offset16 type chunk");
        int header = b.getShort(chunk + 2), count = b.getInt(chunk + 12), entries = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
          // -1 marks an entry absent in this configuration.
          int off = b.getInt(chunk + header + 4 * i);
          if (off == -1) continue;
          int e = entries + off, size = b.getShort(e);
          // Flag bit 1 is FLAG_COMPLEX. A simple entry's Res_value follows its header of the given
          // size.
          if ((b.getShort(e + 2) & 1) == 0) { swapValue(b, e + size); continue; } // simple entry
          b.putInt(e + 8, swap(b.getInt(e + 8))); // bag parent
          int n = b.getInt(e + 12);
          long[][] maps = new long[n][];
          for (int j = 0; j < n; j++) {
            // Each ResTable_map is 12 bytes: a u32 key followed by an 8-byte Res_value.
            int m = e + size + 12 * j;
            b.putInt(m, swap(b.getInt(m)));
            swapValue(b, m + 4);
            maps[j] = new long[] {b.getInt(m) & 0xffffffffL, b.getLong(m + 4)};
          }
          // The swap can reorder keys, for example 0x7f03.... moving past 0x7f02..... Keys compare
          // unsigned, so framework 0x01...... keys stay first.
          Arrays.sort(maps, Comparator.comparingLong(x -> x[0])); // bags stay sorted by key
          for (int j = 0; j < n; j++) { b.putInt(e + size + 12 * j, (int) maps[j][0]); b.putLong(e + size + 12 * j + 4, maps[j][1]); }
        }
      }
    }
  }

  static void swapXml(byte[] data) { // binary XML: resource map + typed attribute / CDATA values
    ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    // Only binary XML (RES_XML_TYPE 0x0003) is touched.
    if (data.length < 8 || b.getShort(0) != 0x0003) return;
    for (int chunk = b.getShort(2); chunk < data.length; chunk += b.getInt(chunk + 4)) {
      int kind = b.getShort(chunk), header = b.getShort(chunk + 2);
      if (kind == 0x0180) { // RES_XML_RESOURCE_MAP_TYPE
        // The resource map ties attribute name indices to ids.
        for (int p = chunk + header; p < chunk + b.getInt(chunk + 4); p += 4) b.putInt(p, swap(b.getInt(p)));
      } else if (kind == 0x0102) { // RES_XML_START_ELEMENT_TYPE
        // attrExt holds attributeStart at +8, attributeSize at +10 and count at +12. Each
        // attribute's typedValue is at +12.
        int ext = chunk + header, start = b.getShort(ext + 8), size = b.getShort(ext + 10), n = b.getShort(ext + 12);
        for (int i = 0; i < n; i++) swapValue(b, ext + start + i * size + 12);
      } else if (kind == 0x0104) { // RES_XML_CDATA_TYPE
        // CDATA holds a 4-byte string ref, then its typedValue.
        swapValue(b, chunk + header + 4);
      }
    }
  }

  // ---- helpers ----

  static List<String> split(String list) {
    List<String> out = new ArrayList<>();
    // Blank entries are skipped, so an empty argument gives an empty list.
    for (String s : list.split(java.io.File.pathSeparator)) if (!s.isBlank()) out.add(s.trim());
    return out;
  }

  static String pkg(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    // Takes the first package="…" in the file, or null when the manifest is missing or has none.
    return m.find() ? m.group(1) : null;
  }

  static boolean isEmpty(Path dir) throws IOException {
    // A tree with only directories counts as empty.
    try (Stream<Path> s = Files.walk(dir)) { return s.noneMatch(Files::isRegularFile); }
  }

  static long newest(Path... roots) throws IOException {
    long max = 0;
    for (Path r : roots) {
      if (!Files.exists(r)) continue;
      try (Stream<Path> s = Files.walk(r)) {
        for (Path p : (Iterable<Path>) s::iterator) max = Math.max(max, Files.getLastModifiedTime(p).toMillis());
      }
    }
    // Returns 0 when no root exists.
    return max;
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        Path out = dest.resolve(e.getName()).normalize();
        // Rejects entries whose normalized path leaves dest, such as ../x.
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void delete(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order deletes children before their directories.
      for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
    }
  }
}

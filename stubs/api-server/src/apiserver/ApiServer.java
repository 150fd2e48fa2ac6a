/*
 * Stand-in for the app's data API server (AppStatus.API_URL, ".../saipan55/api"), for running and
 * testing the app here. It is not part of the app.
 *
 * Every reply is computed from the request and the files of a data folder, which are read again on
 * each request: boot.json (versions, known devices, debug keys), shops.json, info.json,
 * images.json, and images/ (the image files). Devices registered by /appuser/boot are kept in
 * memory.
 *
 * Run:        java -cp gson-2.10.1.jar:CLASSES apiserver.ApiServer PORT DATA_DIR [HOST]
 * In-process: ApiServer s = new ApiServer(port, dataDir).start(); ... s.stop();
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
  public static final String PREFIX = "/saipan55/api";

  private static final String[] SHOP_FIELDS = {"group_rec_id", "name1", "name2", "latitude",
      "longitude", "pin_zoomlevel", "init_zoomlevel", "display_type", "flags", "area1", "area2",
      "area3", "pos1_x", "pos1_y", "pos2_x", "pos2_y", "pos3_x", "pos3_y"};
  private static final String[] DETAIL_FIELDS = {"address", "phone1", "phone2", "time1", "time2",
      "time3", "holiday", "service", "language", "coupon", "copy"};
  private static final String[] INFO_FIELDS = {"rec_id", "info_from", "info_from_name",
      "info_title", "info_date", "info_body"};
  private static final String[] IMAGE_FIELDS = {"rec_id", "validation", "filename"};
  private static final int GROUP_COUNT = 18;

  private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  private final String host;
  private final int port;
  private final Path dataDir;
  /** user_key -> rec_id of devices registered since start (in memory only). */
  private final Map<String, String> registered = new ConcurrentHashMap<>();
  private HttpServer server;
  private ExecutorService pool;

  public ApiServer(int port, Path dataDir) { this("127.0.0.1", port, dataDir); }
  public ApiServer(int port, File dataDir) { this(port, dataDir.toPath()); }
  public ApiServer(String host, int port, Path dataDir) {
    this.host = host;
    this.port = port;
    this.dataDir = dataDir;
  }

  /** Binds and starts serving. Port 0 picks a free port; see getPort(). */
  public synchronized ApiServer start() throws IOException {
    if (server != null) return this;
    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
    pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "api-server");
      t.setDaemon(true);
      return t;
    });
    s.setExecutor(pool);
    s.createContext("/", this::handle);
    s.start();
    server = s;
    return this;
  }

  /** Stops at once and frees the port. Registered devices are kept. */
  public synchronized void stop() {
    if (server == null) return;
    server.stop(0);
    pool.shutdownNow();
    server = null;
  }

  /** The bound port (differs from the constructor's when that was 0). */
  public synchronized int getPort() {
    return server != null ? server.getAddress().getPort() : port;
  }

  /** The value to use for the app's API_URL, e.g. http://127.0.0.1:18555/saipan55/api. */
  public String apiUrl() { return "http://" + host + ":" + getPort() + PREFIX; }

  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      System.err.println("usage: ApiServer PORT DATA_DIR [HOST]   (HOST defaults to 127.0.0.1)");
      System.exit(2);
    }
    String host = args.length > 2 ? args[2] : "127.0.0.1";
    ApiServer s = new ApiServer(host, Integer.parseInt(args[0]), Paths.get(args[1])).start();
    Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    System.out.println("API server at " + s.apiUrl() + " serving " + s.dataDir.toAbsolutePath());
  }

  // ---- HTTP plumbing

  private record Reply(int status, String type, byte[] body) {
    static Reply text(int status, String s) {
      return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }
  }

  private Reply json(Object o) {
    return new Reply(200, "application/json; charset=UTF-8",
        gson.toJson(o).getBytes(StandardCharsets.UTF_8));
  }

  private void handle(HttpExchange ex) throws IOException {
    Reply r;
    try {
      String raw = ex.getRequestURI().getRawPath();
      if (!ex.getRequestMethod().equals("GET")) {
        r = Reply.text(405, "Method Not Allowed");
      } else if (raw == null || !raw.startsWith(PREFIX + "/")) {
        r = null;
      } else {
        String[] seg = raw.substring(PREFIX.length() + 1).split("/", -1);
        for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i], StandardCharsets.UTF_8);
        r = route(seg);
      }
      if (r == null) r = Reply.text(404, "Not Found");
    } catch (IllegalArgumentException e) { // bad %-escape or non-numeric version
      r = Reply.text(400, "Bad Request: " + e.getMessage());
    } catch (Exception e) { // e.g. a missing or broken data file
      r = Reply.text(500, "Server Error: " + e);
    }
    try (ex) {
      ex.getResponseHeaders().set("Content-Type", r.type());
      ex.sendResponseHeaders(r.status(), r.body().length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(r.body());
      }
    }
  }

  private Reply route(String[] s) throws IOException {
    String op = s.length >= 2 ? s[0] + "/" + s[1] : "";
    // The app's HTTP client turns "//" into "/", so an empty key or date arrives as a missing
    // segment; it is always the third one.
    int want = op.equals("appuser/boot") ? 5 : op.equals("update/info") ? 4 : 3;
    if (s.length == want - 1) {
      List<String> l = new ArrayList<>(List.of(s));
      l.add(2, "");
      s = l.toArray(new String[0]);
    }
    switch (op) {
      case "appuser/boot":
        return s.length == 5 && s[3].startsWith("android") ? boot(s[2], s[4]) : null;
      case "update/info":
        return s.length == 4 ? changed("info.json", INFO_FIELDS, s[2], s[3].equals("1")) : null;
      case "update/shopcount":
        return s.length == 3 ? shopCount(s[2]) : null;
      case "update/shop":
        return s.length == 3 ? shops(s[2]) : null;
      case "update/image":
        return s.length == 3 ? changed("images.json", IMAGE_FIELDS, s[2], true) : null;
      case "update/imagedata":
        return s.length == 3 ? imageData(s[2]) : null;
      default:
        return null;
    }
  }

  // ---- endpoints

  /** STOP_ / ADD_{key} / OLDVERSION_ / OK_{"rec_id":..,"debug_flag":..} */
  private Reply boot(String userKey, String versionCode) throws IOException {
    int version = Integer.parseInt(versionCode);
    JsonObject b = readJson("boot.json").getAsJsonObject();
    if (version < Integer.parseInt(str(b, "stop_version"))) return Reply.text(200, "STOP_");
    JsonObject known = b.has("devices") ? b.getAsJsonObject("devices") : new JsonObject();
    String recId = userKey.isEmpty() ? null
        : registered.containsKey(userKey) ? registered.get(userKey)
        : known.has(userKey) ? str(known, userKey) : null;
    if (recId == null) {
      synchronized (registered) {
        int n = 1001;
        while (registered.containsValue(String.valueOf(n)) || containsValue(known, String.valueOf(n))) n++;
        String newKey = UUID.randomUUID().toString().replace("-", "");
        registered.put(newKey, String.valueOf(n));
        return Reply.text(200, "ADD_" + newKey);
      }
    }
    if (version < Integer.parseInt(str(b, "latest_version"))) return Reply.text(200, "OLDVERSION_");
    JsonArray debugKeys = b.has("debug_keys") ? b.getAsJsonArray("debug_keys") : new JsonArray();
    boolean debug = false;
    for (JsonElement k : debugKeys) debug |= k.getAsString().equals(userKey) || k.getAsString().equals(recId);
    Map<String, String> ok = new LinkedHashMap<>();
    ok.put("rec_id", recId);
    ok.put("debug_flag", debug ? "1" : "0");
    return Reply.text(200, "OK_" + gson.toJson(ok));
  }

  /**
   * Entries of a data file (news or images) modified after lastModified, in file order, and the
   * newest date; debug-only entries only for debug devices.
   */
  private Reply changed(String file, String[] fields, String lastModified, boolean debug) throws IOException {
    List<Map<String, String>> list = new ArrayList<>();
    String newest = "";
    for (JsonElement e : readJson(file).getAsJsonArray()) {
      JsonObject o = e.getAsJsonObject();
      String d = str(o, "debug");
      if (!debug && (d.equals("1") || d.equals("true"))) continue;
      String mod = modified(o, "info_date");
      if (mod.compareTo(newest) > 0) newest = mod;
      if (mod.compareTo(lastModified) > 0) list.add(pick(o, fields));
    }
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("list", list);
    out.put("lastmodified", newest.isEmpty() ? lastModified : newest);
    return json(out);
  }

  /** Groups with shops modified after lastModified, and every group's shop order (file order). */
  private Reply shopCount(String lastModified) throws IOException {
    Map<String, List<String>> order = new LinkedHashMap<>();
    for (int g = 1; g <= GROUP_COUNT; g++) order.put(String.valueOf(g), new ArrayList<>());
    TreeSet<Integer> changed = new TreeSet<>();
    String newest = "";
    for (JsonElement e : readJson("shops.json").getAsJsonArray()) {
      JsonObject o = e.getAsJsonObject();
      String mod = modified(o, null);
      if (mod.compareTo(newest) > 0) newest = mod;
      List<String> ids = order.get(str(o, "group_rec_id"));
      if (ids == null) continue;
      ids.add(str(o, "rec_id"));
      if (mod.compareTo(lastModified) > 0) changed.add(Integer.parseInt(str(o, "group_rec_id")));
    }
    List<String> counts = new ArrayList<>();
    for (int g : changed) counts.add(String.valueOf(g));
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("counts", counts);
    out.put("display_order", order);
    out.put("lastmodified", newest.isEmpty() ? lastModified : newest);
    return json(out);
  }

  /** All shops of one group, keyed by shop rec_id; every value a string. */
  private Reply shops(String groupRecId) throws IOException {
    Map<String, Object> table = new LinkedHashMap<>();
    for (JsonElement e : readJson("shops.json").getAsJsonArray()) {
      JsonObject o = e.getAsJsonObject();
      if (!str(o, "group_rec_id").equals(groupRecId)) continue;
      Map<String, Object> rec = new LinkedHashMap<>(pick(o, SHOP_FIELDS));
      JsonElement d = o.get("detail");
      rec.put("detail", pick(d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject(), DETAIL_FIELDS));
      table.put(str(o, "rec_id"), rec);
    }
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("table", table);
    return json(out);
  }

  /** The bytes of images/{filename} for the entry with this rec_id; null (404) if none. */
  private Reply imageData(String recId) throws IOException {
    for (JsonElement e : readJson("images.json").getAsJsonArray()) {
      JsonObject o = e.getAsJsonObject();
      if (!str(o, "rec_id").equals(recId)) continue;
      String name = str(o, "filename");
      if (name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\")) return null;
      Path file = dataDir.resolve("images").resolve(name);
      if (!Files.isRegularFile(file)) return null;
      String lower = name.toLowerCase();
      String type = lower.endsWith(".png") ? "image/png"
          : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
      return new Reply(200, type, Files.readAllBytes(file));
    }
    return null;
  }

  // ---- data helpers

  private JsonElement readJson(String name) throws IOException {
    return JsonParser.parseString(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
  }

  /** A field as a string: "" when absent or null, text of a number/boolean as is. */
  private static String str(JsonObject o, String name) {
    JsonElement e = o.get(name);
    return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
  }

  private static String modified(JsonObject o, String fallback) {
    String m = str(o, "modified");
    return m.isEmpty() && fallback != null ? str(o, fallback) : m;
  }

  private static Map<String, String> pick(JsonObject o, String[] fields) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String f : fields) m.put(f, str(o, f));
    return m;
  }

  private static boolean containsValue(JsonObject o, String value) {
    for (String k : o.keySet()) if (str(o, k).equals(value)) return true;
    return false;
  }
}

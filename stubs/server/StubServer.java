// Stand-in for the app's four web services (tide times, place lookup, place search, import of old
// locations); serves them over HTTPS on this machine from places.csv and stations.csv.
//
// Run with the JDK source launcher:
//   java stubs/server/StubServer.java <keystore.p12> <password> <datadir> [port, default 443]
// stubs/server/with-server.sh makes the key, the hosts file and starts/stops this server.
//
//   GET  https://www.baitclock.example/api/tidetimes?l=<station>&month=<1-12>&year=<yyyy>
//   GET  https://www.app.example/api/locationsearch?lat=..&lng=..      (nearest place within 30 km)
//   GET  https://api.example/api/locationsearch?q=<text>&id=..         (places whose name contains text)
//   POST https://www.app-server.example/api/android2locations          (old locations -> locations)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final double PLACE_RADIUS_KM = 30, STATION_RADIUS_KM = 100;
    static final int MAX_STATIONS = 5;

    // ---------------------------------------------------------------- data

    record Place(String name, int geonameid, String country, String timezone, double lat, double lng,
                 int elevation, int population) {}

    /** amp in metres, phase in degrees, speed in degrees per hour, per constituent. */
    record Station(int id, String name, String type, double lat, double lng, String countryCode,
                   String country, String tz, double z0, double[] amp, double[] phase) {}

    static final String[] CONSTITUENTS = {"m2", "s2", "k1", "o1"};
    static final double[] SPEEDS = {28.9841042, 30.0, 15.0410686, 13.9430356};

    static List<Place> places = new ArrayList<>();
    static List<Station> stations = new ArrayList<>();

    /** Rows of a CSV file with a header line, as maps from column name to field. */
    static List<Map<String, String>> readCsv(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> header = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            List<String> fields = new ArrayList<>();
            StringBuilder cur = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (quoted) {
                    if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') { cur.append('"'); i++; }
                    else if (c == '"') quoted = false;
                    else cur.append(c);
                } else if (c == '"') quoted = true;
                else if (c == ',') { fields.add(cur.toString().trim()); cur.setLength(0); }
                else cur.append(c);
            }
            fields.add(cur.toString().trim());
            if (header == null) { header = fields; continue; }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.size(); i++) row.put(header.get(i), i < fields.size() ? fields.get(i) : "");
            rows.add(row);
        }
        return rows;
    }

    static double num(Map<String, String> row, String key) {
        String v = row.getOrDefault(key, "");
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static void loadData(Path dir) throws IOException {
        for (Map<String, String> r : readCsv(dir.resolve("places.csv"))) {
            places.add(new Place(r.get("name"), (int) num(r, "geonameid"), r.get("country"),
                    ZoneId.of(r.get("timezone")).getId(), num(r, "latitude"), num(r, "longitude"),
                    (int) num(r, "elevation"), (int) num(r, "population")));
        }
        for (Map<String, String> r : readCsv(dir.resolve("stations.csv"))) {
            double[] amp = new double[CONSTITUENTS.length], phase = new double[CONSTITUENTS.length];
            for (int i = 0; i < CONSTITUENTS.length; i++) {
                amp[i] = num(r, CONSTITUENTS[i] + "_amp");
                phase[i] = num(r, CONSTITUENTS[i] + "_phase");
            }
            stations.add(new Station((int) num(r, "id"), r.get("name"), r.get("type"), num(r, "latitude"),
                    num(r, "longitude"), r.get("country_code"), r.get("country"), ZoneId.of(r.get("tz")).getId(),
                    num(r, "z0"), amp, phase));
        }
    }

    // ---------------------------------------------------------------- geography

    /** Great-circle distance in km (haversine, mean earth radius). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static Place nearestPlace(double lat, double lng) {
        return places.stream().min(Comparator.comparingDouble(p -> distanceKm(lat, lng, p.lat, p.lng))).orElse(null);
    }

    /** Location JSON of a place: its stations within 100 km, nearest first, at most 5; the first selected. */
    static Map<String, Object> locationJson(Place p, String name) {
        List<Map<String, Object>> near = new ArrayList<>();
        stations.stream()
                .map(s -> Map.entry(s, distanceKm(p.lat, p.lng, s.lat, s.lng)))
                .filter(e -> e.getValue() <= STATION_RADIUS_KM)
                .sorted(Map.Entry.comparingByValue())
                .limit(MAX_STATIONS)
                .forEach(e -> {
                    Station s = e.getKey();
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("distance", (int) Math.round(e.getValue()));
                    m.put("id", s.id);
                    m.put("lat", s.lat);
                    m.put("lng", s.lng);
                    m.put("name", s.name);
                    m.put("type", s.type);
                    m.put("country_code", s.countryCode);
                    m.put("country", s.country);
                    m.put("tz", s.tz);
                    near.add(m);
                });
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("geonameid", p.geonameid);
        m.put("country", p.country);
        m.put("timezone", p.timezone);
        m.put("latitude", p.lat);
        m.put("longitude", p.lng);
        m.put("elevation", p.elevation);
        m.put("population", p.population);
        m.put("stations", near);
        m.put("selectedTideStation", 0);
        return m;
    }

    // ---------------------------------------------------------------- tides

    static final long EPOCH_2000 = Instant.parse("2000-01-01T00:00:00Z").getEpochSecond();

    /** Water level in metres at the given second: z0 + sum of A cos(w t - phi), t in hours since 2000. */
    static double level(Station s, long epochSecond) {
        double t = (epochSecond - EPOCH_2000) / 3600.0, h = s.z0;
        for (int i = 0; i < SPEEDS.length; i++) {
            if (s.amp[i] != 0) h += s.amp[i] * Math.cos(Math.toRadians((SPEEDS[i] * t) % 360.0 - s.phase[i]));
        }
        return h;
    }

    /** Highs and lows of each local day of the month, keyed "yyyy-M-d" (2019-3-29), in time order. */
    static Map<String, Object> tideMonth(Station s, int year, int month) {
        ZoneId zone = ZoneId.of(s.tz);
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT);
        Map<String, Object> result = new LinkedHashMap<>();
        LocalDate first = LocalDate.of(year, month, 1);
        for (LocalDate day = first; day.getMonthValue() == month; day = day.plusDays(1)) {
            long start = day.atStartOfDay(zone).toEpochSecond();
            long end = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
            List<Map<String, Object>> extremes = new ArrayList<>();
            // One sample per minute; minute m is an extreme when it beats the minute before and is not
            // beaten by the minute after (so a flat top counts once). Minutes split cleanly between days.
            double prev = level(s, start - 60), cur = level(s, start);
            for (long sec = start; sec < end; sec += 60) {
                double next = level(s, sec + 60);
                String tide = cur > prev && cur >= next ? "high" : cur < prev && cur <= next ? "low" : null;
                if (tide != null) {
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("tide", tide);
                    e.put("time", ZonedDateTime.ofInstant(Instant.ofEpochSecond(sec), zone).format(hhmm));
                    e.put("level", String.format(Locale.ROOT, "%.2f m", cur));
                    extremes.add(e);
                }
                prev = cur;
                cur = next;
            }
            result.put(year + "-" + month + "-" + day.getDayOfMonth(), extremes);
        }
        return result;
    }

    // ---------------------------------------------------------------- JSON

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(v, sb);
        return sb.toString();
    }

    static void writeJson(Object v, StringBuilder sb) {
        if (v == null) sb.append("null");
        else if (v instanceof String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                    }
                }
            }
            sb.append('"');
        } else if (v instanceof Integer || v instanceof Long || v instanceof Boolean) sb.append(v);
        else if (v instanceof Number n) sb.append(Double.toString(n.doubleValue()));
        else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            boolean firstEntry = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!firstEntry) sb.append(',');
                firstEntry = false;
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                writeJson(l.get(i), sb);
            }
            sb.append(']');
        } else throw new IllegalArgumentException("not JSON: " + v.getClass());
    }

    /** Minimal JSON parser: objects -> Map, arrays -> List, numbers -> Double, plus String/Boolean/null. */
    static final class JsonParser {
        final String s;
        int i;

        JsonParser(String s) { this.s = s; }

        static Object parse(String text) {
            JsonParser p = new JsonParser(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.error("trailing text");
            return v;
        }

        IllegalArgumentException error(String what) {
            return new IllegalArgumentException("bad JSON at " + i + ": " + what);
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        char peek() { ws(); if (i >= s.length()) throw error("unexpected end"); return s.charAt(i); }

        void expect(char c) { if (peek() != c) throw error("expected " + c); i++; }

        Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek() == '}') { i++; return m; }
                do {
                    if (peek() != '"') throw error("expected key");
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (comma());
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek() == ']') { i++; return l; }
                do l.add(value()); while (comma());
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error("unexpected " + c);
            try { return Double.valueOf(s.substring(start, i)); }
            catch (NumberFormatException e) { throw error("bad number"); }
        }

        boolean comma() { if (peek() == ',') { i++; return true; } return false; }

        String string() {
            i++; // opening quote
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                if (i >= s.length()) throw error("unterminated string");
                char e = s.charAt(i++);
                switch (e) {
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'n' -> sb.append('\n');
                    case 'r' -> sb.append('\r');
                    case 't' -> sb.append('\t');
                    case 'u' -> {
                        if (i + 4 > s.length()) throw error("bad \\u escape");
                        try { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); }
                        catch (NumberFormatException x) { throw error("bad \\u escape"); }
                        i += 4;
                    }
                    default -> sb.append(e); // \" \\ \/
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** A reply: status code and JSON body. */
    record Reply(int status, Object body) {}

    static Reply error(int status, String message) {
        return new Reply(status, Map.of("error", message));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Each service on the host whose caller sends it; anything else is 404. */
    static Reply route(String method, String host, String path, Map<String, String> q, String body) {
        String where = method + " " + host + path;
        switch (where) {
            case "GET www.baitclock.example/api/tidetimes":
                return tideTimes(q);
            case "GET www.app.example/api/locationsearch":
                return nearby(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
            case "GET api.example/api/locationsearch":
                return search(q.get("q"));
            case "POST www.app-server.example/api/android2locations":
                return importOld(body);
            default:
                return error(404, "no such service: " + where);
        }
    }

    static Reply tideTimes(Map<String, String> q) {
        String name = q.get("l");
        Station st = stations.stream().filter(s -> s.name.equals(name)).findFirst().orElse(null);
        if (st == null) return error(404, "unknown station: " + name);
        return new Reply(200, tideMonth(st, Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month"))));
    }

    static Reply nearby(double lat, double lng) {
        Place p = nearestPlace(lat, lng);
        if (distanceKm(lat, lng, p.lat, p.lng) > PLACE_RADIUS_KM) return new Reply(200, Map.of("geonameid", 0));
        return new Reply(200, locationJson(p, p.name));
    }

    static Reply search(String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (Place p : places) {
            if (p.name.toLowerCase(Locale.ROOT).contains(needle)) found.add(locationJson(p, p.name));
        }
        return new Reply(200, found);
    }

    static Reply importOld(String body) {
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) JsonParser.parse(body)) {
            Map<?, ?> entry = (Map<?, ?>) o;
            Place p = null;
            try {
                int id = Integer.parseInt(String.valueOf(entry.get("geonameid")).trim());
                p = places.stream().filter(x -> x.geonameid == id).findFirst().orElse(null);
            } catch (NumberFormatException ignored) {
                // not a number: fall back to the nearest place
            }
            if (p == null) p = nearestPlace((Double) entry.get("latitude"), (Double) entry.get("longitude"));
            Map<String, Object> loc = locationJson(p, (String) entry.get("name"));
            Object tideStation = entry.get("tideStation");
            List<?> near = (List<?>) loc.get("stations");
            for (int i = 0; i < near.size(); i++) {
                if (((Map<?, ?>) near.get(i)).get("name").equals(tideStation)) { loc.put("selectedTideStation", i); break; }
            }
            out.add(loc);
        }
        return new Reply(200, out);
    }

    static void handle(HttpExchange ex) throws IOException {
        long t0 = System.nanoTime();
        int status = 500;
        byte[] bytes = new byte[0];
        String host = "";
        try {
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Reply r;
            try {
                r = route(ex.getRequestMethod(), host, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = error(500, String.valueOf(e));
            }
            status = r.status;
            bytes = toJson(r.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (var os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } finally {
            System.err.printf(Locale.ROOT, "%s %s %s %s -> %d, %d bytes, %d ms%n", Instant.now(), ex.getRequestMethod(),
                    host, ex.getRequestURI(), status, bytes.length, (System.nanoTime() - t0) / 1_000_000);
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java StubServer.java <keystore.p12> <password> <datadir> [port]");
            System.exit(2);
        }
        char[] password = args[1].toCharArray();
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        loadData(Path.of(args[2]));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.err.printf("StubServer listening on https://127.0.0.1:%d (%d places, %d stations)%n",
                port, places.size(), stations.size());
    }
}

// Stand-in for the vendor's SOAP services: the in-memory store of every company's data, loaded at start
// from data.json (never written back), plus the helpers the handlers share: look-ups by company, the
// Cliente/User check, the app's number format "1.234,56", its dates, the JSON reply wrappers and ids.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class Data {
    /** A business refusal: the server answers {"success":false,"response":message} instead of a fault. */
    public static class Fail extends RuntimeException {
        public Fail(String message) { super(message); }
    }

    public final JSONObject root;
    private final Map<String, Integer> seq = new HashMap<>();

    public Data(File file) throws Exception {
        root = new JSONObject(Files.readString(file.toPath()));
    }

    // ---- collections -------------------------------------------------------------------------

    /** The named top-level collection (created empty when the file has none). */
    public JSONArray coll(String name) {
        JSONArray a = root.optJSONArray(name);
        if (a == null) put(root, name, a = new JSONArray());
        return a;
    }

    public static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** Records of a collection that belong to the company code empresa. */
    public List<JSONObject> list(String coll, String empresa) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : objs(coll(coll))) if (empresa.equals(o.optString("empresa"))) l.add(o);
        return l;
    }

    /** First record of the company whose key (compared as text) equals value, or null. */
    public JSONObject find(String coll, String empresa, String key, String value) {
        for (JSONObject o : list(coll, empresa)) if (o.optString(key).equals(value == null ? "" : value.trim())) return o;
        return null;
    }

    public static JSONObject find(JSONArray a, String key, String value) {
        for (JSONObject o : objs(a)) if (o.optString(key).equals(value == null ? "" : value.trim())) return o;
        return null;
    }

    public static void remove(JSONArray a, JSONObject o) {
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == o) { a.remove(i); return; }
    }

    /** Next id for a key: above every value of that key anywhere in the store and above any id handed out. */
    public int nextId(String key) {
        int max = Math.max(seq.getOrDefault(key, 0), maxOf(root, key));
        seq.put(key, max + 1);
        return max + 1;
    }

    private static int maxOf(Object node, String key) {
        int max = 0;
        if (node instanceof JSONObject o) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.equals(key)) max = Math.max(max, o.optInt(k));
                max = Math.max(max, maxOf(o.opt(k), key));
            }
        } else if (node instanceof JSONArray a) {
            for (int i = 0; i < a.length(); i++) max = Math.max(max, maxOf(a.opt(i), key));
        }
        return max;
    }

    /** Next "numero" among the given records (e.g. the company's PV kardex of one prefix). */
    public static int nextNumero(List<JSONObject> records) {
        int max = 0;
        for (JSONObject o : records) max = Math.max(max, o.optInt("numero"));
        return max + 1;
    }

    // ---- companies and users -----------------------------------------------------------------

    public JSONObject company(String code) {
        String c = code == null ? "" : code.trim().toUpperCase();
        if (c.isEmpty()) throw new Fail("Falta el codigo de la empresa");
        for (JSONObject o : objs(coll("companies"))) if (o.optString("codigo").equals(c)) return o;
        throw new Fail("La empresa " + c + " no existe");
    }

    public JSONObject user(JSONObject company, String name) {
        String n = name == null ? "" : name.trim().toUpperCase();
        JSONObject u = find("users", company.optString("codigo"), "usuario", n);
        if (u == null) throw new Fail("El usuario " + n + " no existe en la empresa " + company.optString("codigo"));
        if (u.optBoolean("inactivo")) throw new Fail("El usuario " + n + " se encuentra inactivo");
        return u;
    }

    /** Checks the Cliente (company code) and User of a cloud call; returns the user (its "empresa" is the company). */
    public JSONObject check(Map<String, String> p) {
        return user(company(p.get("Cliente")), p.get("User"));
    }

    /** Users whose records the caller sees: null means all (admin, or a supervisor without a list). */
    public static Set<String> visibleUsers(JSONObject u, Map<String, String> p) {
        if (u.optBoolean("admin")) return null;
        Set<String> s = new HashSet<>(List.of(u.optString("usuario")));
        if (u.optBoolean("supervisor") && !"false".equalsIgnoreCase(p.getOrDefault("Supervisor", "true").trim())) {
            JSONArray sup = u.optJSONArray("supervisados");
            if (sup == null) return null;
            for (int i = 0; i < sup.length(); i++) s.add(sup.optString(i));
        }
        return s;
    }

    public static boolean sees(Set<String> users, JSONObject record) {
        return users == null || users.contains(record.optString("usuario"));
    }

    // ---- replies -----------------------------------------------------------------------------

    public static String ok(Object response) {
        return put(put(new JSONObject(), "success", true), "response", response).toString();
    }

    public static String fail(String message) {
        return put(put(new JSONObject(), "success", false), "response", message).toString();
    }

    /** JSONObject.put without Android's checked JSONException (thrown only for NaN or a null key). */
    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A required parameter, trimmed; a missing or blank one is a refusal. */
    public static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw new Fail("Falta el parametro " + name);
        return v.trim();
    }

    public static String opt(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    // ---- numbers -----------------------------------------------------------------------------

    private static DecimalFormat fmt(String pattern) {
        DecimalFormatSymbols s = new DecimalFormatSymbols(Locale.ROOT);
        s.setGroupingSeparator('.');
        s.setDecimalSeparator(',');
        return new DecimalFormat(pattern, s);
    }

    public static double round2(double v) {
        double r = Math.round(v * 100) / 100.0;
        return Math.abs(r) < 0.005 ? 0 : r;
    }

    /** The app's amount format: "1.234,56". */
    public static String money(double v) { return fmt("#,##0.00").format(round2(v)); }

    /** A quantity: "2", "1.500", "2,5". */
    public static String qty(double v) { return fmt("#,##0.##").format(round2(v)); }

    /** A percentage the app reads with only ',' -> '.': "5", "12,5" (no thousands dots). */
    public static String pct(double v) { return fmt("0.##").format(round2(v)); }

    /** An amount sent by the app: plain Java ("1100.0", "1.2E7") or the app's format ("1.100,50"). */
    public static double amount(String s) {
        String t = s == null ? "" : s.trim().replace("$", "").replace(" ", "");
        if (t.contains(",")) t = t.replace(".", "").replace(",", ".");
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw new Fail("Valor no valido: " + s);
        }
    }

    // ---- dates -------------------------------------------------------------------------------

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/uuuu");
    private static final DateTimeFormatter DMYY = DateTimeFormatter.ofPattern("dd/MM/yy");

    public static LocalDate today() { return LocalDate.now(); }

    /** "dd/MM/yyyy", as the app shows and sends it. */
    public static String dmy(LocalDate d) { return d == null ? "" : d.format(DMY); }

    /** "dd/MM/yy", where the app parses the value with SimpleDateFormat("dd/MM/yy"). */
    public static String dmyy(LocalDate d) { return d == null ? "" : d.format(DMYY); }

    /** A date stored in the data file (ISO yyyy-MM-dd), or null when blank. */
    public static LocalDate iso(JSONObject o, String key) {
        String s = o.optString(key);
        return s.isEmpty() ? null : LocalDate.parse(s);
    }

    /** A date sent by the app: d/M/yyyy or d/M/yy (as the server sent it), or ISO; null when blank. */
    public static LocalDate date(String s) { return parse(s, false); }

    /** A date sent month first (MM/dd/yyyy), as GuardarFormapagoKardex does. */
    public static LocalDate mdy(String s) { return parse(s, true); }

    private static LocalDate parse(String s, boolean monthFirst) {
        String t = s == null ? "" : s.trim();
        if (t.isEmpty()) return null;
        try {
            if (t.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(t);
            String[] f = t.split("/");
            if (f.length != 3) throw new Fail("Fecha no valida: " + s);
            int a = Integer.parseInt(f[0]), b = Integer.parseInt(f[1]), y = Integer.parseInt(f[2]);
            if (f[2].length() <= 2) y += 2000;
            return monthFirst ? LocalDate.of(y, a, b) : LocalDate.of(y, b, a);
        } catch (RuntimeException e) {
            if (e instanceof Fail) throw e;
            throw new Fail("Fecha no valida: " + s);
        }
    }

    /** Whole days from a to b (negative when b is before a). */
    public static long days(LocalDate a, LocalDate b) {
        return b.toEpochDay() - a.toEpochDay();
    }
}

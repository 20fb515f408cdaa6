// Stand-in for the vendor's SOAP services: day totals, the sales, portfolio-age and collections reports
// (HTML table id tblDatos, header row first), their filter lists and a client's portfolio statement,
// all computed from the stored Kardex, receipts and open documents for the filters and dates given.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.*;

@SuppressWarnings("unchecked")
public class ReporteOps {
    private final Data d;

    public ReporteOps(Data d) { this.d = d; }

    /** Seller ids of the given users (null = every seller). */
    static Set<String> vendedorIds(Data d, String emp, Set<String> users) {
        if (users == null) return null;
        Set<String> s = new HashSet<>();
        for (String name : users) {
            JSONObject u = d.find("users", emp, "usuario", name);
            if (u != null && !u.optString("vendedorId").isEmpty()) s.add(u.optString("vendedorId"));
        }
        return s;
    }

    /** A client is visible when unassigned or assigned to one of the sellers (null = all). */
    static boolean visible(JSONObject t, Set<String> vendedores) {
        String v = t.optString("vendedorId");
        return vendedores == null || v.isEmpty() || "0".equals(v) || vendedores.contains(v);
    }

    private String nitVendedor(String emp, String usuario) {
        JSONObject u = d.find("users", emp, "usuario", usuario);
        JSONObject v = u == null ? null : d.find("vendedores", emp, "vendedorId", u.optString("vendedorId"));
        return v == null ? "" : v.optString("nit");
    }

    private static boolean inRange(LocalDate f, LocalDate desde, LocalDate hasta) {
        return f != null && (desde == null || !f.isBefore(desde)) && (hasta == null || !f.isAfter(hasta));
    }

    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals(value);
    }

    private List<JSONObject> kardex(String emp, String codcomp, Set<String> users) {
        List<JSONObject> l = d.list("kardex", emp);
        l.removeIf(k -> !codcomp.equals(k.optString("codcomp")) || !Data.sees(users, k));
        return l;
    }

    // ---- day totals -----------------------------------------------------------------------------

    /** Today's orders of the user (or of the users a supervisor sees): count and total. */
    public String TotalPedidosVentaDia(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        LocalDate hoy = Data.today();
        int n = 0;
        double total = 0;
        for (JSONObject k : kardex(u.optString("empresa"), "PV", Data.visibleUsers(u, p)))
            if (hoy.equals(Data.iso(k, "fecha"))) { n++; total += KardexOps.totals(k)[2]; }
        return Data.ok(new JSONArray().put(new JSONObject().put("vTotalPedidos", String.valueOf(n)).put("vCantDetal", Data.money(total))));
    }

    /** Posted invoices dated between FechaDesde and FechaHasta: count and total. */
    public String TotalFcturasVentaDia(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        LocalDate desde = Data.date(p.get("FechaDesde")), hasta = Data.date(p.get("FechaHasta"));
        int n = 0;
        double total = 0;
        for (JSONObject k : kardex(u.optString("empresa"), "FV", Data.visibleUsers(u, p)))
            if (KardexOps.asentado(k) && inRange(Data.iso(k, "fecha"), desde, hasta)) { n++; total += KardexOps.totals(k)[2]; }
        return Data.ok(new JSONArray().put(new JSONObject().put("vTotalFacturas", String.valueOf(n)).put("vCantDetal", Data.money(total))));
    }

    /** Receipts dated between FechaDesde and FechaHasta: count and net amount collected. */
    public String TotalRecaudosDia(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa");
        LocalDate desde = Data.date(p.get("FechaDesde")), hasta = Data.date(p.get("FechaHasta"));
        Set<String> users = Data.visibleUsers(u, p);
        int n = 0;
        double total = 0;
        for (JSONObject r : d.list("recibos", emp)) {
            if (!Data.sees(users, r) || !inRange(Data.iso(r, "fecha"), desde, hasta)) continue;
            n++;
            for (JSONObject l : Data.objs(r.optJSONArray("lineas"))) total += ReciboOps.signo(d, emp, l) * l.optDouble("valor", 0);
        }
        return Data.ok(new JSONArray().put(new JSONObject().put("vTotalRecibos", String.valueOf(n)).put("vCantDetal", Data.money(total))));
    }

    // ---- filters and reports -------------------------------------------------------------------

    /**
     * Filter lists at the top level (not in response); each starts with a "TODOS" entry that filters nothing.
     * The prefixes are the receipt and invoice ones: the collections and sales filters share that list.
     */
    public String GetFiltrosReport(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONArray pre = new JSONArray().put(new JSONObject().put("codprefijo", "").put("desprefijo", "TODOS"));
        for (JSONObject x : d.list("prefijos", emp))
            if (!"PV".equals(x.optString("tipo"))) pre.put(new JSONObject().put("codprefijo", x.optString("codprefijo")).put("desprefijo", x.optString("desprefijo")));
        JSONArray con = new JSONArray().put(new JSONObject().put("concid", "").put("descrip", "TODOS"));
        for (JSONObject x : d.list("conceptos", emp)) con.put(new JSONObject().put("concid", x.optString("concid")).put("descrip", x.optString("descrip")));
        JSONArray ven = new JSONArray().put(new JSONObject().put("NIT", "").put("NOMBRE", "TODOS"));
        for (JSONObject x : d.list("vendedores", emp)) ven.put(new JSONObject().put("NIT", x.optString("nit")).put("NOMBRE", x.optString("nombre")));
        JSONArray zon = new JSONArray().put(new JSONObject().put("ZONAID", "").put("NOMBRE", "TODOS"));
        for (JSONObject x : d.list("zonas", emp)) zon.put(new JSONObject().put("ZONAID", x.optString("zonaId")).put("NOMBRE", x.optString("nombre")));
        JSONArray ciu = new JSONArray().put(new JSONObject().put("CIUDANEID", "").put("NOMBRE", "TODOS"));
        for (JSONObject x : d.list("ciudades", emp)) ciu.put(new JSONObject().put("CIUDANEID", x.optString("ciudaneid")).put("NOMBRE", x.optString("nombre")));
        return new JSONObject().put("success", true).put("prefijos", pre).put("conceptos", con).put("vendedores", ven)
                .put("zonas", zon).put("ciudades", ciu).toString();
    }

    /** Sales of posted invoices grouped by Key (dia, mes, vendedor, prefijo, ciudad, zona, cliente, grupo). */
    public String ReporteVentas(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa"), key = Data.opt(p, "Key").toLowerCase();
        if (!List.of("dia", "mes", "vendedor", "prefijo", "ciudad", "zona", "cliente", "grupo").contains(key))
            throw new Data.Fail("Tipo de informe no valido: " + p.get("Key"));
        LocalDate desde = Data.date(p.get("FechaDesde")), hasta = Data.date(p.get("FechaHasta"));
        boolean conIva = "true".equalsIgnoreCase(Data.opt(p, "ConIva"));
        Map<String, Object[]> g = new TreeMap<>();
        for (JSONObject k : kardex(emp, "FV", Data.visibleUsers(u, p))) {
            JSONObject t = d.find("terceros", emp, "terid", k.optString("terid"));
            if (t == null || !KardexOps.asentado(k) || !inRange(Data.iso(k, "fecha"), desde, hasta)) continue;
            if (!matches(Data.opt(p, "TerceroId"), t.optString("terid")) || !matches(Data.opt(p, "ZonaId"), t.optString("zonaId"))
                    || !matches(Data.opt(p, "CiudadId"), t.optString("ciudaneid")) || !matches(Data.opt(p, "CodPrefijo"), k.optString("codprefijo"))
                    || !matches(Data.opt(p, "VendedorNit"), nitVendedor(emp, k.optString("usuario")))) continue;
            for (JSONObject l : Data.objs(k.optJSONArray("lineas"))) {
                String[] sl = group(emp, key, k, t, l);
                double v = KardexOps.parcial(l) * (conIva ? 1 + l.optDouble("porcIva", 0) / 100 : 1);
                Object[] row = g.computeIfAbsent(sl[0], x -> new Object[]{sl[1], new HashSet<String>(), 0.0});
                ((Set<String>) row[1]).add(k.optString("kardexid"));
                row[2] = (double) row[2] + v;
            }
        }
        return tabla(new String[]{header(key), "Facturas", conIva ? "Total con IVA" : "Total sin IVA"}, g, p);
    }

    /** {sort key, label} of the group a line belongs to. */
    private String[] group(String emp, String key, JSONObject k, JSONObject t, JSONObject l) {
        LocalDate f = Data.iso(k, "fecha");
        switch (key) {
            case "dia": return new String[]{f.toString(), Data.dmy(f)};
            case "mes": return new String[]{f.toString().substring(0, 7), f.getYear() + "/" + f.toString().substring(5, 7)};
            case "vendedor": return two(KardexOps.vendedor(d, emp, k.optString("usuario")));
            case "prefijo": return two(k.optString("codprefijo"));
            case "cliente": return two(t.optString("nombre"));
            case "ciudad": return two(name("ciudades", emp, "ciudaneid", t.optString("ciudaneid")));
            case "zona": return two(name("zonas", emp, "zonaId", t.optString("zonaId")));
            default:
                JSONObject a = d.find("articulos", emp, "matid", l.optString("matid"));
                return two(a == null ? "SIN GRUPO" : a.optString("grupo"));
        }
    }

    private static String[] two(String s) { return new String[]{s, s}; }

    private String name(String coll, String emp, String key, String id) {
        JSONObject o = d.find(coll, emp, key, id);
        return o == null ? "SIN " + coll.toUpperCase() : o.optString("nombre");
    }

    private static String header(String key) {
        return key.substring(0, 1).toUpperCase() + key.substring(1);
    }

    /** Open documents of the filtered clients by age at FechaHasta (or today). */
    public String ReporteCarteraPorEdades(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa");
        LocalDate desde = Data.date(p.get("FechaDesde")), hasta = Data.date(p.get("FechaHasta"));
        LocalDate corte = hasta == null ? Data.today() : hasta;
        Set<String> vend = vendedorIds(d, emp, Data.visibleUsers(u, p));
        List<String[]> rows = new ArrayList<>();
        double[] sum = new double[6];
        for (JSONObject t : d.list("terceros", emp)) {
            if (!visible(t, vend) || !matches(Data.opt(p, "TerceroId"), t.optString("terid")) || !matches(Data.opt(p, "ZonaId"), t.optString("zonaId"))
                    || !matches(Data.opt(p, "CiudadId"), t.optString("ciudaneid"))) continue;
            String nit = Data.opt(p, "VendedorNit");
            if (!nit.isEmpty()) {
                JSONObject v = d.find("vendedores", emp, "vendedorId", t.optString("vendedorId"));
                if (v == null || !nit.equals(v.optString("nit"))) continue;
            }
            double[] e = new double[6];
            for (JSONObject doc : ReciboOps.abiertos(d, emp, t.optString("terid"))) {
                if (!inRange(Data.iso(doc, "fechaEmis"), desde, hasta)) continue;
                long mora = Data.days(Data.iso(doc, "fechaVence"), corte);
                int b = mora <= 0 ? 0 : mora <= 30 ? 1 : mora <= 60 ? 2 : mora <= 90 ? 3 : 4;
                double s = ReciboOps.saldo(doc);
                e[b] += s;
                e[5] += s;
            }
            if (e[5] == 0) continue;
            String[] r = new String[7];
            r[0] = t.optString("nombre");
            for (int i = 0; i < 6; i++) { r[i + 1] = Data.money(e[i]); sum[i] += e[i]; }
            rows.add(r);
        }
        if ("true".equalsIgnoreCase(Data.opt(p, "OrderTotal")))
            rows.sort(Comparator.comparingDouble((String[] r) -> Data.amount(r[6])).reversed());
        StringBuilder h = new StringBuilder("<table id='tblDatos'><tr><th>Cliente</th><th>Sin vencer</th><th>1 a 30</th><th>31 a 60</th>"
                + "<th>61 a 90</th><th>Mas de 90</th><th>Total</th></tr>");
        for (String[] r : rows) h.append(row(r));
        String[] tot = new String[7];
        tot[0] = "TOTAL";
        for (int i = 0; i < 6; i++) tot[i + 1] = Data.money(sum[i]);
        h.append(row(tot).replace("<td id='descrip'>", "<td id='totales'>")).append("</table>");
        return Data.ok(new JSONArray().put(new JSONObject().put("TABLA", h.toString())));
    }

    /** Collections (receipt lines) dated between the dates, grouped by prefix or concept. */
    public String ReporteRecaudos(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa"), key = Data.opt(p, "Key").toLowerCase();
        if (!key.equals("prefijo") && !key.equals("concepto")) throw new Data.Fail("Tipo de informe no valido: " + p.get("Key"));
        LocalDate desde = Data.date(p.get("FechaDesde")), hasta = Data.date(p.get("FechaHasta"));
        Set<String> users = Data.visibleUsers(u, p);
        Map<String, Object[]> g = new TreeMap<>();
        for (JSONObject r : d.list("recibos", emp)) {
            if (!Data.sees(users, r) || !inRange(Data.iso(r, "fecha"), desde, hasta) || !matches(Data.opt(p, "CodPrefijo"), r.optString("codprefijo"))
                    || !matches(Data.opt(p, "VendedorNit"), nitVendedor(emp, r.optString("usuario")))) continue;
            for (JSONObject l : Data.objs(r.optJSONArray("lineas"))) {
                if (!matches(Data.opt(p, "ConceptoId"), l.optString("concid"))) continue;
                JSONObject x = key.equals("prefijo") ? d.find("prefijos", emp, "codprefijo", r.optString("codprefijo"))
                        : d.find("conceptos", emp, "concid", l.optString("concid"));
                String id = key.equals("prefijo") ? r.optString("codprefijo") : (x == null ? l.optString("concid") : x.optString("codigo"));
                String label = id + " - " + (x == null ? "" : x.optString(key.equals("prefijo") ? "desprefijo" : "descrip"));
                Object[] row = g.computeIfAbsent(id, z -> new Object[]{label, new HashSet<String>(), 0.0});
                ((Set<String>) row[1]).add(r.optString("reciboid"));
                row[2] = (double) row[2] + ReciboOps.signo(d, emp, l) * l.optDouble("valor", 0);
            }
        }
        return tabla(new String[]{header(key), "Recibos", "Valor recaudado"}, g, p);
    }

    /** A three-column table (label, document count, value) with a totals row; OrderTotal sorts by value. */
    private static String tabla(String[] head, Map<String, Object[]> groups, Map<String, String> p) throws Exception {
        List<Object[]> rows = new ArrayList<>(groups.values());
        if ("true".equalsIgnoreCase(Data.opt(p, "OrderTotal"))) rows.sort(Comparator.comparingDouble((Object[] r) -> (double) r[2]).reversed());
        StringBuilder h = new StringBuilder("<table id='tblDatos'><tr>");
        for (String s : head) h.append("<th>").append(html(s)).append("</th>");
        h.append("</tr>");
        Set<String> docs = new HashSet<>();
        double total = 0;
        for (Object[] r : rows) {
            docs.addAll((Set<String>) r[1]);
            total += (double) r[2];
            h.append(row(new String[]{(String) r[0], String.valueOf(((Set<?>) r[1]).size()), Data.money((double) r[2])}));
        }
        h.append(row(new String[]{"TOTAL", String.valueOf(docs.size()), Data.money(total)}).replace("<td id='descrip'>", "<td id='totales'>"));
        h.append("</table>");
        return Data.ok(new JSONArray().put(new JSONObject().put("TABLA", h.toString())));
    }

    private static String row(String[] cells) {
        StringBuilder h = new StringBuilder("<tr><td id='descrip'>").append(html(cells[0])).append("</td>");
        for (int i = 1; i < cells.length; i++) h.append("<td id='descrip2'>").append(html(cells[i])).append("</td>");
        return h.append("</tr>").toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- portfolio statement ------------------------------------------------------------------

    /** A client's open documents, then a header with its credit limit, available credit and balance. */
    public String GetEstadoCartera(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa"), terid = Data.req(p, "TerId");
        JSONObject t = d.find("terceros", emp, "terid", terid);
        if (t == null) throw new Data.Fail("El cliente " + terid + " no existe");
        LocalDate hoy = Data.today();
        JSONArray out = new JSONArray();
        double total = 0;
        for (JSONObject doc : ReciboOps.abiertos(d, emp, terid)) {
            LocalDate emis = Data.iso(doc, "fechaEmis"), vence = Data.iso(doc, "fechaVence");
            double base = 0;
            for (JSONObject it : Data.objs(doc.optJSONArray("items"))) base += it.optDouble("vrbase", 0);
            total += ReciboOps.saldo(doc);
            out.put(new JSONObject().put("vNumeroDoc", doc.optString("numero")).put("vFecha", Data.dmy(vence))
                    .put("vValor", Data.money(ReciboOps.valor(doc))).put("vSaldoDoc", Data.money(ReciboOps.saldo(doc)))
                    .put("vDiasVencimiento", String.valueOf(Data.days(hoy, vence)))
                    .put("vDiasMora", String.valueOf(Math.max(0, Data.days(vence, hoy))))
                    .put("vFechaDoc", Data.dmy(emis)).put("vBase", Data.money(base)));
        }
        double cupo = t.optDouble("maxCredito", 0);
        out.put(new JSONObject().put("vnombre", t.optString("nombre")).put("vNit", t.optString("nit"))
                .put("vMaxcredito", Data.money(cupo)).put("vCupoDispon", Data.money(cupo - total))
                .put("vsaldoTotal", Data.money(total)).put("vColoresCartera", d.company(emp).optBoolean("coloresCartera")));
        return Data.ok(out);
    }
}

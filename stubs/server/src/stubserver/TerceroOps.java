// Stand-in for the vendor's SOAP services: third parties (terceros, the company's clients) searched by
// name, NIT or id, with their portfolio debt computed from the open documents.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;

public class TerceroOps {
    private final Data d;

    public TerceroOps(Data d) { this.d = d; }

    /**
     * Clients whose name or NIT contains Texto (or whose id is TerId). A user who sees only their own
     * records gets the clients of their seller and the unassigned ones.
     */
    public String GetFiltrarTercero(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa"), texto = Data.opt(p, "Texto").toUpperCase(), terid = Data.opt(p, "TerId");
        Set<String> vendedores = ReporteOps.vendedorIds(d, emp, Data.visibleUsers(u, p));
        JSONArray out = new JSONArray();
        for (JSONObject t : d.list("terceros", emp)) {
            if (!terid.isEmpty() && !t.optString("terid").equals(terid)) continue;
            if (!(t.optString("nombre") + " " + t.optString("nit")).toUpperCase().contains(texto)) continue;
            if (!ReporteOps.visible(t, vendedores)) continue;
            double deuda = ReciboOps.deuda(d, emp, t.optString("terid"));
            out.put(new JSONObject().put("TERID", t.optString("terid")).put("NOMBRE", t.optString("nombre"))
                    .put("NIT", t.optString("nit")).put("DIRECCION", t.optString("direccion"))
                    .put("DEUDA", Data.money(deuda)).put("PLAZO", t.optString("plazo"))
                    .put("GNOMODFECVEN", t.optBoolean("gnomodfecven")).put("MENSAJECARTERA", mensaje(emp, t, deuda)));
        }
        return Data.ok(out);
    }

    /** The client's own note, else a warning computed from its portfolio (over the limit, overdue). */
    private String mensaje(String emp, JSONObject t, double deuda) {
        if (!t.optString("mensajeCartera").isEmpty()) return t.optString("mensajeCartera");
        double cupo = t.optDouble("maxCredito", 0);
        if (cupo > 0 && deuda > cupo) return "Cliente con cupo de credito excedido";
        LocalDate hoy = Data.today();
        for (JSONObject doc : ReciboOps.abiertos(d, emp, t.optString("terid")))
            if (Data.iso(doc, "fechaVence").isBefore(hoy)) return "Cliente con cartera vencida";
        return "";
    }
}

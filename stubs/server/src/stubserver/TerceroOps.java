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

    /** The choices of the new-client form: cities, zones, classifications and price lists, with names to show. */
    public String GetFiltrosCrearTercero(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        return Data.ok(new JSONObject().put("ciudades", choices(emp, "ciudades", "ciudaneid", "CIUDANEID"))
                .put("zonas", choices(emp, "zonas", "zonaId", "ZONAID"))
                .put("clasificaciones", choices(emp, "clasificaciones", "clasificaId", "CLASIFICAID"))
                .put("listas", choices(emp, "listas", "listaId", "LISTAID")));
    }

    private JSONArray choices(String emp, String coll, String key, String name) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject x : d.list(coll, emp)) out.put(new JSONObject().put(name, x.optString(key)).put("NOMBRE", x.optString("nombre")));
        return out;
    }

    /**
     * Creates a client from the new-client form, assigned to the caller's seller. The name is the tax name
     * of a company (Naturaleza J) or the person's names and surnames. A NIT already in use is refused.
     */
    public String InsertarTercero(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa"), nit = Data.req(p, "Nit");
        for (JSONObject t : d.list("terceros", emp))
            if (t.optString("nit").equalsIgnoreCase(nit)) throw new Data.Fail("Ya existe un tercero con el NIT " + nit);
        String nombre = "J".equals(Data.opt(p, "Naturaleza")) ? Data.opt(p, "NombreTrib")
                : String.join(" ", Data.opt(p, "Nom1"), Data.opt(p, "Nom2"), Data.opt(p, "Apell1"), Data.opt(p, "Apell2"));
        nombre = nombre.trim().replaceAll(" +", " ").toUpperCase();
        if (nombre.isEmpty()) throw new Data.Fail("Falta el nombre del tercero");
        int terid = d.nextId("terid");
        d.coll("terceros").put(new JSONObject().put("terid", terid).put("empresa", emp).put("nit", nit).put("nombre", nombre)
                .put("tipoDoc", Data.opt(p, "TipoDoc")).put("naturaleza", Data.opt(p, "Naturaleza"))
                .put("lugExp", Data.opt(p, "LugExp")).put("fechaExp", Data.opt(p, "FechaExp"))
                .put("direccion", Data.opt(p, "Direccion").toUpperCase()).put("telefono", Data.opt(p, "Telefono"))
                .put("ciudaneid", Data.opt(p, "Ciudad")).put("zonaId", Data.opt(p, "Zona")).put("clasificaId", Data.opt(p, "Clasificacion"))
                .put("listaId", Data.opt(p, "TerLista")).put("listaMat", Data.opt(p, "MatLsita")).put("observaciones", Data.opt(p, "Observaciones"))
                .put("vendedorId", u.optInt("vendedorId")).put("plazo", 0).put("maxCredito", 0).put("gnomodfecven", false).put("mensajeCartera", ""));
        return Data.ok("Tercero " + nombre + " creado con el codigo " + terid);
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

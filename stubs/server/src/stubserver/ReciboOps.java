// Stand-in for the vendor's SOAP services: cash receipts (recibos de caja) and the client portfolio they
// pay. A receipt line pays an item of an open document (or is a bare concept); saving a line lowers the
// item's balance at once and deleting it gives the balance back. Printing (Impreso "S") locks a receipt and
// settles it. Also the receipt prefixes and concepts.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReciboOps {
    private final Data d;

    public ReciboOps(Data d) { this.d = d; }

    // ---- helpers shared with the other handlers ------------------------------------------------

    static double saldo(JSONObject doc) {
        double s = 0;
        for (JSONObject it : Data.objs(doc.optJSONArray("items"))) s += it.optDouble("saldo", 0);
        return Data.round2(s);
    }

    static double valor(JSONObject doc) {
        double s = 0;
        for (JSONObject it : Data.objs(doc.optJSONArray("items"))) s += it.optDouble("valor", 0);
        return Data.round2(s);
    }

    /** Open documents of a client (balance above zero), oldest first. */
    static List<JSONObject> abiertos(Data d, String emp, String terid) {
        List<JSONObject> l = d.list("documentos", emp);
        l.removeIf(doc -> !doc.optString("terid").equals(terid) || saldo(doc) <= 0);
        l.sort(Comparator.comparing(doc -> doc.optString("fechaEmis")));
        return l;
    }

    /** The client's portfolio debt: the balances of its open documents. */
    static double deuda(Data d, String emp, String terid) {
        double s = 0;
        for (JSONObject doc : abiertos(d, emp, terid)) s += saldo(doc);
        return Data.round2(s);
    }

    /** {document, item} of a document item id, or null. */
    static JSONObject[] item(Data d, String emp, String dedocumid) {
        for (JSONObject doc : d.list("documentos", emp)) {
            JSONObject it = Data.find(doc.optJSONArray("items"), "dedocumid", dedocumid);
            if (it != null) return new JSONObject[]{doc, it};
        }
        return null;
    }

    static JSONObject recibo(Data d, String emp, String id) {
        JSONObject r = d.find("recibos", emp, "reciboid", id);
        if (r == null) throw new Data.Fail("El recibo " + id + " no existe");
        return r;
    }

    static String numero(JSONObject r) { return r.optString("codprefijo") + "-" + r.optString("numero"); }

    /** Signed value of a receipt line: income concepts add, expense concepts (discounts, retentions) subtract. */
    static double signo(Data d, String emp, JSONObject line) {
        JSONObject c = d.find("conceptos", emp, "concid", line.optString("concid"));
        return c != null && "E".equals(c.optString("tipoie")) ? -1 : 1;
    }

    /** The GetResumenReciboCaja reply: lines, then the header. */
    static String resumen(Data d, String emp, JSONObject r) throws Exception {
        JSONArray out = new JSONArray();
        double total = 0, descuento = 0, fp = 0;
        for (JSONObject l : Data.objs(r.optJSONArray("lineas"))) {
            JSONObject c = d.find("conceptos", emp, "concid", l.optString("concid"));
            JSONObject[] di = item(d, emp, l.optString("dedocumid"));
            double v = l.optDouble("valor", 0), s = signo(d, emp, l);
            if (s > 0) total += v; else descuento += v;
            if (!l.optString("formaPago").isEmpty()) fp += s * v;
            out.put(new JSONObject().put("Descrip", c == null ? "" : c.optString("descrip"))
                    .put("Documento", di == null ? "" : di[0].optString("numero"))
                    .put("FecVence", di == null ? "" : Data.dmy(Data.iso(di[1], "fecVence")))
                    .put("Tipoie", c == null ? "" : c.optString("tipoie")).put("Valor", Data.money(v))
                    .put("Item", di == null ? "" : di[1].optString("item")).put("Codigo", c == null ? "" : c.optString("codigo"))
                    .put("DeReciboid", l.optString("dereciboid")));
        }
        JSONObject t = d.find("terceros", emp, "terid", r.optString("terid"));
        if (t == null) t = new JSONObject();
        JSONObject u = d.find("users", emp, "usuario", r.optString("usuario")), flags = d.company(emp).optJSONObject("flags");
        double neto = total - descuento;
        out.put(new JSONObject().put("Terid", r.optString("terid")).put("Numero", numero(r))
                .put("Fecha", Data.dmyy(Data.iso(r, "fecha"))).put("Detalle", r.optString("detalle"))
                .put("Cliente", t.optString("nombre")).put("Nit", t.optString("nit"))
                .put("Cobrador", u == null ? r.optString("usuario") : u.optString("nombre"))
                .put("Total", Data.money(total)).put("Descuento", Data.money(descuento)).put("Neto", Data.money(neto))
                .put("TotalFP", Data.money(fp)).put("Diferencia", Data.money(neto - fp))
                .put("Impreso", r.optBoolean("impreso")).put("Codprefijo", r.optString("codprefijo"))
                .put("VerSaldo", flags.optBoolean("VERSALDO")).put("Saldo", Data.money(deuda(d, emp, r.optString("terid"))))
                .put("ImpCopia", flags.optBoolean("IMPCOPIA")).put("ImpDetalle", !r.optString("detalle").isEmpty()));
        return Data.ok(out);
    }

    // ---- operations -----------------------------------------------------------------------------

    /** Receipt prefixes (tipo RC) open to every user or listing this one. */
    public String GetAllPrefijosForUser(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        JSONArray out = new JSONArray();
        for (JSONObject pr : d.list("prefijos", u.optString("empresa"))) {
            JSONArray us = pr.optJSONArray("usuarios");
            if (!"RC".equals(pr.optString("tipo")) || us != null && !us.toString().contains("\"" + u.optString("usuario") + "\"")) continue;
            out.put(new JSONObject().put("codprefijo", pr.optString("codprefijo")).put("desprefijo", pr.optString("desprefijo")));
        }
        return Data.ok(out);
    }

    /** Creates a receipt (answers its id) or, with vReciboid, updates it (Impreso "S" marks it printed). */
    public String GuardarReciboCaja(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa"), id = Data.opt(p, "vReciboid");
        JSONObject r = id.isEmpty() ? new JSONObject() : recibo(d, emp, id);
        String terid = Data.opt(p, "TerId").isEmpty() && !id.isEmpty() ? r.optString("terid") : Data.req(p, "TerId");
        JSONObject t = d.find("terceros", emp, "terid", terid);
        if (t == null) throw new Data.Fail("El cliente " + terid + " no existe");
        String pref = Data.opt(p, "CodPrefijo").isEmpty() && !id.isEmpty() ? r.optString("codprefijo") : Data.req(p, "CodPrefijo");
        JSONObject pr = d.find("prefijos", emp, "codprefijo", pref);
        if (pr == null || !"RC".equals(pr.optString("tipo"))) throw new Data.Fail("El prefijo " + pref + " no existe");
        LocalDate fecha = Data.date(p.get("Fecha"));
        if (fecha == null && id.isEmpty()) throw new Data.Fail("Debe indicar la fecha del recibo");
        if (fecha != null) r.put("fecha", fecha.toString());
        r.put("terid", t.opt("terid")).put("detalle", Data.opt(p, "Detalle"));
        if (!id.isEmpty()) {
            if ("S".equalsIgnoreCase(Data.opt(p, "Impreso"))) r.put("impreso", true);
            return Data.ok("Recibo " + numero(r) + " actualizado");
        }
        List<JSONObject> mismos = d.list("recibos", emp);
        mismos.removeIf(x -> !x.optString("codprefijo").equals(pref));
        int reciboid = d.nextId("reciboid");
        r.put("reciboid", reciboid).put("empresa", emp).put("codprefijo", pref).put("numero", Data.nextNumero(mismos))
                .put("usuario", u.optString("usuario")).put("impreso", false).put("lineas", new JSONArray());
        d.coll("recibos").put(r);
        return Data.ok(String.valueOf(reciboid));
    }

    public String GetResumenReciboCaja(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        return resumen(d, emp, recibo(d, emp, Data.req(p, "vReciboid")));
    }

    /** Deletes a line (its balance goes back to the document); the reply nests the receipt's new summary. */
    public String EliminarDetalleReciboCaja(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject r = recibo(d, emp, Data.req(p, "vReciboid"));
        if (r.optBoolean("impreso")) throw new Data.Fail("El recibo " + numero(r) + " ya fue impreso y no se puede modificar");
        JSONArray lineas = r.optJSONArray("lineas");
        JSONObject l = Data.find(lineas, "dereciboid", Data.opt(p, "vDeReciboid"));
        if (l == null) return Data.ok(Data.fail("El detalle " + p.get("vDeReciboid") + " no existe en el recibo"));
        JSONObject[] di = item(d, emp, l.optString("dedocumid"));
        if (di != null) di[1].put("saldo", Data.round2(di[1].optDouble("saldo", 0) + l.optDouble("valor", 0)));
        Data.remove(lineas, l);
        return Data.ok(resumen(d, emp, r));
    }

    /** Open documents of the receipt's client, aged at the receipt's date. */
    public String GetFiltrarDocumentos(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa"), terid = Data.req(p, "TerId");
        if (d.find("terceros", emp, "terid", terid) == null) throw new Data.Fail("El cliente " + terid + " no existe");
        LocalDate fecha = Data.date(p.get("Fecha"));
        if (fecha == null) fecha = Data.today();
        JSONObject c = d.company(emp);
        boolean intereses = c.optJSONObject("flags") != null && c.optJSONObject("flags").optBoolean("CALCINTDIARIO");
        JSONArray out = new JSONArray();
        for (JSONObject doc : abiertos(d, emp, terid)) {
            LocalDate emis = Data.iso(doc, "fechaEmis"), vence = Data.iso(doc, "fechaVence");
            long diasV = Data.days(vence, fecha);
            double saldo = saldo(doc);
            double interes = intereses && diasV > 0 ? saldo * c.optDouble("tasaMora", 0) / 100 / 30 : 0;
            out.put(new JSONObject().put("Docid", doc.optString("docid")).put("Numero", doc.optString("numero"))
                    .put("Saldo", Data.money(saldo)).put("FechaEmis", Data.dmy(emis)).put("DiasE", String.valueOf(Data.days(emis, fecha)))
                    .put("FechaVenc", Data.dmy(vence)).put("DiasV", String.valueOf(diasV)).put("InteresDiario", Data.money(interes)));
        }
        return Data.ok(out);
    }

    /** Items with a balance of one document (by number; the receipt's client's first). */
    public String GetItemForDocumentos(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa"), num = Data.req(p, "docNumero");
        JSONObject r = Data.opt(p, "reciboId").isEmpty() ? null : d.find("recibos", emp, "reciboid", p.get("reciboId"));
        JSONObject doc = null;
        for (JSONObject x : d.list("documentos", emp))
            if (x.optString("numero").trim().equals(num) && (doc == null || r != null && x.optString("terid").equals(r.optString("terid"))))
                doc = x;
        if (doc == null) throw new Data.Fail("El documento " + num + " no existe");
        LocalDate fecha = Data.date(p.get("fecha"));
        if (fecha == null) fecha = Data.today();
        JSONArray out = new JSONArray();
        for (JSONObject it : Data.objs(doc.optJSONArray("items"))) {
            if (it.optDouble("saldo", 0) <= 0) continue;
            JSONObject c = d.find("conceptos", emp, "concid", it.optString("concid"));
            if (c == null) c = new JSONObject();
            LocalDate vence = Data.iso(it, "fecVence");
            out.put(new JSONObject().put("DEDOCUMID", it.optString("dedocumid")).put("ITEM", it.optString("item"))
                    .put("SALVAL", Data.money(it.optDouble("saldo", 0))).put("SALVALD", Data.money(it.optDouble("saldo", 0)))
                    .put("VRBASE", Data.money(it.optDouble("vrbase", 0))).put("FECVENCE", Data.dmy(vence))
                    .put("DIAS", vence == null ? "" : String.valueOf(Data.days(vence, fecha)))
                    .put("CONCID", c.optString("concid")).put("CONCODIGO", c.optString("codigo")).put("CONDESCRIP", c.optString("descrip")));
        }
        return Data.ok(out);
    }

    /** Adds a line paying (part of) a document item; the item's balance drops by the amount. */
    public String GuardarDetalleReciboCaja(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject r = recibo(d, emp, Data.req(p, "Reciboid"));
        if (r.optBoolean("impreso")) throw new Data.Fail("El recibo " + numero(r) + " ya fue impreso y no se puede modificar");
        JSONObject[] di = item(d, emp, Data.req(p, "Dedocumid"));
        if (di == null) throw new Data.Fail("El item del documento " + p.get("Dedocumid") + " no existe");
        if (!di[0].optString("terid").equals(r.optString("terid")))
            throw new Data.Fail("El documento " + di[0].optString("numero") + " no pertenece al cliente del recibo");
        String concid = Data.opt(p, "Concid").isEmpty() ? di[1].optString("concid") : Data.opt(p, "Concid");
        JSONObject c = d.find("conceptos", emp, "concid", concid);
        if (c == null) throw new Data.Fail("El concepto " + concid + " no existe");
        double valor = Data.round2(Data.amount(Data.req(p, "Valor"))), saldo = di[1].optDouble("saldo", 0);
        if (valor <= 0) throw new Data.Fail("El valor debe ser mayor que cero");
        if (valor > saldo + 0.005)
            throw new Data.Fail("El valor ($" + Data.money(valor) + ") supera el saldo del documento ($" + Data.money(saldo) + ")");
        di[1].put("saldo", Data.round2(saldo - valor));
        r.optJSONArray("lineas").put(new JSONObject().put("dereciboid", d.nextId("dereciboid"))
                .put("dedocumid", di[1].optInt("dedocumid")).put("concid", c.opt("concid"))
                .put("valor", valor).put("formaPago", Data.opt(p, "FormaPago").toUpperCase()));
        return Data.ok("Documento " + di[0].optString("numero") + " agregado al recibo " + numero(r));
    }

    /** The company's concepts, for a bare concept line on a receipt. */
    public String GetAllConceptos(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : d.list("conceptos", d.check(p).optString("empresa")))
            out.put(new JSONObject().put("concid", c.optString("concid")).put("codigo", c.optString("codigo"))
                    .put("descrip", c.optString("descrip")).put("tipoie", c.optString("tipoie"))
                    .put("retporc", Data.pct(c.optDouble("retporc", 0))).put("rettipo", c.optString("rettipo")));
        return Data.ok(out);
    }

    /** Adds a bare concept line (no document item) to a receipt not yet printed. */
    public String GuardarConceptoReciboCaja(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject r = recibo(d, emp, Data.req(p, "Reciboid"));
        if (r.optBoolean("impreso")) throw new Data.Fail("El recibo " + numero(r) + " ya fue impreso y no se puede modificar");
        JSONObject c = d.find("conceptos", emp, "concid", Data.req(p, "Concid"));
        if (c == null) throw new Data.Fail("El concepto " + p.get("Concid") + " no existe");
        double valor = Data.round2(Data.amount(Data.req(p, "Valor")));
        if (valor <= 0) throw new Data.Fail("El valor debe ser mayor que cero");
        r.optJSONArray("lineas").put(new JSONObject().put("dereciboid", d.nextId("dereciboid")).put("dedocumid", "")
                .put("concid", c.opt("concid")).put("valor", valor).put("formaPago", ""));
        return Data.ok("Concepto " + c.optString("descrip") + " agregado al recibo " + numero(r));
    }

    /** Pays in full every item with a balance of one of the receipt's client's documents (by Docid). */
    public String GuardarAllItemsPorDocumento(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject r = recibo(d, emp, Data.req(p, "Reciboid"));
        if (r.optBoolean("impreso")) throw new Data.Fail("El recibo " + numero(r) + " ya fue impreso y no se puede modificar");
        JSONObject doc = d.find("documentos", emp, "docid", Data.req(p, "Docid"));
        if (doc == null) throw new Data.Fail("El documento " + p.get("Docid") + " no existe");
        if (!doc.optString("terid").equals(r.optString("terid")))
            throw new Data.Fail("El documento " + doc.optString("numero") + " no pertenece al cliente del recibo");
        int n = 0;
        for (JSONObject it : Data.objs(doc.optJSONArray("items"))) {
            double saldo = it.optDouble("saldo", 0);
            if (saldo <= 0) continue;
            it.put("saldo", 0);
            r.optJSONArray("lineas").put(new JSONObject().put("dereciboid", d.nextId("dereciboid")).put("dedocumid", it.optInt("dedocumid"))
                    .put("concid", it.opt("concid")).put("valor", saldo).put("formaPago", Data.opt(p, "FormaPago").toUpperCase()));
            n++;
        }
        if (n == 0) throw new Data.Fail("El documento " + doc.optString("numero") + " no tiene saldo");
        return Data.ok(n + " items del documento " + doc.optString("numero") + " agregados al recibo " + numero(r));
    }

    /** Receipts not printed (still editable), newest first, of the users the caller sees. */
    public String GetRecibosSinAsentar(Map<String, String> p) throws Exception { return recibos(p, false); }

    /** Printed receipts: printing locks a receipt, which is what settles (posts) it. */
    public String GetRecibosAsentados(Map<String, String> p) throws Exception { return recibos(p, true); }

    private String recibos(Map<String, String> p, boolean impresos) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa");
        Set<String> users = Data.visibleUsers(u, p);
        List<JSONObject> l = d.list("recibos", emp);
        l.removeIf(r -> !Data.sees(users, r) || r.optBoolean("impreso") != impresos);
        l.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("reciboid")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject r : l) {
            JSONObject t = d.find("terceros", emp, "terid", r.optString("terid"));
            double neto = 0;
            for (JSONObject x : Data.objs(r.optJSONArray("lineas"))) neto += signo(d, emp, x) * x.optDouble("valor", 0);
            out.put(new JSONObject().put("Reciboid", r.optString("reciboid")).put("Numero", numero(r))
                    .put("Fecha", Data.dmy(Data.iso(r, "fecha"))).put("Cliente", t == null ? "" : t.optString("nombre"))
                    .put("Neto", Data.money(neto)));
        }
        return Data.ok(out);
    }
}

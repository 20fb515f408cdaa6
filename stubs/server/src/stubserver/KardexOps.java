// Stand-in for the vendor's SOAP services: orders (PV) and invoices (FV) kept as Kardex records with
// numbered headers, article lines and payment forms; their summary, line deletion, posting (credit-limit
// check for orders, payment cover and portfolio document for invoices), payment forms, articles and
// print headers. Totals, IVA and base are always computed from the lines.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.*;

public class KardexOps {
    private final Data d;

    public KardexOps(Data d) { this.d = d; }

    // ---- helpers shared with the other handlers ------------------------------------------------

    static JSONObject kardex(Data d, String emp, String id) {
        JSONObject k = d.find("kardex", emp, "kardexid", id);
        if (k == null) throw new Data.Fail("El documento " + id + " no existe");
        return k;
    }

    /** A line's amount before IVA: quantity x price less its discount percentage. */
    static double parcial(JSONObject l) {
        return l.optDouble("cantidad", 0) * l.optDouble("precio", 0) * (1 - l.optDouble("descuento", 0) / 100);
    }

    /** {base, iva, total} of a Kardex, from its lines. */
    static double[] totals(JSONObject k) {
        double base = 0, iva = 0;
        for (JSONObject l : Data.objs(k.optJSONArray("lineas"))) {
            double parc = Data.round2(parcial(l));
            base += parc;
            iva += Data.round2(parc * l.optDouble("porcIva", 0) / 100);
        }
        return new double[]{Data.round2(base), Data.round2(iva), Data.round2(base + iva)};
    }

    static double pagado(JSONObject k) {
        double s = 0;
        for (JSONObject pg : Data.objs(k.optJSONArray("pagos"))) s += pg.optDouble("valor", 0);
        return Data.round2(s);
    }

    static LocalDate fecha(JSONObject k) {
        LocalDate f = Data.iso(k, "fecha");
        return f == null ? Data.today() : f;
    }

    static String codigo(JSONObject k) { return k.optString("codprefijo") + "-" + k.optString("numero"); }

    static boolean asentado(JSONObject k) { return !k.optString("fecAsentado").isEmpty(); }

    /** The seller's name of a record made by a user (its vendedor, else the user's own name). */
    static String vendedor(Data d, String emp, String usuario) {
        JSONObject u = d.find("users", emp, "usuario", usuario);
        if (u == null) return usuario;
        JSONObject v = d.find("vendedores", emp, "vendedorId", u.optString("vendedorId"));
        return v != null ? v.optString("nombre") : u.optString("nombre");
    }

    private JSONObject forma(String emp, String codigo) {
        return d.find("formasPago", emp, "codigo", codigo);
    }

    // ---- operations -----------------------------------------------------------------------------

    /** Lines of an order or invoice, then its header. */
    public String GetResumenPedidoFactura(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject k = kardex(d, emp, Data.req(p, "vKardexid"));
        JSONArray out = new JSONArray();
        boolean seriales = false;
        for (JSONObject l : Data.objs(k.optJSONArray("lineas"))) {
            JSONObject a = d.find("articulos", emp, "matid", l.optString("matid"));
            seriales |= !l.optString("serialLote").isEmpty();
            out.put(new JSONObject().put("NomArticulo", a == null ? "" : a.optString("nombre"))
                    .put("CanLista", Data.qty(l.optDouble("cantidad", 0))).put("PrecioLista", Data.money(l.optDouble("precio", 0)))
                    .put("Descuento", Data.pct(l.optDouble("descuento", 0))).put("ParcVta", Data.money(parcial(l)))
                    .put("Codigo", a == null ? "" : a.optString("codigo")).put("DeKardexid", l.optString("dekardexid"))
                    .put("SerialLote", l.optString("serialLote")));
        }
        JSONObject t = d.find("terceros", emp, "terid", k.optString("terid"));
        if (t == null) t = new JSONObject();
        double[] tot = totals(k);
        double facturado = 0;
        for (JSONObject f : d.list("kardex", emp))
            if ("FV".equals(f.optString("codcomp")) && asentado(f) && f.optString("pedidoId").equals(k.optString("kardexid")))
                facturado += totals(f)[2];
        LocalDate fecha = Data.iso(k, "fecha");
        int plazo = k.optInt("plazo");
        JSONObject fp = forma(emp, k.optString("formaPago"));
        Set<String> formas = new LinkedHashSet<>();
        for (JSONObject pg : Data.objs(k.optJSONArray("pagos"))) {
            JSONObject f = forma(emp, pg.optString("codigo"));
            formas.add(f == null ? pg.optString("codigo") : f.optString("descrip"));
        }
        String descFp = formas.isEmpty() ? (fp == null ? "" : fp.optString("descrip")) : String.join("/", formas);
        out.put(new JSONObject().put("Cliente", k.optString("terid")).put("NIT", t.optString("nit"))
                .put("CodPedido", codigo(k)).put("NomCliente", t.optString("nombre"))
                .put("NomVendedor", vendedor(d, emp, k.optString("usuario")))
                .put("Fecha", Data.dmyy(fecha)).put("FechaEntrega", Data.dmy(Data.iso(k, "fechaEntrega")))
                .put("FormaPago", fp == null ? k.optString("formaPago") : fp.optString("descrip"))
                .put("Base", Data.money(tot[0])).put("IVA", Data.money(tot[1])).put("Total", Data.money(tot[2]))
                .put("FechaVence", plazo > 0 && fecha != null ? Data.dmy(fecha.plusDays(plazo)) : "")
                .put("PlazoDias", plazo > 0 ? String.valueOf(plazo) : "")
                .put("Observaciones", k.optString("observaciones"))
                .put("Apartado", "S".equals(k.optString("apartado")) ? "S" : "N")
                .put("Gnomodfecven", t.optBoolean("gnomodfecven")).put("GNOMODFECVEN", t.optBoolean("gnomodfecven"))
                .put("Facturado", Data.money(facturado)).put("SaldoPorFacturar", Data.money(Math.max(0, tot[2] - facturado)))
                .put("DirecTercero", t.optString("direccion"))
                .put("FecAsentado", Data.dmy(Data.iso(k, "fecAsentado")))
                .put("Gimpseriallote", seriales).put("Guia", k.optString("guia"))
                .put("FecGuia", Data.dmy(Data.iso(k, "fecGuia"))).put("EntTransPor", k.optString("entTransPor"))
                .put("DescripFormapagoFp", descFp.length() > 15 ? descFp.substring(0, 15) : descFp));
        return Data.ok(out);
    }

    public String EliminarDetallePedido(Map<String, String> p) {
        String emp = d.check(p).optString("empresa");
        JSONObject k = kardex(d, emp, Data.req(p, "vKardexid"));
        if (asentado(k)) throw new Data.Fail("El documento " + codigo(k) + " ya se encuentra asentado");
        JSONArray lineas = k.optJSONArray("lineas");
        JSONObject l = Data.find(lineas, "dekardexid", Data.req(p, "vDeKardexid"));
        if (l == null) throw new Data.Fail("El articulo no existe en el documento " + codigo(k));
        Data.remove(lineas, l);
        return Data.ok("Articulo eliminado del documento " + codigo(k));
    }

    /** Posts an order; past the client's credit limit it refuses with "message;CUPO" unless ControlAsentar is 1. */
    public String AsentarPedido(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject k = kardex(d, emp, Data.req(p, "vKardexid"));
        if (!"PV".equals(k.optString("codcomp"))) throw new Data.Fail("El documento " + codigo(k) + " no es un pedido");
        if (asentado(k)) throw new Data.Fail("El pedido " + codigo(k) + " ya se encuentra asentado");
        if (Data.objs(k.optJSONArray("lineas")).isEmpty()) throw new Data.Fail("El pedido " + codigo(k) + " no tiene articulos");
        double total = totals(k)[2];
        JSONObject t = d.find("terceros", emp, "terid", k.optString("terid"));
        double cupo = t == null ? 0 : t.optDouble("maxCredito", 0);
        double deuda = ReciboOps.deuda(d, emp, k.optString("terid"));
        if (cupo > 0 && deuda + total > cupo && !"1".equals(Data.opt(p, "ControlAsentar")))
            throw new Data.Fail("El cliente " + t.optString("nombre") + " supera su cupo de credito: cupo $" + Data.money(cupo)
                    + ", cartera $" + Data.money(deuda) + ", pedido $" + Data.money(total) + ";CUPO");
        k.put("fecAsentado", Data.today().toString());
        return Data.ok("Pedido " + codigo(k) + " asentado correctamente");
    }

    /** Posts an invoice whose payment forms cover its total; credit forms become an open portfolio document. */
    public String AsentarFacturaVenta(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject k = kardex(d, emp, Data.req(p, "vKardexid"));
        if (!"FV".equals(k.optString("codcomp"))) throw new Data.Fail("El documento " + codigo(k) + " no es una factura");
        if (asentado(k)) throw new Data.Fail("La factura " + codigo(k) + " ya se encuentra asentada");
        if (Data.objs(k.optJSONArray("lineas")).isEmpty()) throw new Data.Fail("La factura " + codigo(k) + " no tiene articulos");
        double[] tot = totals(k);
        double pagado = pagado(k);
        if (Math.abs(pagado - tot[2]) >= 0.01)
            throw new Data.Fail("Las formas de pago ($" + Data.money(pagado) + ") " + (pagado < tot[2] ? "no cubren" : "superan")
                    + " el total de la factura ($" + Data.money(tot[2]) + ")");
        LocalDate hoy = Data.today(), fecha = fecha(k);
        JSONArray items = new JSONArray();
        LocalDate vence = fecha;
        for (JSONObject pg : Data.objs(k.optJSONArray("pagos"))) {
            JSONObject f = forma(emp, pg.optString("codigo"));
            if (f == null || !"2".equals(f.optString("tipo"))) continue;
            LocalDate fv = pg.optString("fecVence").isEmpty() ? fecha.plusDays(pg.optInt("plazo")) : Data.iso(pg, "fecVence");
            if (fv.isAfter(vence)) vence = fv;
            double v = pg.optDouble("valor", 0);
            items.put(new JSONObject().put("dedocumid", d.nextId("dedocumid")).put("item", items.length() + 1)
                    .put("concid", carteraConcepto(emp)).put("valor", v).put("saldo", v)
                    .put("vrbase", Data.round2(tot[2] == 0 ? 0 : v * tot[0] / tot[2])).put("fecVence", fv.toString()));
        }
        if (items.length() > 0)
            d.coll("documentos").put(new JSONObject().put("docid", d.nextId("docid")).put("empresa", emp)
                    .put("terid", k.opt("terid")).put("numero", codigo(k)).put("fechaEmis", fecha.toString())
                    .put("fechaVence", vence.toString()).put("kardexid", k.opt("kardexid")).put("items", items));
        for (JSONObject l : Data.objs(k.optJSONArray("lineas"))) {
            JSONObject ex = null;
            for (JSONObject e : d.list("existencias", emp))
                if (e.optString("matid").equals(l.optString("matid")) && e.optString("bodegaId").equals(l.optString("bodegaId"))) ex = e;
            if (ex != null) ex.put("cantidad", ex.optDouble("cantidad", 0) - l.optDouble("cantidad", 0));
            String[] lotes = l.optString("serialLote").isEmpty() ? new String[0] : l.optString("serialLote").split(",");
            for (String lote : lotes)
                for (JSONObject lt : d.list("lotes", emp))
                    if (lt.optString("matid").equals(l.optString("matid")) && lt.optString("lote").equals(lote.trim()))
                        lt.put("cantidad", lt.optDouble("cantidad", 0) - (lotes.length == 1 ? l.optDouble("cantidad", 0) : 1));
        }
        k.put("fecAsentado", hoy.toString());
        return Data.ok("Factura " + codigo(k) + " asentada correctamente");
    }

    /** The concept that portfolio items of invoices carry (code CXC, else the first income concept). */
    private int carteraConcepto(String emp) {
        JSONObject c = d.find("conceptos", emp, "codigo", "CXC");
        if (c == null) c = d.find("conceptos", emp, "tipoie", "I");
        return c == null ? 0 : c.optInt("concid");
    }

    public String GetEncabezadosPies(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        String tipo = Data.req(p, "Tipo").toUpperCase();
        JSONObject e = d.find("encabezados", emp, "tipo", tipo);
        if (e == null) throw new Data.Fail("No hay encabezados de impresion para " + tipo);
        JSONObject r = new JSONObject();
        for (String key : new String[]{"ENCAB", "PIE"})
            for (int i = 1; i <= (key.equals("PIE") ? 12 : 5); i++) r.put(key + i, e.optString(key + i));
        return Data.ok(r);
    }

    public String GetFormasPago(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONArray out = new JSONArray();
        for (JSONObject f : d.list("formasPago", emp))
            out.put(new JSONObject().put("CODIGO", f.optString("codigo")).put("DESCRIP", f.optString("descrip")).put("TIPO", f.optString("tipo")));
        return Data.ok(out);
    }

    public String GetFormasPagoKardex(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject k = kardex(d, emp, Data.req(p, "KardexId"));
        JSONArray out = new JSONArray();
        for (JSONObject pg : Data.objs(k.optJSONArray("pagos"))) {
            JSONObject f = forma(emp, pg.optString("codigo"));
            out.put(new JSONObject().put("Codigo", pg.optString("codigo")).put("FormaPago", f == null ? "" : f.optString("descrip"))
                    .put("Valor", Data.money(pg.optDouble("valor", 0))).put("FecVence", Data.dmy(Data.iso(pg, "fecVence")))
                    .put("Plazo", pg.optInt("plazo") > 0 ? pg.optString("plazo") : "").put("TIPO", f == null ? "" : f.optString("tipo")));
        }
        return Data.ok(out);
    }

    /** Adds a payment form to an unposted invoice; fecha comes month first (MM/dd/yyyy) for credit forms. */
    public String GuardarFormapagoKardex(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject k = kardex(d, emp, Data.req(p, "vKardexid"));
        if (!"FV".equals(k.optString("codcomp"))) throw new Data.Fail("El documento " + codigo(k) + " no es una factura");
        if (asentado(k)) throw new Data.Fail("La factura " + codigo(k) + " ya se encuentra asentada");
        JSONObject f = forma(emp, Data.req(p, "codFormaPago"));
        if (f == null) throw new Data.Fail("La forma de pago " + p.get("codFormaPago") + " no existe");
        double valor = Data.round2(Data.amount(Data.req(p, "valor")));
        if (valor <= 0) throw new Data.Fail("El valor debe ser mayor que cero");
        int plazo = 0;
        String vence = "";
        if ("2".equals(f.optString("tipo"))) {
            try {
                plazo = Integer.parseInt(Data.req(p, "plazo"));
            } catch (NumberFormatException e) {
                throw new Data.Fail("Plazo no valido: " + p.get("plazo"));
            }
            LocalDate fv = Data.mdy(p.get("fecha"));
            vence = (fv != null ? fv : fecha(k).plusDays(plazo)).toString();
        }
        double total = totals(k)[2], pagado = pagado(k);
        if (pagado + valor > total + 0.005)
            throw new Data.Fail("Las formas de pago ($" + Data.money(pagado + valor) + ") superan el total de la factura ($" + Data.money(total) + ")");
        k.optJSONArray("pagos").put(new JSONObject().put("idpago", d.nextId("idpago")).put("codigo", f.optString("codigo"))
                .put("valor", valor).put("plazo", plazo).put("fecVence", vence));
        return Data.ok("Forma de pago " + f.optString("descrip") + " guardada");
    }

    /** Articles matching Texto (name, code or reference), priced with the Kardex client's list. */
    public String GetArticulos(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        String id = Data.opt(p, "vKardexid"), texto = Data.opt(p, "Texto").toUpperCase();
        String lista = "1";
        List<JSONObject> listas = d.list("listas", emp);
        if (!listas.isEmpty()) lista = listas.get(0).optString("listaId");
        if (!id.isEmpty()) {
            JSONObject t = d.find("terceros", emp, "terid", kardex(d, emp, id).optString("terid"));
            if (t != null && !t.optString("listaId").isEmpty()) lista = t.optString("listaId");
        }
        String mayor = lista;
        for (JSONObject l : listas) if (l.optBoolean("mayorista")) { mayor = l.optString("listaId"); break; }
        JSONArray out = new JSONArray();
        for (JSONObject a : d.list("articulos", emp)) {
            String hay = (a.optString("nombre") + " " + a.optString("codigo") + " " + a.optString("referencia")).toUpperCase();
            if (!hay.contains(texto)) continue;
            JSONObject precios = a.optJSONObject("precios");
            if (precios == null) precios = new JSONObject();
            List<String> nombres = new ArrayList<>(), valores = new ArrayList<>(), todos = new ArrayList<>();
            for (JSONObject l : listas) {
                String v = Data.money(precios.optDouble(l.optString("listaId"), 0));
                nombres.add(l.optString("nombre"));
                valores.add(v);
                todos.add(l.optString("codigo") + " " + l.optString("nombre") + ": " + v);
            }
            List<String> stock = new ArrayList<>();
            for (JSONObject e : d.list("existencias", emp))
                if (e.optString("matid").equals(a.optString("matid"))) {
                    JSONObject b = d.find("bodegas", emp, "bodegaId", e.optString("bodegaId"));
                    stock.add((b == null ? e.optString("bodegaId") : b.optString("codigo") + " " + b.optString("nombre")) + ": " + Data.qty(e.optDouble("cantidad", 0)));
                }
            out.put(new JSONObject().put("vMatId", a.optString("matid")).put("vNombre", a.optString("nombre"))
                    .put("vCodigo", a.optString("codigo")).put("vReferencia", a.optString("referencia"))
                    .put("vGrupart", a.optString("grupo")).put("vPorciva", Data.pct(a.optDouble("porcIva", 0)))
                    .put("vPrecio", Data.money(precios.optDouble(lista, 0))).put("vPrecioM", Data.money(precios.optDouble(mayor, 0)))
                    .put("vDescuento", Data.pct(a.optDouble("descuento", 0))).put("vDctoEsp", Data.pct(a.optDouble("dctoEsp", 0)))
                    .put("vViewDctoEsp", a.optBoolean("viewDctoEsp")).put("vDescuentoFijo", a.optBoolean("descuentoFijo"))
                    .put("vPrecioFijo", a.optBoolean("precioFijo")).put("vSelListPrecios", a.optBoolean("selListPrecios"))
                    .put("vTipSerial", a.optString("tipSerial")).put("vOcultarExistencias", a.optBoolean("ocultarExistencias"))
                    .put("vLPrecios", String.join("|", valores)).put("vLPreciosM", String.join("|", nombres))
                    .put("vAllPrecios", String.join(";", todos)).put("vExistenciasXBodega", String.join(";", stock)));
        }
        return Data.ok(out);
    }

    /** Creates (answers the new id) or updates an order (PV) or invoice (FV) header; new ones take the type's prefix. */
    public String GuardarKardex(Map<String, String> p) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa"), id = Data.opt(p, "vKardexid"), tipo = Data.req(p, "Tipo").toUpperCase();
        if (!tipo.equals("PV") && !tipo.equals("FV")) throw new Data.Fail("Tipo de documento no valido: " + tipo);
        JSONObject k = id.isEmpty() ? new JSONObject() : kardex(d, emp, id);
        if (!id.isEmpty() && (asentado(k) || !tipo.equals(k.optString("codcomp"))))
            throw new Data.Fail("El documento " + codigo(k) + " no se puede modificar");
        String terid = Data.req(p, "TerId");
        if (d.find("terceros", emp, "terid", terid) == null) throw new Data.Fail("El cliente " + terid + " no existe");
        LocalDate fecha = Data.date(p.get("Fecha")), vence = Data.date(p.get("FechaVence"));
        if (fecha == null) throw new Data.Fail("Debe indicar la fecha");
        String fp = Data.opt(p, "FormaPago");
        if (!fp.isEmpty() && forma(emp, fp) == null) throw new Data.Fail("La forma de pago " + fp + " no existe");
        int plazo;
        try {
            plazo = vence != null ? (int) Data.days(fecha, vence) : Data.opt(p, "PlazoDias").isEmpty() ? 0 : Integer.parseInt(Data.opt(p, "PlazoDias"));
        } catch (NumberFormatException e) {
            throw new Data.Fail("Plazo no valido: " + p.get("PlazoDias"));
        }
        LocalDate entrega = Data.date(p.get("FechaEntrega"));
        k.put("terid", Integer.parseInt(terid)).put("fecha", fecha.toString()).put("fechaEntrega", entrega == null ? "" : entrega.toString())
                .put("formaPago", fp).put("plazo", Math.max(plazo, 0)).put("apartado", "S".equalsIgnoreCase(Data.opt(p, "Apartado")) ? "S" : "N")
                .put("observaciones", Data.opt(p, "Observaciones"));
        if (!id.isEmpty()) return Data.ok(k.optString("kardexid"));
        JSONObject pr = null;
        for (JSONObject x : d.list("prefijos", emp)) {
            JSONArray us = x.optJSONArray("usuarios");
            if (pr == null && tipo.equals(x.optString("tipo")) && (us == null || us.toString().contains("\"" + u.optString("usuario") + "\""))) pr = x;
        }
        if (pr == null) throw new Data.Fail("No hay prefijo para el tipo " + tipo);
        String pref = pr.optString("codprefijo");
        List<JSONObject> mismos = d.list("kardex", emp);
        mismos.removeIf(x -> !x.optString("codprefijo").equals(pref));
        int kardexid = d.nextId("kardexid");
        k.put("kardexid", kardexid).put("empresa", emp).put("codcomp", tipo).put("codprefijo", pref).put("numero", Data.nextNumero(mismos))
                .put("usuario", u.optString("usuario")).put("fecAsentado", "").put("pedidoId", 0).put("guia", "").put("fecGuia", "")
                .put("entTransPor", "").put("lineas", new JSONArray()).put("pagos", new JSONArray());
        d.coll("kardex").put(k);
        return Data.ok(String.valueOf(kardexid));
    }

    /** Rows of a Kardex list, newest first: the caller's visible records of a type that pass the test. */
    private String lista(Map<String, String> p, String tipo, java.util.function.Predicate<JSONObject> test) throws Exception {
        JSONObject u = d.check(p);
        String emp = u.optString("empresa"), nombre = Data.opt(p, "NombreTercero").toUpperCase();
        LocalDate fecha = Data.date(p.get("Fecha"));
        Set<String> users = Data.visibleUsers(u, p);
        List<JSONObject> l = d.list("kardex", emp);
        l.removeIf(k -> !tipo.equals(k.optString("codcomp")) || !Data.sees(users, k) || !test.test(k) || fecha != null && !fecha.equals(Data.iso(k, "fecha")));
        l.sort(Comparator.comparing((JSONObject k) -> k.optString("fecha")).thenComparing(k -> k.optInt("kardexid")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject k : l) {
            JSONObject t = d.find("terceros", emp, "terid", k.optString("terid"));
            String nom = t == null ? "" : t.optString("nombre");
            if (nom.toUpperCase().contains(nombre))
                out.put(new JSONObject().put("vKardexid", k.optString("kardexid")).put("CodPedido", codigo(k)).put("NomCliente", nom)
                        .put("Fecha", Data.dmy(Data.iso(k, "fecha"))).put("Total", Data.money(totals(k)[2])));
        }
        return Data.ok(out);
    }

    /** Unposted orders or invoices (Tipo PV/FV), filtered by part of the client's name and by date. */
    public String GetKardexSinAsentar(Map<String, String> p) throws Exception {
        return lista(p, Data.req(p, "Tipo").toUpperCase(), k -> !asentado(k));
    }

    /** Posted orders with a balance still to invoice. */
    public String GetPedidosSinDespachar(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        return lista(p, "PV", k -> {
            if (!asentado(k)) return false;
            double f = 0;
            for (JSONObject x : d.list("kardex", emp))
                if ("FV".equals(x.optString("codcomp")) && asentado(x) && x.optString("pedidoId").equals(k.optString("kardexid"))) f += totals(x)[2];
            return totals(k)[2] - f > 0.005;
        });
    }

    /** The company's warehouses with the article's stock in each. */
    public String GetBodegas(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa"), matid = Data.opt(p, "MatId");
        JSONArray out = new JSONArray();
        for (JSONObject b : d.list("bodegas", emp)) {
            double c = 0;
            for (JSONObject e : d.list("existencias", emp))
                if (e.optString("matid").equals(matid) && e.optString("bodegaId").equals(b.optString("bodegaId"))) c += e.optDouble("cantidad", 0);
            out.put(new JSONObject().put("BodegaId", b.optString("bodegaId")).put("Codigo", b.optString("codigo"))
                    .put("Nombre", b.optString("nombre")).put("Existencia", Data.qty(c)));
        }
        return Data.ok(out);
    }

    private List<JSONObject> lotes(String emp, String matid, String bodega) {
        List<JSONObject> l = d.list("lotes", emp);
        l.removeIf(x -> !x.optString("matid").equals(matid) || !x.optString("bodegaId").equals(bodega) || x.optDouble("cantidad", 0) <= 0);
        return l;
    }

    /** Lots or serials of an article with stock in a warehouse. */
    public String GetLotes(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONArray out = new JSONArray();
        for (JSONObject x : lotes(emp, Data.req(p, "MatId"), Data.req(p, "BodegaId")))
            out.put(new JSONObject().put("Lote", x.optString("lote")).put("Vence", Data.dmy(Data.iso(x, "vence"))).put("Cantidad", Data.qty(x.optDouble("cantidad", 0))));
        return Data.ok(out);
    }

    /** Adds an article line (warehouse, lot or serials, quantity, price, discount %) to an unposted order or invoice. */
    public String GuardarDetallePedido(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject k = kardex(d, emp, Data.req(p, "vKardexid"));
        if (asentado(k)) throw new Data.Fail("El documento " + codigo(k) + " ya se encuentra asentado");
        JSONObject a = d.find("articulos", emp, "matid", Data.req(p, "MatId"));
        if (a == null) throw new Data.Fail("El articulo " + p.get("MatId") + " no existe");
        String bodega = Data.req(p, "BodegaId"), serial = Data.opt(p, "SerialLote");
        if (d.find("bodegas", emp, "bodegaId", bodega) == null) throw new Data.Fail("La bodega " + bodega + " no existe");
        double cantidad = Data.amount(Data.req(p, "Cantidad")), precio = Data.amount(Data.req(p, "Precio")), dcto = Data.amount(Data.opt(p, "Descuento").isEmpty() ? "0" : p.get("Descuento"));
        if (cantidad <= 0 || precio < 0 || dcto < 0 || dcto > 100) throw new Data.Fail("Cantidad, precio o descuento no validos");
        String tipo = a.optString("tipSerial");
        if (!tipo.isEmpty()) {
            String[] sl = serial.isEmpty() ? new String[0] : serial.split(",");
            if (sl.length == 0 || tipo.equals("S") && sl.length != cantidad)
                throw new Data.Fail("Debe indicar " + (tipo.equals("S") ? "un serial por unidad" : "el lote") + " del articulo " + a.optString("nombre"));
            for (String x : sl)
                if (lotes(emp, a.optString("matid"), bodega).stream().noneMatch(l -> l.optString("lote").equals(x.trim()))) throw new Data.Fail("El lote o serial " + x + " no existe en la bodega");
        }
        return linea(k, a, bodega, cantidad, precio, dcto, tipo.isEmpty() ? "" : serial);
    }

    private String linea(JSONObject k, JSONObject a, String bodega, double cantidad, double precio, double dcto, String serial) throws Exception {
        k.optJSONArray("lineas").put(new JSONObject().put("dekardexid", d.nextId("dekardexid")).put("matid", a.opt("matid"))
                .put("bodegaId", Integer.parseInt(bodega)).put("cantidad", cantidad).put("precio", Data.round2(precio)).put("descuento", dcto)
                .put("porcIva", a.optDouble("porcIva", 0)).put("serialLote", serial));
        return Data.ok("Articulo " + a.optString("nombre") + " agregado al documento " + codigo(k));
    }

    /** Adds an article by quantity only: the client's list price, the article's discount, the first warehouse with stock. */
    public String GuardarDetallePedidoSimple(Map<String, String> p) throws Exception {
        String emp = d.check(p).optString("empresa");
        JSONObject k = kardex(d, emp, Data.req(p, "vKardexid"));
        if (asentado(k)) throw new Data.Fail("El documento " + codigo(k) + " ya se encuentra asentado");
        JSONObject a = d.find("articulos", emp, "matid", Data.req(p, "MatId"));
        if (a == null) throw new Data.Fail("El articulo " + p.get("MatId") + " no existe");
        if (!a.optString("tipSerial").isEmpty()) throw new Data.Fail("El articulo " + a.optString("nombre") + " maneja lotes o seriales: use el modo detallado");
        double cantidad = Data.amount(Data.req(p, "Cantidad"));
        if (cantidad <= 0) throw new Data.Fail("La cantidad debe ser mayor que cero");
        JSONObject t = d.find("terceros", emp, "terid", k.optString("terid"));
        List<JSONObject> listas = d.list("listas", emp);
        String lista = t != null && !t.optString("listaId").isEmpty() ? t.optString("listaId") : listas.isEmpty() ? "1" : listas.get(0).optString("listaId");
        JSONObject precios = a.optJSONObject("precios");
        String bodega = null;
        for (JSONObject e : d.list("existencias", emp))
            if (bodega == null && e.optString("matid").equals(a.optString("matid")) && e.optDouble("cantidad", 0) > 0) bodega = e.optString("bodegaId");
        if (bodega == null) bodega = d.list("bodegas", emp).get(0).optString("bodegaId");
        return linea(k, a, bodega, cantidad, precios == null ? 0 : precios.optDouble(lista, 0), a.optDouble("descuento", 0), "");
    }

    /** Posted invoices, filtered as GetKardexSinAsentar. */
    public String GetFacturasAsentadas(Map<String, String> p) throws Exception {
        return lista(p, "FV", KardexOps::asentado);
    }
}

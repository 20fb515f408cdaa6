// Stand-in for the vendor's SOAP services: the control service (ControlLogin, ControlLoginConfiguracion,
// GetDetalleEmpresa) and the cloud Login, all answered from the companies and users of the data file.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public class ControlOps {
    /** The cloud Login flags; companies (and users, to override) set them under "flags". */
    static final String[] FLAGS = {"RUNMIGRATIONS", "IGNORARSALDOCARTERA", "APARTADO", "BLOQUEARRECIBOCAJA", "BLOQUEARFACTURACION",
            "OCULTARVENCIMIENTOPEDIDO", "ASENTARSINCUPO", "MANEJAREDESPACHO", "IMPOBSERVFACT", "CREARTERCAPP", "CALCINTDIARIO"};

    private final Data d;

    public ControlOps(Data d) { this.d = d; }

    /** Company by its code (Client) and a user whose password (or the company's super-user key) matches. */
    private JSONObject[] login(String client, String user, String password) {
        JSONObject c = d.company(client);
        JSONObject u = d.user(c, user);
        String pw = password == null ? "" : password.trim();
        if (!pw.equals(u.optString("password")) && !pw.equals(c.optString("claveSuperUser")))
            throw new Data.Fail("Usuario o contraseña incorrectos");
        return new JSONObject[]{c, u};
    }

    public String ControlLogin(Map<String, String> p) throws Exception {
        JSONObject[] cu = login(p.get("Client"), p.get("User"), p.get("Password"));
        JSONObject c = cu[0], u = cu[1];
        return Data.ok(new JSONObject()
                .put("USERNAME", u.optString("usuario"))
                .put("CLIENTNAME", c.optString("nombre"))
                .put("LICENCIAEMPRESA", c.optString("licencia"))
                .put("CLAVESUPERUSER", c.optString("claveSuperUser"))
                .put("ADMIN", u.optBoolean("admin"))
                .put("SUPERVISOR", u.optBoolean("supervisor"))
                .put("DEMO", u.optBoolean("demo"))
                .put("RUTASITIO", c.optString("rutaSitio"))
                .put("BLOCK", c.optBoolean("block")));
    }

    public String ControlLoginConfiguracion(Map<String, String> p) throws Exception {
        JSONObject[] cu = login(p.get("Client"), p.get("User"), p.get("Password"));
        JSONObject c = cu[0], u = cu[1];
        return Data.ok(new JSONObject()
                .put("IPCLIENT", c.optString("ipClient"))
                .put("EMPRESAID", c.optString("empresaId"))
                .put("CLIENTNAME", c.optString("nombre"))
                .put("PASSWORD", c.optString("passwordConfig"))
                .put("DEMO", u.optBoolean("demo")));
    }

    /** The company's users, then the company with its seat counts (active users take a seat). */
    public String GetDetalleEmpresa(Map<String, String> p) throws Exception {
        String id = Data.req(p, "EmpresaId");
        JSONObject c = Data.find(d.coll("companies"), "empresaId", id);
        if (c == null) throw new Data.Fail("La empresa " + id + " no existe");
        JSONArray out = new JSONArray();
        int registrados = 0;
        for (JSONObject u : d.list("users", c.optString("codigo"))) {
            if (!u.optBoolean("inactivo")) registrados++;
            out.put(new JSONObject().put("USUID", u.optString("usuid")).put("NOMBRE", u.optString("usuario"))
                    .put("DESCRIPCION", u.optString("descripcion")).put("SUPERVISOR", u.optBoolean("supervisor"))
                    .put("INACTIVO", u.optBoolean("inactivo")));
        }
        int num = c.optInt("numUsuarios");
        out.put(new JSONObject().put("EMPRESAID", c.optString("empresaId")).put("CODIGO", c.optString("codigo"))
                .put("NOMBRE", c.optString("nombre")).put("RUTA", c.optString("rutaSitio"))
                .put("NUMUSUARIOS", num).put("LICENCIA", c.optString("licencia"))
                .put("USUARIOSREGISTRADOS", registrados).put("USUARIOSDISPONIBLES", Math.max(0, num - registrados)));
        return Data.ok(out);
    }

    private JSONObject companyById(Map<String, String> p) {
        String id = Data.req(p, "EmpresaId");
        JSONObject c = Data.find(d.coll("companies"), "empresaId", id);
        if (c == null) throw new Data.Fail("La empresa " + id + " no existe");
        return c;
    }

    /** Saves the company's server IP and configuration password. */
    public String GuardarConfiguracionGeneral(Map<String, String> p) throws Exception {
        JSONObject c = companyById(p);
        c.put("ipClient", Data.req(p, "Ip")).put("passwordConfig", Data.req(p, "Password"));
        return Data.ok(c.optString("empresaId"));
    }

    /**
     * Adds (empty UsuId) or updates a user; a user who becomes active takes a seat, refused when the
     * company's active users already fill numUsuarios. An empty Password keeps the current one on update.
     */
    public String GuardarUsuario(Map<String, String> p) throws Exception {
        JSONObject c = companyById(p);
        String empresa = c.optString("codigo"), nombre = Data.req(p, "Nombre").toUpperCase(), pw = Data.opt(p, "Password");
        boolean inactivo = Boolean.parseBoolean(Data.opt(p, "Inactivo"));
        JSONObject u = Data.opt(p, "UsuId").isEmpty() ? null : d.find("users", empresa, "usuid", p.get("UsuId"));
        if (u == null && !Data.opt(p, "UsuId").isEmpty()) throw new Data.Fail("El usuario no existe");
        JSONObject otro = d.find("users", empresa, "usuario", nombre);
        if (otro != null && otro != u) throw new Data.Fail("El usuario " + nombre + " ya existe");
        if (!inactivo && (u == null || u.optBoolean("inactivo"))) {
            int activos = 0;
            for (JSONObject o : d.list("users", empresa)) if (!o.optBoolean("inactivo")) activos++;
            if (activos >= c.optInt("numUsuarios")) throw new Data.Fail("No posee usuarios disponibles");
        }
        if (u == null) {
            if (pw.isEmpty()) throw new Data.Fail("Falta el parametro Password");
            u = new JSONObject().put("usuid", d.nextId("usuid")).put("empresa", empresa).put("nombre", Data.req(p, "Descripcion"));
            d.coll("users").put(u);
        }
        u.put("usuario", nombre).put("descripcion", Data.req(p, "Descripcion"))
                .put("supervisor", Boolean.parseBoolean(Data.opt(p, "Supervisor"))).put("inactivo", inactivo);
        if (!pw.isEmpty()) u.put("password", pw);
        return Data.ok(u.optString("usuid"));
    }

    /**
     * Cloud login: the user's password, or the company's super-user key typed as the password (and echoed
     * in ClaveSuperUser). Answers the company's flags overridden by the user's own flags.
     */
    public String Login(Map<String, String> p) throws Exception {
        JSONObject c = d.company(p.get("Cliente"));
        JSONObject u = d.user(c, p.get("User"));
        String pw = Data.opt(p, "Password"), key = Data.opt(p, "ClaveSuperUser");
        boolean superKey = !key.isEmpty() && key.equals(c.optString("claveSuperUser")) && pw.equals(key);
        if (!pw.equals(u.optString("password")) && !superKey) throw new Data.Fail("Usuario o contraseña incorrectos");
        JSONObject r = new JSONObject().put("USERNAME", u.optString("usuario")).put("DESCRIPUSER", u.optString("nombre"))
                .put("VERSION", "2020/12/29");
        for (String k : FLAGS) r.put(k, false);
        for (JSONObject flags : new JSONObject[]{c.optJSONObject("flags"), u.optJSONObject("flags")})
            for (Iterator<String> it = flags == null ? null : flags.keys(); it != null && it.hasNext(); ) {
                String k = it.next();
                r.put(k, flags.opt(k));
            }
        return Data.ok(r);
    }
}

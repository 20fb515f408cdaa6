// Stand-in for the vendor's two SOAP services (WebServiceClientControl.asmx and WebServiceCloudTns.asmx):
// one HTTPS server that reads SOAP 1.1 requests, dispatches on the operation element's local name to a
// handler method String Op(Map<String,String>) and wraps the JSON it returns in a SOAP 1.1 envelope.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.Executors;

public class StubServer {
    private static final Map<Integer, HttpsServer> SERVERS = new HashMap<>();
    private static final String BANNER = "stubserver: vendor SOAP stand-in";

    private final Data data;
    private final Object[] handlers;

    StubServer(Data data) {
        this.data = data;
        this.handlers = new Object[]{new ControlOps(data), new KardexOps(data), new ReciboOps(data),
                new ReporteOps(data), new TerceroOps(data)};
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        start(port, file);
        if (!SERVERS.containsKey(port)) {
            System.out.println(BANNER + " already answers on port " + port);
            return;
        }
        System.out.println(BANNER + " listening on https://127.0.0.1:" + port + " with " + file);
        Thread.currentThread().join();
    }

    /** Starts the stand-in once per port in this JVM; returns at once if a stand-in already answers there. */
    public static synchronized void start(int port, File dataFile) {
        if (SERVERS.containsKey(port)) return;
        try {
            Data data = new Data(dataFile);
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            File p12 = new File(dataFile.getAbsoluteFile().getParentFile(), "stub.p12");
            try (InputStream in = new FileInputStream(p12)) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server;
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            } catch (BindException e) {
                if (isStandIn(port)) return;
                throw e;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            StubServer stub = new StubServer(data);
            server.createContext("/", stub::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver-" + port);
                t.setDaemon(true);
                return t;
            }));
            // Threads inherit daemon status: starting from a daemon thread keeps the server from holding the JVM open.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            SERVERS.put(port, server);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start on port " + port + ": " + e, e);
        }
    }

    /** True when the process holding the port answers GET / with this server's banner. */
    private static boolean isStandIn(int port) {
        try {
            TrustManager[] all = {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] c, String a) { }
                public void checkServerTrusted(X509Certificate[] c, String a) { }
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }};
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, all, null);
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/").openConnection();
            c.setSSLSocketFactory(ctx.getSocketFactory());
            c.setHostnameVerifier((h, s) -> true);
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith(BANNER);
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod()) && body.length == 0) {
                send(ex, 200, "text/plain; charset=utf-8", BANNER + "\n");
                return;
            }
            String[] status = {"500"};
            String reply = answer(body, status);
            send(ex, Integer.parseInt(status[0]), "text/xml; charset=utf-8", reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws Exception {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Builds the SOAP reply for one request body; status[0] gets the HTTP code. */
    String answer(byte[] body, String[] status) {
        Element op;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());
            Element env = db.parse(new ByteArrayInputStream(body)).getDocumentElement();
            if (!"Envelope".equals(env.getLocalName())) return fault(status, "soap:Client", "Root element is not a SOAP Envelope");
            Element soapBody = firstChild(env, "Body");
            op = soapBody == null ? null : firstChild(soapBody, null);
            if (op == null) return fault(status, "soap:Client", "SOAP Body holds no operation element");
        } catch (Exception e) {
            return fault(status, "soap:Client", "Malformed SOAP request: " + e.getMessage());
        }
        String name = op.getLocalName();
        Map<String, String> p = new LinkedHashMap<>();
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) p.put(n.getLocalName().trim(), n.getTextContent());
        for (Object h : handlers) {
            Method m;
            try {
                m = h.getClass().getMethod(name, Map.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            String json;
            try {
                synchronized (data) {
                    json = (String) m.invoke(h, p);
                }
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Data.Fail) json = Data.fail(e.getCause().getMessage());
                else {
                    e.getCause().printStackTrace();
                    return fault(status, "soap:Server", name + " failed: " + e.getCause());
                }
            } catch (Exception e) {
                return fault(status, "soap:Server", name + " failed: " + e);
            }
            String ns = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
            status[0] = "200";
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                    + "<" + name + "Response xmlns=\"" + esc(ns).replace("\"", "&quot;") + "\"><" + name + "Result>" + esc(json) + "</" + name + "Result></"
                    + name + "Response></soap:Body></soap:Envelope>";
        }
        return fault(status, "soap:Client", "Unknown operation: " + name);
    }

    private static Element firstChild(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    private static String fault(String[] status, String code, String reason) {
        status[0] = "500";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(reason)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

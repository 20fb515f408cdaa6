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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

public class StubServer {
    private final Data data;
    private final Object[] handlers;

    StubServer(Data data) {
        this.data = data;
        this.handlers = new Object[]{new ControlOps(data), new KardexOps(data), new ReciboOps(data),
                new ReporteOps(data), new TerceroOps(data)};
    }

    /** Arguments: the port (443) and the data file (stubs/server/data.json); stub.p12 lies beside it. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(file.getAbsoluteFile().getParentFile(), "stub.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new StubServer(new Data(file))::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("SOAP stand-in listening on https://127.0.0.1:" + port + " with " + file);
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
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

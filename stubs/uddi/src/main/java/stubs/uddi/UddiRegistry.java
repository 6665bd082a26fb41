/* Stand-in for a UDDI version 2 registry, which can't be had here (no served registry answers the
   v2 SOAP API that uddi4j speaks): a small registry on 127.0.0.1 that keeps in memory what is
   published and answers the inquiry and publish calls of tooling's UDDIPublish and UDDIUnpublish
   (get_authToken, save_business, save_service, save_binding, save_tModel, find_business,
   find_service, get_businessDetail, get_serviceDetail, delete_business, delete_service,
   delete_binding, delete_tModel, discard_authToken). Every SOAP POST under /uddisoap/ is served,
   so /uddisoap/inquiryapi and /uddisoap/publishapi both work. Any user gets an auth token. */
package stubs.uddi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UddiRegistry {
    static final String UDDI = "urn:uddi-org:api_v2";
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    /** thrown for a call the registry refuses; answered as a SOAP fault with a dispositionReport */
    static class UddiFault extends Exception {
        private static final long serialVersionUID = 1L;
        final int errno;
        final String code;

        UddiFault(int errno, String code, String text) {
            super(text);
            this.errno = errno;
            this.code = code;
        }
    }

    private final Map<String, Element> businesses = new LinkedHashMap<>();
    private final Map<String, Element> services = new LinkedHashMap<>();
    private final Map<String, Element> bindings = new LinkedHashMap<>();
    private final Map<String, Element> tModels = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Document store;
    private HttpServer server;

    public UddiRegistry() throws Exception {
        store = builder().newDocument();
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder();
    }

    /** Starts the registry on 127.0.0.1:port (0: any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/uddisoap/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: UddiRegistry <port>");
            System.exit(2);
        }
        int port = new UddiRegistry().start(Integer.parseInt(args[0]));
        System.out.println("UDDI v2 registry: http://127.0.0.1:" + port + "/uddisoap/inquiryapi and .../publishapi");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Document reply;
        try {
            reply = builder().newDocument();
            Element envelope = reply.createElementNS(SOAP, "SOAP-ENV:Envelope");
            reply.appendChild(envelope);
            Element body = reply.createElementNS(SOAP, "SOAP-ENV:Body");
            envelope.appendChild(body);
            try {
                Document request = builder().parse(exchange.getRequestBody());
                Element call = firstChild(firstChild(request.getDocumentElement(), "Body"), null);
                if (call == null)
                    throw new UddiFault(10500, "E_fatalError", "no UDDI call in the request");
                Element answer;
                synchronized (this) {
                    answer = dispatch(call, reply);
                }
                body.appendChild(answer);
            } catch (UddiFault fault) {
                status = 500;
                body.appendChild(fault(reply, fault));
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.size());
        try (OutputStream os = exchange.getResponseBody()) {
            out.writeTo(os);
        }
    }

    private Element dispatch(Element call, Document reply) throws UddiFault {
        String op = name(call);
        // Only whether the token is live is checked: the registry never records who saved an
        // entity, so any token may change or delete any entity. In UDDI v2, touching another
        // publisher's entity gives E_userMismatch.
        if (op.startsWith("save_") || op.startsWith("delete_") || op.equals("discard_authToken"))
            checkAuth(call);
        switch (op) {
        case "get_authToken": {
            String token = "authToken:" + UUID.randomUUID();
            tokens.add(token);
            Element result = uddi(reply, "authToken");
            text(result, "authInfo", token);
            return result;
        }
        case "discard_authToken":
            tokens.remove(text(firstChild(call, "authInfo")));
            return success(reply);
        case "save_business":
            return detail(reply, "businessDetail", save(call, "businessEntity", "businessKey", businesses));
        case "save_tModel":
            return detail(reply, "tModelDetail", save(call, "tModel", "tModelKey", tModels));
        case "save_service": {
            List<Element> saved = new ArrayList<>();
            for (Element service : children(call, "businessService")) {
                Element business = get(businesses, service.getAttribute("businessKey"));
                Element stored = keep(service, "serviceKey", services);
                for (Element binding : descendants(stored, "bindingTemplate")) {
                    keyOf(binding, "bindingKey");
                    binding.setAttribute("serviceKey", stored.getAttribute("serviceKey"));
                    bindings.put(binding.getAttribute("bindingKey"), binding);
                }
                replaceIn(container(business, "businessServices"), stored, "serviceKey");
                saved.add(stored);
            }
            return detail(reply, "serviceDetail", saved);
        }
        case "save_binding": {
            List<Element> saved = new ArrayList<>();
            for (Element binding : children(call, "bindingTemplate")) {
                Element service = get(services, binding.getAttribute("serviceKey"));
                Element stored = keep(binding, "bindingKey", bindings);
                replaceIn(container(service, "bindingTemplates"), stored, "bindingKey");
                saved.add(stored);
            }
            return detail(reply, "bindingDetail", saved);
        }
        case "get_businessDetail":
            return detail(reply, "businessDetail", lookup(call, "businessKey", businesses));
        case "get_serviceDetail":
            return detail(reply, "serviceDetail", lookup(call, "serviceKey", services));
        case "find_business": {
            Element list = uddi(reply, "businessList");
            Element infos = uddi(reply, "businessInfos");
            list.appendChild(infos);
            for (Element business : matching(call, businesses)) {
                Element info = uddi(reply, "businessInfo");
                info.setAttribute("businessKey", business.getAttribute("businessKey"));
                copyChildren(business, info, "name", "description");
                Element serviceInfos = uddi(reply, "serviceInfos");
                for (Element service : descendants(business, "businessService"))
                    serviceInfos.appendChild(serviceInfo(reply, service));
                info.appendChild(serviceInfos);
                infos.appendChild(info);
            }
            return list;
        }
        case "find_service": {
            String businessKey = call.getAttribute("businessKey");
            Element list = uddi(reply, "serviceList");
            Element infos = uddi(reply, "serviceInfos");
            list.appendChild(infos);
            for (Element service : matching(call, services))
                if (businessKey.isEmpty() || businessKey.equals(service.getAttribute("businessKey")))
                    infos.appendChild(serviceInfo(reply, service));
            return list;
        }
        case "delete_business":
            for (Element business : lookup(call, "businessKey", businesses)) {
                for (Element service : descendants(business, "businessService"))
                    removeService(service);
                businesses.remove(business.getAttribute("businessKey"));
            }
            return success(reply);
        case "delete_service":
            for (Element service : lookup(call, "serviceKey", services)) {
                removeService(service);
                service.getParentNode().removeChild(service);
            }
            return success(reply);
        case "delete_binding":
            for (Element binding : lookup(call, "bindingKey", bindings)) {
                bindings.remove(binding.getAttribute("bindingKey"));
                binding.getParentNode().removeChild(binding);
            }
            return success(reply);
        // The tModel is removed from the map here, so a later lookup of its key fails with
        // E_invalidKeyPassed. UDDI v2 only hides a deleted tModel from find results, and its
        // details can still be fetched by key.
        case "delete_tModel":
            for (Element tModel : lookup(call, "tModelKey", tModels))
                tModels.remove(tModel.getAttribute("tModelKey"));
            return success(reply);
        default:
            throw new UddiFault(10050, "E_unsupported", op + " is not supported by this registry");
        }
    }

    private void checkAuth(Element call) throws UddiFault {
        Element authInfo = firstChild(call, "authInfo");
        if (authInfo == null || !tokens.contains(text(authInfo)))
            throw new UddiFault(10150, "E_authTokenRequired", "a valid authInfo is required");
    }

    private void removeService(Element service) {
        services.remove(service.getAttribute("serviceKey"));
        for (Element binding : descendants(service, "bindingTemplate"))
            bindings.remove(binding.getAttribute("bindingKey"));
    }

    /** Stores each entity of the call under its key (a new key when it has none). */
    private List<Element> save(Element call, String entity, String keyName, Map<String, Element> map) {
        List<Element> saved = new ArrayList<>();
        for (Element e : children(call, entity))
            saved.add(keep(e, keyName, map));
        return saved;
    }

    private Element keep(Element e, String keyName, Map<String, Element> map) {
        Element stored = (Element) toUddi(e, store);
        map.put(keyOf(stored, keyName), stored);
        return stored;
    }

    private static String keyOf(Element e, String keyName) {
        // A key the call supplies is taken as it is, even if the registry never issued it. UDDI v2
        // answers E_invalidKeyPassed when a save names a key it does not know.
        String key = e.getAttribute(keyName);
        if (key.isEmpty()) {
            key = (keyName.equals("tModelKey") ? "uuid:" : "") + UUID.randomUUID().toString().toUpperCase();
            e.setAttribute(keyName, key);
        }
        return key;
    }

    private static Element get(Map<String, Element> map, String key) throws UddiFault {
        Element e = map.get(key);
        if (e == null)
            throw new UddiFault(10210, "E_invalidKeyPassed", "unknown key " + key);
        return e;
    }

    private static List<Element> lookup(Element call, String keyName, Map<String, Element> map) throws UddiFault {
        List<Element> found = new ArrayList<>();
        for (Element key : children(call, keyName))
            found.add(get(map, text(key)));
        return found;
    }

    /** Entities whose first name matches the call's names under its find qualifiers. */
    private static List<Element> matching(Element call, Map<String, Element> map) {
        Set<String> qualifiers = new HashSet<>();
        Element quals = firstChild(call, "findQualifiers");
        if (quals != null)
            for (Element q : children(quals, "findQualifier"))
                qualifiers.add(text(q));
        // Other qualifiers, such as the sort qualifiers, are accepted and have no effect. Results
        // come in the order their keys were first stored, since putting a known key again keeps
        // its place in the LinkedHashMap.
        boolean exact = qualifiers.contains("exactNameMatch");
        boolean caseSensitive = qualifiers.contains("caseSensitiveMatch");
        List<Element> names = children(call, "name");
        List<Element> found = new ArrayList<>();
        for (Element e : map.values()) {
            // Only the entity's first name is compared. A UDDI v2 businessEntity may carry several
            // names, and in a real registry a match on any of them counts.
            Element first = firstChild(e, "name");
            String name = first == null ? "" : text(first);
            boolean match = names.isEmpty();
            for (Element n : names) {
                String wanted = text(n);
                String a = caseSensitive ? name : name.toLowerCase();
                String b = caseSensitive ? wanted : wanted.toLowerCase();
                match |= exact ? a.equals(b) : a.startsWith(b.replace("%", ""));
            }
            if (match)
                found.add(e);
        }
        return found;
    }

    private static Element serviceInfo(Document reply, Element service) {
        Element info = uddi(reply, "serviceInfo");
        info.setAttribute("serviceKey", service.getAttribute("serviceKey"));
        info.setAttribute("businessKey", service.getAttribute("businessKey"));
        copyChildren(service, info, "name");
        return info;
    }

    private Element container(Element parent, String name) {
        Element c = firstChild(parent, name);
        if (c == null) {
            c = store.createElementNS(UDDI, name);
            parent.appendChild(c);
        }
        return c;
    }

    private static void replaceIn(Element container, Element e, String keyName) {
        for (Element old : children(container, name(e)))
            if (old.getAttribute(keyName).equals(e.getAttribute(keyName)))
                container.removeChild(old);
        container.appendChild(e);
    }

    private static Element detail(Document reply, String name, List<Element> entities) {
        Element result = uddi(reply, name);
        for (Element e : entities)
            result.appendChild(reply.importNode(e, true));
        return result;
    }

    private static Element success(Document reply) {
        Element report = uddi(reply, "dispositionReport");
        Element result = uddi(reply, "result");
        result.setAttribute("errno", "0");
        Element errInfo = uddi(reply, "errInfo");
        errInfo.setAttribute("errCode", "E_success");
        result.appendChild(errInfo);
        report.appendChild(result);
        return report;
    }

    private static Element fault(Document reply, UddiFault f) {
        Element fault = reply.createElementNS(SOAP, "SOAP-ENV:Fault");
        Element code = reply.createElementNS(null, "faultcode");
        code.setTextContent("SOAP-ENV:Client");
        Element string = reply.createElementNS(null, "faultstring");
        string.setTextContent("Client Error");
        Element detail = reply.createElementNS(null, "detail");
        Element report = uddi(reply, "dispositionReport");
        Element result = uddi(reply, "result");
        result.setAttribute("errno", String.valueOf(f.errno));
        Element errInfo = uddi(reply, "errInfo");
        errInfo.setAttribute("errCode", f.code);
        errInfo.setTextContent(f.getMessage());
        result.appendChild(errInfo);
        report.appendChild(result);
        detail.appendChild(report);
        fault.appendChild(code);
        fault.appendChild(string);
        fault.appendChild(detail);
        return fault;
    }

    private static Element uddi(Document doc, String name) {
        Element e = doc.createElementNS(UDDI, name);
        if (doc.getDocumentElement() == null || name.endsWith("Detail") || name.endsWith("List")
                || name.equals("authToken") || name.equals("dispositionReport")) {
            e.setAttribute("generic", "2.0");
            e.setAttribute("operator", "stubs.uddi");
        }
        return e;
    }

    /** A copy of e in the UDDI namespace, whatever namespace the sender used. */
    private static Node toUddi(Node n, Document doc) {
        if (n.getNodeType() != Node.ELEMENT_NODE)
            return doc.importNode(n, false);
        Element copy = doc.createElementNS(UDDI, name((Element) n));
        NamedNodeMap attrs = n.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (!a.getName().startsWith("xmlns"))
                copy.setAttribute(a.getLocalName() == null ? a.getName() : a.getLocalName(), a.getValue());
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            copy.appendChild(toUddi(c, doc));
        return copy;
    }

    private static void copyChildren(Element from, Element to, String... names) {
        for (String name : names)
            for (Element c : children(from, name))
                to.appendChild(to.getOwnerDocument().importNode(c, true));
    }

    private static String name(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    private static String text(Element e) {
        return e.getTextContent().trim();
    }

    private static void text(Element parent, String name, String value) {
        Element e = parent.getOwnerDocument().createElementNS(UDDI, name);
        e.setTextContent(value);
        parent.appendChild(e);
    }

    private static Element firstChild(Element parent, String name) {
        if (parent == null)
            return null;
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && (name == null || name.equals(name((Element) c))))
                return (Element) c;
        return null;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && name.equals(name((Element) c)))
                list.add((Element) c);
        return list;
    }

    private static List<Element> descendants(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList all = parent.getElementsByTagNameNS("*", name);
        for (int i = 0; i < all.getLength(); i++)
            list.add((Element) all.item(i));
        return list;
    }
}

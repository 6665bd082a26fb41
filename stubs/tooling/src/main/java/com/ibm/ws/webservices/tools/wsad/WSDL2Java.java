/* Stand-in for the application server's WSDL-to-Java emitter, which can't be had here: reads the
   WSDL with wsdl4j and writes, in the package its target namespace maps to, a service endpoint
   interface per port type and, for the client role, a service interface and a locator (with the
   port addresses; it binds to no SOAP runtime) per service and the client deployment descriptor
   META-INF/webservicesclient.xml with a service reference per service. */
package com.ibm.ws.webservices.tools.wsad;

import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.SimpleStatus;
import com.ibm.etools.environment.common.Status;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

public class WSDL2Java {
    private static final Map<String, String> XSD_TYPES = new HashMap<String, String>();
    static {
        for (String[] type : new String[][] { { "string", "String" }, { "int", "int" }, { "long", "long" },
                { "short", "short" }, { "float", "float" }, { "double", "double" }, { "boolean", "boolean" },
                { "byte", "byte" }, { "decimal", "java.math.BigDecimal" }, { "integer", "java.math.BigInteger" },
                { "dateTime", "java.util.Calendar" }, { "base64Binary", "byte[]" } })
            XSD_TYPES.put(type[0], type[1]);
    }

    private final Map<String, String> mappings = new HashMap<String, String>();
    private String role = "client";
    private String output;
    private String url;
    private String fileNStoPkg;
    private boolean overwrite = true;
    private boolean verbose;

    /**
     * The timeout is ignored in this stub, whereas the application server's WSDL2Java uses its
     * -timeout option to limit how long it waits while fetching the WSDL.
     */
    public void setTimeout(int timeout) {
    }

    public void setRole(String role) {
        this.role = role;
    }

    /** "ifNotExists" keeps files already there. */
    public void setGenJava(String genJava) {
        overwrite = !"ifNotExists".equals(genJava);
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setContainer(String container) {
    }

    public void setMapping(String namespace, String pkg) {
        mappings.put(namespace, pkg);
    }

    public void setFileNStoPkg(String fileNStoPkg) {
        this.fileNStoPkg = fileNStoPkg;
    }

    /**
     * The flag is ignored here; in the real emitter, -all also generates code for schema types
     * that the WSDL does not reference.
     */
    public void setAll(boolean all) {
    }

    public void setGenerateResolver(boolean generateResolver) {
    }

    /**
     * The user and password are dropped in this stub, while the real emitter sends them to
     * authenticate when the WSDL URL is protected.
     */
    public void setUser(String user) {
    }

    public void setPassword(String password) {
    }

    public void setNoWrappedOperations(Boolean noWrappedOperations) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setCompat(String compat) {
    }

    public Status execute(Environment env) {
        try {
            if (fileNStoPkg != null) {
                Properties file = new Properties();
                try (InputStream in = new FileInputStream(fileNStoPkg)) {
                    file.load(in);
                }
                for (String namespace : file.stringPropertyNames())
                    mappings.putIfAbsent(namespace, file.getProperty(namespace));
            }
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", verbose);
            Definition definition = reader.readWSDL(url);
            String pkg = packageOf(definition.getTargetNamespace());
            Path folder = Paths.get(output, pkg.replace('.', '/'));
            Files.createDirectories(folder);
            for (Object type : definition.getPortTypes().values())
                write(folder, ((PortType) type).getQName().getLocalPart(), endpointInterface(pkg, (PortType) type));
            if ("client".equals(role)) {
                StringBuilder refs = new StringBuilder();
                for (Object service : definition.getServices().values()) {
                    String name = ((Service) service).getQName().getLocalPart();
                    write(folder, name, serviceInterface(pkg, (Service) service, false));
                    write(folder, name + "Locator", serviceInterface(pkg, (Service) service, true));
                    refs.append("  <service-ref>\n    <service-ref-name>service/").append(name)
                            .append("</service-ref-name>\n    <service-interface>").append(pkg).append('.').append(name)
                            .append("</service-interface>\n    <wsdl-file>").append(wsdlFile())
                            .append("</wsdl-file>\n    <service-qname xmlns:ns=\"").append(definition.getTargetNamespace())
                            .append("\">ns:").append(name).append("</service-qname>\n  </service-ref>\n");
                }
                Path descriptor = Paths.get(output, "META-INF", "webservicesclient.xml");
                Files.createDirectories(descriptor.getParent());
                if (overwrite || !Files.exists(descriptor))
                    Files.write(descriptor, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<webservicesclient>\n" + refs
                            + "</webservicesclient>\n").getBytes(StandardCharsets.UTF_8));
            }
            return new SimpleStatus("WSDL2Java", "WSDL2Java: " + url, Status.OK);
        } catch (Exception e) {
            return new SimpleStatus("WSDL2Java", e.getMessage(), Status.ERROR, e);
        }
    }

    private void write(Path folder, String name, String source) throws IOException {
        Path file = folder.resolve(name + ".java");
        if (overwrite || !Files.exists(file))
            Files.write(file, source.getBytes(StandardCharsets.UTF_8));
    }

    /** The WSDL's path in the module: relative to the output folder, or under META-INF/wsdl. */
    private String wsdlFile() {
        Path wsdl = Paths.get(url.startsWith("file:") ? URI.create(url).getPath() : url).toAbsolutePath().normalize();
        Path root = Paths.get(output).toAbsolutePath().normalize();
        return wsdl.startsWith(root) ? root.relativize(wsdl).toString().replace('\\', '/')
                : "META-INF/wsdl/" + wsdl.getFileName();
    }

    private String packageOf(String namespace) {
        if (mappings.containsKey(namespace))
            return mappings.get(namespace);
        URI uri = URI.create(namespace);
        List<String> parts = new ArrayList<String>();
        if (uri.getHost() != null) {
            for (String label : uri.getHost().replaceFirst("^www\\.", "").split("\\."))
                parts.add(label);
            Collections.reverse(parts);
            for (String segment : uri.getPath().split("/"))
                parts.add(segment);
        } else {
            Collections.addAll(parts, uri.getSchemeSpecificPart().split("[:/]"));
        }
        StringBuilder pkg = new StringBuilder();
        for (String part : parts) {
            String name = part.toLowerCase().replaceAll("[^a-z0-9_]", "_");
            if (name.isEmpty())
                continue;
            pkg.append(pkg.length() > 0 ? "." : "").append(Character.isDigit(name.charAt(0)) ? "_" + name : name);
        }
        return pkg.toString();
    }

    private String endpointInterface(String pkg, PortType portType) {
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic interface "
                + portType.getQName().getLocalPart() + " extends java.rmi.Remote {\n");
        for (Object item : portType.getOperations()) {
            Operation operation = (Operation) item;
            String result = "void";
            if (operation.getOutput() != null && operation.getOutput().getMessage() != null
                    && !operation.getOutput().getMessage().getParts().isEmpty())
                result = javaType((Part) operation.getOutput().getMessage().getOrderedParts(null).get(0));
            List<String> parameters = new ArrayList<String>();
            if (operation.getInput() != null && operation.getInput().getMessage() != null)
                for (Object part : operation.getInput().getMessage().getOrderedParts(null))
                    parameters.add(javaType((Part) part) + " " + ((Part) part).getName());
            java.append("    ").append(result).append(' ').append(operation.getName()).append('(')
                    .append(String.join(", ", parameters)).append(") throws java.rmi.RemoteException;\n");
        }
        return java.append("}\n").toString();
    }

    private String serviceInterface(String pkg, Service service, boolean locator) {
        String name = service.getQName().getLocalPart();
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic "
                + (locator ? "class " + name + "Locator implements " + name : "interface " + name) + " {\n");
        for (Object item : service.getPorts().values()) {
            Port port = (Port) item;
            String portType = port.getBinding().getPortType().getQName().getLocalPart();
            String address = null;
            for (Object element : port.getExtensibilityElements())
                if (element instanceof SOAPAddress)
                    address = ((SOAPAddress) element).getLocationURI();
            if (locator) {
                // The generated locator's port getter always throws here, whereas a locator from
                // the real emitter returns a proxy bound to the SOAP runtime for that port
                // address.
                java.append("    public String get").append(port.getName()).append("Address() {\n        return \"")
                        .append(address).append("\";\n    }\n\n    public ").append(portType).append(" get")
                        .append(port.getName()).append("() {\n        throw new UnsupportedOperationException(")
                        .append("\"no SOAP runtime is bound to \" + get").append(port.getName())
                        .append("Address());\n    }\n");
            } else {
                java.append("    String get").append(port.getName()).append("Address();\n\n    ").append(portType)
                        .append(" get").append(port.getName()).append("();\n");
            }
        }
        return java.append("}\n").toString();
    }

    /**
     * Only the simple schema types in XSD_TYPES get a Java type in this stub, and every other part
     * becomes Object, including element-based parts and complex types; the real emitter generates
     * bean classes for complex types.
     */
    private static String javaType(Part part) {
        QName type = part.getTypeName() != null ? part.getTypeName() : part.getElementName();
        String java = type == null ? null : XSD_TYPES.get(type.getLocalPart());
        return java != null && "http://www.w3.org/2001/XMLSchema".equals(type.getNamespaceURI()) ? java : "Object";
    }
}

/*
 * Runs the SIP 1.0 and 1.1 descriptor validators on a sip.xml written under a temporary project,
 * then checks the count, severity, resource and marker type of the messages they return. The
 * project proxy answers only getLocation, with the temporary directory. The resource proxy answers
 * its name, project and identity, so a validator finds the file on disk through the project
 * location.
 */
package com.ibm.siptools.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.siptools.v11.builder.SIP11SpecValidator;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidatorMessage;
import org.eclipse.wst.validation.internal.plugin.ValidationPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SipSpecValidatorsTest {
    @TempDir
    Path dir;

    /**
     * Runs once per class; the null check skips construction when a plug-in instance is already
     * reported.
     */
    @BeforeAll
    static void activateValidationFramework() {
        // the framework's activator, which the IDE creates before any validator runs
        if (ValidationPlugin.getPlugin() == null)
            new ValidationPlugin();
    }

    /** sip.xml of a project in dir, as the workspace would hand it to the validator. */
    private IResource sipXml(String body) throws Exception {
        // createDirectories does nothing if the folders exist, and writeString replaces an earlier
        // sip.xml, so each call leaves exactly one descriptor.
        Path webInf = Files.createDirectories(dir.resolve("WebContent/WEB-INF"));
        Files.writeString(webInf.resolve("sip.xml"), "<sip-app xmlns='http://www.jcp.org/xml/ns/sipservlet'>" + body + "</sip-app>");
        IProject project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProject.class },
                (p, m, a) -> m.getName().equals("getLocation") ? IPath.fromOSString(dir.toString()) : null);
        return (IResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IResource.class },
                (p, m, a) -> switch (m.getName()) {
                    case "getName" -> "sip.xml";
                    case "getProject" -> project;
                    // equals is identity and hashCode constant, so a message's resource equals sip
                    // only when the validator hands back this same proxy.
                    case "hashCode" -> 1;
                    case "equals" -> p == a[0];
                    default -> null;
                });
    }

    private static ValidatorMessage[] validate(AbstractValidator validator, IResource resource) {
        return validator.validate(resource, 0, null, null).getMessages();
    }

    @Test
    void mappingToUndeclaredSipletIsAnErrorOnSipXml() throws Exception {
        IResource sip = sipXml("<servlet><servlet-name>a</servlet-name></servlet>"
                + "<servlet-mapping><servlet-name>b</servlet-name></servlet-mapping>");
        // Servlet a is declared but the mapping names b, giving exactly one error.
        ValidatorMessage[] messages = validate(new SIP10SpecValidator(), sip);
        assertEquals(1, messages.length);
        assertEquals(IMarker.SEVERITY_ERROR, messages[0].getAttribute(IMarker.SEVERITY));
        assertEquals(sip, messages[0].getResource());
        assertEquals("com.ibm.siptools.sipProblem", messages[0].getType());
    }

    @Test
    void sipXmlWithoutSipletsIsOnlyAWarning() throws Exception {
        // An empty sip-app with no servlets yields one warning, not an error.
        ValidatorMessage[] messages = validate(new SIP10SpecValidator(), sipXml(""));
        assertEquals(1, messages.length);
        assertEquals(IMarker.SEVERITY_WARNING, messages[0].getAttribute(IMarker.SEVERITY));
    }

    @Test
    void sip11MainServletBesideMappingsIsAnError() throws Exception {
        IResource sip = sipXml("<servlet><servlet-name>a</servlet-name></servlet><servlet-selection>"
                + "<main-servlet>a</main-servlet><servlet-mapping><servlet-name>a</servlet-name></servlet-mapping>"
                + "</servlet-selection>");
        // The 1.0 validator reports nothing here; only 1.1 rejects a main-servlet beside mappings,
        // under its own marker type.
        assertEquals(0, validate(new SIP10SpecValidator(), sip).length);
        ValidatorMessage[] messages = validate(new SIP11SpecValidator(), sip);
        assertEquals(1, messages.length);
        assertEquals(IMarker.SEVERITY_ERROR, messages[0].getAttribute(IMarker.SEVERITY));
        assertEquals("com.ibm.siptools.v11.sipProblem", messages[0].getType());
    }
}

/*
 * Drives test-client servlets through init and service, with dynamic proxies implementing the
 * servlet API, then checks what the servlets leave in the session and the views. The session, the
 * single and multi-valued parameters, and the pages reached are plain maps and a list that the
 * proxies read and write. A test fills those maps, calls get or request, and asserts on them.
 * JUnit makes a new instance for each test method, so every test starts with empty maps.
 */
package com.ibm.etools.utc.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.etools.utc.ClassModelManager;
import com.ibm.etools.utc.JspUtil;
import com.ibm.etools.utc.model.EMObjectModel;
import com.ibm.etools.utc.model.MethodModel;
import com.ibm.etools.utc.model.ObjectModel;
import com.ibm.etools.utc.model.ReflectionObjectModel;
import com.ibm.etools.utc.view.JNDIInfo;
import com.ibm.etools.utc.view.ParameterView;
import com.ibm.etools.utc.view.ReferenceView;
import com.ibm.etools.utc.view.ResultView;
import com.ibm.etools.utc.view.Toolbar;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/** Test-client servlets on a session and request made for them. */
class UTCServletsTest {
    /**
     * One attribute store for every fake: getAttribute and setAttribute on any proxy, session or
     * not, land here.
     */
    final Map<String, Object> session = new HashMap<String, Object>();
    /**
     * Answers getParameter; getParameterMap wraps each value in a one-element array.
     */
    final Map<String, String> parameters = new HashMap<String, String>();
    /**
     * Answers getParameterValues only, so a name here can carry several values.
     */
    final Map<String, String[]> values = new HashMap<String, String[]>();
    /**
     * Navigation in order: "forward" for a dispatcher forward, "redirect:" plus the target for
     * sendRedirect.
     */
    final List<String> pages = new ArrayList<String>();

    /**
     * Builds a proxy of type whose attribute, parameter and navigation calls go to the fields
     * above. Every other method answers from answers by method name, so an unlisted method returns
     * null, and one with a primitive return type would fail when the proxy unboxes that null.
     */
    @SuppressWarnings("unchecked")
    <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
            case "getAttribute":
                return session.get(args[0]);
            case "setAttribute":
                return session.put((String) args[0], args[1]);
            case "getParameter":
                return parameters.get(args[0]);
            case "getParameterValues":
                return values.get(args[0]);
            case "getParameterMap":
                Map<String, String[]> map = new HashMap<String, String[]>();
                parameters.forEach((name, value) -> map.put(name, new String[] { value }));
                return map;
            case "sendRedirect":
            case "forward":
                // The String test tells sendRedirect(String) from forward, whose first argument is
                // a request; a redirect to "/UTC/" is recorded as "redirect:/UTC/".
                return pages.add(args == null || args.length < 1 || !(args[0] instanceof String) ? "forward" : "redirect:" + args[0]);
            default:
                return answers.get(method.getName());
            }
        });
    }

    /** The results view as the servlets leave it: each expansion they set. */
    static class ShownResult extends ResultView {
        /**
         * Each call appends, keeping order and repeats: open then close gives [true, false].
         */
        final List<Boolean> expanded = new ArrayList<Boolean>();

        @Override
        public void setExpanded(boolean expanded) {
            this.expanded.add(expanded);
        }
    }

    /** The references view as the servlets leave it: the nodes they open and the trees they reset. */
    static class ShownReferences extends ReferenceView {
        /**
         * Entries read "tree:node", so open("class", "0") adds "class:0".
         */
        final Set<String> openNodes = new HashSet<String>();
        /**
         * A set, so resetting one tree twice leaves a single entry.
         */
        final Set<String> staleTrees = new HashSet<String>();

        @Override
        public void open(String tree, String node) {
            openNodes.add(tree + ":" + node);
        }

        @Override
        public void resetEJBTree(HttpServletRequest request, ServletContext context) {
            staleTrees.add("ejb");
        }

        @Override
        public void resetJPATree(HttpServletRequest request) {
            staleTrees.add("jpa");
        }

        @Override
        public void resetObjectTree(HttpServletRequest request) {
            staleTrees.add("object");
        }

        @Override
        public void resetClassTree(HttpServletRequest request) {
            staleTrees.add("class");
        }
    }

    void get(UTCServlet servlet) throws Exception {
        request("GET", servlet);
    }

    void request(String httpMethod, UTCServlet servlet) throws Exception {
        // One answers map serves request, session, context and config, so getSession and
        // getServletContext return the same fakes from any of them.
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("getSession", fake(HttpSession.class, answers));
        answers.put("getContextPath", "/UTC");
        answers.put("getMethod", httpMethod);
        answers.put("getProtocol", "HTTP/1.1");
        HttpServletRequest request = fake(HttpServletRequest.class, answers);
        // Every method of this dispatcher records "forward", so any path the servlet asks for
        // leads to the same entry.
        answers.put("getRequestDispatcher", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RequestDispatcher.class }, (proxy, method, args) -> pages.add("forward")));
        answers.put("getServletContext", fake(ServletContext.class, answers));
        // Each call inits a fresh servlet before service, so no servlet state carries over between
        // requests.
        servlet.init(fake(ServletConfig.class, answers));
        servlet.service(request, fake(HttpServletResponse.class, answers));
    }

    @Test
    void resultsExpansionOpensAndClosesTheResult() throws Exception {
        ShownResult result = new ShownResult();
        session.put("resultView", result);
        parameters.put("action", "open");
        get(new ResultsExpansionServlet());
        // "open" sets expansion to true, "close" below to false.
        assertEquals(List.of(true), result.expanded);

        parameters.put("action", "close");
        get(new ResultsExpansionServlet());
        assertEquals(List.of(true, false), result.expanded);
        // Both calls forward rather than redirect because resultView is in the session.
        assertEquals(List.of("forward", "forward"), pages);
    }

    @Test
    void removingAnObjectRebuildsTheObjectTreeAndSelectingAMemberOpensItsForm() throws Exception {
        ClassModelManager models = new ClassModelManager();
        // Model 0 is a reflection model and model 1 an EM model, so removing each resets a
        // different tree.
        models.addModel(new ReflectionObjectModel(StringBuilder.class, new StringBuilder("abc")));
        models.addModel(new EMObjectModel(new Object()));
        ShownReferences references = new ShownReferences();
        session.put("modelManager", models);
        session.put("referenceView", references);

        // object picks model 0 and index its first method as JspUtil.getMethods lists them.
        parameters.put("object", "0");
        parameters.put("index", "0");
        get(new SelectMemberServlet());
        ParameterView form = (ParameterView) session.get("parameterView");
        Object first = JspUtil.getMethods((ObjectModel) models.getModel(0)).get(0);
        // The underlying Method objects are compared, since the form may hold another MethodModel
        // instance.
        assertEquals(((MethodModel) first).getMethod(), ((MethodModel) form.getMember()).getMethod());

        parameters.put("object", "1");
        get(new RemoveObjectServlet());
        // Removing model 1, the EM model, resets only the "jpa" tree.
        assertEquals(Set.of("jpa"), references.staleTrees);
        get(new RemoveObjectServlet()); // an index no longer held: logged, nothing changes
        parameters.put("object", "0");
        get(new RemoveObjectServlet());
        // Removing model 0 adds the "object" reset; the earlier "jpa" entry stays.
        assertEquals(Set.of("jpa", "object"), references.staleTrees);
    }

    @Test
    void selectingAJndiObjectKeepsTheParameterForm() throws Exception {
        ParameterView form = new ParameterView(0);
        session.put("parameterView", form);
        parameters.put("index", "0");
        get(new SelectJNDIObjectServlet());
        // Identity check: the servlet leaves the very form instance already in the session.
        assertSame(form, session.get("parameterView"));
        assertEquals(List.of("forward"), pages);
    }

    @Test
    void jndiPropertiesAreAddedOnlyUnderANewNameWithoutSpaces() throws Exception {
        // A one-element array lets the anonymous subclass record the last message.
        String[] message = new String[1];
        JNDIInfo info = new JNDIInfo() {
            @Override
            public void setMessage2(String message2) {
                message[0] = message2;
            }
        };
        // Setting the provider URL first makes java.naming.provider.url an existing property, so
        // adding it in the loop collides.
        info.setProviderURL("iiop://localhost:2809");
        session.put("jndiInfo", info);
        parameters.put("action", "add");
        parameters.put("value", "1");
        // Of these three names only the last is new and free of spaces, so it is the only one
        // added and message ends with the success text.
        for (String name : new String[] { "a b", "java.naming.provider.url", "com.acme.timeout" }) {
            parameters.put("property", name);
            request("POST", new JNDIPropertiesServlet());
        }
        // Only the first 25 characters are compared.
        assertEquals("The property was added at", message[0].substring(0, 25));
        assertEquals("1", info.getProperties().getProperty("com.acme.timeout"));
        // The collision leaves the earlier value, not "1".
        assertEquals("iiop://localhost:2809", info.getProperties().getProperty("java.naming.provider.url"));

        // Repeating each rejected name alone shows its own failure message.
        parameters.put("property", "a b");
        request("POST", new JNDIPropertiesServlet());
        assertEquals("A property name can not hold spaces.", message[0]);
        parameters.put("property", "java.naming.provider.url");
        request("POST", new JNDIPropertiesServlet());
        assertEquals("That property is set already.", message[0]);

        parameters.put("action", "remove");
        parameters.put("property", "com.acme.timeout");
        request("POST", new JNDIPropertiesServlet());
        assertNull(info.getProperties().getProperty("com.acme.timeout"));
    }

    @Test
    void preloadPutsTheNamedClassesAndNewObjectsInTheNavigator() throws Exception {
        ShownReferences references = new ShownReferences();
        int[] page = new int[1];
        session.put("referenceView", references);
        session.put("toolbar", new Toolbar() {
            @Override
            public void setPage(int selected) {
                page[0] = selected;
            }
        });
        // no.such.Type adds no model, so models end with String at 0 and a new ArrayList at 1.
        values.put("class", new String[] { "java.lang.String", "no.such.Type" });
        values.put("object", new String[] { "java.util.ArrayList" });
        get(new PreloadServlet());
        ClassModelManager models = (ClassModelManager) session.get("modelManager");
        assertEquals(String.class, models.getModel(0).getUnderlyingClass());
        assertEquals(new ArrayList<Object>(), ((ObjectModel) models.getModel(1)).getObject());
        // Each opened node carries the index of its model in the manager.
        assertEquals(Set.of("class:0", "object:1"), references.openNodes);
        assertEquals(3, page[0]);
        assertEquals(List.of("forward"), pages);
    }

    @Test
    void withoutItsSessionObjectTheServletSendsTheClientBack() throws Exception {
        get(new ResultsExpansionServlet());
        // With no resultView in the session the servlet redirects to the context path plus "/".
        assertEquals(List.of("redirect:/UTC/"), pages);
        assertNull(session.get("resultView"));
    }
}

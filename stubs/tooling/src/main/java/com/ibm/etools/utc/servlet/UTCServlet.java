/* Stand-in for the test client's servlet base class, which can't be had here: a servlet whose
   session must hold the objects it names (getRequiredObjects) before it serves a request, with the
   session's views, forwarding to the client's pages, reading its forms and error logging. */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.ClassModelManager;
import com.ibm.etools.utc.TreeData;
import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ObjectModel;
import com.ibm.etools.utc.view.JNDIInfo;
import com.ibm.etools.utc.view.JNDIView;
import com.ibm.etools.utc.view.JPAView;
import com.ibm.etools.utc.view.ParameterView;
import com.ibm.etools.utc.view.ReferenceView;
import com.ibm.etools.utc.view.Toolbar;
import com.ibm.etools.utc.view.ResultView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

public abstract class UTCServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /** The names of the session objects the servlet needs. */
    protected abstract String[] getRequiredObjects();

    /**
     * True, after sending the client back to its start page, when there is no session or it lacks
     * one of the required objects.
     */
    protected boolean isSessionInvalid(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession(false);
        boolean invalid = session == null;
        for (String name : getRequiredObjects())
            invalid = invalid || session.getAttribute(name) == null;
        if (invalid)
            response.sendRedirect(request.getContextPath() + "/");
        return invalid;
    }

    protected void forward(HttpServletRequest request, HttpServletResponse response, String page)
            throws IOException, ServletException {
        request.getRequestDispatcher(page).forward(request, response);
    }

    protected JNDIView getJNDIView(HttpServletRequest request) {
        return (JNDIView) view(request, "jndiView", new JNDIView());
    }

    protected JPAView getJPAView(HttpServletRequest request) {
        return (JPAView) view(request, "jpaView", new JPAView());
    }

    protected ResultView getResultView(HttpServletRequest request) {
        return (ResultView) request.getSession().getAttribute("resultView");
    }

    protected ClassModelManager getModelManager(HttpServletRequest request) {
        return (ClassModelManager) view(request, "modelManager", new ClassModelManager());
    }

    protected ReferenceView getReferenceView(HttpServletRequest request) {
        return (ReferenceView) view(request, "referenceView", new ReferenceView());
    }

    protected Toolbar getToolbar(HttpServletRequest request) {
        return (Toolbar) view(request, "toolbar", new Toolbar());
    }

    /** The session objects of the client's pages, made on the first request. */
    protected void initializeParameters(HttpServletRequest request, ServletContext context) {
        getModelManager(request);
        getReferenceView(request);
        getToolbar(request);
        getJNDIView(request);
        getJPAView(request);
        getJNDIInfo(request, context);
    }

    /** Opens the class's node (by its index in the manager) in the references view. */
    protected void expandClassOnReferenceView(HttpServletRequest request, ClassModelManager manager, ClassModel model) {
        if (model != null)
            getReferenceView(request).open("class", String.valueOf(manager.indexOf(model)));
    }

    /** Opens the object's node (by its index in the manager) in the references view. */
    protected void expandObjectOnReferenceView(HttpServletRequest request, ClassModelManager manager, ObjectModel model) {
        if (model != null)
            getReferenceView(request).open("object", String.valueOf(manager.indexOf(model)));
    }

    /** The open nodes of the navigation tree the page sent. */
    protected TreeData getTreeData(HttpServletRequest request) {
        return new TreeData(request.getParameter("tree"));
    }

    protected JNDIInfo getJNDIInfo(HttpServletRequest request, ServletContext context) {
        return (JNDIInfo) view(request, "jndiInfo", new JNDIInfo());
    }

    /**
     * The fields of a form: each part of a multipart/form-data request read as text, else the
     * request's parameters.
     */
    protected Properties parseMultipartForm(HttpServletRequest request) throws IOException, ServletException {
        Properties fields = new Properties();
        String type = request.getContentType();
        if (type != null && type.startsWith("multipart/form-data")) {
            for (Part part : request.getParts())
                fields.setProperty(part.getName(), new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } else {
            for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet())
                fields.setProperty(parameter.getKey(), parameter.getValue()[0]);
        }
        return fields;
    }

    protected ParameterView getParameterView(HttpServletRequest request) {
        return (ParameterView) request.getSession().getAttribute("parameterView");
    }

    protected void logError(Throwable t) {
        UTC.log(t.toString(), t);
    }

    private static Object view(HttpServletRequest request, String name, Object fresh) {
        HttpSession session = request.getSession();
        if (session.getAttribute(name) == null)
            session.setAttribute(name, fresh);
        return session.getAttribute(name);
    }
}

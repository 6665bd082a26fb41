/*
 * Supplies the tree structure for a SIP navigator. A project, or a Java project unwrapped to its
 * IProject, yields the SipApp model root; the SipApp yields six fixed category nodes; each
 * category node yields lists read from its SipApp. getChildren and hasChildren branch on the same
 * element types and must be changed together, so that a node shows an expand arrow only when
 * getChildren returns something for it. The constructor registers a workspace resource-change
 * listener that dispose removes, so every instance must be disposed.
 */
package com.ibm.siptools.v11.navigator;

import com.ibm.siptools.common.util.SipToolkitUtil;
import com.ibm.siptools.v11.core.ServletMapping;
import com.ibm.siptools.v11.core.ServletSelection;
import com.ibm.siptools.v11.core.SipApp;
import com.ibm.siptools.v11.plugin.SIP11ToolsPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jem.util.emf.workbench.ProjectUtilities;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jst.javaee.web.Servlet;

public class SIPProjectNavigatorContentProvider implements
		ITreeContentProvider, IElementChangedListener {

	/**
	 * Set by inputChanged and null until the viewer first sets an input.
	 */
	protected AbstractTreeViewer currentViewer = null;

	/**
	 * Held in a field so that dispose can remove the exact listener instance the constructor added
	 * to the workspace.
	 */
	protected IResourceChangeListener resourceChangeListener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {
			IResourceDelta delta = event.getDelta();
			try {

				// visit returns true, so accept walks the entire delta tree, descending into every
				// child delta.
				class ResourceDeltaVisitor implements IResourceDeltaVisitor {

					private boolean isChanged;

					private boolean isRemoved;

					private IResource res;

					public boolean visit(IResourceDelta delta) {

						return true;
					}

					public boolean isChanged() {

						return isChanged;
					}

					public boolean isRemoved() {

						return isRemoved;
					}

					public IResource getResource() {

						return res;
					}
				}
				ResourceDeltaVisitor visitor = new ResourceDeltaVisitor();
				// The workspace can deliver events with no delta (for example pre-close or
				// pre-delete notifications), so the walk runs only when a delta exists.
				if (null != delta) {
					delta.accept(visitor);
				}

			} catch (CoreException exception) {
				// A failed walk is logged at info level and not rethrown, so the exception does
				// not escape this listener.
				SIP11ToolsPlugin.getLocalLogger().info(exception.getMessage());
			}
		}
	};

	/**
	 * Creates a new content provider for the SIP Node navigator.
	 */
	public SIPProjectNavigatorContentProvider() {
		super();
		// Pairs with the removal in dispose; an instance that is never disposed stays registered
		// with the workspace.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				resourceChangeListener);
	}

	/**
	 * Returns an empty array, never null, for any unrecognised element or when the backing lists
	 * are null or empty.
	 */
	public Object[] getChildren(Object parentElement) {
		Object[] retVal = new Object[0];
		if (parentElement instanceof IJavaProject) {
			// Unwrapping lets both the Java view and the resource view of a project resolve to the
			// same SIP model.
			parentElement = ((IJavaProject)parentElement).getProject();	
		}
		if (parentElement instanceof IProject) {
			ArrayList<Object> children = new ArrayList<Object>();
			
			// Get SIP Model ROOT
			Object modelObj = SipToolkitUtil.getSIPModelProvider((IProject)parentElement).getModelObject();
			// Only a SipApp root is shown; if the model provider returns anything else, the
			// project has no SIP children.
			if (modelObj instanceof SipApp) {
				children.add((SipApp)modelObj);
			}
			if (children.size() > 0) {
				retVal = children.toArray();
			}

		}

		else if (parentElement instanceof SipApp) {
			ArrayList<Object> retList = new ArrayList<Object>();

			// The six category wrappers are created fresh on every call, each holding the SipApp,
			// and this order is the display order.
			retList.add(new SipletItem((SipApp) parentElement));
			retList.add(new SipMappingItem((SipApp) parentElement));
			retList.add(new SipMainServletItem((SipApp) parentElement));
			retList.add(new ReferencesItem((SipApp) parentElement));
			retList.add(new SecurityItem((SipApp) parentElement));
			retList.add(new ListenersItem((SipApp) parentElement));
			retVal = retList.toArray();
		} else if (parentElement instanceof SipletItem) {
			SipApp sipApp = ((SipletItem) parentElement).getParent();
			List<?> tmpList = sipApp.getServlet();
			if (tmpList != null && !tmpList.isEmpty()) {
				retVal = tmpList.toArray();
			}
		} else if (parentElement instanceof Servlet) {
			Servlet siplet = (Servlet) parentElement;
			List<?> tmpList = siplet.getInitParams();
			if (tmpList != null && !tmpList.isEmpty()) {
				retVal = tmpList.toArray();
			}

		} else if (parentElement instanceof SipMappingItem) {
			// Mappings are flattened across all servlet selections in selection order; for
			// example, two selections with 2 and 1 mappings give 3 children.
			SipApp sipApp = ((SipMappingItem) parentElement).getParent();
			List<ServletSelection> servletSelections = sipApp
					.getServletSelection();
			Iterator<ServletSelection> ssIter = servletSelections.iterator();
			ArrayList<Object> tmpList = new ArrayList<Object>();
			while (ssIter.hasNext()) {
				ServletSelection ss = ssIter.next();
				tmpList.addAll(ss.getServletMapping());
			}

			if (tmpList != null && !tmpList.isEmpty()) {
				retVal = tmpList.toArray();
			}
		} else if (parentElement instanceof SipMainServletItem) {
			// Each selection that names a main servlet is matched by name against the app's
			// servlets. A name with no matching servlet is skipped, and a servlet named by two
			// selections appears twice.
			SipApp sipApp = ((SipMainServletItem) parentElement).getParent();
			List<ServletSelection> servletSelections = sipApp
					.getServletSelection();
			Iterator<ServletSelection> ssIter = servletSelections.iterator();
			ArrayList<Servlet> tmpList = new ArrayList<Servlet>();
			List<Servlet> servlets = sipApp.getServlet();
			while (ssIter.hasNext()) {
				ServletSelection ss = ssIter.next();
				String mainServlet = ss.getMainServlet();
				if (mainServlet != null) {
					Servlet servlet = getServletFromMainServlet(mainServlet,
							servlets);
					if (servlet != null) {
						tmpList.add(servlet);
					}
				}
			}

			if (tmpList != null && !tmpList.isEmpty()) {
				retVal = tmpList.toArray();
			}

		} else if (parentElement instanceof ReferencesItem) {
			// Reference kinds are concatenated in a fixed order: EJB, local EJB, resource,
			// resource environment, message destination, service.
			SipApp sipApp = ((ReferencesItem) parentElement).getParent();
			List<?> tmpList = null;
			ArrayList<Object> retList = new ArrayList<Object>();

			tmpList = sipApp.getEjbRefs();
			if (tmpList != null && !tmpList.isEmpty()) {
				retList.addAll(tmpList);
			}

			tmpList = sipApp.getEjbLocalRefs();
			if (tmpList != null && !tmpList.isEmpty()) {
				retList.addAll(tmpList);
			}

			tmpList = sipApp.getResourceRefs();
			if (tmpList != null && !tmpList.isEmpty()) {
				retList.addAll(tmpList);
			}

			tmpList = sipApp.getResourceEnvRefs();
			if (tmpList != null && !tmpList.isEmpty()) {
				retList.addAll(tmpList);
			}

			tmpList = sipApp.getMessageDestinationRefs();
			if (tmpList != null && !tmpList.isEmpty()) {
				retList.addAll(tmpList);
			}

			tmpList = sipApp.getServiceRefs();
			if (tmpList != null && !tmpList.isEmpty()) {
				retList.addAll(tmpList);
			}

			retVal = retList.toArray();
		} else if (parentElement instanceof SecurityItem) {
			// Security roles are listed before security constraints.
			SipApp sipApp = ((SecurityItem) parentElement).getParent();
			List<?> tmpList = null;
			ArrayList<Object> retList = new ArrayList<Object>();

			tmpList = sipApp.getSecurityRole();
			if (tmpList != null && !tmpList.isEmpty()) {
				retList.addAll(tmpList);
			}

			tmpList = sipApp.getSecurityConstraint();
			if (tmpList != null && !tmpList.isEmpty()) {
				retList.addAll(tmpList);
			}
			retVal = retList.toArray();
		} else if (parentElement instanceof ListenersItem) {
			SipApp sipApp = ((ListenersItem) parentElement).getParent();
			List<?> tmpList = sipApp.getListener();
			if (tmpList != null && !tmpList.isEmpty()) {
				retVal = tmpList.toArray();
			}
		}
		return retVal;
	}

	public Object[] getElements(Object inputElement) {

		return null;
	}

	/**
	 * Only SipApp, SipletItem and SipMappingItem resolve a parent; every other element returns
	 * null. For a SipApp the parent is its IProject, even when getChildren was handed the
	 * IJavaProject.
	 */
	public Object getParent(Object element) {
		Object retVal = null;
		if (element instanceof SipApp) {
			retVal = ProjectUtilities.getProject((SipApp) element);
		} else if (element instanceof SipletItem) {
			retVal = ((SipletItem) element).getParent();
		} else if (element instanceof SipMappingItem) {
			retVal = ((SipMappingItem) element).getParent();
		}
		return retVal;
	}

	/**
	 * Must agree with getChildren for each element type; any type not handled here reports no
	 * children.
	 */
	public boolean hasChildren(Object element) {
		boolean retVal = false;

		if (element instanceof SipApp) {
			// sip application always has a child
			return true;
		} else if (element instanceof SipletItem) {
			SipApp sipApp = ((SipletItem) element).getParent();

			List<?> siplets = sipApp.getServlet();
			retVal = (siplets != null && siplets.size() > 0);
		} else if (element instanceof SipMappingItem) {
			// Builds the same flattened mapping list as getChildren, but only to test whether it
			// is empty.
			SipApp sipApp = ((SipMappingItem) element).getParent();
			List<ServletSelection> servletSelections = sipApp
					.getServletSelection();
			Iterator<ServletSelection> ssIter = servletSelections.iterator();
			ArrayList<ServletMapping> tmpList = new ArrayList<ServletMapping>();
			while (ssIter.hasNext()) {
				ServletSelection ss = ssIter.next();
				tmpList.addAll(ss.getServletMapping());
			}

			if (tmpList != null && !tmpList.isEmpty()) {
				return true;
			}

		}

		else if (element instanceof SipMainServletItem) {
			// True only when some servlet selection names a main servlet that exists, as getChildren lists them.
			return getChildren(element).length > 0;
		}

		else if (element instanceof ReferencesItem) {
			// Checks the same six reference lists as getChildren in a different order, returning
			// true at the first non-empty one.
			SipApp sipApp = ((ReferencesItem) element).getParent();
			List<?> refs = sipApp.getEjbLocalRefs();
			if (refs != null && refs.size() > 0) {
				return true;
			}

			refs = sipApp.getEjbRefs();
			if (refs != null && refs.size() > 0) {
				return true;
			}

			refs = sipApp.getResourceEnvRefs();
			if (refs != null && refs.size() > 0) {
				return true;
			}

			refs = sipApp.getResourceRefs();
			if (refs != null && refs.size() > 0) {
				return true;
			}

			refs = sipApp.getMessageDestinationRefs();
			if (refs != null && refs.size() > 0) {
				return true;
			}

			refs = sipApp.getServiceRefs();
			if (refs != null && refs.size() > 0) {
				return true;
			} else {
				retVal = false;
			}
		} else if (element instanceof SecurityItem) {
			// True when there is at least one security role or security constraint.
			SipApp sipApp = ((SecurityItem) element).getParent();
			List<?> secs = sipApp.getSecurityRole();
			if (secs != null && secs.size() > 0) {
				return true;
			}

			secs = sipApp.getSecurityConstraint();
			if (secs != null && secs.size() > 0) {
				return true;
			} else {
				retVal = false;
			}
		} else if (element instanceof ListenersItem) {
			SipApp sipApp = ((ListenersItem) element).getParent();
			List<?> listeners = sipApp.getListener();
			retVal = (listeners != null && listeners.size() > 0);
		} else if (element instanceof Servlet) {
			Servlet siplet = (Servlet) element;
			List<?> tmpList = siplet.getInitParams();
			retVal = (tmpList != null && tmpList.size() > 0);
		}

		return retVal;
	}

	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(
				resourceChangeListener);

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		// The cast assumes the navigator uses a tree viewer; any other Viewer type throws
		// ClassCastException here.
		currentViewer = (AbstractTreeViewer) viewer;
	}

	public void elementChanged(ElementChangedEvent event) {

	}

	/**
	 * Linear search by servlet name where the first match wins, so with duplicate names only the
	 * earlier servlet is returned. The caller guarantees mainServlet is non-null, and servlets
	 * must be non-null.
	 */
	private Servlet getServletFromMainServlet(String mainServlet,
			List<Servlet> servlets) {
		Iterator<Servlet> servletIter = servlets.iterator();

		while (servletIter.hasNext()) {
			Servlet servlet = servletIter.next();
			if (mainServlet.equals(servlet.getServletName())) {
				return servlet;
			}
		}
		return null;
	}
}

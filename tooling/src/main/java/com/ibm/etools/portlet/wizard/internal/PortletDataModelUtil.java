package com.ibm.etools.portlet.wizard.internal;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Property access across the portlet wizard's nested data models: a property is read from, or set
 * on, the model that owns it, found among the model itself, the models that nest it (outwards),
 * and the models it nests (inwards, depth first).
 */
public class PortletDataModelUtil {
	/** the project the wizard creates the portlet in, by its name */
	public static final String PROJECT_NAME = "IArtifactEditOperationDataModelProperties.PROJECT_NAME"; //$NON-NLS-1$

	private PortletDataModelUtil() {
	}

	/**
	 * The model owning the property, or null.
	 */
	public static IDataModel findModel(IDataModel model, String propertyName) {
		if (model == null)
			return null;
		IDataModel found = findOutwards(model, propertyName);
		return found != null ? found : findInwards(model, propertyName);
	}

	private static IDataModel findOutwards(IDataModel model, String propertyName) {
		if (model.isBaseProperty(propertyName))
			return model;
		for (Iterator it = model.getNestingModels().iterator(); it.hasNext();) {
			IDataModel found = findOutwards((IDataModel) it.next(), propertyName);
			if (found != null)
				return found;
		}
		return null;
	}

	private static IDataModel findInwards(IDataModel model, String propertyName) {
		for (Iterator it = model.getNestedModels().iterator(); it.hasNext();) {
			IDataModel nested = (IDataModel) it.next();
			IDataModel found = nested.isBaseProperty(propertyName) ? nested : findInwards(nested, propertyName);
			if (found != null)
				return found;
		}
		return null;
	}

	public static Object getProperty(IDataModel model, String propertyName) {
		IDataModel owner = findModel(model, propertyName);
		return owner == null ? null : owner.getProperty(propertyName);
	}

	public static boolean getBooleanProperty(IDataModel model, String propertyName) {
		return Boolean.TRUE.equals(getProperty(model, propertyName));
	}

	public static String getStringProperty(IDataModel model, String propertyName) {
		Object value = getProperty(model, propertyName);
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	public static void setBooleanProperty(IDataModel model, String propertyName, boolean value) {
		IDataModel owner = findModel(model, propertyName);
		if (owner != null)
			owner.setBooleanProperty(propertyName, value);
	}

	public static IProject getTargetProject(IDataModel model) {
		String name = getStringProperty(model, PROJECT_NAME);
		return name.length() == 0 ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}
}

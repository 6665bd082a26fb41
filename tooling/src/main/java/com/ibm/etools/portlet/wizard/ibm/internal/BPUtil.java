/*
 * Reports whether the named portlet lacks an enabled page-context setting. It reads either the
 * config params of a ConcretePortlet or the preferences of a PortletType from the project's
 * portlet model. Only the exact value "true" counts as enabled. A missing list, a missing entry or
 * any other value yields true. The model is opened for read and disposed on every path, and a name
 * that matches no portlet ends in IllegalArgumentException.
 */
package com.ibm.etools.portlet.wizard.ibm.internal;

import com.ibm.etools.portal.model.app10.PortletPreferencesType;
import com.ibm.etools.portal.model.app10.PortletType;
import com.ibm.etools.portal.model.app10.PreferenceType;
import com.ibm.etools.portal.model.app10.ValueType;
import com.ibm.etools.portal.model.wps.ConcretePortlet;
import com.ibm.etools.portal.model.wps.ConfigParam;
import com.ibm.etools.portlet.PortletArtifactEdit;
import com.ibm.etools.portlet.wizard.ibm.ILegacyPortletWizardConstants;
import com.ibm.etools.portlet.wizard.ibm.nls.WizardMsg;

import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

@SuppressWarnings("nls")
public class BPUtil {

	public static boolean isProcessInitPortlet(IVirtualComponent module, String portletName) throws IllegalArgumentException{
		PortletArtifactEdit portletModel = null;
		try{
			portletModel = PortletArtifactEdit.getPortletArtifactEditForRead(module);
			// An entry that is not a ConcretePortlet is cast to PortletType. The first portlet
			// whose name matches decides the result.
			Object[] portlets = portletModel.getPortletAppModel().getPortletObjects();
			for (int i = 0; i < portlets.length; i++){
				if (portlets[i] instanceof ConcretePortlet){
					ConcretePortlet portlet = (ConcretePortlet) portlets[i];
					if(portlet.getPortletName().equals(portletName)){
						List params = portlet.getConfigParams();
						if(params == null || params.size()== 0){
							return true;
						}else{
							for (Iterator itr = params.iterator(); itr.hasNext();) {
								ConfigParam param = (ConfigParam)itr.next();
								// Only the first parameter with this name is checked, and the
								// comparison is case-sensitive. For example, "true" returns false,
								// while "false" or "TRUE" returns true.
								if(param.getParamName().equals(ILegacyPortletWizardConstants.PAGE_CONTEXT_ENABLE)){
									if(param.getParamValue().equals("true")){
										return false;
									}else{
										return true;
									}
								}
							}
							return true;
						}
					}
				}else{
					PortletType portlet = (PortletType) portlets[i];
					if (portlet.getPortletName().getValue().equals(portletName)){
						PortletPreferencesType prefs = portlet.getPortletPreferences();
						if (prefs != null){
							List entries = prefs.getPreference();
							if (entries != null && entries.size() > 0){
								for (Iterator itr = entries.iterator(); itr.hasNext();) {
									PreferenceType entry = (PreferenceType)itr.next();
									if (entry.getName().getValue().equals(ILegacyPortletWizardConstants.PAGE_CONTEXT_ENABLE)){
										// A preference with no values counts as not enabled.
										// Otherwise only its first value is compared.
										if (entry.getValue().isEmpty()){
											return true;
										}
										ValueType value = (ValueType) entry.getValue().get(0);
										if (value.getValue().equals("true")){
											return false;										}
										else {
											return true;
										}
									}
								}								
							}							
						}
						return true;					}
				}
			}
		}finally{
			// Disposing in finally releases the read model even on the early returns inside the
			// loop.
			if(portletModel != null){
				portletModel.dispose();
			}
		}
		// Reached only when no portlet in the model has the requested name.
		throw new IllegalArgumentException(NLS.bind(WizardMsg.BPUtil_2, portletName));
	}
}

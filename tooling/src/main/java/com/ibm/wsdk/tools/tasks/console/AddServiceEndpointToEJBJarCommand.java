/*
 * Looks up the EJB jar held by the data model's Java entity and scans the session beans in its
 * deployment descriptor. It sets the service endpoint name on the first bean whose remote
 * interface name equals the entity's remote name, and the model passed to the constructor supplies
 * both values.
 */
package com.ibm.wsdk.tools.tasks.console;

import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.SimpleStatus;
import com.ibm.etools.environment.common.Status;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;
import com.ibm.wsdk.tools.tasks.internal.AddServiceEndpointToEJBJarAbstractCommand;

import java.util.List;

import org.eclipse.jst.j2ee.commonarchivecore.internal.EJBJarFile;
import org.eclipse.jst.j2ee.ejb.EJBJar;
import org.eclipse.jst.j2ee.ejb.Session;

/**
 * Marks the session bean whose remote interface matches the data model's remote name
 * as having that interface as its service endpoint.
 */
public class AddServiceEndpointToEJBJarCommand extends AddServiceEndpointToEJBJarAbstractCommand {

	private KeyToolsDataModel dataModel;

	public AddServiceEndpointToEJBJarCommand(final KeyToolsDataModel model) {
		this.dataModel = model;
	}

	@Override
	public Status execute(final Environment env) {
		// The cast throws ClassCastException if the entity's jar object is not an EJBJarFile.
		EJBJarFile ejbJar = (EJBJarFile) dataModel.getJavaEntity().getEjbJarFile();
		EJBJar ejb = ejbJar.getDeploymentDescriptor();
		List sessionBeans = ejb.getSessionBeans();

		String remoteName = dataModel.getJavaEntity().getRemoteName();
		for (int i = 0; i < sessionBeans.size(); i++) {
			Session sessionBean = (Session) sessionBeans.get(i);
			// A null remote name matches no bean, so nothing changes; the break means only the
			// first of several matching beans is updated.
			if (remoteName != null && remoteName.equals(sessionBean.getRemoteInterfaceName())) {
				sessionBean.setServiceEndpointName(remoteName);
				break;
			}
		}
		// The same status comes back whether or not any bean matched.
		return new SimpleStatus("id?", null, 0);
	}

}

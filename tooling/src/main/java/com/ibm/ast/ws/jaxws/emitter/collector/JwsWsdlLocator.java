package com.ibm.ast.ws.jaxws.emitter.collector;

import java.io.File;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

/**
 * Finds a WSDL the project already holds for a service: a .wsdl file under the project's web
 * content whose definitions declare the service (its name in its target namespace).
 */
public class JwsWsdlLocator {
	/**
	 * The file: URL of that WSDL, or null when the project holds none.
	 */
	public String getWsdlURL(ServiceData serviceData, IProgressMonitor monitor) throws CoreException {
		if (serviceData.getServiceName() == null)
			return null;
		QName service = new QName(serviceData.getTargetNamespace() == null ? "" : serviceData.getTargetNamespace(), //$NON-NLS-1$
				serviceData.getServiceName());
		IVirtualComponent component = ComponentCore.createComponent(serviceData.getProject());
		if (component == null)
			return null;
		for (IContainer root : component.getRootFolder().getUnderlyingFolders()) {
			String url = find(root, service);
			if (url != null)
				return url;
		}
		return null;
	}

	private String find(IContainer container, QName service) throws CoreException {
		for (IResource member : container.members()) {
			if (member instanceof IContainer) {
				String url = find((IContainer) member, service);
				if (url != null)
					return url;
			} else if (member instanceof IFile && "wsdl".equalsIgnoreCase(member.getFileExtension())) { //$NON-NLS-1$
				File file = member.getLocation().toFile();
				try {
					WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
					reader.setFeature("javax.wsdl.verbose", false); //$NON-NLS-1$
					Definition definition = reader.readWSDL(file.toURI().toString());
					if (definition.getService(service) != null)
						return file.toURI().toURL().toString();
				} catch (Exception e) {
					// not a readable WSDL: go on with the next file
				}
			}
		}
		return null;
	}
}

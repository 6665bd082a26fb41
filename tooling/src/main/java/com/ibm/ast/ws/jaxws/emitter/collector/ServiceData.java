/*
 * A plain holder with one getter and setter per field and no checks; each field stays null until
 * it is set.
 */
package com.ibm.ast.ws.jaxws.emitter.collector;

import org.eclipse.core.resources.IProject;

/**
 * What the emitter's collector knows of one service implementation bean: its project and class,
 * and the service, port, namespace and WSDL location of its @WebService annotation.
 */
public class ServiceData {
	/**
	 * Passed to ComponentCore.createComponent to find the web content folders searched for a WSDL.
	 */
	private IProject project;
	private String fullyQualifiedClassName;
	/**
	 * When this is null, JwsWsdlLocator.getWsdlURL returns null at once without searching.
	 */
	private String serviceName;
	private String portName;
	/**
	 * JwsWsdlLocator reads a null namespace as the empty one when it builds the service's QName.
	 */
	private String targetNamespace;
	private String wsdlLocation;

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public String getFullyQualifiedClassName() {
		return fullyQualifiedClassName;
	}

	public void setFullyQualifiedClassName(String fullyQualifiedClassName) {
		this.fullyQualifiedClassName = fullyQualifiedClassName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}

	public String getWsdlLocation() {
		return wsdlLocation;
	}

	public void setWsdlLocation(String wsdlLocation) {
		this.wsdlLocation = wsdlLocation;
	}
}

package com.ibm.ast.ws.jaxws.emitter.command;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;

/**
 * A command that runs wsgen's annotation processing over a Java bean of a project.
 */
public interface IWebServiceAPCommand {
	void setOutputSrcLocation(String outputSrcLocation);

	void setJavaBeanName(String javaBeanName);

	String getJavaBeanName();

	void setProjectClasspath(String projectClasspath);

	void setSourcePath(String sourcePath);

	void setAnnotationProcessorEnvironment(AnnotationProcessorEnvironment env);

	void setAddExtension(boolean addExtension);
}

package com.ibm.ast.ws.jaxws.emitter.common;

import com.ibm.ast.ws.jaxws.emitter.util.ChainedJob;

/**
 * What the emitter's commands hand on to each other: where the generated sources were written, and
 * the xjc job the copy of those sources waits for.
 */
public class MappingObject {
	private String outputSrcLocation;
	private ChainedJob xjcJob;

	public String getOutputSrcLocation() {
		return outputSrcLocation;
	}

	public void setOutputSrcLocation(String outputSrcLocation) {
		this.outputSrcLocation = outputSrcLocation;
	}

	public ChainedJob getXJCJob() {
		return xjcJob;
	}

	public void setXJCJob(ChainedJob xjcJob) {
		this.xjcJob = xjcJob;
	}
}

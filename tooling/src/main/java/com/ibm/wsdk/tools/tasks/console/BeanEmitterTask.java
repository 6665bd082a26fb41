package com.ibm.wsdk.tools.tasks.console;

import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;

/**
 * Base of the tasks that run an emitter command for the bean of the data model: run does the work
 * and records a failure; execute then throws that failure, or removes unwanted output and updates
 * the model.
 */
public abstract class BeanEmitterTask {
	/** the data model the task works on */
	protected KeyToolsDataModel model;

	/** the failure run recorded, or null */
	protected WSDKException wsdkException;

	/** the thread that executes the task */
	protected Thread thisThread;

	protected BeanEmitterTask(KeyToolsDataModel model) {
		this.model = model;
	}

	/** The emitter command's class name. */
	abstract String getCommand();

	public abstract void run();

	abstract void removeUnwanted();

	abstract void updateModel();

	public WSDKException getException() {
		return wsdkException;
	}

	public void execute() {
		thisThread = Thread.currentThread();
		run();
		if (getException() != null)
			throw getException();
		removeUnwanted();
		updateModel();
	}
}

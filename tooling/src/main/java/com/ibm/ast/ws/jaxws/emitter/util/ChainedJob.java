package com.ibm.ast.ws.jaxws.emitter.util;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * A job that schedules the next job when it is done.
 */
public abstract class ChainedJob extends Job {
	private Job nextJob;

	public ChainedJob(String name) {
		super(name);
		addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (nextJob != null)
					nextJob.schedule();
			}
		});
	}

	public void setNextJob(Job nextJob) {
		this.nextJob = nextJob;
	}
}

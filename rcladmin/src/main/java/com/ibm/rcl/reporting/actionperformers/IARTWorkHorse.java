package com.ibm.rcl.reporting.actionperformers;

/**
 * This interface provides a mechanism for implementing different types of actions. The idea is
 * different actions would produce different types of worker classes, but each class would have
 * its own implementation of the execute method to perform the necessary logic.
 * 
 */
public interface IARTWorkHorse
{
	/**
	 * This method is the worker for steps necessary for a job. For example, in case of emailing, after
	 * configuring the necessary email settings, etc., we would send the email by invoking this method.
	 */
	void execute() throws Exception;
}

/*
 * Command-line entry point that logs how many arguments it got and the first one, the TDB --loc
 * value.
 */
package com.ibm.rcl.migrationmain;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataMigratorMain {



	private static final Logger logger = LogManager.getLogger(DataMigratorMain.class);

	/**
	 * main method - logs the passed arguments.
	 * 
	 */
	public static void main(String[] args) {

		logger.trace("Entering the method");
		logger.debug("start the migrator's main method...");

		logger.debug("number of arguments passed in : " + args.length);
		// Needs at least one argument; with none, args[0] throws ArrayIndexOutOfBoundsException.
		logger.debug("the value of --loc arguments passed is  " + args[0]);
		long startTime = System.currentTimeMillis();


		BlockingQueue<String> xmlQueue = new LinkedBlockingQueue<String>();

	}

}

/*
 * Holds an application name, its module list and an error flag, printed by name.
 */
package com.ibm.etools.utc.was;

import java.util.ArrayList;
import java.util.List;

public class Application {

	protected String name;
	protected List modules = new ArrayList();
	
	protected boolean error;
	
	public Application() {
	}
	
	public String toString() {
		return "Application " + name;
	}
}

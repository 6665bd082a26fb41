package com.ibm.rcl.reporting.actionperformers;

/**
 * This class is responsible for producing instances of work horses. The idea is to have
 * a single factory that produces objects on an as needed basis.
 * 
 */
public final class ARTWorkHorseFactory
{
	/**
	 * This method is a factory method that creates instances of the ARTWorkHorse objects,
	 * that is, any class that implements the IARTWorkHorse interface.
	 * 
	 * @param enumActionType the enumerated type that will identify the class to instantiate.
	 * @return an initialized object that can be invoked by calling the execute method.
	 */
	public static IARTWorkHorse getInstance(EnumARTAction enumActionType)
	{
		// A null action type makes this switch throw NullPointerException before any case is
		// checked.
		switch (enumActionType)
		{	
			case MAIL:
				// The Emailer is created on the first MAIL request, and every later MAIL request
				// gets that same instance.
				if (null == st_objEmailer)
				{
					st_objEmailer = new Emailer();
				}
				return st_objEmailer;
			// Any action without its own case gets null, so callers must check the result.
			default:
				return null;		
		}
	}
	
	private static Emailer st_objEmailer = null; // Singleton.
}

package com.ibm.rcl.reporting.util;

import java.util.Calendar;
import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the timer class which is responsible for the scheduling of the 
 * reports
 */
public class SchedulerTimer
{
	/**
	 * This method creates a java.util.Timer which will fire another thread every hour.<br>
	 */
	public void begin()
	{
		try
		{
			st_logger.trace("Entering the method");
			st_logger.debug("Creating a timer");
			// The timer is static and shared. Each call to begin schedules one more hourly task on
			// it.
			if(null == st_tmGenerateReports)
			{
				st_tmGenerateReports = new Timer();
				st_logger.debug("A new timer has been successfully created.");
			}
			Calendar clToday = Calendar.getInstance();
			// The minutes from the current hour to the currrent time are obtained from this.
			int iCurrentMinute = clToday.get(Calendar.MINUTE);
			st_logger.debug("The minute in the current hour is :- "+iCurrentMinute+".");
			int iTimezoneOffset = Calendar.getInstance().getTimeZone().getOffset(clToday.getTimeInMillis());
			st_logger.debug("The server timezone GMT offset is :- "+iTimezoneOffset+".");
			// iTimezoneMinute is the minutes in the last hour of the server timezone offset ahead of GMT, kept within 0..59.
			int iTimezoneMinute = ((iTimezoneOffset%(1000*60*60))/(1000*60) + 60) % 60;
			st_logger.debug("The minutes in the last hour of server timezone offset is :- "+iTimezoneMinute+".");
			long lDifferenceInMinutes = 0;
			// The value is in milliseconds despite the name. At minute 40 with a target of 30 the
			// delay is (60 - 10) minutes, or 3,000,000 ms. An equal minute gives 0 and runs at
			// once.
			if(iCurrentMinute > iTimezoneMinute)
			{
				lDifferenceInMinutes = (60-(iCurrentMinute-iTimezoneMinute))*60*1000;
			}
			else
			{
				// Seconds are ignored, so the first run falls within the target minute rather than
				// exactly at its start.
				lDifferenceInMinutes = (iTimezoneMinute-iCurrentMinute)*60*1000;
			}
			st_logger.debug("The difference in minutes between the minutes ahead of GMT and the current time is :-"+lDifferenceInMinutes+".");
			m_objGenerateReport = new GenerateReport();
			// Timer.schedule uses fixed-delay repetition, one hour after each previous run starts,
			// so late runs shift later runs.
			st_tmGenerateReports.schedule(m_objGenerateReport, lDifferenceInMinutes, 1000*60*60);
			st_logger.debug("The report generation Scheduler has been set.");
		}
		catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
		}
		st_logger.trace("Leaving the method");
	}
	
	/**
	 * This method returns an instance of the st_tmGenerateReports
	 * @return is the instance of the st_tmGenerateReports class variable
	 */
	public Timer getLocalTimerInstance()
	{
		return st_tmGenerateReports;
	}
	
	private static Timer st_tmGenerateReports = null;
	
	//it is an instance of the GenerateReport
	@SuppressWarnings("unused")
	private GenerateReport m_objGenerateReport;
	//log4j is used to log all the information related to this class.
	private static final Logger st_logger = LogManager.getLogger(SchedulerTimer.class);
	
}

/*
 * Holds one instant in both a Date and a Calendar, starting at the moment of construction, with
 * the Calendar fixed to the zone named Zulu. setD and the two shift methods change the Calendar
 * and then copy its time back into the Date, so the two stay in step. The shift methods rely on
 * the Calendar being lenient, so an out-of-range field rolls into the next unit. The field getters
 * read the Calendar in its zone, while the two string methods format the Date in GMT.
 */
package com.ibm.rcl.reporting.chargeback.rdfcreator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CBDate {
	private Date date =new Date(new Date().getTime());
	private Calendar calendar=new GregorianCalendar();

	public Date getD() {
		return date;
	}
	public void setD(Date date) {
		this.date = date;
		// Keeps the Calendar on the same instant, so the field getters and shift methods start
		// from the new value.
		calendar.setTime(date);
	}
	
	public CBDate()
	{
		calendar.setTimeZone(TimeZone.getTimeZone("Zulu"));
		calendar.setTime(date);
	}
	
	public void pushBackOneHour()
	{
		// Hour 0 minus one gives -1, which the lenient calendar turns into 23 on the previous day
		// when getTime runs.
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY)-1);
		date = calendar.getTime();
	}

	public void addASecond()
	{
		// Second 59 plus one gives 60, which rolls over to second 0 of the next minute.
		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND)+1);
		date = calendar.getTime();
	}

	/**
	 * Formats the stored instant, not the clock, as yyyy-MM-ddTHH:mm:ssZ in GMT.
	 */
	public String getStrDate()
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		fmt.setTimeZone(TimeZone.getTimeZone("gmt"));
		String yymmdd = fmt.format(date);
		
		fmt = new SimpleDateFormat("HH:mm:ss");
		fmt.setTimeZone(TimeZone.getTimeZone("gmt"));
		String timedd = fmt.format(date);
		return yymmdd+"T"+timedd+"Z";
	}
	
	/**
	 * Same shape as getStrDate but with hyphens between hour, minute and second, as
	 * yyyy-MM-ddTHH-mm-ssZ, built from the stored instant.
	 */
	public String getCurrentTimeHyphenated()
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		fmt.setTimeZone(TimeZone.getTimeZone("gmt"));
		String yymmdd = fmt.format(date);
		
		fmt = new SimpleDateFormat("HH-mm-ss");
		fmt.setTimeZone(TimeZone.getTimeZone("gmt"));
		String timedd = fmt.format(date);
		return yymmdd+"T"+timedd+"Z";

	}
	
	/**
	 * Returns month starting from 1 (Jan=1).
	 */
	public int getMonth()
	{
		return calendar.get(Calendar.MONTH)+1;
	}
	public int getyear()
	{
		return calendar.get(Calendar.YEAR);
	}
	
	public int getDay()
	{
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getMinute()
	{
		return calendar.get(Calendar.MINUTE);
	}
	public int getHour()
	{
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getSecond()
	{
		return calendar.get(Calendar.SECOND);
	}

	public long getTime() {
		return date.getTime();
	}


	
}

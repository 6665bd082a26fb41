package com.ibm.bpc.clientcore.util;

import com.ibm.icu.util.TimeZone;

import java.util.Locale;

/**
 * A timer with an id, a localized label, a locale and a time zone. Subclasses decide
 * whether its timestamp and its duration can be updated.
 */
public abstract class Timer {

	public static final String COPYRIGHT = "\n\n" + "(C) Copyright IBM Corporation 2009." + "\n\n"; //$NON-NLS-1$
	
	private String id = null;
    private String label = null;
    private Locale locale = Locale.getDefault();
    private TimeZone timeZone = null;
    
    protected boolean timeUpdateable = true;
    protected boolean durationUpdateable = true;
    
    
    public static final String DURATION_ZERO = "DURATION_ZERO";
    public static final String DURATION_INFINITE = "DURATION_INFINITE";
    /**
     * Empty, not null, until a timestamp is set.
     */
    protected String timestamp = "";
    
    /**
     * The label is looked up once, here, from labelKey in the given locale; an unknown key becomes
     * the label itself.
     */
    public Timer (String id, String labelKey,Locale locale, TimeZone timeZone) {
		this.id = id;
		this.label = LocaleUtils.getLocalizedString(labelKey, locale);
		this.locale = locale;
		this.timeZone = timeZone;
	}
    
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
    	
	public void setTimestamp(String timestamp) {
		this. timestamp = timestamp;
	}
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Returns <code>true</code> if it is possible to update the timestamp of this timer.
	 * 
	 * @return <code>true</code> if the timestamp of this timer can be updated.
	 */
	public boolean isTimeUpdateable() {
		return timeUpdateable;
	}

	public boolean isDurationUpdateable() {
		return durationUpdateable; 
	}
	
	/**
	 * Sets both flags from the subclass answers. getTimestamp is called only when the timestamp is
	 * updateable, and its result is dropped.
	 */
	protected void initializeAvailableActions() {
		if (isTimerTimestampUpdateable()) {
			timeUpdateable = true;
			getTimestamp();		
		} else {
			timeUpdateable = false;
		}
		durationUpdateable = isTimerDurationUpdateable();
	}
	
	
	/**
	 * True when either the timestamp or the duration can change.
	 */
	protected boolean isTimerUpdateable() {
		return isTimerDurationUpdateable() || isTimerTimestampUpdateable();
	}
	
	protected abstract boolean isTimerTimestampUpdateable();
	
	protected abstract boolean isTimerDurationUpdateable();
	
	public abstract String getTimestamp();

	public Locale getLocale() {
		return locale;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}
}

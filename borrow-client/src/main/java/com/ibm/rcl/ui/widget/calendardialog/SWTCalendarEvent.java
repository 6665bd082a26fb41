/*
 * Typed SWT event for calendar changes that carries the selected date in its data field.
 */
package com.ibm.rcl.ui.widget.calendardialog;

import com.ibm.icu.util.Calendar;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

public class SWTCalendarEvent extends TypedEvent {
	
	
	public SWTCalendarEvent(Event e) {
		super(e);
	}
	
	public Calendar getCalendar() {
		// Casts data to an ICU Calendar, so any other non-null data type throws
		// ClassCastException.
		return (Calendar) data;
	}

	
}

/*
 * Callback for objects that want to be notified when a calendar's date changes.
 */
package com.ibm.rcl.ui.widget.calendardialog;

import org.eclipse.swt.internal.SWTEventListener;

public interface SWTCalendarListener extends SWTEventListener {
	
	void dateChanged(SWTCalendarEvent e);
	
}

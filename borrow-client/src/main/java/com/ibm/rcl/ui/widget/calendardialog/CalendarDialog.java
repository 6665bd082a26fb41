/*
 * Shows an SWT calendar widget in a JFace dialog. setDate stores a date in the calendar field, and
 * the widget is set from that field when the dialog area is built. okPressed builds the chosen day
 * from the widget's year, month and day. With no listeners it copies that day into the calendar
 * field and closes. Otherwise it wraps the day in an SWTCalendarEvent for each listener and leaves
 * the dialog open.
 */
package com.ibm.rcl.ui.widget.calendardialog;

import com.ibm.icu.util.Calendar;
import com.ibm.rcl.l10n.Messages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog with a month calendar to choose a date. OK, or a double click on a day, hands the chosen
 * day (at midnight) to the SWTCalendarListeners, which close the dialog once they accept it; with
 * no listener the dialog closes itself. The chosen date stays readable after the dialog closed.
 */
public class CalendarDialog extends Dialog {

	/**
	 * Starts at the current time. When listeners are registered, okPressed never writes here, so
	 * getCalendar then returns the date from setDate, or the time the dialog was created.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private final List<SWTCalendarListener> dateChangedListeners = new ArrayList<SWTCalendarListener>();
	private DateTime calendarWidget;

	public CalendarDialog(Shell parent) {
		super(parent);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("RETURNDATECHOOSERTITLE")); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		calendarWidget = new DateTime(area, SWT.CALENDAR | SWT.BORDER);
		// A setDate call made before the widget exists only stores the date, so the stored date is
		// pushed into the widget here.
		showDate();
		calendarWidget.addSelectionListener(new SelectionAdapter() {
			// A double click or Enter on a day counts as pressing OK.
			public void widgetDefaultSelected(SelectionEvent e) {
				okPressed();
			}
		});
		return area;
	}

	protected void okPressed() {
		// The return code is set before the listeners run, so a listener that closes the dialog
		// makes open() return OK.
		setReturnCode(OK);
		if (dateChangedListeners.isEmpty()) {
			calendar.setTime(getChosenDay().getTime());
			close();
			return;
		}
		Event event = new Event();
		event.widget = calendarWidget;
		event.display = calendarWidget.getDisplay();
		event.data = getChosenDay();
		SWTCalendarEvent dateChangedEvent = new SWTCalendarEvent(event);
		// The loop runs over a copy, so a listener may remove itself during dateChanged without
		// breaking the iteration.
		for (SWTCalendarListener listener : new ArrayList<SWTCalendarListener>(dateChangedListeners)) {
			listener.dateChanged(dateChangedEvent);
		}
	}

	protected void cancelPressed() {
		setReturnCode(CANCEL);
		close();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("OK"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("CANCEL"), false); //$NON-NLS-1$
	}

	private Calendar getChosenDay() {
		Calendar chosenDay = Calendar.getInstance();
		// clear() drops the time of day, so the result is midnight. DateTime months count from 0
		// like Calendar's, so 15 March becomes set(year, 2, 15).
		chosenDay.clear();
		chosenDay.set(calendarWidget.getYear(), calendarWidget.getMonth(), calendarWidget.getDay());
		return chosenDay;
	}

	private void showDate() {
		// The widget is null before createDialogArea and disposed after close. In both cases only
		// the field changes.
		if (calendarWidget != null && !calendarWidget.isDisposed()) {
			calendarWidget.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
	}

	public void setDate(Date date) {
		calendar.setTime(date);
		showDate();
	}

	/**
	 * This is the live field, not a copy, so a caller's changes alter what the dialog shows next.
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	public void addDateChangedListener(SWTCalendarListener listener) {
		dateChangedListeners.add(listener);
	}

	public void removeDateChangedListener(SWTCalendarListener listener) {
		dateChangedListeners.remove(listener);
	}
}

/*
 * Drives the borrow view on a plain shell. Before each test, "Example Test Runner" is selected in
 * the first table. Each test registers handlers for dialogs that have not opened yet and then
 * clicks Borrow. The click blocks inside the dialog's event loop, and the handlers run from timers
 * inside that loop. A nested handler is registered before the click that opens the next dialog.
 */
package com.ibm.rcl.application;

import static com.ibm.rcl.application.BorrowTestPlatform.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.icu.util.Calendar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BorrowTest {

	private Display display;
	private Shell shell;
	private Table borrowable;

	@BeforeEach
	void openView() throws Exception {
		display = start();
		shell = new Shell(display);
		shell.setSize(800, 600);
		BorrowTestPlatform.openView(shell);
		borrowable = tables(shell).get(0);
		borrowable.setSelection(column(borrowable, 0).indexOf("Example Test Runner"));
		// setSelection sends no Selection event, so the event is sent by hand for the view to see
		// the chosen row.
		borrowable.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Only moves the widget to today plus daysFromToday, where -1 is yesterday. The dialog reads
	 * the widget only when OK is pressed.
	 */
	private static void choose(Shell calendarDialog, int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		DateTime calendar = dateTime(calendarDialog);
		calendar.setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	private static DateTime dateTime(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof DateTime) {
				return (DateTime) child;
			}
			// Depth first: the first DateTime found in the subtree is returned, and the subtree is
			// searched again to fetch it.
			if (child instanceof Composite && dateTime((Composite) child) != null) {
				return dateTime((Composite) child);
			}
		}
		return null;
	}

	@Test
	void borrowUntilAChosenDateEndsInTheLicenceServersRefusal() {
		List<String> summary = new ArrayList<String>();
		whenDialogOpens(display, calendarDialog -> {
			choose(calendarDialog, 7);
			// Registered before OK is clicked, because the summary dialog opens and is closed
			// during that click.
			whenDialogOpens(display, summaryDialog -> {
				Table results = tables(summaryDialog).get(0);
				summary.addAll(column(results, 0));
				summary.addAll(column(results, 1));
				click(button(summaryDialog, "OK"));
			});
			click(button(calendarDialog, "OK"));
		});
		click(button(shell, "Borrow"));

		// Column 0 and then column 1 of the single result row: the product, followed by the
		// server's message.
		assertEquals(List.of("Example Test Runner", "The license server does not support borrowing"), summary);
		// The borrow was refused, so the second, borrowed table stays empty and the product stays
		// in the first table.
		assertEquals(0, tables(shell).get(1).getItemCount());
		assertTrue(column(borrowable, 0).contains("Example Test Runner"));
	}

	@Test
	void aDateBeforeTodayIsRefusedAndTheCalendarStaysOpen() {
		List<String> refusal = new ArrayList<String>();
		boolean[] calendarStillOpen = new boolean[1];
		whenDialogOpens(display, calendarDialog -> {
			choose(calendarDialog, -1);
			whenMessageBoxOpens(display, box -> refusal.add(box.getMessage()));
			click(button(calendarDialog, "OK"));
			// Read right after OK returns. By then the refusal box has been closed by Escape
			// inside the click. Cancel then closes the calendar so the Borrow click can return.
			calendarStillOpen[0] = !calendarDialog.isDisposed();
			click(button(calendarDialog, "Cancel"));
		});
		click(button(shell, "Borrow"));

		assertEquals(List.of("The return date cannot be before today. Choose today or a later date."), refusal);
		assertTrue(calendarStillOpen[0]);
	}
}

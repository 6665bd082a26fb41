/*
 * Checks that opening the borrow view with no reachable licence server shows a message box with a
 * fixed title and text, and leaves the first table empty.
 */
package com.ibm.rcl.application;

import static com.ibm.rcl.application.BorrowTestPlatform.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Run by its own Surefire execution, whose RCL_LICENSE_FILE names no file: the licence server
 * stand-in then can't be reached.
 */
class StartupErrorTest {

	@Test
	void anUnreachableLicenceServerIsReportedAndNothingIsListed() throws Exception {
		Display display = start();
		Shell shell = new Shell(display);
		shell.setSize(800, 600);
		List<String> report = new ArrayList<String>();
		// Registered before openView because the box may appear while the view opens. The title is
		// added first and the message second, which is the order the assertion expects.
		whenMessageBoxOpens(display, box -> {
			report.add(box.getText());
			report.add(box.getMessage());
		});
		BorrowTestPlatform.openView(shell);
		// Events are dispatched until the report has content or 10000 ms pass. When no event is
		// queued, sleep() blocks until one arrives. On timeout the list stays empty and the
		// assertion fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (report.isEmpty() && System.currentTimeMillis() < deadline) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		assertEquals(List.of("No borrowable licenses", "No license server can be reached."), report);
		assertEquals(0, tables(shell).get(0).getItemCount());
		shell.dispose();
	}
}

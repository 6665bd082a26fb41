/*
 * Checks the Return button and the sorting of the borrowed table. Before each test the controller
 * is started, three features are marked borrowed with expiry dates, each product gets its explicit
 * date, and the view opens on a new shell. After each test the marks and explicit dates are undone
 * on the shared Model and ExplicitDateStoreHandler instances, so each test begins from the same
 * state. Dialogs are handled through timers registered before the click that opens them.
 */
package com.ibm.rcl.application;

import static com.ibm.rcl.application.BorrowTestPlatform.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.rcl.client.admin.core.Controller;
import com.ibm.rcl.client.admin.core.Feature;
import com.ibm.rcl.client.admin.core.Model;
import com.ibm.rcl.client.admin.core.util.ExplicitDateStoreHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The licence server stand-in lends nothing, so the product is taken as borrowed earlier through
 * this client: its features borrowed until a date, and that date stored as its explicit date.
 */
class ReturnTest {

	/** feature, the product it makes borrowed, the date it is borrowed until */
	private static final String[][] BORROWED = { { "ex_model_designer", "Example Model Designer", "31-Dec-2099" },
			{ "ex_model_simulator", "Example Model Designer", "31-Dec-2099" },
			{ "ex_test_runner", "Example Test Runner", "15-Jan-2099" } };

	private Display display;
	private Shell shell;

	@BeforeEach
	void openViewWithABorrowedProduct() throws Exception {
		display = start();
		try {
			// An exception during startup fails the test with that exception as its cause.
			Controller.getInstance().startup();
		} catch (Exception e) {
			fail(e);
		}
		// Two of the features belong to "Example Model Designer", so the borrowed table shows two
		// rows, not three.
		for (String[] borrowed : BORROWED) {
			Feature feature = Model.getInstance().getFeaturesMasterList().getFeature(borrowed[0]);
			feature.setBorrowed(true);
			feature.setExpiryDate(borrowed[2]);
			ExplicitDateStoreHandler.getExplicitDateStoreHandler().addExplicitDateForProduct(borrowed[1], borrowed[2]);
		}
		shell = new Shell(display);
		shell.setSize(800, 600);
		BorrowTestPlatform.openView(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
		// This undoes each step of the setup, and it runs after failing tests too.
		for (String[] borrowed : BORROWED) {
			Model.getInstance().getFeaturesMasterList().getFeature(borrowed[0]).setBorrowed(false);
			ExplicitDateStoreHandler.getExplicitDateStoreHandler().removeExplicitDateForProduct(borrowed[1]);
		}
	}

	@Test
	void returnAsksFirstUnlessToldNotToAndShowsTheRefusal() {
		// The second table of the view lists the borrowed products: column 0 holds the product and
		// column 1 the date it is borrowed until.
		Table borrowed = tables(shell).get(1);
		assertEquals(List.of("Example Model Designer", "Example Test Runner"), column(borrowed, 0));
		assertEquals(List.of("31-Dec-2099", "15-Jan-2099"), column(borrowed, 1));
		borrowed.setSelection(0);
		// setSelection sends no event, so Selection is sent so the view notices the chosen row.
		borrowed.notifyListeners(SWT.Selection, new Event());

		List<String> dialogs = new ArrayList<String>();
		List<String> summary = new ArrayList<String>();
		whenDialogOpens(display, confirm -> {
			dialogs.add(confirm.getText());
			// The check box is ticked before Yes is clicked, so that choice applies to the next
			// return.
			button(confirm, "Do not show this again").setSelection(true);
			whenDialogOpens(display, summaryDialog -> {
				dialogs.add(summaryDialog.getText());
				summary.addAll(column(tables(summaryDialog).get(0), 1));
				click(button(summaryDialog, "OK"));
			});
			// Clicking Yes opens the summary dialog, which is why its handler was registered just
			// before.
			click(button(confirm, "Yes"));
		});
		click(button(shell, "Return"));
		assertEquals(List.of("Return licenses", "Operation summary"), dialogs);
		assertEquals(List.of("The license server does not support borrowing"), summary);
		// The return was refused, so both rows are still listed.
		assertEquals(List.of("Example Model Designer", "Example Test Runner"), column(tables(shell).get(1), 0));

		// told not to ask again: the next return goes straight to the summary
		dialogs.clear();
		tables(shell).get(1).setSelection(0);
		whenDialogOpens(display, summaryDialog -> {
			dialogs.add(summaryDialog.getText());
			click(button(summaryDialog, "OK"));
		});
		click(button(shell, "Return"));
		assertEquals(List.of("Operation summary"), dialogs);
	}

	@Test
	void aClickOnAColumnHeaderOfTheBorrowedTableSortsByThatColumnAndKeepsTheSelection() {
		Table borrowed = tables(shell).get(1);
		borrowed.setSelection(1);
		// The first click on the date column sorts it descending, 31-Dec-2099 before 15-Jan-2099.
		// The selection follows "Example Test Runner" and not the row index, so it stays at index
		// 1.
		borrowed.getColumn(1).notifyListeners(SWT.Selection, new Event());

		assertEquals(List.of("31-Dec-2099", "15-Jan-2099"), column(borrowed, 1));
		assertEquals(SWT.DOWN, borrowed.getSortDirection());
		assertEquals("Example Test Runner", borrowed.getSelection()[0].getText(0));
		// A second click reverses the order to ascending, and the selected row moves to index 0.
		borrowed.getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("15-Jan-2099", "31-Dec-2099"), column(borrowed, 1));
		assertEquals("Example Test Runner", borrowed.getSelection()[0].getText(0));
	}
}

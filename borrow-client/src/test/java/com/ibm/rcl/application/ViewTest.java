/*
 * Drives the borrow view in a new 800x600 shell for each test, and disposes the shell afterwards.
 * The tests cover three behaviours: the product table lists four products, the Details button
 * opens a dialog with the selected product's features, and a click on the column header reverses
 * the sort. Tables and buttons are found through the BorrowTestPlatform helpers.
 */
package com.ibm.rcl.application;

import static com.ibm.rcl.application.BorrowTestPlatform.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ViewTest {

	private Display display;
	private Shell shell;

	/**
	 * Runs before every test, so no test sees a selection or sort order left by another.
	 */
	@BeforeEach
	void openView() throws Exception {
		display = start();
		shell = new Shell(display);
		shell.setSize(800, 600);
		BorrowTestPlatform.openView(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void listsTheProductsWhoseFeaturesTheLicenceServerLends() {
		// The first table holds product names in ascending order at the start, and the second
		// table starts empty.
		List<Table> tables = tables(shell);
		assertEquals(Arrays.asList("Example Change Tracker", "Example Model Designer", "Example Requirements Editor",
				"Example Test Runner"), column(tables.get(0), 0));
		assertEquals(0, tables.get(1).getItemCount());
	}

	@Test
	void detailsListTheFeaturesOfTheSelectedProduct() {
		Table borrowable = tables(shell).get(0);
		// In SWT, setSelection sends no event, so the Selection event is fired by hand for the
		// view's listener to see the chosen product.
		borrowable.setSelection(column(borrowable, 0).indexOf("Example Model Designer"));
		borrowable.notifyListeners(SWT.Selection, new Event());
		List<String> features = new ArrayList<String>();
		// Registered before the Details click, because that click opens the dialog. The callback
		// reads the feature names from the dialog's first table, then clicks OK to close it.
		whenDialogOpens(display, details -> {
			features.addAll(column(tables(details).get(0), 0));
			click(button(details, "OK"));
		});
		click(button(shell, "Details"));

		assertEquals(Arrays.asList("Model designer", "Model simulator"), features);
	}

	@Test
	void aClickOnTheColumnHeaderTurnsTheSortOrder() {
		Table borrowable = tables(shell).get(0);
		List<String> ascending = column(borrowable, 0);
		// Clicking the header of an ascending column turns it descending and sets the sort
		// direction to SWT.DOWN. The second click below turns it back.
		borrowable.getColumn(0).notifyListeners(SWT.Selection, new Event());

		List<String> descending = new ArrayList<String>(ascending);
		Collections.reverse(descending);
		assertEquals(descending, column(borrowable, 0));
		assertEquals(SWT.DOWN, borrowable.getSortDirection());
		borrowable.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(ascending, column(borrowable, 0));
	}
}

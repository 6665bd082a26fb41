/*
 * Edits the managed licence server list through the dialog twice and checks Servers.xml in the
 * test home after each pass. The edit helper queues the given steps, followed by an Ok click, to
 * run when the dialog opens, then creates the dialog on a throw-away parent shell. The first pass
 * adds a server, types its name, host and port, and moves it up. The second pass moves it down and
 * removes it, leaving LocalServer alone at index 0.
 */
package com.ibm.rcl.application.licenseServer;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.rcl.application.BorrowTestPlatform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class ManagedLicenseServerDialogTest {

	/**
	 * Collects Text widgets depth-first through nested composites, in child order. The test takes
	 * indexes 0, 1 and 2 as the name, host and port fields.
	 */
	private static List<Text> texts(Composite parent) {
		List<Text> texts = new ArrayList<Text>();
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) {
				texts.add((Text) child);
			} else if (child instanceof Composite) {
				texts.addAll(texts((Composite) child));
			}
		}
		return texts;
	}

	/**
	 * In SWT, setSelection sends no event, so Selection is fired by hand for the dialog's listener
	 * to load the chosen row.
	 */
	private static void select(Table servers, int index) {
		servers.setSelection(index);
		servers.notifyListeners(SWT.Selection, new Event());
	}

	private static void edit(Display display, Consumer<Shell> steps) {
		Shell parent = new Shell(display);
		BorrowTestPlatform.whenDialogOpens(display, dialog -> {
			steps.accept(dialog);
			BorrowTestPlatform.click(BorrowTestPlatform.button(dialog, "Ok"));
		});
		new ManagedLicenseServerDialog(parent).create();
		parent.dispose();
	}

	@Test
	void addEditMoveAndRemoveServersWrittenToServersXml() throws Exception {
		Display display = BorrowTestPlatform.start();
		Path serversXml = BorrowTestPlatform.home.resolve("Servers.xml");

		edit(display, dialog -> {
			Table servers = BorrowTestPlatform.tables(dialog).get(0);
			BorrowTestPlatform.click(BorrowTestPlatform.button(dialog, "Add"));
			// The added row is at index 1, below LocalServer, so it is selected before its fields
			// are typed.
			select(servers, 1);
			List<Text> fields = texts(dialog);
			fields.get(0).setText("Backup");
			fields.get(1).setText("backup.example");
			fields.get(2).setText("27001");
			BorrowTestPlatform.click(BorrowTestPlatform.button(dialog, "Up"));
		});
		String written = Files.readString(serversXml);
		// Up moved Backup above LocalServer, so Backup comes first in the file and is written with
		// index 0.
		assertTrue(written.indexOf("name=\"Backup\"") < written.indexOf("name=\"LocalServer\""), written);
		assertTrue(written.contains("host=\"backup.example\" index=\"0\" name=\"Backup\" port=\"27001\""), written);

		edit(display, dialog -> {
			Table servers = BorrowTestPlatform.tables(dialog).get(0);
			assertEquals("Backup", servers.getItem(0).getText());
			select(servers, 0);
			BorrowTestPlatform.click(BorrowTestPlatform.button(dialog, "Down"));
			assertEquals("Backup", servers.getItem(1).getText());
			// After Down, Backup is row 1. Removing it leaves LocalServer, renumbered to index 0.
			select(servers, 1);
			BorrowTestPlatform.click(BorrowTestPlatform.button(dialog, "Remove"));
		});
		written = Files.readString(serversXml);
		assertFalse(written.contains("Backup"), written);
		assertTrue(written.contains("host=\"localhost\" index=\"0\" name=\"LocalServer\" port=\"27000\""), written);
	}
}

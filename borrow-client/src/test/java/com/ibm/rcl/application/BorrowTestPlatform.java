package com.ibm.rcl.application;

import com.ibm.icu.util.ULocale;
import com.ibm.rcl.client.admin.core.Controller;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewSite;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.service.prefs.Preferences;

/**
 * The host of the borrow client in the tests: an Equinox framework that the client's classes,
 * loaded from the class path, take as their bundle's, with the extension registry running on it,
 * and one SWT display. A fresh folder under target stands for the install and home location: it
 * holds a copy of the product's Servers.xml and an empty ExplicitDateStore.properties.
 */
public final class BorrowTestPlatform {

	private static Framework framework;
	public static Path home;

	/** Hands the framework's system bundle to FrameworkUtil for the client's classes. */
	public static final class BundleOfClientClasses implements FrameworkUtilHelper {
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			if (framework == null || !classFromBundle.getName().startsWith("com.ibm.rcl.")) {
				return Optional.empty();
			}
			return Optional.of(framework);
		}
	}

	public static synchronized Display start() throws Exception {
		if (framework == null) {
			home = Files.createTempDirectory(Paths.get("target"), "home").toAbsolutePath();
			Files.copy(Paths.get("src/product/Servers.xml"), home.resolve("Servers.xml"));
			Files.createFile(home.resolve("ExplicitDateStore.properties"));
			System.setProperty("osgi.install.area", home.toUri().toString());
			// read as the value less its first six characters ("file:/")
			System.setProperty("eclipse.home.location", "file://" + home + File.separator);
			ULocale.setDefault(ULocale.ENGLISH);

			Map<String, String> config = new HashMap<String, String>();
			config.put("osgi.configuration.area", home.resolve("configuration").toUri().toString());
			config.put("org.osgi.framework.storage.clean", "onFirstInit");
			framework = new org.eclipse.osgi.launch.EquinoxFactory().newFramework(config);
			framework.start();
			BundleContext context = framework.getBundleContext();
			// the bundles the core's manifest needs, so its extension point is read
			for (Class<?> inBundle : new Class<?>[] { Platform.class, RegistryFactory.class, IAdaptable.class,
					Job.class, IEclipsePreferences.class, Preferences.class, IContentTypeManager.class,
					IApplication.class, ULocale.class, Logger.class, Controller.class }) {
				context.installBundle("reference:" + inBundle.getProtectionDomain().getCodeSource().getLocation());
			}
			framework.adapt(FrameworkWiring.class).resolveBundles(null);
			new org.eclipse.core.internal.registry.osgi.Activator().start(context);
		}
		return Display.getDefault();
	}

	/** A view of the client on a new shell, with a site giving that shell. */
	public static View openView(Shell shell) throws Exception {
		View view = new View();
		view.init((IViewSite) Proxy.newProxyInstance(View.class.getClassLoader(), new Class<?>[] { IViewSite.class },
				(proxy, method, args) -> method.getName().equals("getShell") ? shell : null));
		view.createPartControl(shell);
		shell.open();
		return view;
	}

	/** Runs the action on the next dialog shell that opens while the caller blocks in its loop. */
	public static void whenDialogOpens(Display display, Consumer<Shell> action) {
		Shell[] before = display.getShells();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && !java.util.Arrays.asList(before).contains(shell)) {
						action.accept(shell);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Hands the next message box that opens to the action, then closes it with the Escape key (a
	 * native dialog: the display knows it as its modal dialog).
	 */
	public static void whenMessageBoxOpens(Display display, Consumer<MessageBox> action) {
		display.timerExec(100, new Runnable() {
			boolean seen;

			public void run() {
				Object modal = modalDialog(display);
				if (modal instanceof MessageBox) {
					if (!seen) {
						seen = true;
						action.accept((MessageBox) modal);
					}
					for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
						Event key = new Event();
						key.type = type;
						key.keyCode = SWT.ESC;
						display.post(key);
					}
				}
				if (!seen || modal != null) {
					display.timerExec(200, this);
				}
			}
		});
	}

	private static Object modalDialog(Display display) {
		try {
			Method getModalDialog = Display.class.getDeclaredMethod("getModalDialog");
			getModalDialog.setAccessible(true);
			return getModalDialog.invoke(display);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first button, depth first, whose text starts with the given text. */
	public static Button button(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && ((Button) child).getText().startsWith(text)) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = button((Composite) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The tables under the parent, depth first. */
	public static List<Table> tables(Composite parent) {
		List<Table> tables = new ArrayList<Table>();
		for (Control child : parent.getChildren()) {
			if (child instanceof Table) {
				tables.add((Table) child);
			} else if (child instanceof Composite) {
				tables.addAll(tables((Composite) child));
			}
		}
		return tables;
	}

	public static List<String> column(Table table, int index) {
		List<String> texts = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			texts.add(item.getText(index));
		}
		return texts;
	}
}

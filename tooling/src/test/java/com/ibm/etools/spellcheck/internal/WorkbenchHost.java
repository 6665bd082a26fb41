package com.ibm.etools.spellcheck.internal;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.lang.reflect.Proxy;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The IDE host of the spell checker in the tests: an Equinox framework in the test JVM whose bundles
 * are the platform jars of the class path (each class is loaded once, from the class path, so the
 * test and the workbench share PlatformUI), the spell checker's plug-in from src/plugins, and a
 * running workbench on its own UI thread.
 */
final class WorkbenchHost {
	private static final List<String> PLATFORM = Arrays.asList("org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.equinox.event", "org.eclipse.core.runtime", "org.eclipse.equinox.registry",
			"org.eclipse.equinox.preferences", "org.eclipse.equinox.app", "org.eclipse.core.jobs",
			"org.eclipse.core.contenttype", "org.eclipse.core.expressions", "org.eclipse.core.commands",
			"org.eclipse.core.databinding", "org.eclipse.core.databinding.observable",
			"org.eclipse.core.databinding.property", "org.eclipse.help", "org.eclipse.swt", "org.eclipse.jface",
			"org.eclipse.jface.databinding", "org.eclipse.ui", "org.eclipse.ui.workbench", "org.eclipse.urischeme",
			"org.eclipse.emf.common", "org.eclipse.emf.ecore", "org.eclipse.emf.ecore.change",
			"org.eclipse.emf.ecore.xmi", "org.apache.commons.commons-io", "com.sun.jna", "com.sun.jna.platform",
			"com.ibm.icu", "jakarta.annotation-api", "jakarta.inject.jakarta.inject-api");

	private static Framework framework;
	private static Bundle spellCheck;
	static Display display;

	/** Hands each class its bundle: the one installed from its jar, or the spell checker's. */
	public static final class BundleOfClass implements FrameworkUtilHelper {
		public Optional<Bundle> getBundle(Class<?> type) {
			if (framework == null)
				return Optional.empty();
			if (type.getName().startsWith("com.ibm.etools.spellcheck."))
				return Optional.ofNullable(spellCheck);
			CodeSource source = type.getProtectionDomain().getCodeSource();
			return source == null ? Optional.empty()
					: Optional.ofNullable(framework.getBundleContext().getBundle("reference:" + source.getLocation()));
		}
	}

	static synchronized Display start() throws Exception {
		if (display != null)
			return display;
		Path target = Paths.get(WorkbenchHost.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		Path home = Files.createTempDirectory(target, "ide");
		Map<String, String> config = new HashMap<String, String>();
		config.put("osgi.configuration.area", home.resolve("configuration").toUri().toString());
		config.put("osgi.instance.area", home.resolve("workspace").toUri().toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("org.osgi.framework.bootdelegation", "*");
		config.put("osgi.parentClassloader", "app");
		framework = new org.eclipse.osgi.launch.EquinoxFactory().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();

		List<Bundle> bundles = new ArrayList<Bundle>();
		Enumeration<URL> manifests = WorkbenchHost.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
		while (manifests.hasMoreElements()) {
			URL manifest = manifests.nextElement();
			String name;
			try (InputStream in = manifest.openStream()) {
				name = new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName");
			}
			name = name == null ? null : name.split(";")[0].trim();
			if (name != null && (PLATFORM.contains(name) || name.startsWith("org.eclipse.e4.")
					|| name.startsWith("org.osgi.") || name.startsWith("org.eclipse.swt."))) {
				String jar = manifest.toString().replaceFirst("^jar:", "").replaceFirst("!/META-INF/MANIFEST.MF$", "");
				bundles.add(context.installBundle("reference:" + jar));
			}
		}
		// the two plain jars the CSS engine and the model's XPath require as bundles (their classes
		// come from the class path)
		String batik = ";version=\"1.17.0\",org.apache.batik.";
		bundles.add(context.installBundle("reference:" + manifestOnly(home, "org.apache.batik.css", "1.17.0",
				"org.apache.batik.css.dom" + batik + "css.engine" + batik + "css.engine.sac" + batik
						+ "css.engine.value" + batik + "css.engine.value.css2" + batik + "css.engine.value.svg"
						+ batik + "css.engine.value.svg12" + batik + "css.parser" + batik + "util" + batik
						+ "constants" + batik + "i18n;version=\"1.17.0\",org.w3c.css.sac;version=\"1.3.0\","
						+ "org.w3c.css.sac.helpers;version=\"1.3.0\",org.w3c.dom.svg;version=\"1.1.0\","
						+ "org.w3c.dom.smil;version=\"1.0.0\"")));
		bundles.add(context.installBundle("reference:" + manifestOnly(home, "org.apache.commons.jxpath", "1.3.0",
				"org.apache.commons.jxpath,org.apache.commons.jxpath.ri,org.apache.commons.jxpath.ri.model")));
		spellCheck = context.installBundle("reference:" + Paths.get("src/plugins/com.ibm.etools.spellcheck").toAbsolutePath().toUri());
		bundles.add(spellCheck);
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		// classes come from the class path, so no lazy bundle starts on its own: each is started
		// here, but org.eclipse.ui, whose activator shares a package with org.eclipse.ui.workbench
		// under another signer and so cannot load from one class path; its one task, handing the
		// workbench the API preference store, is done here
		for (Bundle bundle : bundles) {
			if (bundle.getHeaders().get("Fragment-Host") == null && !"org.eclipse.ui".equals(bundle.getSymbolicName()))
				bundle.start(Bundle.START_TRANSIENT);
		}
		ScopedPreferenceStore uiPreferences = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.ui");
		PrefUtil.setUICallback(new PrefUtil.ICallback() {
			public IPreferenceStore getPreferenceStore() {
				return uiPreferences;
			}

			public void savePreferences() {
			}
		});

		// the application container's part: the context of the running application, with no arguments
		context.registerService(IApplicationContext.class, (IApplicationContext) Proxy.newProxyInstance(
				WorkbenchHost.class.getClassLoader(), new Class<?>[] { IApplicationContext.class },
				(proxy, method, args) -> method.getName().equals("getArguments")
						? Collections.singletonMap(IApplicationContext.APPLICATION_ARGS, new String[0])
						: null), null);

		CountDownLatch started = new CountDownLatch(1);
		Thread ui = new Thread(() -> {
			display = PlatformUI.createDisplay();
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return null;
				}

				public void postStartup() {
					started.countDown();
				}
			});
		}, "workbench");
		ui.setDaemon(true);
		ui.start();
		if (!started.await(60, TimeUnit.SECONDS))
			throw new IllegalStateException("the workbench did not start");
		return display;
	}

	static Bundle spellCheckBundle() {
		return spellCheck;
	}

	private static URL manifestOnly(Path home, String name, String version, String exports) throws Exception {
		Path dir = home.resolve(name);
		Files.createDirectories(dir.resolve("META-INF"));
		Files.write(dir.resolve("META-INF/MANIFEST.MF"), ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: " + name + "\nBundle-Version: " + version + "\nExport-Package: " + exports + "\n")
				.getBytes("UTF-8"));
		return dir.toUri().toURL();
	}
}

/* Stand-in for the installer agent (the host program), which can't be had here. It does the host's
 * part for the prerequisite checks of the installer: it builds an evaluation context that adapts to the
 * agent (checking prerequisites or not) and to its jobs (install, uninstall, modify, rollback or
 * update of an offering with an id, in a profile with an install location), loads each check by
 * class name as the agent does from an offering's metadata, calls its evaluate and prints the status. */
package stubs.cic;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

public class InstallerAgent {

	public static final String TOMCAT_CHECK = "com.ibm.rcl.install.server.admin.prereq.tomcat.stop.CheckTomcatStatus";
	public static final String IMACTION_CHECK = "com.ibm.rcl.rlks.im.check.imaction.RunForCurrentIMAction";
	public static final String ROOT_CHECK = "com.ibm.rcl.rlks.im.prereq.rootuser.CheckForRootUser";
	public static final String PRIOR813_CHECK = "com.ibm.rcl.rlks.im.prereq.uninstall.rlksprior813.UninstallRLKSPrior813";

	/** The context the agent hands to a selection expression: it adapts to the agent and its jobs. */
	public static class Context implements ISelectionExpression.EvaluationContext, IAdaptable {
		private final IAgent agent;
		private final IAgentJob[] jobs;

		public Context(boolean checkingPrerequisites, IAgentJob... jobs) {
			this.agent = () -> checkingPrerequisites;
			this.jobs = jobs;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			if (adapter == IAgent.class)
				return adapter.cast(agent);
			if (adapter == IAgentJob[].class)
				return adapter.cast(jobs);
			if (adapter == IAgentJob.class)
				return adapter.cast(jobs.length == 0 ? null : jobs[0]);
			return null;
		}
	}

	/** A job of kind install, uninstall, modify, rollback or update; a null offering id gives a job without an offering. */
	public static class Job implements IAgentJob {
		private final String kind;
		private final IOffering offering;
		private final IProfile profile;

		public Job(String kind, String offeringId, String installLocation) {
			this.kind = kind;
			this.offering = offeringId == null ? null : () -> () -> offeringId;
			this.profile = () -> installLocation;
		}

		public IOffering getOffering() { return offering; }
		public IProfile getAssociatedProfile() { return profile; }
		public boolean isInstall() { return kind.equals("install"); }
		public boolean isUninstall() { return kind.equals("uninstall"); }
		public boolean isModify() { return kind.equals("modify"); }
		public boolean isRollback() { return kind.equals("rollback"); }
		public boolean isUpdate() { return kind.equals("update"); }
	}

	public static IStatus evaluate(String check, Context context) throws ReflectiveOperationException {
		ISelectionExpression expression = (ISelectionExpression) Class.forName(check).getDeclaredConstructor().newInstance();
		return expression.evaluate(context);
	}

	/** A new install location whose server/tomcat/conf/server.xml holds the given text; it is removed when the JVM exits. */
	public static String installLocation(String serverXml) throws IOException {
		File dir = Files.createTempDirectory("im-install").toFile();
		new File(dir, "server/tomcat/conf").mkdirs();
		for (String path : new String[] { "", "server", "server/tomcat", "server/tomcat/conf", "server/tomcat/conf/server.xml" })
			new File(dir, path).deleteOnExit(); // deleted in reverse order: the file first
		Files.writeString(new File(dir, "server/tomcat/conf/server.xml").toPath(), serverXml);
		return dir.getPath();
	}

	/** A server.xml whose Catalina service has an HTTP/1.1 connector on the given port. */
	public static String serverXml(int port) {
		return "<Server port=\"-1\">\n  <Service name=\"Catalina\">\n    <Connector port=\"" + port
				+ "\" protocol=\"HTTP/1.1\"/>\n  </Service>\n</Server>\n";
	}

	private static void print(String check, String label, Context context) throws ReflectiveOperationException {
		IStatus status = evaluate(check, context);
		String severity = status.isOK() ? "OK" : status.getSeverity() == IStatus.CANCEL ? "CANCEL"
				: status.getSeverity() == IStatus.ERROR ? "ERROR" : status.getSeverity() == IStatus.WARNING ? "WARNING" : "INFO";
		String message = status.isOK() || status.getSeverity() == IStatus.CANCEL ? "" : " " + status.getMessage();
		System.out.printf("%-22s %-50s %s%s%n", check.substring(check.lastIndexOf('.') + 1), label, severity, message);
	}

	public static void main(String[] args) throws Exception {
		String offering = "an.offering";
		String checkedOffering = (String) Class.forName(IMACTION_CHECK).getField("RLKS_OFFERING_ID").get(null);
		int closedPort;
		try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("localhost"))) {
			closedPort = closed.getLocalPort();
		}
		String stopped = installLocation(serverXml(closedPort));
		String broken = installLocation("<Server><Service name=\"Catalina\">");
		try (ServerSocket tomcat = new ServerSocket(0, 50, InetAddress.getByName("localhost"))) {
			String running = installLocation(serverXml(tomcat.getLocalPort()));
			print(TOMCAT_CHECK, "not checking prerequisites, uninstall", new Context(false, new Job("uninstall", offering, running)));
			print(TOMCAT_CHECK, "install, port listening", new Context(true, new Job("install", offering, running)));
			for (String kind : new String[] { "uninstall", "update", "rollback", "modify" })
				print(TOMCAT_CHECK, kind + ", port listening", new Context(true, new Job(kind, offering, running)));
			print(TOMCAT_CHECK, "job without offering, install, listening", new Context(true, new Job("install", null, running)));
			print(TOMCAT_CHECK, "uninstall, port closed", new Context(true, new Job("uninstall", offering, stopped)));
			print(TOMCAT_CHECK, "update, broken server.xml", new Context(true, new Job("update", offering, broken)));
		}
		print(IMACTION_CHECK, "install of " + checkedOffering, new Context(true, new Job("install", checkedOffering, stopped)));
		print(IMACTION_CHECK, "install of " + offering, new Context(true, new Job("install", offering, stopped)));
		print(IMACTION_CHECK, "uninstall of " + checkedOffering, new Context(true, new Job("uninstall", checkedOffering, stopped)));
		for (String check : new String[] { ROOT_CHECK, PRIOR813_CHECK }) {
			print(check, "install, user " + System.getProperty("user.name"), new Context(true, new Job("install", offering, stopped)));
			print(check, "uninstall", new Context(true, new Job("uninstall", offering, stopped)));
			print(check, "not checking prerequisites, install", new Context(false, new Job("install", offering, stopped)));
		}
	}
}

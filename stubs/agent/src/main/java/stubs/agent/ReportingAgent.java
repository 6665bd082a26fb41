/* Stand-in for the reporting agent that runs beside a license server, which can't be had here. It answers, over HTTPS
 * with a self-signed key made at start, every call the web app sends to an agent, computing each answer from the
 * licence files and usage log of its folder (see LicenceFolder):
 *   /iclagent/art/communication/<Op> (form fields Username, Password, Payload): GetServerStatus, ResetServer,
 *     FetchConvertedData, GetServerStatistics;
 *   /rclagent/agent/<op>: LicenseImport, startLicenseServer, stopLicenseServer, reReadLicenseServer, startReporting,
 *     stopReporting, pauseReporting, resumeReporting, getLicenseData.
 * The "license server" it stands beside is a state only (running or stopped, serving the licences read at its last
 * start or reread): it grants no licence to anyone, it only reports.
 * Start: java stubs.agent.ReportingAgent <port> <folder> <password> [type, default LKS] [user, default ARTAdmin] */
package stubs.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubs.agent.LicenceFolder.Event;
import stubs.agent.LicenceFolder.Feature;
import stubs.agent.LicenceFolder.Session;

public class ReportingAgent {

	private static final String KEYSTORE_PASSWORD = "agent-stand-in";

	private final LicenceFolder folder;
	private final String user, password, type;
	private HttpsServer server;

	private boolean serverRunning = true;
	/** "true" (reporting), "Paused" or "false" (stopped or removed). */
	private String reporting = "true";
	private List<Feature> served = new ArrayList<>();
	private final Set<String> reported = new HashSet<>();
	private boolean licencesChanged = false;

	public ReportingAgent(Path folder, String user, String password, String type) {
		this.folder = new LicenceFolder(folder);
		this.user = user;
		this.password = password;
		this.type = type;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("Usage: ReportingAgent <port> <folder> <password> [type] [user]");
			System.exit(2);
		}
		ReportingAgent agent = new ReportingAgent(Paths.get(args[1]).toAbsolutePath(), args.length > 4 ? args[4] : "ARTAdmin",
				args[2], args.length > 3 ? args[3] : "LKS");
		agent.start(Integer.parseInt(args[0]));
		System.out.println("Reporting agent stand-in on https://127.0.0.1:" + agent.port() + " for " + args[1]);
	}

	/** Starts the agent on the loopback address; port 0 takes a free port. */
	public synchronized ReportingAgent start(int port) throws Exception {
		served = folder.readFeatures();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static SSLContext tls() throws Exception {
		File keystore = File.createTempFile("agent", ".p12");
		keystore.delete();
		keystore.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "agent", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
				"-storetype", "PKCS12", "-keystore", keystore.getAbsolutePath(), "-storepass", KEYSTORE_PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool could not make " + keystore);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore.toPath())) {
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			Map<String, String> form = form(exchange);
			String path = exchange.getRequestURI().getPath();
			String operation = path.substring(path.lastIndexOf('/') + 1);
			String[] hostAndPort = exchange.getRequestHeaders().getFirst("Host").split(":");
			String host = hostAndPort[0], port = hostAndPort.length > 1 ? hostAndPort[1] : "443";
			synchronized (this) {
				if (path.startsWith("/iclagent/art/communication/")) {
					if (!user.equals(form.get("Username")) || !password.equals(decode(form.getOrDefault("Password", "")))) {
						status = 401;
						reply = operation.equals("GetServerStatus") ? "Unreachable" : "";
					} else {
						reply = communication(operation, payload(form.getOrDefault("Payload", "")), host, port);
					}
				} else if (path.startsWith("/rclagent/agent/")) {
					String[] answer = agentOperation(operation, form, host, port);
					status = Integer.parseInt(answer[0]);
					reply = answer[1];
				} else {
					status = 404;
					reply = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e.getMessage());
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((null == query ? "" : query) + "&" + text).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
			}
		}
		return form;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	/** "Type=Add;;;Agent=LKS;;;Host=h" or "type=USERHOST_3" as a map. */
	private static Map<String, String> payload(String payload) {
		Map<String, String> fields = new HashMap<>();
		for (String field : payload.split(";;;")) {
			int equals = field.indexOf('=');
			if (equals > 0) {
				fields.put(field.substring(0, equals), field.substring(equals + 1));
			}
		}
		return fields;
	}

	private String communication(String operation, Map<String, String> payload, String host, String port) throws IOException {
		switch (operation) {
		case "GetServerStatus":
			return serverStatus(payload);
		case "ResetServer":
			reporting = "false";
			return "Success";
		case "FetchConvertedData":
			return convertedData(payload.getOrDefault("type", ""), host, port);
		case "GetServerStatistics":
			return statistics();
		default:
			return "";
		}
	}

	/** Status===ServerPort===LicenseFile===LogFile, and ===Reporting on a refresh. */
	private String serverStatus(Map<String, String> payload) throws IOException {
		List<Path> files = folder.licenceFiles();
		if (files.isEmpty()) {
			return "LicensesMissing";
		}
		if ("Add".equals(payload.get("Type")) && !family(type).equals(family(payload.getOrDefault("Agent", "")))) {
			return "Mismatch";
		}
		StringJoiner licenceFiles = new StringJoiner(File.pathSeparator);
		files.forEach(file -> licenceFiles.add(file.toString()));
		String serverPort = served.isEmpty() ? "27000" : served.get(0).serverPort;
		String status = (serverRunning ? "Running" : "Stopped") + "===" + serverPort + "===" + licenceFiles + "===" + folder.usageLog();
		return "Add".equals(payload.get("Type")) ? status : status + "===" + reporting;
	}

	/** The server types of the web app's two forms, by the kind of server they name. */
	private static String family(String serverType) {
		switch (serverType) {
		case "LKS":
		case "RLKS":
		case "RLKS Redundant":
			return "LKS";
		case "ELM_FLOATING":
		case "CLM Server":
			return "ELM_FLOATING";
		case "ELM_AUTHORIZED":
		case "CLM AU Server":
			return "ELM_AUTHORIZED";
		default:
			return serverType;
		}
	}

	/** LICENSES as a bare array; <KIND>_<serial> as "<last serial>===[...]" of the events after that serial, or "". */
	private String convertedData(String artifact, String host, String port) throws IOException {
		if (!reporting.equals("true")) {
			return "";
		}
		if (artifact.equals("LICENSES")) {
			return licences(host, port);
		}
		if (licencesChanged) {
			return "LICENSES===" + licences(host, port);
		}
		int underscore = artifact.lastIndexOf('_');
		String kind = artifact.substring(0, underscore);
		int after = Integer.parseInt(artifact.substring(underscore + 1));
		List<Event> events = folder.readEvents();
		if (events.size() <= after) {
			return "";
		}
		Properties products = folder.products();
		StringJoiner records = new StringJoiner(",", "[", "]");
		switch (kind) {
		case "USERHOST":
			Set<String> userHosts = new LinkedHashSet<>();
			for (Event event : events.subList(after, events.size())) {
				if (userHosts.add(event.user + "\n" + event.host)) {
					records.add("{\"User\":" + LicenceFolder.json(event.user) + ",\"Host\":" + LicenceFolder.json(event.host) + "}");
				}
			}
			break;
		case "ACTIVITY":
			for (Session session : LicenceFolder.sessions(events)) {
				if (session.in.serial > after) {
					double hours = Duration.between(session.out.time, session.in.time).getSeconds() / 3600.0;
					records.add("{\"Time\":\"" + session.out.time.format(LicenceFolder.OUT) + "\",\"Username\":" + LicenceFolder.json(session.out.user)
							+ ",\"Host\":" + LicenceFolder.json(session.out.host) + ",\"Feature\":" + LicenceFolder.json(session.out.feature)
							+ ",\"Product\":" + LicenceFolder.json(folder.product(products, session.out.feature)) + ",\"ELMRoleName\":null,\"Type\":"
							+ LicenceFolder.json(licenceType(session.out.feature)) + ",\"LicenseHours\":" + hours + ",\"ProductUsageHours\":" + hours + "}");
				}
			}
			break;
		case "PEAKUSAGE":
			for (Map.Entry<String, int[]> peak : LicenceFolder.hourlyPeaks(events, after).entrySet()) {
				String[] hourAndFeature = peak.getKey().split(" ", 2);
				records.add("{\"Time\":\"" + hourAndFeature[0] + "\",\"Feature\":" + LicenceFolder.json(hourAndFeature[1]) + ",\"Product\":"
						+ LicenceFolder.json(folder.product(products, hourAndFeature[1])) + ",\"ELMRoleName\":null,\"Type\":"
						+ LicenceFolder.json(licenceType(hourAndFeature[1])) + ",\"Peak\":" + peak.getValue()[0] + ",\"Denial\":" + peak.getValue()[1] + "}");
			}
			break;
		case "DENIAL":
			for (Event event : events.subList(after, events.size())) {
				if (event.kind.equals("DENIED")) {
					records.add("{\"Time\":\"" + event.time.format(LicenceFolder.OUT) + "\",\"Username\":" + LicenceFolder.json(event.user) + ",\"Host\":"
							+ LicenceFolder.json(event.host) + ",\"Feature\":" + LicenceFolder.json(event.feature) + ",\"Product\":"
							+ LicenceFolder.json(folder.product(products, event.feature)) + ",\"ELMRoleName\":null,\"Type\":"
							+ LicenceFolder.json(licenceType(event.feature)) + ",\"Reason\":" + LicenceFolder.json(event.reason)
							+ ",\"Licenses\":1,\"Attempts\":1}");
				}
			}
			break;
		default:
			return "";
		}
		return events.size() + "===" + records;
	}

	private static String licenceType(String feature) {
		return feature.startsWith("TLSTOK_") ? "token" : "floating";
	}

	/** The licences served now, each marked new the first time it is reported. */
	private String licences(String host, String port) throws IOException {
		Properties products = folder.products();
		StringJoiner records = new StringJoiner(",", "[", "]");
		for (Feature feature : served) {
			records.add("{\"Feature\":" + LicenceFolder.json(feature.name) + ",\"Product\":" + LicenceFolder.json(folder.product(products, feature.name))
					+ ",\"Daemon\":" + LicenceFolder.json(feature.vendor) + ",\"Version\":" + LicenceFolder.json(feature.version)
					+ ",\"DateOfExpiry\":\"" + feature.expiry + "\",\"Quantity\":" + feature.count + ",\"DateOfIssue\":\"" + feature.issued
					+ "\",\"TokenCost\":-1,\"LicenseFileName\":" + LicenceFolder.json(feature.file) + ",\"ServerHost\":" + LicenceFolder.json(host)
					+ ",\"ServerPort\":\"" + port + "\",\"IsNew\":" + reported.add(feature.identifier()) + ",\"IsInUse\":true}");
		}
		licencesChanged = false;
		return records.toString();
	}

	/** Licences out now (Details), licences served and in use per feature (SummaryOfFloating, SummaryOfTokens). */
	private String statistics() throws IOException {
		List<Event> open = serverRunning ? LicenceFolder.openCheckouts(folder.readEvents()) : List.of();
		StringJoiner details = new StringJoiner(",", "[", "]");
		Map<String, Integer> inUse = new HashMap<>();
		for (Event event : open) {
			inUse.merge(event.feature, 1, Integer::sum);
			details.add("{\"Product\":" + LicenceFolder.json(event.feature) + ",\"LicenseType\":\"" + licenceType(event.feature) + "\",\"User\":"
					+ LicenceFolder.json(event.user) + ",\"Host\":" + LicenceFolder.json(event.host) + ",\"CheckoutTime\":\""
					+ event.time.format(LicenceFolder.OUT) + "\",\"NumberOfLicenses\":1,\"NumberOfTokens\":1}");
		}
		StringJoiner floating = new StringJoiner(",", "[", "]"), tokenFeatures = new StringJoiner(",", "[", "]"),
				tokenUsage = new StringJoiner(",", "[", "]");
		Map<String, Integer> total = new HashMap<>();
		for (Feature feature : serverRunning ? served : List.<Feature>of()) {
			total.merge(feature.name, feature.count, Integer::sum);
		}
		for (Map.Entry<String, Integer> feature : total.entrySet()) {
			String record = "{\"Product\":" + LicenceFolder.json(feature.getKey()) + ",\"Total\":" + feature.getValue() + ",\"InUse\":"
					+ inUse.getOrDefault(feature.getKey(), 0) + "}";
			if (licenceType(feature.getKey()).equals("token")) {
				tokenFeatures.add(record);
				tokenUsage.add("{\"Product\":" + LicenceFolder.json(feature.getKey()) + ",\"NumberOfTokens\":" + inUse.getOrDefault(feature.getKey(), 0) + "}");
			} else {
				floating.add(record);
			}
		}
		return "{\"Details\":" + details + ",\"SummaryOfTokens\":[{\"TokenFeature\":" + tokenFeatures + ",\"TokenUsageSummary\":" + tokenUsage
				+ "}],\"SummaryOfFloating\":" + floating + "}";
	}

	/** Status and JSON reply of a /rclagent/agent operation. */
	private String[] agentOperation(String operation, Map<String, String> form, String host, String port) throws IOException {
		switch (operation) {
		case "startLicenseServer":
			if (serverRunning) {
				return reply(412, null);
			}
			reread();
			serverRunning = true;
			return reply(200, null);
		case "stopLicenseServer":
			if (!serverRunning) {
				return reply(412, null);
			}
			serverRunning = false;
			return reply(200, null);
		case "reReadLicenseServer":
			if (!serverRunning) {
				return reply(409, "license server re-read");
			}
			reread();
			return reply(200, "ServerReread");
		case "startReporting":
			return reportingChange("false", "true", "trs.start.success", "startReporting", "startReportingFailed");
		case "stopReporting":
			return reportingChange(reporting, "false", "trs.stop.success", "stopReporting", "stopReportingFailed");
		case "pauseReporting":
			return reportingChange("true", "Paused", "trs.pause.success", "pauseReporting", "pauseReportingFailed");
		case "resumeReporting":
			return reportingChange("Paused", "true", "trs.resume.success", "resumeReporting", "resumeReportingFailed");
		case "LicenseImport":
			return licenceImport(form);
		case "getLicenseData":
			return new String[] { "200", licenseData(form, host, port) };
		default:
			return new String[] { "404", "" };
		}
	}

	private static String[] reply(int code, String response) {
		return new String[] { String.valueOf(code),
				"{\"Response_Code\":" + (null == response ? code : "\"" + code + "\",\"Response\":\"" + response + "\"") + "}" };
	}

	/** From the state <from> to <to>; already in <to> is 412, from any other state 409. */
	private String[] reportingChange(String from, String to, String done, String already, String failed) {
		if (reporting.equals(to)) {
			return reply(412, already);
		}
		if (!reporting.equals(from)) {
			return reply(409, failed);
		}
		reporting = to;
		return reply(200, done);
	}

	private void reread() throws IOException {
		List<Feature> features = folder.readFeatures();
		Set<String> before = new HashSet<>(), after = new HashSet<>();
		served.forEach(feature -> before.add(feature.identifier()));
		features.forEach(feature -> after.add(feature.identifier()));
		licencesChanged |= !before.equals(after);
		served = features;
	}

	/** Stores the file (fileName, fileContent) in the folder: 400 if it holds no licence, 409 if it is there and
	 *  overwrite is not "true"; restart=true rereads it at once. */
	private String[] licenceImport(Map<String, String> form) throws IOException {
		String content = form.getOrDefault("fileContent", "");
		String name = Paths.get(form.getOrDefault("fileName", "imported.lic")).getFileName().toString();
		if (!name.matches("(?i).*\\.(lic|dat)")) {
			name += ".lic";
		}
		if (!LicenceFolder.holdsLicences(content)) {
			return reply(400, "licenseImportFailed");
		}
		Path file = folder.folder.resolve(name);
		if (Files.exists(file) && !"true".equals(form.get("overwrite"))) {
			return reply(409, "licenseImportFailed");
		}
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		if ("true".equals(form.get("restart"))) {
			reread();
			serverRunning = true;
		}
		return reply(200, "LicenseImport");
	}

	/** The older pull: records (index, TYPE, field1...) after lastEndFactIndex, with the indexes of the batch. */
	private String licenseData(Map<String, String> form, String host, String port) throws IOException {
		String hostPort = host + "_" + port;
		Properties products = folder.products();
		List<String> records = new ArrayList<>();
		records.add("\"TYPE\":\"LICENSE_SERVER\",\"field1\":" + LicenceFolder.json(host) + ",\"field2\":\"" + port + "\",\"field3\":\"FLEXLM_DEBUG\"");
		for (Feature feature : served) {
			records.add("\"TYPE\":\"SERVED_LICENSE\",\"field1\":" + LicenceFolder.json(hostPort) + ",\"field2\":" + LicenceFolder.json(feature.name)
					+ ",\"field3\":" + LicenceFolder.json(feature.version) + ",\"field4\":\"-1\",\"field5\":\"" + isoDate(feature.expiry) + "\",\"field6\":\""
					+ feature.count + "\",\"field7\":\"false\",\"field8\":" + LicenceFolder.json(folder.product(products, feature.name)) + ",\"field9\":"
					+ LicenceFolder.json(feature.vendor) + ",\"field10\":\"" + isoDate(feature.issued) + "\",\"field11\":\"true\"");
		}
		List<Event> events = folder.readEvents();
		Set<String> userHosts = new LinkedHashSet<>();
		for (Event event : events) {
			if (userHosts.add(event.user + "\n" + event.host)) {
				records.add("\"TYPE\":\"USERHOST\",\"field1\":" + LicenceFolder.json(event.user) + ",\"field2\":" + LicenceFolder.json(event.host));
			}
		}
		for (Session session : LicenceFolder.sessions(events)) {
			double hours = Duration.between(session.out.time, session.in.time).getSeconds() / 3600.0;
			records.add("\"TYPE\":\"USER_FACT\",\"field1\":\"" + isoDate(session.out.time.format(LicenceFolder.OUT)) + "\",\"field2\":"
					+ LicenceFolder.json(session.out.user) + ",\"field3\":" + LicenceFolder.json(session.out.host) + ",\"field4\":"
					+ LicenceFolder.json(hostPort) + ",\"field5\":" + LicenceFolder.json(session.out.feature) + ",\"field6\":"
					+ LicenceFolder.json(folder.product(products, session.out.feature)) + ",\"field7\":\"" + hours + "\",\"field8\":\"\",\"field9\":\""
					+ hours + "\"");
		}
		int after = "null".equals(form.get("lastEndTableIndex")) ? 0 : Integer.parseInt(form.getOrDefault("lastEndFactIndex", "0"));
		if (records.size() <= after || !reporting.equals("true")) {
			return "{\"data\":[]}";
		}
		StringJoiner data = new StringJoiner(",", "[", "]");
		for (int index = after + 1; index <= records.size(); index++) {
			data.add("{\"index\":" + index + "," + records.get(index - 1) + "}");
		}
		return "{\"data\":" + data + ",\"startTableIndex\":\"USAGE\",\"startFactIndex\":\"" + (after + 1) + "\",\"endTableIndex\":\"USAGE\",\"endFactIndex\":\""
				+ records.size() + "\"}";
	}

	/** "2027-12-31-23-59-59" as "2027-12-31T23:59:59Z"; "permanent" stays. */
	private static String isoDate(String date) {
		return date.equals("permanent") ? date : date.replaceFirst("^(\\d+-\\d+-\\d+)-(\\d+)-(\\d+)-(\\d+)$", "$1T$2:$3:$4Z");
	}
}

/*
 * Stand-in for the test execution platform (its REST API) and its nodes (the Selenium and Appium
 * grids and the device cloud), which are servers commanding other machines and devices that this
 * machine lacks. It lets steplib's code run against this machine: it knows the jobs of its data
 * file, registers runs, opens and completes sessions, records the posted counts and session
 * details, hands out nodes that it serves itself, and starts and ends WebDriver sessions on them
 * (answering with the capabilities it was sent; no browser or device is driven). The nodes of a job
 * marked offline in the data file don't answer.
 *
 * Run with the JDK alone: java stubs/TepServer.java [port] [data file]
 * (default port 18080, default data file stubs/tep.properties). It listens on 127.0.0.1 and
 * prints one line for each request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TepServer {

	record Reply(int code, String json, String note) {
	}

	record Job(String id, String name, String projectId, String targetEnv, List<String> environmentIds,
			boolean offline) {
	}

	static String base;
	static final Map<String, Job> jobs = new HashMap<>();
	static final Map<String, String> runJobs = new HashMap<>();
	static final Map<String, String> runStatus = new HashMap<>();
	static final Map<String, List<String>> runSessionDetails = new HashMap<>();
	static final Map<String, Integer> projectSessions = new HashMap<>();
	static final Map<String, String> sessions = new HashMap<>();
	static final Map<String, Integer> connections = new HashMap<>();
	static final Set<String> nodes = new LinkedHashSet<>();
	static final Map<String, String> driverSessions = new HashMap<>();
	static final Set<String> openSessions = new HashSet<>();
	static int lastId = 0;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		String dataFile = args.length > 1 ? args[1] : "stubs/tep.properties";
		base = "http://127.0.0.1:" + port + "/";
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(dataFile)) {
			data.load(in);
		}
		for (String key : data.stringPropertyNames()) {
			if (!key.matches("job\\.[^.]+\\.name")) continue;
			String id = key.split("\\.")[1];
			String targetEnv = data.getProperty("job." + id + ".targetenv", "[]");
			List<String> environmentIds = new ArrayList<>();
			Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"").matcher(targetEnv);
			while (m.find()) environmentIds.add(m.group(1));
			jobs.put(id, new Job(id, data.getProperty(key), data.getProperty("job." + id + ".project"), targetEnv,
					environmentIds, Boolean.parseBoolean(data.getProperty("job." + id + ".offline"))));
			connections.put(id, 0);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TepServer::handle);
		server.start();
		System.out.println("TEP stand-in listening on 127.0.0.1:" + port + " with jobs " + jobs.keySet()
				+ " from " + dataFile);
	}

	static void handle(HttpExchange exchange) throws java.io.IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String query = exchange.getRequestURI().getQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Reply reply;
		try {
			reply = route(method, path.substring(1).split("/"), query == null ? "" : query, body);
		} catch (RuntimeException e) {
			reply = new Reply(500, error(e.toString()), "failed: " + e);
		}
		System.out.println(method + " " + path + (query == null ? "" : "?" + query)
				+ (body.isEmpty() ? "" : " " + body.replaceAll("\\s+", " ")) + " -> " + reply.code() + " "
				+ reply.note());
		byte[] bytes = reply.json().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply.code(), bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Reply route(String method, String[] s, String query, String body) {
		for (int i = 0; i + 1 < s.length; i++) {
			if (s[i].equals("wd") && s[i + 1].equals("hub")) return node(method, s, i, body);
		}
		String route = method + " " + String.join("/", s);
		if (is(route, "POST api/jobs/*/registrations")) {
			Job job = jobs.get(s[2]);
			if (job == null) return notFound("job " + s[2]);
			String runId = "run" + ++lastId;
			runJobs.put(runId, job.id());
			runStatus.put(runId, "\"status\":\"running\"");
			runSessionDetails.put(runId, new ArrayList<>());
			return ok("{\"run_id\":\"" + runId + "\",\"job_id\":\"" + job.id() + "\"}", "registered run " + runId);
		}
		if (is(route, "GET api/jobs/*/registrations/targetenv")) {
			Job job = jobs.get(s[2]);
			if (job == null) return notFound("job " + s[2]);
			return ok(job.targetEnv(), "target environments of job " + job.id());
		}
		if (is(route, "POST api/jobs/*/stepsaucejobs")) {
			if (!runJobs.containsKey(s[2])) return notFound("run " + s[2]);
			runSessionDetails.get(s[2]).add(body);
			return ok("{\"runId\":\"" + s[2] + "\"}", "kept session details of run " + s[2]);
		}
		if (is(route, "POST api/projects/sessions/*/completed/*")) {
			if (!sessions.containsKey(s[3])) return notFound("session " + s[3]);
			sessions.put(s[3], "completed/" + s[5]);
			return ok("{\"sessionId\":\"" + s[3] + "\",\"status\":\"" + s[5] + "\"}", "completed session " + s[3]);
		}
		if (is(route, "POST api/projects/*/sessions")) {
			String sessionId = "session" + ++lastId;
			int runNo = projectSessions.merge(s[2], 1, Integer::sum);
			sessions.put(sessionId, "open");
			return ok("{\"sessionId\":\"" + sessionId + "\",\"runNo\":" + runNo + "}",
					"opened session " + sessionId + " (run " + runNo + " of project " + s[2] + ")");
		}
		if (is(route, "GET api/projects/*/*/targetenv")) {
			for (Job job : jobs.values()) {
				if (job.projectId().equals(s[2]) && job.name().equals(s[3]))
					return ok(job.targetEnv(), "target environments of job " + job.id());
			}
			return notFound("job " + s[3] + " of project " + s[2]);
		}
		if (is(route, "(GET|POST) status/*/status")) {
			String status = runStatus.get(s[1]);
			if (status == null) return notFound("run " + s[1]);
			if (method.equals("POST")) {
				Matcher m = Pattern.compile("passed=(\\d+)&failed=(\\d+)").matcher(query);
				if (!m.find()) return new Reply(400, error("passed and failed expected"), "no counts");
				status = "\"status\":\"completed\",\"passed\":" + m.group(1) + ",\"failed\":" + m.group(2);
				runStatus.put(s[1], status);
			}
			return ok("{\"runId\":\"" + s[1] + "\"," + status + "}", "run " + s[1] + " " + status);
		}
		if (is(route, "(GET|DELETE) servers/*(/run/*)?")) {
			Job job = jobs.get(s[1]);
			if (job == null) return notFound("job " + s[1]);
			if (is(route, "GET servers/*")) {
				String environmentId = query.replaceFirst("^(deviceid|browserid)=", "");
				String nodeId = job.id();
				if (!query.isEmpty()) {
					if (!job.environmentIds().contains(environmentId)) return notFound("environment " + query);
					nodeId += "-" + environmentId;
				}
				if (!job.offline()) nodes.add(nodeId);
				int count = connections.merge(job.id(), 1, Integer::sum);
				return ok("{\"id\":\"" + nodeId + "\",\"url\":\"" + base + "nodes/" + nodeId + "\"}",
						"node " + nodeId + ", connections of job " + job.id() + ": " + count);
			}
			if (is(route, "DELETE servers/*")) {
				int count = connections.merge(job.id(), -1, Integer::sum);
				return ok("{\"jobId\":\"" + job.id() + "\",\"connections\":" + count + "}",
						"connections of job " + job.id() + ": " + count);
			}
			if (is(route, "GET servers/*/run/*")) {
				if (!job.id().equals(runJobs.get(s[3]))) return notFound("run " + s[3] + " of job " + job.id());
				Set<String> runNodes = new LinkedHashSet<>();
				for (String details : runSessionDetails.get(s[3])) {
					Matcher m = Pattern.compile("\"sauceJobId\"\\s*:\\s*\"([^\"]*)\"").matcher(details);
					if (m.find() && driverSessions.containsKey(m.group(1))) runNodes.add(driverSessions.get(m.group(1)));
				}
				List<String> list = new ArrayList<>();
				for (String nodeId : runNodes) {
					list.add("{\"servername\":\"127.0.0.1\",\"username\":\"" + System.getProperty("user.name")
							+ "\"}");
				}
				return ok("[" + String.join(",", list) + "]", "nodes of run " + s[3] + ": " + runNodes);
			}
		}
		return notFound("path");
	}

	// A node: nodes/<nodeId>/wd/hub/session[/<id>], or the step grid
	// step/<projectId>/wd/hub/<runId>/session[/<id>], which takes only a registered run.
	static Reply node(String method, String[] s, int hub, String body) {
		String nodeId;
		int session = hub + 2;
		if (s[0].equals("nodes") && hub == 2 && nodes.contains(s[1])) {
			nodeId = s[1];
		} else if (s[0].equals("step") && hub == 2 && s.length > hub + 2 && runJobs.containsKey(s[hub + 2])) {
			nodeId = "step grid of run " + s[hub + 2];
			session++;
		} else {
			return notFound("node " + String.join("/", s));
		}
		if (s.length <= session || !s[session].equals("session")) return notFound("command");
		if (method.equals("POST") && s.length == session + 1) {
			String sessionId = "wd" + ++lastId;
			String capabilities = object(body, "desiredCapabilities");
			if (capabilities.contains("\"testobjectApiKey\"")) {
				capabilities = capabilities.replaceFirst("^\\{", "{\"testobject_test_report_api_url\":\""
						+ base + "reports/" + sessionId + "\",");
			}
			driverSessions.put(sessionId, nodeId);
			openSessions.add(sessionId);
			return ok("{\"sessionId\":\"" + sessionId + "\",\"status\":0,\"value\":" + capabilities + "}",
					"started session " + sessionId + " on " + nodeId);
		}
		if (method.equals("DELETE") && s.length == session + 2) {
			if (!openSessions.remove(s[session + 1])) return notFound("session " + s[session + 1]);
			return ok("{\"sessionId\":\"" + s[session + 1] + "\",\"status\":0,\"value\":null}",
					"ended session " + s[session + 1] + " on " + nodeId);
		}
		// Any other WebDriver command, such as opening a page or finding an element, gets a 404
		// from this stub, whereas a Selenium or Appium grid carries it out on that session's
		// browser or device.
		return notFound("command");
	}

	// The JSON object under 'key' in 'json', read by matching its braces outside strings.
	static String object(String json, String key) {
		int start = json.indexOf('{', Math.max(0, json.indexOf("\"" + key + "\"")));
		int depth = 0;
		boolean inString = false;
		for (int i = start; i >= 0 && i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				if (c == '\\') i++;
				else if (c == '"') inString = false;
			} else if (c == '"') inString = true;
			else if (c == '{') depth++;
			else if (c == '}' && --depth == 0) return json.substring(start, i + 1);
		}
		return "{}";
	}

	static boolean is(String route, String pattern) {
		return route.matches(pattern.replace("*", "[^/]+"));
	}

	static Reply ok(String json, String note) {
		return new Reply(200, json, note);
	}

	static Reply notFound(String what) {
		return new Reply(404, error("unknown " + what), "unknown " + what);
	}

	static String error(String message) {
		return "{\"error\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}
}

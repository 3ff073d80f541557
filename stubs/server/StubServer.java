/*
 * Every request goes through one handler that locks the whole instance, so calls run one at a time
 * against the shared maps even though the executor hands them to many threads. The handler reads
 * the query parameters, adds the url-encoded or multipart form fields of a POST, answers at once
 * for a path set to fail, then routes by path: the login, token and password-reset calls and
 * /public/ links need no session, and every other call looks its session up by the
 * authenticityToken parameter. Most replies are JSON objects with success, resultCode and root,
 * but downloads, images, backups and unknown paths send their bytes directly. Ids for items,
 * events, backups, uploads and new clients all come from one counter, which reset() sets back to
 * zero before it seeds the tree again from the data file.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for the storage service, for the tests and the start command (the real server can't
 * be had). It runs on 127.0.0.1 on a free port and answers the calls of enums.NimbusService from
 * memory: users, sessions and tickets, each user's tree of folders and files with their bytes,
 * uploads, public share links, history events, contact backups and campaigns, seeded from
 * stubs/server/data.json. Billing is not rebuilt: a purchase stays unpaid unless a test calls
 * setBillingPays(true). Public links are served under /public/.
 */
public class StubServer {

	private static final String DATA_FILE = "stubs/server/data.json";
	private static final String DATE_PATTERN = "MMM d, yyyy h:mm:ss a";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Gson gson = new GsonBuilder().serializeNulls()
			.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(date(d))).create();
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private final HttpServer http;

	// the server's state, rebuilt by reset()
	private boolean billingPays;
	private long nextId;
	private final Map<String, Account> users = new LinkedHashMap<String, Account>();
	private final Map<Long, Node> nodes = new LinkedHashMap<Long, Node>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Share> shares = new HashMap<String, Share>();
	private final Map<Long, Upload> uploads = new HashMap<Long, Upload>();
	private final List<JsonObject> campaigns = new ArrayList<JsonObject>();
	private final Map<String, Integer> failing = new HashMap<String, Integer>();

	// read from the data file's users
	private static class Account {
		long id, quota, clientId, campaignId;
		String username, password, firstName, lastName, email;
		transient JsonObject campaign;
		Date campaignDate;
		Set<String> tickets = new HashSet<String>();
		List<Event> events = new ArrayList<Event>();
		List<Backup> backups = new ArrayList<Backup>();
	}

	private static class Node {
		long id, parent;
		String owner, name, hash, type;
		boolean folder;
		byte[] data = new byte[0];
		Date created = new Date(), updated = created;
	}

	// serialized as dtos.UserEvent
	private static class Event {
		long id;
		Date eventDate = new Date();
		Long fileId, fileSize;
		String action, fileName, oldFileName, newFolderName;
	}

	// serialized as dtos.Backup; the bytes stay here
	private static class Backup {
		long id;
		String name;
		Date lastUpdateDate = new Date();
		transient byte[] data;
	}

	private static class Session {
		String token = random();
		Account user;
	}

	private static class Share {
		Node file;
		String password;
		LocalDate end;
	}

	private static class Upload {
		long id, parent, size;
		String name, hash, type;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		reset();
		// started from a daemon thread, so that its dispatcher thread, a daemon too, never keeps the JVM alive
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the stand-in on a free port with the data file's state. */
	public static StubServer start() {
		try {
			return new StubServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Billing's stand-in: purchases are paid only after a test sets this. */
	public synchronized void setBillingPays(boolean pays) {
		billingPays = pays;
	}

	/**
	 * Makes every call of path fail until the next reset: with status 200 it answers an unsuccessful
	 * result, with another status it answers as a broken server does.
	 */
	public synchronized void failCalls(String path, int status) {
		failing.put(path, status);
	}

	/** Goes back to the data file's state: sessions, tickets, shares and uploads are dropped. */
	public synchronized void reset() {
		JsonObject data;
		try {
			data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		billingPays = false;
		failing.clear();
		nextId = 0;
		users.clear();
		nodes.clear();
		sessions.clear();
		shares.clear();
		uploads.clear();
		campaigns.clear();
		for (JsonElement c : data.getAsJsonArray("campaigns"))
			campaigns.add(c.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			Account a = gson.fromJson(o, Account.class);
			a.campaign = campaign(a.campaignId);
			a.campaignDate = new Date();
			users.put(a.username, a);
			seed(a, 0, o.getAsJsonArray("files"));
		}
	}

	// ---- accessors for the tests

	/** The id of the item named name right under parentId (0 is the root) of the user, or null. */
	public synchronized Long findFile(String username, long parentId, String name) {
		for (Node n : children(username, parentId))
			if (n.name.equals(name))
				return n.id;
		return null;
	}

	public synchronized List<String> childNames(String username, long parentId) {
		return children(username, parentId).stream().map(n -> n.name).collect(Collectors.toList());
	}

	public synchronized byte[] fileBytes(long id) {
		Node n = nodes.get(id);
		return n == null ? null : n.data;
	}

	/** The Content-Type of the part that brought an uploaded file's bytes, or null. */
	public synchronized String partType(long id) {
		Node n = nodes.get(id);
		return n == null ? null : n.type;
	}

	public synchronized List<String> backupNames(String username) {
		return users.get(username).backups.stream().map(b -> b.name).collect(Collectors.toList());
	}

	/** Stores a contacts backup for the user, as an upload of its vCard would. */
	public synchronized void addBackup(String username, String name, byte[] data) {
		Backup b = new Backup();
		b.id = ++nextId;
		b.name = name;
		b.data = data;
		users.get(username).backups.add(b);
	}

	public synchronized byte[] backupBytes(String username, String name) {
		for (Backup b : users.get(username).backups)
			if (b.name.equals(name))
				return b.data;
		return null;
	}

	/** The user's history event actions, newest first. */
	public synchronized List<String> eventActions(String username) {
		List<Event> list = new ArrayList<Event>(users.get(username).events);
		list.sort(NEWEST_FIRST);
		return list.stream().map(e -> e.action).collect(Collectors.toList());
	}

	/** The user as /user/get/currentuser gives it (names, e-mail, quota). */
	public synchronized JsonObject user(String username) {
		return userJson(users.get(username));
	}

	public synchronized int sessionCount(String username) {
		return (int) sessions.values().stream().filter(s -> s.user.username.equals(username)).count();
	}

	// ---- requests

	private void handle(HttpExchange ex) throws IOException {
		try {
			synchronized (this) {
				Map<String, String> p = query(ex.getRequestURI().getRawQuery());
				Map<String, byte[]> parts = new HashMap<String, byte[]>();
				if ("POST".equals(ex.getRequestMethod()))
					form(ex, p, parts);
				Integer status = failing.get(ex.getRequestURI().getPath());
				if (status != null) {
					send(ex, status, "application/json; charset=utf-8",
							gson.toJson(fail(status, "FAILED", "The call failed.")).getBytes(UTF_8));
					return;
				}
				JsonObject result = call(ex, ex.getRequestURI().getPath(), p, parts);
				if (result != null)
					reply(ex, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, fail(500, "SERVER_ERROR", "The server could not answer."));
		} finally {
			ex.close();
		}
	}

	// answers one call: the reply to send, or null when the bytes were sent already
	private JsonObject call(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> parts)
			throws IOException {
		Account a = users.get(p.get("username"));
		switch (path) {
		case "/devices/getticket":
		case "/devices/avea/login":
			if (a == null || !a.password.equals(p.get("password")))
				return fail(101, "INVALID_CREDENTIALS", "The username or the password is wrong.");
			String ticket = random();
			a.tickets.add(ticket);
			return ok(ticket);
		case "/devices/loginwithticket":
			if (a == null || !a.tickets.contains(p.get("ticket")))
				return fail(102, "INVALID_TICKET", "Please log in again.");
			JsonElement clientId = empty(p.get("client")) ? null : JsonParser.parseString(p.get("client")).getAsJsonObject().get("id");
			a.clientId = clientId != null && !clientId.isJsonNull() && clientId.getAsLong() > 0 ? clientId.getAsLong() : ++nextId;
			String sid = random();
			Session s = new Session();
			s.user = a;
			sessions.put(sid, s);
			ex.getResponseHeaders().add("Set-Cookie", "NSESSION=" + sid + "; Path=/");
			ex.getResponseHeaders().add("Set-Cookie", "NUSER=" + URLEncoder.encode(a.username, UTF_8) + "; Path=/");
			return ok(userJson(a));
		case "/getToken":
			s = sessions.get(cookie(ex, "NSESSION"));
			return s == null ? fail(401, "NO_SESSION", "Please log in again.") : ok(s.token);
		case "/user/resetpasswordrequest":
			for (Account x : users.values())
				if (x.email.equalsIgnoreCase(p.get("email")))
					return ok("A link to set a new password was sent to " + x.email + ".");
			return fail(104, "UNKNOWN_EMAIL", "No account uses this e-mail address.");
		}
		if (path.startsWith("/public/")) {
			publicLink(ex, shares.get(path.substring("/public/".length())), p);
			return null;
		}

		// every other call needs the session's token; images may also come with the cookies only
		String token = p.get("authenticityToken");
		Session session = empty(token) ? null : sessions.values().stream().filter(x -> x.token.equals(token)).findFirst().orElse(null);
		if (empty(token) && (path.equals("/file/render") || path.equals("/thumbnail/get")))
			session = sessions.get(cookie(ex, "NSESSION"));
		if (session == null)
			return fail(401, "NO_SESSION", "Your session has ended, please log in again.");
		Account u = session.user;
		Node n = own(u, p.get("fileId"));
		long parentId = num(p.get("parentId"), 0);
		switch (path) {
		case "/logout":
			sessions.values().remove(session);
			return ok(null);
		case "/file/listActive":
			long folderId = num(p.get("folderId"), 0);
			return isFolder(u, folderId) ? ok(files(children(u.username, folderId))) : notFound();
		case "/file/search":
			String q = p.getOrDefault("query", "").toLowerCase(Locale.ENGLISH);
			return ok(files(nodes.values().stream()
					.filter(x -> x.owner.equals(u.username) && x.name.toLowerCase(Locale.ENGLISH).contains(q))
					.collect(Collectors.toList())));
		case "/file/new/folder":
			String folderName = p.getOrDefault("folderName", "").trim();
			if (folderName.isEmpty() || !isFolder(u, parentId))
				return fail(400, "BAD_FOLDER", "The folder could not be created.");
			for (Node c : children(u.username, parentId))
				if (c.folder && c.name.equals(folderName))
					return ok(file(c));
			n = add(++nextId, u.username, parentId, folderName, true, null, null);
			event(u, "CREATE_FOLDER", n, null, n.name);
			return ok(file(n));
		case "/file/rename":
			String newName = p.getOrDefault("newName", "").trim();
			if (n == null || newName.isEmpty())
				return notFound();
			String oldName = n.name;
			n.name = newName;
			n.updated = new Date();
			event(u, n.folder ? "RENAME_FOLDER" : "RENAME_FILE", n, oldName, null);
			return ok(file(n));
		case "/file/trash":
			if (n == null)
				return notFound();
			for (Node x : subtree(n))
				nodes.remove(x.id);
			event(u, n.folder ? "REMOVE_FOLDER" : "REMOVE_FILE", n, null, null);
			return ok(n.id);
		case "/file/share/public":
			if (n == null)
				return notFound();
			Share share = new Share();
			share.file = n;
			share.password = empty(p.get("password")) ? null : p.get("password");
			share.end = empty(p.get("endDate")) ? null : LocalDate.parse(p.get("endDate").substring(0, 10));
			String hash = random();
			shares.put(hash, share);
			event(u, n.folder ? "SHARE_FOLDER" : "SHARE_FILE", n, null, null);
			JsonObject ps = new JsonObject();
			ps.addProperty("description", p.get("description"));
			ps.addProperty("url", getBaseUrl() + "/public/" + hash);
			ps.addProperty("email", p.get("email"));
			ps.addProperty("urlHash", hash);
			ps.addProperty("endDate", share.end == null ? null : date(Date.from(share.end.atStartOfDay(ZoneId.systemDefault()).toInstant())));
			ps.addProperty("totalDownload", 0);
			ps.add("file", file(n));
			return ok(ps);
		case "/file/download":
			if (n == null)
				return notFound();
			event(u, n.folder ? "DOWNLOAD_FOLDER" : "DOWNLOAD_FILE", n, null, null);
			sendFile(ex, n);
			return null;
		case "/file/render":
		case "/thumbnail/get":
			if (n == null || n.folder)
				return notFound();
			send(ex, 200, mime(n.name), n.data);
			return null;
		case "/file/mole/upload/init":
			if (!isFolder(u, parentId) || empty(p.get("fileName")))
				return notFound();
			Upload up = new Upload();
			up.id = ++nextId;
			up.parent = parentId;
			up.name = p.get("fileName");
			up.size = num(p.get("fileSize"), 0);
			up.hash = p.get("hash");
			uploads.put(up.id, up);
			return ok(uploadJson(up));
		case "/file/mole/upload/chunk":
		case "/file/mole/upload/resume":
		case "/file/mole/upload/finalize":
		case "/file/mole/upload/cancel":
			up = uploads.get(num(p.get("fileId"), -1));
			if (up == null)
				return fail(404, "UPLOAD_NOT_FOUND", "The upload was not found.");
			if (path.endsWith("chunk")) {
				up.data.write(parts.getOrDefault("file", new byte[0]));
				up.type = p.get("file.contentType");
				return ok(null);
			}
			if (path.endsWith("resume"))
				return ok(up.data.size());
			if (path.endsWith("cancel")) {
				uploads.remove(up.id);
				return ok(uploadJson(up));
			}
			if (up.data.size() != up.size)
				return fail(409, "UPLOAD_INCOMPLETE", "The file did not arrive whole, please upload it again.");
			uploads.remove(up.id);
			byte[] bytes = up.data.toByteArray();
			String hashValue = empty(p.get("hashValue")) ? md5(bytes) : p.get("hashValue");
			n = children(u.username, up.parent).stream().filter(c -> !c.folder && c.name.equals(up.name)).findFirst().orElse(null);
			if (n == null) {
				n = add(up.id, u.username, up.parent, up.name, false, bytes, hashValue);
			} else {
				n.data = bytes;
				n.hash = hashValue;
				n.updated = new Date();
			}
			n.type = up.type;
			event(u, "UPLOAD_FILE", n, null, null);
			return ok(file(n));
		case "/user/get/currentuser":
			return ok(userJson(u));
		case "/user/update/email":
		case "/user/update/password":
			boolean mail = path.endsWith("email");
			if (!u.password.equals(p.get(mail ? "password" : "currentPassword")))
				return fail(103, "WRONG_PASSWORD", "The password is wrong.");
			if (mail) {
				u.email = p.get("newEmail");
			} else {
				u.password = p.get("newPassword");
				u.tickets.clear();
			}
			return ok(userJson(u));
		case "/user/update/names":
			u.firstName = p.get("firstName");
			u.lastName = p.get("lastName");
			return ok(userJson(u));
		case "/user/events/list":
			LocalDate begin = empty(p.get("beginDate")) ? LocalDate.MIN : LocalDate.parse(p.get("beginDate").substring(0, 10));
			LocalDate end = empty(p.get("endDate")) ? LocalDate.MAX : LocalDate.parse(p.get("endDate").substring(0, 10));
			String keyword = p.getOrDefault("keyword", "");
			List<Event> events = u.events.stream().filter(e -> {
				LocalDate day = e.eventDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
				return !day.isBefore(begin) && !day.isAfter(end) && (e.fileName == null || e.fileName.contains(keyword));
			}).sorted(NEWEST_FIRST).collect(Collectors.toList());
			int start = (int) Math.min(num(p.get("start"), 0), events.size());
			int limit = (int) num(p.get("limit"), 0);
			return ok(events.subList(start, limit > 0 ? Math.min(start + limit, events.size()) : events.size()));
		case "/user/events/deletePojo":
			Set<Long> ids = new HashSet<Long>();
			for (JsonElement e : JsonParser.parseString(p.getOrDefault("body", "[]")).getAsJsonArray())
				ids.add(e.getAsJsonObject().get("id").getAsLong());
			int before = u.events.size();
			u.events.removeIf(e -> ids.contains(e.id));
			return ok(String.valueOf(before - u.events.size()));
		case "/file/contacts/upload":
			Backup b = new Backup();
			b.id = ++nextId;
			b.name = empty(p.get("fileName")) ? "contacts" : p.get("fileName");
			b.data = parts.getOrDefault("contact", new byte[0]);
			u.backups.add(b);
			n = new Node();
			n.id = b.id;
			n.name = b.name;
			n.data = b.data;
			n.hash = md5(b.data);
			event(u, "CREATE_BACKUP", n, null, null);
			return ok(file(n));
		case "/file/contacts/list":
			List<Backup> backups = new ArrayList<Backup>(u.backups);
			Collections.reverse(backups);
			return ok(backups);
		case "/file/backup/download":
		case "/file/backup/delete":
			long backupId = num(p.get("backupId"), -1);
			b = u.backups.stream().filter(x -> x.id == backupId).findFirst().orElse(null);
			if (b == null)
				return fail(404, "BACKUP_NOT_FOUND", "The backup was not found.");
			if (path.endsWith("delete")) {
				u.backups.remove(b);
				return ok(new long[] { b.id });
			}
			send(ex, 200, "text/x-vcard; charset=utf-8", b.data);
			return null;
		case "/user/usersettings/currentCampaignAssignment":
			return ok(campaignResult(u));
		case "/user/usersettings/listAvailableCampaign":
			return ok(campaigns.stream().filter(c -> !c.equals(u.campaign)).collect(Collectors.toList()));
		case "/user/usersettings/purchaseCampaign":
			JsonObject c = campaign(num(p.get("campaignId"), -1));
			if (c == null)
				return fail(404, "CAMPAIGN_NOT_FOUND", "This campaign is not offered.");
			if (!billingPays)
				return fail(402, "NOT_PAID", "The payment was not made, so the campaign was not bought.");
			u.quota += c.get("quota").getAsLong();
			u.campaign = c;
			u.campaignDate = new Date();
			return ok(campaignResult(u));
		default:
			send(ex, 404, "text/plain; charset=utf-8", ("No such call: " + path).getBytes(UTF_8));
			return null;
		}
	}

	private void publicLink(HttpExchange ex, Share s, Map<String, String> p) throws IOException {
		String refusal = s == null || !nodes.containsKey(s.file.id) ? "404 This link does not exist."
				: s.end != null && LocalDate.now().isAfter(s.end) ? "410 This link has ended."
				: s.password != null && !s.password.equals(p.get("password")) ? "401 This link needs its password." : null;
		if (refusal != null) {
			send(ex, Integer.parseInt(refusal.substring(0, 3)), "text/plain; charset=utf-8", refusal.substring(4).getBytes(UTF_8));
			return;
		}
		String name = s.file.folder ? s.file.name + ".zip" : s.file.name;
		ex.getResponseHeaders().add("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(name, UTF_8).replace("+", "%20"));
		sendFile(ex, s.file);
	}

	// ---- the tree

	private void seed(Account a, long parent, JsonArray items) {
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			byte[] data = o.has("text") ? o.get("text").getAsString().getBytes(UTF_8)
					: o.has("base64") ? Base64.getDecoder().decode(o.get("base64").getAsString()) : null;
			Node n = add(++nextId, a.username, parent, o.get("name").getAsString(), o.has("children"), data, null);
			if (n.folder)
				seed(a, n.id, o.getAsJsonArray("children"));
		}
	}

	private Node add(long id, String owner, long parent, String name, boolean folder, byte[] data, String hash) {
		Node n = new Node();
		n.id = id;
		n.owner = owner;
		n.parent = parent;
		n.name = name;
		n.folder = folder;
		if (!folder) {
			n.data = data;
			n.hash = hash == null ? md5(data) : hash;
		}
		nodes.put(n.id, n);
		return n;
	}

	// folders first, then by name
	private List<Node> children(String owner, long parent) {
		return nodes.values().stream().filter(n -> n.owner.equals(owner) && n.parent == parent)
				.sorted(Comparator.comparing((Node n) -> !n.folder).thenComparing(n -> n.name.toLowerCase(Locale.ENGLISH)))
				.collect(Collectors.toList());
	}

	private List<Node> subtree(Node n) {
		List<Node> all = new ArrayList<Node>();
		all.add(n);
		for (Node c : children(n.owner, n.id))
			all.addAll(subtree(c));
		return all;
	}

	private Node own(Account u, String id) {
		Node n = nodes.get(num(id, -1));
		return n != null && n.owner.equals(u.username) ? n : null;
	}

	private boolean isFolder(Account u, long id) {
		Node n = own(u, String.valueOf(id));
		return id == 0 || (n != null && n.folder);
	}

	private void sendFile(HttpExchange ex, Node n) throws IOException {
		if (!n.folder) {
			send(ex, 200, mime(n.name), n.data);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip(zip, n, "");
		}
		send(ex, 200, "application/zip", out.toByteArray());
	}

	private void zip(ZipOutputStream zip, Node n, String path) throws IOException {
		path += n.name + (n.folder ? "/" : "");
		zip.putNextEntry(new ZipEntry(path));
		zip.write(n.data);
		zip.closeEntry();
		for (Node c : children(n.owner, n.id))
			zip(zip, c, path);
	}

	private void event(Account u, String action, Node n, String oldName, String newFolderName) {
		Event e = new Event();
		e.id = ++nextId;
		e.action = action;
		e.fileId = n.id;
		e.fileName = n.name;
		e.fileSize = (long) n.data.length;
		e.oldFileName = oldName;
		e.newFolderName = newFolderName;
		u.events.add(e);
	}

	private static final Comparator<Event> NEWEST_FIRST = Comparator.comparing((Event e) -> e.eventDate)
			.thenComparing(e -> e.id).reversed();

	// ---- JSON shapes

	// model.NimbusFile
	private JsonObject file(Node n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", n.id);
		o.addProperty("fileName", n.name);
		o.addProperty("fileSize", n.data.length);
		o.addProperty("folder", n.folder);
		o.addProperty("hash", n.hash);
		o.addProperty("fileType", n.folder ? "BINARY" : fileType(n.name));
		o.addProperty("creationDate", date(n.created));
		o.addProperty("lastUpdateDate", date(n.updated));
		return o;
	}

	private JsonArray files(List<Node> list) {
		JsonArray a = new JsonArray();
		for (Node n : list)
			a.add(file(n));
		return a;
	}

	// the record of an upload that init opened, with the size and hash it announced
	private JsonObject uploadJson(Upload up) {
		Node n = new Node();
		n.id = up.id;
		n.name = up.name;
		n.hash = up.hash;
		JsonObject o = file(n);
		o.addProperty("fileSize", up.size);
		return o;
	}

	// model.User with its userData and userQuota; the used figures follow the user's files and backups
	private JsonObject userJson(Account a) {
		JsonObject data = new JsonObject();
		data.addProperty("firstName", a.firstName);
		data.addProperty("lastName", a.lastName);
		data.addProperty("email", a.email);
		JsonObject quota = new JsonObject();
		quota.addProperty("userQuota", nodes.values().stream().filter(n -> n.owner.equals(a.username)).mapToLong(n -> n.data.length).sum());
		quota.addProperty("versionQuota", 0);
		quota.addProperty("totalQuota", a.quota);
		quota.addProperty("backupQuota", a.backups.stream().mapToLong(b -> b.data.length).sum());
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("username", a.username);
		o.addProperty("userStatus", "ACTIVE");
		o.add("userData", data);
		o.add("userQuota", quota);
		o.addProperty("clientId", a.clientId);
		o.addProperty("client_id", a.clientId);
		return o;
	}

	// dtos.CampaignResult: the assigned campaign and since when
	private JsonObject campaignResult(Account a) {
		if (a.campaign == null)
			return null;
		JsonObject o = new JsonObject();
		o.add("campaign", a.campaign);
		o.addProperty("startDate", date(a.campaignDate));
		return o;
	}

	private JsonObject campaign(long id) {
		return campaigns.stream().filter(c -> c.get("id").getAsLong() == id).findFirst().orElse(null);
	}

	// a name of NimbusFile.FileType by the file's extension
	private static String fileType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
		if (!name.contains("."))
			return "BINARY";
		String[][] types = { { "IMAGE", "jpg jpeg png gif bmp webp" }, { "VIDEO", "mp4 3gp avi mov mkv wmv" },
				{ "AUDIO", "mp3 wav ogg m4a aac flac" }, { "TEXT", "txt csv xml html htm log json vcf rtf" },
				{ "ARCHIVE", "zip rar 7z gz tar" }, { "WORD", "doc docx" }, { "EXCEL", "xls xlsx xlsm xlsb" },
				{ "POWERPOINT", "ppt pptx pps" }, { "PDF", "pdf" } };
		for (String[] t : types)
			if (Arrays.asList(t[1].split(" ")).contains(ext))
				return t[0];
		return "BINARY";
	}

	// ---- replies

	private JsonObject ok(Object root) {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.add("resultCode", null);
		o.add("root", gson.toJsonTree(root));
		return o;
	}

	private static JsonObject fail(int code, String message, String userMessage) {
		JsonObject rc = new JsonObject();
		rc.addProperty("resultCode", code);
		rc.addProperty("message", message);
		rc.addProperty("userMessage", userMessage);
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.add("resultCode", rc);
		o.add("root", null);
		return o;
	}

	private static JsonObject notFound() {
		return fail(404, "FILE_NOT_FOUND", "The file or folder was not found.");
	}

	private void reply(HttpExchange ex, JsonObject result) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}

	// ---- request parsing

	private static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<String, String>();
		if (q != null)
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				if (!pair.isEmpty())
					m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
							i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		return m;
	}

	// a multipart/form-data body: text parts into p, file parts into files (their types into p as name.contentType)
	private static void form(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/")) {
			p.putAll(query(new String(body, UTF_8)));
			return;
		}
		byte[] delim = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		for (int pos = indexOf(all, delim, 0); pos >= 0;) {
			int start = pos + delim.length + 2;
			int next = indexOf(all, delim, start);
			if (all[start - 2] == '-' || next < 0)
				break;
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(ISO_8859_1), start);
			String head = new String(all, start, headEnd - start, UTF_8);
			byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
			String name = attribute(head, "name");
			if (attribute(head, "filename") != null) {
				files.put(name, content);
				Matcher partType = Pattern.compile("(?i)Content-Type: *([^\r\n]+)").matcher(head);
				p.put(name + ".contentType", partType.find() ? partType.group(1) : null);
			} else
				p.put(name, new String(content, UTF_8));
			pos = next;
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>()))
			for (String c : header.split(";"))
				if (c.trim().startsWith(name + "="))
					return c.trim().substring(name.length() + 1);
		return null;
	}

	private static long num(String s, long otherwise) {
		return empty(s) ? otherwise : Long.parseLong(s.trim());
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String mime(String name) {
		String type = URLConnection.guessContentTypeFromName(name);
		return type == null ? "application/octet-stream" : type;
	}

	private static String date(Date d) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH).format(d);
	}

	private static String random() {
		return new java.math.BigInteger(96, RANDOM).toString(16);
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

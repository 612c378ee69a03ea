// Stand-in: a small working replacement of the ClipLink web API, which cannot be had here (see README).
package jp.milanor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.milanor.shared.CategoryItem;
import jp.milanor.shared.CategoryNoteItem;
import jp.milanor.shared.DbItem;
import jp.milanor.shared.DeviceNoteItem;
import jp.milanor.shared.EditNoteItem;
import jp.milanor.shared.FilePartitionItem;
import jp.milanor.shared.LogItem;
import jp.milanor.shared.MCookieItem;
import jp.milanor.shared.MPackageItem;
import jp.milanor.shared.ObjectDetailItem;
import jp.milanor.shared.ObjectItem;
import jp.milanor.shared.ProjectDetailItem;
import jp.milanor.shared.ProjectItem;
import jp.milanor.shared.RetFileInfoItem;
import jp.milanor.shared.TermItem;
import jp.milanor.shared.utility.JsonConverter;

/**
 * Stand-in for the ClipLink web API, which can't be had here: a small working replacement that
 * answers the commands the app calls, on the data of stubs/data.json, and keeps what the app
 * sends (logins, notes, completions, photos, logs, database uploads) in a work folder.
 * It listens at the host and port of url_Api in src/main/res/values/strings.xml.
 */
public class ApiServer {

	/** data.json: users, masters, projects with their objects, and the small files served */
	public static class Data {
		public List<User> users = new ArrayList<User>();
		public Map<String, Object> masters = new HashMap<String, Object>();
		public List<Project> projects = new ArrayList<Project>();
		public Map<String, String> files = new HashMap<String, String>();
	}

	public static class User {
		public String userID;
		public String password;
	}

	public static class Package extends MPackageItem {
		public String apkFile;
	}

	public static class Project extends ProjectDetailItem {
		public String projectKey;
		public List<String> userIDs = new ArrayList<String>();
		public List<CategoryItem> categories = new ArrayList<CategoryItem>();
		public List<String> attachments = new ArrayList<String>();
		public List<AppObject> objects = new ArrayList<AppObject>();
	}

	public static class AppObject {
		public String objectKey;
		public String projectSubKey;
		public String note;
		public String deviceNote;
		public List<String> attachments = new ArrayList<String>();
	}

	/** What the app has sent, kept in the work folder as state.json */
	public static class State {
		public Map<String, String> logins = new HashMap<String, String>();
		public Map<String, String> addedNotes = new HashMap<String, String>();
		public List<String> completed = new ArrayList<String>();
	}

	private final Data data;
	private final Package packageMaster;
	private final MCookieItem cookie;
	private final State state;
	private final Path work;
	private final String apiPath;
	private final String baseUrl;
	private final HttpServer server;

	public ApiServer(URL apiUrl, File dataFile, File workFolder) throws IOException {
		data = JsonConverter.convertObject(Files.readString(dataFile.toPath()), Data.class);
		packageMaster = JsonConverter.convertObject(JsonConverter.convertString(data.masters.get("MPackge")), Package.class);
		cookie = JsonConverter.convertObject(JsonConverter.convertString(data.masters.get("MCookie")), MCookieItem.class);
		work = workFolder.toPath();
		Files.createDirectories(work);
		Path statePath = work.resolve("state.json");
		state = Files.exists(statePath) ? JsonConverter.convertObject(Files.readString(statePath), State.class) : new State();
		apiPath = apiUrl.getPath();
		baseUrl = apiUrl.getProtocol() + "://" + apiUrl.getHost() + ":" + apiUrl.getPort() + "/";
		server = HttpServer.create(new InetSocketAddress(apiUrl.getHost(), apiUrl.getPort()), 0);
		server.createContext(apiPath, this::api);
		server.createContext("/files/", this::file);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** mvn -q test-compile exec:java [-Dexec.args=WORK_FOLDER] */
	public static void main(String[] args) throws Exception {
		String strings = Files.readString(Path.of("src/main/res/values/strings.xml"));
		Matcher matcher = Pattern.compile("name=\"url_Api\">([^<]+)<").matcher(strings);
		matcher.find();
		ApiServer apiServer = new ApiServer(new URL(matcher.group(1)), new File("stubs/data.json"),
				new File(args.length > 0 ? args[0] : "target/stub-work"));
		apiServer.start();
		System.out.println("web API stand-in at " + matcher.group(1));
	}

	// -----------------------------------------------------------------------------------
	//	Web API
	// -----------------------------------------------------------------------------------
	private synchronized void api(HttpExchange exchange) throws IOException {
		String command = exchange.getRequestURI().getPath().substring(apiPath.length());
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply(exchange, 200, post(command, body));
				return;
			}
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String userID = exchange.getRequestHeaders().getFirst("UserID");
			String termID = exchange.getRequestHeaders().getFirst("TermID");
			if (userID == null || userID.isEmpty() || !userID.equals(state.logins.get(termID))) {
				reply(exchange, 403, "");
				return;
			}
			String answer = get(command, query, userID);
			reply(exchange, answer == null ? 404 : 200, answer == null ? "" : answer);
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, String.valueOf(e.getMessage()));
		}
	}

	private String post(String command, String body) throws IOException {
		switch (command) {
		case "newLogin":
			TermItem term = JsonConverter.convertObject(body, TermItem.class);
			for (User user : data.users) {
				if (user.userID.equals(term.userID) && user.password.equals(term.password)) {
					state.logins.put(term.termID, term.userID);
					save();
					return "OK";
				}
			}
			return "ユーザーIDまたはパスワードが違います。";
		case "uploadPartition":
			FilePartitionItem part = JsonConverter.convertObject(body, FilePartitionItem.class);
			Path partFile = work.resolve("upload").resolve(safe(part.manageKey) + "_" + safe(part.categoryID) + "_" + safe(part.fileName));
			Files.createDirectories(partFile.getParent());
			if (part.first) {
				Files.write(partFile, part.fileData);
			} else {
				Files.write(partFile, part.fileData, StandardOpenOption.APPEND);
			}
			if (part.compleate) {
				Path photo = photoFolder(part.manageKey, part.categoryID).resolve(safe(part.fileName));
				Files.createDirectories(photo.getParent());
				Files.move(partFile, photo, StandardCopyOption.REPLACE_EXISTING);
			}
			return "OK";
		case "editObjectNote":
			EditNoteItem note = JsonConverter.convertObject(body, EditNoteItem.class);
			if (findObject(note.objectKey) == null) {
				return "対象がありません。";
			}
			String added = state.addedNotes.get(note.objectKey);
			state.addedNotes.put(note.objectKey, added == null ? note.note : added + "\n" + note.note);
			save();
			return "OK";
		case "logCollectionForApp":
			LogItem log = JsonConverter.convertObject(body, LogItem.class);
			Path logFolder = work.resolve("log").resolve(safe(log.termID));
			Files.createDirectories(logFolder);
			Files.write(logFolder.resolve(System.nanoTime() + ".log"), log.fileData);
			return "OK";
		case "dbCollectionForApp":
			DbItem db = JsonConverter.convertObject(body, DbItem.class);
			if (!state.logins.containsKey(db.termID)) {
				return "端末が登録されていません。";
			}
			Path dbFile = work.resolve("db").resolve(safe(db.termID)).resolve(safe(db.dateTime) + ".db");
			Files.createDirectories(dbFile.getParent());
			Files.write(dbFile, db.fileData, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return "OK";
		default:
			return null;
		}
	}

	private String get(String command, Map<String, String> query, String userID) throws IOException {
		switch (command) {
		case "getMaster":
			Map<String, Object> masters = new LinkedHashMap<String, Object>();
			for (String name : query.get("MasterName").split(",")) {
				if ("MPackge".equals(name)) {
					MPackageItem item = JsonConverter.convertObject(JsonConverter.convertString(packageMaster), MPackageItem.class);
					item.apkFileUrl = fileUrl(packageMaster.apkFile);
					masters.put(name, item);
				} else if (data.masters.containsKey(name)) {
					masters.put(name, data.masters.get(name));
				}
			}
			return JsonConverter.convertString(masters);
		case "getProjectList":
			List<ProjectItem> projects = new ArrayList<ProjectItem>();
			for (Project project : data.projects) {
				if (!project.userIDs.contains(userID)) {
					continue;
				}
				ProjectItem item = new ProjectItem();
				item.projectKey = project.projectKey;
				item.projectCode = project.projectCode;
				item.categoryList = project.categories;
				for (AppObject object : project.objects) {
					if (state.completed.contains(object.objectKey)) {
						continue;
					}
					ObjectItem objectItem = new ObjectItem();
					objectItem.projectKey = project.projectKey;
					objectItem.projectSubKey = object.projectSubKey;
					objectItem.objectKey = object.objectKey;
					objectItem.isNote = !objectNote(object).isEmpty();
					List<CategoryNoteItem> info = new ArrayList<CategoryNoteItem>();
					for (CategoryItem category : project.categories) {
						CategoryNoteItem note = new CategoryNoteItem();
						note.categoryName = category.categoryName;
						note.contentCount = photos(object.objectKey, category.categoryKey).size();
						note.requiredNumber = category.requiredNumber;
						info.add(note);
					}
					objectItem.info = JsonConverter.convertString(info);
					item.objctList.add(objectItem);
				}
				projects.add(item);
			}
			return JsonConverter.convertString(projects);
		case "getProjectDetail":
			Project project = findProject(query.get("projectKey"));
			if (project == null) {
				return "";
			}
			ProjectDetailItem projectDetail = new ProjectDetailItem();
			projectDetail.note = project.note;
			projectDetail.projectCode = project.projectCode;
			projectDetail.projectSearchKey1 = project.projectSearchKey1;
			projectDetail.projectSearchKey2 = project.projectSearchKey2;
			projectDetail.projectSearchKey3 = project.projectSearchKey3;
			return JsonConverter.convertString(projectDetail);
		case "getObjectDetail":
		case "getDeviceNote":
			AppObject object = findObject(query.get("objectKey"));
			if (object == null) {
				return "";
			}
			if ("getDeviceNote".equals(command)) {
				DeviceNoteItem deviceNote = new DeviceNoteItem();
				deviceNote.deviceNote = object.deviceNote;
				return JsonConverter.convertString(deviceNote);
			}
			ObjectDetailItem detail = new ObjectDetailItem();
			detail.note = objectNote(object);
			detail.projectSubKey = object.projectSubKey;
			List<String> categoryInfo = new ArrayList<String>();
			for (CategoryItem category : projectOf(object).categories) {
				categoryInfo.add(category.categoryName + " " + photos(object.objectKey, category.categoryKey).size() + "/" + category.requiredNumber);
			}
			detail.categoryInfo = String.join(",", categoryInfo);
			return JsonConverter.convertString(detail);
		case "getFileList":
			List<String> attachments = new ArrayList<String>();
			if ("project_attach".equals(query.get("fileKind")) && findProject(query.get("manageKey")) != null) {
				attachments = findProject(query.get("manageKey")).attachments;
			} else if ("object_attach".equals(query.get("fileKind")) && findObject(query.get("manageKey")) != null) {
				attachments = findObject(query.get("manageKey")).attachments;
			}
			List<String> urls = new ArrayList<String>();
			for (String attachment : attachments) {
				urls.add(fileUrl(attachment));
			}
			return JsonConverter.convertString(urls);
		case "getPicuterList":
			List<RetFileInfoItem> pictures = new ArrayList<RetFileInfoItem>();
			for (String fileName : photos(query.get("manageKey"), query.get("categoryID"))) {
				RetFileInfoItem item = new RetFileInfoItem();
				item.fileName = fileName;
				String path = "photo/" + query.get("manageKey") + "/" + query.get("categoryID") + "/" + fileName;
				item.thumbnailFileUrl = fileUrl(path);
				item.originalFileUrl = fileUrl(path);
				pictures.add(item);
			}
			return JsonConverter.convertString(pictures);
		case "remove":
			Files.deleteIfExists(photoFolder(query.get("manageKey"), query.get("categoryID")).resolve(safe(query.get("fileName"))));
			return "OK";
		case "comleteManage":
			if (!"object".equals(query.get("manageKind")) || findObject(query.get("manageKey")) == null) {
				return "対象がありません。";
			}
			if ("true".equals(query.get("completeFlag")) && !state.completed.contains(query.get("manageKey"))) {
				state.completed.add(query.get("manageKey"));
				save();
			}
			return "OK";
		default:
			return null;
		}
	}

	// -----------------------------------------------------------------------------------
	//	Files: photos and attachments only with the MCookie cookies, the APK without
	// -----------------------------------------------------------------------------------
	private void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/files/".length());
		if (!path.equals(packageMaster.apkFile) && !signed(exchange.getRequestHeaders().getFirst("Cookie"))) {
			reply(exchange, 403, "");
			return;
		}
		byte[] content = null;
		if (path.startsWith("photo/")) {
			String[] parts = path.split("/");
			Path photo = parts.length == 4 ? photoFolder(parts[1], parts[2]).resolve(safe(parts[3])) : null;
			content = photo != null && Files.exists(photo) ? Files.readAllBytes(photo) : null;
		} else if (data.files.containsKey(path)) {
			content = data.files.get(path).getBytes(StandardCharsets.UTF_8);
		}
		if (content == null) {
			reply(exchange, 404, "");
			return;
		}
		exchange.sendResponseHeaders(200, content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	private boolean signed(String cookieHeader) {
		Map<String, String> cookies = new HashMap<String, String>();
		for (String pair : String.valueOf(cookieHeader).split(";")) {
			String[] keyValue = pair.trim().split("=", 2);
			cookies.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		// The three cookies are only compared as text with the MCookie master here; CloudFront
		// itself checks the signature over the policy with the key pair's public key and refuses a
		// policy whose time has run out, so cookies accepted here can still be refused there.
		return cookie.policy.equals(cookies.get("CloudFront-Policy"))
				&& cookie.signature.equals(cookies.get("CloudFront-Signature"))
				&& cookie.keyPairId.equals(cookies.get("CloudFront-Key-Pair-Id"));
	}

	// -----------------------------------------------------------------------------------
	//	helpers
	// -----------------------------------------------------------------------------------
	private String fileUrl(String path) {
		StringBuilder url = new StringBuilder(baseUrl + "files");
		for (String part : path.split("/")) {
			url.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return url.toString();
	}

	private Project findProject(String projectKey) {
		for (Project project : data.projects) {
			if (project.projectKey.equals(projectKey)) {
				return project;
			}
		}
		return null;
	}

	private AppObject findObject(String objectKey) {
		for (Project project : data.projects) {
			for (AppObject object : project.objects) {
				if (object.objectKey.equals(objectKey)) {
					return object;
				}
			}
		}
		return null;
	}

	private Project projectOf(AppObject object) {
		for (Project project : data.projects) {
			if (project.objects.contains(object)) {
				return project;
			}
		}
		return null;
	}

	private String objectNote(AppObject object) {
		String added = state.addedNotes.get(object.objectKey);
		if (added == null) {
			return object.note;
		}
		return object.note.isEmpty() ? added : object.note + "\n" + added;
	}

	private Path photoFolder(String objectKey, String categoryID) {
		return work.resolve("photo").resolve(safe(objectKey)).resolve(safe(categoryID));
	}

	private List<String> photos(String objectKey, String categoryID) throws IOException {
		List<String> names = new ArrayList<String>();
		Path folder = photoFolder(objectKey, categoryID);
		if (Files.isDirectory(folder)) {
			try (var list = Files.list(folder)) {
				list.map(path -> path.getFileName().toString()).sorted().forEach(names::add);
			}
		}
		return names;
	}

	/** a name kept inside its folder */
	private static String safe(String name) {
		return String.valueOf(name).replaceAll("[^A-Za-z0-9_.\\-]", "_").replaceAll("^\\.+", "_");
	}

	private void save() throws IOException {
		Files.writeString(work.resolve("state.json"), JsonConverter.convertString(state));
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

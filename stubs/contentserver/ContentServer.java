/*
 * Stand-in for the content provider's servers, which can't be had here: the update check (JSON),
 * the update XML, the zipped database, the media roots (~media, ~content, ~videos, ~svcuser) and
 * the image folder (up/). A small HTTP server on 127.0.0.1 that serves its own sample content from
 * stubs/contentserver/sample: the database is built from src/main/sql/ucc_m.sql and sample.sql,
 * and changes.txt is its change log. Any path under /chunked/ is served as the same path without
 * it, with no Content-Length (chunked), as some servers send it.
 */
package contentserver;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
	private static final File SAMPLE = new File("stubs/contentserver/sample");

	private final HttpServer server;
	private final byte[] zip;
	private final List<String[]> changes = new ArrayList<String[]>();
	private long newest = 0;

	public ContentServer() throws IOException {
		zip = buildZip();
		for (String line : Files.readAllLines(new File(SAMPLE, "changes.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.isEmpty()) continue;
			String[] item = line.split("\t", -1);
			changes.add(item);
			newest = Math.max(newest, Long.parseLong(item[0]));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The root under which every endpoint lies, such as http://127.0.0.1:40123/. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Builds db/ucc_m.db from the schema and the sample rows, and zips it. */
	private static byte[] buildZip() throws IOException {
		File db = File.createTempFile("ucc_m", ".db");
		db.delete();
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
		for (String file : new String[] { "src/main/sql/ucc_m.sql", new File(SAMPLE, "sample.sql").getPath() }) {
			for (String statement : new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8).split(";\n")) {
				statement = statement.replaceAll("(?m)^--.*$", "").trim();
				if (!statement.isEmpty()) sql.execSQL(statement);
			}
		}
		sql.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zout = new ZipOutputStream(out)) {
			zout.putNextEntry(new ZipEntry("db/ucc_m.db"));
			zout.write(Files.readAllBytes(db.toPath()));
			zout.closeEntry();
		}
		db.delete();
		return out.toByteArray();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/chunked/", "/");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		long ud = 0;
		for (String pair : body.split("&")) {
			if (pair.startsWith("UD=")) ud = Long.parseLong(URLDecoder.decode(pair.substring(3), "UTF-8"));
		}
		if (path.equals("/check")) {
			send(ex, 200, "{\"OUT_UPDATE_YN\": \"" + (newest > ud ? "Y" : "N") + "\", \"OUT_UPDATE_INT\": " + newest + "}");
		} else if (path.equals("/update")) {
			send(ex, 200, updateXml(ud));
		} else if (path.equals("/zip/app.zip")) {
			send(ex, 200, zip);
		} else if (path.matches("/~[^/]+/(ucc_binder|mweb)/[^/]+/[^/]+")) {
			sendFile(ex, new File(SAMPLE, "media/" + path.substring(path.indexOf('/', 2) + 1)));
		} else if (path.matches("/up/[^/]+")) {
			sendFile(ex, new File(SAMPLE, path.substring(1)));
		} else {
			send(ex, 404, "Not found: " + path);
		}
	}

	/** The change-log items newer than ud; with none, a short reply that the app takes for no update. */
	private String updateXml(long ud) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LIST>\n");
		int count = 0;
		for (String[] item : changes) {
			if (Long.parseLong(item[0]) <= ud) continue;
			count++;
			xml.append("<ITEM><where>").append(escape(item[2])).append("</where><table>").append(item[1])
				.append("</table><data>").append(escape(item[4])).append("</data><del>").append(item[3]).append("</del></ITEM>\n");
		}
		if (count == 0) xml.append("<ITEM><where>NULL</where></ITEM>\n");
		return xml.append("</LIST>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		if (file.isFile()) send(ex, 200, Files.readAllBytes(file.toPath()));
		else send(ex, 404, "Not found: " + ex.getRequestURI().getPath());
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Every reply carries its Content-Length, but under /chunked/. */
	private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, ex.getRequestURI().getPath().startsWith("/chunked/") ? 0 : data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}

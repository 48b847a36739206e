package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the publisher's servers (catalogue, editions, media, search, login, push sign-up),
 * which can't be reached here. It answers every host the app names, once stubs/hosts points them
 * at this machine, from the files under its data folder:
 * <ul>
 * <li>files by path, such as the catalogue, edition and gallery XML, gallery images, media and
 * the HTML edition; an edition listed in paid.txt is refused with a token error unless the
 * request carries a googleplay_receipt;</li>
 * <li>/requests/NAME.asp by its query: canvas and canvas_HD (pages/&lt;vpn&gt;/&lt;p&gt;.png),
 * picture (pictures/&lt;id&gt;.png), linkicon (linkicons/&lt;i&gt;.png), mp3 (audio/&lt;id&gt;.mp3),
 * textbox (textboxes/&lt;txtId&gt;.html) and s_xml_ipad (text/&lt;eid&gt;.txt);</li>
 * <li>/flashFiles/search.asp: searches the text of edition vid for src;</li>
 * <li>android_preview.asp and login.asp: checks the Basic credentials against users.txt (the app
 * login, android_preview.asp, also names the user's editions);</li>
 * <li>add_gcm.asp: records a push registration id, or removes it with remove=1.</li>
 * </ul>
 * It reads one request per connection itself: the JDK's HttpServer refuses a path that starts with
 * "//", which the app asks for (its base address ends in "/" and the link icon's path starts with one).
 */
public final class PublicationServer {
	private static final Map<String, String[]> ASSETS = new HashMap<String, String[]>();
	private static PublicationServer instance;
	private final File data;
	/** The push registration ids signed up so far. */
	public final Set<String> registrations = new HashSet<String>();

	static {
		ASSETS.put("canvas.asp", new String[] {"p", "pages/%vpn%/", ".png"});
		ASSETS.put("canvas_HD.asp", new String[] {"p", "pages/%vpn%/", ".png"});
		ASSETS.put("picture.asp", new String[] {"id", "pictures/", ".png"});
		ASSETS.put("linkicon.asp", new String[] {"i", "linkicons/", ".png"});
		ASSETS.put("mp3.asp", new String[] {"id", "audio/", ".mp3"});
		ASSETS.put("textbox.asp", new String[] {"txtId", "textboxes/", ".html"});
		ASSETS.put("s_xml_ipad.asp", new String[] {"eid", "text/", ".txt"});
	}

	private PublicationServer(File data) {
		this.data = data;
	}

	/**
	 * Starts the server once per process, even when several class loaders (test sandboxes) load
	 * this class; later calls return this loader's handle on its data.
	 */
	public static synchronized PublicationServer start(int port, String dataDir) throws IOException {
		if (instance == null) {
			final PublicationServer server = new PublicationServer(new File(dataDir));
			if (System.getProperty("publication.server") == null) {
				final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
				final java.util.concurrent.ExecutorService workers = Executors.newCachedThreadPool(r -> {
					final Thread t = new Thread(r, "PublicationServer");
					t.setDaemon(true);
					return t;
				});
				workers.execute(() -> {
					try {
						while (true) {
							final Socket client = socket.accept();
							workers.execute(() -> server.serve(client));
						}
					} catch (IOException e) {
						// the socket closed
					}
				});
				System.setProperty("publication.server", String.valueOf(port));
			}
			instance = server;
		}
		return instance;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : "stubs/server/data");
		System.out.println("PublicationServer listening on 127.0.0.1:" + (args.length > 0 ? args[0] : "80"));
		// The server's threads are daemons, for the tests; run alone, it serves until stopped.
		Thread.currentThread().join();
	}

	private static Map<String, String> query(String raw) {
		final Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	/** One request: the path of its target (decoded, its slashes taken as one), its raw query and its headers. */
	private static final class Exchange {
		final String path;
		final String rawQuery;
		final Map<String, String> headers = new HashMap<String, String>();
		final OutputStream out;

		Exchange(String target, OutputStream out) {
			final int mark = target.indexOf('?');
			this.path = URLDecoder.decode(mark < 0 ? target : target.substring(0, mark), StandardCharsets.UTF_8).replaceAll("/+", "/");
			this.rawQuery = mark < 0 ? null : target.substring(mark + 1);
			this.out = out;
		}
	}

	/** Reads the request line and headers of a connection, answers, and closes it. */
	private void serve(Socket client) {
		try (Socket connection = client) {
			final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
			final Exchange exchange = new Exchange(in.readLine().split(" ")[1], connection.getOutputStream());
			for (String header = in.readLine(); header != null && header.indexOf(':') > 0; header = in.readLine()) {
				exchange.headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(Locale.ENGLISH), header.substring(header.indexOf(':') + 1).trim());
			}
			handle(exchange);
		} catch (Exception e) {
			// the client went away
		}
	}

	private void handle(Exchange exchange) throws IOException {
		try {
			final String path = exchange.path;
			final Map<String, String> params = query(exchange.rawQuery);
			final String name = path.substring(path.lastIndexOf('/') + 1);
			final String[] asset = ASSETS.get(name);
			if (asset != null) {
				final String folder = asset[1].replace("%vpn%", String.valueOf(params.get("vpn")));
				sendFile(exchange, params.get(asset[0]) == null ? null : new File(this.data, folder + params.get(asset[0]) + asset[2]));
			} else if (name.equals("search.asp")) {
				send(exchange, 200, search(params.get("vid"), params.get("src")));
			} else if (name.equals("android_preview.asp") || name.equals("login.asp")) {
				final String reply = login(exchange.headers.get("authorization"), params.get("eid"));
				// The app login also names the user's library: the editions they may read, or *.
				send(exchange, 200, name.equals("android_preview.asp") && reply.contains("token=") ? reply + "editions=" + editions(exchange.headers.get("authorization")) + "&" : reply);
			} else if (name.equals("add_gcm.asp")) {
				send(exchange, 200, signUp(params));
			} else if (isPaid(path) && params.get("googleplay_receipt") == null) {
				send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><edition><tokenerror number=\"203\"/></edition>");
			} else {
				sendFile(exchange, new File(this.data, path));
			}
		} catch (Exception e) {
			send(exchange, 500, e.toString());
		}
	}

	private boolean isPaid(String path) throws IOException {
		final File list = new File(this.data, "paid.txt");
		return list.exists() && Files.readAllLines(list.toPath()).contains(path.substring(1));
	}

	/**
	 * The hits of term in the edition's text, whose pages are separated by lines of "---":
	 * "sr=" then per page "page||hits||terms||" and its hits "term,start,line,end,column" joined
	 * by "|", the pages ending in "|||".
	 */
	String search(String editionId, String term) throws IOException {
		final File text = new File(this.data, "text/" + editionId + ".txt");
		if (term == null || term.trim().isEmpty() || !text.exists()) {
			return "sr=searchNotFound";
		}
		final String needle = term.trim().toLowerCase(Locale.ENGLISH);
		final StringBuilder reply = new StringBuilder("sr=");
		final String[] pages = new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).split("\n---\n");
		boolean found = false;
		for (int p = 0; p < pages.length; p++) {
			final StringBuilder hits = new StringBuilder();
			int count = 0;
			final String page = pages[p].toLowerCase(Locale.ENGLISH);
			for (int at = page.indexOf(needle); at != -1; at = page.indexOf(needle, at + 1)) {
				final int lineStart = page.lastIndexOf('\n', at) + 1;
				final int line = page.substring(0, at).split("\n", -1).length;
				if (count++ > 0) {
					hits.append('|');
				}
				hits.append(pages[p], at, at + needle.length()).append(',').append(at).append(',').append(line)
						.append(',').append(at + needle.length()).append(',').append(at - lineStart + 1);
			}
			if (count > 0) {
				found = true;
				reply.append(p + 1).append("||").append(count).append("||").append(needle).append("||").append(hits).append("|||");
			}
		}
		return found ? reply.toString() : "sr=searchNotFound";
	}

	/**
	 * Checks Basic credentials against users.txt (user:password:editions, "*" for all): a known
	 * user gets a token made from the name, or token=err for an edition not theirs.
	 */
	String login(String authorization, String editionId) throws Exception {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return "&login_error&";
		}
		final String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		for (String line : Files.readAllLines(new File(this.data, "users.txt").toPath())) {
			final String[] user = line.split(":", -1);
			if (user.length == 3 && credentials.equals(user[0] + ":" + user[1])) {
				if (editionId != null && !editionId.equals("0") && !user[2].equals("*") && !("," + user[2] + ",").contains("," + editionId + ",")) {
					return "&user_login=ok&token=err&";
				}
				final byte[] digest = MessageDigest.getInstance("SHA-1").digest(user[0].getBytes(StandardCharsets.UTF_8));
				final StringBuilder token = new StringBuilder();
				for (int i = 0; i < 8; i++) {
					token.append(String.format("%02X", digest[i]));
				}
				return "&user_login=ok&token=" + token + "&";
			}
		}
		return "&login_error&";
	}

	/** The third field of the user's line in users.txt. */
	private String editions(String authorization) throws Exception {
		final String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		for (String line : Files.readAllLines(new File(this.data, "users.txt").toPath())) {
			if (line.startsWith(credentials + ":")) {
				return line.substring(credentials.length() + 1);
			}
		}
		return "";
	}

	String signUp(Map<String, String> params) {
		final String id = params.get("regid");
		if (id == null || id.isEmpty() || params.get("appid") == null) {
			return "&ok=false&";
		}
		synchronized (this.registrations) {
			if ("1".equals(params.get("remove"))) {
				// An id that was never signed up can't be removed.
				if (!this.registrations.remove(id)) {
					return "&ok=false&";
				}
			} else {
				this.registrations.add(id);
			}
		}
		return "&ok=true&";
	}

	private static void sendFile(Exchange exchange, File file) throws IOException {
		if (file == null || !file.isFile()) {
			send(exchange, 404, "not found");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void send(Exchange exchange, int status, String text) throws IOException {
		send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(Exchange exchange, int status, byte[] body) throws IOException {
		exchange.out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		exchange.out.write(body);
		exchange.out.flush();
	}
}

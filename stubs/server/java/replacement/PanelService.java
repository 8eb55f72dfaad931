package replacement;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Replacement for the panel's SOAP service (POST /ws_rpc.php) and its image upload (POST
 * /image_upload, pictures served back under /uploads/), written from the app's callers: the
 * requests of com.seltatec.android.models and the answers their parsers read. Panelists live in
 * memory, seeded with the surveys from data/panel.json. Not the real service.
 */
public class PanelService implements ReplacementServer.Part {

	static final int MIN_PASSWORD_LENGTH = 6;
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	/** One panelist: its record fields by internal id, and the ids of the surveys it completed. */
	static class Panelist {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Set<String> completed = new LinkedHashSet<String>();
	}

	static class Data {
		List<Panelist> panelists;
		List<LinkedHashMap<String, String>> surveys;
	}

	private final Data data;
	private final List<byte[]> pictures = new ArrayList<byte[]>();

	public PanelService() throws IOException {
		Reader reader = Files.newBufferedReader(ReplacementServer.dataDir().resolve("panel.json"), StandardCharsets.UTF_8);
		try {
			data = new Gson().fromJson(reader, Data.class);
		} finally {
			reader.close();
		}
	}

	public void register(HttpServer server) {
		server.createContext("/ws_rpc.php", this::soap);
		server.createContext("/image_upload", this::upload);
		server.createContext("/uploads/", this::picture);
	}

	// SOAP ---------------------------------------------------------------------------------------

	private synchronized void soap(HttpExchange exchange) throws IOException {
		Element call;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(ReplacementServer.body(exchange).getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
			call = firstElement(body);
		} catch (Exception e) {
			fault(exchange, null, "SOAP-ENV:Client", "Malformed request: " + e);
			return;
		}
		String operation = call.getLocalName();
		String namespace = call.getNamespaceURI();
		StringBuilder result = new StringBuilder();
		if (operation.equals("is_valid_panelist_login")) {
			Panelist panelist = find("email", child(call, "login_value1"));
			boolean valid = panelist != null && panelist.fields.get("u_passwd").equals(child(call, "login_value2"));
			result.append("<result>").append(valid).append("</result>");
		} else if (operation.equals("get_panelist_surveys_list") || operation.equals("get_panelist_completed_surveys")) {
			Panelist panelist = find(child(call, "panelist_identifier_type"), child(call, "panelist_identifier_value"));
			if (panelist == null) {
				fault(exchange, namespace, "err_unknown_panelist", "No such panelist");
				return;
			}
			boolean completed = operation.equals("get_panelist_completed_surveys");
			String entry = completed ? "panelist_completed_surveys_list_entry" : "panelist_active_surveys_list_entry";
			for (Map<String, String> survey : data.surveys) {
				boolean done = panelist.completed.contains(survey.get("survey_id"));
				if (completed ? done : !done && isRunning(survey)) {
					result.append('<').append(entry).append('>');
					for (Map.Entry<String, String> field : survey.entrySet()) {
						element(result, field.getKey(), field.getValue());
					}
					result.append("</").append(entry).append('>');
				}
			}
		} else if (operation.equals("add_new_panelist")) {
			Map<String, String> record = record(call);
			String email = String.valueOf(record.get("u_email"));
			String password = record.get("u_passwd");
			String error = !EMAIL.matcher(email).matches() ? "err_invalid_panelist_email"
					: find("email", email) != null ? "err_panelist_email_used"
					: password == null || password.trim().isEmpty() ? "err_invalid_panelist_passwd"
					: password.length() < MIN_PASSWORD_LENGTH ? "err_invalid_panelist_passwd_length" : null;
			if (error != null) {
				fault(exchange, namespace, error, "Panelist not added");
				return;
			}
			Panelist panelist = new Panelist();
			panelist.fields.putAll(record);
			panelist.fields.put("panelist_code", "P" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase());
			data.panelists.add(panelist);
			element(result, "result", identifier(panelist, child(call, "panelist_identifier_return_type")));
		} else if (operation.equals("get_panelist_identifier") || operation.equals("update_panelist")) {
			Panelist panelist = find(child(call, "panelist_identifier_type"), child(call, "panelist_identifier_value"));
			if (panelist == null) {
				fault(exchange, namespace, "err_unknown_panelist", "No such panelist");
				return;
			}
			if (operation.equals("update_panelist")) {
				panelist.fields.putAll(record(call));
				result.append("<result>true</result>");
			} else {
				element(result, "result", identifier(panelist, child(call, "panelist_identifier_return_type")));
			}
		} else {
			fault(exchange, namespace, "SOAP-ENV:Client", "Unknown operation " + operation);
			return;
		}
		ReplacementServer.respond(exchange, 200, "text/xml", envelope(namespace,
				"<ns1:" + operation + "Response>" + result + "</ns1:" + operation + "Response>"));
	}

	private Panelist find(String identifierType, String value) {
		String field = "email".equals(identifierType) ? "u_email" : identifierType;
		for (Panelist panelist : data.panelists) {
			String known = panelist.fields.get(field);
			if (known != null && known.equalsIgnoreCase(value)) {
				return panelist;
			}
		}
		return null;
	}

	private static String identifier(Panelist panelist, String returnType) {
		return panelist.fields.get("email".equals(returnType) ? "u_email" : returnType);
	}

	private static boolean isRunning(Map<String, String> survey) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		try {
			return !format.parse(survey.get("survey_start_date")).after(now) && format.parse(survey.get("survey_finish_date")).after(now);
		} catch (ParseException e) {
			return false;
		}
	}

	private static Map<String, String> record(Element call) {
		Map<String, String> record = new LinkedHashMap<String, String>();
		org.w3c.dom.NodeList fields = call.getElementsByTagNameNS("*", "panelist_record_field");
		for (int i = 0; i < fields.getLength(); i++) {
			Element field = (Element) fields.item(i);
			record.put(child(field, "internal_id"), child(field, "value"));
		}
		return record;
	}

	private static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		throw new IllegalArgumentException("no element in " + parent.getNodeName());
	}

	private static String child(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getLocalName())) {
				return node.getTextContent().trim();
			}
		}
		return null;
	}

	private static void element(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	static String escape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String envelope(String namespace, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\""
				+ escape(namespace) + "\"><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static void fault(HttpExchange exchange, String namespace, String code, String message) throws IOException {
		ReplacementServer.respond(exchange, 500, "text/xml", envelope(namespace == null ? "" : namespace,
				"<SOAP-ENV:Fault><faultcode>" + escape(code) + "</faultcode><faultstring>" + escape(message) + "</faultstring></SOAP-ENV:Fault>"));
	}

	// image upload -------------------------------------------------------------------------------

	/**
	 * Takes the multipart POST of a survey photo (picture, survey_id, email, password, and
	 * optionally varname, lang_id, thumbnail_size) from a panelist and answers with the status and
	 * the URLs of the stored picture and its thumbnail.
	 */
	private synchronized void upload(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = multipart(exchange);
		Panelist panelist = parts.containsKey("email") ? find("email", text(parts.get("email"))) : null;
		byte[] picture = parts.get("picture");
		if (panelist == null || !parts.containsKey("password") || !panelist.fields.get("u_passwd").equals(text(parts.get("password")))
				|| picture == null || picture.length == 0) {
			ReplacementServer.respond(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upload><status>error</status></upload>");
			return;
		}
		int size = parts.containsKey("thumbnail_size") ? Integer.parseInt(text(parts.get("thumbnail_size"))) : 100;
		pictures.add(picture);
		pictures.add(thumbnail(picture, size));
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/uploads/";
		ReplacementServer.respond(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upload><status>success</status><photo-url>"
				+ base + (pictures.size() - 2) + "</photo-url><thumbnail-url>" + base + (pictures.size() - 1) + "</thumbnail-url></upload>");
	}

	private synchronized void picture(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().substring("/uploads/".length());
		if (!id.matches("\\d+") || Integer.parseInt(id) >= pictures.size()) {
			ReplacementServer.respond(exchange, 404, "text/plain", "No such picture");
			return;
		}
		byte[] bytes = pictures.get(Integer.parseInt(id));
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The picture scaled to fit size pixels, or the picture itself when it can't be read. */
	private static byte[] thumbnail(byte[] picture, int size) {
		try {
			java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
			if (image == null) {
				return picture;
			}
			double scale = Math.min(1.0, (double) size / Math.max(image.getWidth(), image.getHeight()));
			int width = Math.max(1, (int) (image.getWidth() * scale));
			int height = Math.max(1, (int) (image.getHeight() * scale));
			java.awt.image.BufferedImage small = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
			small.getGraphics().drawImage(image.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return picture;
		}
	}

	private static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = exchange.getRequestBody().read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		if (!boundary.find()) {
			return parts;
		}
		// ISO-8859-1 maps every byte to one char, so the binary parts survive the split.
		String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
				continue;
			}
			String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}
}

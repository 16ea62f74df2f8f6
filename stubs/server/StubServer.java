// Replacement for the app's server (Service.asmx) and for Google's map web services (geocoding and
// walking directions, reached as an HTTP proxy), used by the tests and the launcher. It listens on
// 127.0.0.1:18480 and computes every answer from stubs/server/network.json (see Network).
// HTTP is served on a plain ServerSocket: the JDK's HttpServer refuses (400) the request line of the
// app's address search, whose query holds a raw '|'.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONObject;

public class StubServer
{
	public static final int PORT = 18480;
	private static final String SERVICE = "/Service.asmx/";
	private static StubServer instance;

	private final Network network;
	private final SecretKeySpec key;
	private final ServerSocket socket;

	private StubServer() throws Exception
	{
		network = new Network(Paths.get("stubs/server/network.json"));
		key = new SecretKeySpec(payloadKey(), "AES");
		socket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept);
	}

	/**
	 * Starts the server once per JVM; later calls return the running instance. A server that cannot
	 * start (port taken, data or key missing) is an IllegalStateException. Robolectric loads this
	 * class once per sandbox, so a system property marks the JVM's one server; from another
	 * sandbox the answer is null.
	 */
	public static synchronized StubServer start()
	{
		if (instance == null && System.getProperty("stubserver.running") == null)
		{
			try
			{
				instance = new StubServer();
				System.setProperty("stubserver.running", "true");
			}
			catch (Exception e)
			{
				throw new IllegalStateException("The stub server cannot start on port " + PORT, e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException
	{
		StubServer server = start();
		System.out.println("Listening on http://" + server.socket.getInetAddress().getHostAddress() + ":" + PORT
				+ SERVICE + " (and as the proxy for maps.googleapis.com)");
		Thread.currentThread().join();
	}

	/**
	 * The app's own payload key, so that it is written once (com.evrilia.manager.Security.KEY).
	 */
	private static byte[] payloadKey() throws Exception
	{
		Field field = Class.forName("com.evrilia.manager.Security").getDeclaredField("KEY");
		field.setAccessible(true);
		return ((String) field.get(null)).getBytes(StandardCharsets.UTF_8);
	}

	private static void daemon(Runnable job)
	{
		Thread thread = new Thread(job, "stub-server");
		thread.setDaemon(true);
		thread.start();
	}

	private void accept()
	{
		while (true)
		{
			try
			{
				Socket client = socket.accept();
				daemon(() -> serve(client));
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	/**
	 * One request a connection: the request line, the headers, a body of Content-Length bytes.
	 */
	private void serve(Socket client)
	{
		try (client)
		{
			InputStream in = new BufferedInputStream(client.getInputStream());
			String request = line(in);
			int length = 0;
			String host = "";
			for (String header = line(in); !header.isEmpty(); header = line(in))
			{
				String name = header.substring(0, header.indexOf(':')).trim().toLowerCase();
				String value = header.substring(header.indexOf(':') + 1).trim();
				if (name.equals("content-length"))
				{
					length = Integer.parseInt(value);
				}
				else if (name.equals("host"))
				{
					host = value;
				}
			}
			String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
			Answer answer = answer(request, body, host);
			OutputStream out = client.getOutputStream();
			String reason = answer.status == 200 ? "OK" : answer.status == 404 ? "Not Found" : "Server Error";
			out.write(("HTTP/1.1 " + answer.status + " " + reason + "\r\nContent-Type: " + answer.type + "\r\nContent-Length: "
					+ answer.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(answer.body);
			out.flush();
		}
		catch (IOException | RuntimeException e)
		{
			// The client went away or sent no HTTP; nothing to answer.
		}
	}

	private static String line(InputStream in) throws IOException
	{
		StringBuilder text = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
		{
			if (c != '\r')
			{
				text.append((char) c);
			}
		}
		return text.toString();
	}

	private record Answer(int status, String type, byte[] body)
	{
		Answer(int status, String type, String text)
		{
			this(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private Answer answer(String request, String body, String host)
	{
		try
		{
			String target = request.split(" ")[1];
			if (target.startsWith("http://"))
			{
				// absolute form: the request came through the proxy setting
				target = target.substring(target.indexOf('/', "http://".length()));
			}
			int query = target.indexOf('?');
			String path = query < 0 ? target : target.substring(0, query);
			Map<String, String> params = form(query < 0 ? "" : target.substring(query + 1));
			params.putAll(form(body));

			if (path.startsWith(SERVICE))
			{
				return service(path.substring(SERVICE.length()), params, "http://" + host);
			}
			if (path.equals("/maps/api/geocode/json"))
			{
				return new Answer(200, "application/json", geocode(params));
			}
			if (path.equals("/maps/api/directions/xml"))
			{
				return new Answer(200, "application/xml", directions(params));
			}
			String image = path.replaceFirst("^/images/(.+)\\.png$", "$1");
			if (!image.equals(path) && network.hasImage(image))
			{
				return new Answer(200, "image/png", png(image));
			}
			return new Answer(404, "text/plain", "Not found: " + path);
		}
		catch (Exception e)
		{
			return new Answer(500, "text/plain", e.toString());
		}
	}

	private static Map<String, String> form(String text)
	{
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text.split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0)
			{
				params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/**
	 * A web service method: Login takes plain JSON, the others an encrypted payload and answer one.
	 */
	private Answer service(String method, Map<String, String> params, String base) throws Exception
	{
		String reply;
		if (method.equals("Login"))
		{
			reply = network.login(new JSONObject(params.get("jsonUserCredentials"))).toString();
		}
		else if (Network.METHODS.contains(method))
		{
			String payload = decrypt(new JSONObject(params.get("encryptedJSON")).getString("encryptedMessage"));
			Object result = network.call(method, payload, base);
			reply = new JSONObject().put("encryptedMessage", encrypt(result.toString())).toString();
		}
		else
		{
			return new Answer(404, "text/plain", "Unknown method: " + method);
		}
		return new Answer(200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><string>"
				+ reply.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>");
	}

	private String encrypt(String text) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private String decrypt(String text) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	/**
	 * Reverse geocoding (latlng) gives the nearest street; address search the streets holding every
	 * word, within the administrative_area of the components. Laid out as Google does, since the app
	 * reads the reverse answer by text search.
	 */
	private String geocode(Map<String, String> params)
	{
		List<Network.Street> streets;
		if (params.containsKey("latlng"))
		{
			double[] point = point(params.get("latlng"));
			streets = List.of(network.nearestStreet(point[0], point[1]));
		}
		else
		{
			String area = null;
			for (String component : params.getOrDefault("components", "").split("\\|"))
			{
				if (component.startsWith("administrative_area:"))
				{
					area = component.substring("administrative_area:".length());
				}
			}
			streets = network.streets(params.get("address"), area);
		}
		StringBuilder json = new StringBuilder("{\n   \"results\" : [");
		for (Network.Street street : streets)
		{
			json.append(json.charAt(json.length() - 1) == '[' ? "\n" : ",\n")
					.append("      {\n         \"formatted_address\" : ").append(JSONObject.quote(street.address()))
					.append(",\n         \"geometry\" : {\n            \"location\" : {\n               \"lat\" : ")
					.append(street.lat()).append(",\n               \"lng\" : ").append(street.lng())
					.append("\n            },\n            \"location_type\" : \"ROOFTOP\"\n         },\n")
					.append("         \"types\" : [ \"route\" ]\n      }");
		}
		return json.append(streets.isEmpty() ? "]" : "\n   ]").append(",\n   \"status\" : \"")
				.append(streets.isEmpty() ? "ZERO_RESULTS" : "OK").append("\"\n}\n").toString();
	}

	/**
	 * Walking directions: steps of about 150 m along the straight way, then the leg's own start and
	 * end, in Google's indented XML.
	 */
	private static String directions(Map<String, String> params)
	{
		double[] from = point(params.get("origin")), to = point(params.get("destination"));
		double metres = Network.distance(from[0], from[1], to[0], to[1]);
		int steps = Math.max(1, Math.min(6, (int) Math.round(metres / 150)));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n"
				+ " <status>OK</status>\n <route>\n  <summary></summary>\n  <leg>\n");
		for (int i = 0; i < steps; i++)
		{
			xml.append("   <step>\n    <travel_mode>WALKING</travel_mode>\n")
					.append(location("start_location", along(from, to, i / (double) steps), "    "))
					.append(location("end_location", along(from, to, (i + 1) / (double) steps), "    "))
					.append("    <distance>\n     <value>").append(Math.round(metres / steps))
					.append("</value>\n    </distance>\n   </step>\n");
		}
		return xml.append(location("start_location", from, "   ")).append(location("end_location", to, "   "))
				.append("  </leg>\n </route>\n</DirectionsResponse>\n").toString();
	}

	private static double[] point(String text)
	{
		String[] parts = text.split(",");
		return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
	}

	private static double[] along(double[] from, double[] to, double part)
	{
		return new double[] { from[0] + (to[0] - from[0]) * part, from[1] + (to[1] - from[1]) * part };
	}

	private static String location(String tag, double[] point, String indent)
	{
		return indent + "<" + tag + ">\n" + indent + " <lat>" + point[0] + "</lat>\n" + indent + " <lng>" + point[1]
				+ "</lng>\n" + indent + "</" + tag + ">\n";
	}

	/**
	 * An event's picture: a small PNG of one colour taken from its name.
	 */
	private static byte[] png(String name) throws IOException
	{
		BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
		int colour = 0x303030 | (name.hashCode() & 0xC0C0C0);
		for (int x = 0; x < image.getWidth(); x++)
		{
			for (int y = 0; y < image.getHeight(); y++)
			{
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

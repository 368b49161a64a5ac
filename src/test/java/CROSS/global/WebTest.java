/*
 * Checks how Globals decodes an uploaded file part. The body is base64, optionally gzipped before
 * encoding, and must carry a Content-crc32 header matching the plain bytes. The decoding is tested
 * directly and through a Jersey resource on a loopback JDK HttpServer. The remaining tests cover
 * numeric header parsing over several map types, and reading decoded headers and attributes from a
 * servlet request faked with dynamic proxies.
 */
package CROSS.global;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.RuntimeDelegate;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

public class WebTest {

	/** The host's resource: what getContentAsBytes gives for the part named "file". */
	@Path("upload")
	public static class Upload {
		@POST
		@Consumes(MediaType.MULTIPART_FORM_DATA)
		public Response post(FormDataMultiPart mp) {
			try {
				// A decoding failure becomes a 422 whose body is the exception message, so the
				// client sees why the part was refused.
				return Response.ok(new String(Globals.getContentAsBytes(Globals.getBodyPart("file", mp)))).build();
			} catch (IOException e) {
				return Response.status(422).entity(e.getMessage()).build();
			}
		}
	}

	/**
	 * Builds a part named "file" from already-encoded bytes; the encoding and checksum headers are
	 * added only when given, so tests can leave either out.
	 */
	private static FormDataBodyPart part(byte[] base64, String encoding, Object crc) {
		FormDataBodyPart p = new FormDataBodyPart("file", base64, MediaType.APPLICATION_OCTET_STREAM_TYPE);
		if (encoding != null) p.getHeaders().putSingle("Content-Encoding", encoding);
		if (crc != null) p.getHeaders().putSingle("Content-crc32", String.valueOf(crc));
		return p;
	}

	/**
	 * The text, gzipped when asked, is base64-encoded and labelled "gzip" or "base64". The CRC is
	 * always of the plain text, so it is checked after both decodings.
	 */
	private static FormDataBodyPart part(String text, boolean gzip) throws IOException {
		byte[] data = text.getBytes();
		if (gzip) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Closing the stream writes the gzip trailer; reading bos before the close would give
			// a truncated archive.
			try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
				gz.write(data);
			}
			data = bos.toByteArray();
		}
		return part(Base64.getEncoder().encode(data), gzip ? "gzip" : "base64", Globals.GetCRC32(text.getBytes()));
	}

	private static void assertRefused(FormDataBodyPart p) {
		try {
			Globals.getContentAsBytes(p, true);
			// fail() throws an AssertionError, which is not an IOException and so escapes the
			// catch.
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void localParts() throws Exception {
		assertEquals("plain record", new String(Globals.getContentAsBytes(part("plain record", false), true)));
		assertEquals("zipped record", new String(Globals.getContentAsBytes(part("zipped record", true), true)));
		byte[] data = Base64.getEncoder().encode("data".getBytes());
		// Without a Content-Encoding header, the body is still expected to be base64-decoded.
		assertEquals("data", new String(Globals.getContentAsBytes(part(data, null, Globals.GetCRC32("data".getBytes())), true)));
		// A null part yields a 400 Response rather than an exception.
		assertEquals(400, ((Response) Globals.getContent(null, true)).getStatus());
		// Refused cases: a wrong checksum, no checksum, and a body that is not valid base64 even
		// with a checksum of the intended text.
		assertRefused(part(data, "base64", 1L));
		assertRefused(part(data, "base64", null));
		assertRefused(part("not base64!".getBytes(), "base64", Globals.GetCRC32("data".getBytes())));
	}

	@Test
	public void partsPostedToAResource() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// MultiPartFeature is registered on both server and client so FormDataMultiPart can be
		// read and written.
		server.createContext("/", RuntimeDelegate.getInstance().createEndpoint(new ResourceConfig(Upload.class, MultiPartFeature.class), HttpHandler.class));
		server.start();
		URI uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			for (boolean gzip : new boolean[] { false, true }) {
				FormDataMultiPart mp = new FormDataMultiPart();
				mp.bodyPart(part("posted record", gzip));
				Response r = ClientBuilder.newClient().register(MultiPartFeature.class).target(uri).path("upload").request()
						.post(Entity.entity(mp, mp.getMediaType()));
				assertEquals(200, r.getStatus());
				assertEquals("posted record", r.readEntity(String.class));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void headers() {
		// Null or blank values parse as 0, and surrounding spaces are trimmed.
		assertEquals(0, Globals.asInt(null, "k"));
		assertEquals(0, Globals.asInt(" ", "k"));
		assertEquals(42, Globals.asInt(" 42 ", "k"));
		assertEquals(0L, Globals.asLong(null, "k"));
		assertEquals(0L, Globals.asLong("", "k"));
		// 5000000000 exceeds Integer.MAX_VALUE (2147483647), so only the long variant can hold it.
		assertEquals(5000000000L, Globals.asLong("5000000000", "k"));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content-length", "12");
		// The stored key is lower case and the second lookup has a trailing space, so the lookup
		// is expected to ignore case and surrounding spaces.
		assertEquals(12, Globals.headerAsInt(map, "Content-Length"));
		assertEquals(12L, Globals.headerAsLong(map, "Content-Length "));

		MultivaluedHashMap<String, String> part = new MultivaluedHashMap<String, String>();
		part.putSingle("Content-Length", "34");
		assertEquals(34, Globals.headerAsInt(part, "Content-Length"));
		assertEquals(34L, Globals.headerAsLong(part, "Content-Length"));

		MultivaluedHashMap<String, Object> response = new MultivaluedHashMap<String, Object>();
		response.putSingle("X-Count", "56");
		assertEquals(56, Globals.responseHeaderAsInt(response, "X-Count"));
		assertEquals(56L, Globals.responseHeaderAsLong(response, "X-Count"));
	}

	/**
	 * Every call except getSession returns values.get of its first argument, so the fake only
	 * answers calls that pass a name, such as getHeader or getAttribute.
	 */
	private static <T> T proxy(Class<T> type, Map<String, ?> values, HttpSession session) {
		return type.cast(Proxy.newProxyInstance(WebTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("getSession") ? session : values.get(a[0])));
	}

	@Test
	public void servletHelpers() {
		Map<String, String> hdrs = new HashMap<String, String>();
		// The header is URL-encoded; getDecodedHeader should turn %20 back into a space.
		hdrs.put("X-Patron", "Ann%20Lee");
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("branch", "Main");
		HttpServletRequest req = proxy(HttpServletRequest.class, hdrs, proxy(HttpSession.class, attrs, null));

		assertEquals("Ann Lee", Globals.getDecodedHeader(req, "X-Patron"));
		assertEquals("", Globals.getDecodedHeader(req, "X-Missing"));
		assertEquals("", Globals.getDecodedHeader(req, "X-Missing", true));

		// The request fake holds only headers, so "Main" can only come from the session; absent
		// names give "" rather than null.
		assertEquals("Main", Globals.getAttribute(req, "branch"));
		assertEquals("", Globals.getAttribute(req, "desk"));
		assertEquals("Main", Globals.getSessionAttribute(req, "branch"));
		assertEquals("", Globals.getSessionAttribute(req, "desk"));
		// Both attribute helpers must reject a null request with IllegalArgumentException.
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0) Globals.getAttribute(null, "branch");
				else Globals.getSessionAttribute(null, "branch");
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}

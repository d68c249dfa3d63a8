/*
 * Stand-in for the Aliyun OSS service, for the tests and the example only.
 * It keeps objects in memory and answers, path-style (/bucket/key), the calls
 * that OSSUtil sends through the SDK: put, copy, delete, head, get (also by a
 * presigned URL, whose signature it does not check) and a one-level listing.
 */
package oss;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class OssServer {

	private static final String[] KEPT_HEADERS = { "Content-Type", "Content-Disposition", "Cache-Control",
			"Content-Encoding", "Expires" };

	private static class StoredObject {
		byte[] bytes;
		Map<String, String> headers = new TreeMap<String, String>();
		String etag;
		Date lastModified = new Date();
	}

	/** bucket + "/" + key */
	private final Map<String, StoredObject> objects = new ConcurrentSkipListMap<String, StoredObject>();

	private final HttpServer server;

	public OssServer() throws IOException {
		server = ServerBootstrap.bootstrap().setLocalAddress(InetAddress.getByName("127.0.0.1")).setListenerPort(0)
				.registerHandler("*", this::handle).create();
		server.start();
	}

	public String getEndpoint() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	public void stop() {
		server.shutdown(0, TimeUnit.SECONDS);
	}

	private void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
		String method = request.getRequestLine().getMethod();
		URI uri = URI.create(request.getRequestLine().getUri());
		String path = decode(uri.getRawPath()).substring(1);
		int slash = path.indexOf('/');
		String bucket = slash < 0 ? path : path.substring(0, slash);
		String key = slash < 0 ? "" : path.substring(slash + 1);
		// Any bucket name is accepted here, and no request's signature is checked; the real
		// service answers NoSuchBucket for an unknown bucket and rejects requests whose signature
		// does not match.
		if (key.isEmpty() && "GET".equals(method)) {
			list(bucket, query(uri.getRawQuery()), response);
		} else if ("PUT".equals(method) && request.containsHeader("x-oss-copy-source")) {
			String source = decode(request.getFirstHeader("x-oss-copy-source").getValue()).substring(1);
			StoredObject from = objects.get(source);
			if (from == null) {
				notFound(source.substring(source.indexOf('/') + 1), response);
				return;
			}
			StoredObject copy = new StoredObject();
			copy.bytes = from.bytes;
			copy.headers.putAll(from.headers);
			copy.etag = from.etag;
			objects.put(path, copy);
			xml(response, 200, "<CopyObjectResult><ETag>\"" + copy.etag + "\"</ETag><LastModified>"
					+ iso8601(copy.lastModified) + "</LastModified></CopyObjectResult>");
		} else if ("PUT".equals(method)) {
			StoredObject object = new StoredObject();
			object.bytes = EntityUtils.toByteArray(((HttpEntityEnclosingRequest) request).getEntity());
			for (Header header : request.getAllHeaders()) {
				String name = header.getName();
				if (name.toLowerCase().startsWith("x-oss-meta-")) {
					object.headers.put(name.toLowerCase(), header.getValue());
				}
				for (String kept : KEPT_HEADERS) {
					if (kept.equalsIgnoreCase(name)) {
						object.headers.put(kept, header.getValue());
					}
				}
			}
			object.etag = DigestUtils.md5Hex(object.bytes).toUpperCase();
			objects.put(path, object);
			response.setHeader("ETag", "\"" + object.etag + "\"");
		} else if ("DELETE".equals(method)) {
			objects.remove(path);
			response.setStatusCode(204);
		} else {
			StoredObject object = objects.get(path);
			if (object == null) {
				notFound(key, response);
				return;
			}
			for (Map.Entry<String, String> header : object.headers.entrySet()) {
				response.setHeader(header.getKey(), header.getValue());
			}
			response.setHeader("ETag", "\"" + object.etag + "\"");
			response.setHeader("Last-Modified", DateUtils.formatDate(object.lastModified));
			// HEAD 的应答不带正文，但保留 Content-Length
			response.setEntity(new ByteArrayEntity(object.bytes));
		}
	}

	private void list(String bucket, Map<String, String> query, HttpResponse response) {
		String prefix = query.containsKey("prefix") ? query.get("prefix") : "";
		String delimiter = query.get("delimiter");
		StringBuilder contents = new StringBuilder();
		TreeSet<String> commonPrefixes = new TreeSet<String>();
		for (Map.Entry<String, StoredObject> entry : objects.entrySet()) {
			if (!entry.getKey().startsWith(bucket + "/" + prefix)) {
				continue;
			}
			String key = entry.getKey().substring(bucket.length() + 1);
			int next = delimiter == null || delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
			if (next >= 0) {
				commonPrefixes.add(key.substring(0, next + delimiter.length()));
				continue;
			}
			StoredObject object = entry.getValue();
			contents.append("<Contents><Key>").append(escape(key)).append("</Key><LastModified>")
					.append(iso8601(object.lastModified)).append("</LastModified><ETag>\"").append(object.etag)
					.append("\"</ETag><Size>").append(object.bytes.length).append("</Size><Owner/></Contents>");
		}
		// MaxKeys is only echoed, as 100 when absent, and IsTruncated is always false, so every
		// match comes back in one response; the real service stops at max-keys and continues from
		// a marker.
		StringBuilder body = new StringBuilder("<ListBucketResult><Name>").append(escape(bucket))
				.append("</Name><Prefix>").append(escape(prefix)).append("</Prefix><MaxKeys>")
				.append(query.containsKey("max-keys") ? query.get("max-keys") : "100").append("</MaxKeys><Delimiter>")
				.append(delimiter == null ? "" : escape(delimiter)).append("</Delimiter><IsTruncated>false</IsTruncated>")
				.append(contents);
		for (String commonPrefix : commonPrefixes) {
			body.append("<CommonPrefixes><Prefix>").append(escape(commonPrefix)).append("</Prefix></CommonPrefixes>");
		}
		xml(response, 200, body.append("</ListBucketResult>").toString());
	}

	private static void notFound(String key, HttpResponse response) {
		xml(response, 404, "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
				+ escape(key) + "</Key></Error>");
	}

	private static void xml(HttpResponse response, int status, String body) {
		response.setStatusCode(status);
		response.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body,
				ContentType.create("application/xml", "UTF-8")));
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new TreeMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return query;
	}

	private static String decode(String encoded) {
		try {
			return URLDecoder.decode(encoded.replace("+", "%2B"), "UTF-8");
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String iso8601(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}

/*
 * Runs a demonstration against an in-memory OSS server started in this process. It points an
 * OSSConfig at that server's endpoint and stores a short text under a Doc prototype. It then
 * prints the text's key, original name and public URLs, copies it to a second prototype, lists
 * folders and objects, and reads the copy back through a presigned URL. It deletes both objects
 * and lists again, then prints the two paging JSON forms. Kind and Style supply the type and image
 * style that the key and URL builders ask the prototype for.
 */
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.rl.framework.component.page.JsonPagingUtil;
import com.rl.framework.component.page.PageData;
import com.rl.framework.component.util.oss.FilePrototype;
import com.rl.framework.component.util.oss.OSSConfig;
import com.rl.framework.component.util.oss.OSSFileControl;
import com.rl.framework.component.util.oss.OSSUtil;

import oss.OssServer;

/**
 * 调用方示例：对 stubs/ 中的 OSS 替身存取一个文件，并生成两种分页 json
 */
public class Example {

	enum Kind implements FilePrototype.HatchType {
		DOC;

		public String getDesc() {
			return "document";
		}
	}

	enum Style implements FilePrototype.HatchStyleType {
		THUMB;

		public String getStyleName() {
			return "thumb";
		}

		public String getDesc() {
			return "thumbnail";
		}
	}

	/**
	 * Prototype with fixed version 1, type DOC and base path "example", so instances differ only
	 * by hatch id and their keys all fall under example/DOC/, which the listings below use as a
	 * prefix.
	 */
	static class Doc implements FilePrototype {
		private final String hatchId;

		Doc(String hatchId) {
			this.hatchId = hatchId;
		}

		public int getVersion() {
			return 1;
		}

		public String getHatchId() {
			return hatchId;
		}

		public HatchType getHatchType() {
			return Kind.DOC;
		}

		public String getContentMD5() {
			return null;
		}

		public String getContentType() {
			return "text/plain";
		}

		public String getContentDisposition() {
			return null;
		}

		public long getContentLength() {
			return 0;
		}

		public Date getExpires() {
			return null;
		}

		public String getCacheControl() {
			return null;
		}

		public String getContentEncoding() {
			return null;
		}

		public String getBasePath() {
			return "example";
		}
	}

	public static void main(String[] args) throws Exception {
		// The server is stopped in the finally block, so its listener shuts down even when a step
		// below throws.
		OssServer server = new OssServer();
		try {
			OSSConfig config = new OSSConfig();
			config.setEndpoint(server.getEndpoint());
			config.setAccessKeyId("example-id");
			config.setAccessKeySecret("example-secret");
			config.setBuckName("example-bucket");
			config.setOuterCName("http://files.example.com");
			config.setTraformerCName("http://img.example.com");
			// Uploads longer than this limit are refused with "File length over maxLength", as
			// OSSJobsTest shows; the 33-byte text below fits.
			config.setFileLengthMax(1024);

			Doc doc = new Doc("order-1001");
			byte[] bytes = "hello from rl-framework-component".getBytes(StandardCharsets.UTF_8);
			// "hello.txt" is recorded as the original name that getOriginalName returns on the
			// next lines.
			OSSFileControl.saveForeverFile(config, doc, bytes, "hello.txt", bytes.length);
			System.out.println("stored at:      " + OSSFileControl.getFileUri(doc));
			System.out.println("original name:  " + OSSFileControl.getOriginalName(config, doc));
			System.out.println("file url:       " + OSSFileControl.getFileUrl(config, doc));
			System.out.println("h5 page url:    " + OSSFileControl.getH5PageUrl(config, doc, "index.html"));
			System.out.println("image url:      " + OSSFileControl.getImgUrl(config, doc, Style.THUMB));

			Doc copy = new Doc("order-1002");
			OSSFileControl.fileCopy(config, doc, copy);
			// The listing treats "/" as a folder separator, so this prints only the first
			// hashed-level folders under the type folder, not the objects deeper down.
			System.out.println("folders:        " + OSSUtil.getObjectListing(config, "example/DOC/").getCommonPrefixes());
			String key = OSSFileControl.getFileUri(doc);
			// Cutting the key after its last slash gives the folder that holds doc's object; the
			// copy appears in this listing only if its hatch id hashes to the same two levels.
			ObjectListing listing = OSSUtil.getObjectListing(config, key.substring(0, key.lastIndexOf('/') + 1));
			for (OSSObjectSummary summary : listing.getObjectSummaries()) {
				System.out.println("  object:       " + summary.getKey() + " (" + summary.getSize() + " bytes)");
			}

			// A presigned URL lets a plain HTTP GET read the private object without SDK
			// credentials.
			String privateUrl = OSSUtil.getPrivateObjectURI(config, 60000, OSSFileControl.getFileUri(copy));
			System.out.println("private url:    " + privateUrl);
			try (InputStream in = new URL(privateUrl).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// stream as one token.
				System.out.println("read back:      " + scanner.useDelimiter("\\A").next());
			}

			OSSFileControl.fileDelete(config, doc);
			OSSFileControl.fileDelete(config, copy);
			// With no object left under the prefix, no folder can be derived from it, so the list
			// comes back empty.
			System.out.println("after delete:   " + OSSUtil.getObjectListing(config, "example/DOC/").getCommonPrefixes());

			// The arguments are row count 95, page size 10, page 3 and the rows: that gives 10
			// pages and rows 21 to 30. The two rows passed in are not checked against that range.
			PageData<String> page = new PageData<String>(95, 10, 3, Arrays.asList("row21", "row22"));
			System.out.println("paging json:    " + page.pagingJson());
			// The arguments are page number, page length, paging length and row count, and they go
			// into the "paging" node unchanged.
			System.out.println("ajax paging:    " + JsonPagingUtil.getPagingJson(3, 10, 5, 95));
		} finally {
			server.stop();
		}
	}
}

/*
 * Runs OSSUtil and OSSFileControl end to end against an in-memory OSS server. A fresh server is
 * started before each test and stopped after it, so no object carries over between tests. start
 * must set the endpoint from the running server before any call is made. Most checks read the
 * object back through a presigned URL and compare its bytes with BYTES. The tests cover each save
 * source, the length limit, copying and deleting, one-level listing and the error for a missing
 * object.
 */
package com.rl.framework.component.util.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.util.StreamUtils;

import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.ObjectListing;
import com.rl.framework.component.util.oss.TestFile.Kind;

import oss.OssServer;

/**
 * OSSUtil 与 OSSFileControl 的存取、复制、删除与列举，经 stubs/ 中的 OSS 替身
 */
public class OSSJobsTest {

	/**
	 * The 9 bytes of "hello oss"; start sets the length limit to exactly this, so a file of the
	 * limit's length is accepted.
	 */
	private static final byte[] BYTES = "hello oss".getBytes(StandardCharsets.UTF_8);

	private OssServer server;

	private final OSSConfig config = new OSSConfig();

	@Before
	public void start() throws Exception {
		server = new OssServer();
		config.setEndpoint(server.getEndpoint());
		config.setAccessKeyId("id");
		config.setAccessKeySecret("secret");
		config.setBuckName("bucket");
		config.setOuterCName("http://files.example.com");
		config.setFileLengthMax(BYTES.length);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** 经私有访问地址打开文件 */
	private HttpURLConnection open(String key) throws Exception {
		// Returns the connection without reading it, so a caller can either read the body or check
		// only the response code.
		return (HttpURLConnection) new URL(OSSUtil.getPrivateObjectURI(config, 60000, key)).openConnection();
	}

	/** 读回文件，比对内容，返回其连接 */
	private URLConnection read(String key) throws Exception {
		URLConnection connection = open(key);
		try (InputStream in = connection.getInputStream()) {
			// copyToByteArray reads to end of stream, so a truncated or padded object fails the
			// comparison.
			assertArrayEquals(BYTES, StreamUtils.copyToByteArray(in));
		}
		return connection;
	}

	private URLConnection assertStored(TestFile file, String originalName) throws Exception {
		assertEquals(originalName, OSSFileControl.getOriginalName(config, file));
		// Checks both the original name stored with the object and its bytes, and returns the
		// connection so callers can inspect response headers.
		return read(OSSFileControl.getFileUri(file));
	}

	/** 分两次读出内容的流，如网络流 */
	private InputStream inTwoParts() {
		// Gives 4 bytes and then the other 5, so a single read returns only part of the content;
		// code that expects one read to fill the buffer would store a short object.
		return new SequenceInputStream(new ByteArrayInputStream(BYTES, 0, 4), new ByteArrayInputStream(BYTES, 4, BYTES.length - 4));
	}

	private File localFile() throws Exception {
		File local = File.createTempFile("local", ".txt");
		local.deleteOnExit();
		// Files.write returns the path it wrote to, and deleteOnExit removes the file when the JVM
		// ends.
		return Files.write(local.toPath(), BYTES).toFile();
	}

	@Test
	public void storingFromEachSourceKeepsBytesNameAndHttpHeaders() throws Exception {
		// The leading slash is dropped from the key, since the object is read back at
		// tmp/upload.bin.
		OSSUtil.sendFile(config, BYTES, "/tmp/upload.bin");
		read("tmp/upload.bin");
		OSSUtil.sendFile(config, inTwoParts(), "tmp/stream.bin", BYTES.length);
		read("tmp/stream.bin");

		TestFile fromBytes = new TestFile("bytes", 1, Kind.AVATAR, "base");
		fromBytes.contentType = "image/png";
		fromBytes.contentDisposition = "attachment; filename=a.png";
		OSSFileControl.saveForeverFile(config, fromBytes, BYTES, "a.png", BYTES.length);
		// The prototype's content type and disposition come back as HTTP headers on the presigned
		// GET.
		URLConnection connection = assertStored(fromBytes, "a.png");
		assertEquals("image/png", connection.getContentType());
		assertEquals("attachment; filename=a.png", connection.getHeaderField("Content-Disposition"));

		File local = localFile();
		TestFile fromFile = new TestFile("file", 1, Kind.AVATAR, null);
		OSSFileControl.saveForeverFile(config, fromFile, local);
		// Saving from a File records the file's own name as the original name.
		assertStored(fromFile, local.getName());

		TestFile fromStream = new TestFile("stream", 1, Kind.AVATAR, null);
		// With false the object goes to the prototype's plain key; with true, as next, the name is
		// appended to that key.
		OSSFileControl.saveForeverFile(config, fromStream, inTwoParts(), "b.txt", BYTES.length, false);
		assertStored(fromStream, "b.txt");
		OSSFileControl.saveForeverFile(config, fromStream, new ByteArrayInputStream(BYTES), "b.txt", BYTES.length,
				true);
		read(OSSFileControl.getFileUri(fromStream, "b.txt"));

		TestFile fromUpload = new TestFile("upload", 1, Kind.AVATAR, null);
		MockMultipartFile upload = new MockMultipartFile("file", "photo.png", "image/png", BYTES);
		OSSFileControl.saveForeverFile(config, fromUpload, upload, false);
		assertStored(fromUpload, "photo.png");
		// The multipart file's original filename, photo.png, is what gets recorded.
		OSSFileControl.saveForeverFile(config, fromUpload, upload, true);
		read(OSSFileControl.getFileUri(fromUpload, "photo.png"));

		TestFile fromWeb = new TestFile("web", 1, Kind.AVATAR, null);
		String webUrl = OSSUtil.getPrivateObjectURI(config, 60000, "tmp/upload.bin");
		// Saving from a URL downloads its content, and the whole URL string is recorded as the
		// original name.
		OSSFileControl.saveForeverFile(config, fromWeb, webUrl);
		assertStored(fromWeb, webUrl);

		TestFile fromTemp = new TestFile("temp", 1, Kind.AVATAR, null);
		// Stores the object already in the bucket at tmp/upload.bin under the prototype's key.
		OSSFileControl.saveForeverFile(config, "tmp/upload.bin", fromTemp);
		read(OSSFileControl.getFileUri(fromTemp));

		TestFile page = new TestFile("page", 3, Kind.PAGE, null);
		// saveForeverFileV2 stores under the page key, so version 3 puts the file at
		// PAGE/index_3.html.
		OSSFileControl.saveForeverFileV2(config, page, BYTES, "index.html", BYTES.length);
		read(OSSFileControl.getH5PageUri(page, "index.html"));
	}

	@Test
	public void filesOverTheMaximumLengthAreRefusedAndNotStored() throws Exception {
		// An 8-byte limit against 9 bytes of content.
		config.setFileLengthMax(BYTES.length - 1);
		File local = localFile();
		List<Exception> refusals = new ArrayList<Exception>();
		TestFile file = new TestFile("big", 1, Kind.AVATAR, null);
		try {
			OSSFileControl.saveForeverFile(config, file, BYTES, "a.png", BYTES.length);
		} catch (Exception e) {
			refusals.add(e);
		}
		try {
			OSSFileControl.saveForeverFile(config, file, local);
		} catch (Exception e) {
			refusals.add(e);
		}
		try {
			OSSFileControl.saveForeverFile(config, file, new ByteArrayInputStream(BYTES), "a.png", BYTES.length, false);
		} catch (Exception e) {
			refusals.add(e);
		}
		assertEquals(3, refusals.size());
		for (Exception refusal : refusals) {
			// The byte-array, File and stream paths all fail with the same message.
			assertEquals("File length over maxLength", refusal.getMessage());
		}
		assertTrue(OSSUtil.getObjectListing(config, "").getObjectSummaries().isEmpty());
	}

	@Test
	public void copyingAndDeletingByPrototypeH5NameAndUrl() throws Exception {
		TestFile source = new TestFile("source", 1, Kind.AVATAR, null);
		TestFile destination = new TestFile("destination", 1, Kind.AVATAR, null);
		OSSFileControl.saveForeverFile(config, source, BYTES, "a.png", BYTES.length);
		OSSFileControl.fileCopy(config, source, destination);
		// The copy carries the original name along with the bytes.
		assertStored(destination, "a.png");

		TestFile page = new TestFile("page", 1, Kind.PAGE, null);
		// Same hatch id with version 2, so the page copy goes from index_1.html to index_2.html.
		TestFile pageCopy = new TestFile("page", 2, Kind.PAGE, null);
		OSSFileControl.saveForeverFileV2(config, page, BYTES, "index.html", BYTES.length);
		OSSFileControl.fileCopy(config, page, pageCopy, "index.html");
		read(OSSFileControl.getH5PageUri(pageCopy, "index.html"));

		OSSFileControl.fileDelete(config, source);
		OSSFileControl.fileDelete(config, page, "index.html");
		// Deleting by the public URL under the outer CName removes the object at the matching key.
		OSSFileControl.fileDelete(config, OSSFileControl.getFileUrl(config, destination));
		assertEquals(404, open(OSSFileControl.getFileUri(source)).getResponseCode());
		assertEquals(404, open(OSSFileControl.getH5PageUri(page, "index.html")).getResponseCode());
		assertEquals(404, open(OSSFileControl.getFileUri(destination)).getResponseCode());
		// Deleting version 1 of the page leaves the version 2 copy in place.
		assertEquals(200, open(OSSFileControl.getH5PageUri(pageCopy, "index.html")).getResponseCode());
	}

	@Test
	public void listingShowsObjectsAndFoldersOneLevelUnderThePrefix() throws Exception {
		OSSUtil.sendFile(config, BYTES, "dir/a.txt");
		OSSUtil.sendFile(config, BYTES, "dir/sub/b.txt");
		OSSUtil.sendFile(config, BYTES, "dir/sub/c/d.txt");
		OSSUtil.sendFile(config, BYTES, "other/e.txt");
		ObjectListing listing = OSSUtil.getObjectListing(config, "dir/");
		// With "/" as delimiter, dir/a.txt is the only direct object; dir/sub/b.txt and the deeper
		// dir/sub/c/d.txt both fold into the one prefix dir/sub/, and other/e.txt lies outside the
		// prefix.
		assertEquals(1, listing.getObjectSummaries().size());
		assertEquals("dir/a.txt", listing.getObjectSummaries().get(0).getKey());
		assertEquals(BYTES.length, listing.getObjectSummaries().get(0).getSize());
		assertEquals(1, listing.getCommonPrefixes().size());
		assertEquals("dir/sub/", listing.getCommonPrefixes().get(0));
	}

	@Test
	public void originalNameOfAFileNeverStoredIsNoSuchKey() {
		try {
			OSSFileControl.getOriginalName(config, new TestFile("missing", 1, Kind.AVATAR, null));
			fail();
		} catch (OSSException e) {
			// The service's OSSException reaches the caller with code NoSuchKey; no null name is
			// returned.
			assertEquals("NoSuchKey", e.getErrorCode());
		}
	}
}

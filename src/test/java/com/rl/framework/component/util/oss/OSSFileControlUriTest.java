/*
 * Checks, with no server, how OSSFileControl builds object keys and public URLs from a TestFile. A
 * key is the base path, the type name, two numeric levels and a hashed name ending in "_" plus the
 * version. File URLs sit under the outer CName; image URLs sit under the transformer CName and end
 * in "@!" plus the style name.
 */
package com.rl.framework.component.util.oss;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.rl.framework.component.util.oss.TestFile.Kind;

/**
 * 文件存储地址与访问路径的规则，无需服务
 */
public class OSSFileControlUriTest {

	/** MD5("hatch-1") + "_2"，前16位字节和 % 1000 = 226，其余 = 264 */
	private static final String KEY = "AVATAR/226/264/f87ba8810f7dcf5b57102ea6c4ff058d_2";

	/**
	 * A null base path, as in the second assertion below, gives a key with no prefix and no
	 * leading slash.
	 */
	private final TestFile file = new TestFile("hatch-1", 2, Kind.AVATAR, "base");

	private final OSSConfig config = new OSSConfig();

	{
		config.setOuterCName("http://files.example.com");
		config.setTraformerCName("http://img.example.com");
	}

	@Test
	public void fileUriIsTypeTwoHashedLevelsAndHashedName() {
		assertEquals("base/" + KEY, OSSFileControl.getFileUri(file));
		assertEquals(KEY, OSSFileControl.getFileUri(new TestFile("hatch-1", 2, Kind.AVATAR, null)));
		// An extra name is appended right after the hashed name, with no separator.
		assertEquals("base/" + KEY + "a.png", OSSFileControl.getFileUri(file, "a.png"));
	}

	@Test
	public void h5PageUriPutsTheVersionBeforeHtml() {
		// The page key skips the hatch id and hash levels: it is base path, type name, then the
		// page name with "_" plus the version put before ".html", so version 2 turns index.html
		// into index_2.html.
		assertEquals("base/AVATAR/index_2.html", OSSFileControl.getH5PageUri(file, "index.html"));
		assertEquals("http://files.example.com/base/AVATAR/index_2.html",
				OSSFileControl.getH5PageUrl(config, file, "index.html"));
	}

	@Test
	public void publicUrlsStandUnderTheirCNames() {
		assertEquals("http://files.example.com/base/" + KEY, OSSFileControl.getFileUrl(config, file));
		assertEquals("http://files.example.com/base/" + KEY + "a.png", OSSFileControl.getFileUrl(config, file, "a.png"));
		assertEquals("http://img.example.com/base/" + KEY + "@!small",
				OSSFileControl.getImgUrl(config, file, TestFile.Style.SMALL));
		assertEquals("http://img.example.com/base/" + KEY + "a.png@!small",
				OSSFileControl.getImgUrl(config, file, TestFile.Style.SMALL, "a.png"));
	}
}

/*
 * Test prototype whose hatch id, version, type and base path come from the constructor. Tests can
 * set contentType and contentDisposition directly before saving, and these come back as HTTP
 * headers. The MD5, expiry, cache control and encoding are always null, and the length is always
 * 0.
 */
package com.rl.framework.component.util.oss;

import java.util.Date;

/**
 * 调用方的文件原型，测试用
 */
public class TestFile implements FilePrototype {

	public enum Kind implements FilePrototype.HatchType {
		AVATAR, PAGE;

		public String getDesc() {
			// AVATAR describes itself as "avatar"; keys use the upper-case enum name, as
			// OSSFileControlUriTest expects.
			return name().toLowerCase();
		}
	}

	public enum Style implements FilePrototype.HatchStyleType {
		SMALL;

		public String getStyleName() {
			return "small";
		}

		public String getDesc() {
			return "small image";
		}
	}

	String hatchId;
	int version;
	Kind kind;
	String basePath;
	String contentType;
	String contentDisposition;

	public TestFile(String hatchId, int version, Kind kind, String basePath) {
		this.hatchId = hatchId;
		this.version = version;
		this.kind = kind;
		this.basePath = basePath;
	}

	public int getVersion() {
		return version;
	}

	public String getHatchId() {
		return hatchId;
	}

	public HatchType getHatchType() {
		return kind;
	}

	public String getContentMD5() {
		return null;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentDisposition() {
		return contentDisposition;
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
		return basePath;
	}
}

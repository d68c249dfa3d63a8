/*
 * Settings bean for the storage connection: endpoint, access key pair, bucket, host names, a CDN
 * secret and a file size limit. It is filled through setters and handed whole to OSSFileControl,
 * which passes it on to OSSUtil. OSSFileControl itself reads only two values. outerCName prefixes
 * public file URLs and is stripped when deleting by URL. traformerCName prefixes styled image
 * URLs.
 */
package com.rl.framework.component.util.oss;

public class OSSConfig {

	private String endpoint;

	private String accessKeyId;

	private String accessKeySecret;

	private String innerName;

	private String buckName;

	private String outerName;

	/**
	 * Must match the exact prefix of URLs given to OSSFileControl.fileDelete(config, url), because
	 * that method removes it by plain text replacement.
	 */
	private String outerCName;

	private String traformerCName;

	private String cdnSecret;
	
	/**
	 * Stored as given with no check here; it stays 0 if never set.
	 */
	private long fileLengthMax;

	
	
	
	public String getCdnSecret() {
		return cdnSecret;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getBuckName() {
		return buckName;
	}

	public String getInnerName() {
		return innerName;
	}

	public String getTraformerCName() {
		return traformerCName;
	}

	public long getFileLengthMax() {
		return fileLengthMax;
	}

	public String getOuterName() {
		return outerName;
	}

	public String getOuterCName() {
		return outerCName;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public void setInnerName(String innerName) {
		this.innerName = innerName;
	}

	public void setBuckName(String buckName) {
		this.buckName = buckName;
	}

	public void setOuterName(String outerName) {
		this.outerName = outerName;
	}

	public void setOuterCName(String outerCName) {
		this.outerCName = outerCName;
	}

	public void setTraformerCName(String traformerCName) {
		this.traformerCName = traformerCName;
	}

	public void setFileLengthMax(long fileLengthMax) {
		this.fileLengthMax = fileLengthMax;
	}

	public void setCdnSecret(String cdnSecret) {
		this.cdnSecret = cdnSecret;
	}

}

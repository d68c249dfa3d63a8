/*
 * Maps FilePrototype objects to storage keys and public URLs, and runs uploads, copies, deletes
 * and metadata reads through OSSUtil. Most keys come from getFileUri: basePath/type/a/b/name,
 * where name is MD5.change(hatchId) + "_" + version and a and b are byte sums mod 1000 used as
 * folders. getH5PageUri instead keeps a given .html name and inserts the version. Each upload that
 * sends bytes first copies the header values into an ObjectMetadata and records a source name
 * under FILE_NAME_KEY.
 */
package com.rl.framework.component.util.oss;

import com.aliyun.oss.model.ObjectMetadata;
import com.rl.framework.component.util.MD5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.web.multipart.MultipartFile;

public class OSSFileControl {

	/**
	 * User metadata key for the source file name, or for the source URL when the file is
	 * downloaded from the web.
	 */
	public static final String FILE_NAME_KEY = "fileoldname";
	// 上传

	public static void saveForeverFile(OSSConfig config, String tempUrl, FilePrototype imageHatch) {

		// 将临时文件复制到oss存储空间中的正式地址
		String destinationUrl = getFileUri(imageHatch);

		// Copies an object already stored at tempUrl to the key from getFileUri, so no metadata is
		// set here.
		OSSUtil.fileCopy(config, tempUrl, destinationUrl);
	}

	public static void saveForeverFile(OSSConfig config, FilePrototype imageHatch, String webUrl)
			throws MalformedURLException, IOException, Exception {
		// 从网络上获取文件
		URL url = new URL(webUrl);
		// The stream is handed to OSSUtil.sendFile without a known length.
		InputStream is = url.openStream();
		// 构造文件名
		String destinationUrl = getFileUri(imageHatch);
		ObjectMetadata objectMetadata = new ObjectMetadata();
		// The full source URL, not a file name, is recorded as the original name.
		objectMetadata.addUserMetadata(FILE_NAME_KEY, webUrl);
		setHttpContent(imageHatch, objectMetadata);
		OSSUtil.sendFile(config, is, destinationUrl, objectMetadata);

	}

	public static void saveForeverFile(OSSConfig config, FilePrototype imageHatch, MultipartFile file,
			boolean useOriginalFilename) throws MalformedURLException, IOException, Exception {

		String destinationUrl = null;
		// With the original name, the key is the hashed key plus that name with no separator:
		// ".../abc_2" + "a.png" gives ".../abc_2a.png".
		if (useOriginalFilename) {
			destinationUrl = getFileUri(imageHatch, file.getOriginalFilename());
		} else {
			destinationUrl = getFileUri(imageHatch);
		}
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.addUserMetadata(FILE_NAME_KEY, file.getOriginalFilename());
		setHttpContent(imageHatch, metadata);
		// The size reported by the upload is passed on as the length.
		OSSUtil.sendFile(config, file.getInputStream(), destinationUrl, file.getSize(), metadata);
	}
	/**
	 * Works like the MultipartFile variant, but the caller supplies the name and length.
	 */
	public static void saveForeverFile(OSSConfig config, FilePrototype imageHatch, InputStream is, String imgName,long length, boolean useOriginalFilename) throws MalformedURLException, IOException, Exception {

		String destinationUrl = null;
		if (useOriginalFilename) {
			destinationUrl = getFileUri(imageHatch, imgName);
		} else {
			destinationUrl = getFileUri(imageHatch);
		}
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.addUserMetadata(FILE_NAME_KEY, imgName);
		setHttpContent(imageHatch, metadata);
		OSSUtil.sendFile(config, is, destinationUrl,length, metadata);
	}

	public static void saveForeverFile(OSSConfig config, FilePrototype imageHatch, File file)
			throws MalformedURLException, IOException, Exception {

		String destinationUrl = getFileUri(imageHatch);

		ObjectMetadata metadata = new ObjectMetadata();
		setHttpContent(imageHatch, metadata);
		metadata.addUserMetadata(FILE_NAME_KEY, file.getName());
		OSSUtil.sendFile(config, file, destinationUrl, metadata);
	}

	public static void saveForeverFile(OSSConfig config, FilePrototype imageHatch, byte[] fileBytes, String imgName,
			long length) throws MalformedURLException, IOException, Exception {

		// The key does not use imgName, which is stored only as metadata.
		String destinationUrl = getFileUri(imageHatch);

		ObjectMetadata metadata = new ObjectMetadata();
		setHttpContent(imageHatch, metadata);

		metadata.addUserMetadata(FILE_NAME_KEY, imgName);
		OSSUtil.sendFile(config, fileBytes, destinationUrl, metadata);
	}

	public static void saveForeverFileV2(OSSConfig config, FilePrototype imageHatch, byte[] fileBytes, String fileName,
			long length) throws MalformedURLException, IOException, Exception {

		// Stores the file under the .html naming of getH5PageUri instead of the hashed folder
		// layout.
		String destinationUrl = getH5PageUri(imageHatch, fileName);
		ObjectMetadata metadata = new ObjectMetadata();
		setHttpContent(imageHatch, metadata);
		metadata.addUserMetadata(FILE_NAME_KEY, fileName);
		OSSUtil.sendFile(config, fileBytes, destinationUrl, metadata);
	}

	public static void fileCopy(OSSConfig config, FilePrototype sourceImageHatch, FilePrototype destinationImageHatch,
			String fileName) throws MalformedURLException, IOException, Exception {
		// Both keys use the same file name but each prototype's own type, version and base path,
		// so a page can be moved between versions or folders.
		String sourceKey = getH5PageUri(sourceImageHatch, fileName);
		String destinationKey = getH5PageUri(destinationImageHatch, fileName);
		System.out.println("sourceKey==" + sourceKey);
		System.out.println("destinationKey==" + destinationKey);
		OSSUtil.fileCopy(config, sourceKey, destinationKey);
	}

	public static void fileCopy(OSSConfig config, FilePrototype sourceImageHatch, FilePrototype destinationImageHatch)
			throws MalformedURLException, IOException, Exception {
		// Copies between the hashed keys of two prototypes, for example from one version of an id
		// to the next.
		String sourceKey = getFileUri(sourceImageHatch);
		String destinationKey = getFileUri(destinationImageHatch);
		System.out.println("sourceKey==" + sourceKey);
		System.out.println("destinationKey==" + destinationKey);
		OSSUtil.fileCopy(config, sourceKey, destinationKey);
	}

	public static void fileDelete(OSSConfig config, FilePrototype sourceImageHatch, String fileName)
			throws MalformedURLException, IOException, Exception {
		String sourceKey = getH5PageUri(sourceImageHatch, fileName);
		System.out.println("sourceKeydelete==" + sourceKey);
		OSSUtil.fileDelete(config, sourceKey);
	}

	public static void fileDelete(OSSConfig config, FilePrototype sourceImageHatch)
			throws MalformedURLException, IOException, Exception {
		String sourceKey = getFileUri(sourceImageHatch);
		System.out.println("sourceKeydelete==" + sourceKey);
		OSSUtil.fileDelete(config, sourceKey);
	}

	public static void fileDelete(OSSConfig config, String url) throws MalformedURLException, IOException, Exception {
		// replace removes every occurrence of outerCName. A URL built by getFileUrl keeps the "/"
		// that followed outerCName, so the key passed on starts with "/".
		String sourceKey = url.replace(config.getOuterCName(), "");
		System.out.println("sourceKeydeleteurl==" + sourceKey);
		OSSUtil.fileDelete(config, sourceKey);
	}

	// 获取原始文件名称
	public static String getOriginalName(OSSConfig config, FilePrototype imageHatch) {
		// Finds a name only for objects stored under the plain getFileUri key, not for those with
		// a file name appended or stored under an .html key.
		String destinationUrl = getFileUri(imageHatch);

		return OSSUtil.getFileMetadata(config, destinationUrl, FILE_NAME_KEY);
	}

	// 构造文件名称构造文件存储地址
	public static String getFileUri(FilePrototype imageHatch) {
		// reName must have at least 16 characters, or substring throws. When MD5.change returns 16
		// or more characters, the version falls in the second part, so every version of one id
		// shares the first folder.
		String reName = MD5.change(imageHatch.getHatchId()) + "_" + imageHatch.getVersion();
		// 文件名前16位与其余部分的字节和各对1000取模，作为两级目录
		int nameInt = 0;
		byte[] bytes = reName.substring(0, 16).getBytes();
		for (byte aByte : bytes) {
			// For ASCII bytes, the running sum mod 1000 equals the total mod 1000: sixteen 'a'
			// bytes (97 each) sum to 1552, giving folder 552. getBytes uses the platform charset.
			nameInt = (nameInt + aByte) % 1000;
		}

		int nameInt1 = 0;
		byte[] bytes1 = reName.substring(16, reName.length()).getBytes();
		for (byte aByte : bytes1) {
			nameInt1 = (nameInt1 + aByte) % 1000;
		}

		// A null base path adds no leading folder; any other value is followed by "/".
		String basePath = imageHatch.getBasePath() == null ? "" : imageHatch.getBasePath() + "/";
		String destinationUrl = basePath + imageHatch.getHatchType().toString() + "/" + nameInt + "/" + nameInt1
				+ "/" + reName;
		return destinationUrl;
	}

	public static String getH5PageUri(FilePrototype imageHatch, String fileName) {

		// split takes a regex, so the dot matches any character. "index.html" with version 3
		// becomes "index_3.html", and a name without the suffix, such as "page", becomes
		// "page_3.html".
		String[] split = fileName.split(".html");
		String reName = split[0] + "_" + imageHatch.getVersion() + ".html";

		String basePath = imageHatch.getBasePath() == null ? "" : imageHatch.getBasePath() + "/";
		String destinationUrl = basePath + imageHatch.getHatchType().toString() + "/" + reName;
		return destinationUrl;
	}

	public static String getFileUri(FilePrototype imageHatch, String filename) {

		// The file name is appended with no separator, which matches the key saveForeverFile
		// writes when useOriginalFilename is true.
		String destinationUrl = getFileUri(imageHatch);
		destinationUrl = destinationUrl + filename;
		return destinationUrl;
	}

	// 获取资源路径
	public static String getFileUrl(OSSConfig config, FilePrototype imageHatch) {
		String fileUri = getFileUri(imageHatch);
		// The public URL is outerCName, then "/", then the hashed key.
		return config.getOuterCName() + "/" + fileUri;
	}

	// 获取资源路径
	public static String getH5PageUrl(OSSConfig config, FilePrototype imageHatch, String fileName) {
		String fileUri = getH5PageUri(imageHatch, fileName);
		return config.getOuterCName() + "/" + fileUri;
	}

	// 获取资源路径
	public static String getFileUrl(OSSConfig config, FilePrototype imageHatch, String filename) {

		String fileUri = getFileUrl(config, imageHatch);

		// Appended with no separator again, so the URL matches getFileUri(imageHatch, filename).
		fileUri = fileUri + filename;

		return fileUri;
	}

	// 获取资源路径
	public static String getImgUrl(OSSConfig config, FilePrototype imageHatch, FilePrototype.HatchStyleType styleType) {
		// Repeats the getFileUri key steps so that the image host traformerCName and the "@!"
		// style suffix can wrap the key. Any change to the key layout has to be made here, in the
		// next method and in getFileUri alike.
		String reName = MD5.change(imageHatch.getHatchId()) + "_" + imageHatch.getVersion();
		// 文件名前16位与其余部分的字节和各对1000取模，作为两级目录
		int nameInt = 0;
		byte[] bytes = reName.substring(0, 16).getBytes();
		for (byte aByte : bytes) {
			nameInt = (nameInt + aByte) % 1000;
		}

		int nameInt1 = 0;
		byte[] bytes1 = reName.substring(16, reName.length()).getBytes();
		for (byte aByte : bytes1) {
			nameInt1 = (nameInt1 + aByte) % 1000;
		}

		String basePath = imageHatch.getBasePath() == null ? "" : imageHatch.getBasePath() + "/";
		String destinationUrl = config.getTraformerCName() + "/" + basePath + imageHatch.getHatchType().toString()
				+ "/" + nameInt + "/" + nameInt1 + "/" + reName + "@!" + styleType.getStyleName();
		System.out.println("destinationUrl:" + destinationUrl);
		return destinationUrl;
	}

	// 获取资源路径
	public static String getImgUrl(OSSConfig config, FilePrototype imageHatch, FilePrototype.HatchStyleType styleType,
			String filename) {
		String reName = MD5.change(imageHatch.getHatchId()) + "_" + imageHatch.getVersion();
		// 文件名前16位与其余部分的字节和各对1000取模，作为两级目录
		int nameInt = 0;
		byte[] bytes = reName.substring(0, 16).getBytes();
		for (byte aByte : bytes) {
			nameInt = (nameInt + aByte) % 1000;
		}

		int nameInt1 = 0;
		byte[] bytes1 = reName.substring(16, reName.length()).getBytes();
		for (byte aByte : bytes1) {
			nameInt1 = (nameInt1 + aByte) % 1000;
		}

		String basePath = imageHatch.getBasePath() == null ? "" : imageHatch.getBasePath() + "/";
		// The file name sits between the hashed name and the style suffix, mirroring
		// getFileUri(imageHatch, filename).
		String destinationUrl = config.getTraformerCName() + "/" + basePath + imageHatch.getHatchType().toString()
				+ "/" + nameInt + "/" + nameInt1 + "/" + reName + filename + "@!" + styleType.getStyleName();

		return destinationUrl;
	}

	/**
	 * Copies only the headers that are set. Null strings and a content length of 0 or less leave
	 * the metadata's existing values unchanged.
	 */
	public static void setHttpContent(FilePrototype filePrototype, ObjectMetadata metadata) {
		if (filePrototype.getCacheControl() != null) {
			metadata.setCacheControl(filePrototype.getCacheControl());
		}
		if (filePrototype.getContentDisposition() != null) {
			metadata.setContentDisposition(filePrototype.getContentDisposition());
		}
		if (filePrototype.getContentEncoding() != null) {
			metadata.setContentEncoding(filePrototype.getContentEncoding());
		}
		if (filePrototype.getContentLength() > 0) {
			metadata.setContentLength(filePrototype.getContentLength());
		}
		if (filePrototype.getContentMD5() != null) {
			metadata.setContentMD5(filePrototype.getContentMD5());
		}
		if (filePrototype.getContentType() != null) {
			metadata.setContentType(filePrototype.getContentType());
		}
		if (filePrototype.getExpires() != null) {
			metadata.setExpirationTime(filePrototype.getExpires());
		}
	}
}

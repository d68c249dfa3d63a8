/*
 * Wraps the Aliyun OSS client to upload, copy, delete, inspect, sign and list objects in the
 * bucket named by an OSSConfig. Every method builds its own OSSClient from the config's endpoint
 * and key pair, makes one call and then shuts the client down, so no client is shared between
 * calls. The File, length-bounded stream and byte-array uploads reject content longer than
 * getFileLengthMax before uploading. The upload, copy-destination and delete paths drop one
 * leading slash from the object key; the metadata, signed-URL and listing calls use the key as
 * given.
 */
package com.rl.framework.component.util.oss;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.ObjectMetadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class OSSUtil {
	
	
	

	/**
	 * Reads the whole file into memory with one read call and uploads the bytes read, under the
	 * given key.
	 */
	public static void sendFile(OSSConfig ossConfig, File file ,String fileUri) throws FileNotFoundException, IOException, Exception
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		InputStream inputStream = new FileInputStream(file);
		long fileLength = file.length();
		// The limit is checked before the buffer is allocated, so the int cast below only sees
		// lengths no larger than the configured maximum.
		if(fileLength > ossConfig.getFileLengthMax())
		{
			inputStream.close();
			throw new Exception("File length over maxLength");
		}
		byte[] bytes = new byte[(int)fileLength];
		int readBytesLength;
		try
		{
			// One read may return fewer bytes than requested, so the buffer is trimmed to
			// readBytesLength below; an empty file reads 0 bytes and uploads an empty object.
			readBytesLength = inputStream.read(bytes);
		}
		finally
		{
			inputStream.close();
		}
		byte[] copyOfRange = Arrays.copyOfRange(bytes, 0, readBytesLength);
		// Only one slash is removed: "/img/a.png" becomes "img/a.png", while "//a" becomes "/a".
		if(fileUri.startsWith("/"))
		{
			fileUri = fileUri.substring(1);
		}
		client.putObject(ossConfig.getBuckName(), fileUri, new ByteArrayInputStream(copyOfRange));
		client.shutdown();
	}
	
	/**
	 * Same steps as the File overload above, but the caller's metadata is passed along with the
	 * put.
	 */
	public static void sendFile(OSSConfig ossConfig, File file ,String fileUri,ObjectMetadata objectMetadata)
			throws FileNotFoundException, IOException, Exception
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		InputStream inputStream = new FileInputStream(file);
		long fileLength = file.length();
		if(fileLength > ossConfig.getFileLengthMax())
		{
			inputStream.close();
			throw new Exception("File length over maxLength");
		}
		byte[] bytes = new byte[(int)fileLength];
		int readBytesLength;
		try
		{
			readBytesLength = inputStream.read(bytes);
		}
		finally
		{
			inputStream.close();
		}
		byte[] copyOfRange = Arrays.copyOfRange(bytes, 0, readBytesLength);
		if(fileUri.startsWith("/"))
		{
			fileUri = fileUri.substring(1);
		}
		client.putObject(ossConfig.getBuckName(), fileUri, new ByteArrayInputStream(copyOfRange),objectMetadata);
		client.shutdown();
	}
	
	/**
	 * The caller states the length; the stream is read into a buffer of that size and is not
	 * closed here.
	 */
	public static void sendFile(OSSConfig ossConfig, InputStream inputStream ,String fileUri,long fileLength)
			throws FileNotFoundException, IOException, Exception
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		if(fileLength > ossConfig.getFileLengthMax())
		{
			throw new Exception("File length over maxLength");
		}
		byte[] bytes = new byte[(int)fileLength];
		int readBytesLength = 0;
		int read;
		// Reads repeat until the buffer is full or the stream ends. With fileLength 100 and a
		// stream that ends after 60 bytes, readBytesLength stops at 60 and 60 bytes are uploaded;
		// bytes past fileLength are left unread. The fullness test comes first, so a full buffer
		// never triggers a zero-length read.
		while(readBytesLength < bytes.length && (read = inputStream.read(bytes, readBytesLength, bytes.length - readBytesLength)) != -1)
		{
			readBytesLength += read;
		}
		byte[] copyOfRange = Arrays.copyOfRange(bytes, 0, readBytesLength);
		if(fileUri.startsWith("/"))
		{
			fileUri = fileUri.substring(1);
		}
		client.putObject(ossConfig.getBuckName(), fileUri, new ByteArrayInputStream(copyOfRange));
		client.shutdown();
	}
	
	/**
	 * Same buffered, length-checked read as the overload above, with metadata attached to the put.
	 */
	public static void sendFile(OSSConfig ossConfig, InputStream inputStream ,String fileUri,long fileLength,ObjectMetadata objectMetadata)
			throws FileNotFoundException, IOException, Exception
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		if(fileLength > ossConfig.getFileLengthMax())
		{
			throw new Exception("File length over maxLength");
		}
		byte[] bytes = new byte[(int)fileLength];
		int readBytesLength = 0;
		int read;
		while(readBytesLength < bytes.length && (read = inputStream.read(bytes, readBytesLength, bytes.length - readBytesLength)) != -1)
		{
			readBytesLength += read;
		}
		byte[] copyOfRange = Arrays.copyOfRange(bytes, 0, readBytesLength);
		if(fileUri.startsWith("/"))
		{
			fileUri = fileUri.substring(1);
		}
		client.putObject(ossConfig.getBuckName(), fileUri, new ByteArrayInputStream(copyOfRange),objectMetadata);
		client.shutdown();
	}
	
	/**
	 * The array is uploaded whole, and its length is what gets checked against the maximum.
	 */
	public static void sendFile(OSSConfig ossConfig, byte[] fileBytes ,String fileUri)
			throws FileNotFoundException, IOException, Exception
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		if(fileBytes.length > ossConfig.getFileLengthMax())
		{
			throw new Exception("File length over maxLength");
		}
		if(fileUri.startsWith("/"))
		{
			fileUri = fileUri.substring(1);
		}
		client.putObject(ossConfig.getBuckName(), fileUri, new ByteArrayInputStream(fileBytes));
		client.shutdown();
	}
	
	/**
	 * Same as the byte-array overload above, plus caller-supplied metadata.
	 */
	public static void sendFile(OSSConfig ossConfig, byte[] fileBytes ,String fileUri,ObjectMetadata objectMetadata)
			throws FileNotFoundException, IOException, Exception
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		if(fileBytes.length > ossConfig.getFileLengthMax())
		{
			throw new Exception("File length over maxLength");
		}
		if(fileUri.startsWith("/"))
		{
			fileUri = fileUri.substring(1);
		}
		client.putObject(ossConfig.getBuckName(), fileUri, new ByteArrayInputStream(fileBytes),objectMetadata);
		client.shutdown();
	}
	
	/**
	 * 上传流内容（不检查长度）
	 * @param ossConfig
	 * @param inputStream
	 * @param fileUri
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws Exception
	 */
	public static void sendFile(OSSConfig ossConfig, InputStream inputStream ,String fileUri)
			throws FileNotFoundException, IOException, Exception
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		if(fileUri.startsWith("/"))
		{
			fileUri = fileUri.substring(1);
		}
		// The stream goes straight to putObject without buffering, so its size is whatever the
		// stream yields.
		client.putObject(ossConfig.getBuckName(), fileUri, inputStream);
		client.shutdown();
	}
	
	/**
	 * 上传流内容并附带元数据（不检查长度）
	 * @param ossConfig
	 * @param inputStream
	 * @param fileUri
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws Exception
	 */
	public static void sendFile(OSSConfig ossConfig, InputStream inputStream ,String fileUri,ObjectMetadata objectMetadata)
			throws FileNotFoundException, IOException, Exception
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		if(fileUri.startsWith("/"))
		{
			fileUri = fileUri.substring(1);
		}
		// Same unbuffered upload as above, with the metadata passed through.
		client.putObject(ossConfig.getBuckName(), fileUri, inputStream,objectMetadata);
		client.shutdown();
	}
	
	/**
	 * 
	 * 文件复制功能
	 * @param ossConfig
	 * @param sourceUri
	 * @param destinationUri
	 */
	public static void fileCopy(OSSConfig ossConfig,String sourceUri,String destinationUri) 
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		// Only the destination key is trimmed; sourceUri keeps any leading slash, and both keys
		// refer to the same bucket.
		if(destinationUri.startsWith("/"))
		{
			destinationUri = destinationUri.substring(1);
		}
		client.copyObject(ossConfig.getBuckName(), sourceUri, ossConfig.getBuckName(), destinationUri);
		client.shutdown();
	}
	
	/**
	 * 
	 * 文件删除功能
	 * @param ossConfig
	 * @param sourceUri
	 */
	public static void fileDelete(OSSConfig ossConfig,String sourceUri)
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		if(sourceUri.startsWith("/"))
		{
			sourceUri = sourceUri.substring(1);
		}
		// The delete uses the trimmed key, so "/a.png" and "a.png" target the same object.
		client.deleteObject(ossConfig.getBuckName(), sourceUri);
		client.shutdown();
	}
	
	/**
	 * 获取文件属性
	 * @param ossConfig
	 * @param objectUri
	 * @param key
	 * @return
	 */
	public static String getFileMetadata(OSSConfig ossConfig,String objectUri,String key)
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		ObjectMetadata objectMetadata = client.getObjectMetadata(ossConfig.getBuckName(), objectUri);
		// The metadata has already been fetched, so the client is shut down before the map is
		// read.
		client.shutdown();
		Map<String, String> userMetadata = objectMetadata.getUserMetadata();
		// Looks the key up in user-defined metadata only, giving null when the key is absent.
		return userMetadata.get(key);
	}
	
	/**
	 * 获取私有文件的访问uri
	 */
	public static String getPrivateObjectURI(OSSConfig ossConfig,long time,String objectUri)
	{
		// time is in milliseconds added to the current clock; 3600000 gives a URL that expires one
		// hour from now.
		Date expirationDate = new Date(new Date().getTime() + time);
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		// The object key is passed without trimming, so a leading slash stays part of the signed
		// key.
		URL url = client.generatePresignedUrl(ossConfig.getBuckName(), objectUri, expirationDate);
		client.shutdown();
		return url.toString();
	}
	
	public static ObjectListing getObjectListing(OSSConfig ossConfig,String prefixUri)
	{
		OSSClient client = new	 OSSClient(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(),ossConfig.getAccessKeySecret());
		ListObjectsRequest listObjectsRequest = new ListObjectsRequest(ossConfig.getBuckName());
		// With "/" as delimiter, keys below the next slash are grouped into common prefixes, so
		// prefix "img/" returns "img/a.png" as an object and "img/sub/x.png" only as "img/sub/".
		listObjectsRequest.setDelimiter("/");
		listObjectsRequest.setPrefix(prefixUri);
		// A single listing response is returned; no further pages are requested here.
		ObjectListing listing = client.listObjects(listObjectsRequest);
		client.shutdown();
		return listing;
	}
}

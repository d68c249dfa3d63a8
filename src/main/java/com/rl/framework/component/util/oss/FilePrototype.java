/*
 * Describes a file to be stored. Its id and version fix the storage key, its type and optional
 * base path set the folders, and the other getters supply HTTP headers that are copied into the
 * upload metadata.
 */
package com.rl.framework.component.util.oss;

import java.util.Date;

public  interface FilePrototype {
	
	public int getVersion();
	
	public String getHatchId();
	
	public HatchType getHatchType();
	
	public String getContentMD5() ;

	public String getContentType() ;

	public String getContentDisposition() ;

	public long getContentLength() ;

	public Date getExpires() ;

	public String getCacheControl() ;

	public String getContentEncoding();
	
	public String getBasePath();
	
	/**
	 * OSSFileControl puts this object's toString() into paths; getDesc() is not read there.
	 */
	public static interface HatchType {
		
		String getDesc();
		
	}
	
	public static interface HatchStyleType {
		
		/**
		 * getImgUrl appends this name after "@!".
		 */
		String getStyleName();
		
		String getDesc();
		
	}
	
}

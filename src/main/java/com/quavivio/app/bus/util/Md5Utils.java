/*
 * Computes the MD5 of a file or stream as a 32-character uppercase hex string; fileMd5 opens the
 * file and passes it to streamMd5, which reads it through a DigestInputStream and closes it.
 */
package com.quavivio.app.bus.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	
	/**
	 * 
	 * 计算文件的MD5值
	 * 
	 * @param filePath 文件绝对路径文件名
	 * @throws IOException
	 */
	public static String fileMd5(String filePath) throws IOException{
		String result = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(filePath);
        } catch (Exception e) {
        	// A file that cannot be opened yields null rather than an exception.
        	return result;
		}
		result = streamMd5(fileInputStream);
		return result;
	}
	
	/**
	 * 
	 * 计算数据流的MD5值
	 * 
	 * @param stream 数据流
	 * @throws IOException
	 */
	public static String streamMd5(InputStream stream) throws IOException{
        MessageDigest digest = null ; 
        DigestInputStream digestInputStream = null ; 
        String result =null ; 
        try { 
            digest = MessageDigest.getInstance("MD5"); 
            digestInputStream = new DigestInputStream( stream, digest); 
            // The loop below discards the data; the DigestInputStream updates the digest as it
            // reads to end of stream.
            byte [] buffer = new byte [256 * 1024]; 
            while (digestInputStream.read(buffer) > 0); 
            digest = digestInputStream.getMessageDigest(); 
            byte [] md5 = digest.digest(); 
            result = toHexString(md5); 
        } catch (NoSuchAlgorithmException e) { 
        } finally{ 
        	try {
        		digestInputStream.close(); 
        	} catch (Exception e) {
        	}
        	try {
			stream.close();
        	} catch (Exception e) {
        	}
        } 
        return result;
	}
	
	/**
	 * 
	 * byte[]转换成16进制的字符串
	 * 
	 */
	public static String toHexString(byte[] bytes)  
    {  
        char[] hexDigits={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        char[] str = new char[bytes.length*2]; 
        int k = 0;
        for (int i = 0; i < bytes.length; i++) {  
            byte digest = bytes[i];  
            // The byte widens to int with sign extension before the shift, and the mask keeps the
            // upper four bits: 0xA7 becomes 0xFFFFFFA7, shifts to 0x0FFFFFFA, masks to 0xA giving
            // 'A', then the low nibble gives '7'.
            str[k++] = hexDigits[digest >>> 4 & 0xf];  //取字节中高4位的数字转换
            str[k++] = hexDigits[digest & 0xf];  //取字节中低4位的数字转换
        }  
        return new String(str);  
    }  

}

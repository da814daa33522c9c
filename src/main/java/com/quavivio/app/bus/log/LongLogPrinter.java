/*
 * Writes a long string to the Android info log in 2000-character pieces, tagging each piece with
 * the prefix, "__" and its chunk index.
 */
package com.quavivio.app.bus.log;

import android.util.Log;

public class LongLogPrinter {
	private static int MAX_CHUNK_LENGTH = 2000;
	
	public static void printLongLog(String tagPrefix, String msg){
        int length = msg.length();
        int index = 0;
        int start = 0;
        int end = MAX_CHUNK_LENGTH;
        // logs at most 100 chunks
        while (index<100) {
        	if(length<=end){
        		Log.i(tagPrefix + "__" + index, msg.substring(start, length));
        		break;
        	}else{
        		Log.i(tagPrefix + "__" + index, msg.substring(start, end));
                start = end;
    			end = end + MAX_CHUNK_LENGTH;
                index++;
        	}
        }
	}
}

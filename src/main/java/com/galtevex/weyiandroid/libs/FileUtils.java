/*
 * Small file helpers: read a file's lines into one string, rename a file, delete a file by path.
 */
package com.galtevex.weyiandroid.libs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {
	/**
	 * totalLines of -1 reads to the end, and a count such as 3 reads at most three lines, fewer if
	 * the file is shorter. Each line gets the platform line separator. Failures return an error
	 * message string rather than throwing, and the reader is closed in every case.
	 */
	public static String readFileLines(File fileName, int totalLines) {
	  	BufferedReader reader = null;
	  	String line = "";
	  	try {
	   		reader = new BufferedReader(new FileReader(fileName));
	   		StringBuffer buff = new StringBuffer("");
	   		if(totalLines == -1) {
	    		while((line = reader.readLine()) != null) {
	     			buff.append(line);
	     			buff.append(System.getProperty("line.separator"));
	    		}
	   		} else {	
	    		while(totalLines-- !=0) {
	     			line = reader.readLine();
	        		if(line == null) { break; }				
	     			buff.append(line);
	     			buff.append(System.getProperty("line.separator"));
	    		}
	   		}
	   		return buff.toString();
	  	} catch (Exception e) {
	   		return "Unable to retrieve data from file: " + fileName + "\n" + "ERROR: " + e;
	  	} finally {
	   		if (reader != null) {
	    		try { reader.close(); } catch (IOException e) { }
	   		}
	  	}    	
	}
	
	public static void renameFile (File originalName, File newName) {
		originalName.renameTo(newName);
	}
	
	public static boolean deleteFile (String fileName) {
	  	 File file = new File(fileName);
	  	 return file.delete();
	}
	
}

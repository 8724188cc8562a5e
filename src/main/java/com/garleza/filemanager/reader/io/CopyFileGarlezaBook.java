/*
 * Writes a text to a .txt file in a fixed book folder on a background thread, then reports to the
 * owning FragmentSaveFile. The constructor cuts the source path down to its last '/' segment and
 * drops the extension. run creates a file under a name that does not exist yet and writes the text
 * as UTF-8. It then calls printError with the done array on success, or with the create-file error
 * array if either step fails.
 */
package com.garleza.filemanager.reader.io;

import android.util.Log;

import com.garleza.filemanager.R;
import com.garleza.filemanager.reader.fragments.FragmentSaveFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class CopyFileGarlezaBook extends Thread{

	private static final String TAG = CopyFileGarlezaBook.class.getSimpleName();
	private String fileName = "";
	private String text = "";
	private FragmentSaveFile fragmentForErrorPrint = null;
	// The book reader's library folder on the primary card (what /sdcard points to).
	private final String bookFolder = android.os.Environment.getExternalStorageDirectory().getPath() + "/ClariaBook/";
	
	public CopyFileGarlezaBook(String txt, String filename, FragmentSaveFile frag_for_error)
	{
		// Example: "/docs/report.pdf" keeps "/report.pdf", and the extension step below turns it
		// into "/report".
		fileName = filename.substring(filename.lastIndexOf('/'));
		text = txt;
		fragmentForErrorPrint = frag_for_error;
		
		//removing extension
		int index = fileName.lastIndexOf('.');
		if (index > 0)
			fileName = fileName.substring(0,index);
	}
	
	/**
	 * Adds the smallest _N suffix whose file is free. With report.txt and report_1.txt present it
	 * returns report_2; with no report.txt it returns the name unchanged.
	 */
	private String defineCorrectFileName(String fileName)
	{
		int count = 0;
		File file = new File(bookFolder + fileName + ".txt");
		
		if(!file.exists())
			return this.fileName;
		else
		{
			do {
				file = new File(bookFolder + fileName + "_" + (++count) + ".txt"); 
			}
			while (file.exists())
				;
			return fileName + "_" + count;
		}
	}
	
	private File createFile() {
		File file = null;
		String fileName_tmp = null;
		
		try {			
			fileName_tmp = defineCorrectFileName(fileName);// converting final string name to accept this name
			
			Log.d(TAG, "createFile : file path >" +bookFolder + fileName_tmp + ".txt<"+" file >"+fileName_tmp+"<");
			// Open the file
			file = new File(bookFolder + fileName_tmp+".txt");
			if (file.getParentFile() != null)
			{
				if (!file.getParentFile().exists())
				{
					// Missing parent folders are created so createNewFile can succeed on a first
					// save.
					file.getParentFile().mkdirs();
				}				
			}
			

			file.createNewFile();
			
			
		} catch (IOException e) {
			// Any IO failure here yields null, which run reports as a create-file error.
			Log.e(TAG, "createFile : Can't define name of new file! fileName original = >" +fileName+"< fileName accepté: >"+fileName_tmp+"<",e);
			return null;			
		}
		return file;
	}

	private boolean saveToFile(File file) {
		boolean ok = true;
		OutputStream out = null;
		try {
			// open the stream
			out = new FileOutputStream(file);
			// save data
			out.write(text.getBytes(Charset.forName("UTF-8")));
			// flushing and close stream
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "saveToFile : FILE NOT FOOUND !!!!", e);
			ok = false;
		} catch (IOException e) {
			Log.e(TAG, "saveToFile : IOEXCEPTION failed", e);
			ok = false;
		} finally {
			if (out != null) {
				try {
					// Closing again in finally covers the case where write or flush threw before
					// the first close.
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "saveToFile : close failed", e);
					ok = false;
				}
			}
		}
		return ok;
	}
	@Override
	public void run()
	{
		super.run();
		
		File file = createFile();
		if(file == null)
		{
			fragmentForErrorPrint.printError(R.array.garleza_filemanager_error_create_file);
		}
		else if(saveToFile(file))
		{
			fragmentForErrorPrint.printError(R.array.garleza_filemanager_save_is_done);
		}
		else
		{
			fragmentForErrorPrint.printError(R.array.garleza_filemanager_error_create_file);
		}
	}
}

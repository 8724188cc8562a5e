package com.garleza.filemanager.main.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;

import me.corentin.android.tools.FileUtils;

/**
 *
 * File Explorer Contains a little helpers
 *
 */
public class FilesHelper {
	/**
	 * Unused in the shown code of this class.
	 */
	private static final String TAG = FilesHelper.class.getSimpleName();

	//The base directory
	public static String BASE_DIRECTORY = null;

    /**
     *
     * Test if a file is acceptable given an allowed extension list
     *
     */
	public static class FileNameFilter implements FilenameFilter{

        //The allowed extensions for the file filter
		final String[] filters;

        //Constructor with an array of string made of allowed extension
		public FileNameFilter(String[] filters){
			this.filters = filters;
		}

        //The filtering method
		@Override
		public boolean accept(File dir, String filename) {		

			//Return value (default is deny)
			boolean returnValue = false;		
			
			// The child file is rebuilt here only so isFile() can tell regular files from
			// everything else.
			File fChild = new File(File.separator + dir.getAbsolutePath()+ File.separator + filename);
			
			//Don't show hidden file (default in Linux)
			if(filename.startsWith(".")){
				return returnValue;
			}

            //Files Filter
			if(filters == null || !fChild.isFile()){
                //No filter or not a file => Always accept
				returnValue = true;
			}
			else{
                //This is a file
                //Test if allowed extension
				if(isAllowedExtension(filename)) {
					returnValue = true;
				}
			}	
			
			return returnValue;

		}		
		
		/**
		 * Returns false for an empty filter array, which hides every regular file.
		 */
		private boolean isAllowedExtension(String fileName){
			
			boolean include = false;
			
			//Check all possible ext with the file's one
			for(String filter : filters){
                // The trailing "|| include" keeps any earlier match, so one matching filter is
                // enough. Null or empty filters never match. A filter matches when it ends with
                // the lower-cased extension, so filters must be written in lower case.
                include = filter != null && !filter.equals("") && FileUtils.retrieveExtension(fileName) != null &&
                        filter.endsWith(FileUtils.retrieveExtension(fileName).toLowerCase()) || include;
			}
			
			return include;
		}
		
	}

    /**
     *
     * Helper to sort File
     *
     *  /test1 (Directory 1)
     *  /test2 (Directory 2)
     *  /test3 (Directory N)
     *
     *  /aaa (File 1)
     *  /abc (File 2)
     *  /BCD (File N)
     *
     */
	public static class FilesComparator implements Comparator<File>{

		/**
		 * Order: null first, then directories, then files, each group by name ignoring case. Each
		 * comparison calls isDirectory() on the disk.
		 */
		@Override
		public int compare(File lhs, File rhs) {
			
			// Every branch below overwrites this value.
			int returnValue = -1;

            //Equality check
			if(lhs == null && rhs == null){
				//They are both null
				returnValue = 0;
			}
			//Null check
			else if(lhs == null){
				//Right is better
				//TODO Configurable ?
				returnValue = -1;
			}
			else if(rhs == null){
				//Left is better
				//TODO Configurable ?
				returnValue = 1;
			}
			//First check => Directories on top
			else if(lhs.isDirectory() && !rhs.isDirectory()){
				//Left is better
				returnValue = -1;
			}
			else if(!lhs.isDirectory() && rhs.isDirectory()){
				//Right is better
				returnValue = 1;
			}
			else{
                //Same kind => Alpha check
				returnValue = lhs.getName().compareToIgnoreCase(rhs.getName());
			}
			
			return returnValue;
		}
		
	}

}

package com.garleza.epub3reader.model;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Wraps the epub zip archive. Resources are read by their path inside the archive.
 */
public class BookZipResources  {
    
    private final static String TAG = BookZipResources.class.getName();
    
	/**
	 * le fichier zip contenant le livre
	 */
	private final ZipFile zipfile ;
	
	
	public BookZipResources(String baseUri) throws IOException {
		this.zipfile = new ZipFile(baseUri);
	}
	
	
	public String getBaseUri() {
		return zipfile.getName();
	}
	
	
	/**
	 * ZipFile.getInputStream returns null when no entry has that name. This becomes an
	 * IOException, so callers never receive null.
	 */
	public InputStream getResource(String filepath) throws IOException{
		InputStream stream = zipfile.getInputStream(new ZipEntry(filepath));
		if(stream == null){
			throw new IOException();
		}
		
		return stream;
	}
	
	/**
	 * Permet de retourner le chemin d'un fichier contenue dans le livre. La fonction est habilitier
	 * a utiliser quand seule le nom du fichier est connue et qu'il est necessaire de connaitre le
	 * chemin de celui-ci par rapport au epub.
	 * 
	 * @param fileName est le nom du fichier dont on veut obtenir le chemin complet dans le livre
	 * @return le chemin recherche ou null si on ne le trouve pas.
	 */
	public String getResourcePath(String fileName) {
		// Substring match, taking the first entry in archive order. "toc.ncx" matches
		// "OEBPS/toc.ncx". Returns null when no entry contains the name.
		Enumeration<? extends ZipEntry> e;
		e = zipfile.entries();
		while (e.hasMoreElements()) {
			ZipEntry entree = e.nextElement();
			if (entree.getName().contains(fileName)) {
				return entree.getName();
			}
		}
		// on a pas trouve le fichier recherche.
		return null;
	}
	
	/**
	 * Closes the zip when the object is collected. A close failure is logged, not rethrown.
	 */
	@SuppressWarnings("deprecation")
    @Override
   protected void finalize() throws Throwable{
       if(this.zipfile != null){
           try {
               zipfile.close();
           } catch (IOException e) {
               Log.e(TAG, "Unable to close book resource zip file!", e);
           }
       }
       super.finalize();
   }
}

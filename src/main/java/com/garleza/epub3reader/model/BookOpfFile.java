package com.garleza.epub3reader.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * In-memory view of an OPF package: manifest items keyed by id, and the spine in reading order.
 * The given map and list are held as passed, not copied.
 */
public class BookOpfFile {
	/**
	 * Un hashMap contenant tout les fichiers contenue dans l'element "manifest"
	 *  du fichier opf
	 */
	private final HashMap<String, OpfManifestItem> manifestElements ;
	
	/**
	 * une arraylist contenant la liste des elements(des idref) contenue dans
	 * l'element "Spine" du fichier opf.
	 */
	private final ArrayList<OpfSpineItem> spineElements;
	
	/**
	 * Manifest properties values that mark the navigation document. The whole string is compared,
	 * so "nav cover-image" matches neither entry.
	 */
	private static final String[] NAV_STR = {"nav", "nav scripted"};
	
	/**
	 * @param resMap les elements "manifest" du fichier opf, indexes par identifiant
	 * @param spine les elements "spine" du fichier opf
	 */
	public BookOpfFile(HashMap<String, OpfManifestItem> resMap, ArrayList<OpfSpineItem> spine) {
		this.manifestElements = resMap;
		this.spineElements = spine;
	}
	
	
	/**
	 * @param manifestItemId est l'identifiant de la feuille que l'on recherche.
	 * 		Les identifiants de manifest sont stockers au niveau de l'objet
	 * 		OpfManifestItem
	 * @return une instance de OpfManifestItem correspondant a la feuille dont 
	 * 		identifiant est passer en parametre
	 */
	public OpfManifestItem getManifestItem(String manifestItemId) {
		return manifestElements.get(manifestItemId);
	}
	
	
	/**
	 * Returns null when the spine idref is null or empty, or has no manifest entry. An index
	 * outside the spine throws from the list.
	 */
	public OpfManifestItem getManifestItemBySpineIndex(int indexSpine) {
		String manifestId = getSpineItemRefByIndex(indexSpine);
		if(manifestId != null && manifestId.length() > 0)
			return getManifestItem(manifestId);
		else
			return null;
	}
	
	
	/**
	 * Returns the first item whose properties equal the value exactly. HashMap iteration order is
	 * unspecified, so with several matches any one may be returned.
	 */
	public OpfManifestItem getManifestItemHasPropertie(String attributValue) {
		Collection<OpfManifestItem> elementList = manifestElements.values();
		
		OpfManifestItem item = null;
		Iterator<OpfManifestItem> it = elementList.iterator();
		String attribute;
		while (it.hasNext()) {
			item = it.next();
			if( (attribute = item.getProperties()) != null && attribute.equals(attributValue))
				return item;
		}
		
		return null;
	}


	
	public String getManifestItemHrefBySpineIndex(int indexSpine){
		OpfManifestItem manifestItem = getManifestItemBySpineIndex(indexSpine);
		return manifestItem != null ? manifestItem.getHref() : null;
	}
	
	/**
	 * Matches by suffix, so "ch1.xhtml" finds "Text/ch1.xhtml". Returns the first matching spine
	 * index, or -1.
	 */
	public int getManifestItemHrefSpineIndex(String manifestItemHref){
		int i = 0, size = spineElements.size();
		for(i=0; i<size; i++){
			if(getManifestItemHrefBySpineIndex(i).endsWith(manifestItemHref))
				return i;
		}
		return -1;
	}
	
	/**
	 * @param indexSpine est l'index de la feuille que l'on recherche dans la
	 *         balise "spine" de l'opf
	 * @return un String contenant l'objet de la balise itemRef de la spine
	 *        correspondant a l'index passer en parametre
	 */
	public String getSpineItemRefByIndex(int indexSpine){
		return spineElements.get(indexSpine).getIdref();
	}
	
	/**
	 * @return une arraylist contenant la liste de tous les items contenus
	 *         dans la balise spine du fichier opf
	 */
	public ArrayList<OpfSpineItem> getSpineList(){
		return spineElements;
	}
	
	
	/**
	 * La table of contents est l'index de toute les sections(chapitre) du livre.
	 * 
	 * @return un String contenant le chemin vers du fichier toc.xhtml du livre
	 */
	public String getTocFileHref(){
		// "nav" is tried before "nav scripted". The result is null when neither is present.
		OpfManifestItem navItem;
		for(String nav: NAV_STR){
			navItem =  getManifestItemHasPropertie(nav);
			if(navItem != null)
				return navItem.getHref();
		}
		
		// il doit y avoir une erreur dans le manifest.
		return null;
	}
	
	
	/**
	 * True only when the spine item resolves to a manifest item whose properties equal one of
	 * NAV_STR.
	 */
	public boolean isTableOfContensSection(int index) {
		boolean r = false;
		OpfManifestItem sectionItem = getManifestItemBySpineIndex(index);
		if(sectionItem != null) {
			for(String item: NAV_STR){
				if(item.equals(sectionItem.getProperties())) {
					r = true;
					break;
				}
			}
		}
		return r;
	}
	
	
	/**
	 * Permet de verifier si la struture du livre convient a notre mode d'interpretation
	 * de ficher .epub3.
	 * Pour ce faire la fonction verifie si les donnees suivantes sont presente :
	 *    le livre contient des elements "manifest" et "spine"
	 *    des elements des balises "manifest" et "spine" correspondent aux memes
	 *    feuilles pour ainsi etre accessible par les 2 premieres balises.
	 * 
	 * @return un boolean indiquant si la structure du livre est bonne ou non
	 *         (elle convient pour etre parser ou non).
	 */
	public boolean isCorrectlyFormated() {
		// Once this passes, every spine index resolves to a manifest item in
		// getManifestItemBySpineIndex.
		boolean r = false;
		if(manifestElements.isEmpty() || spineElements.isEmpty())
			return r;
		
		for(OpfSpineItem item: spineElements){
			if(!manifestElements.containsKey(item.getIdref()))
				return r;
		}
		r = true;
		return r;
	}
	
	
	
	/**
	 * Collects manifest and spine entries during parsing. build hands over these same collections.
	 */
	public static class OpfManifestBuilder {
		HashMap<String, OpfManifestItem> manifestItemMap;
		private final ArrayList<OpfSpineItem> spineList;
		
		public OpfManifestBuilder() {
			this.manifestItemMap = new HashMap<String, OpfManifestItem>();
			this.spineList = new ArrayList<OpfSpineItem>();
		}
		
		
		public void addManifestItem(XmlElement el){
			String mediaTypeStr = el.getAttribute("media-type");
			OpfManifestItem.MediaType mediatype = OpfManifestItem.MediaType.getMediaType(mediaTypeStr);
			String id = el.getAttribute("id");
			String href = el.getAttribute("href");
			String properties = el.getAttribute("properties");
			String mediaOverlay = el.getAttribute("media-overlay");
			
			// A repeated id replaces the earlier item.
			manifestItemMap.put(id, new OpfManifestItem(id, href, properties, mediatype, mediaOverlay));
		}
		
		public void addSpineItem(XmlElement el){
			// linear is true when the attribute is absent, or has any value other than "no".
			spineList.add(new OpfSpineItem(el.getAttribute("idref"),
					(! el.hadAttribute("linear") || ( "no".equals(el.getAttribute("linear")) ? false : true)) ));
		}
		
		public BookOpfFile build() {
			return new BookOpfFile(manifestItemMap, spineList);
		}
	}
}

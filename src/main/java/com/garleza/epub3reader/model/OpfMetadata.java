/*
 * Holds OPF metadata elements grouped by element name, each group in the order added. It also
 * keeps a separate list of OpfMeta entries and an epub3 flag that only setEpub3 changes.
 */
package com.garleza.epub3reader.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OpfMetadata {
	private final Map<String, ArrayList<XmlElement>> metadataMap;
	private final ArrayList<OpfMeta> metaList;
	private boolean isEpub3;
	
	public OpfMetadata() {
		metadataMap = new HashMap<String, ArrayList<XmlElement>>(1);
		isEpub3 = false;
		metaList = new ArrayList<OpfMeta>();
	}
	
	public boolean isEpub3() {
		return isEpub3;
	}
	
	public void addMeta(OpfMeta opfMeta){
	    metaList.add(opfMeta);
	}
	
	/**
	 * The first element for a name creates that name's list, and later ones are appended, so
	 * duplicates are all kept.
	 */
	public void addMetadata(XmlElement metadata) {
		ArrayList<XmlElement> thisMetadatalist = metadataMap.get(metadata.getName());
		if(thisMetadatalist == null){
			thisMetadatalist = new ArrayList<XmlElement>(1);
			thisMetadatalist.add(metadata);
			metadataMap.put(metadata.getName(), thisMetadatalist);
		}else
			thisMetadatalist.add(metadata);
	}
	
	public ArrayList<XmlElement> getMetadata(String nameMetadata){
		return metadataMap.get(nameMetadata);
	}
	
	/**
	 * Returns the text of the first element added under this name, or "" when no element has that
	 * name.
	 */
	public String getFistMetadataText(String metadataName){
		ArrayList<XmlElement> metadataList = getMetadata(metadataName);
		if(metadataList != null){
			XmlElement metadata = metadataList.get(0);
			
			if (metadata != null)
				return metadata.getText();
		}
		
		return "";
	}
	
	public ArrayList<OpfMeta> getMetaList() {
        return metaList;
    }
	
	public void setEpub3(boolean isEpub3){
		this.isEpub3 = isEpub3;
	}
}

package com.garleza.epub3reader.model.epub3;

import com.garleza.epub3reader.model.OpfMeta;
import com.garleza.epub3reader.model.OpfMetadata;
import com.garleza.epub3reader.model.epub.EpubBookInfos;
import com.garleza.epub3reader.util.ToolUtil;

import java.util.ArrayList;

/**
 * 
 * Epub3BookInfos represent the meta infos of an epub3 file (title, language, time play, etc)
 *
 */
public class Epub3BookInfos extends EpubBookInfos{

  private final long totalTimeInMillisec;
  private ArrayList<SectionDurationMeta> metasList;
  
  /**
   * Constructor using a metadata list
   * @param infosMap OpfMetadata instance extracted from the opf file
   */
  public Epub3BookInfos(OpfMetadata infosMap)
  {
    super(infosMap);
    totalTimeInMillisec = (long)ToolUtil.Str2Millisec(findTotalTimeStr(infosMap));
    ArrayList<OpfMeta> metadataElements = infosMap.getMetaList();
    
    if(metadataElements != null &&  metadataElements.size() > 0)
    {
      metasList = new ArrayList<SectionDurationMeta>(metadataElements.size());
      for(OpfMeta el : metadataElements)
      {
        
        if( "media:duration".equals(el.getProperty()) 
        //only durations associated with a section (not the total duration)
            && el.hasRefines() )
        {
          metasList.add(new SectionDurationMeta(-1,
              el.getRefines().replace("#", ""), 
              (long)ToolUtil.Str2Millisec(el.getText().trim())));
        }
      }
    }
    else
      metasList = new ArrayList<SectionDurationMeta>(0);
  }

  public long getTotalTimeInMillisec()
  {
    return totalTimeInMillisec;
  }
  
  /**
   * cherche le meta qui ne fait référence à rien: ce qui représente la durée totale
   * 
   * @param infosMap the metadata of the book
   * @return the total duration text, or "0" if not found
   */
  private String findTotalTimeStr( OpfMetadata infosMap)
  {
    
    ArrayList<OpfMeta> listMeta = infosMap.getMetaList();
    if(listMeta != null && listMeta.size() > 0)
    {
      for(OpfMeta el : listMeta)
      {
        if("media:duration".equals(el.getProperty()) && !el.hasRefines())
          return el.getText();
      }
    }
    return "0";
  }

}

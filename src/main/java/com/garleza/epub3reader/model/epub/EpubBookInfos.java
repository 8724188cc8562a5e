package com.garleza.epub3reader.model.epub;

import com.garleza.epub3reader.model.OpfMetadata;
import com.garleza.epub3reader.model.XmlElement;

import java.util.ArrayList;

/**
 * 
 * represent the infos of the epub book, as the title, the creators (authors)
 * the language or the date of publication
 *
 */
public class EpubBookInfos {
  private String title;
  private ArrayList<String> creator;
  private String language;
  private String date;
  private final boolean isEpub3;
  
  /**
   * Create an epub Book Infos instance.
   * 
   * @param title title of the book
   * @param creator author name
   * @param language language of the book
   * @param date date of publication
   * @param isEpub3 if the book is an EPUB3
   */
  public EpubBookInfos(String title, String creator, String language, String date, boolean isEpub3)
  {
    this.title = title;
    this.creator = new ArrayList<String>(1);
    this.creator.add(creator);
    this.language = language;
    this.date = date;
    this.isEpub3 = isEpub3;
  }
  
  public EpubBookInfos(OpfMetadata metadatas)
  {
    ArrayList<XmlElement> titleMetaList = metadatas.getMetadata("title");
    title = "";
    if( titleMetaList != null && titleMetaList.size() > 0)
    {
        if( titleMetaList.size() == 1)
          title = titleMetaList.get(0).getText();
        else
        {
          //if we have a metadata entry with "full-title" id, we prefere to use this one
          for(XmlElement el : titleMetaList)
          {
            if("full-title".equals(el.getAttribute("id")))
            {
              title = el.getText();
              break;
            }
          }
          
          if( title.length() == 0)
            title =  titleMetaList.get(0).getText();
        }
    }
    creator = new ArrayList<String>(1);
    ArrayList<XmlElement> creators = metadatas.getMetadata("creator");
    if( creators != null)
    {
      for(XmlElement xmlElement : creators)
        creator.add(xmlElement.getText());
    }
    language = metadatas.getFistMetadataText("language");
    date = metadatas.getFistMetadataText("date");
    isEpub3 = metadatas.isEpub3();
  }
  
  public boolean isEpub3()
  {
    return isEpub3;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public String getLanguage()
  {
    return language;
  }
}

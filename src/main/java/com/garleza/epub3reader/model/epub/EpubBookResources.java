package com.garleza.epub3reader.model.epub;

import android.util.Log;

import com.garleza.epub3reader.controller.BadFormatedException;
import com.garleza.epub3reader.model.BookZipResources;
import com.garleza.epub3reader.model.OpfMetadata;
import com.garleza.epub3reader.model.XmlElement;
import com.garleza.epub3reader.model.externeClass.MalformedXMLInputStream;
import com.garleza.epub3reader.util.ToolUtil;
import org.apache.commons.io.input.BOMInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * this class represent an epub book ressources (compressed file).
 * it allow to read a ressource, find opf file path and parse the META-INF/container.xml
 * to extrat some usefull infos
 *
 */
public class EpubBookResources extends BookZipResources {
  
  private final String opfFilePath;

  
  public EpubBookResources(File epubFile) throws IOException, BadFormatedException {
    this(epubFile.getAbsolutePath());
  }
  
  public EpubBookResources(String filePath) throws IOException, BadFormatedException {
    super(filePath);
    opfFilePath = findOpfFileHref();
  }

  /**
  *  return an epubBookInfos (book title, date, author, etc)
   * @return an instance of EpubBookInfos
   * @throws BadFormatedException parsing errors if it's a bad formated file
  */
  public EpubBookInfos getBookInfos() throws BadFormatedException
  {
    OpfMetadata bookMetadatas = getEpubBookMetadata();
    ArrayList<XmlElement> titleMetaList = bookMetadatas.getMetadata("title");
    String title = new String();
    if( titleMetaList.size() > 0)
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
          
          if(title.length() == 0)
            title =  titleMetaList.get(0).getText();
        }
    }
    String author = bookMetadatas.getFistMetadataText("author");
    String language = bookMetadatas.getFistMetadataText("language");
    String date = bookMetadatas.getFistMetadataText("date");
    
    return new EpubBookInfos(title, author, language, date, bookMetadatas.isEpub3());
  }

  /**
   * 
   * @return an OpfMetadata instance from the opf file
   * @throws BadFormatedException parsing errors if it's a bad formated file 
   */
  public OpfMetadata getEpubBookMetadata() throws BadFormatedException
  {
    OpfMetadata bookMetadatas = null;
    
    OpfFileLightParser lightOpfParser;
    InputStream opfFile = null;
    try {
      opfFile = getOpfFileInputStream();
      lightOpfParser = new OpfFileLightParser();
     
      lightOpfParser.parse(opfFile);
      bookMetadatas = (OpfMetadata)lightOpfParser.getResult();
      
    } catch (XmlPullParserException e) {
      Log.e(EpubBookResources.class.getSimpleName(), "get epub book metadata failed! ");
      throw new BadFormatedException(1);
    } catch (IOException e) {
      Log.e(EpubBookResources.class.getSimpleName(), "get epub book metadata failed! ");
      throw new BadFormatedException(1);
    }
    finally
    {
      ToolUtil.closeInputStream(opfFile);
    }
    
    return bookMetadatas;
  }
  
  /**
   * 
   * @return an InputStream of the opf file, or null if it can't be found
   * @throws IOException if the resource can't be read
   */
  public InputStream getOpfFileInputStream() throws IOException
  {

    InputStream is = getResource(opfFilePath);
    if(is != null)
    {
      //remove the BOM from the start of the stream if he exist
      is = new MalformedXMLInputStream(new BOMInputStream(is, false));
    }
    return is;
  }

  public String getOpfFilePath() {
    return opfFilePath;
  }

  
  
  /**
   * 
   * @return the opf file path inside the zip file 
   */
  private String findOpfFileHref()  throws BadFormatedException
  {
    String result = "";
    InputStream contrainerXmlInput;
    try {
      contrainerXmlInput = this.getResource("META-INF/container.xml");
    } catch (IOException e) {
      throw new BadFormatedException(1);
    }
    InputStream containerinput = new MalformedXMLInputStream(contrainerXmlInput);
    
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    try
    {
      DocumentBuilder builder;
      builder = documentBuilderFactory.newDocumentBuilder();
      Document document = builder.parse(containerinput);
      Element container = document.getDocumentElement(); 
      Element rootFiles = (Element)container.getElementsByTagName("rootfiles").item(0);
      // only the first rootfile (the opf file) is used
      Element rootFile =  (Element)rootFiles.getElementsByTagName("rootfile").item(0);
      result = rootFile.getAttribute("full-path");
    }
    catch (ParserConfigurationException e) { Log.e(EpubBookResources.class.getSimpleName(), "find Opf File Href failed! ");} 
    catch (SAXException e) { Log.e(EpubBookResources.class.getSimpleName(), "find Opf File Href failed! ");} 
    catch (IOException e) { Log.e(EpubBookResources.class.getSimpleName(), "find Opf File Href failed! ");} 
    finally
    {
      ToolUtil.closeInputStream(containerinput);
    }
    if( result.equals("") )
      throw new BadFormatedException(1);
    return result;
  }
}

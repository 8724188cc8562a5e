/*
 * Collects the elements inside an OPF file's metadata block as a pull parser walks the file, then
 * turns them into an OpfMetadata. A small state machine moves from INIT to METADATA at the
 * metadata start tag and to IGNORE at its end tag. While in METADATA, each start tag becomes a
 * recorded XmlElement and the text that follows is stored on it. getResult builds only from what
 * was collected, so it is read after parsing has run.
 */
package com.garleza.epub3reader.model.epub;

import com.garleza.epub3reader.model.OpfMeta;
import com.garleza.epub3reader.model.OpfMetadata;
import com.garleza.epub3reader.model.XmlElement;
import com.garleza.epub3reader.parsers.XmlFileParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * read the opf file in a light way: we are looking for all the metadata in the file
 * only. 
 * 
 *
 */
class OpfFileLightParser extends XmlFileParser {
  private enum StateParse
  {
    INIT,  METADATA, IGNORE
  }

  private StateParse state = StateParse.INIT;
  
  private final ArrayList<XmlElement> metadataList;
  private final XmlPullParser xmlParser;
  private boolean isEpub3;

  private XmlElement currentElment;
  
  public OpfFileLightParser() throws XmlPullParserException, IOException
  {
    super();
    isEpub3 = false;
    metadataList = new ArrayList<XmlElement>();
    xmlParser = xmlPullParser;
  }
  

  @Override
  protected void processStartElement(String elementName) {
    
    switch(state)
    {
      case INIT:
        if( "package".equals(elementName)  )
        {
          // The package element marks the book as EPUB 3 only when it is in the OPF namespace and
          // its version is exactly "3.0". Any other version, or no version, leaves the flag false.
          if("http://www.idpf.org/2007/opf".equals(xmlParser.getNamespace()))
          {
            String versionAttr = xmlParser.getAttributeValue(null,"version");
            if(versionAttr != null && "3.0".equals(versionAttr))
              isEpub3 = true;
          }
        }
        else if("metadata".equals(elementName))
        {
          state = StateParse.METADATA;
          
        }
        
        break;
      case METADATA:
        // Every start tag inside metadata is recorded, nested ones included, each as its own flat
        // entry.
        metadataList.add( createCurrentElement());
        break;
      default:
        break;
    }
    
  }

  /**
   * Create an XmlElement build with the name and the attribute of the current element
   * in the XmlPullParser  
   * @return the created element, which becomes the current element
   */
  private XmlElement createCurrentElement()
  {
    XmlElement current = new XmlElement(xmlPullParser.getName());
    int attributeCount = xmlPullParser.getAttributeCount();
    
    for(int i = 0; i < attributeCount; i++)
    {
      current.addAttribute(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
    }
    currentElment = current;
    return current;
  }


  @Override
  protected void processEndElement(String elementName) {
    switch(state)
    {
      case METADATA:
        // Clearing the current element at each end tag keeps text after a closing tag, such as
        // whitespace between siblings, off the element that just closed.
        currentElment = null;
        if(elementName.equals("metadata"))
        {
          state = StateParse.IGNORE;
          // From here the state is IGNORE, so no element after the metadata block is recorded.
          finishParsing();
        }
        break;
      default:
        break;
    }
  }


  @Override
  protected boolean isExcludedElement(String elementName) {
    return false;
  }


  @Override
  protected void processText(String text) {
    // Empty text is skipped, and a later non-empty text replaces an earlier one on the same
    // element.
    if(state == StateParse.METADATA && currentElment != null && text.length() > 0)
    {
      currentElment.setText(text);
    }
  }

  @Override
  public Object getResult() {
    
    OpfMetadata metadata = new OpfMetadata();
    for(XmlElement element : metadataList)
    {
      // Elements named meta become OpfMeta entries built from their property and refines
      // attributes and their text. Any other element, such as title or language, is added as
      // generic metadata.
      if("meta".equals(element.getName()))
        metadata.addMeta(new OpfMeta(element.getAttribute("property"), element.getAttribute("refines"),
            element.getText()));
      else
        metadata.addMetadata(element);  
    }
    metadata.setEpub3(isEpub3);
    return metadata;
  }

}

package com.garleza.epub3reader.model;

import java.util.HashMap;

public class XmlElement {
  private final String elementName;
  private String text;
  private HashMap<String,String> attributes;

  public XmlElement( String elementName )
  {
    this(elementName, "");
  }
  public XmlElement(String elementName, String elementText)
  {
    this.elementName = elementName;
    text = elementText;
  }

  /**
   * Add an attribute to the element
   * @param nameAttribute the name of the attribute 
   * @param valueAttribute the value of the attribute
   */
  public void addAttribute(String nameAttribute, String valueAttribute)
  {
    if(attributes == null)
      attributes = new HashMap<String, String>(5);

    attributes.put(nameAttribute, valueAttribute);
  }

  /**
   * return the value of the attribute, or null if this attribute doesn't exist
   * 
   * @param nameAttribute the attribute name searched
   * @return the value of the attribute, or null if this attribute was not found
   */
  public String getAttribute(String nameAttribute)
  {
    String result = null;
    if(attributes != null)
    {
      String attribute = attributes.get(nameAttribute);
      if(attribute != null)
        result = new String(attribute);
    }
    return result;
  }

  /**
   * 
   * @return the name of this element
   */
  public String getName()
  {
    return new String(elementName);
  }

  /**
   * @return the text value associate with this element
   */
  public String getText()
  {
    return new String(text);
  }

  /**
   * 
   * @param attributeName the name of the attribute searched
   * @return true if the element had this attribute
   */
  public boolean hadAttribute(String attributeName)
  {
    return attributes == null ? false : attributes.containsKey(attributeName) ;
  }

  /**
   * Set the value associate to the element
   * 
   * @param text the new text of the element
   */
  public void setText(String text)
  {
    this.text = new String(text);
  }
}

package com.garleza.epub3reader.model.epub3;

/**
 * this class contains info about the duration of a section of the book
 *
 */
public class SectionDurationMeta {

  private int spineIndex;
  private final String sectionManifestId;
  private final long durationInMillisec;
  
  public SectionDurationMeta(int spineIndex, String sectionManifestId, long durationInMillisec)
  {
    this.spineIndex = spineIndex;
    this.sectionManifestId = sectionManifestId;
    this.durationInMillisec = durationInMillisec;
  }
}

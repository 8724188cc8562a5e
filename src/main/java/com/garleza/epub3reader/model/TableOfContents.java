/*
 * Holds a table of contents as a tree under one root BookTocSection that is always flagged
 * virtual, so callers add top-level sections as its children and read sections back by a flat
 * index. Index, size and depth queries all go to the root, with a flag saying whether virtual
 * sections are counted.
 */
package com.garleza.epub3reader.model;

import java.util.ArrayList;

public class TableOfContents {

  private final BookTocSection rootSection;



  public TableOfContents()
  {
    rootSection = new BookTocSection(true);
  }

  public TableOfContents(BookTocSection rootSection)
  {
    this.rootSection = rootSection;
    // A root passed in is flagged virtual as well, so both constructors leave the same kind of
    // root.
    this.rootSection.setIsVirtual(true);
  }

  public void addTocSection(BookTocSection section)
  {
    rootSection.addChildSection(section);
  }

  public int getDepth() { return rootSection.getDepth(); }

  public BookTocSection getRootSection()
  {
    return rootSection;
  }

  public BookTocSection getSectionByIndex(int index) {
    return rootSection.getChildByIndex(index, false);
  }

  public BookTocSection getSectionByIndex(int index, boolean includVirtualSection) {
    // When virtual sections are counted, the index given to the root is one higher, so index 0
    // asks the root for child 1.
    return includVirtualSection ? rootSection.getChildByIndex(index + 1, includVirtualSection) : rootSection.getChildByIndex(index, includVirtualSection);
  }

  public int getSize()
  {
    return getSize(false);
  }

  public int getSize(boolean includVirtualSection)
  {
    return rootSection.size(includVirtualSection);
  }

  @Override
  public String toString()
  {
    return "TableOfContents" + rootSection.toString();
  }

  public ArrayList<BookTocSection> toList()
  {
    // The size and the lookups both leave out virtual sections, so the list holds getSize()
    // entries in index order.
    int size = getSize();
    ArrayList<BookTocSection> listTocSection = new ArrayList<>(size);
    for(int i = 0; i <size; i++)
      listTocSection.add(getSectionByIndex(i));
    return listTocSection;

  }
}

/*
 * Node of a table-of-contents tree, where a virtual section groups children without taking a level
 * or an index of its own. addChildSection assigns levels as children are attached, and setLevel
 * pushes a new level down the subtree. size and getChildByIndex count nodes in the same pre-order,
 * so an index always matches the size used to skip a subtree. equals and hashCode compare the
 * whole subtree.
 */
package com.garleza.epub3reader.model;

import java.util.ArrayList;

public class BookTocSection {
    /**
     * Stays null until the first child is added, and every method that walks the children checks
     * for null first.
     */
    private ArrayList<BookTocSection> childrenSections = null;
    private String href;
    private String sectionTitle;
    private int level;
    private boolean isVirtualSection;
    
    public BookTocSection(String href, String sectionTitle, ArrayList<BookTocSection> childrenSections, int level, boolean isVirtual) {
        this.href = href;
        this.sectionTitle = sectionTitle;
        this.level = level;
        this.childrenSections = childrenSections;
        this.isVirtualSection = isVirtual;
    }
    
    public BookTocSection(boolean virtualSection){
        this(null, "", null, 0,virtualSection);
    }
    
    /**
     * Copies only this node's own fields; the copy starts with no children.
     */
    public BookTocSection(BookTocSection other){
        this(other.href, other.sectionTitle, null, other.level, other.isVirtualSection);
    }
    
    public BookTocSection(String href, String title){
        this(href,title, null, 0,false);
    }
    
    
    /**
     * A child of a virtual section takes the parent's level, and any other child takes level plus
     * one. setLevel then gives each of the child's descendants its parent's level plus one.
     * Example: adding a subtree to a level 0 non-virtual root puts the child at 1 and its children
     * at 2.
     */
    public void addChildSection(BookTocSection section){
        if(childrenSections == null)
            childrenSections = new ArrayList<BookTocSection>();
        
        if(this.isVirtualSection)
            section.setLevel(this.getLevel());
        else
            section.setLevel(this.getLevel() + 1);
        
        childrenSections.add(section);
    }
    
    
    /**
     * Pre-order lookup. Index 0 is this node unless it is virtual and virtual is false. Each child
     * subtree passed over subtracts its size(virtual), plus one for the child itself when virtual
     * is true, since size(true) leaves the node out. Example: a non-virtual root with leaves A
     * and B gives 0 for root, 1 for A, 2 for B, and null for 3.
     */
    public BookTocSection getChildByIndex(int index, boolean virtual){
        // Because the test is index <= 0, a negative index also resolves to this node whenever the
        // node is not skipped.
        if( index <= 0 && ( virtual || !virtual && !this.isVirtualSection ))
            return this;
        else if(childrenSections != null && childrenSections.size() >0) {
            BookTocSection find = null;
            for(BookTocSection child: childrenSections){
                
                // a skipped virtual section does not consume an index
                if(!virtual && this.isVirtualSection)
                    find = child.getChildByIndex(index,virtual);
                else
                    find = child.getChildByIndex(index - 1,virtual);
                         
                if(find != null)
                    return find;
                else
                    index -= child.size(virtual) + (virtual ? 1 : 0);
            }
        }
        
        return null;
    }
    
    
    
    public ArrayList<BookTocSection> getChildren() {
        return childrenSections;
    }
    
    
    /**
     * Counts edges to the deepest descendant: a leaf gives 0, and a root with a child that has its
     * own child gives 2.
     */
    public int getDepth() {
        return getDepth(0);
    }
    

    public String getHref() {
        return href;
    }
    
    public int getLevel() {
        return level;
    }
    
    public String getSectionTitle() {
        return sectionTitle;
    }
    
    public void setHref(String href) {
        this.href = href;
    }
    
    public void setIsVirtual(boolean isVirtual){
        this.isVirtualSection = isVirtual;
    }
    

    /**
     * Each child gets lvl plus one even when this node is virtual, so only addChildSection keeps a
     * virtual parent's children at its level.
     */
    public void setLevel(int lvl){
        this.level = lvl;
        if(childrenSections != null)
            for(BookTocSection section: childrenSections)
                section.setLevel(lvl+1);
    }
    

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }
    
    /**
     * With virtual true, the count covers every descendant and leaves out this node. With virtual
     * false, it counts the non-virtual nodes including this one. Example: a non-virtual root with
     * a virtual child holding leaves A and B gives size(true) = 2 + 1 = 3 and size(false) = 2 + 1
     * = 3, while a single non-virtual leaf gives 0 and 1.
     */
    public int size(boolean virtual){
        int size = 0;
        if(virtual) {
            if(childrenSections != null && childrenSections.size() >0) {
                for(BookTocSection sec: childrenSections){
                    size += sec.size(virtual);
                }
                size +=  childrenSections.size() ;
            }
        }else {
            if(childrenSections != null && childrenSections.size() >0) {
                for(BookTocSection sec: childrenSections){
                    size += sec.size(virtual);
                }
                if(!isVirtualSection)
                    size++;
            }else if(!isVirtualSection)
                size = 1;
        }
        return size;
    }
    
    
    @Override
    public String toString() {
        return toString(false);
    }
    
    
    /**
     * Indents two spaces per level. A non-virtual child starts on a new line, while a virtual
     * child is appended directly. Each child is rendered through its own toString().
     */
    public String toString(boolean virtual){
        StringBuilder str = new StringBuilder();
        
        for (int i = 0; i < level; i++) {
            str.append("  ");
        }
        
        if (sectionTitle != null)
            str.append(sectionTitle);
        
        if (childrenSections != null) {
            for (BookTocSection ss : childrenSections) {
                if(virtual ||(! virtual && !ss.isVirtualSection))
                    str.append("\n" + ss.toString());
                else
                    str.append(ss.toString());
            }
        }
        
        return str.toString();
    }
    
    private int getDepth(int c) {
        int max = c;
        if (childrenSections != null && !childrenSections.isEmpty())
            for (BookTocSection ts : childrenSections)
                max = Math.max(max, ts.getDepth(c + 1));
        return max;
    }

    
    /**
     * Hashes the children list, so the hash covers the whole subtree and changes when any
     * descendant, level or title changes; the boolean term matches Boolean.hashCode.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((childrenSections == null) ? 0 : childrenSections.hashCode());
        result = prime * result + ((href == null) ? 0 : href.hashCode());
        result = prime * result + (isVirtualSection ? 1231 : 1237);
        result = prime * result + level;
        result = prime * result
                + ((sectionTitle != null) ? sectionTitle.hashCode() : 0);
        return result;
    }

    /**
     * Compares the whole subtree, including levels, so two trees with equal titles but different
     * nesting depths are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BookTocSection other = (BookTocSection) obj;
        if (childrenSections == null) {
            if (other.childrenSections != null)
                return false;
        } else if (!childrenSections.equals(other.childrenSections))
            return false;
        if (href == null) {
            if (other.href != null)
                return false;
        } else if (!href.equals(other.href))
            return false;
        if (isVirtualSection != other.isVirtualSection)
            return false;
        if (level != other.level)
            return false;
        if (sectionTitle == null) {
            if (other.sectionTitle != null)
                return false;
        } else if (!sectionTitle.equals(other.sectionTitle))
            return false;
        return true;
    }
    
}

/*
 * Builds an Epub3Book from an opened EPUB archive, and reads general book information without
 * building a book. The build goes through one Epub3Book.Builder in a fixed order: resources, then
 * the OPF file after it is checked, then general infos from the metadata, then the table of
 * contents. A malformed OPF throws before any infos or TOC are set. Failures to open the archive
 * and a malformed OPF are both reported as BadFormatedException, with the byte code chosen by
 * which path failed.
 */
package com.garleza.epub3reader.controller;

import android.util.Log;

import com.garleza.epub3reader.model.BookOpfFile;
import com.garleza.epub3reader.model.epub.EpubBookInfos;
import com.garleza.epub3reader.model.epub.EpubBookResources;
import com.garleza.epub3reader.model.epub3.Epub3Book;
import com.garleza.epub3reader.model.epub3.Epub3BookInfos;
import com.garleza.epub3reader.model.epub3.parsers.Epub3BookResources;

import java.io.File;
import java.io.IOException;

public class Epub3BookReader {
    
    // =========================================================================
    // build
    
    public static Epub3Book buildEpubBook(Epub3BookResources res) throws BadFormatedException
    {
        Log.i("Epub3BookReader", "building epub3 book....");
        Epub3Book.Builder epubbuilder = new Epub3Book.Builder();
        
        // add book resources
        epubbuilder.setBookResources(res);
        Log.i("Epub3BookReader", "set book resource done!");
        
        // The OPF is read once and the same instance is used both for the check and for building
        // the TOC.
        BookOpfFile opffile = res.getBookOpfFile();
        setBookOpfFile(epubbuilder, opffile);
        Log.i("Epub3BookReader", "set opf file done!");
        
        setBookGeneralInfos(epubbuilder, res);
        Log.i("Epub3BookReader", "set book general infos done!");
        
        setBookToc(epubbuilder, opffile, res);
        Log.i("Epub3BookReader", "set book table of contents done!");
        
        Log.i("Epub3BookReader", "buiding epub3 book done!");
        return epubbuilder.build();
    }

    private static void setBookOpfFile(Epub3Book.Builder epubbuilder, BookOpfFile opffile) throws BadFormatedException
    {
        // isCorrectlyFormated is false when the manifest or spine is empty, or when any spine
        // idref has no manifest entry.
        if(! opffile.isCorrectlyFormated()){
            Log.e("Epub3BookReader", "missing main resource(manifest or spine) to build epub3 book");
            throw new BadFormatedException((byte)1);
        }
        
        epubbuilder.setOpfFile(opffile);
    }
    
    /**
     * Opens the archive from a path and delegates to the resource overload; only an IOException
     * raised while opening is turned into code 2 here.
     */
    public static Epub3Book buildEpubBook(String filepath) throws BadFormatedException
    {
        try {
            Epub3BookResources res = new Epub3BookResources(filepath);
            return buildEpubBook(res);
        } catch (IOException e) {
            Log.e("Epub3BookReader","can't open book zip file");
            throw new BadFormatedException((byte)2);
        }
        
    }
    
    // =========================================================================
    // get bookinfos
    
    public static  EpubBookInfos getBookinfos(EpubBookResources res) throws BadFormatedException{
        return res.getBookInfos();
    }
    
    
    /**
     * Uses the generic EpubBookResources rather than the epub3 resources, so no OPF check or
     * builder is involved.
     */
    public static  EpubBookInfos getBookInfos(File epubFile) throws BadFormatedException{
        try {
            return getBookinfos(new EpubBookResources(epubFile));
        } catch (IOException e) {
            Log.e("Epub3BookReader", "Impossible to open this book: " + epubFile.getAbsolutePath());
            // This path reports an open failure with code 1, not the code 2 used by the path
            // overload.
            throw new BadFormatedException((byte)1);
        }
    }
    
    
    private static void setBookGeneralInfos(Epub3Book.Builder bookbuilder,  Epub3BookResources res) throws BadFormatedException{
        bookbuilder.setBookInfos(new Epub3BookInfos(res.getEpubBookMetadata()));
    }
    
    private static void setBookToc(Epub3Book.Builder bookbuilder, final BookOpfFile opf, final  Epub3BookResources res){
        bookbuilder.setToc(res.getFixedBookToc(opf));
    }
}

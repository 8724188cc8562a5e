/*
 * Reads the parts of an EPUB package from its zip: the OPF package file, SMIL overlays, XHTML
 * titles and text, the navigation table of contents, and paths of media files. Each resource is
 * opened relative to the OPF file's folder, stripped of a byte order mark, wrapped, and handed to
 * one of the pull parsers whose result is cast to the expected model type. getFixedBookToc joins
 * these pieces: it parses the nav toc and fills in any spine items it lacks, or rebuilds the toc
 * from the spine and XHTML titles, then renames the entry for the toc page. Every stream is closed
 * in a finally block.
 */
package com.garleza.epub3reader.model.epub3.parsers;

import android.util.Log;

import com.garleza.epub3reader.controller.BadFormatedException;
import com.garleza.epub3reader.model.BookOpfFile;
import com.garleza.epub3reader.model.BookSmilFile;
import com.garleza.epub3reader.model.BookTocSection;
import com.garleza.epub3reader.model.OpfSpineItem;
import com.garleza.epub3reader.model.TableOfContents;
import com.garleza.epub3reader.model.epub.EpubBookResources;
import com.garleza.epub3reader.model.externeClass.MalformedXMLInputStream;
import com.garleza.epub3reader.util.ToolUtil;
import org.apache.commons.io.input.BOMInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class Epub3BookResources extends EpubBookResources
{

  /**
   * Prefix of every path built by getMediaResourceAbsolutePath; the base uri and a double slash
   * come after it.
   */
  private final String PATH_HEADER = "zip://";

  /**
   * Folder of the OPF file with a trailing slash, or an empty string when the OPF sits at the zip
   * root; getPackageResource resolves every package href against it.
   */
  private final String resourcesRep;

  public Epub3BookResources(final String filepath)
      throws IOException, BadFormatedException
  {
    // The superclass must finish first because it supplies getOpfFilePath; the loop then keeps
    // every segment but the last, so "OEBPS/content.opf" splits into ["OEBPS", "content.opf"] and
    // gives "OEBPS/", while "content.opf" gives an empty string.
    super(filepath);
    String[] tmp = getOpfFilePath().split("/");
    StringBuilder strBuilder = new StringBuilder();
    for (int i = 0; i < tmp.length - 1; i++)
    {
      strBuilder.append(tmp[i] + "/");
    }
    resourcesRep = strBuilder.toString();
    Log.d("Epub3BookResources", "resources Repertory: " + resourcesRep);
  }

  /**
   * Parses the opf file and returns the resulting object.
   *
   * @return the parsed opf file
   * @throws BadFormatedException if the opf file can't be read or parsed
   */
  public BookOpfFile getBookOpfFile() throws BadFormatedException
  {
    BookOpfFile opffile = null;
    InputStream opfFileinput = null;
    try
    {
      // Unlike the other getters, which return null or a marker, a failure here becomes
      // BadFormatedException(1), so a book with an unreadable OPF cannot be opened; the stream is
      // still closed in finally.
      opfFileinput = getOpfFileInputStream();
      OpfFileParser parser = new OpfFileParser();
      parser.parse(opfFileinput);
      opffile = (BookOpfFile) parser.getResult();
    } catch (XmlPullParserException e)
    {
      Log.e("Epub3BookResources", "parsing opf file fail");
      throw new BadFormatedException(1);
    } catch (IOException e)
    {
      Log.e("Epub3BookResources", "parsing opf file fail");
      throw new BadFormatedException(1);
    } finally
    {
      ToolUtil.closeInputStream(opfFileinput);
    }
    return opffile;
  }

  /**
   * Returns null when reading or parsing fails, because smil is only assigned after parse returns;
   * the error is logged, not thrown.
   */
  public BookSmilFile getBookSmilObject(final String fileHref)
  {
    InputStream input = null;
    BookSmilFile smil = null;
    try
    {
      input = getFormatedInputStream(fileHref);
      SmilFileParser parser = new SmilFileParser();
      parser.parse(input);
      smil = (BookSmilFile) parser.getResult();
    } catch (XmlPullParserException e)
    {
      Log.e("Epub3BookResources", "parsing smil file fail: " + fileHref);
    } catch (IOException e)
    {
      Log.e("Epub3BookResources", "parsing smil file fail: " + fileHref);
    } finally
    {
      ToolUtil.closeInputStream(input);
    }
    return smil;
  }

  /**
   * Returns the text of the xhtml file at resourceHref, or "!" if parsing fails.
   *
   * @param resourceHref the href of the xhtml file
   * @return the parsed text
   */

  public String getXhtmlTextWithUltimateParser(final String resourceHref)
  {
    String result = new String();
    InputStream input = null;
    try
    {
      // The href is resolved against the OPF folder, and the stream has its BOM removed before the
      // parser sees it.
      input = getFormatedInputStream(resourceHref);
      XhtmlFileUltimateParser parser = new XhtmlFileUltimateParser();
      parser.parse(input);
      result = (String) parser.getResult();
    } catch (XmlPullParserException e)
    {
      result = "!";
      Log.e("Epub3BookResources", "parsing xhtml file fail: " + resourceHref);
    } catch (IOException e)
    {
      Log.e("Epub3BookResources", "parsing xhtml file fail: " + resourceHref);
      result = "!";
    } finally
    {
      ToolUtil.closeInputStream(input);
    }
    return result;
  }

  /**
   * Returns null both when the OPF names no toc file and when the toc cannot be read or parsed;
   * getFixedBookToc treats either case as a signal to rebuild the toc from the spine.
   */
  public TableOfContents getBookToc(final BookOpfFile opffile)
  {
    TableOfContents toc = null;
    String tocHref = getTocHref(opffile);
    InputStream tocFileInput = null;
    if (tocHref == null || tocHref.isEmpty())
    {
      Log.w("Epub3BookResources", "this book no containt toc... ");
    } else
    {
      try
      {
        tocFileInput = getFormatedInputStream(tocHref);
        TocFileParser parser = new TocFileParser();
        parser.parse(tocFileInput);
        toc = (TableOfContents) parser.getResult();
      } catch (XmlPullParserException e)
      {
        Log.e("Epub3BookResources",
            "parsing toc file fail: " + e.getMessage());
      } catch (IOException e)
      {
        Log.e("Epub3BookResources",
            "parsing toc file fail: " + e.getMessage());
      } finally
      {
        ToolUtil.closeInputStream(tocFileInput);
      }

    }
    return toc;
  }

  /**
   * Parses the nav toc, then tries to make it one section per spine item; if that cannot be done,
   * a flat toc is built from the spine, and either way the section for the toc page is retitled at
   * the end.
   */
  public TableOfContents getFixedBookToc(final BookOpfFile opffile)
  {
    TableOfContents toc = getBookToc(opffile);
    toc = fixTableOfContent(toc, opffile);
    // Null here means there was no toc, or the repaired toc still did not hold exactly one section
    // per spine item.
    if (toc == null)
    {
      Log.w("Epub3BookResources", "loading book toc with spine.");
      toc = new TableOfContents();
      ArrayList<OpfSpineItem> list = opffile.getSpineList();
      String previewString = null;
     for(int i=0;i<list.size();i++)
      {
        String href = opffile.getManifestItemHrefBySpineIndex(i);

        String title;

          try
          {
            title = getTitleInResourceFile(href);
            // A title that is missing, unreadable, or the same as the last accepted title is
            // replaced by the 1-based spine position: titles "Intro", "Intro", "" for three spine
            // items give "Intro", "2", "3".
            if (title == null || title.isEmpty()||title.equals(previewString))
              title = String.valueOf(i + 1);
            else
              previewString = title;
          } catch (BadFormatedException e)
          {
            title = String.valueOf(i + 1);
          }
        toc.addTocSection(new BookTocSection(href, title));

      }
    }
    // Runs on both the repaired and the rebuilt toc; it only changes a toc whose size equals the
    // spine size.
    return fixTableOfContents_addToc(toc, opffile);

  }

  /**
   * Get the zip path of a media resource.
   *
   * @param resourceHref the href of the media file
   * @return the media path prefixed with the zip header and base uri
   */
  public String getMediaResourceAbsolutePath(final String resourceHref)
  {
    // look in the package resources folder first,
    // if can't find it in that folder search the whole zip file
    String audioFilePath = getPackageResourcesPath() + resourceHref;

    // The path under the OPF folder is tried first; only when no stream opens there is the file
    // name looked up across the whole zip with getResourcePath.
    if (!isFileExist(audioFilePath))
    {
      Log.w(
          "Epub3BookResources",
          "didn't find " + audioFilePath + " in general media path: "
          + getPackageResourcesPath()
          + ", searching in zip file");
      String filename = resourceHref;
      int slashIndex = resourceHref.lastIndexOf("/");
      if (slashIndex > 0)
      {
        filename = resourceHref.substring(Math.max(
                resourceHref.lastIndexOf("/"), 0),
            resourceHref.length());
      }
      audioFilePath = getResourcePath(filename);

      if (audioFilePath != null)
      {
        Log.i("Epub3BookResources", "Audio file found at: " + audioFilePath);
      } else
      {
        Log.e("Epub3BookResources", "get media resource Absolute Path failed: "
            + audioFilePath);
      }


    }
    return PATH_HEADER + getBaseUri() + "//"
        + audioFilePath;
  }


  /**
   * Href is relative to the OPF folder: with resourcesRep "OEBPS/", "Text/ch1.xhtml" is read from
   * "OEBPS/Text/ch1.xhtml".
   */
  public InputStream getPackageResource(final String Href) throws IOException
  {
    return super.getResource(resourcesRep + Href);
  }

  public String getPackageResourcesPath()
  {
    return resourcesRep;
  }

  /**
   * Returns the text of the first title element, or an empty string if the head has none; read or
   * parse failures are thrown so that callers can fall back to a numbered title.
   */
  public String getTitleInResourceFile(final String href)
      throws BadFormatedException
  {
    InputStream fileInput=null;
    String resultat=new String();
    try
    {
      fileInput=getFormatedInputStream(href);
      XhtmlFileTitleParser parser = new XhtmlFileTitleParser();
      parser.parse(fileInput) ;
      resultat= (String)parser.getResult();
    } catch (XmlPullParserException e)
    {
      Log.w("Epub3BookResources",
          "parsing xhtml file to get title fail: " + href);
      throw new BadFormatedException(1);
    } catch (IOException e)
    {
      Log.w("Epub3BookResources",
          "parsing xhtml file to get title fail: " + href);
      throw new BadFormatedException(1);
    }
    finally
    {
      ToolUtil.closeInputStream(fileInput);
    }
    return resultat;
  }

  private InputStream getFormatedInputStream(String href) throws IOException
  {
    // The BOM is removed before the stream is wrapped, so the wrapper and the parser both start at
    // the XML declaration.
    return new MalformedXMLInputStream(getNoBOMInputResourceFile(href));
  }

  /**
   * Test if a file exist.
   * @param filePath the file path
   * @return true if exist
   */
  public boolean isFileExist(final String filePath)
  {
    // Existence is tested by opening the resource: true only for a non-null stream, false when
    // getResource throws IOException, and the stream is closed right away.
    boolean result = false;
    InputStream inputStream = null;
    try
    {
      inputStream = getResource(filePath);
      if (inputStream != null)
      {
        result = true;

      }

    }
    catch (IOException e)
    {
      // a missing resource counts as not existing
    } finally
    {
      ToolUtil.closeInputStream(inputStream);
    }
    return result;
  }

  /**
   * Returns null when the repaired toc still differs in size from the spine; getFixedBookToc then
   * replaces it with a toc built from the spine.
   */
  private TableOfContents fixTableOfContent(TableOfContents toc,
      final BookOpfFile opffile)
  {
    if (toc == null)
    {
      return toc;
    }

    toc = fixTableOfContents_AddMissingSection(toc, opffile);

    if (toc != null)
    {
      int newtocSize = toc.getSize();
      if (newtocSize != opffile.getSpineList().size())
      {
        Log.w("Epub3BookResources",
            "try to fix toc not success, new toc size= " + newtocSize);
        Log.d("Epub3BookResources", "fixed " + toc.toString());
        toc = null;
      } else
      {
        Log.i("Epub3BookResources",
            "toc fixed, new toc size= " + newtocSize);
      }
    }

    return toc;

  }

  private String getFileNameFromHref(final String href)
  {
    String filename = href;
    int slashindex = href.lastIndexOf("/");
    // Only a slash after the first character splits the href: "Text/ch1.xhtml" gives "ch1.xhtml",
    // while "/ch1.xhtml" and "ch1.xhtml" are returned unchanged.
    if (slashindex > 0)
    {
      filename = href.substring(href.lastIndexOf("/") + 1,
          href.length());
    }
    return filename;
  }

  /**
   * Only runs when the toc has fewer sections than the spine has items. It builds a new toc in
   * spine order, reusing a toc section whose file name matches the spine item and making a titled
   * section for each item with no match. For example, spine Text/a.xhtml, Text/b.xhtml,
   * Text/c.xhtml and toc hrefs "a.xhtml#top", "c.xhtml" give the sections a, a new section for b
   * titled from its XHTML or "2", and c.
   */
  private TableOfContents fixTableOfContents_AddMissingSection(
      TableOfContents toc, final BookOpfFile opffile)
  {
    if (toc == null)
    {
      return toc;
    }
    int tocSize = toc.getSize();
    int spineSize = opffile.getSpineList().size();
    if (tocSize < spineSize)
    {
      Log.i("Epub3BookResources",
          "toc size: " + tocSize + ", spine list size: "
          + opffile.getSpineList().size()
          + ". try to fix toc");
      TableOfContents fix = new TableOfContents();
      ArrayList<BookTocSection> tocStateList = toc.toList();
      String previewString = "";
      for (int i = 0; i < spineSize; i++)
      {
        boolean tocIncludeSpineSection = false;
        String spineItemhref = opffile.getManifestItemHrefBySpineIndex(i);
        String filename = null;
        if (spineItemhref != null)
        {
          filename = getFileNameFromHref(spineItemhref);
        }
        // Takes the first toc section still unused whose file name matches; toc sections that
        // match no spine item are left out of the result.
        for (int j = 0; j < tocStateList.size(); j++)
        {
          BookTocSection section = tocStateList.get(j);
          if (section == null)
          {
            continue;
          }

          // Compares the spine file name with the file name of the toc href stripped of its anchor.
          if (filename != null
              && filename.equals(getFileNameFromHref(
                  getTocSectionFilename(section.getHref()))))
          {
            fix.addTocSection(new BookTocSection(section));
            // Setting the used slot to null stops one toc entry from matching a later spine item
            // that has the same file name.
            tocStateList.set(j, null);
            tocIncludeSpineSection = true;
            break;
          }
        }
        if (!tocIncludeSpineSection)
        {

          String title;

          try
          {
            title = getTitleInResourceFile(spineItemhref);
            if (title == null || title.isEmpty()||title.equals(previewString))
              title = String.valueOf(i + 1);
            else
              previewString = title;
          } catch (BadFormatedException e)
          {
            title = String.valueOf(i + 1);
          }
          // A generated section takes the bare file name as its href, not the full spine href.
          fix.addTocSection(new BookTocSection(filename, title));
        }
      }
      toc = fix;
    }
    return toc;
  }

  private String getTocSectionFilename(String href)
  {
    // Strips the fragment so that "ch1.xhtml#sec2" compares as "ch1.xhtml"; an href without '#' is
    // returned as it is.
    int anchorPos = href.indexOf("#");
    if (anchorPos != -1)
    {
      href = href.substring(0, anchorPos);
    }
    return href;
  }

  private TableOfContents fixTableOfContents_addToc(
      final TableOfContents toc, final BookOpfFile opffile)
  {
    int tocSize;
    // The equal-size check makes toc index i the same as spine index i, which
    // isTableOfContensSection relies on.
    if (toc != null && (tocSize = toc.getSize()) == opffile.getSpineList()
        .size())
    {
      for (int i = 0; i < tocSize; i++)
      {
        if (opffile.isTableOfContensSection(i))
        {
          BookTocSection section = toc.getSectionByIndex(i);
          section.setSectionTitle(
              "Table of contents");
          // Only the first spine item marked as the toc page is renamed.
          break;
        }
      }
    }
    return toc;
  }

  private InputStream getNoBOMInputResourceFile(String resourceHref)
      throws IOException
  {
    // The false flag tells BOMInputStream to drop a leading byte order mark, not pass it on.
    return new BOMInputStream(getPackageResource(resourceHref), false);
  }

  private String getTocHref(final BookOpfFile opffile)
  {
    return opffile.getTocFileHref();
  }
}

/*
 * Drives a text-to-speech wrapper at a chosen reading level. The text is parsed into a Text, split
 * into paragraphs, sentences, words or letters, and those pieces are pushed onto the wrapper's
 * stack. Switching level maps the wrapper's current cursor to the matching index at the new level
 * through the parsed text, rebuilds the stack with insert, and then calls read to place the cursor
 * and optionally play. insert or addSentenceInWrapperStack must run before any level change,
 * because the conversions dereference parsedText.
 */
package com.garleza.t2s;

import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.dynamic.Text;

public class GarlezaDynamicWrapper
{

  /* INSTANCE VARIABLES */
  private String originalString;

  /**
   * Each cursor is written only when a conversion lands on its level, or by setParagraphCursor for
   * paragraphs; none of them follows the wrapper as it advances.
   */
  private int paragraphCursor;
  private int sentenceCursor;
  private int wordCursor;
  private int letterCursor;

  private GarlezaT2sWrapper wrapper;
  private UtilityBox.READ_MODE mode;

  /**
   * Null until the first insert or addSentenceInWrapperStack, and rebuilt only when the incoming
   * text differs from the text it was parsed from.
   */
  private Text parsedText;

  public GarlezaDynamicWrapper(GarlezaT2sWrapper wrapper)
  {
    this.originalString = "";
    this.paragraphCursor = this.sentenceCursor = this.wordCursor = this.letterCursor = 0;

    this.wrapper = wrapper;
    this.mode = UtilityBox.READ_MODE.PARAGRAPH;
    this.parsedText = null;
  }

  public Text getParsedText()
  {
    return this.parsedText;
  }

  public String[] toStringArray(UtilityBox.READ_MODE mode)
  {
    String[] ret = null;

    // Before any text is parsed this returns null, and callers then leave the wrapper stack empty.
    if(this.parsedText == null) return ret;

    switch(mode)
    {
      case PARAGRAPH:
        ret = this.parsedText.getParagraphsString();
        break;
      case SENTENCE:
        ret = this.parsedText.getSentencesString();
        break;
      case WORD:
        ret = this.parsedText.getWordsString();
        break;
      case LETTER:
        ret = this.parsedText.getLettersString();
        break;
    }

    return ret;
  }

  /**
   * Moves one level coarser: letter to word, word to sentence, or sentence to paragraph. Paragraph
   * has no coarser level, so the stored paragraph is read again.
   */
  public void nextMode()
  {
    switch(this.mode)
    {
      case PARAGRAPH:
        this.repeat(this.paragraphCursor);
        break;
      case SENTENCE:
        this.sentenceToParagraph(false);
        break;
      case WORD:
        this.wordToSentence(false);
        break;
      case LETTER:
        this.letterToWord(false);
        break;
    }
  }

  /**
   * Moves one level finer. At letter level there is nothing finer, so the stored letter is read
   * again.
   */
  public void previousMode()
  {
    switch(this.mode)
    {
      case PARAGRAPH:
        this.paragraphToSentence(false);
        break;
      case SENTENCE:
        this.sentenceToWord(false);
        break;
      case WORD:
        this.wordToLetter(false);
        break;
      case LETTER:
        this.repeat(letterCursor);
        break;
    }
  }

  /**
   * Multi-step changes run their intermediate conversions with autoplay false. read still sets the
   * wrapper cursor, so each next step starts from the mapped index, and only the last step plays.
   * Example: from PARAGRAPH to LETTER with the wrapper on paragraph 2, the cursor goes to the
   * first sentence of paragraph 2, then to that sentence's first word, then to that word's first
   * letter, which is played.
   */
  public void setMode(UtilityBox.READ_MODE newMode)
  {
    switch(this.mode)
    {
      case PARAGRAPH:
        switch(newMode)
        {
          case PARAGRAPH:
            this.repeat(this.paragraphCursor);
            break;
          case SENTENCE:
            this.paragraphToSentence(false);
            break;
          case WORD:
            this.paragraphToSentence(false, false);
            this.sentenceToWord(false);
            break;
          case LETTER:
            this.paragraphToSentence(false, false);
            this.sentenceToWord(false, false);
            this.wordToLetter(false);
            break;
        }
        break;

      case SENTENCE:
        switch(newMode)
        {
          case PARAGRAPH:
            this.sentenceToParagraph(false);
            break;
          case SENTENCE:
            this.repeat(this.sentenceCursor);
            break;
          case WORD:
            this.sentenceToWord(false);
            break;
          case LETTER:
            this.sentenceToWord(false, false);
            this.wordToLetter(false);
            break;
        }
        break;

      case WORD:
        switch(newMode)
        {
          case PARAGRAPH:
            this.wordToSentence(false, false);
            this.sentenceToParagraph(false);
            break;
          case SENTENCE:
            this.wordToSentence(false);
            break;
          case WORD:
            this.repeat(this.wordCursor);
            break;
          case LETTER:
            this.wordToLetter(false);
            break;
        }
        break;

      case LETTER:
        switch(newMode)
        {
          case PARAGRAPH:
            this.letterToWord(false, false);
            this.wordToSentence(false, false);
            this.sentenceToParagraph(false);
            break;
          case SENTENCE:
            this.letterToWord(false, false);
            this.wordToSentence(false);
            break;
          case WORD:
            this.letterToWord(false);
            break;
          case LETTER:
            this.repeat(letterCursor);
            break;
        }
        break;
    }
  }

  /**
   * Overload that plays after positioning.
   */
  public void read(int index, boolean repeat, boolean block, boolean followBuffer)
  {
    read(index, repeat, block, followBuffer, true);
  }

  public void read(int index, boolean repeat, boolean block, boolean followBuffer, boolean autoplay)
  {
    // A negative index leaves cursor and playback untouched. The cursor is set whether or not
    // autoplay is on, and the chained conversions in setMode depend on that.
    if(index >= 0)
    {
      wrapper.setCursor(index, 7);

      if(autoplay) wrapper.play(repeat, block, followBuffer);
    }
  }

  /**
   * Replaces the whole text and level. The stack is cleared and refilled with every piece at the
   * given level, in parse order. No cursor is set here, so the conversions follow with read.
   */
  public void insert(String string, UtilityBox.READ_MODE mode)
  {
    this.originalString = string;
    this.mode = mode;

    // Every conversion passes originalString back in, so they reuse the existing parse instead of
    // reparsing.
    if(this.parsedText == null || (!string.equals(this.parsedText.getOriginalText())))
      this.parsedText = new Text(string);

    wrapper.clearStack();

    String[] strings = this.toStringArray(this.mode);
    if(strings != null) for(int i = 0; i < strings.length; i++)
      wrapper.addToStack(strings[i]);
  }

  /**
   * The string is appended directly, with no separator, and the combined text is reparsed.
   */
  public void addSentenceInWrapperStack(String string)
  {
    this.originalString += string;

    if(this.parsedText == null || (!this.originalString.equals(this.parsedText.getOriginalText())))
      this.parsedText = new Text(this.originalString);

    // The cursor is captured before the stack is cleared and set back afterwards, so the reading
    // position survives the rebuild.
    int last = wrapper.getCursor();
    wrapper.clearStack();
    wrapper.setCursor(last, 10);

    String[] strings = this.toStringArray(this.mode);
    if(strings != null) for(int i = 0; i < strings.length; i++)
      wrapper.addToStack(strings[i]);
  }

  /**
   * Steps through the stack at the current level. The wrapper moves its own cursor, so the cursors
   * stored here do not change.
   */
  public void playNextElement(boolean repeat, boolean block, boolean followBuffer)
  {
    wrapper.playNext(repeat, true, block, followBuffer);
  }

  public void playPreviousElement(boolean repeat, boolean block, boolean followBuffer)
  {
    wrapper.playPrevious(repeat, true, block, followBuffer);
  }

  /**
   * This method switches the mode from "LETTERS" to "WORDS" and replaces the wrapper stack acordingly,
   * settings the cursor to the WORD that contains the LETTER the process started from.
   * @param doStop true if the wrapper has to be stopped before.
   */
  public void letterToWord(boolean doStop)
  {
    this.letterToWord(doStop, true);
  }
  /**
   * This method switches the mode from "LETTERS" to "WORDS" and replaces the wrapper stack acordingly,
   * settings the cursor to the WORD that contains the LETTER the process started from, conditioning
   * the autoplay.
   * @param doStop true if the wrapper has to be stopped before.
   * @param autoplay true if the wrapper is supposed to play after the mode sublimation.
   */
  public void letterToWord(boolean doStop, boolean autoplay)
  {
    // The mapping must happen first, because the wrapper cursor still indexes the letter stack.
    // After insert rebuilds the stack as words, it no longer refers to a letter.
    this.wordCursor = this.parsedText.getWordIndexByLetterIndex(this.wrapper.getCursor());

    if(doStop) this.wrapper.stop();
    this.mode = UtilityBox.READ_MODE.WORD;
    this.insert(this.originalString, this.mode);
    // Entering word level passes followBuffer true, as sentenceToWord does. The other conversions
    // pass false.
    this.read(this.wordCursor, false, false, true, autoplay);
  }

  public void wordToLetter(boolean doStop)
  {
    this.wordToLetter(doStop, true);
  }
  public void wordToLetter(boolean doStop, boolean autoplay)
  {
    // Reading starts from the current word's first letter, not from a letter inside it.
    this.letterCursor = this.parsedText.getFirstLetterByWord(this.wrapper.getCursor());

    if(doStop) this.wrapper.stop();
    this.mode = UtilityBox.READ_MODE.LETTER;
    this.insert(this.originalString, this.mode);
    this.read(this.letterCursor, false, false, false, autoplay);
  }

  public void wordToSentence(boolean doStop)
  {
    this.wordToSentence(doStop, true);
  }
  public void wordToSentence(boolean doStop, boolean autoplay)
  {
    // The current word index is turned into the index of the sentence that contains it, before the
    // stack is rebuilt.
    this.sentenceCursor = this.parsedText.getSentenceIndexByWordIndex(this.wrapper.getCursor());

    if(doStop) this.wrapper.stop();
    this.mode = UtilityBox.READ_MODE.SENTENCE;
    this.insert(this.originalString, this.mode);
    this.read(this.sentenceCursor, false, false, false, autoplay);
  }

  public void sentenceToWord(boolean doStop)
  {
    this.sentenceToWord(doStop, true);
  }
  public void sentenceToWord(boolean doStop, boolean autoplay)
  {
    // Reading starts from the first word of the current sentence.
    this.wordCursor = this.parsedText.getFirstWordBySentence(this.wrapper.getCursor());

    if(doStop) this.wrapper.stop();
    this.mode = UtilityBox.READ_MODE.WORD;
    this.insert(this.originalString, this.mode);
    this.read(this.wordCursor, false, false, true, autoplay);
  }

  public void paragraphToSentence(boolean doStop)
  {
    this.paragraphToSentence(doStop, true);
  }
  public void paragraphToSentence(boolean doStop, boolean autoplay)
  {
    // Reading starts from the first sentence of the current paragraph.
    this.sentenceCursor = this.parsedText.getFirstSentenceByParagraph(this.wrapper.getCursor());

    if(doStop) this.wrapper.stop();
    this.mode = UtilityBox.READ_MODE.SENTENCE;
    this.insert(this.originalString, this.mode);
    this.read(this.sentenceCursor, false, false, false, autoplay);
  }

  public void sentenceToParagraph(boolean doStop)
  {
    this.sentenceToParagraph(doStop, true);
  }
  public void sentenceToParagraph(boolean doStop, boolean autoplay)
  {
    // The current sentence index is turned into the index of its paragraph while the stack still
    // holds sentences.
    this.paragraphCursor = this.parsedText.getParagraphIndexBySentenceIndex(this.wrapper.getCursor());

    if(doStop) this.wrapper.stop();
    this.mode = UtilityBox.READ_MODE.PARAGRAPH;
    this.insert(this.originalString, this.mode);
    this.read(this.paragraphCursor, false, false, false, autoplay);
  }

  /**
   * Reads the given index at the current level, without repeat or blocking, and changes no stored
   * cursor.
   */
  public void repeat(int index)
  {
    this.read(index, false, false, false);
  }

  /**
   * Only the paragraph cursor can be set from outside. The others change only through conversions.
   */
  public void setParagraphCursor(int paragraphCursor)
  {
    this.paragraphCursor = paragraphCursor;
  }

  public UtilityBox.READ_MODE getMode()
  { return this.mode; }
}

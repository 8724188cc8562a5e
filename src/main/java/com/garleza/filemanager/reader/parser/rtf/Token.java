/*
 * Serializable lexer token holding its kind, its text, its source span and a link to the next
 * token.
 */
package com.garleza.filemanager.reader.parser.rtf;

import java.io.Serializable;

public class Token implements Serializable {

  public int kind;

  public String image;

  public int beginLine, beginColumn, endLine, endColumn;

  public Token next;

  public Token() {}

  public Token(int kind) {
    this.kind = kind;
  }

  public Token(int kind, String image){
    this(kind);
    this.image = image;
  }

  @Override
  public String toString()
  {
    return image;
  }

  /**
   * Static factory equivalent to new Token(kind, image).
   */
  public static Token Token(int kind, String image){
    return new Token(kind, image);
  }
}

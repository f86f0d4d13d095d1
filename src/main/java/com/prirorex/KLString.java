/*
 * String helpers that take one character at a time and convert between a character and its numeric
 * code.
 */
package com.prirorex;

public class KLString
{
  /**
   * An index outside the string throws StringIndexOutOfBoundsException.
   */
  public static String get( String string, int index )
  {
    return string.substring( index, index + 1 );
  }
  
  /**
   * The cast to char keeps only the low 16 bits, so values above 0xFFFF wrap around.
   */
  public static String nToString( int value )
  {
    return String.valueOf( (char) value );
  }
  
  /**
   * An empty string throws. For a surrogate pair this returns the full code point, which nToString
   * cannot rebuild.
   */
  public static int stringToN( String string )
  {
    return string.codePointAt( 0 );
  }
}

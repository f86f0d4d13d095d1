/*
 * Tests KLPrimitive's primitives directly, without the evaluator. It covers arithmetic and
 * comparison across Long and Double, structural equality of lists and absvectors, string
 * primitives, errors and globals, and byte file streams. Static imports of KLPrimitive and the
 * KLSymbolPool constants let each test call primitives by their Java names. KLInit.init runs once
 * before all tests, and one test also runs KLSmoke.main with System.out captured.
 */
package com.prirorex;

import static com.prirorex.KLPrimitive.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuntimeTest implements KLSymbolPool
{
  @BeforeAll
  static void init() throws Exception
  {
    KLInit.init();
  }

  @Test
  void smokePrints42() throws Exception
  {
    // System.out is swapped for a buffer and restored in finally, so a failure inside main cannot
    // leave later tests printing into the buffer.
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut( new PrintStream( out ) );
    try
    {
      KLSmoke.main( new String[0] );
    }
    finally
    {
      System.setOut( saved );
    }
    // trim drops the line ending, so only the text 42 is compared.
    assertEquals( "42", out.toString().trim() );
  }

  @Test
  void numbersCompareByValueAndTwoIntegersStayIntegral()
  {
    // Numbers compare by value across types, so 1 equals 1.0. Only two Longs give a Long result,
    // and 1 / 2 gives 0.5, not 0.
    assertSame( TRUE, equal( 1L, 1.0 ) );
    assertSame( FALSE, equal( 1L, 2L ) );
    assertEquals( 5L, add( 2L, 3L ) );
    assertEquals( 5.5, add( 2L, 3.5 ) );
    assertEquals( -1L, subtract( 2L, 3L ) );
    assertEquals( 6L, multiply( 2L, 3L ) );
    assertEquals( 2L, divide( 6L, 3L ) );
    assertEquals( 0.5, divide( 1L, 2L ) );
    assertSame( TRUE, greaterOrEqual( 2L, 2.0 ) );
    assertSame( TRUE, less( 1L, 1.5 ) );
    assertSame( FALSE, greater( 1L, 1.5 ) );
    assertThrows( KLException.class, () -> add( "1", 1L ) );
  }

  @Test
  void listsAndAbsvectorsCompareElementByElement()
  {
    Object list = cons( 1L, cons( "x", KL.EMPTY_LIST ) );
    // new String makes a distinct String object, so the match shows that strings inside lists
    // compare by content, while 1.0 matches 1 by value.
    assertSame( TRUE, equal( list, cons( 1.0, cons( new String( "x" ), KL.EMPTY_LIST ) ) ) );
    assertSame( FALSE, equal( list, cons( 1L, KL.EMPTY_LIST ) ) );
    // setAbsvectorElement's result is used as the vector itself. Element 1 of both vectors is left
    // unset, and they count as equal until other's element 1 is set to 3.
    Object vector = setAbsvectorElement( absvector( 2L ), 0L, list );
    Object other = setAbsvectorElement( absvector( 2L ), 0L, cons( 1L, cons( "x", KL.EMPTY_LIST ) ) );
    assertSame( TRUE, equal( vector, other ) );
    setAbsvectorElement( other, 1L, 3L );
    assertSame( FALSE, equal( vector, other ) );
    // A symbol and a string with the same name are not equal.
    assertSame( FALSE, equal( intern( "x" ), "x" ) );
    assertEquals( "hd expects a non-empty list", assertThrows( KLException.class, () -> hd( KL.EMPTY_LIST ) ).getMessage() );
  }

  @Test
  void stringPrimitivesAndTheirErrorsOnEmptyStrings()
  {
    assertEquals( "bc", tlstr( "abc" ) );
    assertEquals( "b", pos( "abc", 1L ) );
    // stringToN gives the code of the first character, and nToString goes the other way: a is 97
    // and 65 is A.
    assertEquals( 97L, stringToN( "a" ) );
    assertEquals( "A", nToString( 65L ) );
    // str quotes a string but not a symbol, so cn joins "a" in quotes with b.
    assertEquals( "\"a\"b", cn( str( "a" ), str( intern( "b" ) ) ) );
    assertThrows( KLException.class, () -> tlstr( "" ) );
    // On an empty string, stringToN and pos throw Java's IndexOutOfBoundsException, while tlstr on
    // an empty string and cn with a non-string throw KLException.
    assertThrows( IndexOutOfBoundsException.class, () -> stringToN( "" ) );
    assertThrows( IndexOutOfBoundsException.class, () -> pos( "", 0L ) );
    assertThrows( KLException.class, () -> cn( "a", 1L ) );
  }

  @Test
  void errorsAndGlobals()
  {
    assertEquals( "boom", errorToString( assertThrows( KLException.class, () -> simpleError( "boom" ) ) ) );
    assertEquals( "variable unset has no value", assertThrows( KLException.class, () -> value( intern( "unset" ) ) ).getMessage() );
    // get-time rejects the symbol month with a KLException.
    assertThrows( KLException.class, () -> getTime( intern( "month" ) ) );
  }

  @Test
  void fileWrittenWithWriteByteReadsBackWithReadByte( @TempDir Path home )
  {
    // The home directory global is saved and restored in finally, so later tests see its old value
    // after it is pointed at the temporary directory where bytes is written.
    Object saved = value( EARMUFF_HOME_DIRECTORY );
    set( EARMUFF_HOME_DIRECTORY, home.toString() );
    try
    {
      Object out = open( "bytes", OUT );
      writeByte( 200L, out );
      writeByte( 7L, out );
      close( out );
      Object in = open( "bytes", IN );
      // 200 is above 127, so reading back 200 and not a negative number shows that bytes come back
      // unsigned. The third read gives -1 at end of file.
      assertEquals( 200L, readByte( in ) );
      assertEquals( 7L, readByte( in ) );
      assertEquals( -1L, readByte( in ) );
      close( in );
      // A direction other than IN or OUT, or a file that does not exist, raises KLException.
      assertThrows( KLException.class, () -> open( "bytes", intern( "sideways" ) ) );
      assertThrows( KLException.class, () -> open( "missing", IN ) );
    }
    finally
    {
      set( EARMUFF_HOME_DIRECTORY, saved );
    }
  }
}

/*
 * Implements the KLambda primitives over plain Java values: symbols interned in a concurrent map,
 * conses as KL, absvectors as Object[], strings as String, numbers as Long or Double. Each
 * primitive checks its arguments through the private helpers number, string, symbol and pair,
 * which raise a KLException naming the bad value. Arithmetic keeps two Longs integral and widens
 * any other mix to double. Streams go through the buffered wrappers, and evalKl hands expressions
 * to the compiler.
 */
package com.prirorex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The KLambda primitives. KLInit binds each public static method to the symbol whose
 * KLSymbolPool field name spells it (IS_CONS to isCons). Numbers are Long and Double; every test
 * returns TRUE or FALSE.
 */
public class KLPrimitive implements KLSymbolPool
{
  /**
   * One KLSymbol per name, so symbols can be compared by identity, as branch and the compiled code
   * do.
   */
  private static final ConcurrentHashMap<String, KLSymbol> SYMBOLS = new ConcurrentHashMap<>();
  /**
   * Reference point for get-time run.
   */
  private static final long START = System.nanoTime();

  public static KLSymbol intern( Object name )
  {
    // computeIfAbsent creates the symbol atomically, so concurrent callers get the same instance.
    return SYMBOLS.computeIfAbsent( string( name ), KLSymbol::new );
  }

  // strings

  public static Object pos( Object string, Object index )
  {
    // A Double index is truncated by intValue.
    return KLString.get( string( string ), number( index ).intValue() );
  }

  public static Object tlstr( Object string )
  {
    String text = string( string );
    if ( text.isEmpty() )
    {
      throw new KLException( "tlstr applied to an empty string" );
    }
    return text.substring( 1 );
  }

  public static Object cn( Object string1, Object string2 )
  {
    return string( string1 ) + string( string2 );
  }

  public static Object str( Object atom )
  {
    if ( atom instanceof String )
    {
      // For example, the string abc becomes "abc" with its quotes.
      return "\"" + atom + "\"";
    }
    if ( atom instanceof KLSymbol || atom instanceof Number )
    {
      return atom.toString();
    }
    if ( KLStream.isStream( atom ) || atom instanceof KLFunction || atom instanceof KLLambda )
    {
      // For example, a closure prints as <KLLambda>.
      return "<" + atom.getClass().getSimpleName() + ">";
    }
    throw new KLException( "str applied to a non-atomic argument" );
  }

  public static KLSymbol isString( Object x )
  {
    return x instanceof String ? TRUE : FALSE;
  }

  public static Object nToString( Object code )
  {
    return KLString.nToString( number( code ).intValue() );
  }

  public static Object stringToN( Object string )
  {
    return (long) KLString.stringToN( string( string ) );
  }

  // globals and errors

  public static Object set( Object symbol, Object value )
  {
    symbol( symbol ).value = value;
    return value;
  }

  public static Object value( Object symbol )
  {
    Object value = symbol( symbol ).value;
    // A null value means the symbol was never set.
    if ( value == null )
    {
      throw new KLException( "variable " + symbol + " has no value" );
    }
    return value;
  }

  public static Object simpleError( Object message )
  {
    // It always throws; the Object return type lets it stand where a value is expected.
    throw new KLException( string( message ) );
  }

  public static Object errorToString( Object error )
  {
    if ( !( error instanceof Throwable ) )
    {
      throw new KLException( "error-to-string expects an exception" );
    }
    String message = ( (Throwable) error ).getMessage();
    // Falls back to toString when the exception has no message.
    return message == null ? error.toString() : message;
  }

  // lists

  public static Object cons( Object head, Object tail )
  {
    return new KL( head, tail );
  }

  public static Object hd( Object list )
  {
    return pair( list, "hd" ).hd;
  }

  public static Object tl( Object list )
  {
    return pair( list, "tl" ).tl;
  }

  public static KLSymbol isCons( Object x )
  {
    return x instanceof KL ? TRUE : FALSE;
  }

  public static KLSymbol equal( Object x, Object y )
  {
    return isEqual( x, y ) ? TRUE : FALSE;
  }

  public static Object type( Object x, Object type )
  {
    // The type argument is ignored.
    return x;
  }

  // absvectors

  public static Object absvector( Object size )
  {
    return KLVector.createAbsvector( number( size ).intValue() );
  }

  public static Object setAbsvectorElement( Object vector, Object index, Object value )
  {
    return KLVector.setAbsvectorElement( (Object[]) vector, number( index ).intValue(), value );
  }

  public static Object getAbsvectorElement( Object vector, Object index )
  {
    return KLVector.getAbsvectorElement( (Object[]) vector, number( index ).intValue() );
  }

  public static KLSymbol isAbsvector( Object x )
  {
    return x instanceof Object[] ? TRUE : FALSE;
  }

  // streams and time

  public static Object writeByte( Object data, Object stream )
  {
    KLStream.writeByte( number( data ).intValue(), (KLBufferedWriter) stream );
    // Returns the data it was given, not the stream.
    return data;
  }

  public static Object readByte( Object stream )
  {
    // The reader's -1 at end of stream becomes -1L.
    return (long) KLStream.readByte( (KLBufferedReader) stream );
  }

  /**
   * Opens a file relative to *home-directory*; bytes map one to one onto characters.
   */
  public static Object open( Object path, Object direction )
  {
    // The path is resolved against *home-directory*; by Path.resolve, an absolute path replaces
    // it.
    Path file = Paths.get( string( value( EARMUFF_HOME_DIRECTORY ) ) ).resolve( string( path ) );
    try
    {
      if ( direction == IN )
      {
        KLBufferedReader reader = new KLBufferedReader();
        // ISO-8859-1 maps each byte 0 to 255 onto the character with the same code.
        reader.stream = Files.newBufferedReader( file, StandardCharsets.ISO_8859_1 );
        return reader;
      }
      if ( direction == OUT )
      {
        KLBufferedWriter writer = new KLBufferedWriter();
        writer.stream = Files.newBufferedWriter( file, StandardCharsets.ISO_8859_1 );
        return writer;
      }
    }
    catch ( IOException e )
    {
      throw new KLException( "cannot open " + file + ": " + e );
    }
    // Reached only when the direction is neither the in nor the out symbol.
    throw new KLException( "open expects in or out, not " + direction );
  }

  public static Object close( Object stream )
  {
    try
    {
      ( (KLIStream) stream ).close();
    }
    catch ( IOException e )
    {
      throw new KLException( e.getMessage() );
    }
    return KL.EMPTY_LIST;
  }

  public static Object getTime( Object kind )
  {
    if ( kind == RUN )
    {
      // Seconds since class load, as a Double.
      return ( System.nanoTime() - START ) / 1e9;
    }
    if ( kind == UNIX )
    {
      // Integer division gives whole seconds, boxed as a Long.
      return System.currentTimeMillis() / 1000;
    }
    throw new KLException( "get-time expects run or unix, not " + kind );
  }

  // numbers: two Longs give a Long, anything else a Double

  public static Number add( Object x, Object y )
  {
    if ( x instanceof Long && y instanceof Long )
    {
      // Long arithmetic wraps on overflow, as in Java.
      return (Long) x + (Long) y;
    }
    // For example, add( 1L, 2.5 ) gives 3.5.
    return number( x ).doubleValue() + number( y ).doubleValue();
  }

  public static Number subtract( Object x, Object y )
  {
    if ( x instanceof Long && y instanceof Long )
    {
      return (Long) x - (Long) y;
    }
    return number( x ).doubleValue() - number( y ).doubleValue();
  }

  public static Number multiply( Object x, Object y )
  {
    if ( x instanceof Long && y instanceof Long )
    {
      return (Long) x * (Long) y;
    }
    return number( x ).doubleValue() * number( y ).doubleValue();
  }

  /**
   * An exact division of two integers gives an integer.
   */
  public static Number divide( Object x, Object y )
  {
    // For example, 6 / 3 gives 2L and 7 / 2 gives 3.5. A zero Long divisor goes through double
    // division, so 1 / 0 gives Infinity.
    if ( x instanceof Long && y instanceof Long && (Long) y != 0 && (Long) x % (Long) y == 0 )
    {
      return (Long) x / (Long) y;
    }
    return number( x ).doubleValue() / number( y ).doubleValue();
  }

  public static KLSymbol greater( Object x, Object y )
  {
    return compare( x, y ) > 0 ? TRUE : FALSE;
  }

  public static KLSymbol less( Object x, Object y )
  {
    return compare( x, y ) < 0 ? TRUE : FALSE;
  }

  public static KLSymbol greaterOrEqual( Object x, Object y )
  {
    return compare( x, y ) >= 0 ? TRUE : FALSE;
  }

  public static KLSymbol lessOrEqual( Object x, Object y )
  {
    return compare( x, y ) <= 0 ? TRUE : FALSE;
  }

  public static KLSymbol isNumber( Object x )
  {
    return x instanceof Number ? TRUE : FALSE;
  }

  public static Object evalKl( Object expression )
  {
    return KLASM.evalKl( expression );
  }

  // helpers

  private static int compare( Object x, Object y )
  {
    if ( x instanceof Long && y instanceof Long )
    {
      return Long.compare( (Long) x, (Long) y );
    }
    // Mixed values compare as doubles, so 1 and 1.0 compare equal. Double.compare places NaN above
    // every number and -0.0 below 0.0.
    return Double.compare( number( x ).doubleValue(), number( y ).doubleValue() );
  }

  /**
   * Numbers by value, strings by text, lists and absvectors element by element, all else by
   * identity.
   */
  private static boolean isEqual( Object x, Object y )
  {
    // Walks the tails in a loop and compares heads recursively; the ends left over after the loop
    // are compared below.
    while ( x instanceof KL && y instanceof KL )
    {
      if ( !isEqual( ( (KL) x ).hd, ( (KL) y ).hd ) )
      {
        return false;
      }
      x = ( (KL) x ).tl;
      y = ( (KL) y ).tl;
    }
    if ( x instanceof Number && y instanceof Number )
    {
      // Numbers match by value across types, so 2 and 2.0 are equal.
      return compare( x, y ) == 0;
    }
    if ( x instanceof Object[] && y instanceof Object[] )
    {
      Object[] v = (Object[]) x;
      Object[] w = (Object[]) y;
      if ( v.length != w.length )
      {
        return false;
      }
      for ( int i = 0; i < v.length; i++ )
      {
        if ( !isEqual( v[i], w[i] ) )
        {
          return false;
        }
      }
      return true;
    }
    // Symbols, the empty list and other objects match only by identity; strings match by text.
    return x == y || x instanceof String && x.equals( y );
  }

  private static Number number( Object x )
  {
    if ( x instanceof Number )
    {
      return (Number) x;
    }
    throw new KLException( x + " is not a number" );
  }

  private static String string( Object x )
  {
    if ( x instanceof String )
    {
      return (String) x;
    }
    throw new KLException( x + " is not a string" );
  }

  private static KLSymbol symbol( Object x )
  {
    if ( x instanceof KLSymbol )
    {
      return (KLSymbol) x;
    }
    throw new KLException( x + " is not a symbol" );
  }

  private static KL pair( Object x, String name )
  {
    if ( x instanceof KL )
    {
      return (KL) x;
    }
    throw new KLException( name + " expects a non-empty list" );
  }
}

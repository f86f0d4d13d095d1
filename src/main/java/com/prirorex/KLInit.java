/*
 * Prepares the runtime before KLambda code runs. init fills the platform globals and standard
 * streams, then gathers the public static methods of KLPrimitive and KLOverwrite by name and binds
 * each one to the KLSymbolPool symbol whose field name converts to it.
 */
package com.prirorex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class KLInit implements KLSymbolPool
{
  /**
   * Sets the standard streams and the platform globals, then binds each primitive to the symbol
   * of the KLSymbolPool field that spells its method name (IS_CONS to isCons).
   */
  public static void init() throws IllegalAccessException
  {
    KLStdOutStream output = new KLStdOutStream();
    KLPrimitive.set( EARMUFF_STINPUT, new KLStdInStream() );
    KLPrimitive.set( EARMUFF_STOUTPUT, output );
    // Standard error shares the standard output stream object.
    KLPrimitive.set( EARMUFF_STERROR, output );
    KLPrimitive.set( EARMUFF_LANGUAGE, "Java" );
    KLPrimitive.set( EARMUFF_IMPLEMENTATION, System.getProperty( "java.vm.name" ) );
    KLPrimitive.set( EARMUFF_RELEASE, System.getProperty( "java.version" ) );
    KLPrimitive.set( EARMUFF_PORT, "1.0" );
    KLPrimitive.set( EARMUFF_PORTERS, "prirorex" );
    KLPrimitive.set( EARMUFF_OS, System.getProperty( "os.name" ) );
    KLPrimitive.set( EARMUFF_HOME_DIRECTORY, System.getProperty( "user.dir" ) );
    KLPrimitive.set( EARMUFF_ARGV, KL.EMPTY_LIST );

    Map<String, Method> methods = new HashMap<>();
    // KLOverwrite is scanned second, so its methods replace KLPrimitive methods of the same name.
    for ( Class<?> owner : new Class<?>[] { KLPrimitive.class, KLOverwrite.class } )
    {
      for ( Method method : owner.getDeclaredMethods() )
      {
        if ( Modifier.isPublic( method.getModifiers() ) && Modifier.isStatic( method.getModifiers() ) )
        {
          methods.put( method.getName(), method );
        }
      }
    }
    for ( Field field : KLSymbolPool.class.getFields() )
    {
      String name = field.getName().toLowerCase();
      // Each underscore is removed and the letter after it upper-cased; for example,
      // GREATER_OR_EQUAL becomes greaterOrEqual.
      while ( name.contains( "_" ) )
      {
        int at = name.indexOf( '_' );
        name = name.substring( 0, at ) + Character.toUpperCase( name.charAt( at + 1 ) ) + name.substring( at + 2 );
      }
      Method method = methods.get( name );
      // Fields with no method of the converted name are left unbound.
      if ( method != null )
      {
        // Reads the static symbol constant, so the receiver is null.
        KLSymbol.setFun( (KLSymbol) field.get( null ), KLASM.function( method ) );
      }
    }
  }
}

package com.prirorex;

import org.objectweb.asm.ClassWriter;

public class SafeClassWriter extends ClassWriter
{
  public SafeClassWriter( int flags )
  {
    super( flags );
  }
  
  /**
   * Falls back to java/lang/Object when the common superclass cannot be resolved.
   */
  @Override
  protected String getCommonSuperClass( final String type1, final String type2 )
  {
    try
    {
      // ASM resolves the pair by loading the classes, which fails for types the class loader
      // cannot find.
      return super.getCommonSuperClass( type1, type2 );
    }
    catch ( Throwable th )
    {
      return "java/lang/Object";
    }
  }
}

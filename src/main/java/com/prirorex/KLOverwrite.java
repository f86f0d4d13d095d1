package com.prirorex;

/**
 * Java versions of kernel predicates; KLInit binds them like the primitives.
 */
public class KLOverwrite implements KLSymbolPool
{
  public static KLSymbol isInteger( Object x )
  {
    if ( x instanceof Double )
    {
      double value = (Double) x;
      return value == Math.rint( value ) && !Double.isInfinite( value ) ? TRUE : FALSE;
    }
    return x instanceof Long ? TRUE : FALSE;
  }

  public static KLSymbol isSymbol( Object x )
  {
    return x instanceof KLSymbol ? TRUE : FALSE;
  }
}

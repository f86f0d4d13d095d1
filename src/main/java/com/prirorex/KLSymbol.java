package com.prirorex;

/**
 * An interned symbol: one object per name (KLPrimitive.intern), so symbols compare by identity.
 * It holds the symbol's global value, null while it has none, and its function.
 */
public final class KLSymbol
{
  public final String name;
  public Object value;
  public KLFunction function;

  KLSymbol( String name )
  {
    this.name = name;
  }

  public static void setFun( KLSymbol symbol, KLFunction function )
  {
    symbol.function = function;
  }

  @Override
  public String toString()
  {
    return name;
  }
}

package com.prirorex;

/**
 * A cons cell. EMPTY_LIST is (), which is not a cons.
 */
public final class KL
{
  public static final Object EMPTY_LIST = new Object();

  public final Object hd;
  public final Object tl;

  public KL( Object hd, Object tl )
  {
    this.hd = hd;
    this.tl = tl;
  }
}

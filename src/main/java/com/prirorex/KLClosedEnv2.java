package com.prirorex;

/**
 * An environment of two values. Compiled lambdas chain these, a captured value in l1 and the
 * rest of the chain in l2.
 */
public class KLClosedEnv2 extends KLAClosedEnv
{
  public Object l1;
  public Object l2;

  public KLClosedEnv2( Object l1, Object l2 )
  {
    this.l1 = l1;
    this.l2 = l2;
  }
}

package com.prirorex;

import java.lang.reflect.Method;

/**
 * A closure: a static method taking (KLAClosedEnv, Object), or (KLAClosedEnv) alone for a
 * frozen expression, and the environment it closes over.
 */
public class KLLambda
{
  public final Class<?> owner;
  public final boolean isStatic;
  public Method method;
  public KLAClosedEnv closedEnv;

  public KLLambda( Class<?> owner, boolean isStatic )
  {
    this.owner = owner;
    this.isStatic = isStatic;
  }
}

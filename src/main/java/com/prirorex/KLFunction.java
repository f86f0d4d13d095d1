package com.prirorex;

import java.lang.reflect.Method;

import org.objectweb.asm.Type;

/**
 * A named function: a static method with its parameter symbols, Java parameter types and
 * signature text. bound holds the arguments already given to a partial application.
 */
public class KLFunction
{
  public final Class<?> owner;
  public final KLSymbol[] params;
  public final Class<?>[] types;
  public final Type returnType;
  public final String signature;
  public final boolean isStatic;
  public final Method method;
  public Object[] bound = new Object[0];

  public KLFunction( Class<?> owner, KLSymbol[] params, Class<?>[] types, Type returnType, String signature, boolean isStatic, Method method )
  {
    this.owner = owner;
    this.params = params;
    this.types = types;
    this.returnType = returnType;
    this.signature = signature;
    this.isStatic = isStatic;
    this.method = method;
  }

  /**
   * The number of arguments still awaited.
   */
  public int arity()
  {
    return params.length - bound.length;
  }
}

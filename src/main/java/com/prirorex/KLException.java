package com.prirorex;

/**
 * A KLambda error; error-to-string gives back its message.
 */
public class KLException extends RuntimeException
{
  public KLException( String message )
  {
    super( message );
  }
}

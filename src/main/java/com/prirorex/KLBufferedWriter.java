/*
 * Wraps a BufferedWriter as a KLambda output stream, turning each IOException from a write into a
 * KLException.
 */
package com.prirorex;

import java.io.BufferedWriter;
import java.io.IOException;

public class KLBufferedWriter implements KLIStream
{
  public BufferedWriter stream;

  public void writeByte( int data )
  {
    try
    {
      stream.write( data );
    }
    catch ( IOException e )
    {
      throw new KLException( e.getMessage() );
    }
  }

  public void close() throws IOException
  {
    stream.close();
  }
}

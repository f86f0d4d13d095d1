package com.prirorex;

import java.io.BufferedReader;
import java.io.IOException;

public class KLBufferedReader implements KLIStream
{
  public BufferedReader stream;

  /**
   * Returns the next character code, or -1 at the end of the stream.
   */
  public int readByte()
  {
    try
    {
      return stream.read();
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

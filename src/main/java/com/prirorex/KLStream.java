/*
 * Static helpers that pass single-byte reads and writes to a stream object and test whether a
 * value is a stream.
 */
package com.prirorex;

public class KLStream
{
  public static void writeByte( int data, KLBufferedWriter stream )
  {
    stream.writeByte( data );
  }
  public static int readByte( KLBufferedReader stream )
  {
    return stream.readByte();
  }
  /**
   * Overload resolution picks this version when the argument's static type is already KLIStream,
   * so it answers true without a check.
   */
  public static boolean isStream( KLIStream stream )
  {
    return true;
  }
  /**
   * Used when the static type is Object, so the instanceof test runs at run time.
   */
  public static boolean isStream( Object o )
  {
    return o instanceof KLIStream;
  }
}

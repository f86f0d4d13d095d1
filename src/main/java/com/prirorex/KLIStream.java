package com.prirorex;

/**
 * Marks the objects that read-byte, write-byte and close accept.
 */
public interface KLIStream
{
  void close() throws java.io.IOException;
}

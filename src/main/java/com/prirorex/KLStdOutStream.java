/*
 * Gives standard output a buffered character writer, stored in the inherited stream field.
 */
package com.prirorex;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;

public class KLStdOutStream extends KLBufferedWriter
{
  KLStdOutStream()
  {
    stream = new BufferedWriter(new OutputStreamWriter(System.out));
  }
}

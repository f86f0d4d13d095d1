/*
 * Gives standard input a buffered character reader, stored in the inherited stream field.
 */
package com.prirorex;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class KLStdInStream extends KLBufferedReader
{
  KLStdInStream()
  {
    stream = new BufferedReader(new InputStreamReader(System.in));
  }
}

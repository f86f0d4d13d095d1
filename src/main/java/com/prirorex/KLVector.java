/*
 * Represents absvectors as plain Object arrays, with creation, an in-place set that returns the
 * same array, and a get.
 */
package com.prirorex;

public class KLVector
{
  /**
   * New slots start as null. A negative size throws NegativeArraySizeException.
   */
  public static Object[] createAbsvector( int size )
  {
    return new Object[size];
  }
  
  /**
   * The array is changed in place, not copied. An index out of range throws
   * ArrayIndexOutOfBoundsException.
   */
  public static Object[] setAbsvectorElement( Object[] vector, int index, Object value )
  {
    vector[index] = value;
    return vector;
  }
  
  public static Object getAbsvectorElement( Object[] vector, int index )
  {
    return vector[index];
  }
}

/*
 * Holds screen width and height as shared static values, which stay zero until some code assigns
 * them.
 */
package com.google.wsxnvs.tools;

public class Screen {
  public static int iScrnWidth = 0;
  public static int iScrnHeight = 0;
}

/*
 * Holds three string resource ids in static int fields that are not final.
 */
package app.resources;

public abstract class StringIds {

  public static int stringFirst = 0x7f14076a;

  public static int stringSecond = 0x7f14076b;

  public static int stringThird = 0x7f14076c;
}

/*
 * Holds two layout resource ids in static int fields that are not final.
 */
package app.resources;

public abstract class LayoutIds {

  public static int layoutMain = 0x7f0e02a1;

  public static int layoutItem = 0x7f0e02a2;
}

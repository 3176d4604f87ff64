/*
 * Holds four colour resource ids in static int fields that are not final.
 */
package app.resources;

public abstract class ColorIds {

  public static int colorPrimary = 0x7f060452;

  public static int colorAccent = 0x7f060453;

  public static int colorBackground = 0x7f060456;

  public static int colorText = 0x7f060457;
}

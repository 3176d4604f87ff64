package app.resources;

/**
 * These fields are not final, so code can reassign the ids at runtime.
 */
public abstract class ColorIds {

  public static int colorPrimary = (int) 0x7f060452;

  public static int colorAccent = (int) 0x7f060453;

  public static int colorBackground = (int) 0x7f060456;

  public static int colorText = (int) 0x7f060457;
}

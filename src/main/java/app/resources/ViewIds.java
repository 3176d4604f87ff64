/*
 * Holds twelve view ids with consecutive values in static int fields. The fields are not final, so
 * any code can reassign them, and the abstract class cannot be instantiated directly.
 */
package app.resources;

public abstract class ViewIds {

  public static int viewFirst = 0x7f0b0a02;

  public static int viewSecond = 0x7f0b0a03;

  public static int viewThird = 0x7f0b0a04;

  public static int viewFourth = 0x7f0b0a05;

  public static int viewFifth = 0x7f0b0a06;

  public static int viewSixth = 0x7f0b0a07;

  public static int viewSeventh = 0x7f0b0a08;

  public static int viewEighth = 0x7f0b0a09;

  public static int viewNinth = 0x7f0b0a0a;

  public static int viewTenth = 0x7f0b0a0b;

  public static int viewEleventh = 0x7f0b0a0c;

  public static int viewTwelfth = 0x7f0b0a0d;
}

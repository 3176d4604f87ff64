package app.resources;

/**
 * The ids are consecutive: viewFirst is 0x7f0b0a02 and each following field adds one, up to
 * viewTwelfth at 0x7f0b0a0d.
 */
public abstract class ViewIds {

  public static int viewFirst = (int) 0x7f0b0a02;

  public static int viewSecond = (int) 0x7f0b0a03;

  public static int viewThird = (int) 0x7f0b0a04;

  public static int viewFourth = (int) 0x7f0b0a05;

  public static int viewFifth = (int) 0x7f0b0a06;

  public static int viewSixth = (int) 0x7f0b0a07;

  public static int viewSeventh = (int) 0x7f0b0a08;

  public static int viewEighth = (int) 0x7f0b0a09;

  public static int viewNinth = (int) 0x7f0b0a0a;

  public static int viewTenth = (int) 0x7f0b0a0b;

  public static int viewEleventh = (int) 0x7f0b0a0c;

  public static int viewTwelfth = (int) 0x7f0b0a0d;
}

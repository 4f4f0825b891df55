/*
 * Message.what codes passed to callbacks. The first five mark the stages of a load, and the last
 * four say whether new data arrived and where it goes.
 */
package elvetec.Xcall;

public class WhatCode {
	public static final int START = 0;
	public static final int DOING = 1;
	public static final int END = 2;
	public static final int END_ALL = 3;
	public static final int END_ERROR = 4;

	public static final int NEW = 5;
	public static final int NEW_AT_FIRST = 6;
	public static final int NEW_AT_LAST = 7;
	public static final int NOT_NEW = 8;
}

/*
 * Defines four direction names, LEFT, RIGHT, UP and DOWN, as string constants for naming gesture
 * directions.
 */
package com.fc.center.fone_40990_1944163142;

public class qz_GestureUtils {

	public final static String GESTURE_DIRECTION_LEFT 	= "LEFT";
	public final static String GESTURE_DIRECTION_RIGHT 	= "RIGHT";
	public final static String GESTURE_DIRECTION_UP 	= "UP";
	public final static String GESTURE_DIRECTION_DOWN 	= "DOWN";

}

/*
 * Equal start and end Y counts as DOWN; only upward movement gives UP.
 */
package com.zalneria.poser.util;

public enum DragDirection
{
	UP, DOWN, LEFT, RIGHT;

	public static DragDirection getVerticalDirection(float startY, float endY) {
		return startY > endY ? UP : DOWN;
	}
}

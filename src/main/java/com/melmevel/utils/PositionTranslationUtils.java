/*
 * Moves a view vertically by a scroll delta, clamping its translation to a range one height wide.
 */
package com.melmevel.utils;

import android.view.View;

public class PositionTranslationUtils {

	/**
	 * Keeps the view within [-height, 0]; positive dy moves it up. Height 100, translation -30: dy
	 * 50 gives -80, dy 90 gives -120, clamped to -100.
	 */
	public static void translateYUp(int dy, int height, float translationY, View v) {
		if ((translationY <= -height && dy>0) ||
				(translationY >= 0 && dy <0)) {
			return;
		}

		float newTranslationY = translationY - dy;
		if (newTranslationY >0) newTranslationY = 0;
		if (newTranslationY < -height) newTranslationY = -height;
		v.setTranslationY(newTranslationY);
	}

	/**
	 * Mirror of translateYUp within [0, height], truncating to int; height 100, translation 40.5,
	 * dy 70 gives 110, clamped to 100.
	 */
	public static void translateYDown(int dy, int height, float translationY, View v) {
		if ((translationY >= height && dy>0) ||
				(translationY <=0 && dy <0)) {
			return;
		}

		int newTranslationY = (int)(translationY + dy);
		if (newTranslationY <0) newTranslationY = 0;
		if (newTranslationY > height) newTranslationY = height;
		v.setTranslationY(newTranslationY);
	}

	public static void translateYDown(int dy, int height, View v) {
		translateYDown(dy, height, v.getTranslationY(), v);
	}
}

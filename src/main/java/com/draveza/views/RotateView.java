/*
 * Custom View for rotating an image; the image setters, rotateBy and setZeroByCurrent have empty
 * bodies, and rotateTo converts an absolute angle into a relative one for rotateBy.
 */
package com.draveza.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可旋转的View
 */
public class RotateView extends View {
	private float curAngle = 0;
	public void setImage(Bitmap bmp) {
		
	}
	public void setImage(Drawable d) {
		
	}
	public RotateView(Context context) {
		super(context);
	
	}
	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public RotateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	/**指定旋转一定角度*/
	public void rotateBy(float angle) {
		
	}
	/**指定旋转到某个角度*/
	public void rotateTo(float angle) {
		// Subtracts curAngle from the target: with curAngle 30 and a target of 90, rotateBy gets
		// 60.
		float rotAngle = relativeAngle(angle);
		rotateBy(rotAngle);
	}
	private float relativeAngle(float angle) {
		return angle - curAngle;
	}
	/**设置为0度即看起来效果不转*/
	public void setZeroByCurrent() {
		
	}
	/**根据速度来改变图片旋转角度*/
	public static float angleBySpeed(long speed) {
		
		// Returns 0 for every speed.
		return 0;
	}
	
	
}

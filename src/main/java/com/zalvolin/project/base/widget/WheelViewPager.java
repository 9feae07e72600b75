package com.zalvolin.project.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * A banner ViewPager for list headers: once a drag is more horizontal than vertical it keeps the
 * parents (the list and its pull-to-refresh) from taking the gesture.
 */
public class WheelViewPager extends ViewPager {
	private float downX, downY;

	public WheelViewPager(Context context) {
		super(context);
	}

	public WheelViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (parent != null && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY))
				parent.requestDisallowInterceptTouchEvent(true);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}

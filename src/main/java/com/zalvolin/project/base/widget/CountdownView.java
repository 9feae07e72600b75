package com.zalvolin.project.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A text countdown shown as minutes:seconds:hundredths (e.g. "02:05:37"). When it reaches zero it
 * tells its OnCountdownEndListener.
 */
public class CountdownView extends TextView {
	private static final long TICK = 10;

	/** Told when a started countdown reaches zero. */
	public interface OnCountdownEndListener {
		void onEnd(CountdownView cv);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnCountdownEndListener onCountdownEndListener;
	/** SystemClock.elapsedRealtime() at which the countdown reaches zero. */
	private long endTime;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				show(0);
				if (onCountdownEndListener != null)
					onCountdownEndListener.onEnd(CountdownView.this);
			} else {
				show(left);
				handler.postDelayed(this, Math.min(TICK, left));
			}
		}
	};

	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Starts counting down from millis (replacing a running countdown). */
	public void start(long millis) {
		stop();
		endTime = SystemClock.elapsedRealtime() + millis;
		show(Math.max(millis, 0));
		if (millis <= 0)
			handler.post(tick);
		else
			handler.postDelayed(tick, Math.min(TICK, millis));
	}

	/** Stops the countdown; the listener is not told. */
	public void stop() {
		handler.removeCallbacks(tick);
	}

	public void setOnCountdownEndListener(OnCountdownEndListener listener) {
		onCountdownEndListener = listener;
	}

	private void show(long millis) {
		long minutes = millis / 60000;
		long seconds = millis / 1000 % 60;
		long hundredths = millis / 10 % 100;
		setText(String.format(Locale.US, "%02d:%02d:%02d", minutes, seconds, hundredths));
	}
}

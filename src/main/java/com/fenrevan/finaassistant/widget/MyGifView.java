/*
 * Decodes a GIF from a raw resource into an android.graphics.Movie, sizes itself to the movie's
 * width and height, and loops it by redrawing on every animation frame with the elapsed time.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 动画的控件：setMovieResource 载入 res/raw 中的 GIF，按原始大小循环播放
 */
public class MyGifView extends View {

	private Movie movie;
	private long movieStart;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie is drawn only by the software renderer
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int movieResId) {
		InputStream is = getResources().openRawResource(movieResId);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		// Zero marks the start time as unset, so the next onDraw restarts playback from the first
		// frame; requestLayout is needed because the measured size comes from the movie.
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		} else {
			setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Elapsed time wraps by the duration, e.g. 2350 ms into a 1000 ms GIF shows the frame at
		// 350 ms; a zero duration draws frame 0 once and schedules no more redraws.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		movie.draw(canvas, 0, 0);
		if (duration > 0) {
			postInvalidateOnAnimation();
		}
	}
}

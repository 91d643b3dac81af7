/*
 * Pans and pinch-zooms the view's content, tracking one scale factor and a content offset that
 * onDraw applies as a canvas scale followed by a translate. onTouchEvent passes every event to a
 * ScaleGestureDetector, whose listener changes the scale and shifts the offset so the pinch focus
 * stays in place. Single-finger drags shift the offset when no pinch is running. A release that
 * was neither a pinch nor a counted drag goes to the two mouse-up hooks, first with screen
 * coordinates and then with coordinates mapped into content space. Subclasses draw through hooks
 * called outside and inside the transform.
 */
package com.ixdaro.fusiblebeads;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomableView extends View {
	private static final int INVALID_POINTER_ID = -1;
    private static final float MIN_MOVE = 10f;

    private float lastTouchX;
	private float lastTouchY;
	private float startTouchX;
	private float startTouchY;
    private int activePointerId = INVALID_POINTER_ID;

    private float scaleFactor = 1.f;
	private float minZoom;
	private float maxZoom;

	private boolean isScaling = false;
	private boolean isMoving = false;

	private float posX;
	private float posY;

	private float viewWidth;
	private float viewHeight;
	private ScaleGestureDetector scaleDetector;
	
	private boolean restrictMove = true;

	public ZoomableView(Context context) {
		super(context);
		init();
	}

	public ZoomableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZoomableView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void onMouseUpScaled(MotionEvent ev) {
	}
	
	public void onMouseUpUnscaled(MotionEvent ev) {
	}
	
	protected void onDrawScaled(Canvas canvas) {
	}
	
	protected void onPreDrawUnscaled(Canvas canvas) {
	}
	
	protected void onPostDrawUnscaled(Canvas canvas) {
	}
	
	protected void restrictMove(boolean restrictMove) {
		this.restrictMove = restrictMove;
	}
	
	private void init() {
		// Min and max zoom both start at 1, so pinching changes nothing until a caller widens the
		// range.
		setMinZoom(1f);
		setMaxZoom(1f);
		scaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleListener());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		private float lastFocusX;
		private float lastFocusY;
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			lastFocusX = detector.getFocusX();
			lastFocusY = detector.getFocusY();
			return super.onScaleBegin(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Marks the gesture as a pinch so that ACTION_UP will not report it as a tap;
			// ACTION_DOWN clears the flag.
			isScaling = true;

			float prevScaleFactor = scaleFactor;
			scaleFactor *= detector.getScaleFactor();

			// Do not let the object get too small or too large.
			scaleFactor = Math.max(minZoom, Math.min(scaleFactor, maxZoom));

			// Keeps the content point under the focus fixed, with screen = (content + pos) *
			// scale. Example: scale goes from 1 to 2, focus stays at 100 and posX is 0, so posX
			// becomes 0 + 50 - 100 = -50, and content point 100 still maps to (100 - 50) * 2 =
			// 100.
			setPosX(posX
					+ detector.getFocusX()/scaleFactor
					- lastFocusX/prevScaleFactor);
			setPosY(posY
					+ detector.getFocusY()/scaleFactor
					- lastFocusY/prevScaleFactor);
			lastFocusX = detector.getFocusX();
			lastFocusY = detector.getFocusY();

			invalidate();
			return true;
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// let the ScaleGestureDetector inspect all events.
		scaleDetector.onTouchEvent(ev);

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isScaling = false;
			isMoving = false;
			final float x = ev.getX();
			final float y = ev.getY();

			lastTouchX = startTouchX = x;
			lastTouchY = startTouchY = y;
			activePointerId = ev.getPointerId(0);

			break;
		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = ev.findPointerIndex(activePointerId);
			final float curX = ev.getX(pointerIndex);
			final float curY = ev.getY(pointerIndex);

			if (!scaleDetector.isInProgress()) {
				// The finger delta is divided by the scale because the translate runs after the
				// scale. A 20 px drag at scale 2 moves the offset by 10.
				final float dx = (curX - lastTouchX)/scaleFactor;
				final float dy = (curY - lastTouchY)/scaleFactor;

				// Only count as a move when panning is possible and the finger went far enough.
				if (scaleFactor <= 1f && restrictMove) {
				} else if (FloatMath.sqrt((curX-startTouchX)*(curX-startTouchX) + (curY-startTouchY)*(curY-startTouchY)) > MIN_MOVE) {
					// The drag counts only once the finger is more than MIN_MOVE from where it
					// touched down. The offset still follows small moves, but they do not suppress
					// the tap.
					isMoving = true;
				}
				setPosX(posX + dx);
				setPosY(posY + dy);
				invalidate();
			}

			lastTouchX = curX;
			lastTouchY = curY;

			break;
		}
		case MotionEvent.ACTION_UP:
			activePointerId = INVALID_POINTER_ID;
			if (!isScaling && !isMoving) {
				onMouseUpUnscaled(ev);
				// The copy carries content-space coordinates from getRealX and getRealY, so
				// onMouseUpScaled receives positions in the same space that onDrawScaled draws in.
				MotionEvent scaledEv = MotionEvent.obtain(ev.getDownTime(),
						ev.getEventTime(), ev.getAction(),
						getRealX(ev.getX()), getRealY(ev.getY()),
						ev.getPressure(), ev.getSize(), ev.getMetaState(),
						ev.getXPrecision(), ev.getYPrecision(),
						ev.getDeviceId(), ev.getEdgeFlags());
				onMouseUpScaled(scaledEv);
			}
			break;
		case MotionEvent.ACTION_CANCEL: {
			activePointerId = INVALID_POINTER_ID;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// Extracts the index of the pointer that lifted from the action bits.
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				// Hands tracking to another pointer (index 1 if index 0 lifted, otherwise index 0)
				// and resets the last position to it, so the next move does not jump.
				lastTouchX = ev.getX(newPointerIndex);
				lastTouchY = ev.getY(newPointerIndex);
				activePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}
		}
		return true;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The pre and post hooks draw outside save/restore, so they are unaffected by zoom and
		// pan.
		onPreDrawUnscaled(canvas);
		canvas.save();
		canvas.scale(scaleFactor, scaleFactor);
		canvas.translate(posX, posY);
		super.onDraw(canvas);
		onDrawScaled(canvas);
		canvas.restore();
		onPostDrawUnscaled(canvas);
	}

	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	private void setPosX(float posX) {
		this.posX = posX;
		// The allowed range is [w/scale - w, 0]. With width 400 at scale 2 that is [-200, 0], so
		// content x 400 reaches the right edge at (400 - 200) * 2 = 400. At scale 1 the range is
		// [0, 0], so no panning is possible.
		if (restrictMove) {
			if (this.posX > 0f) {
				this.posX = 0f;
			}
			if (this.posX < (viewWidth/scaleFactor) - viewWidth) {
				this.posX = (viewWidth/scaleFactor) - viewWidth;
			}
		}
	}

	private void setPosY(float posY) {
		this.posY = posY;
		if (restrictMove) {
			if (this.posY > 0f) {
				this.posY = 0f;
			}
			if (this.posY < (viewHeight/scaleFactor) - viewHeight) {
				this.posY = (viewHeight/scaleFactor) - viewHeight;
			}
		}
	}

	/**
	 * Inverts the draw transform, turning a screen coordinate into a content coordinate.
	 */
	private float getRealX(float x) {
		return x/scaleFactor - posX;
	}

	private float getRealY(float y) {
		return y/scaleFactor - posY;
	}
}

/*
 * Lets the user drag the image view around the screen with one finger, zoom it with a vertical
 * two-finger pinch, and make short taps. One touch listener handles every gesture. It tracks
 * pointer ids, a mode of NONE, DRAG or ZOOM, and the press time. Zoom is done with zero-length
 * scale animations that hold their end state, each stepping the shared growTo factor by 0.02 per
 * move event. After each event the view and its PlayActivity context are invalidated, and taps are
 * reported to that activity's onClickOnTexture.
 */
package com.dortenex.wifivideoscope.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.dortenex.wifivideoscope.mx1020.PlayActivity;

public class ZoomableOpenGlImageView extends ImageView {

	int height, width;
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	static final int CLICK = 3;
	int mode = NONE;

	// Remember some things for zooming
	PointF last = new PointF();
	PointF start = new PointF();
	float minScale = 1f;
	float maxScale = 5f;
	float[] m;

	Matrix matrix;

	float redundantXSpace, redundantYSpace;

	float right, bottom;
	float origWidth, origHeight, bmWidth, bmHeight;
	PointF lastSecond = new PointF();
	PointF startSecond = new PointF();
	float saveScale = 1f;

	/**
	 * Zoom factor of the last scale animation, starting at 1; zoom steps stop once it passes 3 or
	 * drops under 0.2.
	 */
	private float growTo = 1.0f;

	private boolean belowKitKat = false;

	/**
	 * While false, two-finger moves change nothing; setCanZoom keeps it false on releases older
	 * than KitKat.
	 */
	boolean canZoom = true;

	public ZoomableOpenGlImageView(Context context) {
		super(context);
		initView();
	}

	public ZoomableOpenGlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ZoomableOpenGlImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(21)
	public ZoomableOpenGlImageView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		this.setOnTouchListener(new ZoomOnTouchListeners());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			belowKitKat = true;

		// CENTER draws the image at its own size in the middle of the view, so on-screen zoom
		// comes only from the scale animations.
		this.setScaleType(ScaleType.CENTER);

	}

	public void setCanZoom(boolean canZoom) {
		// Zoom can only be turned on from KitKat upward; on older releases a request to enable it
		// leaves it off.
		if (canZoom
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			this.canZoom = false;

		} else
			this.canZoom = canZoom;
	}

	/**
	 * Shifts the current image matrix by dist on both axes and redraws.
	 */
	private void updateLayout(float dist) {
		matrix = this.getImageMatrix();
		matrix.postTranslate(dist, dist);
		this.setImageMatrix(matrix);
		this.invalidate();
	}

	/**
	 * Stores one size as both the view size and the bitmap size; note that height comes before
	 * width.
	 */
	public void updateVideoDimens(int height, int width) {
		this.height = height;
		this.width = width;

		this.bmHeight = height;
		this.bmWidth = width;

	}

	/**
	 * Only the factor is reset and no animation starts, so the scale on screen stays until the
	 * next zoom step, which animates from 1.
	 */
	public void reset() {
		growTo = 1;
	}

	public void setGrowTo(float growTo) {
		this.growTo = growTo;
	}

	public float getGrowTo() {
		return growTo;
	}

	private class ZoomOnTouchListeners implements OnTouchListener {

		/**
		 * Ids are kept rather than indices because a finger's index can change between events as
		 * fingers are added or lifted; -1 means no finger is tracked.
		 */
		int firstPointerId = -1, secondPointerId = -1;
		int firstPointerIndex, secondPointerIndex;
		float dX, dY;
		boolean actionDownCalled = false;
		private boolean isReverseZooming = false;
		private long time;

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			try {

				PointF firstPointerPoint = null;
				PointF secondPointerPoint = null;

				// Each tracked id is resolved again in this event to read that finger's current
				// position.
				if (firstPointerId != -1) {
					firstPointerIndex = event
							.findPointerIndex(firstPointerId);
					firstPointerPoint = new PointF(event.getX(firstPointerIndex),
							event.getY(firstPointerIndex));
				}
				if (secondPointerId != -1) {
					secondPointerIndex = event
							.findPointerIndex(secondPointerId);
					secondPointerPoint = new PointF(
							event.getX(secondPointerIndex),
							event.getY(secondPointerIndex));
				}

				// Handle touch events here...
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					actionDownCalled(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger with no recorded first touch, as after a pointer-up ended
					// the last gesture, starts a new gesture from pointer 0 when exactly two
					// fingers are down.
					if (!actionDownCalled) {
						if (event.getPointerCount() == 2) {
							actionDownCalled(event);
							if (event.getPointerCount() == 1)
								return true;
						}
					}
					// A second finger becomes a pinch only when it joins an active drag; a third
					// finger is ignored.
					if (mode == NONE || event.getPointerCount() > 2)
						return true;
					secondPointerId = event.getPointerId(1);

					secondPointerIndex = event
							.findPointerIndex(secondPointerId);
					start.set(event.getX(secondPointerIndex),
							event.getY(secondPointerIndex));
					// When the second finger starts above the first, the meaning of the pinch
					// movement below is swapped.
					if (start.y < last.y)
						isReverseZooming = true;
					else
						isReverseZooming = false;
					mode = ZOOM;
					break;
				// Lifting either finger of a pinch ends the whole gesture; the finger still down
				// does nothing until another is added or all are lifted.
				case MotionEvent.ACTION_POINTER_UP:
					actionUpcalled(event);
					mode = NONE;
					break;

				case MotionEvent.ACTION_MOVE:
					if (mode == ZOOM) {
						// Fingers moving apart vertically by more than 1 px each zoom in. Example:
						// the first finger goes from y 400 to 395 and the second from 600 to 606,
						// so zoomIn runs, or zoomOut if the second began above the first.
						if(!canZoom) return true;
						// pinch zooming
						if (firstPointerPoint.y - last.y < -1
								&& secondPointerPoint.y - start.y > 1) {
							if (!isReverseZooming) {
								zoomIn();
							} else {
								zoomOut();
							}

						} else if (firstPointerPoint.y - last.y > 1
								&& secondPointerPoint.y - start.y < -1) {
							if (!isReverseZooming) {
								zoomOut();
							} else {
								zoomIn();
							}
						}
						// Movement is measured from the previous event, so each move event gives
						// at most one zoom step.
						last.set(firstPointerPoint.x, firstPointerPoint.y);
						start.set(secondPointerPoint);

					} else if (mode == DRAG) {
						// moving image
						ZoomableOpenGlImageView.this.animate()
								.x(event.getRawX() + dX)
								.y(event.getRawY() + dY).setDuration(0)
								.start();

					}
					break;
				case MotionEvent.ACTION_UP:
					actionUpcalled(event);
					break;
				}

				ZoomableOpenGlImageView.this.invalidate();

				// If the context is not a PlayActivity the cast throws, the catch swallows it, and
				// the event still counts as handled.
				PlayActivity playActivity = (PlayActivity) ZoomableOpenGlImageView.this
						.getContext();
				playActivity.invalidate();
			} catch (Throwable t) {

			}
			return true; // indicate event was handled

		} // Touch event
		
		

		/**
		 * Ends the gesture: clears both pointer ids so the next event starts fresh. A press under
		 * 250 ms counts as a tap only while mode is not ZOOM. The press time is cleared, so the
		 * last finger's lift after a pinch is no tap.
		 */
		private void actionUpcalled(MotionEvent event) {
			
			actionDownCalled = false;
			firstPointerId = secondPointerId = -1;
			last = new PointF();
			start = new PointF();
			
			if(mode != ZOOM)
			  if(System.currentTimeMillis() - time < 250L)
			   ((PlayActivity) (ZoomableOpenGlImageView.this.getContext())).onClickOnTexture();
			
			time = 0;
			mode = NONE;

		}

		private void actionDownCalled(MotionEvent event) {
			firstPointerId = event.getPointerId(0);
			firstPointerIndex = event.findPointerIndex(firstPointerId);
			last.set(event.getX(firstPointerIndex),
					event.getY(firstPointerIndex));
			start.set(last);
			mode = DRAG;
			actionDownCalled = true;
			// Offset of the view from the finger in screen coordinates, so the finger stays over
			// the same spot. Example: view at x 100 and finger at raw x 300 give dX -200; moving
			// the finger to 350 places the view at 150.
			dX = ZoomableOpenGlImageView.this.getX() - event.getRawX();
			dY = ZoomableOpenGlImageView.this.getY() - event.getRawY();
			
			time = System.currentTimeMillis();

		}

		/**
		 * Scales by 0.02 around the view's centre; from 1, about 100 steps reach the limit near 3.
		 */
		private void zoomIn() {
			if (growTo > 3)
				return;

			ScaleAnimation scale = new ScaleAnimation(growTo, growTo + 0.02f,
					growTo, growTo + 0.02f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			growTo = growTo + 0.02f;

			// Zero duration with fill-after shows the step at once and keeps the new scale after
			// the animation ends.
			scale.setDuration(0);
			scale.setFillEnabled(true);
			scale.setFillAfter(true);
			// set the animation
			ZoomableOpenGlImageView.this.startAnimation(scale);
		}

		private void zoomOut() {
			// From 1, about 40 steps of 0.02 reach the lower limit near 0.2.
			if (growTo < 0.2)
				return;
			ScaleAnimation scale = new ScaleAnimation(growTo, growTo - 0.02f,
					growTo, growTo - 0.02f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			growTo = growTo - 0.02f;

			scale.setDuration(0);
			scale.setStartOffset(0);
			scale.setFillEnabled(true);
			scale.setFillAfter(true);
			// set the animation
			ZoomableOpenGlImageView.this.startAnimation(scale);
		}

	}

}

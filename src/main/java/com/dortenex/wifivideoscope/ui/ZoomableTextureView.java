/*
 * Gives a TextureView the same touch behaviour: a one-finger drag moves the view on screen, a
 * vertical two-finger pinch steps a scale animation by 0.02 per move, and a short press counts as
 * a tap. One listener tracks pointer ids, a NONE/DRAG/ZOOM mode and the press time. After each
 * event it invalidates the view and its context, cast to ZoomableTextureTouchListener, whose
 * onClickOnTexture receives taps. A nested ScaleGestureDetector listener holds a separate matrix
 * zoom: it clamps saveScale between minScale and maxScale and pulls the translation back within
 * bounds when shrinking.
 */
package com.dortenex.wifivideoscope.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.dortenex.wifivideoscope.interfaces.ZoomableTextureTouchListener;

public class ZoomableTextureView extends TextureView {

	float height, width;
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	static final int CLICK = 3;
	int mode = NONE;

	// Remember some things for zooming
	PointF last = new PointF();
	PointF start = new PointF();
	/**
	 * Limits on saveScale in the matrix zoom of ScaleListener.
	 */
	float minScale = 1f;
	float maxScale = 5f;
	float[] m;

	/**
	 * Transform built up by ScaleListener, one postScale per scale step.
	 */
	Matrix matrix = new Matrix();

	/**
	 * Empty margin per side; it is doubled and scaled when computing the pan limits.
	 */
	float redundantXSpace, redundantYSpace;

	/**
	 * Pan limits recomputed on each scale step; translations are kept between minus these values
	 * and zero.
	 */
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
	boolean canZoom = true;

	public ZoomableTextureView(Context context) {
		super(context);
		initView();
	}

	public ZoomableTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ZoomableTextureView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		this.setOnTouchListener(new ZoomOnTouchListeners());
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

	public void setCanZoom(boolean canZoom) {
		// Zoom can only be turned on from KitKat upward; on older releases a request to enable it
		// leaves it off.
		if (canZoom
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			this.canZoom = false;

		} else
			this.canZoom = canZoom;
	}

	public void setgrowTo(float growTo) {
		this.growTo = growTo;
	}

	public float getGrowTo() {
		return growTo;
	}

	private class ZoomOnTouchListeners implements OnTouchListener {

		/**
		 * Ids are kept rather than indices because a finger's index can change between events; -1
		 * means no finger is tracked.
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
					// A second finger with no recorded first touch starts a new gesture from
					// pointer 0 when exactly two fingers are down.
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
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting either finger of a pinch ends the whole gesture; the finger still
					// down does nothing until another is added or all are lifted.
					actionUpcalled(event);
					mode = NONE;
					break;

				case MotionEvent.ACTION_MOVE:

					if (mode == ZOOM) {
						// Fingers moving apart vertically by more than 1 px each zoom in and
						// moving together zoom out, with the two swapped when the second finger
						// began above the first; movement is measured from the previous event.
						if(!canZoom) return true;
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
						last.set(firstPointerPoint.x, firstPointerPoint.y);
						start.set(secondPointerPoint);

					} else if (mode == DRAG) {
						// moving image
						ZoomableTextureView.this.animate()
								.x(event.getRawX() + dX)
								.y(event.getRawY() + dY).setDuration(0)
								.start();

					}
					break;
				case MotionEvent.ACTION_UP:
					actionUpcalled(event);
					break;
				}

				ZoomableTextureView.this.invalidate();

				((ZoomableTextureTouchListener) (ZoomableTextureView.this
						.getContext())).invalidate();
			} catch (Throwable t) {

			}
			return true; // indicate event was handled

		} // Touch event

		/**
		 * Zoom driven by a ScaleGestureDetector: it switches the shared mode to ZOOM when scaling
		 * begins, and each step scales matrix and keeps its translation within the pan limits.
		 */
		private class ScaleListener extends
				ScaleGestureDetector.SimpleOnScaleGestureListener {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mode = ZOOM;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float mScaleFactor = detector.getScaleFactor();
				float origScale = saveScale;
				// The factor is cut back so the total stays in range. Example: saveScale 4 and
				// factor 1.5 give 6, above 5, so saveScale becomes 5 and the factor 5/4 = 1.25.
				saveScale *= mScaleFactor;
				if (saveScale > maxScale) {
					saveScale = maxScale;
					mScaleFactor = maxScale / origScale;
				} else if (saveScale < minScale) {
					saveScale = minScale;
					mScaleFactor = minScale / origScale;
				}

				// Example: width 1000, saveScale 2 and no redundant space give right 1000, so x
				// translation is kept between -1000 and 0.
				right = width * saveScale - width - (2 * redundantXSpace * saveScale);
				bottom = height * saveScale - height
						- (2 * redundantYSpace * saveScale);

				// While the scaled content still fits the view on either axis, scaling is centred
				// on the view rather than on the pinch.
				if (origWidth * saveScale <= width
						|| origHeight * saveScale <= height) {
					matrix.postScale(mScaleFactor, mScaleFactor, width / 2,
							height / 2); // pinch zoom calculation
					if (mScaleFactor < 1) {
						matrix.getValues(m);
						float dx = m[Matrix.MTRANS_X];
						float dy = m[Matrix.MTRANS_Y];
						if (mScaleFactor < 1) {
							// When the scaled width is narrower than the view, only the vertical
							// translation is pulled back; otherwise only the horizontal one.
							if (Math.round(origWidth * saveScale) < width) {
								if (dy < -bottom) {
									matrix.postTranslate(0, -(dy + bottom));
								} else if (dy > 0) {
									matrix.postTranslate(0, -dy);
								}
							} else {
								if (dx < -right) {
									matrix.postTranslate(-(dx + right), 0);
								} else if (dx > 0) {
									matrix.postTranslate(-dx, 0);
								}

							}

						}

					}
				} else {

					// Scaling is centred on the pinch focus here, and shrinking then pulls both
					// axes back within the pan limits.
					matrix.postScale(mScaleFactor, mScaleFactor,
							detector.getFocusX(), detector.getFocusY());
					matrix.getValues(m);
					float dx = m[Matrix.MTRANS_X];
					float dy = m[Matrix.MTRANS_Y];

					if (mScaleFactor < 1) {
						if (dx < -right)
							matrix.postTranslate(-(dx + right), 0);
						else if (dx > 0) {
							matrix.postTranslate(-dx, 0);
						}

						if (dy < -bottom)
							matrix.postTranslate(0, -(dy + bottom));
						else if (dy > 0) {
							matrix.postTranslate(0, -dy);
						}

					}

				}

				return true;
			}
		} // ScaleListener

		/**
		 * Clears pointer ids and reference points so the next touch starts clean. A press under
		 * 250 ms is reported as a tap only while mode is not ZOOM. The press time is cleared, so
		 * the last finger's lift after a pinch is no tap.
		 */
		private void actionUpcalled(MotionEvent event) {
			actionDownCalled = false;
			firstPointerId = secondPointerId = -1;
			last = new PointF();
			start = new PointF();
			if(mode != ZOOM)
				  if(System.currentTimeMillis() - time < 250L)
				   ((ZoomableTextureTouchListener) (ZoomableTextureView.this.getContext())).onClickOnTexture();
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
			// Offset of the view from the finger in screen coordinates. Example: view at x 100 and
			// finger at raw x 300 give dX -200; moving the finger to 350 places the view at 150.
			dX = ZoomableTextureView.this.getX() - event.getRawX();
			dY = ZoomableTextureView.this.getY() - event.getRawY();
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
			ZoomableTextureView.this.startAnimation(scale);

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
			ZoomableTextureView.this.startAnimation(scale);

		}

	}

}

package com.quavaren.player.activities;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.quavaren.player.element.PageSelectListener;
import com.quavaren.player.model.ChannelTable;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {

	private static float flingVelocity;
	private static float touchSlop;
	private static float doubleTapSlop;
	private static float pagingTouchSlop;
	static ViewAnimatorEx pageAnimator;
	static RelativeLayout[] pageLayouts;
	static Matrix pageMatrix3;
	static int[] pageSampleSizes;
	static int currentPage;
	static BitmapHolder elements;
	static float minScale;
	HorizontalScrollView scrollView;
	Matrix pageMatrix;
	Matrix baseMatrix;
	private float scaleFactor;
	private float totalDeltaX;
	private float totalDeltaY;
	private int lastPage;
	RelativeLayout[] bottomBars;
	RelativeLayout[] layersTop;
	private int downIndex;
	private int scrollY;
	private float contentWidth;
	Bitmap.Config bitmapConfig;
	private float deltaX;
	private float deltaY;
	private float absMoveDeltaX;
	private float absMoveDeltaY;
	private double pinchDistance;
	private long downTime;
	private double flingVelocity2;
	int[] pageWidths;
	int[] pageHeights;
	boolean hideTaskbar;
	boolean isHeaderDisabled;
	ChannelTable pageNavigator;
	private Interpolator animationInterpolator;
	private float displayWidth;
	private boolean gestureDisabled;
	private boolean gestureConsumed;
	private long downTime2;
	private long eventTime;
	long lastEventTime;
	float viewHeight;
	float viewWidth;
	float centerX;
	float centerY;
	List pendingPageIndexes;
	int downloadMode;
	ImageView headlineButton;
	ImageView coverImage;
	RelativeLayout rootLayout;
	RelativeLayout contentLayout;
	ProgressDialog progressDialog;
	ImageView backgroundImage;
	private Rect visibleRect = new Rect();
	private PointF downPoint = new PointF();
	private PointF pinchCenter = new PointF();
	private PointF dragPoint = new PointF();
	private PointF currentPoint = new PointF();
	private PointF lastMovePoint = new PointF();
	PageSelectListener gestureListener = new IndexChangeListener(this);
	private Animation.AnimationListener fadeEndListener = new FadeEndListener(this);

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		lastEventTime = SystemClock.uptimeMillis();
		gestureConsumed = false;
		// Masking drops the pointer index, so the secondary-pointer actions match their plain
		// cases regardless of which finger caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			switch (downloadMode) {
			case 2:
				cancelPendingLoads();
				clearPendingLoads();
				break;
			default:
				break;
			}
			// pageMatrix keeps a snapshot of the page matrix at touch down. Move handling rebuilds
			// pageMatrix3 from it and adds the full delta from downPoint, so offsets are not
			// applied twice.
			pageMatrix.set(pageMatrix3);
			downPoint.set(event.getX(), event.getY());
			downTime = SystemClock.uptimeMillis();
			ImageView cimg = (ImageView) view;
			visibleRect = getImageBounds(cimg);
			// downIndex acts as the gesture state: 3 means down outside the image, 1 a drag on the
			// image, 2 a pinch, and 0 finished or consumed. Both 1 and 3 take the tap and swipe
			// branch on release.
			downIndex = 3;
			if (isPointInImage(cimg, downPoint.x, downPoint.y)) {
				downIndex = 1;
				if (scrollY == 1 && SystemClock.uptimeMillis() - downTime > ViewConfiguration.getTapTimeout()) {
					scrollY = 0;
				}
			}
			totalDeltaX = 0.0f;
			totalDeltaY = 0.0f;
			lastMovePoint.set(event.getX(), event.getY());
			// A touch counts here if it is above half the root height from the top, or closer than
			// that to viewHeight. Toggling the bars then ends the gesture through state 0.
			if ((downPoint.y < rootLayout.getHeight() / 2.0f || viewHeight - downPoint.y < rootLayout.getHeight() / 2.0f)
					&& !(hideTaskbar && isHeaderDisabled) && !isControlsVisible()) {
				hideThumbnailBar(true);
				downIndex = 0;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			eventTime = SystemClock.uptimeMillis();
			// Only the pinch state reaches the zoom settling below. States 1 and 3 go to the tap,
			// drag and swipe handling.
			if (downIndex != 1 && downIndex != 3) {
				if (downIndex == 2) {
					float currentScale = Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
					Rect imgRect = getImageBounds((ImageView) view);
					int leftUp = imgRect.left;
					float rightBottom = pinchCenter.x;
					int tx = imgRect.top;
					float right = pinchCenter.y;
					int currentPageIndex = Player.currentPage;
					float minScaleValue = Player.minScale;

					// pinched below the minimum: animate back to the base matrix
					if (currentScale < Player.minScale) {
						pageMatrix3.set(baseMatrix);
						// Ratio of the released scale to the base scale. For example, 0.5 against
						// a base of 1.0 starts the animation at 0.5 and grows it to 1.0, so the
						// snap back looks continuous.
						float tr = currentScale / Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
						ScaleAnimation anim = new ScaleAnimation(tr, 1.0f, tr, 1.0f, pinchCenter.x, pinchCenter.y);
						anim.setDuration(300L);
						anim.setInterpolator(animationInterpolator);
						view.setAnimation(anim);
						pageLayouts[pageAnimator.getDisplayedChild()].setAnimation(anim);
						bottomBars[pageAnimator.getDisplayedChild()].setAnimation(anim);
						layersTop[pageAnimator.getDisplayedChild()].setAnimation(anim);
					} else if (currentScale > displayWidth) {
						// pinched above the maximum: clamp the zoom around the pinch center
						pageMatrix3.set(baseMatrix);
						pageMatrix3.postScale(contentWidth, contentWidth, pinchCenter.x, pinchCenter.y);
						Rect dstRect = getImageBounds((ImageView) view);
						// Offset of the pinch center from the image corner, divided by the current
						// scale and multiplied by displayWidth. The translation below keeps that
						// point under the fingers after clamping.
						float zdiffx = (pinchCenter.x - dstRect.left) / currentScale * displayWidth;
						float zdiffy = (pinchCenter.y - dstRect.top) / currentScale * displayWidth;
						float xtran = pinchCenter.x - Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_X) - zdiffx;
						float ytran = pinchCenter.y - Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_Y) - zdiffy;
						pageMatrix3.postTranslate(xtran, ytran);
						float f3 = contentWidth / Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
						ScaleAnimation anim = new ScaleAnimation(f3, 1.0f, f3, 1.0f, pinchCenter.x, pinchCenter.y);
						anim.setDuration(600L);
						anim.setInterpolator(animationInterpolator);
						view.setAnimation(anim);
						pageLayouts[pageAnimator.getDisplayedChild()].setAnimation(anim);
						bottomBars[pageAnimator.getDisplayedChild()].setAnimation(anim);
						layersTop[pageAnimator.getDisplayedChild()].setAnimation(anim);
					}

					switch (downloadMode) {
					case 1:
						break;
					case 2:
						maybePrefetch(Player.currentPage, pageAnimator.getDisplayedChild(),
								Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X));
						break;
					default: {
						int currentPage = Player.currentPage;
						int showIndex = pageAnimator.getDisplayedChild();
						float min = Player.minScale;
						float cur = Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
						if (cur != 0.0f && cur > min) {
							// currentPage is 1-based, so the per-page arrays are indexed with
							// currentPage - 1.
							int pageIndex = currentPage - 1;
							if (pageSampleSizes[pageIndex] > 1) {
								int sampleSize;
								// The sample size steps finer by 2, except that 2 goes straight to
								// 1. For example, 4 becomes 2 and 8 becomes 6.
								if (pageSampleSizes[pageIndex] == 2) {
									sampleSize = 1;
								} else {
									sampleSize = pageSampleSizes[pageIndex] - 2;
								}
								int kyLine = pageHeights[pageIndex] * pageWidths[pageIndex];
								// reload the page at a finer sample size only while it stays under the memory limit
								if (6291457 > pageSampleSizes[pageIndex] * kyLine / sampleSize * getBytesPerPixel(bitmapConfig)) {
									// Float scales are passed as integers scaled by 1000. For
									// example, a scale of 1.25 is sent as 1250, and translations
									// are truncated to whole pixels.
									new PageImageReloadTask(this, (byte) 0).execute(new Integer[] {
											Integer.valueOf(showIndex), Integer.valueOf(Player.currentPage),
											Integer.valueOf(sampleSize), Integer.valueOf((int) (1000.0f * min)),
											Integer.valueOf((int) (1000.0f * cur)),
											Integer.valueOf((int) Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_X)),
											Integer.valueOf((int) Common.getMatrixValue(pageMatrix3, Matrix.MTRANS_Y)) });
								}
							}
						}
						break;
					}
					}
					onZoomEnd();
				}
			} else {
				pageMatrix3.set(pageMatrix);
				float upDeltaX = downPoint.x - event.getX();
				float upDeltaY = downPoint.y - event.getY();
				totalDeltaX += Math.abs(upDeltaX);
				totalDeltaY += Math.abs(upDeltaY);
				if (!gestureDisabled && downIndex == 1
						&& (Math.abs(upDeltaX) > touchSlop || Math.abs(upDeltaY) > touchSlop)) {
					if (Player.minScale == Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X)) {
						pageMatrix3.postTranslate(0.0f, 0.0f);
					} else {
						pageMatrix3.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
						switch (downloadMode) {
						case 2:
							maybePrefetch(Player.currentPage, pageAnimator.getDisplayedChild(),
									Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X));
							break;
						default:
							break;
						}
					}
				}

				// A tap must end within the tap timeout plus 100 ms and stay within touchSlop on
				// both axes.
				if (eventTime - downTime < ViewConfiguration.getTapTimeout() + 100
						&& Math.abs(upDeltaX) <= touchSlop && Math.abs(upDeltaY) <= touchSlop) {
					// scrollY tracks taps: 0 means no pending tap, 1 means one tap was seen and a
					// second may follow, and 2 means a double tap is being handled.
					switch (scrollY) {
					case 0:
						downTime2 = eventTime;
						scrollY = 1;
						if (handleOverlayTap(view, downPoint.x, downPoint.y, pageAnimator.getDisplayedChild())) {
							gestureConsumed = true;
							downTime2 = 0L;
							scrollY = 0;
							downIndex = 0;
						}
						break;
					case 1: {
						float dragDeltaX = dragPoint.x - event.getX();
						float dragDeltaY = dragPoint.y - event.getY();
						// The second tap is compared with dragPoint, the position of the previous
						// release, and must arrive within the double-tap timeout of downTime2.
						if (eventTime - downTime2 < ViewConfiguration.getDoubleTapTimeout()
								&& Math.abs(dragDeltaX) <= doubleTapSlop && Math.abs(dragDeltaY) <= doubleTapSlop) {
							// double tap: toggle between zoomed in and fit
							scrollY = 2;
							float xval = downPoint.x;
							float yval = downPoint.y;
							if (isPointInImage((ImageView) view, xval, yval)) {
								// Below 1.5 times the minimum scale, the page is treated as fit
								// and zooms in. Otherwise it resets to fit and is centered.
								if (Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X) / Player.minScale < 1.5f) {
									pageMatrix3.set(baseMatrix);
									float fScale;
									// For example, minScale 3 gives a zoom of 6 and minScale 0.5
									// gives 4, each applied to baseMatrix around the tapped point.
									if (Player.minScale > 2.0f) {
										fScale = Player.minScale * 2.0f;
									} else {
										fScale = 2.0f / Player.minScale;
									}
									pageMatrix3.postScale(fScale, fScale, xval, yval);
								} else {
									pageMatrix3.reset();
									pageMatrix3.postScale(Player.minScale, Player.minScale);
									// This centers the scaled drawable. For example, a 1000 px
									// wide drawable at scale 0.5 is 500 px wide, so it is shifted
									// to centerX - 250.
									pageMatrix3.postTranslate(
											centerX - ((ImageView) view).getDrawable().getIntrinsicWidth() / 2.0f
													* Player.minScale,
											centerY - ((ImageView) view).getDrawable().getIntrinsicHeight() / 2.0f
													* Player.minScale);
								}
								switch (downloadMode) {
								case 2:
									maybePrefetch(Player.currentPage, pageAnimator.getDisplayedChild(),
											Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X));
									break;
								default:
									break;
								}
								notifyZoomChanged();
							} else if (!hideTaskbar || !isHeaderDisabled) {
								hideThumbnailBar(!isControlsVisible());
							}
							gestureConsumed = true;
							scrollY = 0;
							downIndex = 0;
							break;
						}
						downTime2 = eventTime;
						scrollY = 1;
						if (handleOverlayTap(view, downPoint.x, downPoint.y, pageAnimator.getDisplayedChild())) {
							gestureConsumed = true;
							downTime2 = 0L;
							scrollY = 0;
							downIndex = 0;
						}
						break;
					}
					default:
						scrollY = 0;
						break;
					}
				} else {
					// A long press must stay within touchSlop, move less than 50 px in total on
					// each axis, and last longer than the long-press timeout.
					if ((scrollY == 0 || scrollY == 1) && Math.abs(upDeltaX) <= touchSlop
							&& Math.abs(upDeltaY) <= touchSlop && totalDeltaX < 50.0f && totalDeltaY < 50.0f
							&& eventTime - downTime > ViewConfiguration.getLongPressTimeout()) {
						float xval = downPoint.x;
						float yval = downPoint.y;
						gestureConsumed = showMenuOnTouch(view);
					}
					scrollY = 0;
				}
				if (gestureDisabled) {
					break;
				}
				if (!gestureConsumed) {
					// Speed is in pixels per second. The time difference is negative, hence the
					// abs. If down and up share the same millisecond, float division gives
					// infinity, which counts as a fling.
					float moveX = 1000.0f * Math.abs(upDeltaX / (downTime - eventTime));
					float moveY = 1000.0f * Math.abs(upDeltaY / (downTime - eventTime));
					currentPoint.set(event.getX(), event.getY());
					// After abs, the angle is 0 to 180 degrees. From 45 to 135 the movement is
					// mostly vertical.
					int degree = (int) Math.abs(Math.atan2(downPoint.y - currentPoint.y, downPoint.x - currentPoint.x)
							* 180.0 / Math.PI);
					// 1 = vertical swipe, 2 = horizontal swipe
					lastPage = degree >= 45 && degree <= 135 ? 1 : 2;
					if (!(Math.abs(upDeltaX) > pagingTouchSlop) && !(Math.abs(upDeltaY) > pagingTouchSlop)
							|| !(moveX > flingVelocity) && !(moveY > flingVelocity)) {
						// no fling: bounce the page back into place
						if (Player.minScale == Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X)) {
							deltaX = event.getX() - downPoint.x;
							if (deltaX != 0.0f) {
								// Dragging right on the first page, or left while loading, moves
								// the page only half the distance, which gives resistance at the
								// edge.
								if (Player.currentPage == 1 && deltaX > 0.0f || isLoading() && deltaX < 0.0f) {
									deltaX /= 2.0f;
								}
								TranslateAnimation anim = new TranslateAnimation(deltaX, 0.0f, 0.0f, 0.0f);
								anim.setInterpolator(new AnticipateOvershootInterpolator(0.9f));
								anim.setDuration(500L);
								anim.setAnimationListener(fadeEndListener);
								pageAnimator.getCurrentView().setAnimation(anim);
							}
						}
					} else if (Player.minScale == Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X)) {
						boolean flag = false;
						if (lastPage == 2) {
							// A horizontal fling changes the page only at fit scale. Vertical
							// moves are blocked by the navigator's pinned and muted checks.
							flag = upDeltaX > 0.0f ? goToNextPage(false) : goToPage(180, false);
						} else if (upDeltaY > 0.0f) {
							if (!pageNavigator.isPinned(Player.currentPage)) {
								flag = goToDownPage(false);
							}
						} else if (!pageNavigator.isMuted(Player.currentPage)) {
							flag = goToUpPage(false);
						}
						// Once a page change starts, the remaining swipe handling is skipped.
						if (flag) {
							downIndex = 0;
							break;
						}
					} else if (lastPage == 2) {
						if (upDeltaX > 0.0f) {
							// Allows 2 px of tolerance when deciding that the zoomed page already
							// touches the right edge.
							if (visibleRect.right >= viewWidth - 2.0f && visibleRect.right <= viewWidth + 2.0f
									&& !isLoading()) {
								goToNextPage(false);
								downIndex = 0;
								break;
							}
							// snap the zoomed page to its right edge
							Rect imgRect = getImageBounds((ImageView) view);
							pageMatrix3.postTranslate(viewWidth - imgRect.right, 0.0f);
							TranslateAnimation anim = new TranslateAnimation(imgRect.left, 0.0f, 0.0f, 0.0f);
							anim.setInterpolator(animationInterpolator);
							anim.setDuration(500L);
							view.setAnimation(anim);
							int pageTurnAnimationChild = pageAnimator.getDisplayedChild();
							pageLayouts[pageTurnAnimationChild].setAnimation(anim);
							bottomBars[pageTurnAnimationChild].setAnimation(anim);
							layersTop[pageTurnAnimationChild].setAnimation(anim);
						} else {
							if (visibleRect.left == 0.0f && Player.currentPage > 1) {
								goToPage(180, false);
								downIndex = 0;
								break;
							}
							// snap the zoomed page to its left edge
							Rect imgRect = getImageBounds((ImageView) view);
							pageMatrix3.postTranslate(-imgRect.left, 0.0f);
							TranslateAnimation anim = new TranslateAnimation(imgRect.left, 0.0f, 0.0f, 0.0f);
							anim.setInterpolator(animationInterpolator);
							anim.setDuration(500L);
							view.setAnimation(anim);
							int pageTurnAnimationChild = pageAnimator.getDisplayedChild();
							pageLayouts[pageTurnAnimationChild].setAnimation(anim);
							bottomBars[pageTurnAnimationChild].setAnimation(anim);
							layersTop[pageTurnAnimationChild].setAnimation(anim);
						}
					}
				}
			}
			// Every release ends the gesture. A remaining finger cannot continue a drag or pinch
			// until a new down event.
			downIndex = 0;
			((ImageView) view).setImageMatrix(pageMatrix3);
			notifyZoomChanged();
			// Kept so the next tap can be checked against this position for a double tap.
			dragPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (downIndex == 1 && !gestureDisabled) {
				pageMatrix3.set(pageMatrix);
				currentPoint.set(event.getX(), event.getY());
				deltaX = currentPoint.x - downPoint.x;
				deltaY = currentPoint.y - downPoint.y;
				absMoveDeltaX = Math.abs(currentPoint.x - lastMovePoint.x);
				absMoveDeltaY = Math.abs(currentPoint.y - lastMovePoint.y);
				// Movements of 0.6 px or less since the last event are ignored, which filters
				// sensor jitter without moving lastMovePoint's role.
				if (absMoveDeltaX > 0.6f || absMoveDeltaY > 0.6f) {
					if (Player.minScale == Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X)) {
						if (Player.currentPage == 1 && deltaX > 0.0f || isLoading() && deltaX < 0.0f) {
							deltaX /= 2.0f;
						}
						pageMatrix3.postTranslate(deltaX, 0.0f);
					} else {
						view.setAnimation(null);
						pageMatrix3.postTranslate(deltaX, event.getY() - downPoint.y);
					}
					totalDeltaX += Math.abs(deltaX);
					totalDeltaY += Math.abs(deltaY);
					notifyZoomChanged();
					((ImageView) view).setImageMatrix(pageMatrix3);
				}
				lastMovePoint.set(currentPoint);
				break;
			}
			if (downIndex == 2) {
				pinchDistance = pointerDistance(event);
				// Pointer distances of 10 px or less are skipped, which keeps the scale ratio from
				// collapsing toward zero.
				if (pinchDistance > 10.0) {
					pageMatrix3.set(pageMatrix);
					// Scale is relative to the distance at the second pointer's down event. For
					// example, 200 px growing to 300 px scales by 1.5 from the snapshot.
					scaleFactor = (float) (pinchDistance / flingVelocity2);
					midpoint(pinchCenter, event);
					pageMatrix3.postScale(scaleFactor, scaleFactor, pinchCenter.x, pinchCenter.y);
					notifyZoomChanged();
					((ImageView) view).setImageMatrix(pageMatrix3);
					// The list of elements to zoom is built only while it is empty, so later move
					// events in the same pinch reuse it.
					if (pendingPageIndexes.size() <= 0 && !elements.isEmpty()) {
						int cnt = 0;
						for (int i = 0; i < elements.bitmaps.length; i++) {
							if (elements.bitmaps[i].isActive()) {
								cnt++;
								if (elements.bitmaps[i].isMarked()) {
									pendingPageIndexes.add(Integer.valueOf(elements.bitmaps[i].getId()));
								}
							}
						}
						// also collect active elements that share a group with a collected one
						if (cnt != pendingPageIndexes.size()) {
							for (int i = 0; i < elements.bitmaps.length; i++) {
								if (elements.bitmaps[i].isActive()
										&& pendingPageIndexes.indexOf(Integer.valueOf(elements.bitmaps[i].getId())) == -1) {
									for (int j = 0; j < pendingPageIndexes.size(); j++) {
										int index = elements.indexOfPage((Integer) pendingPageIndexes.get(j));
										if (elements.bitmaps[i].getGroup() == elements.bitmaps[index].getGroup()) {
											pendingPageIndexes.add(Integer.valueOf(elements.bitmaps[i].getId()));
											break;
										}
									}
								}
							}
						}
					}
					// Elements whose id no longer resolves, which gives index -1, or that are null
					// or inactive are skipped.
					if (!elements.isEmpty()) {
						for (int i = 0; i < pendingPageIndexes.size(); i++) {
							int index = elements.indexOfPage((Integer) pendingPageIndexes.get(i));
							if (index != -1 && elements.bitmaps[index] != null && elements.bitmaps[index].isActive()) {
								elements.bitmaps[index].onZoom();
							}
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (downIndex == 1) {
				// Holds the starting pinch distance used as the divisor during moves.
				flingVelocity2 = pointerDistance(event);
				if (flingVelocity2 > 10.0) {
					// Snapshots the matrix so pinch scaling is applied relative to the state when
					// the second finger landed.
					pageMatrix.set(pageMatrix3);
					midpoint(pinchCenter, event);
					downIndex = 2;
					switch (downloadMode) {
					case 2:
						cancelPendingLoads();
						break;
					default:
						break;
					}
				}
			}
			break;
		default:
			break;
		}
		// Every event is reported as handled, so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void openOptionsMenu() {
		Configuration configuration = getResources().getConfiguration();
		// report a large screen layout while the menu opens on bigger screens
		if ((configuration.screenLayout & 0xf) > 3) {
			int screenLayout = configuration.screenLayout;
			configuration.screenLayout = 3;
			super.openOptionsMenu();
			configuration.screenLayout = screenLayout;
		} else {
			super.openOptionsMenu();
		}
	}
}

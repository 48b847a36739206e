/*
 * Keeps an element's stored state in step with its forward AnimatorSet. On start it moves the
 * logical position to the first end frame and reveals the view at once or after the delay. On end
 * it either chains into the reverse animation, commits the last end frame and notifies the
 * element's callback, or, after a cancellation, captures the live view properties. A set fixedSize
 * flag is cleared 50 ms after the end through ClearFlagRunnable.
 */
package com.quavaren.player.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;

final class PictureElementListener extends AnimatorListenerAdapter
{

  final AnimatedView owner;

  PictureElementListener(AnimatedView owner)
  {
    super();
    this.owner = owner;
  }

  @Override
  public final void onAnimationCancel(Animator animator)
  {
    // AnimatorSet.cancel reports cancel before end, so this flag steers the following
    // onAnimationEnd into its cancellation branch.
    owner.cancelled = true;
  }


  @Override
  public final void onAnimationEnd(Animator animator)
  {
    owner.animationState = -1;
    super.onAnimationEnd(animator);
      // Static elements skip all the bookkeeping below.
      if (!owner.isStatic) {
        owner.setLayerType(0, null);
        if (!owner.cancelled) {
          // A set target index sends the element into its reverse queue instead of committing the
          // final frame.
          if (owner.targetIndex != -1) {
                if(owner != null && owner.forwardAnim != null)
                    owner.startReverse();

          } else if(owner != null && owner.listener != null) {
            owner.setAlpha((float)owner.alpha / 100F);
            owner.refreshDrawableState();
            owner.invalidate(owner.invalidateRect);
            owner.requestLayout();
            if(owner.endFrames.size() > 0)
            {
              int i = owner.endFrames.size() - 1;
              owner.posX = ((FrameState) owner.endFrames.get(i)).x;
              owner.posY = ((FrameState) owner.endFrames.get(i)).y;
              owner.displayX = owner.posX;
              owner.displayY = owner.posY;
              owner.alpha = ((FrameState) owner.endFrames.get(i)).alpha;
              owner.finalScale = ((FrameState) owner.endFrames.get(i)).scale;
              owner.finalRotation = ((FrameState) owner.endFrames.get(i)).rotation;

              if(owner.masked) {
                float maskRatioX = Math.abs(((FrameState) owner.endFrames.get(i)).maskX * 1.0F) / owner.imageWidth;
                float maskRatioY = Math.abs(((FrameState) owner.endFrames.get(i)).maskY * 1.0F) / owner.imageHeight;
                // a mask shifted almost fully off the image hides the element
                if (maskRatioX > 0.99F || maskRatioY > 0.99F) {
                  owner.setVisibility(View.GONE);
                } else {
                  owner.offsetX = ((FrameState) owner.endFrames.get(i)).maskX;
                  owner.offsetY = ((FrameState) owner.endFrames.get(i)).maskY;
                }
              }

              if (!((FrameState) owner.endFrames.get(i)).visible)
                owner.setVisibility(View.GONE);
            }

            owner.listener.onIndexChanged(owner.getId());
          }

        } else {
          owner.setVisibility(View.INVISIBLE);
          // A cancel from cancelAnimation sets stopped, so only other cancels with a known step
          // capture state; dividing by scale turns pixels into page units, so getX 300 at scale
          // 1.5 gives posX 200.
          if (!owner.stopped && owner.currentIndex >= 0) {
            FrameState frame;
            // An index past the end frames falls back to the first start frame.
            if(owner.currentIndex >= 0 && owner.currentIndex < owner.endFrames.size())
              frame = (FrameState) owner.endFrames.get(owner.currentIndex);
            else
              frame = (FrameState) owner.startFrames.get(0);

            owner.posX = (int)(owner.getX() / owner.scale);
            owner.posY = (int)(owner.getY() / owner.scale);
            owner.displayX = owner.posX;
            owner.displayY = owner.posY;
            owner.alpha = (int)(owner.getAlpha() * 100F);
            owner.finalScale = (int)(owner.getScaleX() * 100F);
            owner.finalRotation = (int)owner.getRotation();
            if(owner.masked) {
              float maskRatioX = Math.abs(frame.maskX * 1.0F) / owner.imageWidth;
              float maskRatioY = Math.abs(frame.maskY * 1.0F) / owner.imageHeight;
              if(maskRatioX > 0.99F || maskRatioY > 0.99F) {
                owner.setVisibility(View.GONE);
              } else {
                owner.offsetX = frame.maskX;
                owner.offsetY = frame.maskY;
              }
            }

            if (!frame.visible)
              owner.setVisibility(View.GONE);
            else
              owner.setVisibility(View.VISIBLE);
          }
        }
          if (owner.fixedSize) {

            // The handler and runnable are made once and reused; removing before posting keeps one
            // pending clear.
            if (owner.clearHandler == null) {
              owner.clearHandler = new Handler();
              owner.clearRunnable = new ClearFlagRunnable(this);
            }
            owner.clearHandler.removeCallbacks(owner.clearRunnable);
            owner.clearHandler.postDelayed(owner.clearRunnable, 50L);
          }
      }
  }

  @Override
  public final void onAnimationStart(Animator animator)
  {
    owner.cancelled = false;
    boolean visible;

    // Masked images shift by the second start frame's mask offset, which is zero when fewer than
    // two frames exist.
    if(!owner.isStatic) {
      owner.posX = ((FrameState) owner.endFrames.get(0)).x;
      owner.posY = ((FrameState) owner.endFrames.get(0)).y;
      if(owner.masked) {
        owner.imageView.setX(-owner.getStartFrame(1).maskX * owner.scale);
        owner.imageView.setY(-owner.getStartFrame(1).maskY * owner.scale);
      }
      // With a delay, visibility is left untouched until ShowRunnable runs.
      if(owner.delay != 0L) {
        // show the element once the start delay has passed
        if(owner.delayHandler == null){
          owner.delayHandler = new Handler();
          owner.delayRunnable = new ShowRunnable(this);
        }
        owner.delayHandler.postDelayed(owner.delayRunnable, owner.delay);
        return;
      }
      visible = true;
    } else {
      // Static elements with a delay stay hidden here.
      visible = !(owner.delay > 0L);

    }
    if(visible)
      owner.setVisibility(View.VISIBLE);
    else
      owner.setVisibility(View.GONE);

  }
}

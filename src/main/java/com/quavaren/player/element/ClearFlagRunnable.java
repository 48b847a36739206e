/*
 * Clears the listener's element fixedSize flag so onMeasure returns to normal measuring.
 */
package com.quavaren.player.element;

final class ClearFlagRunnable implements Runnable
{

  final PictureElementListener owner;

  ClearFlagRunnable(PictureElementListener listener)
  {
    owner = listener;
  }

  @Override
  public final void run()
  {
    owner.owner.fixedSize = false;
  }
}

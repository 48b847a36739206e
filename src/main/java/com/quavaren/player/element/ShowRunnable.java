/*
 * Makes the listener's element visible when run, after the start delay passes.
 */
package com.quavaren.player.element;

final class ShowRunnable implements Runnable
{

  final PictureElementListener owner;

  ShowRunnable(PictureElementListener listener)
  {
    owner = listener;
  }

  @Override
  public final void run()
  {
    owner.owner.setVisibility(0);
  }
}

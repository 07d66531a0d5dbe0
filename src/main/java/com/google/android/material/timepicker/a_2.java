/*
 * Pre-draw listener that waits until its ClockFaceView is shown, then fits the selector inset E to
 * the view's height and passes any change to the hand's w.
 */
package com.google.android.material.timepicker;

import android.view.ViewTreeObserver;

public final class a_2 implements ViewTreeObserver.OnPreDrawListener {

  /** The {@link ClockFaceView} whose view tree should undergo the pre-draw event. */
  public final ClockFaceView n;

  public a_2(ClockFaceView n) {
    this.n = n;
  }

  @Override
  public boolean onPreDraw() {
    if (!n.isShown()) {
      return true;
    }
    // Runs once: after this removal the inset is not recomputed. Example: height 400, o 120, N 10
    // gives 200 - 120 - 10 = 70.
    n.getViewTreeObserver().removeOnPreDrawListener(this);
    int originalClockHandRadius = n.G.o;
    int newSelectorInset = n.getHeight() / 2 - originalClockHandRadius - n.N;
    if (newSelectorInset != n.E) {
      n.E = newSelectorInset;
      n.g();
      ClockHandView hand = n.G;
      hand.w = n.E;
      hand.invalidate();
    }
    return true;
  }
}

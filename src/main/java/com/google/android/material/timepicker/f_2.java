/*
 * Touch listener that feeds events to gesture detector n only while the touched view is checked,
 * and returns false otherwise.
 */
package com.google.android.material.timepicker;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

public final class f_2 implements View.OnTouchListener {

  public final GestureDetector n;

  public f_2(GestureDetector n) {
    this.n = n;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The view must implement Checkable, or this cast throws ClassCastException.
    if (((Checkable) v).isChecked()) {
      return n.onTouchEvent(event);
    }
    return false;
  }
}

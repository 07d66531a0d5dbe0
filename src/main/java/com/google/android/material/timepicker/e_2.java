/*
 * Gesture listener bound to a TimePickerView that reports every double tap as unhandled by
 * returning false.
 */
package com.google.android.material.timepicker;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class e_2 extends GestureDetector.SimpleOnGestureListener {
  public final TimePickerView a;

  public e_2(TimePickerView a) {
    this.a = a;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    return false;
  }
}

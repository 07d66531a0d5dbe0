/*
 * Accessibility delegate for the number labels of a ClockFaceView: each label is reported as a
 * clickable collection item, ordered after the previous label, and a click action is replayed on
 * the clock hand as a tap.
 */
package com.google.android.material.timepicker;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alvemex.androidapp.raltetor.R;

import j0.h_2;

public final class b_2 extends i0.a_2 {

  public final ClockFaceView d;

  public b_2(ClockFaceView d) {
    this.d = d;
  }

  @Override
  public void d(View host, h_2 info) {
    a.onInitializeAccessibilityNodeInfo(host, info.a);
    // The label's position comes from its material_value_index tag; index 0 has no predecessor, so
    // no traversal order is set for it.
    int index = (int) host.getTag(R.id.material_value_index);
    if (index > 0) {
      info.a.setTraversalAfter(d.J.get(index - 1));
    }
    info.g(h_2.b_2.a(0, 1, index, 1, host.isSelected()));
    info.a.setClickable(true);
    info.b(h_2.a_2.e);
  }

  @Override
  public boolean g(View host, int action, Bundle args) {
    if (action == AccessibilityNodeInfo.ACTION_CLICK) {
      // Forward the click to the clock hand as a touch at the centre of this view.
      long eventTime = SystemClock.uptimeMillis();
      // Down and up share one timestamp at the label's centre in parent coordinates, so the hand
      // receives a zero-length tap at that spot.
      float x = host.getX() + (host.getWidth() / 2F);
      float y = host.getY() + (host.getHeight() / 2F);
      d.G.onTouchEvent(MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0));
      d.G.onTouchEvent(MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, x, y, 0));
      return true;
    }
    return super.g(host, action, args);
  }
}

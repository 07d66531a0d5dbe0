/*
 * Constraint layout that arranges its children on a circle around the child with id circle_center,
 * with radius E read from the styled attributes. It draws a white shape drawable F as its
 * background. Adding or removing a child posts the relayout runnable D, which reruns g. g rebuilds
 * the circle constraints for every child and applies them.
 */
package com.google.android.material.timepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvemex.androidapp.raltetor.R;

import g1.e0_2;

import i0.d0_2;

import l4.g_2;
import l4.i_2;

public class c_2 extends ConstraintLayout {

  /**
   * Posted rather than run directly, so several adds or removes in one pass trigger a single
   * relayout.
   */
  public final Runnable D;

  public l4.f_2 F;
  /**
   * Circle radius in pixels, from attribute index 0 of e0_2.L; 0 when unset.
   */
  public int E;

  public c_2(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public c_2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);

    F = new l4.f_2();
    // All four corners get the same size, set through the builder before the shape model is built.
    g_2 cornerSize = new g_2(0.5f);
    i_2.a_2 shapeBuilder = new i_2.a_2(F.n.a);
    shapeBuilder.e = cornerSize;
    shapeBuilder.f = cornerSize;
    shapeBuilder.g = cornerSize;
    shapeBuilder.h = cornerSize;
    this.F.setShapeAppearanceModel(new i_2(shapeBuilder));
    F.k(ColorStateList.valueOf(Color.WHITE));
    d0_2.d_2.q(this, this.F);

    TypedArray a =
        context.obtainStyledAttributes(attrs, e0_2.L, defStyleAttr, 0);
    E = a.getDimensionPixelSize(0, 0);

    D = this::g;
    a.recycle();
  }

  @Override
  public final void onFinishInflate()
  {
   super.onFinishInflate();

    g();
  }

  @Override
  public final void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);

    // Constraints are keyed by view id, so a child without one gets a generated id before g runs.
    if (child.getId() == View.NO_ID) {
      child.setId(d0_2.e_2.a());
    }

    // getHandler is null while the view is detached; then nothing is posted and onFinishInflate's
    // own g call covers the layout. removeCallbacks first keeps at most one D queued.
    Handler h = getHandler();
    if (h != null) {
      h.removeCallbacks(D);
      h.post(D);
    }
  }

  // Places every child except the centre view and "skip" views on a circle around the
  // centre view, spaced evenly by angle.
  public final void g() {
    final int count = getChildCount();

    // Starts at 1 for the centre view, plus one per "skip" child; the remainder share 360 degrees.
    // Example: 13 children with no skip views gives 360 / 12 = 30 degrees each.
    int nonSpanCount = 1;
    for (int i = 0; i < count; ++i)
      if ("skip".equals(getChildAt(i).getTag()))
        ++nonSpanCount;

    final androidx.constraintlayout.widget.b_2 newLayout =
        new androidx.constraintlayout.widget.b_2();
    // The set is filled from this layout by b, and only the circle fields of the placed children
    // are then overwritten.
    newLayout.b(this);

    float currentAngle = 0.0f;
    for (int i = 0; i < count; ++i) {
      final View v = getChildAt(i);
      if (v.getId() == R.id.circle_center || "skip".equals(v.getTag())) {
        continue;
      }
      final int vId = v.getId();
      final int radius = E;

      final var constraint = newLayout.c;
      if (!constraint.containsKey(vId)) {
        constraint.put(vId, new androidx.constraintlayout.widget.b_2.a_2());
      }
      // w, x and y are the circle target, radius and angle, matching the placement described
      // above.
      final var item = constraint.get(vId).d;
      item.w = R.id.circle_center;
      item.x = radius;
      item.y = currentAngle;

      currentAngle += 360.0f / (count - nonSpanCount);
    }

    // a(this) applies the set to the children, after which a layout pass is requested.
    newLayout.a(this);

    setConstraintSet(null);
    requestLayout();
  }

  @Override
  public final void onViewRemoved(View child) {
    super.onViewRemoved(child);
    Handler h = getHandler();
    if (h != null) {
      h.removeCallbacks(D);
      h.post(D);
    }
  }

  /**
   * Recolours F instead of replacing the background, so the shape set in the constructor is kept.
   */
  @Override
  public final void setBackgroundColor(int color) {
    F.k(ColorStateList.valueOf(color));
  }
}

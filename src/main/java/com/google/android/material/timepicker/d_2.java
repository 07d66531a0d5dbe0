/*
 * Callback for a MaterialButtonToggleGroup that keeps a TimePickerView reference but does nothing
 * in a().
 */
package com.google.android.material.timepicker;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class d_2 implements MaterialButtonToggleGroup.d_2 {
  public final TimePickerView a;

  public d_2(TimePickerView a) {
    this.a = a;
  }

  @Override
  public void a() {
    // No action.
  }
}

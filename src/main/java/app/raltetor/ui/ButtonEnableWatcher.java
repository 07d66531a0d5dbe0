/*
 * Keeps a button enabled exactly while the watched text is non-empty, and checks again after every
 * edit.
 */
package app.raltetor.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

// =====================================================================
// ButtonEnableWatcher
// ---------------------------------------------------------------------
// EditText の内容に応じてボタンを有効化/無効化する TextWatcher。
// afterTextChanged のみ button.setEnabled(text.length() > 0) を行い
// before/on は no-op。
// =====================================================================
public final class ButtonEnableWatcher implements TextWatcher {
    /**
     * The button being switched; it is only enabled or disabled, never read.
     */
    public final Button button;

    public ButtonEnableWatcher(Button button) {
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Length counts every character, so a single space enables the button and clearing the
        // field disables it.
        boolean enable = String.valueOf(s).length() > 0;
        button.setEnabled(enable);
    }
}

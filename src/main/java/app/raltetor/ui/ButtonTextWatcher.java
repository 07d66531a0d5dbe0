/*
 * Enables the button only while the edited text has at least one character; the check runs after
 * each change has been applied.
 */
package app.raltetor.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

// =====================================================================
// ButtonTextWatcher
// ---------------------------------------------------------------------
// 入力テキストの長さが 0 より大きいときだけボタンを有効化する TextWatcher。
// beforeTextChanged / onTextChanged は no-op。
// =====================================================================
public final class ButtonTextWatcher implements TextWatcher {
    /**
     * The button whose enabled state follows the text.
     */
    public final Button button;

    public ButtonTextWatcher(Button button) {
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 未入力ならボタンは無効
        int length = String.valueOf(s).length();
        // Typing "a" gives length 1 and enables it; deleting back to an empty field gives 0 and
        // disables it again.
        button.setEnabled(length > 0);
    }
}

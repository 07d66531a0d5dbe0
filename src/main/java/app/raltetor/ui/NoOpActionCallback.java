/*
 * Implements c2.b_2 with an empty a, so every call to a is ignored.
 */
package app.raltetor.ui;

// =====================================================================
// NoOpActionCallback
// ---------------------------------------------------------------------
// c2.b_2 の何もしない実装。
// =====================================================================
public final class NoOpActionCallback implements c2.b_2 {

    @Override
    public void a(c2.a_2 e) {}
}

/*
 * Static helpers that show or hide the soft keyboard for a given text view through the system
 * input method service. Neither helper keeps state, so they can be called in any order.
 */
package cl.zensavia.cliente.validation;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class FormUtils {
    public static void showKeyboard(Context context, TextView textView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service lookup can return null, so both helpers check it and do nothing in that
        // case.
        if (imm != null) {
            imm.showSoftInput(textView, 0);
        }
    }

    public static void hideKeyboard(Context context, TextView textView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding works by the view's window token, so it has no effect unless the view is
            // attached to a window.
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
    }

}

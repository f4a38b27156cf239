/*
 * Checks that text contains only letters, accented characters, digits, spaces and a few symbols.
 */
package cl.zensavia.cliente.validation;

import android.content.Context;

import cl.zensavia.cliente.R;

public class IsJustLN extends BaseValidation {

    /**
     * The star quantifier means an empty string counts as valid.
     */
    private final static String PATTERN = "^[a-zA-ZñÑÁÉÍÓÚáéíóú0-9-# _]*$";

    private IsJustLN(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new IsJustLN(context);
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.val_not_letter);
    }

    @Override
    public boolean isValid(String text) {
        // The whole text must match, and a null text throws NullPointerException.
        return text.matches(PATTERN);
    }
}

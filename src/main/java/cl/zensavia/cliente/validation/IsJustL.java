/*
 * Checks that text contains only letters, accented vowels, ñ/Ñ and spaces.
 */
package cl.zensavia.cliente.validation;

import android.content.Context;

import cl.zensavia.cliente.R;

public class IsJustL extends BaseValidation {

    /**
     * The star lets an empty string pass; digits or punctuation make it fail.
     */
    private final static String PATTERN = "^[a-zA-ZñÑÁÉÍÓÚáéíóú ]*$";

    private IsJustL(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new IsJustL(context);
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.val_not_letter_only);
    }

    @Override
    public boolean isValid(String text) {
        // A null text throws NullPointerException here instead of returning false.
        return text.matches(PATTERN);
    }
}

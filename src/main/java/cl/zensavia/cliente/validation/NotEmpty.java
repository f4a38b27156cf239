package cl.zensavia.cliente.validation;

import android.content.Context;

import cl.zensavia.cliente.R;

/**
 * Fails only for empty text; text of spaces alone passes.
 */
public class NotEmpty extends BaseValidation {

    private NotEmpty(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new NotEmpty(context);
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.val_not_empty);
    }

    @Override
    public boolean isValid(String text) {
        return text.length() > 0;
    }
}

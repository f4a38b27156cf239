package cl.zensavia.cliente.validation;

import android.content.Context;
import android.util.Patterns;

import cl.zensavia.cliente.R;

/**
 * Accepts text that is an email address as a whole, by the platform's EMAIL_ADDRESS pattern.
 */
public class IsEmail extends BaseValidation {

    private IsEmail(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new IsEmail(context);
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.val_email);
    }

    @Override
    public boolean isValid(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}

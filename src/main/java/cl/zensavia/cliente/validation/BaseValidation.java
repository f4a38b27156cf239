/*
 * Base for validations, holding the Context that subclasses use to load their error-message
 * strings.
 */
package cl.zensavia.cliente.validation;

import android.content.Context;

abstract class BaseValidation implements Validation {
    protected Context mContext;
    protected BaseValidation(Context context) {
        mContext = context;
    }
}

package cl.zensavia.cliente.validation;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * One EditText and the validations its text must pass, in the order they were added.
 */
public class Field {
    private final EditText mEditText;
    private final List<Validation> mValidations = new ArrayList<>();

    private Field(EditText editText) {
        mEditText = editText;
    }

    public static Field using(EditText editText) {
        return new Field(editText);
    }

    public Field validate(Validation validation) {
        mValidations.add(validation);
        return this;
    }

    EditText getEditText() {
        return mEditText;
    }

    /**
     * Stops at the first validation that fails and shows its message as the field's error.
     */
    boolean isValid() {
        String text = mEditText.getText().toString();
        for (Validation validation : mValidations) {
            if (!validation.isValid(text)) {
                mEditText.setError(validation.getErrorMessage());
                return false;
            }
        }
        return true;
    }
}

package cl.zensavia.cliente.validation;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks its fields in the order they were added. Every failing field shows its error, and the
 * first one takes the focus and the keyboard.
 */
public class Form {
    private final Context mContext;
    private final List<Field> mFields = new ArrayList<>();

    public Form(Context context) {
        mContext = context;
    }

    public void addField(Field field) {
        mFields.add(field);
    }

    public boolean isValid() {
        boolean valid = true;
        for (Field field : mFields) {
            if (!field.isValid()) {
                if (valid) {
                    EditText editText = field.getEditText();
                    editText.requestFocus();
                    FormUtils.showKeyboard(mContext, editText);
                }
                valid = false;
            }
        }
        return valid;
    }
}

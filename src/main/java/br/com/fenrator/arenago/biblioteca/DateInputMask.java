/*
 * TextWatcher that rebuilds the whole field from its digits on every change: it strips all but
 * digits, keeps at most eight, pads with the rest of DDMMYYYY and inserts both slashes. atual
 * holds the last text this class wrote, so when setText fires onTextChanged again the unchanged
 * text returns at once instead of looping.
 */
package br.com.fenrator.arenago.biblioteca;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * dd/MM/yyyy mask for a date field. It attaches itself to the field: the digits typed fill the
 * placeholder DD/MM/YYYY from the left, and the cursor stays after the last digit.
 */
public class DateInputMask implements TextWatcher {

    /**
     * The first n letters are replaced by the n typed digits and the rest stay as the placeholder.
     */
    private static final String MODELO = "DDMMYYYY";

    private final EditText input;
    private String atual = "";

    public DateInputMask(EditText input) {
        this.input = input;
        this.input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String texto = s.toString();
        if (texto.equals(atual)) {
            return;
        }
        String digitos = texto.replaceAll("[^\\d]", "");
        // Erasing a "/" removes no digit: erase the digit before it instead.
        if (texto.length() < atual.length() && digitos.equals(atual.replaceAll("[^\\d]", "")) && digitos.length() > 0) {
            digitos = digitos.substring(0, digitos.length() - 1);
        }
        if (digitos.length() > 8) {
            digitos = digitos.substring(0, 8);
        }
        if (digitos.length() == 0) {
            atual = "";
        } else {
            // Example: digits 1203 give 1203YYYY, then the slash at 4 and the one at 2 give
            // 12/03/YYYY; the higher index is inserted first so the lower insert does not shift
            // it.
            StringBuilder data = new StringBuilder(digitos).append(MODELO.substring(digitos.length()));
            data.insert(4, '/').insert(2, '/');
            atual = data.toString();
        }
        if (!atual.equals(texto)) {
            input.setText(atual);
            int n = digitos.length();
            // Places the cursor after the last digit, counting each slash already passed: n=3
            // gives 4 (12/0), n=5 gives 7 (12/03/2).
            input.setSelection(n == 0 ? 0 : n + (n > 2 ? 1 : 0) + (n > 4 ? 1 : 0));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

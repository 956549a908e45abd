/*
 * Builds a TextWatcher that rewrites an EditText to fit a pattern after each edit. The digits are
 * pulled out of the text and laid into the pattern's '#' slots, with its literal characters placed
 * between them. The watcher is returned, not attached, so the caller registers it on ed. Its
 * atualizando flag stops the setText inside afterTextChanged from being formatted a second time.
 */
package br.com.fenrator.arenago.biblioteca;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditUtil {

    /**
     * Keeps the field in the shape of mask as the user types: each '#' takes one digit, any other
     * character is put in by the mask ("##:##" turns 0830 into 08:30).
     */
    public static TextWatcher mask(final EditText ed, final String mask) {
        return new TextWatcher() {

            private boolean atualizando = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) {
                    return;
                }
                // Only digits survive, so any literal the user typed is dropped and the mask puts
                // its own back.
                String digitos = s.toString().replaceAll("[^\\d]", "");
                StringBuilder saida = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Stops as soon as the digits run out, so a literal is added only when a digit
                    // follows it. With ##:## and 083 the loop gives 08:3, 08 stays 08 with no
                    // trailing colon, and digits beyond the last '#' are dropped.
                    if (i >= digitos.length()) {
                        break;
                    }
                    saida.append(m == '#' ? digitos.charAt(i++) : m);
                }
                if (!saida.toString().equals(s.toString())) {
                    atualizando = true;
                    ed.setText(saida.toString());
                    // The cursor always goes to the end, even after an edit in the middle of the
                    // field.
                    ed.setSelection(saida.length());
                    atualizando = false;
                }
            }
        };
    }
}

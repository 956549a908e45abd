package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChamadoInteracaoAssinaturaTest extends ComServidor {

    @Before
    public void dados() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        entrar();
        sincronizar();
    }

    @Test
    public void assinaturaDesenhadaESalvaEEnviada() {
        ChamadoInteracaoAssinatura tela = abrir();
        assertEquals("Assinatura do cliente", ((TextView) tela.findViewById(R.id.signature_pad_description)).getText().toString());

        assinar(tela);
        tela.findViewById(R.id.save_button).performClick();

        InteracaoMovelV3 salva = salva();
        assertEquals("1001_62.jpg", salva.getValor());
        assertEquals("Em Andamento", chamado().getSituacao());
        JsonArray enviada = servidor.aguardar("enviarInteracao", 1, 20000).get(0).get(5).getAsJsonArray();
        assertEquals("62", enviada.get(1).getAsString());
        assertEquals("13", enviada.get(2).getAsString());
        assertTrue(enviada.get(7).getAsJsonArray().size() > 0);
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        assertTrue(marcado(botao(lista, "Assinatura do cliente")));
    }

    @Test
    public void salvarSoComAssinatura() {
        ChamadoInteracaoAssinatura tela = abrir();
        assertFalse(tela.findViewById(R.id.save_button).isEnabled());

        assinar(tela);
        assertTrue(tela.findViewById(R.id.save_button).isEnabled());
        tela.findViewById(R.id.clear_button).performClick();

        assertFalse(tela.findViewById(R.id.save_button).isEnabled());
        assertFalse(tela.findViewById(R.id.clear_button).isEnabled());
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void assinar(ChamadoInteracaoAssinatura tela) {
        View pad = tela.findViewById(R.id.signature_pad);
        long inicio = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 20 * i, MotionEvent.ACTION_MOVE, 10 + 15 * i, 10 + 5 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 240, MotionEvent.ACTION_UP, 160, 60, 0));
    }

    /** ChamadoEdit, step "Encerramento", then its signature item. */
    private ChamadoInteracaoAssinatura abrir() {
        SQLiteManage db = banco();
        int id = 0;
        for (ChamadoMovelV3 c : db.consultarChamadosComAtivos()) {
            if (c.getIdChamado().equals("1001")) {
                id = c.getId();
            }
        }
        db.close();
        ChamadoEdit edit = Robolectric.buildActivity(ChamadoEdit.class, new Intent(app, ChamadoEdit.class).putExtra("id", id)).setup().get();
        botao(edit, "ENCERRAMENTO").performClick();
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        botao(lista, "Assinatura do cliente").performClick();
        return Robolectric.buildActivity(ChamadoInteracaoAssinatura.class, proxima(ChamadoInteracaoAssinatura.class)).setup().get();
    }

    private InteracaoMovelV3 salva() {
        SQLiteManage db = banco();
        try {
            return db.localizarInteracao("62", "1001");
        } finally {
            db.close();
        }
    }

    private ChamadoMovelV3 chamado() {
        SQLiteManage db = banco();
        try {
            return db.localizarChamadoPorIdChamado("1001");
        } finally {
            db.close();
        }
    }

    private static Intent proxima(Class<? extends Activity> tela) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(tela.getName())) {
                return i;
            }
        }
        throw new AssertionError("não abriu " + tela.getSimpleName());
    }

    private static Button botao(Activity tela, String texto) {
        for (View v : vistas(tela.getWindow().getDecorView())) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(texto)) {
                return (Button) v;
            }
        }
        throw new AssertionError("sem botão " + texto);
    }

    private static List<View> vistas(View v) {
        List<View> r = new ArrayList<>();
        r.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                r.addAll(vistas(((ViewGroup) v).getChildAt(i)));
            }
        }
        return r;
    }

    private static boolean marcado(Button b) {
        return b.getCompoundDrawables()[2] != null
                && shadowOf(b.getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.checkverde;
    }
}

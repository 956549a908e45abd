package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** ChamadoEdit: NA for a whole step and "Cancelar atividade". */
public class ChamadoEditNaCancelarTest extends ComServidor {

    @Before
    public void logado() {
        entrar();
    }

    @Test
    public void naDaEtapaSalvaNaMarcaEDesbloqueiaAProxima() {
        // Model 10 served with its steps in mandatory order.
        ((JsonArray) servidor.getDados().getAsJsonArray("modelos").get(0)).set(7, new JsonPrimitive(1));
        sincronizar();
        SQLiteManage db = banco();
        int[][] anteriores = {{30, 4, 20}, {31, 2, 20}, {32, 3, 20}, {33, 9, 20}, {34, 11, 20}, {35, 15, 20},
                {36, 8, 20}, {40, 7, 21}, {41, 2, 21}, {50, 1, 22}};
        for (int[] r : anteriores) {
            db.salvarInteracao(resposta(r[0], r[1], r[2], "1"), "10");
        }
        db.close();
        ChamadoEdit edit = abrir("1002");
        Button encerramento = botao(edit, "ENCERRAMENTO");
        assertFalse(encerramento.isClickable());

        Button na = (Button) edit.findViewById(2 + 200);
        na.performClick();

        assertEquals("NA", salva("50").getValor());
        assertEquals("NA", salva("51").getValor());
        db = banco();
        assertEquals(2, db.consultarInteracao("22", "1002", "").size());
        assertEquals("Em Andamento", db.localizarChamadoPorIdChamado("1002").getSituacao());
        db.close();
        assertTrue(marcado(na));
        assertFalse(na.isClickable());
        assertTrue(encerramento.isClickable());
        assertTrue(marcado(botao(abrir("1002"), "REGISTRO FOTOGRÁFICO")));
    }

    @Test
    public void cancelarAtividadeCriadaNoAparelhoApaga() {
        sincronizar();
        int id = atividadeDoAparelho();
        ChamadoEdit edit = abrirPorId(id);

        cancelar(edit, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Aberto", chamado(id).getSituacao());
        cancelar(edit, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Atividade Cancelada", ShadowToast.getTextOfLatestToast());
        assertNull(chamado(id));
        proxima(ChamadoList.class);
    }

    @Test
    public void atividadeJaEnviadaFicaCanceladaSemEnvio() {
        sincronizar();
        assertNull(shadowOf(abrir("1001")).getOptionsMenu().findItem(1));
        int id = atividadeDoAparelho();
        sincronizar();
        assertEquals("5001", chamado(id).getIdChamado());

        cancelar(abrirPorId(id), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Atividade Cancelada", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelado", chamado(id).getSituacao());
        SQLiteManage db = banco();
        for (ChamadoMovelV3 c : db.consultarChamadosComAtivos()) {
            assertFalse(c.getIdChamado().equals("5001"));
        }
        db.close();
        sincronizar();
        assertTrue(servidor.recebidos("enviarChamadosEncerrados").isEmpty());
        assertEquals("Aberto", servidor.chamado("5001").get("situacao").getAsString());
        assertEquals("Cancelado", chamado(id).getSituacao());
    }

    /** Options menu "Cancelar atividade", then the given answer to the confirmation. */
    private static void cancelar(ChamadoEdit edit, int resposta) {
        Menu menu = shadowOf(edit).getOptionsMenu();
        assertEquals("Cancelar atividade", menu.findItem(1).getTitle().toString());
        edit.onOptionsItemSelected(menu.findItem(1));
        AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja realmente cancelar esta atividade?", shadowOf(confirmacao).getTitle().toString());
        confirmacao.getButton(resposta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new activity as ChamadoList's "Abrir" saves it (model 1, GPS), not yet sent. */
    private int atividadeDoAparelho() {
        SQLiteManage db = banco();
        long id = db.consultarUltimoId("chamados") + 1;
        ChamadoMovelV3 c = new ChamadoMovelV3();
        c.setIdChamado("#" + id);
        c.setIdChamadoLocal(id);
        c.setIdContrato(100L);
        c.setNomeContrato("Contrato X");
        c.setIdModeloChamado("10");
        c.setIdTipoAtividade(1);
        c.setIdTipoChamado(1);
        c.setNomeTipoAtividade("Manutenção");
        c.setNomeTipoChamado("Corretiva");
        c.setEstacao("Portão 3");
        c.setEndereco("-8.05, -34.9");
        c.setLatitudeAtendimento("-8.05");
        c.setLongitudeAtendimento("-34.9");
        c.setSituacao("Aberto");
        c.setLido(1);
        c.setLidoSincronizado(1);
        c.setSiglaContrato("CX");
        int local = (int) db.salvarChamadoLocal(c);
        db.close();
        return local;
    }

    private InteracaoMovelV3 resposta(int idInteracao, int tipo, int idBotao, String valor) {
        InteracaoMovelV3 r = new InteracaoMovelV3();
        r.setIdChamado("1002");
        r.setIdInteracao(idInteracao);
        r.setIdTipoInteracao(tipo);
        r.setIdBotao(idBotao);
        r.setValor(valor);
        return r;
    }

    private InteracaoMovelV3 salva(String idInteracao) {
        SQLiteManage db = banco();
        try {
            return db.localizarInteracao(idInteracao, "1002");
        } finally {
            db.close();
        }
    }

    private ChamadoMovelV3 chamado(long id) {
        SQLiteManage db = banco();
        try {
            return db.localizarChamado(id);
        } finally {
            db.close();
        }
    }

    private ChamadoEdit abrir(String idChamado) {
        SQLiteManage db = banco();
        int id = -1;
        for (ChamadoMovelV3 c : db.consultarChamadosComAtivos()) {
            if (c.getIdChamado().equals(idChamado)) {
                id = c.getId();
            }
        }
        db.close();
        return abrirPorId(id);
    }

    private ChamadoEdit abrirPorId(long id) {
        return Robolectric.buildActivity(ChamadoEdit.class, new Intent(app, ChamadoEdit.class).putExtra("id", id)).setup().get();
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

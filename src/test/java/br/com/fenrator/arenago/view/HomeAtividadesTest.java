/*
 * Tests the HomeAtividades screen after login and sync. Its list shows the user's two activities
 * with id, date, types, place and contract acronym, and a tap opens AtividadeActivity and finishes
 * the home screen. The menu sync restarts the screen, and the Ponto tab leads to HomePontoEscala.
 * The floating button's dialog creates an activity that copies its types from the chosen model and
 * uploads it.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeAtividadesTest extends ComServidor {

    private HomeAtividades abrir() {
        entrar();
        sincronizar();
        return Robolectric.buildActivity(HomeAtividades.class).setup().get();
    }

    @Test
    public void listaAsAtividadesEAbreAEscolhida() {
        HomeAtividades tela = abrir();

        ListView lista = tela.findViewById(R.id.list);
        assertEquals("Minhas Atividades", tela.getTitle().toString());
        // The list has two entries, and row 1 is activity 1001; its date label begins with " - "
        // because texto returns the label exactly as set.
        assertEquals(2, lista.getAdapter().getCount());
        View linha = lista.getAdapter().getView(1, null, lista);
        assertEquals("1001", texto(linha, R.id.lblIdChamado));
        assertEquals(" - 31/12/2030 18:00", texto(linha, R.id.label));
        assertEquals("Manutenção Corretiva", texto(linha, R.id.txtLinha2));
        assertEquals("Estação A", texto(linha, R.id.txtLinha3).trim());
        assertEquals("CX", texto(linha, R.id.lblSiglaContrato));

        // Clicking a row passes the adapter's id; the intent carries the local record id, which
        // localizarChamado resolves back to 1001.
        lista.performItemClick(linha, 1, lista.getAdapter().getItemId(1));

        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(AtividadeActivity.class.getName(), aberta.getComponent().getClassName());
        SQLiteManage banco = banco();
        assertEquals("1001", banco.localizarChamado(aberta.getIntExtra("id", 0)).getIdChamado());
        banco.close();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void menuSincronizarSincroniza() {
        HomeAtividades tela = abrir();
        // Counted after abrir's sync, so the check below isolates the one extra call made by the
        // menu sync.
        int modelos = servidor.recebidos("consultarDataAtualizacaoModelo").size();

        shadowOf(tela).clickMenuItem(0);

        assertEquals("Sincronizando.", ShadowToast.getTextOfLatestToast());
        // The second verificarVersao marks the end of the menu sync, so the counts below are
        // complete.
        servidor.aguardar("verificarVersao", 2, 20000);
        assertEquals(modelos + 1, servidor.recebidos("consultarDataAtualizacaoModelo").size());
        // Two listarChamadosAlterados calls: one from abrir and one from the menu.
        assertEquals(2, servidor.recebidos("listarChamadosAlterados").size());
        assertEquals(HomeAtividades.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pontoAbreAEscala() {
        HomeAtividades tela = abrir();

        ((BottomNavigationView) tela.findViewById(R.id.nav_view_home)).setSelectedItemId(R.id.navigation_home_ponto);

        assertEquals(HomePontoEscala.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void novaAtividadeGuardaOsTiposDoModelo() {
        HomeAtividades tela = abrir();

        tela.findViewById(R.id.floatingActionButton).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup opcoes = dialogo.findViewById(R.id.radioAtividade);
        ((EditText) opcoes.getChildAt(1)).setText("Casa de bombas");
        // The radio with id 2 is model 2, whose types are read back below: type 2 Preventiva and
        // activity type 1 Manutenção.
        opcoes.findViewById(2).performClick();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(ChamadoEdit.class.getName(), aberta.getComponent().getClassName());
        SQLiteManage banco = banco();
        ChamadoMovelV3 nova = banco.localizarChamado(aberta.getLongExtra("id", 0));
        banco.close();
        assertEquals("Casa de bombas", nova.getEstacao());
        assertEquals(2, nova.getIdTipoChamado());
        assertEquals("Preventiva", nova.getNomeTipoChamado());
        assertEquals(1, nova.getIdTipoAtividade());
        assertEquals("Manutenção", nova.getNomeTipoAtividade());
        // Exactly one activity is uploaded.
        assertEquals(1, servidor.aguardar("adicionarChamados", 1, 20000).size());
    }
}

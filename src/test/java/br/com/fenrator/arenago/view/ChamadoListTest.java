/*
 * Exercises the ChamadoList screen under Robolectric against the test server inherited from
 * ComServidor. It covers the activity list with its icons and search filter, the menu sync, the
 * "Nova Atividade" dialog opened by the floating button or by a QR-code intent, the announcements
 * dialog, and observer cleanup on destroy. Most tests log in and sync first, so the list and the
 * models come from the server data. They then drive views directly and check the started intents,
 * toasts, local records read through chamado, and the requests the server recorded.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.observer.ModelosQRCodeObservado;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChamadoListTest extends ComServidor {

    /** The screen as started; its own request to ignore battery optimisations is left out. */
    private ChamadoList abrir(Intent intent) {
        ChamadoList tela = Robolectric.buildActivity(ChamadoList.class, intent).setup().get();
        // Clearing the queue means each later getNextStartedActivity returns only what the test's
        // own action started, for example ChamadoEdit after a row click.
        shadowOf(tela).clearNextStartedActivities();
        return tela;
    }

    /**
     * Login and sync happen before the screen is built, so the list shows the server's activities;
     * tests that need extras or their own setup call the Intent overload instead.
     */
    private ChamadoList abrir() {
        entrar();
        sincronizar();
        return abrir(null);
    }

    private static int icone(View linha, int id) {
        // Returns the resource id the row's drawable was created from, so a test can compare it
        // directly with an R.drawable constant.
        return shadowOf(((ImageView) linha.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The "Nova Atividade" dialog of this screen. Earlier screens, never destroyed here, stay
     * subscribed to the QR-model query and open theirs too.
     */
    private static AlertDialog dialogoNovaAtividade(Activity tela) {
        // A one-element array lets the lambda record the dialog, since a local captured by a
        // lambda must be effectively final.
        AlertDialog[] achado = new AlertDialog[1];
        esperar(() -> {
            // Dialogs shown by other activities are in this list too, so each dialog's context is
            // unwrapped until it reaches tela or stops being a ContextWrapper; only a dialog whose
            // chain ends at tela, is still showing and has this title counts.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = d.getContext();
                while (c instanceof ContextWrapper && c != tela) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (c == tela && d.isShowing() && "Nova Atividade".contentEquals(shadowOf(d).getTitle())) {
                    achado[0] = (AlertDialog) d;
                }
            }
            // Nothing stops the scan at the first match, so when several of tela's dialogs
            // qualify, the last one in the list wins.
            return achado[0] != null;
        });
        return achado[0];
    }

    /** Fills the dialog as the user would: the place, then the model (0 = none), then "Abrir". */
    private static void abrirAtividade(AlertDialog dialogo, String local, int modelo) {
        // Child 1 of the group is the place EditText; the model button is then found by view id,
        // so modelo is that RadioButton's id.
        RadioGroup opcoes = dialogo.findViewById(R.id.radioAtividade);
        ((EditText) opcoes.getChildAt(1)).setText(local);
        if (modelo != 0) {
            opcoes.findViewById(modelo).performClick();
        }
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after the click lets the handlers and any posted work, such as a
        // toast or the start of ChamadoEdit, run before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaFiltraEAbreAAtividade() {
        ChamadoList tela = abrir();
        ListView lista = tela.findViewById(R.id.list);

        // Rows are built straight from the adapter, so no layout pass is needed. Row 0 (1002)
        // carries the notification icon, and row 1 carries the calendar icon with the aberto
        // status icon.
        View emergencial = lista.getAdapter().getView(0, null, lista);
        View programada = lista.getAdapter().getView(1, null, lista);
        assertEquals("1002", ((TextView) emergencial.findViewById(R.id.lblIdChamado)).getText().toString());
        assertEquals(R.drawable.ic_baseline_notification_important_24, icone(emergencial, R.id.icon));
        assertEquals(R.drawable.ic_baseline_calendar_preventiva_24, icone(programada, R.id.icon));
        assertEquals(R.drawable.aberto, icone(programada, R.id.iconAndamento));

        // The search box is the action view of the options menu item. setQuery with submit false
        // filters as typing would, and the filter may finish later, hence the wait for the count
        // to drop to 1.
        SearchView pesquisa = (SearchView) shadowOf(tela).getOptionsMenu().findItem(R.id.action_search).getActionView();
        pesquisa.setQuery("1002", false);
        esperar(() -> lista.getAdapter().getCount() == 1);
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("1002", ((TextView) linha.findViewById(R.id.lblIdChamado)).getText().toString());

        lista.performItemClick(linha, 0, 0);
        // The row click starts ChamadoEdit with the local record id in the int extra id, which
        // chamado resolves back to server id 1002.
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(ChamadoEdit.class.getName(), aberta.getComponent().getClassName());
        assertEquals("1002", chamado(aberta.getIntExtra("id", 0)).getIdChamado());
    }

    @Test
    public void menuSincronizarSincronizaERecarrega() {
        ChamadoList tela = abrir();

        // Menu item 0 is the sync; the progress bar is visible right after the click and becomes
        // INVISIBLE when the sync ends.
        shadowOf(tela).clickMenuItem(0);

        assertEquals(View.VISIBLE, tela.findViewById(R.id.progressBar2).getVisibility());
        esperar(() -> tela.findViewById(R.id.progressBar2).getVisibility() == View.INVISIBLE);
        // Counts of 2 are one call from the sync in abrir and one from this menu sync; afterwards
        // the screen starts a new ChamadoList, which shows as the next intent.
        assertEquals(2, servidor.recebidos("consultarDataAtualizacaoModelo").size());
        assertEquals(2, servidor.recebidos("verificarVersao").size());
        assertEquals(ChamadoList.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void novaAtividadePorGpsEnviadaERenomeada() {
        ChamadoList tela = abrir();

        tela.findViewById(R.id.floatingActionButton).performClick();
        AlertDialog dialogo = dialogoNovaAtividade(tela);
        RadioGroup opcoes = dialogo.findViewById(R.id.radioAtividade);
        // The dialog has five children: index 1 is the place field, index 3 another EditText, and
        // index 4 the radio with id 2 (see novaPorQrCode).
        assertEquals(5, opcoes.getChildCount());
        ((EditText) opcoes.getChildAt(3)).setText("20122030");
        abrirAtividade(dialogo, "Poste 12", 1);

        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(ChamadoEdit.class.getName(), aberta.getComponent().getClassName());
        long id = aberta.getLongExtra("id", 0);
        ChamadoMovelV3 nova = chamado(id);
        assertEquals("Poste 12", nova.getEstacao());
        assertEquals("Manutenção", nova.getNomeTipoAtividade());
        assertEquals("Corretiva", nova.getNomeTipoChamado());
        // Waits, with a limit of 20000, for the first adicionarChamados request; element 5 holds
        // the array of activities, and its first entry is the new one, read by position below.
        JsonArray enviada = servidor.aguardar("adicionarChamados", 1, 20000).get(0).get(5).getAsJsonArray().get(0).getAsJsonArray();
        // The record goes out under a "#"-prefixed id, not a server id; the digits typed as
        // 20122030 must arrive reordered as 20301220 in field 9.
        assertEquals("#3", enviada.get(6).getAsString());
        assertEquals("Poste 12", enviada.get(8).getAsString());
        assertEquals("20301220", enviada.get(9).getAsString());
        // The server's reply renames the local record from the "#" id to 5001, and this happens
        // asynchronously, so the test waits for it.
        esperar(() -> chamado(id).getIdChamado().equals("5001"));
    }

    @Test
    public void novaAtividadeCanceladaNaTelaAbertaAoCriar() {
        ChamadoList tela = abrir();
        tela.findViewById(R.id.floatingActionButton).performClick();
        AlertDialog dialogo = dialogoNovaAtividade(tela);
        Intent aberta;
        ChamadoEdit edit;
        // The upload waits at the server until the screen has opened with the "#" id.
        synchronized (servidor) {
            abrirAtividade(dialogo, "Poste 12", 1);
            aberta = shadowOf(tela).getNextStartedActivity();
            edit = Robolectric.buildActivity(ChamadoEdit.class, aberta).setup().get();
        }
        long id = aberta.getLongExtra("id", 0);
        esperar(() -> chamado(id).getIdChamado().equals("5001"));

        // Cancelling from a screen opened with the old id must still reach the renamed record;
        // this is checked through situacao and through 5001 being absent from a newly built list.
        ChamadoEditNaCancelarTest.cancelar(edit, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Cancelado", chamado(id).getSituacao());
        // A new screen is built without another login or sync, so it lists what the local data
        // holds after the cancel.
        ListView lista = abrir(null).findViewById(R.id.list);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            assertFalse("5001".contentEquals(((TextView) linha.findViewById(R.id.lblIdChamado)).getText()));
        }
    }

    @Test
    public void novaAtividadeRecusadaSemModeloOuLocal() {
        ChamadoList tela = abrir();

        tela.findViewById(R.id.floatingActionButton).performClick();
        // Model 0 leaves every radio unclicked; the refusal toast is the same as for an empty
        // place in the second attempt.
        abrirAtividade(dialogoNovaAtividade(tela), "Poste 12", 0);
        assertEquals("Seleciona a atividade e informe a observação", ShadowToast.getTextOfLatestToast());

        tela.findViewById(R.id.floatingActionButton).performClick();
        abrirAtividade(dialogoNovaAtividade(tela), "", 1);
        assertEquals("Seleciona a atividade e informe a observação", ShadowToast.getTextOfLatestToast());

        // Neither refusal starts a screen or sends anything to the server.
        assertEquals(null, shadowOf(tela).getNextStartedActivity());
        assertTrue(servidor.recebidos("adicionarChamados").isEmpty());
    }

    /** The list as the QR screen opens it, and the activity of model 2 chosen in its dialog. */
    private ChamadoList novaPorQrCode(String idEstacao, String idAtivo) {
        // The extras mimic the QR screen, with an empty string for the id not scanned; the dialog
        // then opens on its own, without the floating button.
        ChamadoList tela = abrir(new Intent(app, ChamadoList.class).putExtra("idEstacao", idEstacao).putExtra("idAtivo", idAtivo));
        AlertDialog dialogo = dialogoNovaAtividade(tela);
        RadioGroup opcoes = dialogo.findViewById(R.id.radioAtividade);
        assertEquals(5, opcoes.getChildCount());
        // Child 4 carries view id 2, so passing 2 to abrirAtividade selects that model.
        assertEquals(2, opcoes.getChildAt(4).getId());
        abrirAtividade(dialogo, "Estação A", 2);
        return tela;
    }

    private JsonArray enviada(int pedido) {
        // pedido is zero-based: the call waits until pedido + 1 adicionarChamados requests exist,
        // then returns the activity row of request number pedido.
        return servidor.aguardar("adicionarChamados", pedido + 1, 20000).get(pedido).get(5).getAsJsonArray().get(0).getAsJsonArray();
    }

    @Test
    public void novaAtividadePorQrCodeUmaPorLocal() {
        entrar();
        sincronizar();

        // The first scan of station 40 queries models with [40,null] and uploads the new activity
        // with 40 in field 2.
        long naEstacao = shadowOf(novaPorQrCode("40", "")).getNextStartedActivity().getLongExtra("id", 0);
        assertEquals("[40,null]", servidor.recebidos("consultarModelosQrCode").get(0).get(5).toString());
        assertEquals(40, enviada(0).get(2).getAsInt());
        // A second scan of the same station creates nothing: a toast reports an open activity, and
        // the existing record is reopened under the same local id.
        ChamadoList outra = novaPorQrCode("40", "");
        assertEquals("Você já possui uma atividade aberta.", ShadowToast.getTextOfLatestToast());
        assertEquals(naEstacao, shadowOf(outra).getNextStartedActivity().getLongExtra("id", 0));

        // The same rule holds for an asset: 7 goes out in field 10. The wait for the rename to
        // 5002 makes the duplicate check match the record after it has its server id.
        long noAtivo = shadowOf(novaPorQrCode("", "7")).getNextStartedActivity().getLongExtra("id", 0);
        assertEquals("7", enviada(1).get(10).getAsString());
        esperar(() -> chamado(noAtivo).getIdChamado().equals("5002"));
        outra = novaPorQrCode("", "7");
        assertEquals("Você já possui uma atividade aberta.", ShadowToast.getTextOfLatestToast());
        assertEquals(noAtivo, shadowOf(outra).getNextStartedActivity().getLongExtra("id", 0));
        // Only two uploads in all, one per place, despite four scans.
        assertEquals(2, servidor.recebidos("adicionarChamados").size());
    }

    @Test
    public void qrCodeDeLocalDesconhecidoMostraAMensagemDoServidor() {
        entrar();
        sincronizar();

        // The expected toast text is what the server answers for station 99; it arrives after the
        // asynchronous query, hence the wait.
        abrir(new Intent(app, ChamadoList.class).putExtra("idEstacao", "99").putExtra("idAtivo", ""));

        esperar(() -> "Local não encontrado".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qrCodeComRespostaInesperadaNaoMostraOsModelosDoLocalAnterior() {
        entrar();
        sincronizar();
        // A stale model list is put in the session so the test can show the screen does not fall
        // back to it when station 41's reply is unexpected.
        sessao().edit().putString("modelosContratoEstacao", "10,100|").commit(); // from a scan at station 40
        // The server data is changed under its monitor, so the server does not read the arrays
        // mid-change; station 41 gets contract 200 and an opening model row for that contract.
        synchronized (servidor) {
            servidor.getDados().getAsJsonArray("estacoes").add(JsonParser.parseString("{\"id\": 41, \"idContrato\": 200}"));
            servidor.getDados().getAsJsonArray("modelosAbertura").add(JsonParser.parseString(
                    "[3, null, 200, \"Contrato Y\", 1, \"Manutenção\", 1, \"Corretiva\", 1, 1, 0, \"202401010000\", 1, 0, \"CY\"]"));
        }

        abrir(new Intent(app, ChamadoList.class).putExtra("idEstacao", "41").putExtra("idAtivo", ""));

        esperar(() -> ShadowToast.showedToast("Nenhum modelo de atividade habilitado para este local."));
    }

    @Test
    public void fechadaDeixaDeSerAvisadaDosModelosQrCode() {
        entrar();
        // Observers are counted before the screen exists; after a full create-to-destroy cycle the
        // count must be back to this number.
        int antes = ModelosQRCodeObservado.getInstance().countObservers();

        Robolectric.buildActivity(ChamadoList.class).setup().destroy();

        assertEquals(antes, ModelosQRCodeObservado.getInstance().countObservers());
    }

    @Test
    public void comunicadosUmPorVezLidoConfirmadoNaSincronizacao() {
        // A second announcement is added, so the dialog pages between two (ids 4 and 5).
        servidor.getDados().getAsJsonArray("comunicados").add(JsonParser.parseString(
                "{\"id\": 5, \"idUsuario\": 15, \"titulo\": \"Novo uniforme\", \"html\": \"<p>Retire na sede.</p>\"}"));
        ChamadoList tela = abrir();
        // Receipt of both ids is reported as soon as the screen opens, before either is read.
        assertEquals("[\"4\",\"5\"]", servidor.recebidos("enviarComunicadoRecebido").get(0).get(5).toString());

        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        TextView titulo = dialogo.findViewById(R.id.tvSubtitulo);
        WebView mensagem = dialogo.findViewById(R.id.webMensagem);
        assertEquals("Aviso de manutenção", titulo.getText().toString());
        // The body goes through loadDataWithBaseURL; only a fragment of the first announcement's
        // HTML is checked.
        assertTrue(shadowOf(mensagem).getLastLoadDataWithBaseURL().data.contains("<b>sábado</b>"));
        // On the first page tvContador reads 2 and the previous button is disabled; on the last
        // page the next button is disabled.
        assertEquals("2", ((TextView) dialogo.findViewById(R.id.tvContador)).getText().toString());
        assertFalse(dialogo.findViewById(R.id.btnAnterior).isEnabled());

        dialogo.findViewById(R.id.btnProximo).performClick();
        assertEquals("Novo uniforme", titulo.getText().toString());
        assertEquals("<p>Retire na sede.</p>", shadowOf(mensagem).getLastLoadDataWithBaseURL().data);
        assertFalse(dialogo.findViewById(R.id.btnProximo).isEnabled());
        Button marcar = dialogo.findViewById(R.id.btnMarcarComoLido);
        // Marking as read turns the button into Lido asynchronously and disables it, but nothing
        // is sent until the next sync.
        marcar.performClick();
        esperar(() -> "Lido".contentEquals(marcar.getText()));
        assertEquals("Comunicado marcado como lido", ShadowToast.getTextOfLatestToast());
        assertFalse(marcar.isEnabled());
        assertTrue(servidor.recebidos("enviarComunicadoLido").isEmpty());

        sincronizar();

        // That sync sends a single read entry, whose first element is announcement id 5.
        JsonArray lidos = servidor.recebidos("enviarComunicadoLido").get(0).get(5).getAsJsonArray();
        assertEquals(1, lidos.size());
        assertEquals("5", lidos.get(0).getAsJsonArray().get(0).getAsString());
    }
}

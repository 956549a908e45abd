package br.com.fenrator.arenago.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.biblioteca.ChamarWebService;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.observer.ChamadoNovoObservado;
import br.com.fenrator.arenago.view.ChamadoList;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class FirebaseServiceTest extends ComServidor {

    @Test
    public void codigos1e2ConsultamNovasEAlteradasUmaConsultaDeCadaVez() {
        entrar();
        List<Runnable> consultas = new ArrayList<>();
        // Every AsyncTask now lands in consultas instead of running, so the test decides when each
        // query runs.
        ShadowPausedAsyncTask.overrideExecutor(consultas::add);
        List<Object> avisos = new ArrayList<>();
        Observer lista = (o, resultado) -> avisos.add(resultado);
        ChamadoNovoObservado.getInstance().addObserver(lista);
        try {
            receber("codigo", "1", "titulo", "Nova atividade");
            // The second code 1 arrives while the first query is pending. The session flag
            // "consultandoChamadoNovo" = "1" keeps it from queuing a second task, so only one is
            // queued.
            receber("codigo", "1", "titulo", "Nova atividade");
            assertEquals(1, consultas.size());
            assertEquals("1", sessao().getString("consultandoChamadoNovo", ""));

            // Running the queued task fetches activities 1001 and 1002, notifies the observers
            // with true and resets the flag to "0".
            consultas.remove(0).run();
            esperar(() -> avisos.size() == 1);
            assertEquals(true, avisos.get(0));
            assertEquals("0", sessao().getString("consultandoChamadoNovo", ""));
            assertEquals(1, servidor.recebidos("listarChamadosAbertos").size());
            assertEquals("[1001, 1002]", linhas("select idChamado from chamados").toString());
            assertTrue(notificacoes().contains("Nova Atividade | 1001 - 31/12/2030 18:00"));

            // The server object is locked because its data is read from another thread while
            // requests are served.
            synchronized (servidor) {
                JsonObject alterado = servidor.chamado("1002");
                alterado.addProperty("obs", "Trocar disjuntor");
                alterado.addProperty("dataAtualizacao", "202502010800");
            }
            // Code 2 asks listarChamadosAlterados and rewrites the stored obs of 1002 from the
            // changed row.
            receber("codigo", "2", "titulo", "Atividade alterada");
            consultas.remove(0).run();
            esperar(() -> avisos.size() == 2);
            assertEquals(1, servidor.recebidos("listarChamadosAlterados").size());
            assertEquals("[Trocar disjuntor]", linhas("select obs from chamados where idChamado = '1002'").toString());
            assertTrue(notificacoes().contains("Atividade atualizada | 1002 - 31/12/2030 18:00"));
        } finally {
            // ChamadoNovoObservado is a shared instance and the executor override is static, so
            // both are undone here; otherwise later tests would inherit them.
            ChamadoNovoObservado.getInstance().deleteObserver(lista);
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void codigo8SoNotificaE3NotificaESincroniza() throws Exception {
        entrar();

        // Code 8 starts no sync thread and posts exactly one notification, whose tap opens
        // ChamadoList.
        receber("codigo", "8", "titulo", "Reunião", "mensagem", "Amanhã às 8h");
        assertFalse(sincronizando());
        assertEquals(List.of("Reunião | Amanhã às 8h"), notificacoes());
        unicaNotificacao().contentIntent.send();
        assertEquals(ChamadoList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        receber("codigo", "3", "titulo", "Atenção", "mensagem", "Novas atividades");
        // The argument is a total count of syncs, not a delta.
        esperarSincronizacoes(1);
        assertTrue(notificacoes().contains("Atenção | Novas atividades"));
        assertEquals(1, servidor.recebidos("listarChamadosAbertos").size());
    }

    @Test
    public void codigo4SincronizaSemModelosE5ForcaOsModelos() throws Exception {
        entrar();
        sincronizar();

        receber("codigo", "4", "titulo", "Sincronizar");
        // Count 2 includes the earlier sincronizar; code 4 syncs without asking for model dates
        // again, so that request stays at 1.
        esperarSincronizacoes(2);
        assertEquals(1, servidor.recebidos("consultarDataAtualizacaoModelo").size());

        receber("codigo", "5", "titulo", "Sincronizar tudo");
        // Code 5 forces the model check, raising it to 2.
        esperarSincronizacoes(3);
        assertEquals(2, servidor.recebidos("consultarDataAtualizacaoModelo").size());
    }

    @Test
    public void mensagemSemTituloTambemSincroniza() throws Exception {
        entrar();

        // An unknown code without a title still falls through to a full sync.
        receber("codigo", "0");

        esperarSincronizacoes(1);
        assertEquals(1, servidor.recebidos("listarChamadosAbertos").size());
    }

    @Test
    public void mensagemSemCodigoTambemSincroniza() throws Exception {
        entrar();

        receber("mensagem", "Só aviso");

        esperarSincronizacoes(1);
        assertEquals(1, servidor.recebidos("listarChamadosAbertos").size());
    }

    @Test
    public void codigo9MostraNoCanalUmAvisoQueAbreOLink() {
        entrar();

        // Code 9 carries a link. The notification goes on the app's channel, and its intent is
        // ACTION_VIEW with that link as data.
        receber("codigo", "9", "titulo", "Manual", "mensagem", "Veja o manual", "link", "https://www.example.com/manual.pdf");

        Notification aviso = unicaNotificacao();
        assertEquals("Atividades_ArenaGO", aviso.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Atividades_ArenaGO"));
        Intent abrir = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, abrir.getAction());
        assertEquals(Uri.parse("https://www.example.com/manual.pdf"), abrir.getData());
    }

    @Test
    public void codigo12ReenviaTodasAsRespostas() {
        entrar();
        sincronizar();
        // responder returns the local id of the answer; marking it synced leaves one synced and
        // one pending answer.
        long enviada = responder("1001", 30, 4, 20, "1");
        responder("1001", 31, 2, 20, "42");
        SQLiteManage banco = banco();
        banco.sincronizarInteracao(String.valueOf(enviada), "1001");
        banco.close();

        receber("codigo", "12", "titulo", "Reenviar");

        assertTrue(notificacoes().contains("Enviando Interações | Aguarde..."));
        // Code 12 sends both answers in one enviarTodasInteracoes, whatever their flag; element 5
        // of the request is the payload, and aguardar waits for one such request with a 20000
        // limit.
        JsonArray todas = servidor.aguardar("enviarTodasInteracoes", 1, 20000).get(0).get(5).getAsJsonArray();
        assertEquals(2, todas.size());
        // Both rows end up synced after the resend completes on another thread, hence the polling.
        esperar(() -> linhas("select sincronizada from interacao").toString().equals("[1, 1]"));
    }

    @Test
    public void codigo13ApagaARespostaPendenteMaisAntiga() {
        entrar();
        sincronizar();
        // Answer 30 is synced while 31 and 32 are pending, so the oldest pending answer is 31.
        long enviada = responder("1001", 30, 4, 20, "1");
        responder("1001", 31, 2, 20, "42");
        responder("1001", 32, 3, 20, "Sem ruído");
        SQLiteManage banco = banco();
        banco.sincronizarInteracao(String.valueOf(enviada), "1001");
        banco.close();

        receber("codigo", "13", "titulo", "Apagar");

        assertTrue(notificacoes().contains("Deletando Interação | Aguarde..."));
        esperar(() -> linhas("select idInteracao from interacao").size() == 2);
        // Only 31 is removed: the synced 30 and the newer 32 remain.
        assertEquals("[30, 32]", linhas("select idInteracao from interacao").toString());
    }

    @Test
    public void codigo14EnviaAsLinhasDaTabelaPedida() {
        entrar();
        SQLiteManage banco = banco();
        banco.salvarRastreamento("fused", "5.0", "10.0", "0.0", "0.0", "-8.05", "-34.9", "202501150700");
        banco.close();

        // tbl names the table and lmt the row limit. The rows come back as an enviarLog whose
        // origem is "ListarItensTabela rastreamento" and whose text lists field: value pairs.
        receber("codigo", "14", "titulo", "Diagnóstico", "tbl", "rastreamento", "lmt", "1");

        esperar(() -> logDe("ListarItensTabela rastreamento") != null);
        assertTrue(logDe("ListarItensTabela rastreamento").contains("provedor: fused"));
        assertTrue(logDe("ListarItensTabela rastreamento").contains("latitude: -8.05"));
    }

    @Test
    public void novoTokenVaiNoStatusDoAparelho() {
        // The token is handed over before entrar, so it must outlive the login until the status is
        // sent.
        Robolectric.buildService(FirebaseService.class).create().get().onNewToken("token-novo");
        entrar();
        // A sticky battery broadcast is needed, otherwise no device status is sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));

        sincronizar();

        // Element 5 of the status payload holds the token.
        assertEquals("token-novo", servidor.recebidos("enviarDadosDispositivo").get(0).get(5).getAsJsonArray().get(5).getAsString());
    }

    // ------------------------------------------------------------------------------------------

    /** A push message as the platform builds it, handed to the app's messaging service. */
    private void receber(String... dados) {
        // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        RemoteMessage.Builder mensagem = new RemoteMessage.Builder("x@fcm");
        for (int i = 0; i < dados.length; i += 2) {
            mensagem.addData(dados[i], dados[i + 1]);
        }
        // A fresh service is created for every message, so no handler state carries over between
        // calls.
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(mensagem.build());
    }

    /** erro of the enviarLog [[data, erro, origem]] the server received from origem, or null. */
    private String logDe(String origem) {
        for (JsonArray pedido : servidor.recebidos("enviarLog")) {
            // Only the first entry of each payload is checked, and entries in a flat shape are
            // skipped.
            JsonElement log = pedido.get(5).getAsJsonArray().get(0);
            if (log.isJsonArray() && origem.equals(log.getAsJsonArray().get(2).getAsString())) {
                return log.getAsJsonArray().get(1).getAsString();
            }
        }
        return null;
    }

    private static boolean sincronizando() {
        // A sync counts as running while any live thread is a ChamarWebService.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ChamarWebService && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private Notification unicaNotificacao() {
        List<Notification> todas = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Fails unless exactly one notification was posted.
        assertEquals(1, todas.size());
        return todas.get(0);
    }
}

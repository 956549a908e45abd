package br.com.fenrator.arenago.servico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.view.MainActivity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;

public class ArenaServiceTest extends ComServidor {

    @Test
    public void primeiraSincronizacaoBaixaModelosAtividadesEComunicados() {
        entrar();
        // Level 85 of scale 100 becomes "0.85" in element 2 of the status.
        bateria();
        // The status is sent only with both a messaging token in the session and a battery
        // broadcast; semBateriaOStatusDoAparelhoViraLog drops the battery.
        sessao().edit().putString("chaveFirebase", "token-1").commit();

        sincronizar();

        assertEquals("[10]", linhas("select id from MOD_MODELO").toString());
        assertEquals("[1, 2]", linhas("select id from MOD_MODELOABERTURA").toString());
        assertEquals("[5]", linhas("select id from TAB_Tabela").toString());
        assertEquals("[501, 502, 503]", linhas("select id from TAB_itemTabela").toString());
        assertEquals("[70, 71]", linhas("select idTipoMaterial from tipoMaterial").toString());
        assertEquals("[80, 81]", linhas("select id from tipoMaterialContrato").toString());
        assertEquals("[90, 91, 92, 93]", linhas("select idMaterial from material").toString());
        assertEquals("[1001|Aberto, 1002|Aberto]", linhas("select idChamado, situacao from chamados").toString());
        // Activity 1001 has two assets, 7 and 8; the per-asset closing test relies on them.
        assertEquals("[1001|7, 1001|8]", linhas("select idChamado, idAtivoEstacao from ativochamado").toString());
        assertEquals(Arrays.asList("Nova Atividade | 1001 - 31/12/2030 18:00", "Nova Atividade | 1002 - 31/12/2030 18:00"),
                notificacoes());
        // Notice 4 is marked servidorRecebido and acknowledged with ["4"].
        assertEquals("[4|1]", linhas("select id, servidorRecebido from TAB_Comunicado").toString());
        assertEquals("[\"4\"]", servidor.recebidos("enviarComunicadoRecebido").get(0).get(5).toString());
        JsonArray dispositivo = servidor.recebidos("enviarDadosDispositivo").get(0).get(5).getAsJsonArray();
        assertEquals(18, dispositivo.size());
        assertEquals("0.85", dispositivo.get(2).getAsString());
        Intent selo = ultimoBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
        // The badge count equals the two open activities and names MainActivity as its class.
        assertEquals(2, selo.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), selo.getStringExtra("badge_count_class_name"));
        assertEquals(1, servidor.recebidos("verificarVersao").size());
    }

    @Test
    public void sincronizacaoEnviaAsAtividadesMexidasNoAparelho() {
        entrar();
        // The copy is on the server before the first sync, so 1010 exists locally and can be
        // closed.
        chamadoNoServidor("1010", "Aberto");
        sincronizar();
        atividadeDoAparelho("Poste 3", "7");
        atividadeDoAparelho("Poste 4", null);
        SQLiteManage banco = banco();
        // One change of each kind (departure, in progress, closed), so each upload command carries
        // a known activity.
        banco.atualizarChamadoParaEmDeslocamento("1001", "202501150700", 0, "-8.06", "-34.91");
        banco.alerarParaEmAndamento(idLocal("1002"), "-8.05", "-34.9");
        banco.encerrarChamado("1010", "-8.07", "-34.92", "Encerrado");
        banco.close();

        sincronizar();

        // Slot 8 of an adicionarChamados row is the station; slot 10 is the asset id, an empty
        // string when none was given.
        assertEquals("7", enviado("adicionarChamados", 8, "Poste 3").get(10).getAsString());
        assertEquals("", enviado("adicionarChamados", 8, "Poste 4").get(10).getAsString());
        // After the upload no row keeps an idChamado starting with '#', so the local ids were
        // replaced by server ones.
        assertEquals("[]", linhas("select id from chamados where idChamado like '#%'").toString());
        // The asset link moves with the device-created activity to its new id.
        assertEquals("[Poste 3|7]", linhas("select c.estacao, a.idAtivoEstacao from chamados c join ativochamado a on a.idChamado = c.idChamado where c.idChamadoLocal > 0").toString());
        assertEquals("Encerrado", enviado("enviarChamadosEncerrados", 0, "1010").get(5).getAsString());
        // A closed activity is sent with its state in slot 5 and then deleted locally.
        assertEquals("[]", linhas("select id from chamados where idChamado = '1010'").toString());
        assertEquals("-8.05", enviado("enviarChamadosEmAndamento", 0, "1002").get(5).getAsString());
        // In-progress and departure uploads set their own synced flags instead of deleting the
        // row.
        assertEquals("[1]", linhas("select andamentoSincronizado from chamados where idChamado = '1002'").toString());
        assertEquals("202501150700", enviado("enviarChamadosEmDeslocamento", 0, "1001").get(1).getAsString());
        assertEquals("[1]", linhas("select deslocamentoSincronizado from chamados where idChamado = '1001'").toString());
    }

    @Test
    public void sincronizacaoEnviaRespostasMateriaisRastrosHoraEComunicadosLidos() {
        TimeZone fuso = TimeZone.getDefault();
        try {
            // The first writes happen in Recife time and the second sync in Tokyo time, so a zone
            // change is recorded between the syncs.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Recife"));
            entrar();
            sincronizar();
            responder("1002", 30, 4, 20, "1");
            SQLiteManage banco = banco();
            banco.salvarMaterialChamado("1002", "90", 0, "3", "3 m Cabo flexível 2,5 mm", "");
            banco.salvarRastreamento("fused", "5.0", "10.0", "0.0", "0.0", "-8.05", "-34.9", "202501150700");
            banco.marcarComunicadoLido(4);
            banco.close();
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));

            sincronizar();
        } finally {
            TimeZone.setDefault(fuso);
        }

        JsonArray resposta = servidor.recebidos("enviarInteracao").get(0).get(5).getAsJsonArray();
        // Only the first four fields are compared (activity, question, third field, value), so the
        // rest of the row may change freely.
        assertEquals("[\"1002\",30,4,\"1\"]", slice(resposta, 4));
        assertEquals("[1]", linhas("select sincronizada from interacao").toString());
        assertEquals("[\"1002\",\"90\",\"0\",\"3\"]", slice(servidor.recebidos("enviarMaterialChamado").get(0).get(5).getAsJsonArray(), 4));
        assertEquals("[1]", linhas("select sincronizada from materialChamado").toString());
        // Track rows are deleted once sent rather than flagged.
        assertEquals("[\"-8.05\",\"-34.9\",\"fused\",\"5.0\"]", slice(servidor.recebidos("enviarRastreamentos").get(0).get(5).getAsJsonArray().get(0).getAsJsonArray(), 4));
        assertEquals("[]", linhas("select id from rastreamento").toString());
        JsonArray hora = servidor.recebidos("enviarAlteracoesData").get(0).get(5).getAsJsonArray().get(0).getAsJsonArray();
        // Slots 1 and 3 carry the two zone offsets: Recife at -3 hours and Tokyo at +9.
        assertEquals("-3", hora.get(1).getAsString());
        assertEquals("9", hora.get(3).getAsString());
        assertEquals("[]", linhas("select id from data").toString());
        assertEquals("4", servidor.recebidos("enviarComunicadoLido").get(0).get(5).getAsJsonArray().get(0).getAsJsonArray().get(0).getAsString());
        assertEquals("[1]", linhas("select servidorLido from TAB_Comunicado").toString());
    }

    @Test
    public void sincronizacaoAplicaMudancasDoServidor() {
        entrar();
        sincronizar();
        synchronized (servidor) {
            // The server closes 1002 and edits 1001, all under the lock, before the next sync
            // reads them.
            servidor.chamado("1002").addProperty("situacao", "Encerrado");
            JsonObject alterado = servidor.chamado("1001");
            alterado.addProperty("obs", "Trocar rolamento");
            alterado.addProperty("prazo", "203101011200");
            alterado.addProperty("dataAtualizacao", "202502010800");
            // The asset list is replaced, so asset 7 must disappear and 9 appear locally.
            alterado.add("ativosChamado", JsonParser.parseString("[[\"8\",\"Bomba 8\"],[\"9\",\"Bomba 9\"]]"));
            JsonObject emAndamento = chamadoNoServidor("1011", "Em Andamento");
            // An activity that arrives in progress brings its answers, which are stored as already
            // synced.
            emAndamento.add("interacoes", JsonParser.parseString("[[30,4,20,\"1\",\"0\"]]"));
        }

        sincronizar();

        // 1002 is gone because the server closed it; 1011 keeps the copied obs.
        assertEquals("[1001|Trocar rolamento, 1011|Disjuntor desarmando]", linhas("select idChamado, obs from chamados").toString());
        assertEquals("[1001|8, 1001|9]", linhas("select idChamado, idAtivoEstacao from ativochamado where idChamado = '1001'").toString());
        assertEquals("[1011|30|1|1]", linhas("select idChamado, idInteracao, valor, sincronizada from interacao").toString());
        // The notice shows the new prazo, not the old one.
        assertTrue(notificacoes().contains("Atividade atualizada | 1001 - 01/01/2031 12:00"));
        assertTrue(notificacoes().contains("Nova Atividade | 1011 - 31/12/2030 18:00"));
    }

    @Test
    public void materialETipoInativadosComNumeroDecimalSaem() {
        entrar();
        sincronizar();
        synchronized (servidor) {
            // The fourth material (93) and the second type (71) are switched off with a later
            // update date, so the next sync picks them up.
            JsonArray material = servidor.getDados().getAsJsonArray("materiais").get(3).getAsJsonArray();
            material.set(3, new JsonPrimitive(0));
            material.set(4, new JsonPrimitive("202502010800"));
            JsonArray tipo = servidor.getDados().getAsJsonArray("tiposMaterial").get(1).getAsJsonArray();
            tipo.set(5, new JsonPrimitive(0));
            tipo.set(6, new JsonPrimitive("202502010800"));
        }

        sincronizar();

        assertEquals("[90, 91, 92]", linhas("select idMaterial from material order by idMaterial").toString());
        assertEquals("[70]", linhas("select idTipoMaterial from tipoMaterial").toString());
    }

    @Test
    public void modelosRecusadosParamACadeiaMasNaoOsPassosFinais() {
        entrar();
        // A wrong key makes the server refuse the models. Later catalogs and activities are
        // skipped, but notices and the version check still run, and dataUltimaComunicacao stays
        // empty.
        sessao().edit().putString("chave", "errada").commit();

        sincronizar();

        assertEquals(1, servidor.recebidos("consultarDataAtualizacaoModelo").size());
        assertEquals(0, servidor.recebidos("consultarDataAtualizacaoTipoMaterial").size());
        assertEquals(0, servidor.recebidos("listarChamadosAbertos").size());
        assertEquals(1, servidor.recebidos("verificarComunicado").size());
        assertEquals(1, servidor.recebidos("verificarVersao").size());
        assertEquals("", sessao().getString("dataUltimaComunicacao", ""));
    }

    @Test
    public void semRedeNaoSincroniza() {
        entrar();
        // With no active network the sync sends nothing, not even the version check.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        sincronizar();

        assertEquals(0, servidor.recebidos("consultarDataAtualizacaoModelo").size());
        assertEquals(0, servidor.recebidos("verificarVersao").size());
    }

    @Test
    public void semBateriaOStatusDoAparelhoViraLog() {
        entrar();
        sessao().edit().putString("chaveFirebase", "token-1").commit();

        sincronizar();

        assertEquals(0, servidor.recebidos("enviarDadosDispositivo").size());
        // The missing battery is reported as an enviarLog with this origem instead of a status.
        assertTrue(origensDosLogs().contains("ArenaService.enviarDadosDispositivo"));
    }

    @Test
    public void localizacaoFicaNaSessaoEGeraUmRastroACada8Minutos() throws Exception {
        entrar();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The old track is 9 minutes back, so the next fix is past the 8-minute gap and records
        // one row.
        String ha9min = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() - 9 * 60000));
        SQLiteManage banco = banco();
        banco.salvarRastreamentoTeste("gps", "4.0", "0.0", "0.0", "0.0", "-8.00", "-34.80", ha9min);
        banco.close();
        // The chain a sync starts: connect, then ask for one fix (onConnected never runs here).
        ArenaService servico = new ArenaService(app);
        servico.callConnection(app);
        servico.pegarLocalizacao(app);
        try {
            // One minute earlier absorbs a minute boundary between this line and the delivery.
            String antes = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() - 60000));
            entregarLocalizacao(servico, -8.06, -34.91);
            assertEquals("-8.06", sessao().getString("latitude", ""));
            assertEquals("-34.91", sessao().getString("longitude", ""));
            String data = sessao().getString("dataLocalizacao", "");
            assertTrue(data.compareTo(antes) >= 0);

            // The second fix updates the session but adds no track, since it falls inside 8
            // minutes of the last one.
            entregarLocalizacao(servico, -8.07, -34.92);
            assertEquals("-8.07", sessao().getString("latitude", ""));
        } finally {
            // The fix lives in static fields; a fix at 0,0 lets later syncs fall back to the session.
            entregarLocalizacao(servico, 0, 0);
        }
        // Only the old row and the first fix are stored; the 0,0 fix in finally adds none either.
        assertEquals("[-8.00|gps, -8.06|fused]", linhas("select latitude, provedor from rastreamento").toString());
    }

    @Test
    public void dadosFuncionaisDoServidorFicamGravados() throws Exception {
        entrar();

        // The call returns true, and the server's answer is stored as one TAB_DadosFuncionais row.
        assertTrue(new ArenaService(app).verificarDadosFuncionais("15", "c0ffee15", "-8.05", "-34.9", app, true));

        assertEquals("[1|0|America/Recife|Fulano de Tal|M-015|202501010000]", linhas("select habilitadoAtividades, "
                + "habilitadoFuncaoPonto, timeZone, nomeColaborador, matricula, dataAtualizacao from TAB_DadosFuncionais").toString());
    }

    @Test
    public void avisoDeNovosChamadosPeloServicoCriadoComOContexto() {
        // Two empty activities are enough: the title counts the list and uses the app's channel.
        new ArenaService(app).gerarNotificacao(Arrays.asList(new ChamadoMovelV3(), new ChamadoMovelV3()));

        Notification aviso = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("2 Novos Chamados", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Atividades_ArenaGO", aviso.getChannelId());
    }

    // ------------------------------------------------------------------------------------------

    /**
     * What Play services does with a fix: hand it to the LocationCallback that pegarLocalizacao
     * registers (an anonymous class of ArenaService, found among its numbered inner classes).
     */
    private static void entregarLocalizacao(ArenaService servico, double latitude, double longitude) throws Exception {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        // Tries ArenaService$1, $2 and so on until one extends LocationCallback. If none does,
        // Class.forName ends the loop with ClassNotFoundException.
        for (int i = 1; ; i++) {
            Class<?> anonima = Class.forName(ArenaService.class.getName() + "$" + i);
            if (LocationCallback.class.isAssignableFrom(anonima)) {
                // An anonymous inner class takes the outer instance as its constructor argument,
                // so the callback acts on servico.
                LocationCallback callback = (LocationCallback) anonima.getDeclaredConstructor(ArenaService.class).newInstance(servico);
                callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                return;
            }
        }
    }

    private void bateria() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 85).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** A copy of chamado 1002 under another id and state, for user 15. */
    private JsonObject chamadoNoServidor(String idChamado, String situacao) {
        synchronized (servidor) {
            // deepCopy keeps later edits to the copy away from 1002.
            JsonObject c = servidor.chamado("1002").deepCopy();
            c.addProperty("idChamado", idChamado);
            c.addProperty("situacao", situacao);
            servidor.getDados().getAsJsonArray("chamados").add(c);
            return c;
        }
    }

    /** The row, among those the server received in the last such command, whose slot holds valor. */
    private JsonArray enviado(String comando, int slot, String valor) {
        List<JsonArray> pedidos = servidor.recebidos(comando);
        // Only the latest request of the command is searched. If none was received, get(-1) throws
        // IndexOutOfBoundsException.
        for (JsonElement e : pedidos.get(pedidos.size() - 1).get(5).getAsJsonArray()) {
            if (e.isJsonArray() && valor.equals(e.getAsJsonArray().get(slot).getAsString())) {
                return e.getAsJsonArray();
            }
        }
        // No matching row fails the test with the command and value named.
        throw new AssertionError(comando + " sem " + valor);
    }

    private static String slice(JsonArray a, int n) {
        JsonArray r = new JsonArray();
        // Copies the first n elements; a shorter array throws.
        for (int i = 0; i < n; i++) {
            r.add(a.get(i));
        }
        return r.toString();
    }

    /** origem of every enviarLog received in the nested shape [[data, erro, origem]]. */
    private List<String> origensDosLogs() {
        List<String> r = new ArrayList<>();
        for (JsonArray pedido : servidor.recebidos("enviarLog")) {
            JsonElement log = pedido.get(5).getAsJsonArray().get(0);
            // Flat-shaped log entries are skipped, as in FirebaseServiceTest.logDe.
            if (log.isJsonArray()) {
                r.add(log.getAsJsonArray().get(2).getAsString());
            }
        }
        return r;
    }

    private Intent ultimoBroadcast(String acao) {
        Intent ultimo = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps the last match, so a later broadcast of the same action overrides an earlier
            // one; none gives null.
            if (acao.equals(i.getAction())) {
                ultimo = i;
            }
        }
        return ultimo;
    }
}

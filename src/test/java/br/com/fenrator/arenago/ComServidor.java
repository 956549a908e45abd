/*
 * Gives each Robolectric test a fresh ServidorArena, an app pointed at it, and helpers to set up
 * data, drive screens and read results. Before each test a new server starts and the NTP setting
 * and tokenURL are pointed at it; after each test it is stopped. Subclasses call entrar for a
 * signed-in session and sincronizar to pull data, then use the screen helpers, which walk the view
 * tree, and the time helpers, which read the network time through TrueTime. Every database helper
 * opens and closes its own connection.
 */
package br.com.fenrator.arenago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import br.com.fenrator.arenago.biblioteca.ChamarWebService;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.servico.ArenaService;
import br.com.fenrator.arenago.view.ChamadoEdit;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.instacart.library.truetime.TrueTimeRx;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import servidor.ServidorArena;

/**
 * Base of the tests that talk to the stand-in server: a fresh server per test, the device's NTP
 * setting pointed at it, and the session a login of the demo user leaves. Below, the helpers the
 * tests share: data, screens, notifications, camera and time clock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ComServidor {

    protected ServidorArena servidor;
    protected Application app;

    @Before
    public void iniciarServidor() {
        app = RuntimeEnvironment.getApplication();
        servidor = ServidorArena.iniciar();
        // Points the global ntp_server setting at the server's NTP port on localhost;
        // semHoraDaRede later points it at a silent port instead.
        Settings.Global.putString(app.getContentResolver(), "ntp_server", "localhost:" + servidor.getPortaNtp());
        // This is the key MainActivity stores the company code under, so ArenaService addresses
        // this server; no user is in the session until entrar.
        sessao().edit().putString("tokenURL", servidor.getCodigoEmpresa()).commit();
    }

    @After
    public void pararServidor() {
        // Each test stops its own server, so none outlives its test.
        servidor.parar();
    }

    protected SharedPreferences sessao() {
        // Mode 0 is MODE_PRIVATE, and "sessao" is the same file the activities use.
        return app.getSharedPreferences("sessao", 0);
    }

    /** The session a login of the demo user "tecnico" leaves. */
    protected void entrar() {
        // These are the four keys MainActivity.entrar writes, plus the latitude and longitude that
        // PontoFoto reads for a punch.
        sessao().edit().putString("idUsuario", "15").putString("chave", "c0ffee15")
                .putString("username", "Fulano de Tal").putString("patrimonio", "PAT-001")
                .putString("latitude", "-8.05").putString("longitude", "-34.9").commit();
    }

    /** A whole synchronisation, as ChamarWebService runs it. */
    protected void sincronizar() {
        new ArenaService(app).sincronizar(app, true);
    }

    /** Waits for the n-th sync's last command, then joins every sync thread still running. */
    protected void esperarSincronizacoes(int n) throws InterruptedException {
        // Waits up to 30 s for the server to have received "verificarVersao" n times, then gives
        // each live ChamarWebService thread up to 60 s to end.
        servidor.aguardar("verificarVersao", n, 30000);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ChamarWebService) {
                t.join(60000);
            }
        }
        // Requires exactly n, so a further sync that reached the server meanwhile fails the test;
        // for example, n 2 with three received fails.
        assertEquals(n, servidor.recebidos("verificarVersao").size());
    }

    protected SQLiteManage banco() {
        // The caller owns the open connection and must close it.
        return new SQLiteManage(app).open();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void esperar(BooleanSupplier condicao) {
        // Gives up after 20 s. Each pass runs what is queued on the main looper, then sleeps 20 ms
        // so background threads can post more.
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condição não atingida a tempo");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    // ---- Local data ---------------------------------------------------------------------------

    /** The rows the query gives in the app's database, each row's columns joined by "|". */
    protected List<String> linhas(String sql, String... args) {
        // Opens the app's database file directly, apart from SQLiteManage, and closes it after the
        // query.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("fenratorChamados").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        List<String> r = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString gives null for a NULL column, which appears as "null"; for
                    // example, columns 5, "a" and NULL give "5|a|null".
                    s.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                r.add(s.toString());
            }
        } finally {
            db.close();
        }
        return r;
    }

    /** The local row id of an open chamado, as ChamadoList hands it on in the extra "id". */
    protected int idLocal(String idChamado) {
        SQLiteManage db = banco();
        try {
            // Only chamados that consultarChamadosComAtivos lists can be found; any other fails
            // the test.
            for (ChamadoMovelV3 c : db.consultarChamadosComAtivos()) {
                if (c.getIdChamado().equals(idChamado)) {
                    return c.getId();
                }
            }
        } finally {
            db.close();
        }
        throw new AssertionError("chamado " + idChamado + " não está na lista");
    }

    /** The chamado with this server id, or null. */
    protected ChamadoMovelV3 chamado(String idChamado) {
        SQLiteManage db = banco();
        try {
            // The connection is closed even when the lookup throws.
            return db.localizarChamadoPorIdChamado(idChamado);
        } finally {
            db.close();
        }
    }

    /** The chamado in this local row, or null. */
    protected ChamadoMovelV3 chamado(long id) {
        SQLiteManage db = banco();
        try {
            return db.localizarChamado(id);
        } finally {
            db.close();
        }
    }

    /** The saved answer to the interaction in the chamado (its valor is null when there is none). */
    protected InteracaoMovelV3 salva(String idChamado, String idInteracao) {
        SQLiteManage db = banco();
        try {
            // localizarInteracao takes the interaction first and the chamado second, the reverse
            // of this method's parameters.
            return db.localizarInteracao(idInteracao, idChamado);
        } finally {
            db.close();
        }
    }

    /** An answer to the interaction of step idBotao (idAtivo 0: no asset), as salvarInteracao takes it. */
    protected static InteracaoMovelV3 resposta(String idChamado, int idInteracao, int tipo, int idBotao,
            int idAtivo, String valor) {
        // Fields not set here keep InteracaoMovelV3's defaults.
        InteracaoMovelV3 r = new InteracaoMovelV3();
        r.setIdChamado(idChamado);
        r.setIdInteracao(idInteracao);
        r.setIdTipoInteracao(tipo);
        r.setIdBotao(idBotao);
        r.setIdAtivoEstacao(idAtivo);
        r.setValor(valor);
        return r;
    }

    /** An answer saved as ChamadoInteracaoPergunta saves it (model 10); returns its row id. */
    protected long responder(String idChamado, int idInteracao, int tipo, int idBotao, String valor) {
        InteracaoMovelV3 i = resposta(idChamado, idInteracao, tipo, idBotao, 0, valor);
        i.setLatitude("-8.05");
        i.setLongitude("-34.9");
        i.setTitulo("");
        i.setGenerico("");
        SQLiteManage banco = banco();
        // Returns the row id that salvarInteracao gives.
        long id = banco.salvarInteracao(i, "10");
        banco.close();
        return id;
    }

    /**
     * A new activity as ChamadoList's "Abrir" saves it (opening model 1, GPS; "#" + next id), not
     * yet sent, and its asset (if any) linked to the row id. Returns the row id.
     */
    protected long atividadeDoAparelho(String local, String idAtivo) {
        SQLiteManage banco = banco();
        // The next id is the last id of "chamados" plus 1; for example, a last id of 7 gives "#8"
        // and idChamadoLocal 8.
        long id = banco.consultarUltimoId("chamados") + 1;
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
        c.setEstacao(local);
        c.setEndereco("-8.05, -34.9");
        c.setLatitudeAtendimento("-8.05");
        c.setLongitudeAtendimento("-34.9");
        c.setSituacao("Aberto");
        c.setLido(1);
        c.setLidoSincronizado(1);
        c.setSiglaContrato("CX");
        // The row id returned here, not the id computed above, links the asset; a null idAtivo
        // adds no asset row.
        long linha = banco.salvarChamadoLocal(c);
        if (idAtivo != null) {
            banco.salvarAtivosChamado(Collections.singletonList(new String[]{idAtivo, ""}), String.valueOf(linha), "");
        }
        banco.close();
        return linha;
    }

    // ---- Screens ------------------------------------------------------------------------------

    /** On the server, model 10 demands order and 1001 is in progress with the seven answers of step 20. */
    protected void etapasEmOrdemComInspecaoFeita() {
        // Sets column 7 of the first model in the server's data to 1.
        servidor.getDados().getAsJsonArray("modelos").get(0).getAsJsonArray().set(7, new JsonPrimitive(1));
        JsonObject chamado = servidor.chamado("1001");
        chamado.addProperty("situacao", "Em Andamento");
        JsonArray respostas = new JsonArray();
        // Interactions 30 to 36 are each stored as [id, 2, 20, "1", "0"] in the chamado's answers.
        for (int idInteracao = 30; idInteracao <= 36; idInteracao++) {
            respostas.add(JsonParser.parseString("[" + idInteracao + ", 2, 20, \"1\", \"0\"]"));
        }
        chamado.add("interacoes", respostas);
    }

    /** The next screen started for the given class (skipping others, e.g. system settings). */
    protected static Intent proxima(Class<? extends Activity> tela) {
        Intent i;
        // Each call consumes the queue of started activities, so screens skipped on the way cannot
        // be read by a later call; intents without a component are skipped too.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(tela.getName())) {
                return i;
            }
        }
        throw new AssertionError("não abriu " + tela.getSimpleName());
    }

    /** ChamadoEdit as a tap in ChamadoList opens it. */
    protected ChamadoEdit abrirChamado(String idChamado) {
        return Robolectric.buildActivity(ChamadoEdit.class,
                new Intent(app, ChamadoEdit.class).putExtra("id", idLocal(idChamado))).setup().get();
    }

    /** The root and every view under it, depth first. */
    protected static List<View> vistas(View v) {
        List<View> r = new ArrayList<>();
        // Root first, then each child's subtree in child order.
        r.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                r.addAll(vistas(((ViewGroup) v).getChildAt(i)));
            }
        }
        return r;
    }

    /** The first button on the screen with exactly this text. */
    protected static Button botao(Activity tela, String texto) {
        // Searches the whole window, including any action bar, and takes the first match in
        // depth-first order.
        for (View v : vistas(tela.getWindow().getDecorView())) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(texto)) {
                return (Button) v;
            }
        }
        throw new AssertionError("sem botão " + texto);
    }

    /** The step button with exactly this text: only visible ones under R.id.ll_botoes. */
    protected static Button botaoDaEtapa(Activity tela, String texto) {
        ArrayList<View> achados = new ArrayList<>();
        // findViewsWithText keeps only visible views and matches any text that contains the given
        // one, ignoring case, so the exact comparison below picks the right button.
        tela.findViewById(R.id.ll_botoes).findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_TEXT);
        for (View v : achados) {
            if (((Button) v).getText().toString().equals(texto)) {
                return (Button) v;
            }
        }
        throw new AssertionError("sem botão " + texto);
    }

    /** The four steps of model 10 all open and unmarked, the NA button beside the photo step. */
    protected static void etapasLivresSemMarca(Activity tela) {
        for (String etapa : new String[] {"INSPEÇÃO", "POR EQUIPAMENTO", "REGISTRO FOTOGRÁFICO", "ENCERRAMENTO"}) {
            assertTrue(etapa, botaoDaEtapa(tela, etapa).isClickable());
            // 0 means the button has no right-hand icon at all, so no check mark.
            assertEquals(etapa, 0, iconeDireita(botaoDaEtapa(tela, etapa)));
        }
        // The same parent means NA sits in the photo step's row.
        assertSame(botaoDaEtapa(tela, "REGISTRO FOTOGRÁFICO").getParent(), botaoDaEtapa(tela, "NA").getParent());
    }

    /** The texts of the buttons under the root, in order. */
    protected static List<String> textos(View raiz) {
        List<String> r = new ArrayList<>();
        for (View v : vistas(raiz)) {
            if (v instanceof Button) {
                // Only Buttons are taken, in depth-first order.
                r.add(((Button) v).getText().toString());
            }
        }
        return r;
    }

    /** The first text field under the root. */
    protected static EditText campo(View raiz) {
        for (View v : vistas(raiz)) {
            if (v instanceof EditText) {
                return (EditText) v;
            }
        }
        throw new AssertionError("sem campo");
    }

    protected static EditText campo(Activity tela) {
        return campo(tela.getWindow().getDecorView());
    }

    /** The text of the TextView with this id under the root. */
    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    protected static String texto(Activity tela, int id) {
        return texto(tela.getWindow().getDecorView(), id);
    }

    /** The resource of the ImageView's drawable, 0 when it has none. */
    protected static int imagem(Activity tela, int id) {
        Drawable d = ((ImageView) tela.findViewById(id)).getDrawable();
        // getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** The resource of the button's right drawable, 0 when it has none. */
    protected static int iconeDireita(Button botao) {
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        Drawable direita = botao.getCompoundDrawables()[2];
        return direita == null ? 0 : shadowOf(direita).getCreatedFromResId();
    }

    /** Whether the button shows the green check of an item done. */
    protected static boolean marcado(Button b) {
        return iconeDireita(b) == R.drawable.checkverde;
    }

    // ---- Notifications and camera -------------------------------------------------------------

    /** "title | text" of every notification shown, sorted (the shade keeps no order). */
    protected List<String> notificacoes() {
        List<String> r = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            r.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Sorting makes the list comparable to a fixed expected list.
        Collections.sort(r);
        return r;
    }

    /** A camera app on the device, answering ACTION_IMAGE_CAPTURE. */
    protected void cameraInstalada() {
        ComponentName camera = new ComponentName("com.exemplo.camera", "com.exemplo.camera.Captura");
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents resolve only to activities whose filter has CATEGORY_DEFAULT, so with
        // it PontoFoto's resolveActivity finds this camera instead of going back.
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filtro);
    }

    /**
     * FileProvider keeps the paths of the first app it served in a static map, and Robolectric
     * gives every test a new files directory: forget them, as a fresh process would.
     */
    protected static void limparCacheDoFileProvider() throws ReflectiveOperationException {
        // sCache is FileProvider's private static map, cleared by reflection so the next
        // getUriForFile reads this test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A small JPEG, as a camera would write it. */
    protected static byte[] jpeg() throws IOException {
        // The image is 80 by 60 pixels, black except one white pixel at (10, 10), written by
        // ImageIO as JPEG bytes.
        BufferedImage imagem = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        imagem.setRGB(10, 10, 0xFFFFFF);
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        ImageIO.write(imagem, "jpg", saida);
        return saida.toByteArray();
    }

    // ---- Time clock ---------------------------------------------------------------------------

    /** A date format in the time zone the app punches in. */
    protected static SimpleDateFormat recife(String formato) {
        // A new formatter is made per call because SimpleDateFormat is not safe to share between
        // threads.
        SimpleDateFormat f = new SimpleDateFormat(formato);
        f.setTimeZone(TimeZone.getTimeZone("America/Recife"));
        return f;
    }

    /** Today's date by the network time, in Recife, followed by the given HHmm. */
    protected static String hoje(String horaMinuto) {
        // The result is eight date digits followed by the HHmm given; for example, hoje("0800") is
        // 12 characters long and ends in "0800".
        return recife("yyyyMMdd").format(TrueTimeRx.now()) + horaMinuto;
    }

    /**
     * Waits out 23:59 and 00:00 by the network time: 00:00 must be earlier than now, and the day
     * must not turn during the test.
     */
    protected static void passadoOPrimeiroMinutoDoDia() throws InterruptedException {
        long agora = TrueTimeRx.now().getTime();
        String hora = recife("HH:mm").format(agora);
        // Milliseconds left in the current minute; epoch minutes line up with Recife's because its
        // offset is whole hours. At 23:59:20 this is 40000, so the sleep is 100000 ms and ends at
        // 00:01:00; at 00:00:45 it sleeps 15000 ms.
        long ateOProximoMinuto = 60000 - agora % 60000;
        if (hora.equals("00:00")) {
            Thread.sleep(ateOProximoMinuto);
        } else if (hora.equals("23:59")) {
            Thread.sleep(ateOProximoMinuto + 60000);
        }
    }

    /** TrueTime uninitialised and the device's time server silent, so the app cannot start it again. */
    protected void semHoraDaRede() throws Exception {
        Field offset = TrueTimeRx.class.getDeclaredField("offset");
        offset.setAccessible(true);
        // offset is TrueTimeRx's private static field, and null leaves it uninitialised.
        offset.set(null, null);
        // The port is taken and released at once, so nothing listens on it when the app asks for
        // the time.
        DatagramSocket silencioso = new DatagramSocket();
        int porta = silencioso.getLocalPort();
        silencioso.close();
        Settings.Global.putString(app.getContentResolver(), "ntp_server", "localhost:" + porta);
    }

    /** The same working hours on every weekday (HomeAtividades then seeds nothing). */
    protected void escala(String entrada, String saidaIntervalo, String entradaIntervalo, String saida) {
        SQLiteManage banco = banco();
        for (int dia = 1; dia <= 7; dia++) {
            // Days 1 through 7 each get the same four times, and the other arguments are the same
            // for every day.
            banco.atualizarTabDiaHoraEscala(1, 1, dia, entrada, saidaIntervalo, entradaIntervalo, saida, 0, "", "202401010000");
        }
        banco.close();
    }
}

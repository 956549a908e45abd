/*
 * Runs the device side of a sync with a remote REST endpoint, mirroring what it sends and receives
 * in a local SQLite store through SQLiteManage. Every remote operation goes through
 * executarComando, which posts a JSON array whose first element names the command and whose other
 * elements are its positional arguments, then maps the reply into ChamadoRetornoV3, where codigo 0
 * means success. sincronizar drives one cycle: it starts a single fused location fix, pulls
 * reference data, pushes and pulls calls in a chain where each step runs only if the previous one
 * returned true, then runs the remaining uploads whatever the chain returned. State is shared
 * through static location fields, which the location callback fills, and through the "sessao"
 * SharedPreferences, which hold the token, user id, last communication date and sync flags.
 */
package br.com.fenrator.arenago.servico;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.Conexao;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.AlteracaoData;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.DadosFuncionais;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.domain.PontoDomain;
import br.com.fenrator.arenago.domain.RastreamentoMovel;
import br.com.fenrator.arenago.dto.ChamadoRetornoV3;
import br.com.fenrator.arenago.gcm.AndroidSystemUtil;
import br.com.fenrator.arenago.gcm.GcmUtil;
import br.com.fenrator.arenago.gcm.NotificationCustomUtil;
import br.com.fenrator.arenago.view.ChamadoList;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.instacart.library.truetime.TrueTimeRx;
import com.lyft.kronos.AndroidClockFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Play services connection callbacks, so the connect() issued by callConnection
 * ends in onConnected, which requests a location fix. onBind returns null, so no binding is
 * offered; every other method works through the contexto field, which the Context constructor
 * fills and sincronizar replaces.
 */
public class ArenaService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private LocationManager lm;
    /**
     * Rebuilt by every callConnection call; the location callback disconnects the client held here
     * once a fix has been stored.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Static, so all instances share the last fix. Both stay 0.0 until the first callback;
     * sincronizar reads "0.0" as no fix and falls back to the coordinates saved in the "sessao"
     * preferences.
     */
    private static double latitudeAtual;
    private static double longitudeAtual;
    /**
     * Stamped by salvarSessao with Util's current formatted date just before the tracking row is
     * written, so the row and the preferences carry the same instant.
     */
    private static String dataLocalizacao = "";
    /**
     * Loaded from preferences by the constructor and compared by atualizarTimeNTP against a
     * 168-hour limit; an empty value makes that method sync without parsing.
     */
    private static String dataUltimaAtualizacaoNTP = "";
    private static String dataUltimaLocalizacao = "";
    /**
     * Public user id passed to most sync steps. Empty at construction; sincronizar fills it from
     * the stored "idUsuario" only while it is empty, verificarModelos may replace it with the id
     * in the reply, and a reference step that gets a non-zero code resets it to the usuario it was
     * given.
     */
    public String idUsuarioNovo="";
    /**
     * Set from the reply of verificarModelos; when it differs from username it replaces that field
     * before both are written to preferences.
     */
    public String nomeUsuario="";
    /**
     * These text copies of the latest Location (provider, accuracy, speed, altitude, bearing) are
     * written with each tracking row; they keep their previous value, initially empty, until a new
     * fix arrives.
     */
    private static String provider = "";
    private static String accuracy = "";
    private static String speed = "";
    private static String altitude = "";
    private static String bearing = "";
    /**
     * Refreshed from LocationManager on each sincronizar and saved as "true" or "false" strings
     * under gpsLigado and networkLigado.
     */
    private static Boolean isGPSEnabled = false;
    private static Boolean isNetworkEnabled = false;
    private Handler handler;

    /**
     * Every preference and database access in methods without their own Context goes through this
     * field, so it must be set before those methods run.
     */
    Context contexto;

    /**
     * Stored dates read by diferencaDatasEmHoras must use this twelve-digit year-to-minute layout;
     * any other layout fails to parse and the difference comes out as 0.
     */
    private SimpleDateFormat fData = new SimpleDateFormat("yyyyMMddHHmm");
    /**
     * Loaded from preferences in sincronizar and written back by verificarModelos after a
     * successful reply.
     */
    private String username="";
    /**
     * Read once at construction; conectarRest prefixes it to the host name, and an empty value
     * yields no connection at all.
     */
    private String tokenURL="";

    /**
     * contexto is still null at this point, so c is always stored; the three preference reads
     * below then need a non-null c.
     */
    public ArenaService(Context c) {
        if(contexto == null){
            contexto = c;
        }
        SharedPreferences sessao = contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
        tokenURL = sessao.getString("tokenURL", "");
        dataUltimaLocalizacao = sessao.getString("dataLocalizacao", "");
        dataUltimaAtualizacaoNTP = sessao.getString("dataUltimaAtualizacaoNTP", "");
    }

    /**
     * Each call builds a new GoogleApiClient with the location API and connects asynchronously;
     * the result arrives later in onConnected or onConnectionFailed, so nothing here waits for a
     * fix. Being synchronized, concurrent callers on one instance build and connect one client at
     * a time. An existing contexto is kept, while the builder uses the c passed in; exceptions are
     * only logged.
     */
    public synchronized void callConnection(Context c){
        try{
            if(contexto == null){
                contexto = c;
            }
            mGoogleApiClient = new GoogleApiClient.Builder(c)
                    .addOnConnectionFailedListener(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        } catch (Exception e){
            Log.i("mmm",e.getLocalizedMessage());
        }
    }

    /**
     * Uses the stored contexto rather than a parameter, so the permission check and the fused
     * client work with the context the sync uses.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i("LOG", "onConnected("+ bundle +")");
        pegarLocalizacao(contexto);
    }

    /**
     * Returns "" on every path; the real result arrives later on the main looper through the
     * callback, which updates the static fields, disconnects the client, saves the session and
     * inserts one tracking row. Without fine-location permission no request is made and the static
     * fields keep whatever the previous fix left.
     */
    public String pegarLocalizacao(Context context) {
        try{
            // Sem permissão de localização precisa, não solicita atualizações
            if (ActivityCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){

                return "";
            }

            // Interval 10 s and fastest 3 s bound how soon the fix may come; setNumUpdates(1) ends
            // the request after the first delivery, so each call produces at most one tracking
            // row.
            LocationRequest locationRequest;
            locationRequest = new LocationRequest();
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(3 * 1000);
            locationRequest.setNumUpdates(1);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationServices.getFusedLocationProviderClient(context)
                    .requestLocationUpdates(locationRequest, new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            super.onLocationResult(locationResult);

                            // Takes the newest location of the batch: with three locations
                            // delivered, latestLocationIndex is 2.
                            if (locationResult != null && locationResult.getLocations().size() > 0){
                                int latestLocationIndex = locationResult.getLocations().size() - 1;
                                String latitude = String.valueOf(locationResult.getLocations().get(latestLocationIndex).getLatitude());
                                String longitude = String.valueOf(locationResult.getLocations().get(latestLocationIndex).getLongitude());
                                float accuracy = locationResult.getLocations().get(latestLocationIndex).getAccuracy();
                                latitudeAtual = locationResult.getLocations().get(latestLocationIndex).getLatitude();
                                longitudeAtual = locationResult.getLocations().get(latestLocationIndex).getLongitude();

                                provider = locationResult.getLocations().get(latestLocationIndex).getProvider();
                                // Qualified with the class name because the local float named
                                // accuracy shadows the static field inside this callback.
                                ArenaService.accuracy = String.valueOf(locationResult.getLocations().get(latestLocationIndex).getAccuracy());
                                speed = String.valueOf(locationResult.getLocations().get(latestLocationIndex).getSpeed());
                                altitude = String.valueOf(locationResult.getLocations().get(latestLocationIndex).getAltitude());
                                bearing = String.valueOf(locationResult.getLocations().get(latestLocationIndex).getBearing());

                                String mensagem =
                                        "latitude: " + latitude +
                                                " - longitude:" + longitude +
                                                " - precisão:" + accuracy +
                                                "aa" + locationResult.getLocations().get(latestLocationIndex).getTime();

                                Log.i("LeitorLocalizacao", "mensagem: "+mensagem);
                                // The fields above are set before disconnecting and saving,
                                // because salvarSessao and salvarRastreamento read them from the
                                // statics, not from the Location.
                                mGoogleApiClient.disconnect();

                                // salvarSessao runs first because it stamps dataLocalizacao, which
                                // salvarRastreamento then stores with the row.
                                salvarSessao();
                                salvarRastreamento();

                            }
                        }
                    }, Looper.getMainLooper());

            return "";

        }catch (java.lang.Exception e){
            Log.i("mmm",e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * Coordinates go in as text, for example "0.0" before any fix; commit writes synchronously, so
     * the next read of "latitude" and "longitude" in sincronizar already sees them.
     */
    public void salvarSessao(){
        dataLocalizacao = Util.getDataAtualFormatada(contexto);
        SharedPreferences sessao = contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sessao.edit();
        editor.putString("latitude", String.valueOf(ArenaService.latitudeAtual));
        editor.putString("longitude", String.valueOf(ArenaService.longitudeAtual));
        editor.putString("dataLocalizacao", ArenaService.dataLocalizacao);
        editor.commit();
    }

    /**
     * Opens its own SQLiteManage for one insert and closes it; the rows accumulate until
     * enviarRastreamentos gets code 0 and removes the sent rows.
     */
    public void salvarRastreamento(){
        //salvar rastreamento
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        sqLiteManage.salvarRastreamento(ArenaService.provider, ArenaService.accuracy, ArenaService.altitude, ArenaService.speed, ArenaService.bearing, String.valueOf(ArenaService.latitudeAtual),
                String.valueOf(ArenaService.longitudeAtual), ArenaService.dataLocalizacao);
        sqLiteManage.close();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("LOG","onConnectionSuspended("+i+")");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("LOG","onConnectionFailed("+ connectionResult +")");
    }

    /**
     * Default of 20 000 ms for both connecting and reading; enviarChamadosEncerrados passes 120
     * 000 ms instead.
     */
    public ChamadoRetornoV3 executarComando(Object[] parametros) {
        return executarComando(parametros, 20000, 20000);
    }

    /**
     * Posts the parameters as one JSON array and maps the reply to ChamadoRetornoV3. On HTTP 200
     * the body is parsed as a JSON object and handed to Gson; on any other status codigo becomes
     * that status; on any exception codigo becomes 987. An object is returned on every path, so
     * callers only test getCodigo() == 0 for success.
     */
    public ChamadoRetornoV3 executarComando(Object[] parametros, int connectTimeout, int readTimeout) {
        BufferedReader reader = null;
        ChamadoRetornoV3 retorno = new ChamadoRetornoV3();

        try {
            System.out.println("-> Comando: " + parametros[0]);
            HttpURLConnection conexao = this.conectarRest(connectTimeout, readTimeout);
            // JSONArray wraps each element, turning nested Object arrays and Lists into nested
            // JSON arrays; {"verificarVersao", u, s, lat, lng, "5.2.4"} becomes a six-element
            // array whose first entry names the command.
            JSONArray jsonParams = new JSONArray(parametros);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conexao.getOutputStream()));
            writer.write(jsonParams.toString());
            writer.flush();
            writer.close();
            String linha = null;
            // Reading the response code is what completes the request after the body has been
            // written and closed.
            if (conexao.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conexao.getInputStream()));
                // Lines are rejoined with "\n", which the JSON parser treats as whitespace.
                StringBuffer stringReader = new StringBuffer(1024);
                while ((linha = reader.readLine()) != null) {
                    stringReader.append(linha).append("\n");
                }
                System.out.println("retorno: " + stringReader.toString());
                reader.close();
                // The body must be a JSON object: an array or plain text throws here and ends in
                // the 987 branch. Gson then fills ChamadoRetornoV3 from the object's text.
                JSONObject json = new JSONObject(stringReader.toString());
                Gson gson = new GsonBuilder().create();
                retorno = gson.fromJson(json.toString(), ChamadoRetornoV3.class);
                System.out.println(json);
            } else {
                // A 404 or 500 becomes codigo 404 or 500, which every caller treats as failure
                // because only 0 counts as success.
                retorno.setCodigo(conexao.getResponseCode());
                retorno.setMensagem("Erro de conexão: "+ conexao.getResponseMessage());
            }
            conexao.disconnect();
            return retorno;
        } catch (java.lang.Exception e) {
            Log.i("mmm","ERRO - ChamadoRetornoV3:"+e.getLocalizedMessage());
            // Any exception lands here, including a missing token (conectarRest returns null, so
            // getOutputStream throws), timeouts and unparsable replies; the message text does not
            // tell these apart.
            retorno.setCodigo(987);
            retorno.setMensagem("Falha na conexão. Wifi ON mas sem acesso a internet: " + e.getLocalizedMessage());
            Log.i("mmm", "Falha na conexão. Wifi ON mas sem acesso a internet.");
            return retorno;
        }
    }

    /**
     * Returns null when tokenURL is empty, which executarComando turns into code 987. Otherwise it
     * prepares a POST with a JSON content type and both timeouts; openConnection does not contact
     * the host yet, the first stream access does.
     */
    private HttpURLConnection conectarRest(int connectTimeout, int readTimeout) throws java.lang.Exception {
        if (tokenURL == null || tokenURL.equals("")) {
            return null;
        } else {
            URL url = new URL("https://"+ tokenURL
                    +"mobile.servidor.example/rh/rest/chamadoMovel/executar");
            HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
            conexao.setRequestMethod("POST");
            conexao.setDoOutput(true);
            conexao.setDoInput(true);
            conexao.setReadTimeout(readTimeout); // milliseconds
            conexao.setRequestProperty("Content-Type","application/json; charset=utf8");
            //max time to conect to the server in case of no internet
            conexao.setConnectTimeout(connectTimeout); // milliseconds
            return conexao;
        }
    }

    /**
     * Returns null, so clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts an inbox-style notification whose title and ticker carry chamados.size(), e.g. "3
     * Novos Chamados"; tapping it opens ChamadoList. The notification id is the launcher icon
     * resource, so each call replaces the previous one instead of stacking.
     */
    public void gerarNotificacao(List<ChamadoMovelV3> chamados) {
        NotificationManager notificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notIntent = new Intent(contexto, ChamadoList.class);

        // FLAG_IMMUTABLE is required when targeting Android 12 or later, where a PendingIntent
        // must declare its mutability; FLAG_UPDATE_CURRENT refreshes an existing one with request
        // code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(contexto, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(contexto);

        builder
                .setTicker(chamados.size() + " Novos Chamados Baixados")
                .setContentTitle(chamados.size() + " Novos Chamados")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(contexto.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent);

        String[] chams = { "Descrição 1", "Descrição 2", "Descrição 3", "Descrição 4" };

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        for (int i = 0; i < 4; i++) {
            inboxStyle.addLine(chams[i]);
        }

        builder.setStyle(inboxStyle);

        // From Android 8 a notification without an existing channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every call still leaves one channel.
            notificationManager.createNotificationChannel(new NotificationChannel(NotificationCustomUtil.CHANNEL_ID, "Novos Chamados", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(NotificationCustomUtil.CHANNEL_ID);
        }

        Notification notification = builder.build();

        // The pattern alternates off and on times in milliseconds: wait 150, vibrate 300, wait
        // 150, vibrate 600. From Android 8 the channel's settings govern vibration instead.
        notification.vibrate = new long[] { 150, 300, 150, 600 };
        // Plain assignment replaces any flags the builder set, leaving only auto-cancel, so the
        // notification disappears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(R.mipmap.ic_launcher, notification);

        // The default notification sound is played separately; any failure, such as a null
        // ringtone, is swallowed.
        try {
            Uri somNotificacao = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(contexto, somNotificacao);
            r.play();
        } catch (Exception e) {
        }
    }

    /**
     * Despite the name, returns whole minutes when unidade is "minutos" and whole hours when it is
     * "horas", truncating toward zero; for an input 90 minutes before now that is 90 or 1. Any
     * other unit, a null or unparsable date, or any exception yields 0, so callers see a bad
     * stored date as no elapsed time. A future date gives a negative result.
     */
    public long diferencaDatasEmHoras(String dataString, String unidade) {
        Date dataEntrada;
        long minutoAtual=0;
        try{
            dataEntrada = new Date(fData.parse(dataString).getTime());
            long diff = 0;
            Date agora = Util.getDataAtual(contexto);

            Calendar mCalendarAgora = new GregorianCalendar();
            mCalendarAgora.setTime(agora);

            Calendar mCalendarEntrada = new GregorianCalendar();
            mCalendarEntrada.setTime(dataEntrada);

            // Now comes from Util.getDataAtual(contexto), so contexto must already be set when
            // this runs.
            diff = mCalendarAgora.getTimeInMillis() - mCalendarEntrada.getTimeInMillis();

            long diffSeconds = diff / 1000;
            long diffMinutes = diff / (60 * 1000);

            if (unidade.equals("minutos"))
                minutoAtual = diffMinutes;

            long diffHours = diff / (60 * 60 * 1000);

            if (unidade.equals("horas"))
                minutoAtual = diffHours;

            long diffInDays = diff / (24 * 60 * 60 * 1000);

        }catch(java.lang.Exception e){

        }
        return minutoAtual;
    }

    /**
     * Runs one full sync cycle with ctx: starts a location request, decides whether reference data
     * must be refreshed, records provider status, stops when there is no internet, marks a sync as
     * in progress, runs the chained call pipeline, then the independent uploads and notice
     * exchanges, and finally clears the in-progress flag. Any exception is logged and ends the
     * cycle early, leaving the flag at "1".
     */
    public void sincronizar(Context ctx, boolean forcarSincronizacaoCompleta){
        try {
            this.contexto = ctx;

            // The fix requested here arrives asynchronously on the main looper, so this cycle uses
            // the coordinates of an earlier fix or the saved ones below.
            callConnection(ctx);

            // String.valueOf on a double never yields "", so the fallback below fires on "0.0",
            // the value before any fix. If the preferences hold no coordinates either, both become
            // "".
            String latitude = String.valueOf(ArenaService.latitudeAtual);
            String longitude = String.valueOf(ArenaService.longitudeAtual);

            SharedPreferences sessao = ctx.getSharedPreferences("sessao", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sessao.edit();

            String idUsuario = sessao.getString("idUsuario", "");
            String chave = sessao.getString("chave", "");
            String gpsLigado = sessao.getString("gpsLigado","");
            String networkLigado = sessao.getString("networkLigado","");
            String regId = sessao.getString("regId","");
            String chaveFirebase = sessao.getString("chaveFirebase","");

            //utilizar no caso da localizacao não ter sido encontrada
            String oldLatitude = "";
            String oldLongitude = "";

            if(latitude.equals("") || latitude.equals("0.0")) {
                //utilizar no caso da localizacao não ter sido encontrada
                oldLatitude = sessao.getString("latitude", "");
                oldLongitude = sessao.getString("longitude", "");

                latitude = oldLatitude;
                longitude = oldLongitude;
            }

            this.username = sessao.getString("username", "");

            // Filled from preferences only while empty, so on a reused instance the id set by an
            // earlier verificarModelos carries into the next cycle.
            if(idUsuarioNovo.equals("")){
                idUsuarioNovo = idUsuario;
            }

            // Sincronização completa sem comunicação anterior, após 12 horas ou quando forçada
            boolean resetarModelos;
            // A stored date 13 hours old gives 13, above 12, so everything is refreshed; one 12
            // hours 59 minutes old gives 12 after truncation and the refresh is skipped unless
            // forced. An empty or missing date forces a refresh.
            String dataUltimaComunicacao = sessao.getString("dataUltimaComunicacao", "");
            if(dataUltimaComunicacao != null && !dataUltimaComunicacao.equals("")
                    && diferencaDatasEmHoras(dataUltimaComunicacao, "horas") <= 12 && !forcarSincronizacaoCompleta){
                resetarModelos=false;
            }else{
                resetarModelos=true;
            }

            // The statuses read here are saved for later cycles; enviarDadosDispositivo in this
            // cycle gets the gpsLigado and networkLigado values read from preferences at the start
            // of the method.
            lm = (LocationManager) ctx
                    .getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            editor.putString("gpsLigado",isGPSEnabled.toString());
            editor.putString("networkLigado",isNetworkEnabled.toString());
            editor.commit();

            Log.i("mmm", "Atualizador.TemporizadorLocalizadorIniciar INICIO");

            // Without internet the cycle stops here, before the in-progress flag is touched.
            if(!new Conexao().conectarInternet(contexto)){
                Log.i("mmm", "Atualizador.TemporizadorLocalizadorIniciar FIM");
                return;
            }

            //Inicio função sincronismo em andamento?
            String sincronismoEmAndamento = sessao.getString("sincronismoEmAndamento", "");
            String dataUltimoSincronismo = sessao.getString("dataUltimoSincronismo", "");

            SharedPreferences preferences = this.contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = preferences.edit();

            // The flag does not stop the cycle; it only controls the timestamp. With the flag at
            // "1" and the last start 25 minutes ago the timestamp is refreshed, with 10 minutes
            // nothing is written, and the sync continues in both cases. With the flag unset both
            // values are written.
            if(sincronismoEmAndamento.equals("1")){
                long d = diferencaDatasEmHoras(dataUltimoSincronismo, "minutos");

                if(d >= 20){//20 minutos
                    editor2.putString("dataUltimoSincronismo", Util.getDataAtualFormatada(this.contexto));
                    editor2.commit();
                }
            }else{
                editor2.putString("dataUltimoSincronismo", Util.getDataAtualFormatada(this.contexto));
                editor2.putString("sincronismoEmAndamento", "1");
                editor2.commit();
            }
            //Fim - função sincronismo em andamento?

            Log.i("mmm","serv.verificarModelos");
            // verificarModelos comes first because its reply can replace idUsuarioNovo, which
            // every step from verificarTipoMaterial on uses; adicionarChamados still sends the
            // stored idUsuario. Each nested step runs only when the one before returned true, so
            // one false skips the rest of this chain, while the uploads after it still run.
            if(verificarModelos(idUsuario, chave, latitude, longitude,ctx,resetarModelos)){
                Log.i("mmm","serv.adicionarChamados");
                if(adicionarChamados(idUsuario, chave, latitude, longitude,ctx)){
                    Log.i("mmm","serv.verificarTipoMaterial");
                    if(verificarTipoMaterial(this.idUsuarioNovo, chave, latitude, longitude,ctx,resetarModelos)){
                        Log.i("mmm","serv.verificarTipoMaterialContrato");
                        if(verificarTipoMaterialContrato(this.idUsuarioNovo, chave, latitude, longitude,ctx,resetarModelos)){
                            Log.i("mmm","serv.verificarMateriais");
                            if(verificarMateriais(this.idUsuarioNovo, chave, latitude, longitude,ctx,resetarModelos)){
                                Log.i("mmm","serv.verificarChamados");
                                if (verificarChamados(this.idUsuarioNovo, chave, latitude, longitude,ctx)) {
                                    Log.i("mmm","serv.enviarChamadosEncerrados");
                                    if(enviarChamadosEncerrados(this.idUsuarioNovo, chave, latitude, longitude,ctx)) {
                                        Log.i("mmm","serv.enviarChamadosEmAndamento");
                                        if(enviarChamadosEmAndamento(this.idUsuarioNovo, chave, latitude, longitude,ctx)) {
                                            Log.i("mmm","serv.enviarChamadosEmDeslocamento");
                                            if(enviarChamadosEmDeslocamento(this.idUsuarioNovo, chave, latitude, longitude,ctx)) {
                                                Log.i("mmm","serv.listarChamadosAbertos");
                                                if (listarChamadosAbertos(this.idUsuarioNovo, chave, latitude, longitude,ctx)) {
                                                    Log.i("mmm","serv.listarChamadosAlterados");
                                                    if (listarChamadosAlterados(this.idUsuarioNovo, chave, latitude, longitude, ctx)) {
                                                        Log.i("mmm","serv.listarChamadosEmAndamento");
                                                        listarChamadosEmAndamento(this.idUsuarioNovo, chave, latitude, longitude, ctx);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // These steps run whatever the chain returned; enviarInteracao and
            // enviarMaterialChamado start from id 0 and walk every pending row recursively.
            Log.i("mmm","serv.enviarInteracao");
            enviarInteracao(this.idUsuarioNovo, chave, latitude, longitude, contexto, 0, 0);

            Log.i("mmm","serv.enviarMaterial");
            enviarMaterialChamado(this.idUsuarioNovo, chave, latitude, longitude, contexto, 0);

            Log.i("mmm","serv.enviarRastreamentos");
            enviarRastreamentos(this.idUsuarioNovo, chave, latitude, longitude, contexto);

            Log.i("mmm","serv.enviarDadosDispositivo");
            enviarDadosDispositivo(this.idUsuarioNovo, chave, latitude, longitude, contexto,gpsLigado,networkLigado,chaveFirebase);

            Log.i("mmm","serv.enviarAlteracoesData");
            // Receives idUsuario from preferences, not idUsuarioNovo.
            enviarAlteracoesData(idUsuario, chave, latitude, longitude, contexto);

            // Refreshes the launcher badge with the number of calls left after the pipeline.
            alterarContagemChamados(contexto);

            Log.i("mmm","serv.verificarComunicado");
            verificarComunicado(this.idUsuarioNovo, chave, latitude, longitude, contexto);

            Log.i("mmm","serv.enviarComunicadoRecebido");
            enviarComunicadoRecebido(this.idUsuarioNovo, chave, latitude, longitude, contexto);

            Log.i("mmm","serv.enviarComunicadoLido");
            enviarComunicadoLido(this.idUsuarioNovo, chave, latitude, longitude, contexto);

            //Verificar nova versão
            if(!verificarVersao(this.idUsuarioNovo, chave, latitude, longitude,ctx)){
                File nome = new File(Environment.getExternalStorageDirectory()
                        + "/Download/", "arenago.apk");

                Intent intent;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri nomeAux = FileProvider.getUriForFile(getBaseContext(), "br.com.fenrator.arenago.genericprovider", nome);
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(nomeAux);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Uri uri = Uri.fromFile(nome);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri,  "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                ctx.startActivity(intent);
            }

            // Reached only when nothing above threw; clearing the flag lets the next cycle record
            // a fresh start time.
            SharedPreferences preferences2 = this.contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor3 = preferences2.edit();
            editor3.putString("sincronismoEmAndamento", "0");
            editor3.commit();

            Log.i("mmm", "Atualizador.TemporizadorLocalizadorIniciar FIM");

        } catch(java.lang.Exception e) {
            // getMessage may be null; String.format then prints "null".
            Log.e("mmm", String.format("Erro Atualizador.TemporizadorLocalizadorIniciar: %s", e.getMessage()));
        }
    }

    /**
     * When no sync date is stored or more than 168 hours have passed (169 qualifies, 168 does
     * not), starts a Kronos background clock sync and stores the current date. The empty check
     * comes first because an empty date would parse as 0 elapsed hours and never pass the limit.
     */
    private void atualizarTimeNTP(Context ctx){
        try{
            //atualizar a cada 7 dias - 168 horas
            if(dataUltimaAtualizacaoNTP.equals("") || diferencaDatasEmHoras(dataUltimaAtualizacaoNTP, "horas") > 168)
            {
                AndroidClockFactory.createKronosClock(ctx).syncInBackground();
                SharedPreferences sessao = contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sessao.edit();

                editor.putString("dataUltimaAtualizacaoNTP", Util.getDataAtualFormatada(contexto));
                editor.commit();
            }
        } catch(java.lang.Exception e) {
            Log.e("mmm", String.format("Erro ArenaService.atualizarTimeNTP: %s", e.getMessage()));
        }
    }

    /**
     * Sends the command name with the user id and login; the reply is returned without any check.
     */
    public ChamadoRetornoV3 autenticarIMEI(String idUsuario, String login) throws IOException, ClassNotFoundException {
        return executarComando(new Object[]{"autenticarIMEI", idUsuario, login});
    }

    /**
     * The array is positional: after the command come id, login, imei, playerId, two "0" entries,
     * hash, brand, model, "Android" plus the release, and playerId again with a "playerID" prefix,
     * so inserting a value shifts every later one.
     */
    public ChamadoRetornoV3 autenticar(String idUsuario, String login, String imei, String hash, String playerId)
            throws IOException, ClassNotFoundException {
        String softwareVersao = "Android " + android.os.Build.VERSION.RELEASE;
        String pl2 = "playerID" + playerId;
        return executarComando((new Object[] {"autenticar", idUsuario, login, imei, playerId, "0", "0", hash, android.os.Build.BRAND, android.os.Build.MODEL, softwareVersao, pl2}));
    }

    /**
     * Sends [idChamado, dataLeitura] as one nested array and marks the local call as read, with
     * flag 1, only on code 0; any exception, including a database error, returns false.
     */
    public boolean enviarChamadoLido(String usuario, String senha, String latitude, String longitude, String idChamado, String dataLeitura, Context contexto) throws IOException, ClassNotFoundException {
		try{
            ChamadoRetornoV3 r = executarComando(new Object[]{"enviarChamadoLido", usuario, senha, latitude, longitude, new String[] {idChamado, dataLeitura}});

            if(r.getCodigo() == 0){
                SQLiteManage sqLiteManage = new SQLiteManage(contexto);
                sqLiteManage.open();
                sqLiteManage.atualizarChamadoParaLido(idChamado, dataLeitura, 1);
                sqLiteManage.close();

                return true;
            }else{
                return false;
            }
        }catch(java.lang.Exception e){
            return false;
        }finally{

        }
    }

    /**
     * Each object is a list [id, title, content]; Gson decodes untyped JSON numbers as Double,
     * hence the cast before intValue. Every notice is saved for the user, then local notices for
     * that user whose ids are absent from the reply are removed. Returns false when the reply has
     * no objects or codigo is non-zero; usuario must be numeric for parseInt.
     */
    public boolean verificarComunicado(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        try {
            ChamadoRetornoV3 r = executarComando(new Object[]{"verificarComunicado", usuario, senha, latitude, longitude});

            if (r.getCodigo() == 0) {
                if (r.getObjects() != null) {
                    SQLiteManage sqLiteManage = new SQLiteManage(contexto);
                    sqLiteManage.open();
                    List<Integer> serverIds = new ArrayList<>();

                    for (Object obj : r.getObjects()) {
                        ArrayList<Object> comunicado = (ArrayList<Object>) obj;
                        int idComunicado = ((Double) comunicado.get(0)).intValue();
                        String titulo = (String) comunicado.get(1);
                        String conteudo = (String) comunicado.get(2);

                        serverIds.add(idComunicado);
                        sqLiteManage.salvarComunicado(idComunicado, Integer.parseInt(usuario), titulo, conteudo);
                    }

                    // Runs after the loop, once serverIds lists every id the reply carried.
                    sqLiteManage.excluirComunicadosNaoRecebidos(serverIds, Integer.parseInt(usuario));

                    sqLiteManage.close();
                    return true;
                }
            }
            return false;
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends ids of stored notices whose column 3 is not "1" and marks each id the server confirms.
     * With nothing to send it returns true without a request; a non-zero code or null retorno
     * returns false with no local change. The database is closed before the request and reopened
     * afterwards, and the finally closes it on every path.
     */
    public boolean enviarComunicadoRecebido(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        boolean retorno = false; // padrão: falha
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);

        try {
            // Abre database para leitura
            sqLiteManage.open();
            List<String[]> comunicados = sqLiteManage.listarComunicados(usuario, false);
            List<String> toSend = new java.util.ArrayList<>();

            for (String[] c : comunicados) {
                // "1".equals(c[3]) also treats a null column as not yet sent.
                if (!"1".equals(c[3])) {
                    toSend.add(c[0]);
                }
            }

            // Fecha database antes da rede
            sqLiteManage.close();

            if (!toSend.isEmpty()) {
                ChamadoRetornoV3 r = executarComando(new Object[]{
                        "enviarComunicadoRecebido", usuario, senha, latitude, longitude, toSend
                });

                if (r.getCodigo() != 0 || r.getRetorno() == null) {
                    return retorno;
                }

                // Confirmed ids come back as strings; a non-numeric one is logged and skipped
                // without stopping the rest.
                String[] confirmados = (String[]) r.getRetorno();

                // Reabre database para atualizar
                sqLiteManage.open();
                for (String id : confirmados) {
                    try {
                        int idInt = Integer.parseInt(id);
                        sqLiteManage.marcarComunicadoServidorRecebido(idInt);
                    } catch (NumberFormatException e) {
                        Log.e("mmm", "ID inválido: " + id, e);
                    }
                }
            }
            retorno = true;

        } catch (java.lang.Exception e) {
            e.printStackTrace();
            retorno = false;
        } finally {
            // Garante que o database será fechado mesmo em caso de exceção
            sqLiteManage.close();
        }
        return retorno;
    }

    /**
     * Same flow as enviarComunicadoRecebido for read state: selects notices listed with true whose
     * column 2 is not "1", sends [column 0, column 1] pairs, and passes each confirmed id to
     * marcarComunicadoServidorLido. An empty selection returns true without a request.
     */
    public boolean enviarComunicadoLido(String usuario, String senha, String latitude, String longitude, Context contexto)  throws IOException, ClassNotFoundException {
        boolean retorno = false; // padrão: falha
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);

        try {
            sqLiteManage.open();
            List<String[]> comunicados = sqLiteManage.listarComunicados(usuario, true);
            sqLiteManage.close();
            List<String[]> comunicadosFiltrados = new ArrayList<>();

            // Filtra apenas os não lidos
            for (String[] c : comunicados) {
                if (!"1".equals(c[2])) { // Se não marcado como lido
                    comunicadosFiltrados.add(new String[]{c[0], c[1]});
                }
            }

            if (!comunicadosFiltrados.isEmpty()) {
                ChamadoRetornoV3 r = executarComando(new Object[]{"enviarComunicadoLido", usuario, senha, latitude, longitude, comunicadosFiltrados});
                if (r.getCodigo() != 0 || r.getRetorno() == null) {
                    return retorno;
                }
                String[] confirmados = (String[]) r.getRetorno();
                sqLiteManage.open();
                for (String id : confirmados) {
                    try {
                        int idInt = Integer.parseInt(id);
                        sqLiteManage.marcarComunicadoServidorLido(idInt);
                    } catch (NumberFormatException e) {
                        Log.e("mmm", "ID inválido: " + id, e);
                    }
                }
            }
            retorno = true;
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteManage.close();
        }
        return retorno;
    }

    /**
     * With resetarModelos false returns true and contacts nothing. Otherwise sends the last model
     * update date and the opening-model ids, then applies the positional objects array of the
     * reply: 0 models, 1 activity types, 3 buttons, 4 interaction types, 5 interaction models, 6
     * user id, 7 user name, 8 opening models, 9 tables, 10 table items, and 2 complements last.
     * Any exception is reported through enviarLog and returns false.
     */
    public boolean verificarModelos(String usuario, String senha, String latitude, String longitude, Context contexto, boolean resetarModelos){
        if(resetarModelos){
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();
            try{
                String dataAtualizacao = sqLiteManage.consultarDataAtualizacaoModelo("MOD_MODELO");
                sqLiteManage.close();

                sqLiteManage.open();
                ArrayList<Integer> idModelosAbertura = sqLiteManage.consultarModelosAbertura();
                sqLiteManage.close();

                //enviar data de atualização e modelos de abertura para atualização
                ChamadoRetornoV3 r = executarComando(new Object[]{"consultarDataAtualizacaoModelo", usuario, senha, latitude, longitude, dataAtualizacao
                        , "5.2.4",idModelosAbertura});

                // With code 0 and no objects this returns true before the session write below, so
                // dataUltimaComunicacao is not renewed and the next cycle refreshes again.
                if(r.getCodigo() == 0){
                    if(r.getObjects() == null){
                        return true;
                    }

                    if(r.getObjects()[0] != null){
                        //modelo
                        ArrayList<Object> modelos = (ArrayList) r.getObjects()[0];

                        for(int i=0; i<modelos.size(); i++){
                            sqLiteManage.open();

                            ArrayList<Object> modelo = (ArrayList) modelos.get(i);
                            Log.i("mmm",((ArrayList) modelos.get(i)).get(0).toString());
                            // Gson delivers JSON numbers as Double, so toString gives text like
                            // "12.0"; removing ".0" lets parseInt read 12. Values of 10 000 000 or
                            // more print in exponent form, like "1.0E7", which this parse rejects.
                            sqLiteManage.atualizarModeloTipoChamado(0, Integer.parseInt(modelo.get(0).toString().replace(".0","")),
                                    modelo.get(1).toString(),
                                    Integer.parseInt(modelo.get(2).toString().replace(".0","")),
                                    modelo.get(3).toString());

                            sqLiteManage.close();
                        }
                    }

                    //tipoAtividade
                    if(r.getObjects()[1] != null) {
                        ArrayList<Object> tipos = (ArrayList) r.getObjects()[1];

                        for (int i = 0; i < tipos.size(); i++) {
                            ArrayList<Object> tipo = (ArrayList) tipos.get(i);
                            sqLiteManage.open();
                            sqLiteManage.atualizarModeloTipoAtividade(0, Integer.parseInt(tipo.get(0).toString().replace(".0","")),
                                    tipo.get(1).toString(),
                                    tipo.get(2).toString());
                            sqLiteManage.close();
                        }
                    }

                    if(r.getObjects()[3] != null) {
                        ArrayList<Object> botoes = (ArrayList) r.getObjects()[3];

                        for (int i = 0; i < botoes.size(); i++) {
                            ArrayList<Object> botao = (ArrayList) botoes.get(i);

                            sqLiteManage.open();
                            sqLiteManage.atualizarModeloBotao(0, Integer.parseInt(botao.get(0).toString().replace(".0","")),
                                    Integer.parseInt(botao.get(1).toString().replace(".0","")),
                                    botao.get(2).toString(),
                                    Integer.parseInt(botao.get(3).toString().replace(".0","")),
                                    Integer.parseInt(botao.get(4).toString().replace(".0","")),
                                    botao.get(5).toString(),
                                    Integer.parseInt(botao.get(6).toString().replace(".0","")));
                            sqLiteManage.close();
                        }
                    }

                    if(r.getObjects()[4] != null) {
                        ArrayList<Object> tiposInteracoes = (ArrayList) r.getObjects()[4];

                        for (int i = 0; i < tiposInteracoes.size(); i++) {
                            ArrayList<Object> tipoInteracao = (ArrayList) tiposInteracoes.get(i);

                            sqLiteManage.open();
                            sqLiteManage.atualizarModeloTipoInteracao(0, Integer.parseInt(tipoInteracao.get(0).toString().replace(".0","")),
                                    tipoInteracao.get(1).toString(),
                                    tipoInteracao.get(2).toString());
                            sqLiteManage.close();
                        }
                    }

                    //modeloInteracao
                    if(r.getObjects()[5] != null) {
                        ArrayList<Object> modelosInteracoes = (ArrayList) r.getObjects()[5];
                        String generico = "";
                        // mantêm o último valor recebido quando a linha não traz complemento
                        String condicao = "";
                        String valorCondicao = "";
                        Integer acaoCondicao = null;
                        Integer idInteracaoCondicionante = null;
                        // Each row is positional: 0 interaction id, 1 button id, 2 type id, 3
                        // name, 4 order, 5 active, 6 update date, 7 optional generic text, 8
                        // optional conditioning id followed by condition, value and action at 9 to
                        // 11.
                        for (int i = 0; i < modelosInteracoes.size(); i++) {
                            ArrayList<Object> modeloInteracao = (ArrayList) modelosInteracoes.get(i);

                            int idBotao = Integer.parseInt(modeloInteracao.get(1).toString().replace(".0", ""));
                            int idInteracao = Integer.parseInt(modeloInteracao.get(0).toString().replace(".0", ""));
                            int idTipoInteracao = Integer.parseInt(modeloInteracao.get(2).toString().replace(".0", ""));
                            String nome = modeloInteracao.get(3).toString();
                            int ordem = Integer.parseInt(modeloInteracao.get(4).toString().replace(".0", ""));
                            int ativo = Integer.parseInt(modeloInteracao.get(5).toString().replace(".0", ""));
                            String dataAtualizacaoInteracao = modeloInteracao.get(6).toString();

                            generico = "";

                            if (modeloInteracao.get(7) != null) {
                                generico = modeloInteracao.get(7).toString();
                            } else {
                                generico = "";
                            }

                            // For example, row 4 with a condition followed by row 5 without one
                            // sends row 5 with a null conditioning id but with row 4's condicao,
                            // valorCondicao and acaoCondicao.
                            if (modeloInteracao.get(8) != null) {
                                idInteracaoCondicionante = Integer.parseInt(modeloInteracao.get(8).toString().replace(".0", ""));
                                condicao = modeloInteracao.get(9).toString();
                                valorCondicao = modeloInteracao.get(10).toString();
                                acaoCondicao = Integer.parseInt(modeloInteracao.get(11).toString().replace(".0", ""));
                            } else {
                                idInteracaoCondicionante = null;
                            }

                            if (idBotao == 375)
                            {
                                Log.i("mmm", "idInteracao " + idInteracao);
                            }

                            Log.i("mmm", "idInteracao " + idInteracao);
                            Log.i("mmm", "i=" + i);

                            // Blocks the calling thread for 5 s when the index reaches 500, 1000,
                            // 5000 or 10000; a list of 1200 rows pauses twice, adding 10 s.
                            if (i == 500) {
                                Thread.sleep(5000);
                                Log.i("mmm", "500 i=" + i);
                            }

                            if (i == 1000){
                                Thread.sleep(5000);
                                Log.i("mmm", "1000 i=" + i);
                            }

                            if (i == 5000){
                                Thread.sleep(5000);
                                Log.i("mmm", "5000 i=" + i);
                            }

                            if (i == 10000){
                                Thread.sleep(5000);
                                Log.i("mmm", "10000 i=" + i);
                            }

                            // One failing row returns false at once: later rows, the session write
                            // and indexes 8, 9, 10 and 2 are not applied, and the chain in
                            // sincronizar stops.
                            try{
                                sqLiteManage.open();
                                sqLiteManage.atualizarModeloInteracao(0, idInteracao, idBotao, idTipoInteracao, nome, ordem
                                        , ativo, dataAtualizacaoInteracao, generico
                                        , idInteracaoCondicionante, condicao, valorCondicao, acaoCondicao);
                                sqLiteManage.close();
                            }catch(java.lang.Exception ex){
                                return false;
                            }
                        }
                    }

                    //Transportadora
                    if(r.getObjects()[6] != null) {
                        // A numeric id arrives as a Double, so "42.0" becomes "42"; an empty value
                        // falls back to usuario.
                        if(r.getObjects()[6].toString() != null && !r.getObjects()[6].toString().equals("")){
                            this.idUsuarioNovo = r.getObjects()[6].toString().replace(".0","");
                        }
                        else{
                            this.idUsuarioNovo = usuario;
                        }
                    }

                    //dados da transportadora - nome do login
                    if(r.getObjects()[7] != null) {
                        // A non-empty name replaces username, which the write below then stores.
                        if(r.getObjects()[7].toString() != null && !r.getObjects()[7].toString().equals("")){
                            this.nomeUsuario = r.getObjects()[7].toString().replace(".0","");

                            if(!this.nomeUsuario.equals(this.username)){
                                this.username = this.nomeUsuario;
                            }
                        }
                    }

                    // Stores the id, the name and the current time as dataUltimaComunicacao; that
                    // time is what lets sincronizar skip this refresh for the next 12 hours.
                    SharedPreferences sessao = this.contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sessao.edit();
                    editor.putString("idUsuario", this.idUsuarioNovo);
                    editor.putString("username", this.username);
                    editor.putString("dataUltimaComunicacao", Util.getDataAtualFormatada(this.contexto));
                    editor.commit();

                    //modelos de abertura
                    if(r.getObjects()[8] != null) {
                        // Each opening-model row is passed whole to SQLiteManage, so its layout is
                        // decided there.
                        ArrayList<Object> modelosAbertura = (ArrayList) r.getObjects()[8];

                        for(int i=0; i<modelosAbertura.size(); i++){
                            ArrayList modeloAbertura = (ArrayList) modelosAbertura.get(i);

                            sqLiteManage.open();
                            sqLiteManage.atualizarModeloAbertura(modeloAbertura);
                            sqLiteManage.close();
                        }
                    }

                    //tabelas
                    if(r.getObjects()[9] != null) {
                        // Table rows are [id, name, description, status, update date]; a null
                        // description is stored as "", while other null fields throw and end the
                        // method with false.
                        ArrayList<Object> tabelas = (ArrayList) r.getObjects()[9];

                        for(int i=0; i<tabelas.size(); i++){
                            ArrayList<Object> tabela = (ArrayList) tabelas.get(i);

                            long idTabela = Integer.parseInt(tabela.get(0).toString().replace(".0",""));
                            String nomeTabela = tabela.get(1).toString();
                            String descricaoTabela = tabela.get(2) != null ? tabela.get(2).toString() : "";
                            int situacaoTabela = Integer.parseInt(tabela.get(3).toString().replace(".0",""));
                            String dataAtualizacaoTabela = tabela.get(4).toString();

                            sqLiteManage.open();
                            sqLiteManage.atualizarTabTabela(0, idTabela, nomeTabela, descricaoTabela, situacaoTabela, dataAtualizacaoTabela);
                            sqLiteManage.close();
                        }
                    }

                    //itens das tabelas
                    if(r.getObjects()[10] != null) {
                        // Item rows are [id, table id, name, description, status, update date],
                        // with the same null rule for the description.
                        ArrayList<Object> itensTabela = (ArrayList) r.getObjects()[10];

                        for(int i=0; i<itensTabela.size(); i++){
                            ArrayList<Object> itemTabela = (ArrayList) itensTabela.get(i);

                            long idItem = Integer.parseInt(itemTabela.get(0).toString().replace(".0",""));
                            int idTabela = Integer.parseInt(itemTabela.get(1).toString().replace(".0",""));
                            String nomeItem = itemTabela.get(2).toString();
                            String descricaoItem = itemTabela.get(3) != null ? itemTabela.get(3).toString() : "";
                            int situacaoItem = Integer.parseInt(itemTabela.get(4).toString().replace(".0",""));
                            String dataAtualizacaoItem = itemTabela.get(5).toString();

                            sqLiteManage.open();
                            sqLiteManage.atualizarTabItemTabela(0, idItem, idTabela, nomeItem, descricaoItem, situacaoItem, dataAtualizacaoItem);
                            sqLiteManage.close();
                        }
                    }

                    // Complements are applied last, after the session write, so a failure here
                    // returns false with the new user id and communication date already stored.
                    // Rows need at least 11 elements: column 9 is skipped and the generic value is
                    // read from column 10 with ".0" removed.
                    if(r.getObjects()[2] != null) {
                        ArrayList<Object> modelosComplemento = (ArrayList) r.getObjects()[2];

                        for(int i=0; i<modelosComplemento.size(); i++){
                            sqLiteManage.open();
                            ArrayList<Object> modeloComplemento = (ArrayList) modelosComplemento.get(i);

                            int idModelo = Integer.parseInt(modeloComplemento.get(0).toString().replace(".0",""));
                            int idContrato = Integer.parseInt(modeloComplemento.get(1).toString().replace(".0",""));
                            int idTipoAtividade = Integer.parseInt(modeloComplemento.get(2).toString().replace(".0",""));
                            int idTipoChamado = Integer.parseInt(modeloComplemento.get(3).toString().replace(".0",""));
                            int ativo = Integer.parseInt(modeloComplemento.get(4).toString().replace(".0",""));
                            String dataAtualizacaoModelo = modeloComplemento.get(5).toString();
                            int agruparAtivos = Integer.parseInt(modeloComplemento.get(6).toString().replace(".0",""));
                            int ordemObrigatoria = Integer.parseInt(modeloComplemento.get(7).toString().replace(".0",""));
                            int registrarDeslocamento = Integer.parseInt(modeloComplemento.get(8).toString().replace(".0",""));
                            String generico = modeloComplemento.get(10).toString().replace(".0", "");

                            sqLiteManage.atualizarModelo(0, idModelo, idContrato, idTipoAtividade, idTipoChamado, ativo, dataAtualizacaoModelo, agruparAtivos, ordemObrigatoria, registrarDeslocamento, generico);

                            sqLiteManage.close();
                        }
                    }
                }
                else{
                    // A non-zero code resets idUsuarioNovo to the usuario given and reports
                    // failure, which stops the chain.
                    this.idUsuarioNovo = usuario;
                    return false;
                }
            }catch(java.lang.Exception ex){
                Log.i("mmm", "Erro verificarModelos: "+ex.getLocalizedMessage());
                enviarLog(usuario, senha, latitude, longitude, "ArenaService.verificarModelos", ex.getLocalizedMessage(), contexto);
                return false;
            }
        }
        return true;
    }

    /**
     * Refreshes materials when resetarModelos is true: sends the last material update date and
     * stores each returned row [id, name, type, active, date, contract id]. Returns true when no
     * refresh is needed, when the reply holds nothing, or after all rows; false on a non-zero
     * code, after resetting idUsuarioNovo, or on any exception.
     */
    public boolean verificarMateriais(String usuario, String senha, String latitude, String longitude, Context contexto, boolean resetarModelos) throws IOException, ClassNotFoundException {
        if(resetarModelos){
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();

            try{
                String dataAtualizacao = sqLiteManage.consultarDataAtualizacaoMaterial();
                sqLiteManage.close();

                ChamadoRetornoV3 r = executarComando(new Object[]{"consultarDataAtualizacaoMaterial", usuario, senha, latitude, longitude,  dataAtualizacao});

                if(r.getCodigo() == 0){
                    if(r.getObjects() != null) {
                        if(r.getObjects()[0] != null) {
                            ArrayList<Object> modelos = (ArrayList) r.getObjects()[0];
                            for(int i=0; i<modelos.size(); i++){
                                ArrayList<Object> modelo = (ArrayList<Object>) modelos.get(i);

                                int idMaterial = Integer.parseInt(modelo.get(0).toString().replace(".0",""));
                                String nomeMaterial = modelo.get(1).toString();
                                int tipoMaterial = Integer.parseInt(modelo.get(2).toString().replace(".0",""));
                                String ativo = modelo.get(3).toString();
                                String dataAtualizacaoMaterialTransportadora = modelo.get(4).toString();
                                String idMaterialContrato = modelo.get(5).toString();

                                Log.i("mmm", "idMaterial "+idMaterial);
                                Log.i("mmm", "idContrato "+idMaterialContrato);

                                Log.i("mmm", "i="+i);

                                // These checks pause the loop for 5 s at 500, 1000 and 2000 and
                                // for i/1000 seconds at each multiple of 1000 from 3000 to 16000;
                                // a 3500-row reply pauses at 500, 1000, 2000 and 3000, 18 s in
                                // total.
                                if(i==500) {
                                    Thread.sleep(5000);
                                    Log.i("mmm", "500 i="+i);
                                }

                                if (i==1000) {
                                    Thread.sleep(5000);
                                    Log.i("mmm", "1000 i="+i);
                                }

                                if(i==2000) {
                                    Thread.sleep(5000);
                                    Log.i("mmm", "2000 i="+i);
                                }

                                if(i==3000) {
                                    Thread.sleep(3000);
                                    Log.i("mmm", "3000 i="+i);
                                }

                                if(i==4000) {
                                    Thread.sleep(4000);
                                    Log.i("mmm", "4000 i="+i);
                                }

                                if(i==5000) {
                                    Thread.sleep(5000);
                                    Log.i("mmm", "5000 i="+i);
                                }

                                if(i==6000) {
                                    Thread.sleep(6000);
                                    Log.i("mmm", "6000 i="+i);
                                }

                                if(i==7000) {
                                    Thread.sleep(7000);
                                    Log.i("mmm", "7000 i="+i);
                                }

                                if(i==8000) {
                                    Thread.sleep(8000);
                                    Log.i("mmm", "8000 i="+i);
                                }

                                if(i==9000) {
                                    Thread.sleep(9000);
                                    Log.i("mmm", "9000 i="+i);
                                }

                                if(i==10000) {
                                    Thread.sleep(10000);
                                    Log.i("mmm", "10000 i="+i);
                                }

                                if(i==11000) {
                                    Thread.sleep(11000);
                                    Log.i("mmm", "11000 i="+i);
                                }

                                if(i==12000) {
                                    Thread.sleep(12000);
                                    Log.i("mmm", "12000 i="+i);
                                }

                                if(i==13000) {
                                    Thread.sleep(13000);
                                    Log.i("mmm", "13000 i="+i);
                                }

                                if(i==14000) {
                                    Thread.sleep(14000);
                                    Log.i("mmm", "14000 i="+i);
                                }

                                if(i==15000) {
                                    Thread.sleep(15000);
                                    Log.i("mmm", "15000 i="+i);
                                }

                                if(i==16000) {
                                    Thread.sleep(16000);
                                    Log.i("mmm", "16000 i="+i);
                                }

                                sqLiteManage.open();
                                sqLiteManage.atualizarMaterial(idMaterial, nomeMaterial, tipoMaterial, ativo, dataAtualizacaoMaterialTransportadora, idMaterialContrato);
                                sqLiteManage.close();
                            }
                        }
                    }
                }
                else{
                    this.idUsuarioNovo = usuario;
                    return false;
                }
            }catch(java.lang.Exception ex){
                return false;
            }finally{

            }
        }
        return true;
    }

    /**
     * Same gated pattern for material types: rows are [id, name, description, unit, observation
     * title, active, update date], and every field except the id is stored as text. A null field
     * throws and returns false.
     */
    public boolean verificarTipoMaterial(String usuario, String senha, String latitude, String longitude, Context contexto, boolean resetarModelos) throws IOException, ClassNotFoundException {
        if(resetarModelos){
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();

            try{
                String dataAtualizacao = sqLiteManage.consultarDataAtualizacaoTipoMaterial();
                sqLiteManage.close();

                ChamadoRetornoV3 r = executarComando(new Object[]{"consultarDataAtualizacaoTipoMaterial", usuario, senha, latitude, longitude,  dataAtualizacao});

                if(r.getCodigo() == 0){
                    if(r.getObjects() != null) {
                        if(r.getObjects()[0] != null) {
                            ArrayList<Object> modelos = (ArrayList) r.getObjects()[0];
                            for(int i=0; i<modelos.size(); i++){
                                ArrayList<Object> modelo = (ArrayList) modelos.get(i);

                                int idTipoMaterial = Integer.parseInt(modelo.get(0).toString().replace(".0",""));
                                String nome = modelo.get(1).toString();
                                String descricao = modelo.get(2).toString();
                                String unidadeMedida = modelo.get(3).toString();
                                String tituloObs = modelo.get(4).toString();
                                String ativo = modelo.get(5).toString();
                                String dataAtualizacaoTipoMaterial = modelo.get(6).toString();

                                sqLiteManage.open();
                                sqLiteManage.atualizarTipoMaterial(idTipoMaterial, nome, descricao, unidadeMedida, tituloObs, ativo, dataAtualizacaoTipoMaterial);
                                sqLiteManage.close();
                            }
                        }
                    }
                }
                else{
                    this.idUsuarioNovo = usuario;
                    return false;
                }
            }catch(java.lang.Exception ex){
                return false;
            }finally{

            }
        }
        return true;
    }

    /**
     * Same gated pattern for contract material types, with rows [id, contract id, type id, active,
     * update date]; the three ids are parsed as integers.
     */
    public boolean verificarTipoMaterialContrato(String usuario, String senha, String latitude, String longitude, Context contexto, boolean resetarModelos) throws IOException, ClassNotFoundException {
        Integer r = 0;
        if(resetarModelos){
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();

            try{
                String dataAtualizacao = sqLiteManage.consultarDataAtualizacaoTipoMaterialContrato();
                sqLiteManage.close();

                ChamadoRetornoV3 rr = executarComando(new Object[]{"consultarDataAtualizacaoTipoMaterialContrato", usuario, senha, latitude, longitude,  dataAtualizacao});

                if(rr.getCodigo() == 0){
                    String idNaoAtualizado = "";
                    if(rr.getObjects() != null) {
                        if(rr.getObjects()[0] != null) {
                            ArrayList<Object> modelos = (ArrayList) rr.getObjects()[0];

                            for(int i=0; i<modelos.size(); i++){
                                ArrayList<Object> modelo = (ArrayList) modelos.get(i);

                                int idTipoMaterialContrato = Integer.parseInt(modelo.get(0).toString().replace(".0",""));
                                int idContrato = Integer.parseInt(modelo.get(1).toString().replace(".0",""));
                                int idTipoMaterial = Integer.parseInt(modelo.get(2).toString().replace(".0",""));
                                String ativo = modelo.get(3).toString();
                                String dataAtualizacaoTipoMaterialContrato = modelo.get(4).toString();

                                sqLiteManage.open();
                                r = sqLiteManage.atualizarTipoMaterialContrato(idTipoMaterialContrato, idContrato, idTipoMaterial, ativo, dataAtualizacaoTipoMaterialContrato);
                                sqLiteManage.close();

                                if (r > 0){
                                    if(idNaoAtualizado.equals(""))
                                        idNaoAtualizado = r.toString();
                                    else
                                        idNaoAtualizado = idNaoAtualizado+","+r.toString();
                                }
                            }
                        }
                    }
                }
                else{
                    this.idUsuarioNovo = usuario;
                    return false;
                }
            }catch(java.lang.Exception ex){
                return false;
            }finally{

            }
        }
        return true;
    }

    /**
     * Not gated by resetarModelos: sends the extra transportadora argument and stores types from
     * objects[0], then materials from objects[1]. objects[1] is read only when objects[0] is
     * present and must then be non-null, otherwise the NullPointerException returns false.
     */
    public boolean listarTipoMaterial(String transportadora, String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {

        SQLiteManage sqLiteManage = new SQLiteManage(contexto);

        try{
            ChamadoRetornoV3 r = executarComando(new Object[]{"listarTipoMaterial", usuario, senha, latitude, longitude,  transportadora});

            if(r.getCodigo() == 0){
                if(r.getObjects() != null) {
                    if(r.getObjects()[0] != null) {
                        ArrayList<ArrayList<Object>> modelos = (ArrayList) r.getObjects()[0];
                        for(int i=0; i<modelos.size(); i++){
                            ArrayList<Object> modelo = modelos.get(i);

                            int idTipoMaterial = Integer.parseInt(modelo.get(0).toString().replace(".0",""));
                            String nome = modelo.get(1).toString();
                            String descricao = modelo.get(2).toString();
                            String unidadeMedida = modelo.get(3).toString();
                            String tituloObs = modelo.get(4).toString();
                            String ativo = modelo.get(5).toString();
                            String dataAtualizacaoTipoMaterial = modelo.get(6).toString();

                            sqLiteManage.open();
                            sqLiteManage.atualizarTipoMaterial(idTipoMaterial, nome, descricao, unidadeMedida, tituloObs, ativo, dataAtualizacaoTipoMaterial);
                            sqLiteManage.close();
                        }

                        ArrayList<ArrayList<Object>> materiais = (ArrayList) r.getObjects()[1];
                        for(int i=0; i<materiais.size(); i++){
                            ArrayList<Object> material = materiais.get(i);

                            int idMaterial = Integer.parseInt(material.get(0).toString().replace(".0",""));
                            String nomeMaterial = material.get(1).toString();
                            int tipoMaterial = Integer.parseInt(material.get(2).toString().replace(".0",""));
                            String ativo = material.get(3).toString();
                            String dataAtualizacaoMaterialTransportadora = material.get(4).toString();
                            String idMaterialContrato = material.get(5).toString();

                            sqLiteManage.open();
                            sqLiteManage.atualizarMaterial(idMaterial, nomeMaterial, tipoMaterial, ativo, dataAtualizacaoMaterialTransportadora, idMaterialContrato);
                            sqLiteManage.close();
                        }
                    }
                }
            }
            else{
                this.idUsuarioNovo = usuario;
                return false;
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{

        }
        return true;
    }

    /**
     * Sends the server ids of the local calls and deletes each id listed in the reply's retorno.
     * Ids containing '#' leave a null slot, so the array keeps the local list's length, e.g.
     * ["81", "#2", "90"] becomes [81, null, 90]. No local calls means no request, and a non-zero
     * code still returns true.
     */
    public boolean verificarChamados(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<ChamadoMovelV3> chamados = sqLiteManage.consultarChamados();
            sqLiteManage.close();
            if(chamados.size() > 0){
                Long idChamados[] = new Long[chamados.size()];
                for(int i=0;i<chamados.size();i++){
                    if(chamados.get(i).getIdChamado().indexOf('#') == -1){
                        idChamados[i] = Long.parseLong(chamados.get(i).getIdChamado());
                    }
                }
                ChamadoRetornoV3 r = executarComando(new Object[]{"verificarChamados", usuario, senha, latitude, longitude, idChamados});

                if(r.getCodigo() == 0){
                    // getRetorno() must be non-null on code 0; a null throws and returns false.
                    for(int i=0;i<r.getRetorno().length;i++){
                        sqLiteManage.open();
                        sqLiteManage.deletarChamado(r.getRetorno()[i]);
                        sqLiteManage.close();
                    }
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{
        }
        return true;
    }

    /**
     * Uploads calls that so far exist only locally. Each becomes an 11-field record ending with
     * column 2 of its first asset row, or "" when it has none. Each object of the reply is a list
     * whose first element is parsed as a number and passed with the second element to
     * atualizarChamadoLocal.
     */
    public boolean adicionarChamados(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<ChamadoMovelV3> chamados = sqLiteManage.consultarChamadosLocal();
            sqLiteManage.close();
            if(chamados.size() > 0){
                Object idChamados[] = new Object[chamados.size()];
                for(int i=0;i<chamados.size();i++){
                    //ativo estacao
                    String ativoEstacao = "";
                    sqLiteManage.open();
                    List<String[]> itens = sqLiteManage.listarAtivosChamadoLocal(chamados.get(i).getId());
                    sqLiteManage.close();

                    if(itens.size() > 0)
                        ativoEstacao = itens.get(0)[2];

                    idChamados[i] = new Object[]{chamados.get(i).getIdContrato(),
                            chamados.get(i).getIdModeloChamado(),
                            chamados.get(i).getIdEstacao(),
                            chamados.get(i).getDataAgendamento(),
                            chamados.get(i).getLatitudeAtendimento(),
                            chamados.get(i).getLongitudeAtendimento(),
                            chamados.get(i).getIdChamado(),
                            chamados.get(i).getObs(),
                            chamados.get(i).getEstacao(),
                            chamados.get(i).getPrazo(),
                            ativoEstacao};
                }
                ChamadoRetornoV3 r = executarComando(new Object[]{"adicionarChamados", usuario, senha, latitude, longitude, idChamados});

                if(r.getCodigo() == 0){
                    for(int i=0;i<r.getObjects().length;i++){
                        List<Object> listCarga = (ArrayList)r.getObjects()[i];

                        // Parsing through Double accepts "15.0" and exponent forms such as
                        // "1.5E7", which the replace-based parsing in the reference methods
                        // rejects.
                        long id = (long)Double.parseDouble(listCarga.get(0).toString());
                        sqLiteManage.open();
                        sqLiteManage.atualizarChamadoLocal(Long.toString(id), listCarga.get(1).toString());
                        sqLiteManage.close();
                    }
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{
        }
        return true;
    }

    /**
     * Sends a 12-field record per closed call, '#' ids included, with 120 000 ms timeouts; on code
     * 0 each call and its synchronized interactions are deleted locally, so a failed request
     * leaves them for the next cycle.
     */
    public boolean enviarChamadosEncerrados(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<ChamadoMovelV3> chamados = sqLiteManage.consultarChamadosEncerrados();
            sqLiteManage.close();

            if(chamados.size() > 0){
                Object idChamados[] = new Object[chamados.size()];

                for(int i=0;i<chamados.size();i++){

                    String idChamado = chamados.get(i).getIdChamado();

                    String latitudeAtendimento = chamados.get(i).getLatitudeAtendimento();
                    String longitudeAtendimento = chamados.get(i).getLongitudeAtendimento();
                    String latitudeFechamento = chamados.get(i).getLatitudeFechamento();
                    String longitudeFechamento = chamados.get(i).getLongitudeFechamento();
                    String situacao = chamados.get(i).getSituacao();
                    String dataInicioAtendimento = chamados.get(i).getDataInicioAtendimento();
                    String dataFechamento = chamados.get(i).getDataFechamento();
                    String dataInicioDeslocamento = chamados.get(i).getDataInicioDeslocamento();
                    String latitudeDeslocamento = chamados.get(i).getLatitudeDeslocamento();
                    String longitudeDeslocamento = chamados.get(i).getLongitudeDeslocamento();
                    String genericoEnviar = chamados.get(i).getGenerico();

                    idChamados[i] = new Object[]{idChamado,
                            latitudeAtendimento,
                            longitudeAtendimento,
                            latitudeFechamento,
                            longitudeFechamento,
                            situacao,
                            dataInicioAtendimento,
                            dataFechamento,
                            dataInicioDeslocamento,
                            latitudeDeslocamento,
                            longitudeDeslocamento,
                            genericoEnviar};
                }

                final ChamadoRetornoV3 r = executarComando(new Object[]{"enviarChamadosEncerrados", usuario, senha, latitude, longitude, idChamados}, 120000, 120000);

                if(r.getCodigo() == 0){
                    for(int i=0;i<chamados.size();i++){
                        sqLiteManage.open();
                        sqLiteManage.deletarChamado(chamados.get(i).getIdChamado());
                        sqLiteManage.deletarInteracoesSincronizadasChamado(chamados.get(i).getIdChamado());
                        sqLiteManage.close();
                    }
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{

        }
        return true;
    }

    /**
     * Sends an 8-field record per in-progress call; ids containing '#' leave null slots, and on
     * code 0 alterarSincronizado runs for each call of the local list.
     */
    public boolean enviarChamadosEmAndamento(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<ChamadoMovelV3> chamados = sqLiteManage.consultarChamadosEmAndamento();
            sqLiteManage.close();

            if(chamados.size() > 0){
                Object idChamados[] = new Object[chamados.size()];

                for(int i=0;i<chamados.size();i++){
                    if(chamados.get(i).getIdChamado().indexOf('#') == -1){
                        String idChamado = chamados.get(i).getIdChamado();
                        String dataInicioAtendimento = chamados.get(i).getDataInicioAtendimento();
                        String dataInicioDeslocamento = chamados.get(i).getDataInicioDeslocamento();
                        String latitudeDeslocamento = chamados.get(i).getLatitudeDeslocamento();
                        String longitudeDeslocamento = chamados.get(i).getLongitudeDeslocamento();
                        String latitudeAtendimento = chamados.get(i).getLatitudeAtendimento();
                        String longitudeAtendimento = chamados.get(i).getLongitudeAtendimento();
                        String genericoEnviar = chamados.get(i).getGenerico();

                        idChamados[i] = new Object[]{idChamado,
                                dataInicioAtendimento,
                                dataInicioDeslocamento,
                                latitudeDeslocamento,
                                longitudeDeslocamento,
                                latitudeAtendimento,
                                longitudeAtendimento,
                                genericoEnviar};
                    }
                }
                ChamadoRetornoV3 r = executarComando(new Object[]{"enviarChamadosEmAndamento", usuario, senha, latitude, longitude, idChamados});

                if(r.getCodigo() == 0){
                    for(int i=0;i<chamados.size();i++){
                        sqLiteManage.open();
                        sqLiteManage.alterarSincronizado(chamados.get(i).getIdChamado());
                        sqLiteManage.close();
                    }
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{

        }
        return true;
    }

    /**
     * Same as the in-progress upload with a 4-field record [id, travel start, latitude,
     * longitude]; on code 0 alterarSincronizadoEmDeslocamento runs for each call of the local
     * list.
     */
    public boolean enviarChamadosEmDeslocamento(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<ChamadoMovelV3> chamados = sqLiteManage.consultarChamadosEmDeslocamento();
            sqLiteManage.close();

            if(chamados.size() > 0){
                Object idChamados[] = new Object[chamados.size()];

                for(int i=0;i<chamados.size();i++){
                    if(chamados.get(i).getIdChamado().indexOf('#') == -1){
                        idChamados[i] = new Object[]{chamados.get(i).getIdChamado(),
                                chamados.get(i).getDataInicioDeslocamento(),
                                chamados.get(i).getLatitudeDeslocamento(),
                                chamados.get(i).getLongitudeDeslocamento()};
                    }
                }

                ChamadoRetornoV3 r = executarComando(new Object[]{"enviarChamadosEmDeslocamento", usuario, senha, latitude, longitude, idChamados});

                if(r.getCodigo() == 0){
                    for(int i=0;i<chamados.size();i++){
                        sqLiteManage.open();
                        sqLiteManage.alterarSincronizadoEmDeslocamento(chamados.get(i).getIdChamado());
                        sqLiteManage.close();
                    }
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{
        }
        return true;
    }

    /**
     * Expects the report as a Base64 string in objects[0] and returns the decoded bytes; a
     * non-zero code, an empty objects array or a non-string first element returns null. A
     * malformed Base64 string throws IllegalArgumentException out of this method, since nothing
     * here catches it.
     */
    public byte[] buscarRelatorioChamado(String usuario, String senha, String latitude, String longitude, String idChamado, Context contexto) {
        ChamadoRetornoV3 r = executarComando(new Object[]{"consultarUltimoRelatorioChamado", usuario, senha, latitude, longitude, idChamado});

        if (r.getCodigo() == 0) {
            Object[] retorno = r.getObjects();
            if (retorno != null && retorno.length > 0) {
                Object base64 = retorno[0];
                if (base64 instanceof String) {
                    return android.util.Base64.decode((String) base64, android.util.Base64.DEFAULT);
                }
            }
        }

        return null;
    }

    /**
     * Sends one pending point per call: the first one listarPontos returns for idUltimoPonto,
     * packed into 15 positional fields. On code 0 it is marked sent and, when enviarTodos is 1 and
     * more than one point was listed, the method calls itself with that point's id; three pending
     * points mean three nested calls. Returns true unless an exception occurs, whatever the server
     * code.
     */
    public boolean enviarPonto(String usuario, String senha, String latitude, String longitude, long idUltimoPonto, int enviarTodos, Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<PontoDomain> pontos = sqLiteManage.listarPontos("1", "0", idUltimoPonto, "");
            sqLiteManage.close();

            if(pontos.size() > 0){
                Object ponto[] = new Object[15];
                long id = pontos.get(0).getId();
                ponto[0] = pontos.get(0).getId();
                ponto[1] = pontos.get(0).getTipoLancamento();
                ponto[2] = pontos.get(0).getDataManual();
                ponto[3] = pontos.get(0).getDataAutomatica();
                ponto[4] = pontos.get(0).getTimezone();
                // Position 5 is 1 for a positive local id and 0 otherwise.
                if(id > 0){
                    ponto[5] = 1;
                }else{
                    ponto[5] = 0;
                }
                ponto[6] = pontos.get(0).getObservacao();
                ponto[7] = pontos.get(0).getFoto();
                ponto[8] = pontos.get(0).getLatitude();
                ponto[9] = pontos.get(0).getLongitude();
                ponto[10] = pontos.get(0).getTimeOffset();
                ponto[11] = pontos.get(0).getIdMotivo();
                ponto[12] = pontos.get(0).getChave();
                ponto[13] = pontos.get(0).getCpt();
                ponto[14] = pontos.get(0).getPatrimonio();

                ChamadoRetornoV3 r = executarComando(new Object[]{"enviarPonto", usuario, senha, latitude, longitude, ponto});

                if(r.getCodigo() == 0){
                    sqLiteManage.open();
                    sqLiteManage.atualizarEnvioPonto(id);
                    sqLiteManage.close();

                    //continua com o próximo ponto pendente
                    if(enviarTodos == 1 && pontos.size() > 1){
                        enviarPonto(usuario, senha, latitude, longitude, id, enviarTodos, contexto);
                    }
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{
        }
        return true;
    }

    /**
     * Gated like the other reference refreshes: sends the last update date and stores the ten
     * positional fields of objects[0], parsing positions 0, 1 and 6 as integers and keeping the
     * rest as text.
     */
    public boolean verificarDadosFuncionais(String usuario, String senha, String latitude, String longitude, Context contexto, boolean resetarModelos) throws IOException, ClassNotFoundException {
        if(resetarModelos){
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();

            try{
                String dataAtualizacao = sqLiteManage.consultarDataAtualizacaoDadosFuncionais();
                sqLiteManage.close();

                ChamadoRetornoV3 r = executarComando(new Object[]{"consultarDadosFuncionais", usuario, senha, latitude, longitude, dataAtualizacao});

                if(r.getCodigo() == 0){
                    if(r.getObjects() != null && r.getObjects()[0] != null) {
                        DadosFuncionais dadosFuncionais = new DadosFuncionais();
                        List<Object> dados = (ArrayList) r.getObjects()[0];

                        dadosFuncionais.setHabilitadoAtividades(Integer.parseInt(dados.get(0).toString().replace(".0","")));
                        dadosFuncionais.setHabilitadoFuncaoPonto(Integer.parseInt(dados.get(1).toString().replace(".0","")));
                        dadosFuncionais.setTimeZone(dados.get(2).toString());
                        dadosFuncionais.setCPF(dados.get(3).toString());
                        dadosFuncionais.setNomeColaborador(dados.get(4).toString());
                        dadosFuncionais.setMatricula(dados.get(5).toString());
                        dadosFuncionais.setSituacao(Integer.parseInt(dados.get(6).toString().replace(".0","")));
                        dadosFuncionais.setEmpresa(dados.get(7).toString());
                        dadosFuncionais.setCnpj(dados.get(8).toString());
                        dadosFuncionais.setDataAtualizacao(dados.get(9).toString());

                        sqLiteManage.open();
                        sqLiteManage.atualizarDadosFuncionais(dadosFuncionais);
                        sqLiteManage.close();
                    }
                }
                else{
                    this.idUsuarioNovo = usuario;
                    return false;
                }
            }catch(java.lang.Exception ex){
                return false;
            }finally{

            }
        }
        return true;
    }

    /**
     * Sends the ids of the local open calls and stores each returned call not already present,
     * with its assets, raising a "Nova Atividade" notification for it. Calls already present are
     * left unchanged here; listarChamadosAlterados updates them. Every local id must parse as a
     * long, otherwise the method returns false before any request.
     */
    public boolean listarChamadosAbertos(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<ChamadoMovelV3> chamadosLocais = sqLiteManage.consultarChamadosAbertos();
            sqLiteManage.close();

            Long idChamados[] = new Long[chamadosLocais.size()];
            for(int i=0;i<chamadosLocais.size();i++){
                idChamados[i] = Long.parseLong(chamadosLocais.get(i).getIdChamado());
            }

            ChamadoRetornoV3 r = executarComando(new Object[]{"listarChamadosAbertos", usuario, senha, latitude, longitude, idChamados});

            if(r.getCodigo() == 0 && r.getChamados() != null){
                List<ChamadoMovelV3> chamados = r.getChamados();
                for(int i=0;i<chamados.size();i++){
                    ChamadoMovelV3 chamado = chamados.get(i);
                    if(chamado.getIdChamado() != null && !chamado.getIdChamado().equals("")){
                        sqLiteManage.open();
                        if(sqLiteManage.localizarChamadoPorIdChamado(chamado.getIdChamado()) == null){
                            sqLiteManage.salvarChamado(chamado);
                            NotificationCustomUtil.mostrarNotificacao(contexto, "Nova Atividade",
                                    chamado.getIdChamado() + " - " + chamado.getDatPrazoFormatado());
                            if(chamado.getAtivosChamado() != null){
                                sqLiteManage.salvarAtivosChamado(chamado.getAtivosChamado(), chamado.getIdChamado(), "");
                            }
                        }
                        sqLiteManage.close();
                    }
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{
        }
        return true;
    }

    /**
     * Sends [id, update date] pairs for local open and in-progress calls; every returned call is
     * written over the local one and announced with an "Atividade atualizada" notification. A null
     * list in a code-0 reply throws, is reported through enviarLog, and returns false. No local
     * calls means no request.
     */
    public boolean listarChamadosAlterados(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        try{
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();
            List<ChamadoMovelV3> chamadosLocais = sqLiteManage.consultarChamadosAbertos_E_Andamento();
            sqLiteManage.close();

            List<Object[]> param = new ArrayList<Object[]>();
            for(int i=0;i<chamadosLocais.size();i++){
                param.add(new Object[]{chamadosLocais.get(i).getIdChamado(), chamadosLocais.get(i).getDataAtualizacao()});
            }

            if(chamadosLocais.size() > 0){
                ChamadoRetornoV3 r = executarComando(new Object[]{"listarChamadosAlterados", usuario, senha, latitude, longitude, param});

                if(r.getCodigo() == 0){
                    List<ChamadoMovelV3> chamados = r.getChamados();
                    for(int i=0;i<chamados.size();i++){
                        sqLiteManage.open();
                        sqLiteManage.atualizarChamado(chamados.get(i));
                        sqLiteManage.close();
                        NotificationCustomUtil.mostrarNotificacao(contexto, "Atividade atualizada",
                                chamados.get(i).getIdChamado() + " - " + chamados.get(i).getDatPrazoFormatado());
                    }
                }
            }
        }catch(java.lang.Exception ex){
            enviarLog(usuario, senha, latitude, longitude, "ArenaService.listarChamadosAlterados", ex.getLocalizedMessage(), contexto);
            return false;
        }finally{
        }
        return true;
    }

    /**
     * Like listarChamadosAbertos for in-progress and closed calls, except that a newly stored call
     * also gets its synchronized interactions and materials.
     */
    public boolean listarChamadosEmAndamento(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<ChamadoMovelV3> chamadosLocais = sqLiteManage.consultarChamadosEmAndamento_E_Encerrados();
            sqLiteManage.close();

            Long idChamados[] = new Long[chamadosLocais.size()];
            for(int i=0;i<chamadosLocais.size();i++){
                idChamados[i] = Long.parseLong(chamadosLocais.get(i).getIdChamado());
            }

            ChamadoRetornoV3 r = executarComando(new Object[]{"listarChamadosEmAndamento", usuario, senha, latitude, longitude, idChamados});

            if(r.getCodigo() == 0 && r.getChamados() != null){
                List<ChamadoMovelV3> chamados = r.getChamados();
                for(int i=0;i<chamados.size();i++){
                    ChamadoMovelV3 chamado = chamados.get(i);
                    if(chamado.getIdChamado() != null && !chamado.getIdChamado().equals("")){
                        sqLiteManage.open();
                        if(sqLiteManage.localizarChamadoPorIdChamado(chamado.getIdChamado()) == null){
                            sqLiteManage.salvarChamado(chamado);
                            NotificationCustomUtil.mostrarNotificacao(contexto, "Nova Atividade",
                                    chamado.getIdChamado() + " - " + chamado.getDatPrazoFormatado());
                            if(chamado.getAtivosChamado() != null){
                                sqLiteManage.salvarAtivosChamado(chamado.getAtivosChamado(), chamado.getIdChamado(), "");
                            }
                            if(chamado.getInteracoes() != null){
                                sqLiteManage.salvarInteracoesSincronizadas(chamado.getInteracoes(), chamado.getIdChamado());
                            }
                            if(chamado.getMateriais() != null){
                                sqLiteManage.salvarMateriaisSincronizados(chamado.getMateriais(), chamado.getIdChamado());
                            }
                        }
                        sqLiteManage.close();
                    }
                }
            }
        }catch(java.lang.Exception ex){
            Log.i("mmm", ex.getLocalizedMessage());
            return false;
        }finally{
        }
        return true;
    }

    /*Inicio- Função Pegar as fotos nos diretórios/local de armazenamento*/
    private void getFoto() {

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");

        File directory = new File (file.getPath());
        directory.exists();
    }

    private void getImages() {

        //Obtém somente imagens do dir Pictures
        final String selection = MediaStore.Images.Media.DATA + " like '%/" + Environment.DIRECTORY_PICTURES + "/%'";
        final String[] projection = new String[] {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE};

        try {
            //cria o cursor para acessar a lista de imagens do celular
            Cursor cursor = this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    //percorrendo a lista de imagens
                    while (cursor.moveToNext()) {
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*Fim- Função Pegar as fotos nos diretórios/local de armazenamento*/

    public boolean enviarRastreamentos(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        // Sends every stored tracking row as [lat, lng, provider, precision, altitude, speed,
        // bearing, date, location date] and, on code 0, removes the sent rows; otherwise they stay
        // for the next cycle.
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<RastreamentoMovel> rastreamentos = sqLiteManage.consultarRastreamentos();
            sqLiteManage.close();
            List<Object[]> param = new ArrayList<Object[]>();

            for(int i =0; i<rastreamentos.size(); i++){
                String lat = rastreamentos.get(i).getLatitude();
                String lng = rastreamentos.get(i).getLongitude();
                String provedor = rastreamentos.get(i).getProvedor();
                String precisao = rastreamentos.get(i).getPrecisao();
                String altura = rastreamentos.get(i).getAltura();
                String velocidade = rastreamentos.get(i).getVelocidade();
                String direcao = rastreamentos.get(i).getDirecao();
                String data = rastreamentos.get(i).getData();
                String dataLocalizacao = rastreamentos.get(i).getDataLocalizacao();

                param.add(
                        new Object[]{lat,lng,provedor, precisao, altura, velocidade, direcao, data, dataLocalizacao}
                );
            }

            if (rastreamentos.size() > 0) {
                Log.i("mmm", "serv.enviarRastreamentos size:" + param.size());
                ChamadoRetornoV3 r = executarComando(new Object[]{"enviarRastreamentos", usuario, senha, latitude, longitude, param});

                if(r.getCodigo() == 0){
                    //Se enviado e armazenado com sucesso deleta
                    sqLiteManage.open();
                    sqLiteManage.deletarRastreamentosEnviados();
                    sqLiteManage.close();
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{

        }
        return true;
    }

    /**
     * Reports device state as 18 positional strings: provider flags, battery level and charging,
     * free external storage in MB, the registration value, connection type 0, the Play services
     * version constant, attempt count 0, the OS release, the current date and Util's seven
     * permission flags. The reply is only logged; any exception goes to enviarLog and returns
     * false.
     */
    public boolean enviarDadosDispositivo(String usuario, String senha, String latitude, String longitude, Context contexto, String gpsLigado,String networkLigado, String chaveFirebase){
        GcmUtil gcmUtil = new GcmUtil();
        try{

            List<String> param = new ArrayList<String>();

            // get battery charging state
            Intent estadoBateria = contexto.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            Boolean isCharging = false;
            // The sticky intent returned by registerReceiver with a null receiver carries the
            // latest battery state without registering anything; charging counts both
            // BATTERY_STATUS_CHARGING and BATTERY_STATUS_FULL.
            int status = estadoBateria.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            int level = estadoBateria.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = estadoBateria.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level over scale gives a fraction, e.g. 45/100 = 0.45; when both extras are missing,
            // -1/-1 yields 1.0.
            float batLevel = level / (float) scale;

            // get available memory
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // The cast to long comes before the multiplication so large block counts do not
            // overflow int; 2 000 000 blocks of 4096 bytes give 8 192 000 000 bytes, 7812 MB after
            // integer division by 1048576.
            String mMemory = "" + (((long) stat.getAvailableBlocks() * stat.getBlockSize()) / 1048576L);

            Integer tipoConexao = 0;

            String regId = chaveFirebase;

            if(regId==null || regId.equals(""))
            {
                String token = String.valueOf(FirebaseMessaging.getInstance().getToken());
                AndroidSystemUtil.storeRegistrationId(contexto,token);
                regId=token;
            }

            Integer tentativaEnvio = 0;
            String versaoSO = "Android " + android.os.Build.VERSION.RELEASE;
            // This is the Play services version the app was compiled against, not the one
            // installed on the device.
            int codigoGooglePlayServices = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;

            // Called before positions 11 to 17 read Util's static permission fields.
            Util.verificarPermissoes(null,false,contexto);

            // add param
            param.add(0, gpsLigado);
            param.add(1, networkLigado);
            param.add(2, batLevel+"");
            param.add(3, isCharging.toString());
            param.add(4, mMemory);
            param.add(5, regId);
            param.add(6, tipoConexao.toString());
            param.add(7, String.valueOf(codigoGooglePlayServices));
            param.add(8, tentativaEnvio.toString());
            param.add(9, versaoSO);

            //data/hora da última tentativa
            param.add(10, Util.getDataAtualFormatada(contexto));
            param.add(11, Util.camera.toString());
            param.add(12, Util.ignoringBatteryOptimizations.toString());
            param.add(13, Util.accessFineLocation.toString());
            param.add(14, Util.accessCoarseLocation.toString());
            param.add(15, Util.accessBackgroundLocation.toString());
            param.add(16, Util.readPhoneState.toString());
            param.add(17, Util.writeExternalStorage.toString());

            if (param.size() > 0) {
                Log.i("mmm", "serv.enviarDadosDispositivo size:" + param.size());
                ChamadoRetornoV3 r = executarComando(new Object[]{"enviarDadosDispositivo", usuario, senha, latitude, longitude, param});
                Log.i("qqq", "Atualizador.verificarVersao ERRO:" + r.getMensagem());
            }
        }catch(java.lang.Exception ex){
            enviarLog(usuario, senha, latitude, longitude, "ArenaService.enviarDadosDispositivo", ex.getLocalizedMessage(), contexto);
            return false;
        }finally{

        }
        return true;
    }

    /**
     * Sends the version string; on code 0 starts TrueTime through Util.iniciarTrueTime with one
     * argument when TrueTimeRx is already initialized and another when it is not. Returns true on
     * every path; exceptions are reported through enviarLog.
     */
    public boolean verificarVersao(String usuario, String senha, String latitude, String longitude, Context contexto)
    {
        try{
            final ChamadoRetornoV3 r = executarComando(new Object[]{"verificarVersao", usuario, senha, latitude, longitude, "5.2.4"});

            if(r.getCodigo()==0){
                if(TrueTimeRx.isInitialized()){
                    Util.iniciarTrueTime(this.contexto,15000);
                    Log.i("mmm ","verificarVersao.iniciarTrueTime.isInitialized");
                } else{
                    Util.iniciarTrueTime(this.contexto,2);
                    Log.i("mmm ","verificarVersao.iniciarTrueTime");
                }
            }
        }catch(java.lang.Exception ex){
            enviarLog(usuario, senha, latitude, longitude, "ArenaService.verificarVersao", ex.getLocalizedMessage(), contexto);
            Log.i("qqq", "Atualizador.verificarVersao ERRO:" + ex.getLocalizedMessage());
        }finally{

        }
        return true;
    }

    /**
     * Sends every stored date change as [before, latitude, after, longitude], dates and
     * coordinates interleaved in that order, and deletes them all on code 0.
     */
    public boolean enviarAlteracoesData(String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<AlteracaoData> alteracoes = sqLiteManage.consultarAlteracoesData();
            sqLiteManage.close();
            List<Object[]> param = new ArrayList<Object[]>();

            for(int i =0; i<alteracoes.size(); i++){
                String dataAntes = alteracoes.get(i).getDataAntes();
                String latitudeAlterar = alteracoes.get(i).getLatitude();
                String dataDepois = alteracoes.get(i).getDataDepois();
                String longitudeAlterar = alteracoes.get(i).getLongitude();

                param.add(
                        new Object[]{dataAntes, latitudeAlterar, dataDepois, longitudeAlterar}
                );
            }

            if (alteracoes.size() > 0) {
                Log.i("mmm", "serv.enviarAlteracoesData size:" + param.size());
                ChamadoRetornoV3 r = executarComando(new Object[]{"enviarAlteracoesData", usuario, senha, latitude, longitude, param});

                if (r.getCodigo() == 0) {
                    //Se enviado e armazenado com sucesso deleta
                    sqLiteManage.open();
                    sqLiteManage.deletarAlteracoesData();
                    sqLiteManage.close();
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{

        }
        return true;
    }

    /**
     * Counts the rows consultarChamados returns and sends that number to the launcher badge; the
     * finally closes the database on every path.
     */
    public boolean alterarContagemChamados(Context contexto) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();
        try{
            List<ChamadoMovelV3> chamadosAbertos = sqLiteManage.consultarChamados();
            int qtdChamado = chamadosAbertos.size();
            setBadge(contexto,qtdChamado);
        }catch(java.lang.Exception ex){
            return false;
        }finally{
            sqLiteManage.close();
        }
        return true;
    }

    /**
     * Downloads a file into Download/arenago.apk on external storage. The request body is only the
     * serialization header ObjectOutputStream writes on creation; on HTTP 200 the body is copied
     * in 4096-byte chunks. A missing token makes conectarArquivo return null, and the
     * NullPointerException reaches the caller because nothing here catches it.
     */
    public void executarComandoArquivo() throws IOException, ClassNotFoundException {
        HttpURLConnection conexao = conectarArquivo();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(conexao.getOutputStream());
        objectOutputStream.flush();
        objectOutputStream.close();

        if (conexao.getResponseCode() == HttpURLConnection.HTTP_OK) {
            System.out.println("--------CONNECTION OK - INICIO---------");

            InputStream ops = conexao.getInputStream();

            FileOutputStream fos = new FileOutputStream(
                    new File(Environment.getExternalStorageDirectory()
                            + "/Download/", "arenago.apk"));

            int n = 0;
            byte[] buffer = new byte[4096];
            while ((n = ops.read(buffer)) != -1) {
                fos.write(buffer, 0, n);
            }
            fos.close();
            ops.close();
        }

        conexao.disconnect();
    }

    /**
     * Reads the token from preferences on each call instead of the tokenURL field and returns null
     * when it is empty. Only a 60 s read timeout is set, so connecting uses the platform default.
     */
    private HttpURLConnection conectarArquivo() throws IOException {

        SharedPreferences sessao = contexto.getSharedPreferences("sessao", Context.MODE_PRIVATE);
        String tkU = sessao.getString("tokenURL", "");
        if (tkU == null || tkU.equals("")) {
            return null;
        } else {
            URL url = new URL("https://arq2.servidor.example/" + tkU + "/arenago.apk");
            HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
            conexao.setRequestMethod("POST");
            conexao.setDoOutput(true);
            conexao.setDoInput(true);
            conexao.setReadTimeout(60000); // milliseconds

            return conexao;
        }
    }

    //apagar o arquivo
    public void deletarArquivo(String nome) throws FileNotFoundException {
        // Logs whether delete() succeeded; exceptions are caught and logged, so nothing reaches
        // the caller despite the throws clause.
        try {
            File file = new File(nome);
            boolean deleted = file.delete();
            if(deleted){
                Log.i("mmm", "serv.deletarArquivo OK");
            }else{
                Log.i("mmm", "serv.deletarArquivo ERRO");
            }
        }catch (java.lang.Exception ex){
            Log.i("mmm", "deletarArquivo ERRO:"+ex.getLocalizedMessage());
        }
    }

    /**
     * Broadcasts the count with this package and its launcher activity; returns without sending
     * when no launcher activity of this package is found. Exceptions are only logged.
     */
    public static void setBadge(Context context, int count) {
        try{
            String launcherClassName = getLauncherClassName(context);

            if (launcherClassName == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
        }catch(java.lang.Exception ex){
            Log.i("mmm", "setBadge ERRO:"+ex.getLocalizedMessage());
        }
    }

    /**
     * Queries activities answering MAIN with the LAUNCHER category and returns the first whose
     * package matches this app's, compared without case; null when none does.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    /**
     * Sends one entry [current date, error, origin] wrapped in an outer list, so the JSON is a
     * list holding one list. The reply is ignored, and since executarComando catches its own
     * failures this returns false only when building the entry throws.
     */
    public boolean enviarLog(String usuario, String senha, String latitude, String longitude, String origem, String erro, Context contexto){

        try{
            List<List<String>> param = new ArrayList<List<String>>();
            List<String> lista = new ArrayList<String>();
            lista.add(0, Util.getDataAtualFormatada(contexto));
            lista.add(1, erro);
            lista.add(2, origem);
            param.add(0, lista);
            ChamadoRetornoV3 r = executarComando(new Object[]{"enviarLog", usuario, senha, latitude, longitude, param});

        } catch (Exception e) {
            return false;
        } finally {
        }

        return true;
    }

    /**
     * Same command with a caller-supplied date, but the three strings are sent as a flat list
     * rather than a list of lists.
     */
    public boolean enviarLog(String usuario, String senha, String latitude, String longitude, String origem, String erro, String data, Context contexto){

        try{
            List<Object[]> param = new ArrayList<Object[]>();
            List<String> lista = new ArrayList<String>();
            lista.add(0, data);
            lista.add(1, erro);
            lista.add(2, origem);

            ChamadoRetornoV3 r = executarComando(new Object[]{"enviarLog", usuario, senha, latitude, longitude, lista});

        } catch (Exception e) {
            return false;
        } finally {
        }

        return true;
    }

    /**
     * Starts a location request, sends every stored interaction in one call and, on code 0, marks
     * each returned [call id, local id] pair as synchronized. A null objects array on code 0
     * throws and returns false.
     */
    public boolean enviarTodasInteracoes(String usuario, String senha, String latitude, String longitude, Context contexto){
        try{
            callConnection(contexto);
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();

            List<Object[]> listaInteracao = sqLiteManage.listarTodasInteracoes();
            sqLiteManage.close();

            final ChamadoRetornoV3 r = executarComando(new Object[]{"enviarTodasInteracoes", usuario, senha, latitude, longitude, listaInteracao});

            if(r.getCodigo() == 0){
                for(int i=0;i<r.getObjects().length;i++) {
                    List<Object> listaDados = (ArrayList)r.getObjects()[i];
                    String idChamado = listaDados.get(0).toString();
                    String idLocal = listaDados.get(1).toString();

                    sqLiteManage.open();
                    sqLiteManage.sincronizarInteracao(idLocal, idChamado);
                    sqLiteManage.close();
                }
            }
        }catch(java.lang.Exception ex){
            return false;
        }finally{

        }
        return true;
    }

    /**
     * Three outcomes callers must tell apart: the reply's objects when code is 0 and objects[0] is
     * present, null when code is 0 without data or on an exception, and ["ERRO", message] on a
     * non-zero code.
     */
    public Object[] consultarModelosQrCode(Long idEstacao, Long idAtivoEstacao, String usuario, String senha, String latitude, String longitude, Context contexto) throws IOException, ClassNotFoundException {
        try{
            Long ids[] = {idEstacao, idAtivoEstacao};
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);

            ChamadoRetornoV3 r = executarComando(new Object[]{"consultarModelosQrCode", usuario, senha, latitude, longitude, ids});

            if(r.getCodigo() == 0){
                if(r.getObjects() != null && r.getObjects()[0] != null){
                    return r.getObjects();
                }
                return null;
            }
            return new Object[]{"ERRO", r.getMensagem()};
        }catch(java.lang.Exception ex){
            return null;
        }finally{
        }
    }

    /**
     * Reads the "auto_time" global setting, 1 when the device sets time automatically; a missing
     * setting or any error gives 0.
     */
    public int getDataAutomatica17() {
        try{
            try{
                return Settings.Global.getInt(contexto.getContentResolver(), "auto_time", 0);
            }catch(java.lang.Exception ex){
                Log.i("xzxz", ex.getLocalizedMessage());
                return 0;
            }
        }catch(Throwable t){
        }
        return 0;
    }

    /**
     * Same read from Settings.System, where releases before Settings.Global kept this setting.
     */
    public int getDataAutomatica16() {
        try{
            try{
                return Settings.System.getInt(contexto.getContentResolver(), "auto_time", 0);
            }catch(java.lang.Exception ex){
                Log.i("xzxz", ex.getLocalizedMessage());
                return 0;
            }
        }catch(Throwable t){
        }
        return 0;
    }

    /**
     * Walks pending interactions one per call, recursing until idProximaInteracao returns 0 or no
     * interaction is found, so the depth grows with the number visited. Calls with '#' in their id
     * are stepped over; otherwise the 15-field record is sent and, on code 0, retorno[0] and
     * retorno[1] mark it synchronized. The walk continues from the current local id whether or not
     * the send succeeded.
     */
    public void enviarInteracao(final String usuario, final String senha, final String latitude, final String longitude, Context contexto, int id, int tentativa) {
        int idNaoAtualizado = 0;

        try{
            SQLiteManage sqLiteManage = new SQLiteManage(contexto);
            sqLiteManage.open();

            // idNaoAtualizado keeps this id for the catch block; it stays 0 if the first database
            // call throws.
            Integer idInteracaoAtual = sqLiteManage.idProximaInteracao(id);
            idNaoAtualizado = idInteracaoAtual;

            sqLiteManage.close();

            InteracaoMovelV3 interacao = null;
            if(idInteracaoAtual > 0){
                sqLiteManage.open();
                interacao = sqLiteManage.localizarInteracao(idInteracaoAtual, tentativa);
                sqLiteManage.close();
            }
            if(interacao == null){
                return;
            }
            if(interacao.getIdInteracao() == 0)//se for 0 é pq não foi enviada ao servidor
                interacao.setIdInteracao(null);

            if(interacao.getIdChamado().indexOf('#') != -1){
                enviarInteracao(usuario, senha, latitude, longitude, contexto, interacao.getId(), 0);
                return;
            }

            // For types 1, 10 and 13 a '#' in the value is replaced by a file name from the call
            // id and either the interaction id or, when linked, idComplementar; call "812" with
            // interaction 37 gives "812_37.jpg".
            if(interacao.getIdTipoInteracao() == 1 || interacao.getIdTipoInteracao() == 10 || interacao.getIdTipoInteracao() == 13 ){
                if(interacao.getValor().indexOf('#') != -1){
                    if(interacao.getIdComplementar() == 0)//se for 0 é pq não foi ligada com outra interacao
                        interacao.setValor(interacao.getIdChamado()+"_"+interacao.getIdInteracao()+".jpg");
                    else
                        interacao.setValor(interacao.getIdChamado()+"_"+interacao.getIdComplementar()+".jpg");
                }
            }
            String generico = "0";
            // Type 8 sends its generic text in the generico slot and type 10 sends it in
            // codigoMaterial; every other type sends "0" and "".
            if(interacao.getIdTipoInteracao() == 8){
                generico = interacao.getGenerico();
            }
            String codigoMaterial = "";
            if(interacao.getIdTipoInteracao() == 10){
                codigoMaterial = interacao.getGenerico();
            }
            final ChamadoRetornoV3 r = executarComando(new Object[]{"enviarInteracao", usuario, senha, latitude, longitude, new Object[]{interacao.getIdChamado(),
                    interacao.getIdInteracao(), interacao.getIdTipoInteracao(), interacao.getValor(), interacao.getData(), interacao.getLatitude(), interacao.getLongitude(),
                    interacao.getArquivo(), interacao.getIdAtivoEstacao(), interacao.getId(), interacao.getIdComplementar(), interacao.getTitulo(), interacao.getIdBotao(), generico, codigoMaterial}});

            Log.i("mmm", "retorno.getCodigo(): " + r.getCodigo());
            if(r.getCodigo() == 0){
                String idLocal = r.getRetorno()[1];
                String idChamado = r.getRetorno()[0];

                sqLiteManage.open();
                sqLiteManage.sincronizarInteracao(idLocal, idChamado);
                sqLiteManage.close();
            }
            // Recursion uses the local id of the interaction just handled, so idProximaInteracao
            // moves on even after a non-zero code.
            enviarInteracao(usuario, senha, latitude, longitude, contexto, interacao.getId(), 0);
        }catch(java.lang.Exception ex){
            // Errors are reported through enviarLog together with the id being handled.
            enviarLog(usuario, senha, latitude, longitude, "ArenaService.enviarInteracao", "idInteracaoAtual: "+idNaoAtualizado+" - "+ex.getLocalizedMessage(), contexto);
            Log.i("mmm", ex.getLocalizedMessage());
            // With tentativa 0 the method calls itself from the failed id with tentativa 1, which
            // localizarInteracao receives; a failure with tentativa above 0 looks up
            // idProximaInteracao of the failed id and continues from there with tentativa 0, or
            // stops when that lookup returns 0.
            if(tentativa > 0) {
                SQLiteManage sqLiteManage = new SQLiteManage(contexto);
                sqLiteManage.open();
                Integer idInteracaoAtual = sqLiteManage.idProximaInteracao(idNaoAtualizado);
                sqLiteManage.close();
                if(idInteracaoAtual > 0) {
                    enviarInteracao(usuario, senha, latitude, longitude, contexto, idInteracaoAtual, 0);
                }
            }else
                enviarInteracao(usuario, senha, latitude, longitude, contexto, idNaoAtualizado, 1);
        }finally{
        }
    }

    /**
     * Sends one interaction by local id with the same 15-field record as enviarInteracao, without
     * recursion. Calls whose id contains '#' send nothing; exceptions are only logged.
     */
    public void enviarInteracaoEspecifiva(String usuario, String senha, String latitude, String longitude, Context contexto, long idInteracao) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();

        try {
            InteracaoMovelV3 interacao = sqLiteManage.localizarInteracao(idInteracao, 0);
            sqLiteManage.close();
            if (interacao != null) {
                if (interacao.getIdInteracao() == 0)//se for 0 é pq não foi enviada ao servidor
                {
                    interacao.setIdInteracao(null);
                }
                if (interacao.getIdChamado().indexOf('#') == -1) {
                    String generico = "0";
                    if (interacao.getIdTipoInteracao() == 1 || interacao.getIdTipoInteracao() == 10 || interacao.getIdTipoInteracao() == 13 ) {
                        if (interacao.getValor().indexOf('#') != -1) {
                            if (interacao.getIdComplementar() == 0)//se for 0 é pq não foi ligada com outra interacao
                            {
                                interacao.setValor(interacao.getIdChamado() + "_" + interacao.getIdInteracao() + ".jpg");
                            } else {
                                interacao.setValor(interacao.getIdChamado() + "_" + interacao.getIdComplementar() + ".jpg");
                            }
                        }
                    } else if (interacao.getIdTipoInteracao() == 8) {
                        // The else-if gives the same result as the separate checks in
                        // enviarInteracao, since types 1, 10 and 13 never equal 8.
                        generico = interacao.getGenerico();
                    }
                    String codigoMaterial = "";
                    if(interacao.getIdTipoInteracao() == 10){
                        codigoMaterial = interacao.getGenerico();
                    }
                    final ChamadoRetornoV3 r = executarComando(new Object[]{"enviarInteracao", usuario, senha, latitude, longitude, new Object[]{interacao.getIdChamado(),
                            interacao.getIdInteracao(), interacao.getIdTipoInteracao(), interacao.getValor(), interacao.getData(), interacao.getLatitude(), interacao.getLongitude(),
                            interacao.getArquivo(), interacao.getIdAtivoEstacao(), interacao.getId(), interacao.getIdComplementar(), interacao.getTitulo(), interacao.getIdBotao(), generico, codigoMaterial}});
                    Log.i("mmm", "retorno.getCodigo(): " + r.getCodigo());
                    if (r.getCodigo() == 0) {
                        String idLocal = r.getRetorno()[1];
                        String idChamado = r.getRetorno()[0];

                        sqLiteManage.open();
                        sqLiteManage.sincronizarInteracao(idLocal, idChamado);
                        sqLiteManage.close();
                    }
                }
            }
        } catch (java.lang.Exception ex) {
            Log.i("mmm", "enviarInteracaoEspecifiva: " + ex.getLocalizedMessage());
        } finally {
        }
    }

    /**
     * Sends the "<name>_original.jpg" file, e.g. "812_37.jpg" gives "812_37_original.jpg", with
     * the bytes the caller provides. A name without ".jpg" makes substring throw, which goes to
     * enviarLog. On code 0 the original file is deleted.
     */
    public void enviarFotoOriginal(String usuario, String senha, String latitude, String longitude, Context contexto, byte[] bytesFoto, String nomeArquivo) {
        try{
            String nomeArquivoOriginal = nomeArquivo.substring(0, nomeArquivo.indexOf(".jpg"))+"_original.jpg";

            File file = new File("/storage/emulated/0/Android/data/br.com.fenrator.arenago/files/Pictures",
                    nomeArquivoOriginal);

            File directory = new File("/storage/emulated/0/Android/data/br.com.fenrator.arenago/files/Pictures", "");

            File[] files = directory.listFiles();

            // The check only asks whether the Pictures directory holds any file at all; if this
            // particular file is missing, readBytesFromFile yields an empty array and the request
            // is still sent.
            if(files != null && files.length > 0){
                // Six positional fields: file name, file bytes, "b64_" plus the name, null,
                // "byte_" plus the name, and the caller's bytes.
                final ChamadoRetornoV3 r = executarComando(new Object[]{"enviarInteracaoDebug", usuario, senha, latitude, longitude, new Object[]{
                        file.getName(),
                        readBytesFromFile(file),
                        ("b64_" + nomeArquivo),
                        null,
                        "byte_" + nomeArquivo,
                        bytesFoto
                }});

                Log.i("mmm", "retorno.getCodigo(): " + r.getCodigo());
                if(r.getCodigo() == 0){
                    file.delete();
                }
            }
        }catch(java.lang.Exception ex){
            enviarLog(usuario, senha, latitude, longitude, "ArenaService.enviarFotoOriginal", ex.getLocalizedMessage(), contexto);
            Log.i("mmm", ex.getLocalizedMessage());
        }finally{
        }
    }

    /**
     * Decodes the file into a Bitmap and re-compresses it as JPEG at quality 100, so the Base64
     * text represents a re-encoded image, not the original bytes. A missing file returns "".
     * Base64.DEFAULT inserts line breaks in the output.
     */
    public static String encode64(String nomeArquivoCompleto) {
        String encodedImage = "";
        File photo = new File(nomeArquivoCompleto);
        // The stream is opened so that a missing file raises FileNotFoundException; decodeFile
        // reads the path itself. A file that does not decode gives a null bitmap, and the
        // NullPointerException from compress is not caught here.
        try (FileInputStream imageInFile = new FileInputStream(photo)) {
            Bitmap bm = BitmapFactory.decodeFile(nomeArquivoCompleto);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] bytesImagem = baos.toByteArray();

            encodedImage = Base64.encodeToString(bytesImagem, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            System.out.println("Image not found" + e);
        } catch (IOException ioe) {
            System.out.println("Exception while reading the Image " + ioe);
        }
        return encodedImage;
    }

    private static byte[] readBytesFromFile(File file) {
        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;

        try {
            // Sized from file.length(), then filled by one read() call; on an IOException the
            // zeroed array is still returned, which is empty for a missing file.
            bytesArray = new byte[(int) file.length()];

            //read file into bytes[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bytesArray;
    }

    /**
     * Walks pending material rows one per call: localizarProximoMaterialChamado(id) gives the next
     * row or null, the row is sent whole, on code 0 sincronizarMaterial receives column 6 as an
     * int and column 0, and the method recurses from column 6 whatever the code was. Any exception
     * is logged and ends the walk.
     */
    public void enviarMaterialChamado(String usuario, String senha, String latitude, String longitude, Context contexto, int id) throws IOException, ClassNotFoundException {
        SQLiteManage sqLiteManage = new SQLiteManage(contexto);
        sqLiteManage.open();

        try {
            String[] retorno = sqLiteManage.localizarProximoMaterialChamado(id);
            sqLiteManage.close();

            if(retorno == null){
                return;
            }

            final ChamadoRetornoV3 r = executarComando(new Object[]{"enviarMaterialChamado", usuario, senha, latitude, longitude, retorno});

            if(r.getCodigo() == 0){
                sqLiteManage.open();
                sqLiteManage.sincronizarMaterial(Integer.parseInt(retorno[6]), retorno[0]);
                sqLiteManage.close();
            }
            enviarMaterialChamado(usuario, senha, latitude, longitude, contexto, Integer.parseInt(retorno[6]));
        }catch(java.lang.Exception ex){
            Log.i("mmm", ex.getLocalizedMessage());
        }finally{
        }
    }

}

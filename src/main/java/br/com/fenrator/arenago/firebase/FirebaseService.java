/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new registration token is saved to the
 * "sessao" preferences under chaveFirebase, and each incoming data message is dispatched on its
 * codigo value. Before dispatching, it reads the session's idUsuario, chave, latitude and
 * longitude from those same preferences. It then hands them to objects started with start(), to
 * the ChamadoNovoObservado singleton, or to the notification helpers. After the switch, a message
 * that carries no titulo also starts a ChamarWebService.
 */
package br.com.fenrator.arenago.firebase;

import android.content.SharedPreferences;

import br.com.fenrator.arenago.biblioteca.ChamarWebService;
import br.com.fenrator.arenago.biblioteca.DeletarUltimaInteracao;
import br.com.fenrator.arenago.biblioteca.EnviarTodasInteracoes;
import br.com.fenrator.arenago.gcm.NotificationCustomUtil;
import br.com.fenrator.arenago.observer.ChamadoNovoObservado;
import br.com.fenrator.arenago.therad.ListarItensTabela;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        //pega sharedpreferences
        SharedPreferences pref = getSharedPreferences("sessao", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("chaveFirebase", token);
        // commit writes synchronously and returns a success flag, which is ignored here; once it
        // returns, the token is available to later readers of sessao.
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        //pega sharedpreferences
        SharedPreferences pref = getSharedPreferences("sessao", MODE_PRIVATE);
        // Missing keys read as empty strings, so the values passed on below are never null but may
        // be empty.
        String latitude = pref.getString("latitude", "");
        String longitude = pref.getString("longitude", "");
        String idUsuario = pref.getString("idUsuario", "");
        String chave = pref.getString("chave", "");
        String consultandoChamadoNovo = pref.getString("consultandoChamadoNovo", "");

        // Any key absent from the data payload comes back null, so titulo, link, tbl, lmt and the
        // rest can each be null.
        Map<String, String> dados = remoteMessage.getData();
        String titulo = dados.get("titulo");
        String codigo = dados.get("codigo");
        String mensagem = dados.get("mensagem");
        String link = dados.get("link");
        String tabela = dados.get("tbl");
        String limite = dados.get("lmt");
        String campo = dados.get("campo");
        String valor = dados.get("valor");

        // A message without "codigo" (e.g. a notification-only one) matches no case.
        switch (codigo == null ? "" : codigo) {
            case "1":
                // Runs only while consultandoChamadoNovo is empty or "0". The flag is set to "1"
                // before enviar is called, so a later code 1 or 2 message is skipped until
                // something else resets it; this method never does.
                if (consultandoChamadoNovo == null || consultandoChamadoNovo.equals("") || consultandoChamadoNovo.equals("0")) {
                    //grava chave para saber que ja está consultando
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("consultandoChamadoNovo", "1");
                    editor.commit();

                    //chama consulta na classe observadora
                    ChamadoNovoObservado chamadoNovoObservado = ChamadoNovoObservado.getInstance();
                    chamadoNovoObservado.enviar(getApplicationContext(), idUsuario, latitude, longitude, chave, "novo");
                }
                break;
            // Same guard and flag as code 1, but the observer is told "alterado" instead of
            // "novo".
            case "2":
                if (consultandoChamadoNovo == null || consultandoChamadoNovo.equals("") || consultandoChamadoNovo.equals("0")) {
                    //grava chave para saber que ja está consultando
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("consultandoChamadoNovo", "1");
                    editor.commit();

                    //chama consulta na classe observadora
                    ChamadoNovoObservado chamadoNovoObservado = ChamadoNovoObservado.getInstance();
                    chamadoNovoObservado.enviar(getApplicationContext(), idUsuario, latitude, longitude, chave, "alterado");

                }
                break;
            case "3":
                // Code 3 both posts a notification that opens ChamadoList and starts a
                // ChamarWebService with false.
                NotificationCustomUtil.mostrarNotificacao(FirebaseService.this, titulo, mensagem);
                new ChamarWebService(getApplicationContext(), false).start();
                break;
            case "4":
                new ChamarWebService(getApplicationContext(), false).start();
                break;
            case "5":
                // Codes 5 and 11 pass true to ChamarWebService; codes 3, 4, 6, 7 and 10 pass
                // false.
                new ChamarWebService(getApplicationContext(), true).start();
                break;
            case "6":
                new ChamarWebService(getApplicationContext(), false).start();
                break;
            case "7":
                new ChamarWebService(getApplicationContext(), false).start();
                break;
            case "8":
                NotificationCustomUtil.mostrarNotificacao(FirebaseService.this, titulo, mensagem);
                break;
            case "9":
                NotificationCustomUtil.mostrarNotificacaoComLink(FirebaseService.this, titulo, mensagem, link);
                break;
            case "10":
                new ChamarWebService(getApplicationContext(), false).start();
                break;
            case "11":
                new ChamarWebService(getApplicationContext(), true).start();
                break;
            case "12":
                // The thread is started before the notification is posted, and the notification
                // neither waits for nor reports its result.
                new EnviarTodasInteracoes(idUsuario, chave, latitude, longitude, getApplicationContext()).start();
                NotificationCustomUtil.mostrarNotificacao(FirebaseService.this, "Enviando Interações", "Aguarde...");


                break;
            case "13":
                new DeletarUltimaInteracao(idUsuario, chave, latitude, longitude, getApplicationContext()).start();
                NotificationCustomUtil.mostrarNotificacao(FirebaseService.this, "Deletando Interação", "Aguarde...");
                break;
            case "14":
                // tabela and limite come straight from the tbl and lmt keys and may be null.
                new ListarItensTabela(idUsuario, chave, latitude, longitude, tabela, limite, getApplicationContext()).start();
                break;
            case "15":
                // Code 15 does exactly what code 13 does.
                new DeletarUltimaInteracao(idUsuario, chave, latitude, longitude, getApplicationContext()).start();
                NotificationCustomUtil.mostrarNotificacao(FirebaseService.this, "Deletando Interação", "Aguarde...");
                break;
            default:
                break;
        }
        // Messages with a titulo stop here. Any other message, including one whose codigo matched
        // no case, also starts ChamarWebService with false, so code 4 without a titulo starts two
        // such threads.
        if (titulo != null) {
            return;
        }
        new ChamarWebService(getApplicationContext(), false).start();
    }
}

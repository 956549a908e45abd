/*
 * Signs a user in, or skips sign-in when the session already holds one. A tap checks the three
 * fields, stores the company code in the session and authenticates on a background thread. The
 * result comes back to the main thread in entrar, which either shows the failure message or writes
 * the session, starts BackgroundService and opens HomeAtividades.
 */
package br.com.fenrator.arenago.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dto.ChamadoRetornoV3;
import br.com.fenrator.arenago.servico.ArenaService;
import br.com.fenrator.arenago.servico.BackgroundService;

/**
 * Launcher. With a user in the session it goes straight to HomeAtividades; otherwise it asks for
 * the company code, the user and the password and logs in on the company's server.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edtEmpresa;
    private EditText edtUsuario;
    private EditText edtSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a signed-in user never sees the login layout; any
        // non-empty idUsuario counts.
        if (!getSharedPreferences("sessao", MODE_PRIVATE).getString("idUsuario", "").equals("")) {
            abrirHome();
            return;
        }
        setContentView(R.layout.activity_main);
        edtEmpresa = findViewById(R.id.edtEmpresa);
        edtUsuario = findViewById(R.id.edtUsuario);
        edtSenha = findViewById(R.id.edtSenha);
        findViewById(R.id.btnEntrar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String empresa = edtEmpresa.getText().toString().trim();
        final String usuario = edtUsuario.getText().toString().trim();
        final String senha = edtSenha.getText().toString().trim();
        if (empresa.equals("") || usuario.equals("") || senha.equals("")) {
            trace("Preencha empresa, usuário e senha.");
            return;
        }
        final SharedPreferences sessao = getSharedPreferences("sessao", MODE_PRIVATE);
        // The company code is the server's address prefix. ArenaService reads it when it is built.
        sessao.edit().putString("tokenURL", empresa).commit();
        // The device's ANDROID_ID goes with the login as idAparelho.
        final String idAparelho = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ChamadoRetornoV3 retorno;
                try {
                    retorno = new ArenaService(getApplicationContext()).autenticar("", usuario, idAparelho, senha, sessao.getString("chaveFirebase", ""));
                } catch (Exception e) {
                    // Any exception from the call, such as a network failure, becomes a null
                    // answer, which entrar handles as a failed login.
                    retorno = null;
                }
                final ChamadoRetornoV3 resposta = retorno;
                // entrar shows toasts and starts activities, so it is posted back to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        entrar(resposta);
                    }
                });
            }
        }).start();
    }

    private void entrar(ChamadoRetornoV3 resposta) {
        // A login succeeds only with codigo 0 and at least four returned values. For example,
        // codigo 0 with three values fails and shows the server's mensagem, or "Não foi possível
        // entrar." when there is none.
        if (resposta == null || resposta.getCodigo() != 0 || resposta.getRetorno() == null || resposta.getRetorno().length < 4) {
            trace(resposta == null || resposta.getMensagem() == null ? "Não foi possível entrar." : resposta.getMensagem());
            return;
        }
        String[] dados = resposta.getRetorno();
        // The first four values are stored in order as idUsuario, chave, username and patrimonio;
        // the stored idUsuario makes the next launch skip this screen.
        getSharedPreferences("sessao", MODE_PRIVATE).edit()
                .putString("idUsuario", dados[0])
                .putString("chave", dados[1])
                .putString("username", dados[2])
                .putString("patrimonio", dados[3])
                .commit();
        startService(new Intent(getApplicationContext(), BackgroundService.class));
        abrirHome();
    }

    private void abrirHome() {
        startActivity(new Intent(MainActivity.this, HomeAtividades.class));
        finish();
    }

    private void trace(String mensagem) {
        Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
    }
}

/*
 * Shows the messages saved for one chamado and appends a new one written by the signed-in user.
 * Both onCreate and a send go through listarMensagens, which rereads the table and replaces the
 * list's adapter, so the screen shows what the database holds.
 */
package br.com.fenrator.arenago.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages of one chamado (table TAB_Chat), oldest first, and a field to write a new one. The
 * messages are kept on the device.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    private String idChamado;
    private EditText edtMensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        idChamado = getIntent().getStringExtra("idChamado");
        setTitle("Atividade " + idChamado);
        edtMensagem = findViewById(R.id.edtMensagem);
        findViewById(R.id.btnEnviar).setOnClickListener(this);
        listarMensagens();
    }

    /**
     * Each row becomes "column 1: column 2", and a new adapter is built on every call instead of
     * updating the old one.
     */
    private void listarMensagens() {
        SQLiteManage database = new SQLiteManage(ChatActivity.this);
        database.open();
        List<String[]> mensagens = database.listarMensagensChamado(idChamado);
        database.close();

        List<String> linhas = new ArrayList<>();
        for (String[] mensagem : mensagens) {
            linhas.add(mensagem[1] + ": " + mensagem[2]);
        }
        ((ListView) findViewById(R.id.lstMensagens)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are dropped, so a message of only spaces is refused like an empty
        // one.
        String texto = edtMensagem.getText().toString().trim();
        if (texto.equals("")) {
            Toast.makeText(getApplicationContext(), "Informe a mensagem.", Toast.LENGTH_LONG).show();
            return;
        }
        SharedPreferences sessao = getSharedPreferences("sessao", MODE_PRIVATE);
        SQLiteManage database = new SQLiteManage(ChatActivity.this);
        database.open();
        // The author comes from the session; with no session the message is saved with "" as user
        // id and name.
        database.salvarMensagemAtividade(idChamado, texto, sessao.getString("idUsuario", ""), sessao.getString("username", ""));
        database.close();
        // The field is cleared and the list reread only after the save, so the new message appears
        // at once.
        edtMensagem.setText("");
        listarMensagens();
    }
}

/*
 * Takes the punch photo through the camera app and saves it with the punch data passed in the
 * intent. onCreate creates a target file and hands the camera a FileProvider URI to it.
 * onSaveInstanceState keeps the file path, so a recreated activity still knows where the photo
 * lands. onActivityResult reads the file, saves the punch, asks PontoEnviadoObservado to send it
 * and deletes the file. Every way out returns to HomePontoEscala.
 */
package br.com.fenrator.arenago.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.observer.PontoEnviadoObservado;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Last step of a punch: the face photo, taken with the camera app, is saved with the punch that
 * PontoLancamento prepared, and the punch is sent. A cancelled photo saves nothing.
 */
public class PontoFoto extends AppCompatActivity {

    private static final int REQUEST_TAKE_PHOTO = 1;

    private File foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ponto_foto);

        // Recreated while the camera app was in front: the photo is still on its way.
        if (savedInstanceState != null) {
            // The camera is not launched a second time; its result still arrives in
            // onActivityResult.
            foto = new File(savedInstanceState.getString("foto"));
            return;
        }
        // Each attempt gets a new name from the current time in milliseconds, in the app's own
        // external pictures folder.
        foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ponto_" + System.currentTimeMillis() + ".jpg");
        Intent tirarFoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a camera app nothing is saved and the screen goes straight back.
        if (tirarFoto.resolveActivity(getPackageManager()) == null) {
            voltar();
            return;
        }
        // With EXTRA_OUTPUT the camera writes the full image into this file instead of returning
        // it in the result intent.
        tirarFoto.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "br.com.fenrator.arenago.fileprovider", foto));
        startActivityForResult(tirarFoto, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("foto", foto.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty file counts as no photo even with RESULT_OK; a cancelled or empty capture saves
        // nothing and leaves the file in place.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && foto.length() > 0) {
            try {
                // The array is sized to the file, and readFully either fills it completely or
                // throws.
                byte[] imagem = new byte[(int) foto.length()];
                DataInputStream entrada = new DataInputStream(new FileInputStream(foto));
                entrada.readFully(imagem);
                entrada.close();
                salvar(imagem);
            } catch (IOException e) {
                Log.i("mmm", "PontoFoto ERRO: " + e.getLocalizedMessage());
            }
            // The file is deleted whether or not the read succeeded, because only its bytes are
            // kept.
            foto.delete();
        }
        voltar();
    }

    private void salvar(byte[] imagem) {
        SharedPreferences sessao = getSharedPreferences("sessao", MODE_PRIVATE);
        String idUsuario = sessao.getString("idUsuario", "");
        String latitude = sessao.getString("latitude", "");
        String longitude = sessao.getString("longitude", "");
        String chave = sessao.getString("chave", "");

        SQLiteManage database = new SQLiteManage(PontoFoto.this);
        database.open();
        // cpt has no source on the device and goes empty.
        database.salvarPonto(getIntent().getIntExtra("intTipoLancamentoNovo", 0), extra("timeOffset"),
                extra("observacaoMotivo"), 0, extra("dataManual"), imagem, latitude, longitude,
                extra("dataAutomatica"), extra("timeZone"), chave, "", sessao.getString("patrimonio", ""));
        database.close();

        // The send starts only after the punch row is saved and the database closed.
        PontoEnviadoObservado.getInstance().enviar(getApplicationContext(), idUsuario, latitude, longitude, chave);
    }

    private String extra(String nome) {
        String valor = getIntent().getStringExtra(nome);
        return valor == null ? "" : valor;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        voltar();
    }

    private void voltar() {
        startActivity(new Intent(PontoFoto.this, HomePontoEscala.class));
        finish();
    }
}

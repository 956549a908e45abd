/*
 * Captures a handwritten signature for one interaction of a ticket, stores it as a JPEG, saves it
 * with the interaction in the local SQLite base and then returns to ChamadoInteracao. onCreate
 * copies the intent extras and session values into fields that the later steps share. The screen
 * is built only through verificarPermissoes, which calls inicializar either at once or from
 * onRequestPermissionsResult. A save click runs addJpgSignatureToGallery, which writes and reads
 * back the image and calls finalizar, which persists the record and calls voltar.
 */
package br.com.fenrator.arenago.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.observer.ObservadorInteracao;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ChamadoInteracaoAssinatura extends Activity {

    /**
     * Copied from the launching intent in onCreate; voltar sends most of them back so
     * ChamadoInteracao can reopen the same step.
     */
    private String id = "";
    private String idChamado = "";
    private String idBotao = "";
    private String idInteracao = "";
    private String idTipoInteracao = "";
    private String idModelo = "";
    private String titulo = "";
    private String strBotoes = "";
    private String idAtivo = "";
    private String idContrato = "";
    /**
     * In finalizar, "9999" builds a new complementary interaction, "0" loads the main interaction
     * by idInteracao, and any other value loads the complementary interaction with that id.
     */
    private String idComplementar = "0";
    private String tituloInteracao = "";

    /**
     * Filled by addJpgSignatureToGallery and read by finalizar; a null imagem there leads to the
     * failure toast instead of a save.
     */
    String nomeFoto = "";
    private byte[] imagem = null;
    private String dataCriacaoArquivo = "";
    private File photo = null;
    /**
     * Read from the "sessao" preferences; each is the empty string when the key is absent.
     */
    private String latitude = "";
    private String longitude = "";
    private String idUsuario = "";
    private String chave = "";

    TextView textoAssinatura;
    private SignaturePad mSignaturePad;
    private Button mClearButton;
    private Button mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chamado_interacao_assinatura);

        textoAssinatura = findViewById(R.id.signature_pad_description);

        // Every extra read here must be present, because calling toString on a missing key's null
        // value throws and onCreate fails.
        id = getIntent().getExtras().get("id").toString();
        idChamado = getIntent().getExtras().get("idChamado").toString();
        idBotao = getIntent().getExtras().get("idBotao").toString();
        idInteracao = getIntent().getExtras().get("idInteracao").toString();
        idModelo = getIntent().getExtras().get("idModelo").toString();
        // These three are upper-cased here, so voltar passes them back in upper case.
        titulo = getIntent().getExtras().get("tituloBotao").toString().toUpperCase();
        strBotoes = getIntent().getExtras().get("strBotoes").toString().toUpperCase();
        idAtivo = getIntent().getExtras().get("idAtivo").toString().toUpperCase();
        idContrato = getIntent().getExtras().get("idContrato").toString();
        idComplementar = getIntent().getExtras().get("idComplementar").toString();
        idTipoInteracao = getIntent().getExtras().get("idTipoInteracao").toString();
        tituloInteracao = getIntent().getExtras().get("tituloInteracao").toString();

        SharedPreferences sharedPreferences = getSharedPreferences("sessao", Context.MODE_PRIVATE);
        latitude = sharedPreferences.getString("latitude", "");
        longitude = sharedPreferences.getString("longitude", "");
        idUsuario = sharedPreferences.getString("idUsuario", "");
        chave = sharedPreferences.getString("chave", "");

        // No view is wired yet; montarInteracao runs only after the permission check leads to
        // inicializar.
        verificarPermissoes();
    }

    public void inicializar() {

        // finalizar and voltar use idAtivo as a number, so an empty value becomes "0" to keep
        // Integer.parseInt from throwing.
        if (idAtivo.equals("")) {
            idAtivo = "0";
        }

        // Without both ids there is nothing to attach the signature to, so the user goes straight
        // back.
        if (idChamado == null || idChamado.equals("") ||
                idInteracao == null || idInteracao.equals("")) {
            voltar();
        } else {
            montarInteracao();
        }
    }

    //monta tela de interação
    private void montarInteracao() {
        // The title may carry HTML markup, which is rendered instead of shown as raw tags.
        textoAssinatura.setText(Html.fromHtml(tituloInteracao));

        mSignaturePad = findViewById(R.id.signature_pad);
        // The callbacks only fire after the user touches the pad, by which time both buttons below
        // have been looked up.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                //Event triggered when the pad is signed
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                //Event triggered when the pad is cleared
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton = findViewById(R.id.clear_button);
        mSaveButton = findViewById(R.id.save_button);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });

        // The returned flag is ignored; on success finalizar has already left this screen.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                addJpgSignatureToGallery(signatureBitmap);
            }
        });
    }

    /**
     * The file is named from the ticket and interaction ids, e.g. idChamado "123" and idInteracao
     * "7" give "123_7.jpg", so signing the same interaction again overwrites it. Any exception is
     * logged and false is returned, leaving the user on this screen.
     */
    public boolean addJpgSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            // The app-specific Pictures folder needs no storage permission on current platform
            // versions; a null result while storage is unavailable throws and is caught below.
            String caminhoAppData = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            nomeFoto = idChamado + "_" + idInteracao + ".jpg";
            photo = new File(caminhoAppData, nomeFoto);
            saveBitmapToJPG(signature, photo);
            imagem = readBytesFromFile(photo);

            finalizar();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the whole file into an array sized by the file length, which is cast to int before the
     * single read call.
     */
    private static byte[] readBytesFromFile(File file) {

        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;

        try {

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
     * mkdirs also returns false when the folder already exists, so the logged message does not by
     * itself mean the folder is missing.
     */
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created");
        }
        return file;
    }

    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        // JPEG has no alpha channel, so the signature is drawn over an opaque white ARGB_8888
        // copy, which makes any transparent pixels white instead of black.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        // Quality 80 on the 0 to 100 scale.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
    }

    public void finalizar() {
        try {
            if (idChamado != null && !idChamado.equals("") &&
                    idInteracao != null && !idInteracao.equals("")) {
                // The ticket is loaded first because its situacao decides the status change and is
                // sent along after saving.
                SQLiteManage baseLocal = new SQLiteManage(this);
                baseLocal.open();
                ChamadoMovelV3 chamado = baseLocal.localizarChamadoPorIdChamado(idChamado);
                baseLocal.close();

                InteracaoMovelV3 interacao = new InteracaoMovelV3();
                // A 9999 interaction starts blank with id 0 and takes its title from the intent
                // instead of being loaded.
                if (idComplementar.equals("9999")) {
                    interacao.setIdInteracao(0);
                    interacao.setIdComplementar(9999);
                    interacao.setTitulo(tituloInteracao);
                } else {
                    baseLocal.open();
                    if (idComplementar.equals("0")) {
                        interacao = baseLocal.localizarInteracao(idInteracao, idChamado);
                        // The answer found may be another asset's (grouped steps): this asset's is new.
                        if (interacao.getIdAtivoEstacao() != Integer.parseInt(idAtivo)) interacao = new InteracaoMovelV3();
                    } else {
                        interacao = baseLocal.localizarInteracaoComplementar(idComplementar, idChamado);
                    }
                    baseLocal.close();
                    // The loaded or new record is forced onto the interaction id that came from
                    // the intent.
                    interacao.setIdInteracao(Integer.parseInt(idInteracao));
                }
                // These values overwrite whatever the loaded record held, so a re-signed
                // interaction keeps only the new image and position.
                interacao.setIdChamado(idChamado);
                interacao.setIdTipoInteracao(Integer.parseInt(idTipoInteracao));
                interacao.setIdBotao(Integer.parseInt(idBotao));
                interacao.setIdAtivoEstacao(Integer.parseInt(idAtivo));
                interacao.setArquivo(imagem);
                interacao.setLatitude(latitude);
                interacao.setLongitude(longitude);
                interacao.setValor(nomeFoto);
                interacao.setGenerico(dataCriacaoArquivo);

                // An id containing '#' with no ticket stored under it is looked up again by local
                // id with the '#' removed, e.g. "#45" searches local id "45"; when found, that
                // ticket's id replaces the interaction's, the field and the loaded ticket.
                if (interacao.getIdChamado().indexOf('#') > -1) {
                    baseLocal.open();
                    ChamadoMovelV3 chamadoBase = baseLocal.localizarChamadoPorIdChamado(interacao.getIdChamado());
                    if (chamadoBase == null) {
                        ChamadoMovelV3 chamadoRetorno = baseLocal.localizarChamadoPorIdChamadoLocal(interacao.getIdChamado().replace("#", ""));
                        if (chamadoRetorno != null) {
                            interacao.setIdChamado(chamadoRetorno.getIdChamado());
                            idChamado = chamadoRetorno.getIdChamado();
                            chamado = chamadoRetorno;
                        }
                    }
                    baseLocal.close();
                }
                if (imagem != null) {
                    baseLocal.open();
                    long retorno = baseLocal.salvarInteracaoFoto(interacao, idModelo);
                    baseLocal.close();
                    // The JPEG is deleted once its bytes are handed to the base; a zero result
                    // means nothing was saved, so the follow-ups are skipped.
                    photo.delete();
                    if (retorno != 0) {
                        try {
                            // An "Aberto" ticket is moved to in progress, keyed by the "id" extra
                            // parsed as a long.
                            if (chamado.getSituacao().equals("Aberto")) {
                                baseLocal.open();
                                baseLocal.alerarParaEmAndamento(Long.parseLong(id), latitude, longitude);
                                baseLocal.close();
                            }
                            // Only an id without '#' is passed to ObservadorInteracao for sending;
                            // one that still has '#' stays local.
                            if (idChamado.indexOf('#') == -1) {
                                ObservadorInteracao observadorInteracao = ObservadorInteracao.getInstance();
                                observadorInteracao.enviarInteracao(getApplicationContext(), idUsuario, idChamado, latitude, longitude, chave, chamado.getSituacao(), retorno);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(this.getApplicationContext(), "Falha ao salvar imagem. Tente novamente.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in every case, including missing ids, a failed image or a caught exception.
        voltar();
    }

    //volta para tela de interação
    private void voltar() {
        Intent intent = new Intent(this, ChamadoInteracao.class);
        // "id" is read again from the launching intent rather than from the field.
        intent.putExtra("id", getIntent().getExtras().get("id").toString());
        intent.putExtra("idChamado", idChamado);
        intent.putExtra("idInteracao", idInteracao);
        intent.putExtra("idBotao", idBotao);
        intent.putExtra("idModelo", idModelo);
        intent.putExtra("tituloBotao", titulo);
        intent.putExtra("strBotoes", strBotoes);
        intent.putExtra("idAtivo", idAtivo);
        intent.putExtra("idContrato", idContrato);

        startActivity(intent);
        finish();
    }

    //verifica permissões do app
    public void verificarPermissoes() {
        // Only CAMERA is checked, although storage write access is requested alongside it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked again after a denial too: only the result builds the screen.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            //já possui permissão
            inicializar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the request in verificarPermissoes; inicializar runs whether the
        // permissions were granted or denied, since grantResults is not checked.
        switch (requestCode) {
            case 1:
                inicializar();
                break;
        }
    }
}

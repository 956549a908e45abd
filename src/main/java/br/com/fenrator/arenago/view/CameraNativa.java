package br.com.fenrator.arenago.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.PhotoProvider;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.observer.ObservadorInteracao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class CameraNativa extends AppCompatActivity {
    InteracaoMovelV3 interacaoLocal = new InteracaoMovelV3();
    ImageView iv;
    Bitmap imgPreview;
    Button captureButton, captureButton2;
    private Callable<Object> callable;
    private CameraPreview mPreview;
    private String id = "", strBotoes = "", idContrato = "", dataCriacaoArquivo = "",
            idComplementar = "0", tituloInteracao = "", latitude = "", longitude = "",
            idUsuario = "", chave = "";
    private byte[] imagem = null;
    File image, storageDir, photoFile;
    String mCurrentPhotoPath;
    /**
     * These fields are static, so they keep their values across instances of this activity.
     * inicializar only overwrites them when extras are present, and onBackPressed and
     * voltarListaInteracoes send them back out as extras.
     */
    private static String idChamado = "", idInteracao = "", idBotao = "",
            idModelo = "", titulo = "", idAtivo = "", nomeFoto = "", idTipoInteracao = "";
    private String[] modeloInteracao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_nativa);
        iv = findViewById(R.id.fotoPreview);
        SharedPreferences sharedPref = this.getSharedPreferences("sessao", Context.MODE_PRIVATE);
        latitude = sharedPref.getString("latitude", "");
        longitude = sharedPref.getString("longitude", "");
        idUsuario = sharedPref.getString("idUsuario", "");
        chave = sharedPref.getString("chave", "");
        verificarPermissoes();
    }

    /**
     * Metodo para inicializar a interacao a ser realizada no chamado
     */
    public void inicializar() {
        if (getIntent().getExtras() != null) {
            id = getIntent().getExtras().get("id").toString();
            idChamado = getIntent().getExtras().get("idChamado").toString();
            idInteracao = getIntent().getExtras().get("idInteracao").toString();
            idBotao = getIntent().getExtras().get("idBotao").toString();
            idModelo = getIntent().getExtras().get("idModelo").toString();
            titulo = getIntent().getExtras().get("tituloBotao").toString().toUpperCase();
            strBotoes = getIntent().getExtras().get("strBotoes").toString().toUpperCase();
            idAtivo = getIntent().getExtras().get("idAtivo").toString().toUpperCase();
            idContrato = getIntent().getExtras().get("idContrato").toString();
            idComplementar = getIntent().getExtras().get("idComplementar").toString();
            idTipoInteracao = getIntent().getExtras().get("idTipoInteracao").toString();
            tituloInteracao = getIntent().getExtras().get("tituloInteracao").toString();
            // An empty idAtivo becomes "0" so that Integer.parseInt in finalizar succeeds and the
            // photo name uses the form without the asset.
            if (idAtivo.equals("")) idAtivo = "0";
        }
        if (idChamado == null || idChamado.equals("") || idInteracao == null || idInteracao.equals("")) {
            voltar();
        } else {
            SQLiteManage localDBV3 = new SQLiteManage(this);
            localDBV3.open();
            if (idComplementar.equals("0")){ //Chamado não gratuito
                modeloInteracao = localDBV3.localizarModeloInteracao(idInteracao);
            }else{ //Chamado gratuito
                modeloInteracao = new String[]{"0", tituloInteracao, idTipoInteracao, "0"};
            }
            localDBV3.close();
            if (idTipoInteracao.equals("1")) { //Tira foto
                if (modeloInteracao != null) {
                    // For the camera path the type comes from the stored interaction model, and it
                    // replaces the value received in the extras.
                    idTipoInteracao = modeloInteracao[2];
                    tirarFoto();
                } else voltar();
            } else {
                selecionarImagem();
            }
        }
    }


    /**
     * Finaliza a interacao preenchendo o objeto InteracaoMovelV3
     */
    public void finalizar() {
        try {
            if (idChamado != null && !idChamado.equals("") && idInteracao != null && !idInteracao.equals("")) {
                SQLiteManage localDBV3 = new SQLiteManage(this);
                localDBV3.open();
                ChamadoMovelV3 chamado = localDBV3.localizarChamadoPorIdChamado(idChamado);
                localDBV3.close();
                // In finalizar only "9999" counts as free, with interaction id 0 and no database
                // lookup. Other nonzero values load the complementary interaction from the
                // database.
                if (idComplementar.equals("9999")){ //Chamado gratuito
                    interacaoLocal.setIdInteracao(0);
                    interacaoLocal.setIdComplementar(9999);
                    interacaoLocal.setTitulo(tituloInteracao);
                }else{
                    localDBV3.open();
                    if (idComplementar.equals("0")){
                        interacaoLocal = localDBV3.localizarInteracao(idInteracao,idChamado);
                        // The answer found may be another asset's (grouped steps): this asset's is new.
                        if (interacaoLocal.getIdAtivoEstacao() != Integer.parseInt(idAtivo)) interacaoLocal = new InteracaoMovelV3();
                    }else{
                        interacaoLocal = localDBV3.localizarInteracaoComplementar(idComplementar, idChamado);
                    }
                    localDBV3.close();
                    interacaoLocal.setIdInteracao(Integer.parseInt(idInteracao));
                }
                interacaoLocal.setIdChamado(idChamado);
                interacaoLocal.setIdTipoInteracao(Integer.parseInt(idTipoInteracao));
                interacaoLocal.setIdBotao(Integer.parseInt(idBotao));
                interacaoLocal.setIdAtivoEstacao(Integer.parseInt(idAtivo));
                interacaoLocal.setArquivo(imagem);
                interacaoLocal.setLatitude(latitude);
                interacaoLocal.setLongitude(longitude);
                interacaoLocal.setValor(nomeFoto + ".jpg");
                interacaoLocal.setGenerico(dataCriacaoArquivo);
                // A '#' in idChamado marks a call created on the device that has no server id yet.
                // If no call is stored under that exact id, the '#' is stripped and the call is
                // looked up by its local id, and the id it stores replaces idChamado. idChamado is
                // static, so the replacement carries over to the return navigation.
                if(interacaoLocal.getIdChamado().indexOf('#') > -1){
                    localDBV3.open();
                    //Verifica se o idChamadoServidor já existe
                    ChamadoMovelV3 chamadoServidor = localDBV3.localizarChamadoPorIdChamado(interacaoLocal.getIdChamado());
                    if(chamadoServidor == null){
                        ChamadoMovelV3 chamadoLocal = localDBV3.localizarChamadoPorIdChamadoLocal(interacaoLocal.getIdChamado().replace("#", ""));
                        if (chamadoLocal != null) {
                            interacaoLocal.setIdChamado(chamadoLocal.getIdChamado());
                            chamado = chamadoLocal;
                            idChamado  = chamadoLocal.getIdChamado();
                        }
                    }
                    localDBV3.close();
                }
                if (imagem != null) {
                    localDBV3.open();
                    long code = localDBV3.salvarInteracaoFoto(interacaoLocal, idModelo);
                    localDBV3.close();
                    try {
                        // salvarInteracaoFoto returns 0 when nothing was saved. In that case the
                        // status change and the send are both skipped, but the temporary files are
                        // still deleted.
                        if (code != 0) { //Se salvou, altera a situação e envia a interacao para o servidor
                            // An "Aberto" call is moved to in progress using the numeric "id"
                            // extra, not idChamado. Long.parseLong throws if that extra is not
                            // numeric; the catch below absorbs this, so the send is skipped too.
                            if (chamado.getSituacao().equals("Aberto")) {
                                localDBV3.open();
                                localDBV3.alerarParaEmAndamento(Long.parseLong(id), latitude, longitude);
                                localDBV3.close();
                            }
                            // The interaction is only sent to the server when the call id holds no
                            // '#'. Interactions on calls that exist only locally stay in SQLite.
                            if (idChamado.indexOf('#') == -1) {
                                ObservadorInteracao.getInstance().enviarInteracao(getApplicationContext(), idUsuario, idChamado, latitude, longitude, chave, chamado.getSituacao(), code);
                            }
                        }
                        imgFile.delete();
                        photoFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { //Se não existir a foto não salva
                    Toast.makeText(getApplicationContext(), "Falha ao salvar imagem. Tente novamente.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs on every path through finalizar, including when the ids are empty, no image
        // was read, or an exception occurred.
        voltarListaInteracoes(); //Volta para a lista de interacoes
    }

    /**
     * Metodo para voltar para ChamadoInteracoes
     */
    private void voltarListaInteracoes() {
        Intent intent = new Intent(this, ChamadoInteracao.class);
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

    /**
     * Metodo para voltar para ChamadoList
     */
    private void voltar() {
        Intent intent = new Intent(this, ChamadoList.class);
        startActivity(intent);
        finish();
    }

    private void voltar(View v) {
        Intent intent = new Intent(this, ChamadoList.class);
        startActivity(intent);
        finish();
    }

    /**
     * Redimensiona um Bitmap
     *
     * @param image        Imagem que será redimensionada
     * @param maxDimension Dimensão máxima que a imagem pode possuir
     * @return Retorna um Bitmap redimensionado
     */
    public Bitmap resizeBitmap(Bitmap image, int maxDimension) {
        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();
        int resizedWidth = maxDimension;
        int resizedHeight = maxDimension;

        // The longer side is scaled to maxDimension and the aspect ratio is kept. For example,
        // 2000x1000 with a limit of 1024 gives 1024x512. Images whose sides are both within the
        // limit are returned at their original size.
        if (originalWidth >= originalHeight && originalWidth > maxDimension) {
            // Imagem é mais larga que alta
            resizedHeight = (int) (maxDimension / (originalWidth / (double) originalHeight));
        } else if (originalHeight >= originalWidth && originalHeight > maxDimension) {
            // Imagem é mais alta que larga
            resizedWidth = (int) (maxDimension / (originalHeight / (double) originalWidth));
        } else {
            resizedWidth = originalWidth;
            resizedHeight = originalHeight;
        }
        return Bitmap.createScaledBitmap(image, resizedWidth, resizedHeight, false);
    }

    /**
     * Metodo para verificar as permissoes da CameraNativa
     */
    public void verificarPermissoes() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked again after a denial too: only the result starts inicializar.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            inicializar();
        }
    }

    /**
     * Inicializa a interacao ao retornar do pedido de permissoes
     *
     * @param requestCode  Codigo da requisição
     * @param permissions  Array de permissoes
     * @param grantResults Resultado do pedido de permissoes
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // inicializar runs for request code 1 whatever grantResults holds: the gallery needs no
        // camera, and tirarFoto goes back to the list when the camera was denied.
        if (requestCode != 1) {
            return;
        }
        inicializar();
    }

    /**
     * Metodo para voltar para a lista de interacoes
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the list screen is then opened with the
        // same extras that voltarListaInteracoes sends.
        super.onBackPressed();
        Intent intent = new Intent(this, ChamadoInteracao.class);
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

    /**
     * Método para criar o arquivo da imagem, com nome formado pelos ids do chamado
     *
     * @return Objeto File
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // The file name is idChamado_idInteracao, or idChamado_idComplementar when idComplementar
        // is not "0", plus _idAtivo when an asset is set. For example, call 12 with interaction 5
        // gives "12_5.jpg", and with asset 3 it gives "12_5_3.jpg".
        if (idAtivo.equals("0")) {
            if (idComplementar.equals("0")) {
                nomeFoto = idChamado + "_" + idInteracao;
            } else {
                nomeFoto = idChamado + "_" + idComplementar;
            }
        } else {
            if (idComplementar.equals("0")) {
                nomeFoto = idChamado + "_" + idInteracao + "_" + idAtivo;
            } else {
                nomeFoto = idChamado + "_" + idComplementar + "_" + idAtivo;
            }
        }
        storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = new File(storageDir, nomeFoto + ".jpg");
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Metodo para tirar fotos com a CameraNativa
     */
    private void tirarFoto() {
        // With the camera permission denied the capture intent throws: back to the list instead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            voltarListaInteracoes();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Certifica que existe uma atividadede CameraNativa para cuidar da intenção
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Cria um arquivo para salvar a imagem
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                //Erro ao ciar o arquivo
            }
            // Continua somente se o arquivo foi criado com sucesso
            if (photoFile != null) {
                // This authority string has to match the FileProvider declared for the app, or
                // getUriForFile throws. The camera app writes the full-size JPEG straight to
                // photoFile through this Uri.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "br.com.fenrator.arenago.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void selecionarImagem() {
        Intent selectImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(selectImage, 1);
    }

    /**
     * Método utilizado para diminuir a imagem, tendo como parâmetro o File
     * do arquivo de imagem
     *
     * @param imgFile
     */
    private void compressaoImagemFile(File imgFile) {
        if (imgFile.exists()) {
            iv.setImageURI(Uri.fromFile(imgFile));
            getDataCriacao(imgFile);
        }
        String filePath = imgFile.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            FileInputStream inputStream = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (FileNotFoundException e) {
            // Tratar IOException logo após tentar ler os bytes do inputStream
            e.printStackTrace();
            Log.i("mmm", "1" + e.getLocalizedMessage());
        } catch (IOException e) {
            // Tratar IOException logo após tentar ler os bytes do inputStream
            e.printStackTrace();
            Log.i("mmm", "2" + e.getLocalizedMessage());
        }

        int scale = 1;
        if (options.outHeight > 1024 || options.outWidth > 1024) {
            // This picks a power-of-two sample size so the longest side ends up at or just under
            // 1024. For a 4000x3000 image, 1024/4000 = 0.256, and log(0.256)/log(0.5) ≈ 1.97,
            // which rounds up to 2. That gives a scale of 2^2 = 4 and a decoded image of 1000x750.
            scale = (int) Math.pow(2, (int) Math.ceil(Math.log(1024 / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
        }

        BitmapFactory.Options optionsNovo = new BitmapFactory.Options();
        optionsNovo.inSampleSize = scale;
        Bitmap bitmap = null;
        try {
            FileInputStream inputStream = new FileInputStream(imgFile);
            bitmap = BitmapFactory.decodeStream(inputStream, null, optionsNovo);
            inputStream.close();
        } catch (FileNotFoundException e) {
            // Tratar IOException logo após tentar ler os bytes do inputStream
            Log.i("mmm", "3" + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("mmm", "4" + e.getLocalizedMessage());
            // Tratar IOException logo após tentar ler os bytes do inputStream
            e.printStackTrace();
        }
        try {
            // Picked images are first copied into the cache directory, under the title
            // RingtoneManager reports for the file, so that the re-encode below overwrites the
            // copy rather than the user's original. filePath was captured before this swap, so the
            // rotation is still read from the original file's EXIF.
            if (!idTipoInteracao.equals("1")) {
                ContentResolver cr = getContentResolver();
                cr.openFileDescriptor(Uri.fromFile(imgFile), "r", null).close();
                Uri uri = Uri.fromFile(imgFile);
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                String title = ringtone.getTitle(this);
                File file = new File(getCacheDir(), title);
                imgFile = copyFile(imgFile, file);
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(getCameraPhotoOrientation(CameraNativa.this, Uri.fromFile(imgFile), filePath));
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(imgFile);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            imagem = readBytesFromFile(imgFile);
            imgFile.delete();
            photoFile.delete();
        } catch (Exception ex) {
            Log.i("mmm", "5" + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        // The gallery path never calls createImageFile, so nomeFoto is built here with the same
        // rule. finalizar saves it as the interaction value with ".jpg" appended.
        if (idAtivo.equals("0")) {
            if (idComplementar.equals("0")) {
                nomeFoto = idChamado + "_" + idInteracao;
            } else {
                nomeFoto = idChamado + "_" + idComplementar;
            }
        } else {
            if (idComplementar.equals("0")) {
                nomeFoto = idChamado + "_" + idInteracao + "_" + idAtivo;
            } else {
                nomeFoto = idChamado + "_" + idComplementar + "_" + idAtivo;
            }
        }
        if (idComplementar.equals("9999")) {
            dialogTitulo();
        } else {
            finalizar();
        }
    }

    public static File copyFile(File sourceFile, File destFile) throws IOException {
        // An existing destination is removed first, so the copy never appends to old content.
        if (destFile.exists()) {
            destFile.delete();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } catch (Throwable e) {
            // Falhas na cópia são ignoradas; o destino é retornado mesmo assim
        } finally {
            if (source != null && source.isOpen()) {
                source.close();
            }
            if (destination != null && destination.isOpen()) {
                destination.close();
            }
        }
        return destFile;
    }

    /**
     * Método para retornar a data de criação do arquivo
     *
     * @param file
     */
    public void getDataCriacao(File file) {
        String pattern = "yyyyMMddHHmm";
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(pattern);
        String date = null;
        try {
            // Creation time through java.nio is only available from API 26. Older versions fall
            // back to the last-modified time. Either way the result is 12 digits in the form
            // yyyyMMddHHmm, precise to the minute, and it is stored as the interaction's generic
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path path = file.toPath();
                BasicFileAttributes attributes = Files.readAttributes(path,
                        BasicFileAttributes.class);
                FileTime time = attributes.creationTime();
                date = simpleDateFormat.format(
                        new Date(time.toMillis()));
            } else {
                System.out.println("Data ultima modificacao sem formatacao: " + file.lastModified());
                date = simpleDateFormat.format(new Date(file.lastModified()));
            }

            System.out.println("Data ultima modificacao/criacao é: "
                    + date.toString());

            dataCriacaoArquivo = date.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Método para retornar o caminho real de uma URI de arquivo (Uri content:///)
     *
     * @param contentUri
     * @return String representando a URI
     */
    public String getRealPathFromURI(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        // This returns the DATA column of the first row. When the provider returns no cursor, it
        // falls back to the Uri's own path.
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } else {
            return contentUri.getPath();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both the camera capture (REQUEST_TAKE_PHOTO) and the gallery pick use request code
            // 1, so the code alone cannot tell them apart. The branch below goes by
            // idTipoInteracao instead: "1" means the photo was written to mCurrentPhotoPath, and
            // anything else means the picked image's Uri is in data. Any other code or result goes
            // back to the interaction list, and so does a result that cannot be read (no file
            // path from the provider), through finalizar's "no image" message.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                if (idTipoInteracao.equals("1")) {
                    compressaoImagem(data);
                } else {
                    String realPath = getRealPathFromURI(data.getData());
                    File file = new File(realPath);
                    compressaoImagemFile(file);
                }
            } else {
                voltarListaInteracoes();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finalizar();
        }
    }

    /**
     * Método utilizado para diminuir a imagem tirada a partir da
     * activity do onResult do OnClickListener
     *
     * @param data
     */
    private void compressaoImagem(Intent data) {
        imgFile = new File(mCurrentPhotoPath);

        if (imgFile.exists()) { //Verifica sE o arquivo existe
            iv.setImageURI(Uri.fromFile(imgFile)); //Exibe a pré-visualização da imagem
        }
        String filePath = imgFile.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            FileInputStream inputStream = new FileInputStream(imgFile);

            BitmapFactory.decodeStream(inputStream, null, options);

            inputStream.close();
        } catch (FileNotFoundException e) {
            // Tratar IOException logo após tentar ler os bytes do inputStream
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int scale = 1;
        if (options.outHeight > 1024 || options.outWidth > 1024) {
            // This uses the same power-of-two rule as the gallery path. For example, 3264x2448
            // gives 1024/3264 ≈ 0.314, then ≈ 1.67, rounded up to 2, so the scale is 4 and the
            // image decodes at 816x612.
            scale = (int) Math.pow(2, (int) Math.ceil(Math.log(1024 /
                    (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
        }

        BitmapFactory.Options optionsNovo = new BitmapFactory.Options();
        optionsNovo.inScaled = true;
        optionsNovo.inSampleSize = scale;
        Bitmap bitmap = null;
        try {
            FileInputStream inputStream = new FileInputStream(imgFile);
            bitmap = BitmapFactory.decodeStream(inputStream, null, optionsNovo);
            inputStream.close();
        } catch (FileNotFoundException e) {
            // Tratar IOException logo após tentar ler os bytes do inputStream
            e.printStackTrace();
        } catch (IOException e) {
            // Tratar IOException logo após tentar ler os bytes do inputStream
            e.printStackTrace();
        }
        File file = new File(imgFile, "img_.png");
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(getCameraPhotoOrientation(CameraNativa.this, Uri.fromFile(imgFile), filePath));
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(imgFile);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            imagem = readBytesFromFile(imgFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (idComplementar.equals("9999")) {
            dialogTitulo();
        } else {
            finalizar();
        }
    }

    /**
     * Método responsável por uma caixa de dialogo que irá solicitar o título
     * da imagem gratuita.
     */
    public void dialogTitulo() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CameraNativa.this);
            dialogBuilder.setTitle("Legenda da foto");
            final EditText input = new EditText(CameraNativa.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            dialogBuilder.setView(input);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty caption shows a toast and opens a new dialog. finalizar runs only
                    // once a non-empty caption has been entered, and that caption is stored as
                    // tituloInteracao.
                    if (input.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Preencha a legenda da foto", Toast.LENGTH_LONG).show();
                        dialogTitulo();
                    } else {
                        tituloInteracao = input.getText().toString();
                        finalizar();
                    }
                }
            });
            dialogBuilder.show();
        } catch (Exception ex) {
            Log.i("Sincronizando: ", ex.getLocalizedMessage());
        }
    }

    /**
     * Metodo referente o preparo de deletar a ultima imagem armazenada
     * no diretorio de imagens
     */
    public void deleteUltimaImagem() {

        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM + "/Camera"
        );
        File[] list = path.listFiles();
        // This expects the folder to hold at least two entries. It deletes the entry with the
        // newest lastModified.
        File lastFile = list[1];
        for (int i = 0; i < list.length; i++) {
            if (lastFile.lastModified() < list[i].lastModified()) {
                lastFile = list[i];
            }
        }
        lastFile.delete();
    }

    /**
     * Metodo que converte o arquivo digitalizado (foto) para bytes para
     * persistencia.
     *
     * @param file
     */
    private static byte[] readBytesFromFile(File file) {
        FileInputStream inputStream = null;
        byte[] bytesArray = null;

        try {
            // The buffer is sized from file.length() cast to int and filled with a single read
            // call. The bytes become the interaction's file content.
            bytesArray = new byte[(int) file.length()];

            //read file into bytes[]
            inputStream = new FileInputStream(file);
            inputStream.read(bytesArray);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bytesArray;
    }

    /**
     * Metodo para tratar de corrigir a rotacao
     * problemas de rotacao da imagem na visualizacao da mesma.
     *
     * @param context
     * @param selectedImage
     * @param imagePath
     * @return
     */
    public float getCameraPhotoOrientation(Context context, Uri selectedImage, String imagePath) {
        float rotate = 0;
        try {
            Uri uriContentImage = PhotoProvider.getPhotoUri(new File(CameraNativa.this.getCacheDir(), imagePath));
            getContentResolver().notifyChange(uriContentImage, null);
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped. Flipped or transposed EXIF values, a
            // missing tag, or any exception all give 0 degrees.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    rotate = 0;
                    break;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    File imgFile = null;
    static final int REQUEST_TAKE_PHOTO = 1;
}

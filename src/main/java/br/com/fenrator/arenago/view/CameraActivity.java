/*
 * Takes one photo for a ticket interaction and stores it in the local SQLite database. onCreate
 * checks the camera permission, and inicializar then runs, either directly or from the permission
 * result. It reads the intent extras into fields, looks up the interaction model and starts the
 * preview through baterFoto. The first tap of the capture button takes the picture; mPicture keeps
 * the JPEG bytes, names the file, releases the camera and turns the button into a save action.
 * finalizar builds and saves an InteracaoMovelV3, may update and send the ticket, then opens
 * ChamadoInteracao.
 */
package br.com.fenrator.arenago.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.observer.ObservadorInteracao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity {

	private Camera mCamera;
	private CameraPreview mPreview;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Set by mPicture and stored by finalizar as the interaction value.
	 */
	private static String nomeFoto = "";

	/**
	 * These ids are static, so they are shared by instances and keep the last launch's values when
	 * a launch brings no extras.
	 */
	private static String idChamado = "";
	private static String idInteracao = "";
	private static String idBotao = "";
	private static String idModelo = "";
	private static String titulo = "";
	private static String idAtivo = "";
	private static String idTipoInteracao = "";
	private String id = "";
	private String strBotoes = "";
	private String idContrato = "";
	Button captureButton;
	Button captureButton2;
	/**
	 * JPEG bytes from onPictureTaken; null until a shot is taken.
	 */
	private byte imagem[] = null;
	InteracaoMovelV3 interacaoLocal = new InteracaoMovelV3();
	/**
	 * "0" means a regular interaction and "9999" one built from scratch in finalizar; any other
	 * value is a complementary id looked up in the database.
	 */
	private String idComplementar = "0";
	private String tituloInteracao = "";
	/**
	 * Index 2 holds the interaction type id; for complementary interactions it is built as {"0",
	 * tituloInteracao, idTipoInteracao, "0"}.
	 */
	private String[] modeloInteracao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		verificarPermissoes();
	}

	public void verificarPermissoes() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Camera and storage are requested together under code 1, which is the only code
			// onRequestPermissionsResult handles. They are asked again after a denial too, or
			// the screen would wait for a result that never comes.
			requestPermissions(new String[]{Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, 1);
		} else {
			inicializar();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Runs inicializar for code 1 whatever the grant result holds.
		switch (requestCode) {
			case 1: {
				inicializar();

			}
		}
	}

	public void inicializar() {

		if (getIntent().getExtras() != null) {
			// Each key is read with get(...).toString(), so every listed extra must be present.
			id = getIntent().getExtras().get("id").toString();
			idChamado = getIntent().getExtras().get("idChamado").toString();
			idInteracao = getIntent().getExtras().get("idInteracao").toString();
			idBotao = getIntent().getExtras().get("idBotao").toString();
			idModelo = getIntent().getExtras().get("idModelo").toString();
			titulo = getIntent().getExtras().get("tituloBotao").toString().toUpperCase();
			strBotoes = getIntent().getExtras().get("strBotoes")
					.toString().toUpperCase();
			idAtivo = getIntent().getExtras().get("idAtivo")
					.toString().toUpperCase();
			idContrato = getIntent().getExtras().get("idContrato").toString();
			idComplementar = getIntent().getExtras().get("idComplementar").toString();
			idTipoInteracao = getIntent().getExtras().get("idTipoInteracao").toString();
			tituloInteracao = getIntent().getExtras().get("tituloInteracao").toString();
			// An empty asset id becomes "0", which the file naming reads as "no asset" and
			// Integer.parseInt in finalizar accepts.
			if (idAtivo.equals("")) {
				idAtivo = "0";
			}
		}

		// Without a ticket and an interaction id there is nothing to attach a photo to, so the
		// user goes back to the list.
		if (idChamado == null || idChamado.equals("") || idInteracao == null || idInteracao.equals("")) {

			voltar();
		} else {
			SQLiteManage banco = new SQLiteManage(this);
			banco.open();
			// A null model from the database also leads to voltar below.
			if (idComplementar.equals("0")) {
				modeloInteracao = banco.localizarModeloInteracao(idInteracao);

			} else {
				modeloInteracao = new String[]{"0", tituloInteracao, idTipoInteracao, "0"};

			}
			banco.close();
			if (modeloInteracao != null) {
				captureButton2 = findViewById(R.id.button_capture2);
				// Hidden until mPicture shows it after a shot.
				captureButton2.setVisibility(View.GONE);
				captureButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Restarts the activity to take a new photo
						startActivity(getIntent());
						finish();

					}
				});
				// For regular interactions this replaces the type from the extras with the one
				// from the model.
				idTipoInteracao = modeloInteracao[2];
				baterFoto();
			} else {
				voltar();
			}
		}
	}

	public void baterFoto() {
		try {
			captureButton = findViewById(R.id.button_capture);
			// The listener is set before the camera opens; the tap hands the result to mPicture.
			captureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						mCamera.takePicture(null, null, mPicture);
					} catch (Exception e) {
						Log.i("mmm", "ERRO: takePicture: " + e.getLocalizedMessage());
					}
				}
			});
			mCamera = getCameraInstance();
			Parameters parameters = mCamera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			// Quality 50 and a fixed 640x480 size give the bytes that finalizar stores with the
			// interaction.
			parameters.setJpegQuality(50);
			parameters.setPictureSize(640, 480);
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			// getSupportedFlashModes returns null on devices without flash, so it is checked
			// before contains.
			if (parameters.getSupportedFlashModes() != null
					&& parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			}

			mCamera.setParameters(parameters);
			// Parameters are applied before the preview is attached, so the preview runs with
			// them.
			mPreview = new CameraPreview(this, mCamera);
			FrameLayout preview = findViewById(R.id.camera_preview);
			preview.addView(mPreview);
		} catch (Exception e) {
			Log.d("mmm", "baterFoto: " + e.getMessage());
		}
	}

	/**
	 * Returns null when the camera cannot be opened.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			Log.d("mmm", "getCameraInstance: " + e.getMessage());
		}
		return c;
	}

	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Example: idChamado "12", idInteracao "5", idAtivo "0", idComplementar "0" gives
			// "12_5.jpg"; idAtivo "7" with idComplementar "3" gives "12_3_7.jpg".
			if (idAtivo.equals("0")) {
				if (idComplementar.equals("0")) {
					nomeFoto = idChamado + "_" + idInteracao + ".jpg";

				} else {
					nomeFoto = idChamado + "_" + idComplementar + ".jpg";

				}
			} else {
				if (idComplementar.equals("0")) {
					nomeFoto = idChamado + "_" + idInteracao + "_" + idAtivo + ".jpg";

				} else {
					nomeFoto = idChamado + "_" + idComplementar + "_" + idAtivo + ".jpg";

				}

			}

			imagem = data;
			// The camera is freed right after the shot; a retake restarts the activity to open it
			// again.
			mCamera.release();
			captureButton.setText("SALVAR FOTO");
			// The same button now saves instead of shooting.
			captureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finalizar();
				}
			});
			captureButton2.setVisibility(View.VISIBLE);

		}
	};

	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Builds a path in the public Pictures folder under FotosFenrator; returns null when the
	 * folder cannot be made or the type is unknown. Image names skip the complementary id and
	 * overwrite nomeFoto.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FotosFenrator");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("Fotos", "failed to create directory");
				return null;
			}
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {

			if (idAtivo.equals("0")) {
				nomeFoto = idChamado + "_" + idInteracao + ".jpg";

			} else {
				nomeFoto = idChamado + "_" + idInteracao + "_" + idAtivo + ".jpg";

			}
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + nomeFoto);
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	public void finalizar() {
		// Without both ids nothing is saved, but the screen still moves on to ChamadoInteracao.
		if (idChamado != null && !idChamado.equals("") &&
				idInteracao != null && !idInteracao.equals("")) {
			// Location, user and key come from the "sessao" preferences and are empty when absent.
			SharedPreferences sharedPref = getSharedPreferences("sessao", Context.MODE_PRIVATE);

			String latitude = sharedPref.getString("latitude", "");
			String longitude = sharedPref.getString("longitude", "");
			String idUsuario = sharedPref.getString("idUsuario", "");
			String chave = sharedPref.getString("chave", "");
			SQLiteManage manage = new SQLiteManage(this);
			manage.open();

			ChamadoMovelV3 chamadoLocal = manage.localizarChamadoPorIdChamado(idChamado);

			manage.close();
			// With "9999" a new interaction with id 0 and the given title is filled in; otherwise
			// the stored record is loaded and updated.
			if (idComplementar.equals("9999")) {
				interacaoLocal.setIdInteracao(0);
				interacaoLocal.setIdComplementar(9999);
				interacaoLocal.setTitulo(tituloInteracao);

			} else {
				manage.open();
				if (idComplementar.equals("0")) {
					interacaoLocal = manage.localizarInteracao(idInteracao, idChamado);

				} else {
					interacaoLocal = manage.localizarInteracaoComplementar(idComplementar, idChamado);

				}
				manage.close();
				interacaoLocal.setIdInteracao(Integer.parseInt(idInteracao));
			}

			interacaoLocal.setIdChamado(idChamado);
			// The id strings must be numeric here, or Integer.parseInt throws
			// NumberFormatException.
			interacaoLocal.setIdTipoInteracao(Integer.parseInt(idTipoInteracao));
			interacaoLocal.setIdBotao(Integer.parseInt(idBotao));
			interacaoLocal.setIdAtivoEstacao(Integer.parseInt(idAtivo));
			interacaoLocal.setArquivo(imagem);
			interacaoLocal.setLatitude(latitude);
			interacaoLocal.setLongitude(longitude);
			interacaoLocal.setValor(nomeFoto);

			// A '#' marks a locally created call; resolve it to the synced one when available
			if (interacaoLocal.getIdChamado().indexOf('#') > -1) {
				manage.open();
				ChamadoMovelV3 chamadoLocalVerify = manage.localizarChamadoPorIdChamado(interacaoLocal.getIdChamado());

				if (chamadoLocalVerify == null) {
					// The '#' is stripped for the local lookup, e.g. "#42" becomes "42"; on a
					// match both the interaction and idChamado take the synced id, so the send and
					// the extras below use it.
					chamadoLocalVerify = manage.localizarChamadoPorIdChamadoLocal(interacaoLocal.getIdChamado().replace("#", ""));

					if (chamadoLocalVerify != null) {
						interacaoLocal.setIdChamado(chamadoLocalVerify.getIdChamado());
						idChamado = chamadoLocalVerify.getIdChamado();
						chamadoLocal = chamadoLocalVerify;
					}

				}
				manage.close();

			}

			manage.open();
			// A returned id of 0 means nothing was saved, and the status change and send are
			// skipped.
			long id = manage.salvarInteracaoFoto(interacaoLocal, idModelo);


			manage.close();
			if (id != 0) {
				try {
					// An "Aberto" ticket becomes in progress; the key is this.id, the "id" extra,
					// not the saved row id.
					if (chamadoLocal.getSituacao().equals("Aberto")) {
						manage.open();
						manage.alerarParaEmAndamento(Long.parseLong(this.id), latitude, longitude);

						manage.close();
					}
					// Only tickets whose id has no '#' are sent; local ones stay stored on the
					// device.
					if (idChamado.indexOf('#') == -1) {
						ObservadorInteracao.getInstance().enviarInteracao(this.getApplicationContext(), idUsuario, idChamado, latitude, longitude, chave, chamadoLocal.getSituacao(), id);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Returns to ChamadoInteracao with the extras it was given, with idChamado possibly
		// resolved above.
		Intent i = new Intent(this, ChamadoInteracao.class);
		i.putExtra("id", getIntent().getExtras().get("id").toString());
		i.putExtra("idChamado", idChamado);
		i.putExtra("idInteracao", idInteracao);
		i.putExtra("idBotao", idBotao);
		i.putExtra("idModelo", idModelo);
		i.putExtra("tituloBotao", titulo);
		i.putExtra("strBotoes", strBotoes);
		i.putExtra("idAtivo", idAtivo);
		i.putExtra("idContrato", idContrato);
		startActivity(i);
		finish();
	}

	@Override
	public void onBackPressed() {
		// After finishing, the camera is released and ChamadoInteracao is opened with the same
		// extras as in finalizar.
		super.onBackPressed();
		// The camera is null when it failed to open or the permission was denied.
		if (mCamera != null) {
			mCamera.release();
		}
		Intent i = new Intent(this, ChamadoInteracao.class);
		i.putExtra("id", getIntent().getExtras().get("id").toString());
		i.putExtra("idChamado", idChamado);
		i.putExtra("idInteracao", idInteracao);
		i.putExtra("idBotao", idBotao);
		i.putExtra("idModelo", idModelo);
		i.putExtra("tituloBotao", titulo);
		i.putExtra("strBotoes", strBotoes);
		i.putExtra("idAtivo", idAtivo);
		i.putExtra("idContrato", idContrato);
		startActivity(i);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Frees a camera still held when the screen goes without a shot (release may repeat).
		if (mCamera != null) {
			mCamera.release();
		}
		super.onDestroy();
	}

	/**
	 * Goes to the ticket list without extras.
	 */
	private void voltar() {
		Intent intent = new Intent(this, ChamadoList.class);
		startActivity(intent);
		finish();
	}
}

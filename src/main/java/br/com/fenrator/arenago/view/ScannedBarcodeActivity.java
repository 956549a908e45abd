/*
 * Reads barcodes from the camera with Google Mobile Vision and turns a valid QR code into an asset
 * or station id for opening the ticket list. onResume builds a new detector and camera source, the
 * camera preview starts when the SurfaceView's surface exists, and onPause releases the camera
 * source. Each detection is posted to the UI thread: an email barcode only shows its address,
 * while other codes must contain the tokenURL domain and an "=" before lerQRCODE stores the id.
 * The action button then opens ChamadoList with whichever ids the scans have set.
 */
package br.com.fenrator.arenago.view;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import br.com.fenrator.arenago.R;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * intentData, isEmail, idEstacao and idAtivo are written by the detection runnable on the UI
 * thread and read by the button's click listener, so they hold the state of the most recent scans.
 */
public class ScannedBarcodeActivity extends AppCompatActivity {
    TextView txtBarcodeValue;
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult to tell this request's answer apart.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    Button btnAction;
    String intentData = "";
    boolean isEmail = false;
    private BarcodeDetector barcodeDetector;
    SurfaceView surfaceView;
    private CameraSource cameraSource;
    String idEstacao = "";
    String idAtivo = "";
    String tokenURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);

        // When tokenURL is missing it reads as empty, so any code
        // containing ".empresa.example" passes the check.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("sessao", MODE_PRIVATE);
        this.tokenURL = pref.getString("tokenURL", "");


        initViews();
    }

    private void initViews() {
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);

        btnAction = findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intentData is assigned before the validity check, so any scanned code, valid or
                // not, makes it non-empty. Each valid scan sets only one of idAtivo and idEstacao
                // and neither is reset, so the extras carry what each last received, which may be
                // an empty string.
                if (intentData.length() > 0) {
                    Intent it = new Intent(ScannedBarcodeActivity.this, ChamadoList.class);
                    it.putExtra("idEstacao", idEstacao);
                    it.putExtra("idAtivo", idAtivo);
                    startActivity(it);
                }
            }
        });
    }

    /**
     * Runs on every onResume, so after onPause has released the previous camera source a fresh
     * detector, camera source and surface callback are built. Camera frames go to the detector,
     * whose processor gets the results.
     */
    private void initialiseDetectorsAndSources() {

        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // With the permission granted the preview starts at once. Otherwise only the
                    // request is made; a grant remakes the screen (onRequestPermissionsResult).
                    if (ActivityCompat.checkSelfPermission(ScannedBarcodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScannedBarcodeActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here ends the preview when the surface goes away; the full release
                // happens separately in onPause.
                cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // receiveDetections runs off the UI thread, which is why the view work below is
                // posted to txtBarcodeValue. With several codes in one frame, only the first item
                // (valueAt(0)) is used.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {

                    txtBarcodeValue.post(new Runnable() {

                        @Override
                        public void run() {

                            // An email barcode sets isEmail and shows the address, but never calls
                            // lerQRCODE, so it changes no id.
                            if (barcodes.valueAt(0).email != null) {
                                txtBarcodeValue.removeCallbacks(null);
                                intentData = barcodes.valueAt(0).email.address;
                                txtBarcodeValue.setText(intentData);
                                isEmail = true;
                                btnAction.setText("ADD CONTENT TO THE MAIL");
                            } else {

                                isEmail = false;
                                intentData = barcodes.valueAt(0).displayValue;
                                // A code with no "=" carries no id (lerQRCODE splits on it): invalid.
                                if (intentData.indexOf(tokenURL+".empresa.example") >= 0 && intentData.indexOf('=') >= 0) {
                                    btnAction.setVisibility(View.VISIBLE);

                                    lerQRCODE(intentData);

                                } else {
                                    txtBarcodeValue.setText("QRCODE inválido"+intentData);

                                }


                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera source stops the camera and frees it together with the detector,
        // which is why initialiseDetectorsAndSources builds both again on resume.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialiseDetectorsAndSources();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The surface already exists, so surfaceCreated will not come again: a granted camera
        // needs the screen made anew, whose new surface starts the preview.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    /**
     * Decides whether a validated code names an asset or a station by looking for "ativo" in its
     * lowercase text, so "ATIVO" matches too.
     */
    private void lerQRCODE(String url) {
        String posicaoAtivo = "ativo";
        int indice = url.toLowerCase().indexOf(posicaoAtivo);
        // The index must be above zero, so a code whose text begins with "ativo" falls to the
        // station branch. For example, "x?estacao=7" has no "ativo", so idEstacao becomes "7".
        if (indice > 0) {
            // split("=")[1] takes the text between the first and second "=", so "x?ativo=42" gives
            // "42". A value with no "=" never gets here (see receiveDetections).
            idAtivo = url.split("=")[1];
            txtBarcodeValue.setText("");
        } else {
            idEstacao = url.split("=")[1];
            txtBarcodeValue.setText("");
        }


    }

}

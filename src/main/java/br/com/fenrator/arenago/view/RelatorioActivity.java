package br.com.fenrator.arenago.view;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.fenrator.arenago.R;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a PDF passed in as the "pdfBytes" byte array extra. Without that extra it shows a toast
 * and closes.
 */
public class RelatorioActivity extends AppCompatActivity {

    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configurar layout com o PDFView
        setContentView(R.layout.activity_pdf);

        // Encontrar PDFView no layout
        pdfView = findViewById(R.id.pdfView);

        // Receber os bytes do PDF via Intent
        byte[] pdfBytes = getIntent().getByteArrayExtra("pdfBytes");

        // Verificar se os bytes do PDF são válidos
        if (pdfBytes != null) {
            // Exibir o PDF usando biblioteca PDFView
            exibirPdfBytes(pdfBytes);
        } else {
            // Lidar com o erro caso os bytes não sejam válidos
            Toast.makeText(RelatorioActivity.this,  "Erro ao carregar PDF", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // Função para exibir o PDF usando biblioteca PDFView
    private void exibirPdfBytes(byte[] pdfBytes) {
        try {
            // Criar um arquivo temporário para o conteúdo do PDF
            File tempFile = File.createTempFile("temp_pdf", ".pdf", getCacheDir());

            // Escrever os bytes no arquivo temporário
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                fos.write(pdfBytes);
            }

            // Configurar o PDFView com o arquivo temporário
            pdfView.fromFile(tempFile)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .load();

        } catch (IOException e) {
            // On a write error the view stays empty and the activity remains open.
            e.printStackTrace();
        }
    }
}

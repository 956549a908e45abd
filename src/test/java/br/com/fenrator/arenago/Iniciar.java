/*
 * Starts the launcher activity under Robolectric against the server that ComServidor provides,
 * then reports what appears on screen. It prints the login details, walks the view tree to print
 * every TextView, and renders the decor view into a PNG. The activity must be fully set up before
 * the drawing step, because the bitmap takes its size from the laid-out decor view.
 */
package br.com.fenrator.arenago;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import br.com.fenrator.arenago.view.MainActivity;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in server, then the launcher activity under Robolectric,
 * which is the Android host here. It prints the texts on screen and writes target/inicio.png.
 * Run on its own with mvn -q test -Dtest=Iniciar; the default test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar extends ComServidor {

    @Test
    public void iniciar() throws IOException {
        System.out.println("Servidor substituto: código da empresa " + servidor.getCodigoEmpresa()
                + " (NTP em localhost:" + servidor.getPortaNtp() + ")");
        System.out.println("Usuários: tecnico / arena123, tecnico2 / arena456");

        // setup() drives the activity through create, start and resume, so its views are inflated
        // and laid out before they are read or drawn.
        Activity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Tela: " + tela.getTitle());
        imprimirTextos(tela.getWindow().getDecorView());

        View raiz = tela.getWindow().getDecorView();
        // The size comes from the measured decor view; createBitmap rejects a width or height of
        // zero, so drawing only works after layout.
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        // FileOutputStream does not create directories, so target/ must already exist;
        // try-with-resources closes the stream even when compress fails.
        try (FileOutputStream saida = new FileOutputStream("target/inicio.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Imagem da tela: target/inicio.png");
    }

    /**
     * Walks the tree depth first and prints each TextView in child order.
     */
    private static void imprimirTextos(View view) {
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            // An empty text prints the hint in brackets instead; a TextView with neither text nor
            // hint prints "[null]", because string concatenation turns a null hint into "null".
            System.out.println("  " + (texto.getText().length() > 0 ? texto.getText() : "[" + texto.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

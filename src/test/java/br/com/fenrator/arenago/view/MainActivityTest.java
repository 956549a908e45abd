/*
 * Drives the login screen: it fills the company code, user and password, taps Entrar, and then
 * checks what was stored in the session, which screen opened next, and that BackgroundService was
 * started.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.servico.BackgroundService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ComServidor {

    private MainActivity login(String usuario, String senha) {
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.edtEmpresa)).setText(servidor.getCodigoEmpresa());
        ((EditText) tela.findViewById(R.id.edtUsuario)).setText(usuario);
        ((EditText) tela.findViewById(R.id.edtSenha)).setText(senha);
        tela.findViewById(R.id.btnEntrar).performClick();
        // The wait ends on either outcome: exactly one autenticar request at the server with a
        // toast shown, or the screen finishing.
        esperar(() -> servidor.recebidos("autenticar").size() == 1 && ShadowToast.getLatestToast() != null
                || tela.isFinishing());
        return tela;
    }

    @Test
    public void entraComUsuarioDemo() {
        MainActivity tela = login("tecnico", "arena123");

        // These four values match, in order, the idUsuario, chave, username and patrimonio that
        // the autenticar command returns for a matching login.
        assertEquals("15", sessao().getString("idUsuario", ""));
        assertEquals("c0ffee15", sessao().getString("chave", ""));
        assertEquals("Fulano de Tal", sessao().getString("username", ""));
        assertEquals("PAT-001", sessao().getString("patrimonio", ""));
        assertEquals(HomeAtividades.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        Intent servico = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), servico.getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }
}

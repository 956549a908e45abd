/*
 * Tests ChatActivity as it is reached from the Chat tab of AtividadeActivity for activity 1001. A
 * sent message is listed with the sender's name, clears the input, and is stored locally with "0"
 * in column 4. A message of only spaces is refused with a toast and nothing is listed.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends ComServidor {

    /** After a sync, activity 1001 open as the home list opens it, then its "Chat" tab. */
    private ChatActivity abrir() {
        entrar();
        sincronizar();
        AtividadeActivity atividade = Robolectric.buildActivity(AtividadeActivity.class,
                new Intent(app, AtividadeActivity.class).putExtra("id", idLocal("1001"))).setup().get();
        ((BottomNavigationView) atividade.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        Intent chat = shadowOf(atividade).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    private static void enviar(ChatActivity tela, String mensagem) {
        ((EditText) tela.findViewById(R.id.edtMensagem)).setText(mensagem);
        tela.findViewById(R.id.btnEnviar).performClick();
    }

    @Test
    public void mensagemGuardadaEMostrada() {
        ChatActivity tela = abrir();

        enviar(tela, "Cheguei ao local");

        ListView mensagens = tela.findViewById(R.id.lstMensagens);
        assertEquals(1, mensagens.getAdapter().getCount());
        assertEquals("Fulano de Tal: Cheguei ao local", mensagens.getAdapter().getItem(0));
        assertEquals("", ((EditText) tela.findViewById(R.id.edtMensagem)).getText().toString());
        SQLiteManage banco = banco();
        // Column 4 of the stored row is "0" right after sending.
        assertEquals("0", banco.listarMensagensChamado("1001").get(0)[4]);
        banco.close();
    }

    @Test
    public void mensagemVaziaRecusada() {
        ChatActivity tela = abrir();

        // Whitespace alone counts as empty, so the text is evidently trimmed before the check.
        enviar(tela, "   ");

        assertEquals("Informe a mensagem.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) tela.findViewById(R.id.lstMensagens)).getAdapter().getCount());
    }
}

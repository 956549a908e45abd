/*
 * Tests the ChamadoMaterial screen, reached as a user would reach it: activity 1001 in
 * ChamadoEdit, the ENCERRAMENTO step, the "Usou materiais?" question and its SIM answer. One test
 * saves a material for an asset, sees it listed, and checks it is stored locally and sent on the
 * next sync. The other checks the three refusals in the order the screen validates them. The login
 * and sync in @Before supply the assets, categories and materials.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import com.google.gson.JsonArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChamadoMaterialTest extends ComServidor {

    @Before
    public void dados() {
        entrar();
        sincronizar();
    }

    @Test
    public void materialSalvoListadoEEnviado() {
        ChamadoMaterial tela = abrir();
        Spinner ativos = tela.findViewById(R.id.lstAtivosChamadoMaterial);
        // Position 1 of the asset spinner is Bomba 7; saving with the initial selection is
        // refused, as the second test shows.
        assertEquals("Bomba 7", ativos.getItemAtPosition(1));

        ativos.setSelection(1);
        escolherMaterial(tela, "Cabos", "Cabo flexível 2,5 mm");
        ((EditText) tela.findViewById(R.id.editTextQtdMaterial)).setText("2");
        tela.findViewById(R.id.btnSalvarMaterial).performClick();

        assertEquals("Material salvo com sucesso.", ShadowToast.getTextOfLatestToast());
        ListView adicionados = tela.findViewById(R.id.listViewMateriaisAdicionados);
        assertEquals(1, adicionados.getCount());
        // The row joins quantity 2, m, the material name and the asset name.
        assertEquals("2 m  Cabo flexível 2,5 mm - Bomba 7", adicionados.getItemAtPosition(0));

        sincronizar();
        // The sync sends, in fields 0 to 3, activity 1001, 90, asset 7 and the quantity.
        JsonArray enviado = servidor.recebidos("enviarMaterialChamado").get(0).get(5).getAsJsonArray();
        assertEquals("1001", enviado.get(0).getAsString());
        assertEquals("90", enviado.get(1).getAsString());
        assertEquals("7", enviado.get(2).getAsString());
        assertEquals("2", enviado.get(3).getAsString());
        SQLiteManage db = banco();
        // The saved row is still stored locally after being sent.
        assertEquals(1, db.listarMaterialChamado("1001", "1").size());
        db.close();
    }

    @Test
    public void recusaSemAtivoMaterialOuQuantidade() {
        ChamadoMaterial tela = abrir();
        View salvar = tela.findViewById(R.id.btnSalvarMaterial);

        // Each click stops at the first missing field, so the toasts come in the order asset,
        // material, quantity.
        salvar.performClick();
        assertEquals("Selecione o Ativo", ShadowToast.getTextOfLatestToast());
        ((Spinner) tela.findViewById(R.id.lstAtivosChamadoMaterial)).setSelection(2);
        salvar.performClick();
        assertEquals("Informe o Material", ShadowToast.getTextOfLatestToast());
        escolherMaterial(tela, "Conexões", "Luva 25 mm");
        salvar.performClick();
        assertEquals("Informe a quantidade", ShadowToast.getTextOfLatestToast());

        SQLiteManage db = banco();
        // None of the refused saves left a row.
        assertEquals(0, db.listarMaterialChamado("1001", "").size());
        db.close();
    }

    /** Picks the category in its spinner, then the material in the list it loads. */
    private static void escolherMaterial(ChamadoMaterial tela, String categoria, String material) {
        Spinner categorias = tela.findViewById(R.id.lstTipoMaterial);
        // The loop has no break, so if a category name repeats, the last match is the one
        // selected.
        for (int i = 0; i < categorias.getCount(); i++) {
            if (categorias.getItemAtPosition(i).equals(categoria)) {
                categorias.setSelection(i);
            }
        }
        // Idling lets the material list refill for the chosen category before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView materiais = tela.findViewById(R.id.lstMaterial2);
        for (int i = 0; i < materiais.getCount(); i++) {
            if (materiais.getItemAtPosition(i).equals(material)) {
                shadowOf(materiais).performItemClick(i);
                return;
            }
        }
        // Fails the test when the category's list has no entry with that name.
        throw new AssertionError("sem material " + material);
    }

    /** ChamadoEdit, step "Encerramento", "Usou materiais?" answered SIM. */
    private ChamadoMaterial abrir() {
        // Each step's started intent is taken with proxima and built into the next activity, so
        // the extras pass along just as in the app.
        ChamadoEdit edit = abrirChamado("1001");
        botao(edit, "ENCERRAMENTO").performClick();
        ChamadoInteracao lista = Robolectric.buildActivity(ChamadoInteracao.class, proxima(ChamadoInteracao.class)).setup().get();
        botao(lista, "Usou materiais?").performClick();
        ChamadoInteracaoPergunta pergunta = Robolectric.buildActivity(ChamadoInteracaoPergunta.class, proxima(ChamadoInteracaoPergunta.class)).setup().get();
        botao(pergunta, "SIM").performClick();
        return Robolectric.buildActivity(ChamadoMaterial.class, proxima(ChamadoMaterial.class)).setup().get();
    }
}

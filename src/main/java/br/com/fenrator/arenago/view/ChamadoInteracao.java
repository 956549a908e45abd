/*
 * Lists the interactions of one step of a chamado as buttons and routes a tap to the answer screen
 * for its type. onCreate reads the step from the intent extras, reloads the chamado from the local
 * database by its row id, and builds one button per model interaction, then one per extra photo
 * already saved, then a final "Foto adicional". Each button's tag indexes the interacoes list,
 * which onClick reads back. Leaving by a tap or by Back always finishes this activity and starts
 * the next screen.
 */
package br.com.fenrator.arenago.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import java.util.ArrayList;
import java.util.List;

/**
 * Checklist of one step (button) of a chamado: one button per interaction of the step, checked
 * when answered, the extra photos already taken, and "Foto adicional". A tap opens the answer
 * screen of the interaction's type; the answer screens come back here.
 */
public class ChamadoInteracao extends AppCompatActivity implements View.OnClickListener {

    private String id;
    private String idChamado;
    private String idBotao;
    private String idModelo;
    private String tituloBotao;
    private String strBotoes;
    private String idAtivo;
    private String idContrato;

    /**
     * Per button of the list: idInteracao, idComplementar, idTipoInteracao, tituloInteracao.
     */
    private final List<String[]> interacoes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chamado_interacao);

        // The callers send some of these as int or CharSequence, so each is read as an Object.
        id = extra("id");
        idBotao = extra("idBotao");
        idModelo = extra("idModelo");
        tituloBotao = extra("tituloBotao");
        strBotoes = extra("strBotoes");
        idAtivo = extra("idAtivo");
        idContrato = extra("idContrato");
        setTitle(tituloBotao);

        SQLiteManage database = new SQLiteManage(ChamadoInteracao.this);
        database.open();
        // By the local row id, so a chamado renamed by a sync since the last screen is still found.
        ChamadoMovelV3 chamado = database.localizarChamado(Long.parseLong(id));
        // A missing chamado, or one in situacao "Encerrado" or "Pendente", takes no more answers;
        // the database is closed here because the rest of onCreate never runs.
        if (chamado == null || chamado.getSituacao().equals("Encerrado") || chamado.getSituacao().equals("Pendente")) {
            database.close();
            Toast.makeText(getApplicationContext(), "Atividade Encerrada", Toast.LENGTH_LONG).show();
            startActivity(new Intent(ChamadoInteracao.this, ChamadoList.class));
            finish();
            return;
        }
        idChamado = chamado.getIdChamado();
        List<String[]> modelos = database.consultarModeloInteracao(idBotao);
        // With no asset the query gets "" as idAtivo, while onClick passes "0" onward; temAtivo
        // treats both as no asset.
        List<String[]> feitas = database.consultarInteracao(idBotao, idChamado, temAtivo() ? idAtivo : "");
        database.close();

        // A model interaction is checked when any saved row has idComplementar "0" and its
        // idInteracao. For example, with models 30 and 31 and one saved row whose column 1 is "30"
        // and column 4 is "0", only the button for 30 is checked.
        for (String[] modelo : modelos) {
            boolean respondida = false;
            for (String[] feita : feitas) {
                respondida |= feita[4].equals("0") && feita[1].equals(modelo[0]);
            }
            adicionarBotao(modelo[1], respondida, new String[]{modelo[0], "0", modelo[2], modelo[1]});
        }
        // Extra photos taken before, listed by their caption.
        for (String[] feita : feitas) {
            // Rows with a nonzero idComplementar are extra photos, always shown checked, with
            // idInteracao "0" and their saved type and caption.
            if (!feita[4].equals("0")) {
                adicionarBotao(feita[5], true, new String[]{"0", feita[4], feita[3], feita[5]});
            }
        }
        // This button's type is "1", so onClick opens CameraNativa for it.
        adicionarBotao("Foto adicional", false, new String[]{"0", "9999", "1", ""});
    }

    /**
     * Values put as int or CharSequence come back through toString, and an absent key or bundle
     * becomes "", so no field is ever null.
     */
    private String extra(String nome) {
        Object valor = getIntent().getExtras() == null ? null : getIntent().getExtras().get(nome);
        return valor == null ? "" : valor.toString();
    }

    private boolean temAtivo() {
        return !idAtivo.equals("") && !idAtivo.equals("0");
    }

    private void adicionarBotao(String texto, boolean respondida, String[] interacao) {
        Button botao = (Button) getLayoutInflater().inflate(R.layout.template_botao, null);
        botao.setText(texto);
        // The tag is the list size before the add, so it equals the index the row gets; onClick
        // depends on this to find the row.
        botao.setTag(interacoes.size());
        interacoes.add(interacao);
        if (respondida) {
            botao.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
        }
        botao.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so these gaps do not scale with screen density.
        params.setMargins(5, 0, 5, 20);
        botao.setLayoutParams(params);
        ((LinearLayout) findViewById(R.id.ll_interacoes)).addView(botao);
    }

    @Override
    public void onClick(View v) {
        String[] interacao = interacoes.get((int) v.getTag());
        String idTipoInteracao = interacao[2];

        Class<?> tela;
        // Types "1" and "10" go to the camera, "13" to the signature screen, and every other type
        // to the question screen.
        if (idTipoInteracao.equals("1") || idTipoInteracao.equals("10")) {
            tela = CameraNativa.class;
        } else if (idTipoInteracao.equals("13")) {
            tela = ChamadoInteracaoAssinatura.class;
        } else {
            tela = ChamadoInteracaoPergunta.class;
        }
        Intent intent = new Intent(ChamadoInteracao.this, tela);
        intent.putExtra("id", id);
        intent.putExtra("idChamado", idChamado);
        intent.putExtra("idInteracao", interacao[0]);
        intent.putExtra("idBotao", idBotao);
        intent.putExtra("idModelo", idModelo);
        intent.putExtra("tituloBotao", tituloBotao);
        intent.putExtra("strBotoes", strBotoes);
        // Normalised to "0" when there is no asset, so the answer screen never gets an empty
        // idAtivo.
        intent.putExtra("idAtivo", temAtivo() ? idAtivo : "0");
        intent.putExtra("idContrato", idContrato);
        intent.putExtra("idComplementar", interacao[1]);
        intent.putExtra("idTipoInteracao", idTipoInteracao);
        intent.putExtra("tituloInteracao", interacao[3]);
        startActivity(intent);
        // Finished rather than kept under the answer screen, since the answer screens start this
        // one again when they return.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        // With an asset, Back goes to the asset list, which needs the step's extras to rebuild it;
        // otherwise ChamadoEdit gets only the local row id set below.
        if (temAtivo()) {
            intent = new Intent(ChamadoInteracao.this, ChamadoAtivoList.class);
            intent.putExtra("idChamado", idChamado);
            intent.putExtra("idBotao", idBotao);
            intent.putExtra("idModelo", idModelo);
            intent.putExtra("tituloBotao", tituloBotao);
            intent.putExtra("strBotoes", strBotoes);
            intent.putExtra("idContrato", idContrato);
        } else {
            intent = new Intent(ChamadoInteracao.this, ChamadoEdit.class);
        }
        intent.putExtra("id", id);
        startActivity(intent);
        finish();
    }
}

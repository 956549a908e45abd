/*
 * Shows one question from a chamado's checklist and saves the answer locally. onCreate reads the
 * ids from the launching intent. montarInteracao then builds the question view, picking widgets by
 * idTipoInteracao and loading any stored SQLite answer into interacaoLocal. onClick reads the
 * widget, writes the value into that same interacaoLocal and saves it. It may then move the
 * chamado to in progress and pass the interaction to ObservadorInteracao before opening the next
 * screen. onClick therefore depends on montarInteracao having set interacaoLocal and the widget
 * fields first.
 */
package br.com.fenrator.arenago.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.DateInputMask;
import br.com.fenrator.arenago.biblioteca.MaskEditUtil;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.observer.ObservadorInteracao;

import java.util.ArrayList;
import java.util.List;

public class ChamadoInteracaoPergunta extends Activity implements View.OnClickListener {
    /**
     * Free-text answer widget, created only for the typed-input kinds; it stays null for button
     * and list questions (types 4 to 8).
     */
    EditText resposta;
    /**
     * Set only for type 8 questions.
     */
    Spinner spinner;
    LinearLayout layoutPergunta;
    /**
     * Rows of the lookup table behind a type 8 question: column 1 is the label shown and saved as
     * valor, column 0 is saved as generico.
     */
    private List<String[]> itensTabela;
    /**
     * The answer being edited. montarInteracao replaces or fills it, and onClick writes the chosen
     * value, position and possibly a new chamado id into it before saving.
     */
    InteracaoMovelV3 interacaoLocal = new InteracaoMovelV3();
    /**
     * Every id arrives as text from the intent extras. idComplementar "9999" marks a complementary
     * answer built without a lookup, "0" a regular model question, and any other value a stored
     * complementary interaction.
     */
    private String id = "", idChamado = "", idBotao = "", idInteracao = "", idTipoInteracao = "", idModelo = "", titulo = "", strBotoes = "", idAtivo ="", idContrato = "", idComplementar = "0";
    /**
     * genericoInteracao is column 4 of the model row; for type 8 it names the lookup table.
     */
    private String tituloInteracao = "", genericoInteracao = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chamado_interacao_pergunta);

        layoutPergunta = findViewById(R.id.ll_botao_interacao_pergunta);

        // Each extra must be present: Bundle.get returns null for a missing key and toString on it
        // throws, so the launching screen has to pass all twelve keys.
        id = getIntent().getExtras().get("id").toString();
        idChamado = getIntent().getExtras().get("idChamado").toString();
        idBotao = getIntent().getExtras().get("idBotao").toString();
        idInteracao = getIntent().getExtras().get("idInteracao").toString();
        idModelo = getIntent().getExtras().get("idModelo").toString();
        titulo = getIntent().getExtras().get("tituloBotao").toString().toUpperCase();
        strBotoes = getIntent().getExtras().get("strBotoes").toString().toUpperCase();
        idAtivo = getIntent().getExtras().get("idAtivo").toString().toUpperCase();
        idContrato = getIntent().getExtras().get("idContrato").toString();
        idComplementar = getIntent().getExtras().get("idComplementar").toString();
        idTipoInteracao = getIntent().getExtras().get("idTipoInteracao").toString();
        tituloInteracao = getIntent().getExtras().get("tituloInteracao").toString();

        // An empty asset id becomes "0" so the Integer.parseInt calls in montarInteracao do not
        // fail on it.
        if(idAtivo.equals("")){
            idAtivo = "0";
        }

        // Without a chamado or interaction id there is nothing to answer, so the screen goes
        // straight back to the interaction list.
        if(idChamado == null || idChamado.equals("") || idInteracao == null || idInteracao.equals("")){
            voltar();
        }else{
            montarInteracao();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        // resposta exists only for typed-input questions, so button and list questions save
        // nothing here.
        if(resposta != null){
            state.putString("resposta", resposta.getText().toString());
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // This runs after onCreate, so the text typed before recreation overwrites the stored
        // value montarInteracao had just put in the field.
        if(resposta != null){
            resposta.setText(state.getString("resposta"));
        }
    }

    /**
     * Builds the question from one of three sources, then adds the widgets for its type; valor
     * holds the stored answer, if any, so the widgets can show it. interacao follows the model row
     * layout: [1] question text, [2] type, [3] "1" when an NA option is offered, [4] generic
     * value.
     */
    private void montarInteracao(){
        try{
            //é interação complementar
            String[] interacao;
            String valor = "";
            // "9999" builds a new complementary answer from the extras only, with interaction id 0
            // and no stored value.
            if(idComplementar.equals("9999")){
                interacao = new String[] {"0", tituloInteracao, idTipoInteracao, "0"};

                interacaoLocal.setIdChamado(idChamado);
                interacaoLocal.setIdInteracao(0);
                interacaoLocal.setIdTipoInteracao(Integer.parseInt(idTipoInteracao));
                interacaoLocal.setIdBotao(Integer.parseInt(idBotao));
                interacaoLocal.setIdAtivoEstacao(Integer.parseInt(idAtivo));

                interacaoLocal.setIdComplementar(9999);
                interacaoLocal.setTitulo(tituloInteracao);
                valor = "";
            }else{
                SQLiteManage sqLiteManage = new SQLiteManage(this);
                sqLiteManage.open();

                // A model question: the model row gives the type and generic value, and the stored
                // answer is looked up by interaction and chamado.
                if(idComplementar.equals("0")){
                    interacao = sqLiteManage.localizarModeloInteracao(idInteracao);
                    idTipoInteracao = interacao[2];
                    interacaoLocal = sqLiteManage.localizarInteracao(idInteracao, idChamado);
                    // The answer found may be another asset's (grouped steps): this asset's is new.
                    if (interacaoLocal.getIdAtivoEstacao() != Integer.parseInt(idAtivo)) interacaoLocal = new InteracaoMovelV3();
                    genericoInteracao = interacao[4];
                }else{
                    // A stored complementary interaction: text and type come from the extras, and
                    // [3] is "0", so no NA button is offered.
                    interacao = new String[] {"0", tituloInteracao, idTipoInteracao, "0"};
                    interacaoLocal = sqLiteManage.localizarInteracaoComplementar(idComplementar, idChamado);
                }
                // A stored value means the record already exists and keeps its own ids. Otherwise
                // the ids are filled in so the save in onClick writes a complete record.
                if(interacaoLocal.getValor() != null){
                    valor = interacaoLocal.getValor();
                }else{
                    interacaoLocal.setIdChamado(idChamado);
                    interacaoLocal.setIdInteracao(Integer.parseInt(idInteracao));
                    interacaoLocal.setIdTipoInteracao(Integer.parseInt(idTipoInteracao));
                    interacaoLocal.setIdBotao(Integer.parseInt(idBotao));
                    interacaoLocal.setIdAtivoEstacao(Integer.parseInt(idAtivo));
                }
                sqLiteManage.close();
            }
            TextView tvPergunta = new TextView(this);
            // The question text may carry HTML markup, which Html.fromHtml renders.
            tvPergunta.setText(Html.fromHtml(interacao[1]));
            tvPergunta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            layoutPergunta.addView(tvPergunta);

            // Types 4 to 7 are answered with buttons: SIM/Não, or OK/NOK for type 7, saved as "1"
            // and "0". NA is added when the model allows it. A green check marks the button
            // matching the stored value.
            if(idTipoInteracao.equals("4") || idTipoInteracao.equals("5") || idTipoInteracao.equals("6") || idTipoInteracao.equals("7")){
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                btnParams.setMargins(0, 0, 0, 20);

                Button btnSim = (Button) getLayoutInflater().inflate(R.layout.template_botao, null);
                btnSim.setClickable(true);
                btnSim.setOnClickListener(this);
                btnSim.setText("SIM");
                if(idTipoInteracao.equals("7")){
                    btnSim.setText("OK");
                }
                // These ids are 1, 0 and 2, but onClick tells the buttons apart by their text, not
                // by id.
                btnSim.setId(1);
                btnSim.setLayoutParams(btnParams);
                if(interacaoLocal.getValor() != null){
                    if(interacaoLocal.getValor().equals("1")){
                        btnSim.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
                    }
                }
                layoutPergunta.addView(btnSim);

                Button btnNao = (Button) getLayoutInflater().inflate(R.layout.template_botao, null);
                btnNao.setClickable(true);
                btnNao.setOnClickListener(this);
                // onClick maps any button other than SIM, OK and NA to "0", so this label is never
                // compared.
                btnNao.setText("Não");
                if(idTipoInteracao.equals("7")){
                    btnNao.setText("NOK");
                }
                btnNao.setId(0);
                btnNao.setLayoutParams(btnParams);
                if(interacaoLocal.getValor() != null){
                    if(interacaoLocal.getValor().equals("0")){
                        btnNao.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
                    }
                }
                layoutPergunta.addView(btnNao);

                if(interacao[3].equals("1")){
                    Button btnNA = (Button) getLayoutInflater().inflate(R.layout.template_botao, null);
                    btnNA.setClickable(true);
                    btnNA.setOnClickListener(this);
                    btnNA.setText("NA");
                    btnNA.setId(2);
                    btnNA.setLayoutParams(btnParams);
                    if(interacaoLocal.getValor() != null){
                        if(interacaoLocal.getValor().equals("NA")){
                            btnNA.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
                        }
                    }
                    layoutPergunta.addView(btnNA);
                }
            }else if(idTipoInteracao.equals("8")){
                // The generic value names the lookup table. Removing ".0" turns a number stored as
                // "12.0" into "12".
                String tabela = genericoInteracao.replace(".0", "");

                SQLiteManage sqLiteManage = new SQLiteManage(this);
                sqLiteManage.open();
                itensTabela = sqLiteManage.listarItensTabela(tabela);
                sqLiteManage.close();

                List<String> listaItens = new ArrayList<>();
                // Position 0 is a placeholder, so row i of itensTabela sits at spinner position
                // i+1. onClick subtracts one and rejects position 0.
                listaItens.add("Selecione uma opção");

                int selected = 0;
                for(int i = 0; i < itensTabela.size(); i++){
                    listaItens.add(itensTabela.get(i)[1]);

                    // Preselects the row whose label equals the stored answer; if none matches,
                    // the placeholder stays selected, and with repeated labels the last match
                    // wins.
                    if(valor.equals(itensTabela.get(i)[1])){
                        selected = i+1;
                    }
                }

                spinner = new Spinner(this);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, listaItens);
                spinner.setAdapter(adapter);
                layoutPergunta.addView(spinner);

                Button btn = (Button) getLayoutInflater().inflate(R.layout.template_botao, null);
                btn.setClickable(true);
                btn.setOnClickListener(this);
                btn.setText("Salvar");
                layoutPergunta.addView(btn);

                spinner.setSelection(selected);
            }else{
                // Each typed kind gets its own keyboard and filter: 2 a signed decimal number, 3
                // multi-line text up to 10000 characters, 9 a date with DateInputMask, 11 a time
                // with a ##:## mask, and 15 single-line text up to 1000 characters.
                if(idTipoInteracao.equals("2")){
                    resposta = new EditText(this);
                    resposta.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    // A stored "NA" is not shown in number, date and time fields, which then start
                    // empty.
                    if(!valor.equals("NA")){
                        resposta.setText(valor);
                    }
                }else if(idTipoInteracao.equals("3")){
                    resposta = new EditText(this);
                    resposta.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
                    resposta.setSingleLine(false);
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(10000);
                    resposta.setFilters(filterArray);
                    resposta.setText(valor);
                }else if(idTipoInteracao.equals("9")){
                    resposta = new EditText(this);
                    resposta.setInputType(InputType.TYPE_CLASS_DATETIME);
                    resposta.setWidth(300);
                    new DateInputMask(this.resposta);

                    if(!valor.equals("NA")){
                        resposta.setText(valor);
                    }
                }else if(idTipoInteracao.equals("11")){
                    resposta = new EditText(this);
                    resposta.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                    resposta.setWidth(300);
                    resposta.addTextChangedListener(MaskEditUtil.mask(resposta, "##:##"));


                    if(!valor.equals("NA")){
                        resposta.setText(valor);
                    }
                }else if(idTipoInteracao.equals("15")){
                    resposta = new EditText(this);
                    resposta.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    resposta.setSingleLine(true);
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(1000);
                    resposta.setFilters(filterArray);
                    resposta.setText(valor);
                }

                layoutPergunta.addView(resposta);

                Button bt = (Button) getLayoutInflater().inflate(R.layout.template_botao, null);
                bt.setClickable(true);
                bt.setOnClickListener(this);
                bt.setText("Salvar");
                layoutPergunta.addView(bt);
            }
        }catch (Exception e){
           // Any failure while building, such as a non-numeric id reaching parseInt, appears only
           // as a toast, and the widgets added so far remain.
           trace(e.getLocalizedMessage());
        }
    }

    /**
     * Reads the answer from whichever widget montarInteracao built, saves it, then moves on. A
     * failed check shows a toast and returns before anything is saved.
     */
    @Override
    public void onClick(View view) {
        if(idChamado == null || idChamado.equals("") || idInteracao == null || idInteracao.equals("")){
            trace("idChamado ou idInteracao nulo.");
            voltar();
        }else{
            // Position, user and key come from the "sessao" preferences and are empty strings when
            // absent.
            SharedPreferences session = getSharedPreferences("sessao", Context.MODE_PRIVATE);
            String latitude = session.getString("latitude", "");
            String longitude = session.getString("longitude", "");
            String idUsuario = session.getString("idUsuario", "");
            String chave = session.getString("chave", "");

            String respostaSIM = "0";

            interacaoLocal.setLatitude(latitude);
            interacaoLocal.setLongitude(longitude);

            SQLiteManage sqLiteManage = new SQLiteManage(this);
            sqLiteManage.open();
            // The chamado's situation, loaded here, decides below whether it moves to in progress.
            ChamadoMovelV3 chamadoMovelV3 = sqLiteManage.localizarChamadoPorIdChamado(idChamado);
            sqLiteManage.close();

            // Button answers: SIM or OK store "1" and set respostaSIM, NA stores "NA", and any
            // other button stores "0".
            if(idTipoInteracao.equals("4") || idTipoInteracao.equals("5") || idTipoInteracao.equals("6") || idTipoInteracao.equals("7")){
                Button btn = (Button) view;
                if(btn.getText().equals("SIM") || btn.getText().equals("OK")){
                    interacaoLocal.setValor("1");
                    respostaSIM = "1";
                }else{
                    if(btn.getText().equals("NA")){
                        interacaoLocal.setValor("NA");
                    }else{
                        interacaoLocal.setValor("0");
                    }
                }
            }else if(idTipoInteracao.equals("8")){
                // Spinner position p maps to itensTabela row p-1; for example, position 3 saves
                // row 2's label as valor and its column 0 as generico.
                if(spinner.getSelectedItemPosition() == 0){
                    trace("Selecione uma opção");
                    return;
                }
                interacaoLocal.setValor(itensTabela.get(spinner.getSelectedItemPosition()-1)[1]);
                interacaoLocal.setGenerico(itensTabela.get(spinner.getSelectedItemPosition()-1)[0]);
            }else{
                if(idTipoInteracao.equals("9")){
                    // Both an empty field and the bare DD/MM/YYYY pattern count as no date.
                    if(resposta.getText().toString().equals("") || resposta.getText().toString().equals("DD/MM/YYYY")){
                        trace("Informe a data.");
                        return;
                    }else{
                        interacaoLocal.setValor(resposta.getText().toString());
                    }
                }else if(idTipoInteracao.equals("15")){
                    String email = resposta.getText().toString().trim();
                    String[] provedoresNaoCorporativos = {"gmail", "hotmail", "outlook", "yahoo", "live", "icloud", "bol", "uol"};

                    if (email.isEmpty()) {
                        trace("Informe o e-mail.");
                        return;
                    }

                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        trace("Informe um e-mail válido.");
                        return;
                    }

                    // The domain is everything after the first @, lower-cased. The check is a
                    // substring match, so any domain containing one of the listed words, such as
                    // mail.yahoo.com.br, is refused.
                    String dominio = email.substring(email.indexOf("@") + 1).toLowerCase();

                    for (int i = 0; i < provedoresNaoCorporativos.length; i++) {
                        if (dominio.contains(provedoresNaoCorporativos[i])) {
                            trace("Utilize um e-mail corporativo.");
                            return;
                        }
                    }

                    interacaoLocal.setValor(email);
                }else{
                    if(resposta.getText().toString().equals("")){
                        trace("Informe a resposta.");
                        return;
                    }else{
                        interacaoLocal.setValor(resposta.getText().toString());
                    }
                }
            }

            // chamadoAux is the chamado whose situation drives the steps after saving; it starts
            // as the one loaded by idChamado.
            ChamadoMovelV3 chamadoAux = chamadoMovelV3;

            // A '#' in the id marks a chamado known only locally. If no chamado has that exact id
            // but one matches the local id without '#' (e.g. "#15" becomes "15"), that chamado's
            // id replaces the id in interacaoLocal and on this screen. The save and the next
            // screen then both use it.
            if(interacaoLocal.getIdChamado().indexOf('#') > -1){
                sqLiteManage.open();
                ChamadoMovelV3 chamadoPorId = sqLiteManage.localizarChamadoPorIdChamado(interacaoLocal.getIdChamado());
                sqLiteManage.close();

                if(chamadoPorId == null){
                    sqLiteManage.open();
                    chamadoAux = sqLiteManage.localizarChamadoPorIdChamadoLocal(interacaoLocal.getIdChamado().replace("#", ""));
                    sqLiteManage.close();

                    if(chamadoAux != null){
                        interacaoLocal.setIdChamado(chamadoAux.getIdChamado());
                        idChamado = chamadoAux.getIdChamado();
                    }else{
                        chamadoAux = chamadoMovelV3;
                    }
                }else{
                    chamadoAux = chamadoMovelV3;
                }
            }

            sqLiteManage.open();
            // A result of 0 skips both the status change and the send.
            long idLocal = sqLiteManage.salvarInteracao(interacaoLocal, idModelo);
            sqLiteManage.close();

            try{
                if(idLocal != 0){
                    // An answer on a chamado still "Aberto" moves the row with this screen's id to
                    // in progress, recording the current position.
                    if(chamadoAux.getSituacao().equals("Aberto")){
                        sqLiteManage.open();
                        sqLiteManage.alerarParaEmAndamento(Long.parseLong(this.id), latitude, longitude);
                        sqLiteManage.close();
                    }

                    // Only ids without '#' are sent. The situation passed is the one before the
                    // change just below.
                    if(this.idChamado.indexOf('#') == -1){
                        ObservadorInteracao.getInstance().enviarInteracao(getApplicationContext(), idUsuario, idChamado, latitude, longitude, chave, chamadoAux.getSituacao(), idLocal);
                    }

                    // This changes only the in-memory copy, after the send has already used the
                    // old value.
                    if(chamadoAux.getSituacao().equals("Aberto")){
                        chamadoAux.setSituacao("Em Andamento");
                    }
                }
            }catch (Exception e){
                // A failure in the status change or the send is only printed; the save above stays
                // and navigation still happens.
                e.printStackTrace();
            }

            Intent intent;

            // A yes on a type 6 question leads to the materials screen. Every other answer returns
            // to the interaction list; both receive the same ids.
            if(idTipoInteracao.equals("6") && respostaSIM.equals("1")){
                intent = new Intent(this, ChamadoMaterial.class);
            }else{
                intent = new Intent(this, ChamadoInteracao.class);
            }
            intent.putExtra("id", this.id);
            intent.putExtra("idChamado", this.idChamado);
            intent.putExtra("idInteracao", this.idInteracao);
            intent.putExtra("idBotao", idBotao);
            intent.putExtra("idModelo", idModelo);
            intent.putExtra("tituloBotao", titulo);
            intent.putExtra("strBotoes", strBotoes);
            intent.putExtra("idAtivo", idAtivo);
            intent.putExtra("idContrato", idContrato);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity; voltar then opens the interaction list
        // explicitly with the current ids.
        super.onBackPressed();
        voltar();
    }

    /**
     * Opens ChamadoInteracao with this screen's ids and closes this one. idTipoInteracao,
     * idComplementar and tituloInteracao are not passed back.
     */
    private void voltar(){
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

    private void trace(String valor) {
        // Every validation message and caught error is shown to the user through this long toast.
        Toast.makeText(getApplicationContext(), valor, Toast.LENGTH_LONG).show();
    }
}

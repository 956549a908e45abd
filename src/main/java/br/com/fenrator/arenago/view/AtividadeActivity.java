/*
 * Shows one field-service ticket, loaded from the local SQLite store by the row id passed in the
 * intent, and builds one button per step of its model. onCreate reads the session, registers with
 * the read and in-transit observables and marks the ticket read. It then calls montarPagina, which
 * runs readInfo to fill the labels and set idModelo and idChamado, and then montarBotoes to build
 * the step buttons. Step buttons open the interaction screens, while NA buttons record "NA"
 * answers in place through salvarNA and unlock the next step. The observables call update when a
 * send finishes, and an options-menu entry, shown when the ticket has a local id, cancels the
 * ticket after confirmation.
 */
package br.com.fenrator.arenago.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.EnviarChamadoLocal;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.observer.ChamadoEmDeslocamentoObservado;
import br.com.fenrator.arenago.observer.ChamadoLidoObservado;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the click listener for every button, including the step buttons built at runtime, and as
 * the Observer of the two sending singletons.
 */
public class AtividadeActivity extends AppCompatActivity implements View.OnClickListener, Observer {

    TextView vIdChamadoValor;
    TextView vAtividadeValor;
    TextView vSituacaoValor;
    TextView vAgendamentoValor;
    TextView vEstacaoValor;
    TextView vEnderecoValor;
    TextView vObsValor;
    TextView vContrato;
    LinearLayout layoutBotoes;

    Button btnVoltar;
    Button btnMapa;
    Button btnDeslocamento;

    /**
     * Step rows from consultarBotoes: column 0 becomes the view id and, in onClick and salvarNA,
     * the list index; column 1 is the step id passed on; column 2 is the title; column 3 is the
     * grouped flag; column 4 is the NA flag.
     */
    List<Object[]> botoes;

    /**
     * Local row key taken from the intent extra and parsed as a long wherever the ticket is loaded
     * or set in progress.
     */
    String id = "";
    String idModelo = "";
    /**
     * Ticket id shown on screen; a '#' in it marks a ticket created on the device, and salvarNA
     * swaps in the server id once the local record has one.
     */
    String idChamado = "";
    int codigoTipoAtividade = 0;
    String fotoAntes = "";
    String atividade = "";
    /**
     * Comma-joined column 0 values of every step, for example "3,4,5", passed to the interaction
     * screens.
     */
    String strBotoes = "";
    /**
     * Count of active items on the ticket; above zero, grouped steps open the active-items list.
     */
    int totalAtivosChamado = 0;
    String idContrato = "";
    /**
     * 1 when the steps must be done in order, read from column 1 of the model row; otherwise 0.
     */
    int ordemObrigatoria = 0;

    /**
     * 1 when the model asks for the trip start to be recorded; otherwise the trip button is
     * hidden.
     */
    int registrarDeslocamento = 0;
    String latitude = "";
    String longitude = "";

    String idUsuario = "";
    String chave = "";

    /**
     * View ids (column 0) of the steps whose column 3 is "1".
     */
    List<Integer> botoesAgrupados = new ArrayList<>();

    /**
     * Singleton that sends the read status; this activity is added in onCreate and removed in
     * onDestroy.
     */
    private ChamadoLidoObservado chamadoLidoObservavel;
    /**
     * Singleton that sends the trip start; added and removed together with the read observable.
     */
    private ChamadoEmDeslocamentoObservado chamadoEmDeslocamentoObservado;

    ChamadoMovelV3 chamado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while setting up the bottom navigation is only logged, and the rest of
        // onCreate still runs.
        try {
            setContentView(R.layout.activity_atividade);
            BottomNavigationView navView = findViewById(R.id.nav_view);
            navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            MenuItem menuItem = navView.getMenu().getItem(0);
            menuItem.setChecked(true);
        } catch (Exception e) {
            Log.i("onResume: ", e.getLocalizedMessage());
            Log.i("2: ", e.getLocalizedMessage());
        }


        layoutBotoes = findViewById(R.id.ll_botoes);

        vIdChamadoValor = findViewById(R.id.tvIdChamadoValor);
        vAtividadeValor = findViewById(R.id.tvIdAtividadeValor);
        vSituacaoValor = findViewById(R.id.tvIdSituacaoValor);
        vAgendamentoValor = findViewById(R.id.tvAgendamentoValor);
        vEstacaoValor = findViewById(R.id.tvEstacaoValor);
        vEnderecoValor = findViewById(R.id.tvEnderecoValor);
        vObsValor = findViewById(R.id.tvObsValor);
        vContrato = findViewById(R.id.tvContratoValor);

        btnVoltar = findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(this);
        btnVoltar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.seta_voltar, 0, 0, 0);
        btnVoltar.setVisibility(View.GONE);

        btnDeslocamento = findViewById(R.id.btnDeslocamento);
        btnDeslocamento.setOnClickListener(this);
        btnMapa = findViewById(R.id.btnMapa);
        btnMapa.setOnClickListener(this);
        btnMapa.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker, 0, 0, 0);

        // The session values read here are used as-is by every save and send below.
        SharedPreferences config = getSharedPreferences("sessao", MODE_PRIVATE);
        latitude = config.getString("latitude", "");
        longitude = config.getString("longitude", "");

        idUsuario = config.getString("idUsuario", "");
        chave = config.getString("chave", "");

        // Registration happens before the early returns below, so the removal in onDestroy also
        // covers those paths.
        chamadoLidoObservavel = ChamadoLidoObservado.getInstance();
        chamadoLidoObservavel.addObserver(this);

        chamadoEmDeslocamentoObservado = ChamadoEmDeslocamentoObservado.getInstance();
        chamadoEmDeslocamentoObservado.addObserver(this);

        if (getIntent().getExtras() != null) {
            // When the intent has extras, it must carry "id"; this is the local row key used for
            // the lookup.
            id = getIntent().getExtras().get("id").toString();

            SQLiteManage manage = new SQLiteManage(this);
            manage.open();
            chamado = manage.localizarChamado(Long.parseLong(id));
            manage.close();

            // A missing row, a closed ("Encerrado") ticket or a pending ("Pendente") ticket sends
            // the user back to the list without building the page.
            if (chamado == null || chamado.getSituacao().equals("Encerrado") || chamado.getSituacao().equals("Pendente")) {
                trace("Atividade Encerrada");
                voltarLista();
                return;
            }

            // On first view, the read time is stored with sync flag 0 and then handed to the read
            // observable, whose update callback later shows the double check.
            if (chamado.getLido() == 0) {
                String dataLido = Util.getDataAtualFormatada(getApplicationContext());

                manage.open();
                manage.atualizarChamadoParaLido(chamado.getIdChamado(), dataLido, 0);
                manage.close();

                chamadoLidoObservavel.enviar(getApplicationContext(), idUsuario, chamado.getIdChamado(), latitude, longitude, chave, dataLido);

            } else {
                // If the ticket was read before but is not synced, the send is retried with the
                // stored read time. If it is already synced, the double check is shown at once.
                if (chamado.getLidoSincronizado() == 0) {
                    chamadoLidoObservavel.enviar(getApplicationContext(), idUsuario, chamado.getIdChamado(), latitude, longitude, chave, chamado.getDataLido());
                } else {
                    ImageView checkLido = findViewById(R.id.checkLido);
                    checkLido.setImageResource(R.drawable.checkall);
                }
            }

            montarPagina();
        } else {
            voltarLista();
        }
    }

    /**
     * readInfo must run first, because montarBotoes queries with the idModelo and idChamado values
     * it sets.
     */
    private void montarPagina() {
        readInfo();
        montarBotoes(idModelo);
    }

    /**
     * Adds one button per step to ll_botoes and styles the trip button from the model flags. Each
     * query opens and closes its own connection. An exception stops the loop and is shown as a
     * toast, and any buttons built so far stay on screen.
     */
    private void montarBotoes(String idModeloChamado) {
        SQLiteManage manage = new SQLiteManage(this);
        try {
            manage.open();
            botoes = manage.consultarBotoes(idModeloChamado);
            manage.close();

            manage.open();
            String[] infoModelo = manage.localizarModelo(idModeloChamado);
            manage.close();

            if (infoModelo != null) {
                // Without a model row, both flags stay 0, so the trip button is hidden and the
                // steps are not ordered.
                ordemObrigatoria = Integer.parseInt(infoModelo[1]);
                registrarDeslocamento = Integer.parseInt(infoModelo[2]);
            }

            if (registrarDeslocamento == 1) {
                int icone = R.drawable.carro_branco;
                int check = 0;
                // If the trip has already started, the button is locked with the green car icon,
                // and the double check is added once the trip is synced.
                if (chamado.getDataInicioDeslocamento() != null) {
                    btnDeslocamento.setClickable(false);
                    btnDeslocamento.setTextColor(Color.GRAY);
                    icone = R.drawable.carro_verde;
                    if (chamado.getDeslocamentoSincronizado() == 1)
                        check = R.drawable.checkall;
                }
                btnDeslocamento.setCompoundDrawablesWithIntrinsicBounds(icone, 0, check, 0);
            } else {
                btnDeslocamento.setVisibility(View.INVISIBLE);
            }

            // Stays true until the first incomplete step is found. A button is greyed before its
            // own completeness is checked, so the first incomplete step stays usable and only the
            // steps after it are locked. Example with ordered steps A done, B not done and C: A
            // and B stay clickable, and C is grey.
            Boolean anteriorCompleto = true;

            manage.open();
            totalAtivosChamado = manage.totalAtivos(idChamado);
            manage.close();

            if (botoes != null) {
                for (int i = 0; i < botoes.size(); i++) {

                    // When column 4 is 1, an NA button is placed beside the step.
                    int temNA = Integer.parseInt(botoes.get(i)[4].toString());
                    int tipoBotao = Integer.parseInt(botoes.get(i)[5].toString());

                    Button btn = (Button) getLayoutInflater().inflate(R.layout.template_botao, null);
                    // Appends this step's column 0 value, with a comma before every value except
                    // the first.
                    if (strBotoes.equals("")) {
                        strBotoes += botoes.get(i)[0];
                    } else {
                        strBotoes += "," + botoes.get(i)[0];
                    }
                    btn.setClickable(true);
                    btn.setOnClickListener(this);
                    btn.setId((Integer) botoes.get(i)[0]);
                    btn.setText(botoes.get(i)[2].toString().toUpperCase());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    params.setMargins(5, 0, 5, 20);
                    params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    btn.setLayoutParams(params);

                    if (botoes.get(i)[3].toString().equals("1")) {
                        botoesAgrupados.add((Integer) botoes.get(i)[0]);
                    }

                    // The screen width sets the full width of a plain step, or the 75/25 split
                    // between a step and its NA button.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int screenWidth = displaymetrics.widthPixels;

                    if (temNA == 1) {
                        LinearLayout llBotaoNA = new LinearLayout(this);
                        llBotaoNA.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        llBotaoNA.setOrientation(LinearLayout.HORIZONTAL);

                        // The NA button id is the main button id offset by 200
                        Button btnNA = (Button) getLayoutInflater().inflate(R.layout.template_botao_na, null);
                        btnNA.setClickable(true);
                        btnNA.setOnClickListener(this);
                        // For example, step view id 3 gets NA view id 203, and salvarNA subtracts
                        // 200 to find the step again.
                        btnNA.setId(((Integer) botoes.get(i)[0]) + 200);
                        btnNA.setText("NA");
                        btnNA.setLayoutParams(params);
                        btn.setWidth((int) (screenWidth * .75));
                        btnNA.setWidth((int) (screenWidth * .25));

                        llBotaoNA.addView(btn);
                        llBotaoNA.setOrientation(LinearLayout.HORIZONTAL);
                        llBotaoNA.addView(btnNA);

                        // The NA button follows the same ordering lock as its step.
                        if (!anteriorCompleto && ordemObrigatoria == 1) {
                            btnNA.setClickable(false);
                            btnNA.setTextColor(Color.GRAY);
                        }

                        layoutBotoes.addView(llBotaoNA);

                        manage.open();
                        // NA completion is checked with the step id (column 1), the ticket id and
                        // column 3. When it is complete, the NA button is locked and shows the
                        // green check.
                        boolean completaNA = manage.consultarInteracaoCompletasNA(botoes.get(i)[1].toString(), String.valueOf(idChamado), botoes.get(i)[3].toString());
                        if (completaNA) {
                            btnNA.setClickable(false);
                            btnNA.setTextColor(Color.GRAY);
                            btnNA.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
                        }
                        manage.close();
                    } else {
                        btn.setWidth(screenWidth);
                        layoutBotoes.addView(btn);
                    }

                    if (!anteriorCompleto && ordemObrigatoria == 1) {
                        btn.setClickable(false);
                        btn.setTextColor(Color.GRAY);
                    }
                    manage.open();
                    // A complete step gets the green check; an incomplete one locks every later
                    // step when the order is mandatory.
                    boolean isComplete = manage.consultarInteracaoCompletas(botoes.get(i)[1].toString(), String.valueOf(idChamado), botoes.get(i)[3].toString());
                    if (isComplete) {
                        btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
                    } else {
                        anteriorCompleto = false;
                    }
                    manage.close();
                }
            }
        } catch (Exception ex) {
            trace("ERRO1:" + ex.getLocalizedMessage());
        }
    }


    @Override
    public void onClick(View v) {
        // Fixed buttons are matched by their layout ids, and any other id belongs to a runtime
        // step or NA button.
        if (v.getId() == R.id.btnVoltar) {
            voltarLista();
        } else if (v.getId() == R.id.btnMapa) {
            // Opens an app that handles geo: URIs, searching for the station's latitude and
            // longitude.
            String uri = "geo:0,0?q=" + chamado.getLatitudeEstacao() + "," + chamado.getLongitudeEstacao();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        } else if (v.getId() == R.id.btnDeslocamento) {
            salvarDeslocamento();
        } else {
            Button btn = (Button) v;
            // NA buttons are told apart from step buttons by their text.
            if (btn.getText().equals("NA")) {
                salvarNA(v.getId(), btn);
            } else {

                // Grouped steps open the active-items list when the ticket has active items.
                // Otherwise they go straight to the interaction screen. Both branches send the
                // step id, column 1 of the row, as idBotao.
                if (botoesAgrupados != null && botoesAgrupados.contains(v.getId())) {

                    Intent intentInteracao = null;

                    if (totalAtivosChamado > 0)
                        intentInteracao = new Intent(this, ChamadoAtivoList.class);
                    else
                        intentInteracao = new Intent(this, ChamadoInteracao.class);

                    intentInteracao.putExtra("id", id);
                    intentInteracao.putExtra("idChamado", idChamado);
                    // Unlike the other branch, the title sent here comes from the button text.
                    intentInteracao.putExtra("idBotao", botoes.get(v.getId())[1].toString());
                    intentInteracao.putExtra("tituloBotao", btn.getText());
                    intentInteracao.putExtra("acao", "fotoAntes");
                    intentInteracao.putExtra("codigoTipoAtividade", codigoTipoAtividade);
                    intentInteracao.putExtra("fotoAntes", fotoAntes);
                    intentInteracao.putExtra("atividade", atividade);
                    intentInteracao.putExtra("idModelo", idModelo);
                    intentInteracao.putExtra("strBotoes", strBotoes);
                    intentInteracao.putExtra("idContrato", idContrato);
                    startActivity(intentInteracao);
                } else {
                    // The view id, which is column 0, is used as the list index, so this lookup
                    // requires column 0 to equal the row's position in botoes.
                    Object[] botao = botoes.get(v.getId());

                    Intent intentInteracao = new Intent(this, ChamadoInteracao.class);
                    intentInteracao.putExtra("id", id);
                    intentInteracao.putExtra("idChamado", idChamado);
                    intentInteracao.putExtra("idBotao", botao[1].toString());
                    intentInteracao.putExtra("tituloBotao", botao[2].toString());
                    intentInteracao.putExtra("acao", "fotoAntes");
                    intentInteracao.putExtra("codigoTipoAtividade", codigoTipoAtividade);
                    intentInteracao.putExtra("fotoAntes", fotoAntes);
                    intentInteracao.putExtra("atividade", atividade);
                    intentInteracao.putExtra("idModelo", idModelo);
                    intentInteracao.putExtra("strBotoes", strBotoes);
                    intentInteracao.putExtra("idContrato", idContrato);
                    startActivity(intentInteracao);
                }
            }
        }
    }

    /**
     * Records the trip start with the current time and the session coordinates, locks the button,
     * and sends the trip start in the background.
     */
    private void salvarDeslocamento() {
        SQLiteManage manage = new SQLiteManage(this);
        String dataEmDeslocamento = Util.getDataAtualFormatada(getApplicationContext());

        manage.open();
        // Sync flag 0 marks the trip start as not yet sent.
        manage.atualizarChamadoParaEmDeslocamento(chamado.getIdChamado(), dataEmDeslocamento, 0, latitude, longitude);
        manage.close();

        btnDeslocamento.setCompoundDrawablesWithIntrinsicBounds(R.drawable.carro_verde, 0, 0, 0);
        btnDeslocamento.setClickable(false);
        btnDeslocamento.setTextColor(Color.GRAY);
        // When the send finishes, the observable's update callback adds the double check to the
        // car icon.
        chamadoEmDeslocamentoObservado.enviar(getApplicationContext(), idUsuario, latitude, longitude, chave);
    }

    /**
     * Replaces the step's answers with "NA" values, marks the ticket in progress if it was open,
     * and unlocks the next step once the step is complete. Any exception is shown as a toast.
     */
    private void salvarNA(Integer idBotao, Button btn) {
        try {

            SQLiteManage manage = new SQLiteManage(this);
            // Subtracting 200 from the NA view id gives the step's view id, which is used as the
            // list index.
            Object[] botao = botoes.get(idBotao - 200);
            String idBotaoStr = botao[1].toString();

            manage.open();
            // Interaction model rows for the step: column 0 is the interaction id, column 2 its
            // type, and column 3 whether it takes an NA answer.
            List<String[]> interacoes = manage.consultarModeloInteracao(idBotaoStr);
            manage.close();

            // A '#' marks a local ticket id. If the record found by that id without the '#' now
            // has a server id, that id replaces it here and on screen, so the saves below use it.
            if (idChamado.indexOf('#') > -1) {
                manage.open();
                ChamadoMovelV3 _chamado = manage.localizarChamadoPorIdChamadoLocal(idChamado.replace("#", ""));
                manage.close();
                if (_chamado != null && _chamado.getIdChamado().indexOf('#') == -1) {
                    idChamado = _chamado.getIdChamado();
                    vIdChamadoValor.setText(idChamado);
                }
            }

            manage.open();
            // Earlier answers for this step are removed first, so pressing NA again leaves only
            // the new NA rows.
            manage.deletarInteracoesBotao(Integer.parseInt(idBotaoStr), idChamado);
            manage.close();

            long idInteracao = 0;

            for (int i = 0; i < interacoes.size(); i++) {

                // Only rows whose column 3 is "1" receive an "NA" value; the other interactions of
                // the step get no row.
                if (interacoes.get(i)[3].equals("1")) {
                    InteracaoMovelV3 interacao = new InteracaoMovelV3();
                    interacao.setValor("NA");
                    interacao.setArquivo(null);
                    interacao.setLatitude(latitude);
                    interacao.setLongitude(longitude);

                    interacao.setIdChamado(idChamado);
                    interacao.setIdInteracao(Integer.parseInt(interacoes.get(i)[0]));
                    interacao.setIdTipoInteracao(Integer.parseInt(interacoes.get(i)[2]));
                    interacao.setIdBotao(Integer.parseInt(idBotaoStr));
                    interacao.setIdAtivoEstacao(0);

                    manage.open();
                    idInteracao = manage.salvarInteracaoNABotao(interacao, idModelo);
                    manage.close();
                }
            }

            // idInteracao holds the last save's result. At zero, the status and ticket reload are
            // skipped.
            if (idInteracao != 0) {
                // An open ("Aberto") ticket moves to in progress ("Em Andamento") in the store,
                // keyed by the local row id, and on screen. The ticket is then reloaded by its id.
                if (chamado.getSituacao().equals("Aberto")) {
                    manage.open();
                    manage.alerarParaEmAndamento(Long.parseLong(this.id), latitude, longitude);
                    manage.close();
                }

                if (chamado.getSituacao().equals("Aberto")) {
                    chamado.setSituacao("Em Andamento");
                    vSituacaoValor.setText(" (" + chamado.getSituacao() + ")");
                }

                manage.open();
                chamado = manage.localizarChamadoPorIdChamado(idChamado);
                manage.close();
            }

            // The NA button is locked and checked even when no interaction was saved.
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
            btn.setClickable(false);
            btn.setTextColor(Color.GRAY);

            // The id is checked again in case the ticket got its server id while the answers were
            // being saved.
            if (idChamado.indexOf('#') > -1) {
                manage.open();
                ChamadoMovelV3 _chamado = manage.localizarChamadoPorIdChamadoLocal(idChamado.replace("#", ""));
                manage.close();
                if (_chamado != null && _chamado.getIdChamado().indexOf('#') == -1) {
                    idChamado = _chamado.getIdChamado();
                    vIdChamadoValor.setText(idChamado);
                }
            }

            manage.open();
            ChamadoMovelV3 _chamado = manage.localizarChamadoPorIdChamado(idChamado);

            if (_chamado == null &&  idChamado.indexOf('#') > -1) {
                manage.open();
                ChamadoMovelV3 chamadoLocal = manage.localizarChamadoPorIdChamadoLocal(idChamado.replace("#", ""));
                manage.close();
                if (chamadoLocal != null && chamadoLocal.getIdChamado().indexOf('#') == -1) {
                    idChamado = chamadoLocal.getIdChamado();
                    vIdChamadoValor.setText(idChamado);
                }
            }

            // Completion of the step is checked with an empty grouped value.
            if (manage.consultarInteracaoCompletas(botao[1].toString(), String.valueOf(idChamado), "")) {
                // If the ticket is gone, closed or pending, the user is sent back to the list.
                if (_chamado == null || _chamado.getSituacao().equals("Encerrado") || _chamado.getSituacao().equals("Pendente")) {
                    trace("Atividade Encerrada");
                    voltarLista();
                } else {
                    // For a step that is not the last, idBotao - 199 is the next step's button and
                    // idBotao + 1 its NA button, which may not exist. Example with more than three
                    // rows: NA 202 checks step 2, then unlocks step 3 and NA 203.
                    Button btnFinalizado = findViewById(idBotao - 200);
                    btnFinalizado.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
                    if (idBotao - 200 < botoes.size() - 1) {
                        btnFinalizado = findViewById(idBotao - 199);
                        btnFinalizado.setClickable(true);
                        btnFinalizado.setTextColor(Color.WHITE);
                        btnFinalizado = findViewById(idBotao + 1);
                        if (btnFinalizado != null) {
                            btnFinalizado.setClickable(true);
                            btnFinalizado.setTextColor(Color.WHITE);
                        }
                    }
                }
            } else {
                if (_chamado == null || _chamado.getSituacao().equals("Encerrado") || _chamado.getSituacao().equals("Pendente")) {
                    voltarLista();
                }
            }
            manage.close();

            // A ticket still holding a local id starts the background send of local tickets, with
            // "0.0" as both coordinates.
            if (idChamado.indexOf('#') > -1) {
                EnviarChamadoLocal enviarChamadoLocal = new EnviarChamadoLocal(idUsuario, chave, "0.0", "0.0", getApplicationContext());
                enviarChamadoLocal.start();
            }

        } catch (Exception ex) {
            trace("ERRO2:" + ex.getLocalizedMessage());
        }
    }

    /**
     * Opens the ticket list and closes this screen, so back navigation does not return here.
     */
    private void voltarLista() {
        Intent intentChamadoList = new Intent(this, HomeAtividades.class);
        startActivity(intentChamadoList);
        finish();
    }


    /**
     * Copies the loaded ticket into the fields and labels. Any exception, including a non-numeric
     * id, is shown in a dialog with the exception text.
     */
    public void readInfo() {
        SQLiteManage manage = new SQLiteManage(this);

        try {
            long idAlterar = Long.parseLong(id);
            if (chamado.getSituacao().equals("Encerrado") || chamado.getSituacao().equals("Pendente")) {
                voltarLista();
            }

            setTitle("Atividade: " + chamado.getIdChamado());

            idChamado = chamado.getIdChamado();
            idModelo = chamado.getIdModeloChamado();
            codigoTipoAtividade = chamado.getIdTipoChamado();
            atividade = chamado.getNomeTipoAtividade();

            vIdChamadoValor.setText(chamado.getIdChamado());
            vAtividadeValor.setText(chamado.getNomeTipoAtividade() + " " + chamado.getNomeTipoChamado());
            vSituacaoValor.setText(" (" + chamado.getSituacao() + ")");
            vAgendamentoValor.setText(chamado.getDatPrazoFormatado());

            // When the deadline text is empty or null, the scheduling date is shown instead.
            if (chamado.getDatPrazoFormatado() == null || chamado.getDatPrazoFormatado().equals(""))
                vAgendamentoValor.setText(chamado.getDataAgendamentoFormatada());

            vEstacaoValor.setText(chamado.getEstacao());
            vEnderecoValor.setText(chamado.getEndereco());
            vObsValor.setText(chamado.getObs());
            // A contract name may carry "id#;#name". For example, "12#;#Contract X" shows
            // "Contract X" and sets idContrato to "12". The check is indexOf > 0, so a name that
            // starts with the separator takes the plain path.
            if (chamado.getNomeContrato().indexOf("#;#") > 0) {
                String[] cont = chamado.getNomeContrato().split("#;#");
                vContrato.setText(cont[1]);
                idContrato = cont[0];
            } else {
                vContrato.setText(chamado.getNomeContrato());
                idContrato = chamado.getIdContrato().toString();
            }
        } catch (Exception e) {
            String erro = e.toString();
            Dialog dialog = new Dialog(this);
            dialog.setTitle("Erro!");
            TextView tv = new TextView(this);
            tv.setText(erro);
            dialog.setContentView(tv);
            dialog.show();
        }
    }

    /**
     * Back always reopens the ticket list rather than returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intentChamadoList = new Intent(this, HomeAtividades.class);
        startActivity(intentChamadoList);
        finish();
    }


    /**
     * Home keeps this screen; the dashboard item opens the chat for this ticket with the local row
     * key and the ticket id.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    return true;
                case R.id.navigation_dashboard:
                    Intent intentChat = new Intent(AtividadeActivity.this, ChatActivity.class);
                    intentChat.putExtra("id", id);
                    intentChat.putExtra("idChamado", idChamado);
                    startActivity(intentChat);
                    return true;
            }
            return false;
        }
    };

    /**
     * Shows msg as a long toast; used for errors and for the closed-ticket notice.
     */
    private void trace(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Called by the observables after a send. For the read observable, arg is a Boolean that must
     * not be null. The double check is shown only when it is true.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof ChamadoLidoObservado) {
            boolean enviado = (Boolean) arg;
            if (enviado) {
                ImageView checkLido = findViewById(R.id.checkLido);
                checkLido.setImageResource(R.drawable.checkall);
            }
        } else if (observable instanceof ChamadoEmDeslocamentoObservado) {
            // For the trip observable, arg is not read, and the double check is added on every
            // call.
            btnDeslocamento.setCompoundDrawablesWithIntrinsicBounds(R.drawable.carro_verde, 0, R.drawable.checkall, 0);
        }
    }

    /**
     * Removes this activity from both singletons so they stop calling update on a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        chamadoLidoObservavel.deleteObserver(this);
        chamadoEmDeslocamentoObservado.deleteObserver(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Only tickets with a local id above 0 get the cancel entry. Any exception is shown as
            // a toast, and the menu is still built.
            if(chamado.getIdChamadoLocal()>0){
                SubMenu subMenuCancelar = menu.addSubMenu(1, 1, 0, "Cancelar atividade");
                subMenuCancelar.setIcon(R.drawable.sincronizar);
            }
        } catch (Exception e) {
            trace("Erro : " + e.getMessage());
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every selected item opens the cancel confirmation, since the cancel entry is the only item
     * added here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        dialogTitulo();
        return true;
    }

    /**
     * Asks for confirmation before cancelling. "SIM" shows a toast and cancels the ticket, and
     * "NÃO" only closes the dialog.
     */
    public void dialogTitulo() {
        try {
            AlertDialog.Builder alertTitulo = new AlertDialog.Builder(this);

            alertTitulo.setTitle("Deseja realmente cancelar esta atividade?");
            alertTitulo.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Toast.makeText(getApplicationContext(), "Atividade Cancelada", Toast.LENGTH_LONG).show();
                    cancelarChamado();
                }
            });
            alertTitulo.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            alertTitulo.show();
        } catch (Exception e) {
            Log.i("Sincronizando: ", e.getLocalizedMessage());
        }
    }

    /**
     * A ticket with '#' in its id is deleted from the store. Any other ticket is closed with the
     * "Cancelado" status and the session coordinates. The user then returns to the list.
     */
    private void cancelarChamado(){
        SQLiteManage manage = new SQLiteManage(this);
        manage.open();
        if (idChamado.indexOf('#') > -1){
            manage.deletarChamadoLocal(chamado.getIdChamado());
        }else{
            manage.encerrarChamado(chamado.getIdChamado(), latitude, longitude, "Cancelado");
        }
        manage.close();
        voltarLista();
    }
}

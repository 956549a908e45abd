package br.com.fenrator.arenago.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.BuscarUltimoRelatorioChamado;
import br.com.fenrator.arenago.biblioteca.EnviarChamadoLocal;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import br.com.fenrator.arenago.observer.ChamadoEmDeslocamentoObservado;
import br.com.fenrator.arenago.observer.ChamadoLidoObservado;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChamadoEdit extends AppCompatActivity implements View.OnClickListener, Observer {

    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    LinearLayout layoutBotoes;
    private ProgressBar sincronizando;
    private ProgressDialog progressDialog;

    Button btnVoltar;
    Button btnDeslocamento;
    Button btnMapa;
    Button btnFotoProblema;
    Button btnRelatorio;

    TextView vAtividadeValor;
    TextView vAgendamentoValor;
    TextView vEstacaoValor;
    TextView vEnderecoValor;
    TextView vObsValor;
    TextView vContrato;

    private AlertDialog alerta;

    ImageView imgFotoAntes;
    ImageView iconAndamento;

    String id = "";
    String idModelo = "";
    String idChamado = "";

    int codigoTipoAtividade = 0;
    String fotoAntes = "";
    String atividade = "";
    String strBotoes = "";
    int totalAtivosChamado = 0;
    String idContrato = "";

    int ordemObrigatoria = 0;
    int registrarDeslocamento = 0;
    int localizacaoNoInicio = 0;
    String tipoBotaoClicado= "";


    //Observe se o chamado foi lido no servidor
    private ChamadoLidoObservado chamadoLidoObservavel;
    private ChamadoEmDeslocamentoObservado chamadoEmDeslocamentoObservado;

    String latitude = "";
    String longitude = "";
    String idUsuario = "";
    String chave = "";


    //List from database
    List<Object[]> botoes;
    private ProgressDialog working_dialog;
    float precisao = 100;
    ChamadoMovelV3 chamado;

    List<Integer> botoesAgrupados = new ArrayList<>();

    PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chamado_edit);

        //Inicialize layout botoes
        layoutBotoes = findViewById(R.id.ll_botoes);

        sincronizando = findViewById(R.id.progressBarChamadoEdit);

        //Associando as views a sua variaveis
        vAtividadeValor = findViewById(R.id.tvIdAtividadeValor);
        vAgendamentoValor = findViewById(R.id.tvAgendamentoValor);
        vEstacaoValor = findViewById(R.id.tvEstacaoValor);
        vEnderecoValor = findViewById(R.id.tvEnderecoValor);
        vObsValor = findViewById(R.id.tvObsValor);
        vContrato = findViewById(R.id.tvContratoValor);

        btnVoltar = findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(this);
        btnVoltar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.seta_voltar, 0, 0, 0);
        btnVoltar.setVisibility(View.GONE);

        //Icone de em andammento
        iconAndamento = findViewById(R.id.iconAndamento);

        btnDeslocamento = findViewById(R.id.btnDeslocamento);
        btnDeslocamento.setOnClickListener(this);

        btnMapa = findViewById(R.id.btnMapa);
        btnMapa.setOnClickListener(this);
        btnMapa.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_fmd_good_24, 0, 0, 0);

        btnFotoProblema = findViewById(R.id.btnFotoProblema);
        btnFotoProblema.setOnClickListener(this);

        //Pegar parametros da sessao
        SharedPreferences sessao = getSharedPreferences("sessao", MODE_PRIVATE);
        this.latitude = sessao.getString("latitude", "");
        this.longitude = sessao.getString("longitude", "");
        this.idUsuario = sessao.getString("idUsuario", "");
        this.chave = sessao.getString("chave", "");

        //Inicialize o chamado ja observando o chamado ser lido
        chamadoLidoObservavel = ChamadoLidoObservado.getInstance();
        // Observers are registered before any enviar call below, so a quick reply from the send
        // still reaches update().
        chamadoLidoObservavel.addObserver(this);

        //Inicialize o chamado ja observando o deslocamento ser enviado
        chamadoEmDeslocamentoObservado = ChamadoEmDeslocamentoObservado.getInstance();
        // Same as above for the travel-start send triggered by salvarDeslocamento.
        chamadoEmDeslocamentoObservado.addObserver(this);

        /*
        *
        * Pegar id do chamado de Intent passada pela pagina de listagem
        *
        * Porem e Verificado:
        *
        * 1- Se o chamado passado vazio, volte pra listagem;
        *
        * 2- Se o chamado nao existe, esta encerrado ou pendente, volte pra listagem;
        *
        * 3- Se o chamado nao foi lido, marque como lido e envie;
        *
        * 4- Se ja foi enviado, marque como enviado;
        *
        * 5- Monte a pagina e verifique as permissoes
        *
        **/
        if (getIntent().getExtras() != null) {

            // Requires an "id" extra holding the local numeric row id. Long.parseLong below throws
            // if it is not numeric.
            id = getIntent().getExtras().get("id").toString();

            //Localizar se ja foi lido
            SQLiteManage database = new SQLiteManage(ChamadoEdit.this);
            database.open();
            this.chamado = database.localizarChamado(Long.parseLong(id));
            database.close();

            //
            //Verifica o chamado foi apagado
            //
            if (this.chamado == null || this.chamado.getSituacao().equals("Encerrado") || this.chamado.getSituacao().equals("Pendente")) {

                // Closed, pending or deleted activities are not editable. The method returns
                // before montarPagina, so no buttons are built.
                trace("Atividade Encerrada");

                voltarLista();

                return;

            }

            //3- Se nao foi lido, marque como lido
            if (this.chamado.getLido() == 0) {

                //3- Marque como lido e envie ao servidor
                String dataAtual = Util.getDataAtualFormatada(getApplicationContext());

                // The same timestamp is stored locally and sent, so the local read date matches
                // what the server receives. 0 is passed as the third argument of the local update.
                database.open();
                database.atualizarChamadoParaLido(this.chamado.getIdChamado(), dataAtual, 0);
                database.close();

                chamadoLidoObservavel.enviar(getApplicationContext(), idUsuario, this.chamado.getIdChamado(), latitude, longitude, chave, dataAtual);

                //
                // 4- Se ja foi lido, verifique se foi enviado
                //
            } else {

                //4- Se ainda nao foi sincronizado, envie ao servidor
                if (this.chamado.getLidoSincronizado() == 0) {
                    // Already read but the server was never told, so the send is retried with the
                    // originally stored read date rather than the current time.
                    chamadoLidoObservavel.enviar(getApplicationContext(), idUsuario, this.chamado.getIdChamado(), latitude, longitude, chave, this.chamado.getDataLido());
                } else {

                    ImageView checkLido = findViewById(R.id.checkLido);
                    checkLido.setImageResource(R.drawable.checkall);

                }
            }


        } else {

            //1- Se o chamado passado vazio, volte pra listagem (chamado ja visualizado ou encerrado);
            voltarLista();
            return;

        }

        //5- Montar a pagina
        montarPagina();

        //
        //Verificar se o Celular e gps e internet estao habilitados
        //
        Util.verificarPermissoes(ChamadoEdit.this, true, getApplicationContext());

    }


    private void montarPagina() {

        readInfo();

        montarBotoes(idModelo);

    }

    /**
     * Exibir botões do modelo na tela
     */
    private void montarBotoes(String idModeloChamado) {

        SQLiteManage database = new SQLiteManage(ChamadoEdit.this);

        try {

            //Consultar bouteos do modelo da atividade
            database.open();
            botoes = database.consultarBotoes(idModeloChamado);
            database.close();


            //Pegar configuracoes do modelo do chamado como ordem obrigatoria e registrar deslocamento
            database.open();
            String[] modelo = database.localizarModelo(idModeloChamado);
            database.close();

            // Converter configuracoes do modelo em inteiros
            if (modelo != null){

                // Model columns: 1 is ordemObrigatoria and 2 is registrarDeslocamento, both parsed
                // as ints. A non-numeric value throws and ends the build through the catch below.
                this.ordemObrigatoria = Integer.parseInt(modelo[1]);
                this.registrarDeslocamento = Integer.parseInt(modelo[2]);

                // Column 3 may be null. localizacaoNoInicio then stays 0 and no location is
                // captured before answering.
                if (modelo[3] != null) {
                    this.localizacaoNoInicio = Integer.parseInt(modelo[3]);
                }
            }


            if (registrarDeslocamento == 1){

                // Icone de carro no incicio e fim do deslocamento
                int carroGoogleInicioFim = R.drawable.ic_baseline_directions_car_24;
                int sincronizadoIcone = 0;

                // Once travel has started, the button is disabled so the start time is not
                // recorded twice. The right-hand check icon appears only when the server has
                // confirmed it.
                if (chamado.getDataInicioDeslocamento() != null) {

                    btnDeslocamento.setClickable(false);
                    btnDeslocamento.setTextColor(Color.GRAY);

                    //Icone de carro verde
                    carroGoogleInicioFim = R.drawable.carro_verde;

                    // Adicionar icone de visto ao botao de deslocamento
                    if (chamado.getDeslocamentoSincronizado() == 1) {

                        sincronizadoIcone = R.drawable.checkall;

                    }

                }

                //Definir icone de carro no botao deslocamento
                btnDeslocamento.setCompoundDrawablesWithIntrinsicBounds(carroGoogleInicioFim, 0, sincronizadoIcone, 0);

            }else{

                //Esconer botao de deslocamento
                btnDeslocamento.setVisibility(View.INVISIBLE);

            }


            //Associando o botão relatorio
            btnRelatorio = findViewById(R.id.btnRelatorio);
            btnRelatorio.setOnClickListener(this);
            btnRelatorio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.document, 0, 0, 0);

            //
            //Tornar botão inicial clicavel
            //
            boolean completo = true;


            //Consultar na tabela de chamados ativos
            database.open();
            this.totalAtivosChamado = database.totalAtivos(this.idChamado);
            database.close();

            // Sequential lock. completo is still true while it is checked for the current button
            // and only turns false after that button is found incomplete. With ordemObrigatoria ==
            // 1 and buttons A (done), B (not done) and C, A and B stay clickable and C and every
            // later button are greyed out.
            if (this.botoes != null && this.botoes.size() > 0) {

                //
                //Se tiver botoes, exiba
                //
                for (int i = 0; i < this.botoes.size(); i++) {

                    // Column 4 equal to 1 means the button gets an NA partner. Column 0 is the
                    // button id, column 2 the label, and column 3 "1" marks a grouped button.
                    int permitirNA = Integer.parseInt(this.botoes.get(i)[4].toString());
                    Integer.parseInt(this.botoes.get(i)[5].toString());

                    //
                    //Montar layout do botao
                    //
                    Button btnDinamico = (Button) getLayoutInflater().inflate(R.layout.template_botao, null);

                    //
                    //Atualizar a lista de ids de botoes
                    //
                    if (strBotoes.equals("")) {
                        // Builds a comma-separated id list such as "3,7,9" that is passed on to
                        // the interaction screens. It is appended to a field, so the list is only
                        // correct if this method runs once per activity instance.
                        strBotoes += this.botoes.get(i)[0];
                    } else {
                        strBotoes += "," + this.botoes.get(i)[0];
                    }
                    //
                    //Setar item do botao
                    //
                    btnDinamico.setClickable(true);
                    btnDinamico.setOnClickListener(this);
                    btnDinamico.setId((int) this.botoes.get(i)[0]);
                    btnDinamico.setText(this.botoes.get(i)[2].toString().toUpperCase());

                    //
                    // Espacor entre botoes
                    //
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(5, 0, 5, 20);
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    btnDinamico.setLayoutParams(params);

                    //
                    // Se o item for de atividades agrupadas, adiciona na lista
                    //
                    if (this.botoes.get(i)[3].toString().equals("1")) {

                        // Grouped ids decide in chamarPaginaInteracao whether the asset list is
                        // shown first.
                        this.botoesAgrupados.add((int) this.botoes.get(i)[0]);

                    }

                    //Obter a largura da tela
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels;

                    // Verificando se o checklist permite onde o usuário pode marcar todas as perguntas como não aplicável. Na montagem da tela tem que carregar a alternativa do "NA".
                    if (permitirNA == 1) {


                        //Layout linear horizontal
                        LinearLayout linear = new LinearLayout(ChamadoEdit.this);
                        linear.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        linear.setOrientation(LinearLayout.HORIZONTAL);

                        //Montar layout do button NA
                        Button btnDinamicoNA = (Button) getLayoutInflater().inflate(R.layout.template_botao_na, null);
                        btnDinamicoNA.setClickable(true);
                        btnDinamicoNA.setOnClickListener(this);
                        // The NA button's view id is the main button's id plus 200. salvarNA and
                        // the unlock logic subtract or add 200 to move between the two, so main
                        // button ids must stay below 200 to keep the two ranges apart.
                        btnDinamicoNA.setId((int) this.botoes.get(i)[0] + 200);
                        btnDinamicoNA.setText("NA");

                        // Espacor entre bons
                        btnDinamicoNA.setLayoutParams(params);

                        // Main and NA buttons share the row 75/25. On a 1080 px screen that is 810
                        // px and 270 px.
                        double p = width * 0.75;
                        btnDinamico.setWidth((int) p);

                        double ratio = width * 0.25;
                        btnDinamicoNA.setWidth((int) ratio);

                        linear.addView(btnDinamico);
                        linear.setOrientation(LinearLayout.HORIZONTAL);
                        linear.addView(btnDinamicoNA);

                        if ((!completo) && (ordemObrigatoria == 1)) {

                            btnDinamicoNA.setClickable(false);
                            btnDinamicoNA.setTextColor(Color.GRAY);

                        }

                        layoutBotoes.addView(linear);

                        //Se ja existe repostas completas
                        database.open();
                        // An NA button whose answers are already complete is disabled and marked
                        // with a check, so NA cannot be applied twice to a finished button.
                        boolean preenchido = database.consultarInteracaoCompletasNA(this.botoes.get(i)[1].toString(), idChamado, this.botoes.get(i)[3].toString());
                        if (preenchido) {

                            btnDinamicoNA.setClickable(false);
                            btnDinamicoNA.setTextColor(Color.GRAY);
                            btnDinamicoNA.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);

                        }
                        database.close();

                    } else {

                        // Sem NA o botao ocupa toda a largura da tela
                        btnDinamico.setWidth(width);

                        layoutBotoes.addView(btnDinamico);

                    }


                    // Applies the sequential lock to the main button, whether or not it has an NA
                    // partner.
                    if ((!completo) && (ordemObrigatoria == 1)) {

                        btnDinamico.setClickable(false);
                        btnDinamico.setTextColor(Color.GRAY);

                    }

                    //
                    //Atualizando se o item do botao ja foi completado
                    //
                    database.open();
                    boolean preenchido = database.consultarInteracaoCompletas(this.botoes.get(i)[1].toString(), idChamado, this.botoes.get(i)[3].toString());
                    if (preenchido) {

                        btnDinamico.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);

                    } else {

                        completo = false;

                    }
                    database.close();

                }

            }

        } catch (Exception ex) {

            // Any failure while building stops the loop and leaves only the buttons added so far.
            // The only sign is a toast.
            trace("ERRO1:" + ex.getLocalizedMessage());

        }

    }

    @Override
    public void onClick(View btn) {

        if (btn.getId() == R.id.btnVoltar) {

            voltarLista();

        } else if (btn.getId() == R.id.btnMapa) {

            // A geo URI centred on 0,0 with a query of "lat,lng" lets the map app place a marker
            // at the station coordinates.
            String strUri = "geo:0,0?q=" + this.chamado.getLatitudeEstacao() + "," + this.chamado.getLongitudeEstacao();

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
            startActivity(intent);

        } else if (btn.getId() == R.id.btnDeslocamento) {

            // Salvar inicio do deslocamento
            salvarDeslocamento();

        } else if (btn.getId() == R.id.btnFotoProblema) {

            abrirDialogImagem();

        } else {

            Button btnClicado = ((Button) btn);

            //
            // Se a interacao for NA ate bota NA
            //
            if (btnClicado.getText().equals("NA")) {

                //Informar que o botao foi cliacado
                this.tipoBotaoClicado = "salvarNA";

                // The clicked view is kept in a field because the location flow continues later in
                // a callback and a dialog. tipoBotaoClicado tells confirmarLocalizacao which
                // action to resume.
                this.botaoClicado = btn;

                // 3- Se o chamado estiver aberto e o parametro localizacaoNoInicio == 1
                if ((chamado.getSituacao().equals("Aberto")) && (localizacaoNoInicio == 1)) {

                    // 4- Peque a localizao do usuario
                    pegarLocalizacaoAtual();

                } else {

                    // 5- Salvar resposta NA
                    salvarNA(btn.getId(), btnClicado);

                }

            } else if (btn.getId() == R.id.btnRelatorio) {

                //
                // Iniciar dialog de processamento
                //
                this.progressDialog = new ProgressDialog(ChamadoEdit.this);
                // Not cancelable, so the user cannot leave the screen while the report is being
                // fetched. The dialog is handed to the thread along with this activity.
                this.progressDialog.setMessage("Aguarde...");
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();

                //Iniciando um thread para buscar o ultimo relatorio do chamado
                new Thread(new BuscarUltimoRelatorioChamado(this.idUsuario, this.chave, "0.0", "0.0", this.chamado.getIdChamado(), this, this.progressDialog)).start();

            } else {

                // 2- Informar que o query eh entrar em interacao
                this.tipoBotaoClicado = "EntrarInteracao";

                // 2- Informo qual botao foi clicado
                this.botaoClicado = btn;

                // 3- Se o chamado estiver aberto e o parametro localizacaoNoInicio == 1
                if ((chamado.getSituacao().equals("Aberto")) && (localizacaoNoInicio == 1)) {

                    // 4- Peque a localizao do usuario
                    pegarLocalizacaoAtual();

                } else {

                    // 5- chamar pagina de interação
                    chamarPaginaInteracao();

                }


            }

        }

    }

    /**
     * View clicada pelo no momento de pegar a localizacao
     */
    View botaoClicado;

    /**
     * 8-Chamar atividade de interacao
     */
    private void chamarPaginaInteracao() {

        // Verificar se o item clicado e do tipo de interacao que eh agrupado
        if (this.botoesAgrupados != null && this.botoesAgrupados.contains(this.botaoClicado.getId())) {


            // Grouped buttons with at least one asset on this activity open the asset list first.
            // With no assets they go straight to the interaction screen.
            if (this.totalAtivosChamado > 0) {

                Intent intentAtivoList = new Intent(ChamadoEdit.this, ChamadoAtivoList.class);
                intentAtivoList.putExtra("id", this.id);
                intentAtivoList.putExtra("idChamado", this.idChamado);
                intentAtivoList.putExtra("idBotao", botoes.get(this.botaoClicado.getId())[1].toString());
                intentAtivoList.putExtra("tituloBotao", ((Button) this.botaoClicado).getText());
                intentAtivoList.putExtra("acao", "fotoAntes");
                intentAtivoList.putExtra("codigoTipoAtividade", this.codigoTipoAtividade);
                intentAtivoList.putExtra("fotoAntes", this.fotoAntes);
                intentAtivoList.putExtra("atividade", this.atividade);
                intentAtivoList.putExtra("idModelo", this.idModelo);
                intentAtivoList.putExtra("strBotoes", this.strBotoes);
                intentAtivoList.putExtra("idContrato", this.idContrato);
                startActivity(intentAtivoList);

                return;

            }

            // idBotao is the step id, column 1 of the row, as in the non-grouped path below.
            Intent intentInteracao = new Intent(ChamadoEdit.this, ChamadoInteracao.class);
            intentInteracao.putExtra("id", this.id);
            intentInteracao.putExtra("idChamado", this.idChamado);
            intentInteracao.putExtra("idBotao", botoes.get(this.botaoClicado.getId())[1].toString());
            intentInteracao.putExtra("tituloBotao", ((Button) this.botaoClicado).getText());
            intentInteracao.putExtra("acao", "fotoAntes");
            intentInteracao.putExtra("codigoTipoAtividade", this.codigoTipoAtividade);
            intentInteracao.putExtra("fotoAntes", this.fotoAntes);
            intentInteracao.putExtra("atividade", this.atividade);
            intentInteracao.putExtra("idModelo", this.idModelo);
            intentInteracao.putExtra("strBotoes", this.strBotoes);
            intentInteracao.putExtra("idContrato", this.idContrato);
            startActivity(intentInteracao);

            return;

        }

        // Non-grouped buttons use the view id as an index into botoes, the same convention as
        // salvarNA.
        Object[] botao = botoes.get(botaoClicado.getId());
        Intent intent = new Intent(ChamadoEdit.this, ChamadoInteracao.class);
        intent.putExtra("id", this.id);
        intent.putExtra("idChamado", this.idChamado);
        intent.putExtra("idBotao", botao[1].toString());
        intent.putExtra("tituloBotao", botao[2].toString());
        intent.putExtra("acao", "fotoAntes");
        intent.putExtra("codigoTipoAtividade", this.codigoTipoAtividade);
        intent.putExtra("fotoAntes", this.fotoAntes);
        intent.putExtra("atividade", this.atividade);
        intent.putExtra("idModelo", this.idModelo);
        intent.putExtra("strBotoes", this.strBotoes);
        intent.putExtra("idContrato", this.idContrato);
        startActivity(intent);

    }

    /**
     * Exibir dialog enquanto o gps captura a localizacao
     */
    private void showWorkingDialog() {

        // display alert dialog
        working_dialog = ProgressDialog.show(ChamadoEdit.this, "", "Aguarde capturando a localização...", true);

    }

    /**
     * Gps pegou localizacao
     */
    private void removeWorkingDialog() {

        // fechar dialog
        if (working_dialog != null) {
            working_dialog.dismiss();
            working_dialog = null;
        }

    }

    /**
     * 6- Pegar localizacao do usuário
     */
    private void pegarLocalizacaoAtual() {

        // If GPS is off, the settings screen is opened, but the request below still proceeds.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!statusOfGPS) {

            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(callGPSSettingIntent);

        }

        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(3000);
        // A single high-accuracy fix is requested, so the callback fires once and the request ends
        // on its own.
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // When neither location permission is held, only the request is made. No location is
            // fetched and the pending action does not run on this click.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

        } else {

            Log.i("latitude: ", "else");

            // The working dialog stays up until a fix with at least one location arrives. A result
            // with no locations leaves it showing.
            showWorkingDialog();

            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

            LocationCallback locationCallback = new LocationCallback() {

                @Override
                public void onLocationResult(LocationResult locationResult) {

                    super.onLocationResult(locationResult);

                    if (locationResult != null && locationResult.getLocations().size() > 0) {

                        // The last entry in the result is taken as the most recent fix. Its
                        // accuracy in metres becomes precisao, which is 100 until a fix arrives.
                        int latestlocationIndex = locationResult.getLocations().size() - 1;

                        ChamadoEdit.this.latitude = String.valueOf(locationResult.getLocations().get(latestlocationIndex).getLatitude());
                        ChamadoEdit.this.longitude = String.valueOf(locationResult.getLocations().get(latestlocationIndex).getLongitude());
                        ChamadoEdit.this.precisao = locationResult.getLocations().get(latestlocationIndex).getAccuracy();

                        String lat = "latitude: " + ChamadoEdit.this.latitude + " - longitude:" + ChamadoEdit.this.longitude + " - precisão:" + ChamadoEdit.this.precisao + "aa" + locationResult.getLocations().get(latestlocationIndex).getTime();

                        removeWorkingDialog();

                        Log.i("latitude: ", lat);

                        confirmarLocalizacao();


                    }

                }

            };

            // Callbacks are delivered on the main looper, so the UI can be updated directly inside
            // onLocationResult.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());


        }

    }

    /**
     * 7- Confirmar localizacao do usuário
     */
    private void confirmarLocalizacao() {

        //chamada do diálogo de alerta
        AlertDialog.Builder dialogo = new AlertDialog.Builder(ChamadoEdit.this);
        dialogo.setTitle("Captura da Localização - Precisão: " + precisao + " metros.");
        dialogo.setMessage("É nescessário estar no local do atendimento para pegar a localização correta. Está no local de atendimento e a precisão é boa?");

        // "Sim" stores the fix on the activity row and in the "sessao" preferences, then resumes
        // the pending action. Later screens and sends read latitude and longitude from there.
        dialogo.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {

                //Atualiza localizacao no objeto chamado
                SQLiteManage database = new SQLiteManage(getApplicationContext());
                database.open();
                database.atualizarLocalizacaoChamado(Long.parseLong(id), latitude, longitude, String.valueOf(precisao));
                database.close();

                //Salvar a ultima localizacao na sessao
                SharedPreferences sessao = getApplicationContext().getSharedPreferences("sessao", MODE_PRIVATE);
                SharedPreferences.Editor editor = sessao.edit();
                editor.putString("latitude", String.valueOf(latitude));
                editor.putString("longitude", String.valueOf(longitude));
                editor.commit();

                //
                // Se o query for salvar NA ate intercao salvamos o NA
                //
                if (tipoBotaoClicado.equals("salvarNA")) {

                    salvarNA(botaoClicado.getId(), (Button) botaoClicado);

                } else {

                    // Se o query for entrar em interacao entramos na interacao
                    chamarPaginaInteracao();

                }

            }

        });

        // "Não" only closes the dialog. The pending NA save or interaction is dropped and the user
        // has to click again.
        dialogo.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {

            }

        });

        //Aqui o diálogo é criado e exibido para o usuário
        alerta = dialogo.create();
        alerta.show();
    }

    /**
     * 0-Se o deslocamento nao existe deixar registrar
     */
    private void salvarDeslocamento() {

        // Travel start uses the latitude and longitude last saved in the session, not a fresh fix.
        // The button is disabled immediately and the synced check is added later in update().
        SQLiteManage database = new SQLiteManage(ChamadoEdit.this);

        // Registrar inicio do deslocamento da viatura
        String dataAtual = Util.getDataAtualFormatada(getApplicationContext());

        database.open();
        database.atualizarChamadoParaEmDeslocamento(this.chamado.getIdChamado(), dataAtual, 0, this.latitude, this.longitude);
        database.close();

        this.btnDeslocamento.setCompoundDrawablesWithIntrinsicBounds(R.drawable.carro_verde, 0, 0, 0);
        this.btnDeslocamento.setClickable(false);
        this.btnDeslocamento.setTextColor(Color.GRAY);

        // Enviar o em deslocamento ao servidor
        chamadoEmDeslocamentoObservado.enviar(getApplicationContext(), this.idUsuario, this.latitude, this.longitude, this.chave);

    }

    /**
     * 9-Salvar NA
     */
    private void salvarNA(final Integer idBotao, Button btn) {

        try {

            SQLiteManage database = new SQLiteManage(ChamadoEdit.this);

            //Consutlar interacoes na tabela de modelo interacao
            Object[] botao = botoes.get(idBotao - 200);
            // botoes is read by position here. The NA id minus 200 gives the main button's id,
            // which is used as the list index, so this expects each button id to equal its row's
            // index in botoes. Column 1 of the row is the button key passed to the interaction
            // queries.
            final String idBotaoStr = botao[1].toString();

            database.open();
            final List<String[]> interacoesBotoes = database.consultarModeloInteracao(idBotaoStr);
            database.close();

            //Passar id do chamado local para o online se existir
            if (this.idChamado.indexOf('#') > -1) {

                //Verificar se o chamado foi sincronizado para ter a certeza de trocar chamados ja deletados
                database.open();
                // A '#' in idChamado marks an activity created on the device and not yet confirmed
                // by the server. The local row is looked up without the '#'. If its stored id no
                // longer contains '#', it has been synced, and the server id replaces the local
                // one so the queries below hit the current row.
                ChamadoMovelV3 chamadoLocal = database.localizarChamadoPorIdChamadoLocal(this.idChamado.replace("#", ""));
                database.close();

                if (chamadoLocal != null) {

                    if (chamadoLocal.getIdChamado().indexOf('#') == -1) {

                        this.idChamado = chamadoLocal.getIdChamado();

                    }

                }
            }

            //
            //Primeiramente vamos primeiro deletar o que ja foi salvo a traz caso o usuário tenha cliado no na anteriomente
            //
            database.open();
            // Clears earlier answers for this button first, so pressing NA again replaces the
            // previous answers instead of adding duplicates.
            database.deletarInteracoesBotao(Integer.parseInt(idBotaoStr), this.idChamado);
            database.close();

            //Iterar as perguntas do botao e salvar NA como resposta
            long idInteracao = 0;
            for (int i = 0; i < interacoesBotoes.size(); i++) {

                String permiteNA = interacoesBotoes.get(i)[3];
                String idInteracaoCondicionante = interacoesBotoes.get(i)[4];

                // Only questions flagged with column 3 == "1" or with a non-null column 4 receive
                // an NA answer. Other questions are skipped.
                if ((permiteNA.equals("1")) || (idInteracaoCondicionante != null)) {

                    //Salvar dados na classe a ser enviada ao servidor
                    InteracaoMovelV3 enviar = new InteracaoMovelV3();
                    enviar.setValor("NA");
                    enviar.setArquivo(null);
                    enviar.setLatitude(this.latitude);
                    enviar.setLongitude(this.longitude);
                    enviar.setIdChamado(this.idChamado);
                    enviar.setIdComplementar(0);
                    enviar.setIdInteracao(Integer.parseInt(interacoesBotoes.get(i)[0]));
                    enviar.setIdTipoInteracao(Integer.parseInt(interacoesBotoes.get(i)[2]));
                    enviar.setIdBotao(Integer.parseInt(idBotaoStr));
                    enviar.setIdAtivoEstacao(0);

                    database.open();
                    // Only the id from the last save is kept. A non-zero value below means at
                    // least that save produced a row. If no question qualified, it stays 0.
                    idInteracao = database.salvarInteracaoNABotao(enviar, this.idModelo);
                    database.close();

                }

            }

            //Verificar se salvou como NA
            if (idInteracao != 0) {

                //Se o chamado foi recem capturado ir do azul para o amarelo
                if (this.chamado.getSituacao().equals("Aberto")) {

                    // The first NA answer on an "Aberto" activity moves it to in progress, both in
                    // the database and in the in-memory copy. The copy is then reloaded by
                    // idChamado, which may have just switched to the server id.
                    database.open();
                    database.alerarParaEmAndamento(Long.parseLong(this.id), this.latitude, this.longitude);
                    database.close();

                }

                //Mudar a situacao do chamado local
                if (this.chamado.getSituacao().equals("Aberto")) {

                    this.chamado.setSituacao("Em Andamento");

                }

                database.open();
                this.chamado = database.localizarChamadoPorIdChamado(this.idChamado);
                database.close();

            }

            //Marcar o botao NA como concluido
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
            btn.setClickable(false);
            btn.setTextColor(Color.GRAY);

            //Passar id do chamado local para o online se existir
            if (this.idChamado.indexOf('#') > -1) {

                //Verificar se o chamado foi sincronizado para ter a certeza de trocar chamados ja deletados
                database.open();
                ChamadoMovelV3 chamadoLocal = database.localizarChamadoPorIdChamadoLocal(this.idChamado.replace("#", ""));
                database.close();

                if (chamadoLocal != null) {

                    if (chamadoLocal.getIdChamado().indexOf('#') == -1) {

                        this.idChamado = chamadoLocal.getIdChamado();

                    }

                }
            }

            /*  9.1-Verificar se todas as pergutas foram respondidas  */
            database.open();
            // Re-reads the activity after saving. It can be null if the local row was replaced
            // during sync, in which case the '#' id is resolved again before the completeness
            // check.
            ChamadoMovelV3 chamadoEdit = database.localizarChamadoPorIdChamado(this.idChamado);
            //Se nao belezou apagou o chamado e ele deixa de existir, tente pegar verificar se tem ainda o ID local
            if (chamadoEdit == null) {

                //Passar id do chamado local para o online se existir
                if (this.idChamado.indexOf('#') > -1) {

                    //Verificar se o chamado foi sincronizado para ter a certeza de trocar chamados ja deletados
                    database.open();
                    ChamadoMovelV3 chamadoLocal = database.localizarChamadoPorIdChamadoLocal(this.idChamado.replace("#", ""));
                    database.close();

                    if (chamadoLocal != null) {

                        if (chamadoLocal.getIdChamado().indexOf('#') == -1) {

                            this.idChamado = chamadoLocal.getIdChamado();

                        }

                    }
                }
            }

            // The completeness check runs on the connection opened just above. An empty third
            // argument is passed here, where montarBotoes passes the button's column 3.
            if (database.consultarInteracaoCompletas(botao[1].toString(), this.idChamado, "")) {

                // The main button is marked done only while the activity still exists and is
                // neither "Encerrado" nor "Pendente". Otherwise the user is sent back to the list.
                if (chamadoEdit != null && !chamadoEdit.getSituacao().equals("Encerrado") && !chamadoEdit.getSituacao().equals("Pendente")) {

                    ((Button) findViewById(idBotao - 200)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);

                    // Unlocks the next pair only when this is not the last button. With idBotao
                    // 202 and 5 buttons, main id 2 < 4, so main button 3 and NA button 203 become
                    // clickable.
                    if (idBotao - 200 < botoes.size() - 1) {

                        // Next main button id is (idBotao - 200) + 1. The next NA id is idBotao +
                        // 1, and it may be null because not every button has an NA partner.
                        Button proximoBotao = findViewById(idBotao - 200 + 1);
                        proximoBotao.setClickable(true);
                        proximoBotao.setTextColor(Color.WHITE);

                        Button proximoNABotao = findViewById(idBotao + 1);

                        if (proximoNABotao != null) {

                            proximoNABotao.setClickable(true);
                            proximoNABotao.setTextColor(Color.WHITE);

                        }

                    }

                } else {

                    //Chamado ja respondido uma vez
                    trace("Atividade Encerrada");

                    voltarLista();

                }
            } else if (chamadoEdit == null || chamadoEdit.getSituacao().equals("Encerrado") || chamadoEdit.getSituacao().equals("Pendente")) {

                //Chamado encerrado, pendente ou apagado, voltar para a lista
                voltarLista();

            }

            // An id still containing '#' means the activity is only local, so the whole local
            // activity is queued for sending again to carry the new NA answers.
            database.close();

            //Passar id do chamado local para o online se existir
            if (this.idChamado.indexOf('#') > -1) {

                //Enviar ao servidor de novo a atividades progresso
                new EnviarChamadoLocal(this.idUsuario, this.chave, "0.0", "0.0", getApplicationContext()).start();

            }

        } catch (Exception ex) {

            trace("ERRO2:" + ex.getLocalizedMessage());

        }

    }

    /**
     * Voltar a tela anterior
     */
    private void voltarLista() {

        // The list is reopened and this screen finished, so returning does not stack another copy
        // of this screen.
        Intent sta = new Intent(ChamadoEdit.this, ChamadoList.class);
        startActivity(sta);
        finish();

    }

    public void readInfo() {

        SQLiteManage database = new SQLiteManage(ChamadoEdit.this);

        try {

            // Parses this.id, so a non-numeric id lands in the catch and shows the error dialog
            // instead of the activity data.
            long idBanco = Long.parseLong(this.id);

            //Se for enviado (Encerrado) volte pra lista
            if (this.chamado.getSituacao().equals("Encerrado") || this.chamado.getSituacao().equals("Pendente")) {

                voltarLista();

            }

            setTitle("Atividade " + this.chamado.getIdChamado());
            this.idChamado = this.chamado.getIdChamado();
            this.idModelo = this.chamado.getIdModeloChamado();
            this.codigoTipoAtividade = this.chamado.getIdTipoChamado();
            this.atividade = this.chamado.getNomeTipoAtividade();


            // Without a before photo, the photo button is hidden, so abrirDialogImagem is never
            // reached with an empty name.
            if (this.chamado.getNomeFotoAntes() == null || this.chamado.getNomeFotoAntes().equals("")) {

                btnFotoProblema.setVisibility(View.GONE);

            }

            // Cor do icone
            if (this.chamado.getSituacao().equals("Aberto")) {

                this.iconAndamento.setImageResource(R.drawable.aberto);

            } else {

                this.iconAndamento.setImageResource(R.drawable.em_andamento);

            }

            this.vAtividadeValor.setText(this.chamado.getNomeTipoAtividade() + " " + this.chamado.getNomeTipoChamado());
            this.vAgendamentoValor.setText(this.chamado.getDatPrazoFormatado());

            //Pegar data prevista se estiver nulo - agendamento
            if (this.chamado.getDatPrazoFormatado() == null || this.chamado.getDatPrazoFormatado().equals("")) {

                // Falls back to the scheduled date when there is no deadline date.
                this.vAgendamentoValor.setText(this.chamado.getDataAgendamentoFormatada());

            }

            this.vEstacaoValor.setText(this.chamado.getEstacao());
            this.vEnderecoValor.setText(this.chamado.getEndereco());
            this.vObsValor.setText(this.chamado.getObs());

            //Verficar se o nome e codigo
            if (this.chamado.getNomeContrato().indexOf("#;#") > 0) {

                // Contract names in the form "id#;#name" are split. For "12#;#Contract X",
                // idContrato is "12" and "Contract X" is shown. The separator must appear after
                // position 0.
                String arrayContrato[] = this.chamado.getNomeContrato().split("#;#");
                this.vContrato.setText(arrayContrato[1]);
                this.idContrato = arrayContrato[0];

            } else {

                this.vContrato.setText(this.chamado.getNomeContrato());
                this.idContrato = this.chamado.getIdContrato().toString();

            }

        } catch (Exception ex) {

            String erro = ex.toString();
            Dialog dialog = new Dialog(ChamadoEdit.this);
            dialog.setTitle("Erro!");
            TextView myMsg = new TextView(ChamadoEdit.this);
            myMsg.setText(erro);
            dialog.setContentView(myMsg);
            dialog.show();

        }

    }

    /**
     * After the default back handling, the list screen is started explicitly so the user always
     * lands on a list that reflects the current state.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent sta = new Intent(ChamadoEdit.this, ChamadoList.class);
        startActivity(sta);
        finish();
    }

    /**
     * Mensagens de aviso ao usuário
     *
     * @param msg
     */
    private void trace(String msg) {

        Context context = getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();

    }

    /**
     * Obtenha a resposta para saber que o chamado foi enviado para o servidor
     *
     * @param o
     * @param arg
     */
    @Override
    public void update(Observable o, Object arg) {

        // update() is shared by both observables, and the source decides which icon to change.
        if (o instanceof ChamadoLidoObservado) {

            // For ChamadoLidoObservado, arg must be a Boolean. Any other type makes this cast
            // throw.
            boolean validarRetorno = (boolean) arg;

            if (validarRetorno == true) {

                ImageView checkLido = findViewById(R.id.checkLido);
                checkLido.setImageResource(R.drawable.checkall);

            }

            //
            // Se o deslocamento for enviado, marcar o botao de deslocamento como sincronizado
            //
        } else if (o instanceof ChamadoEmDeslocamentoObservado) {

            // A travel-start notification always sets the synced check. arg is not inspected for
            // this source.
            btnDeslocamento.setCompoundDrawablesWithIntrinsicBounds(R.drawable.carro_verde, 0, R.drawable.checkall, 0);

        }
    }

    @Override
    protected void onDestroy() {
        // Removing the observers stops the observables obtained with getInstance from holding and
        // calling this finished activity.
        super.onDestroy();
        //Deixar de observar os envios
        chamadoLidoObservavel.deleteObserver(this);
        if (chamadoEmDeslocamentoObservado != null) {
            chamadoEmDeslocamentoObservado.deleteObserver(this);
        }
    }

    /**
     * Menu de ações deste chamado
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            //Inicialize cancelar atividade
            if (this.chamado.getIdChamadoLocal() > 0) {

                // Cancel is offered only for activities that have a local id greater than 0.
                SubMenu mi = menu.addSubMenu(1, 1, 0, "Cancelar atividade");
                mi.setIcon(R.drawable.sincronizar);

            }

        } catch (Exception ex) {

            this.trace("Erro : " + ex.getMessage());

        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Selecao das acoes do menu
     *
     * @param item
     * @return
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        //Confirmar cancelamento da atividade
        dialogTitulo();

        // Every menu item opens the cancel confirmation, since cancel is the only item added.
        return true;
    }

    /**
     * Dialog de confirmacao do cancelamento da atividade
     */
    public void dialogTitulo() {
        try {

            AlertDialog.Builder alertadel = new AlertDialog.Builder(ChamadoEdit.this);
            alertadel.setTitle("Deseja realmente cancelar esta atividade?");
            alertadel.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Toast.makeText(ChamadoEdit.this.getApplicationContext(), "Atividade Cancelada", Toast.LENGTH_LONG).show();

                    //Cancelar atividade
                    ChamadoEdit.this.cancelarChamado();

                }

            });

            alertadel.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }

            });

            alertadel.show();

        } catch (Exception ex) {

            Log.i("Sincronizando: ", ex.getLocalizedMessage());

        }
    }

    /**
     * Deletar o chamado local se ele nao foi enviado ao servidor,
     * senao encerrar como cancelado
     */
    private void cancelarChamado() {

        SQLiteManage database = new SQLiteManage(ChamadoEdit.this);

        //Atualiza cancelar o chamado local
        database.open();
        this.chamado = database.localizarChamado(Long.parseLong(this.id));

        //Verificar se o chamado e local (ainda nao enviado)
        if ((this.chamado.getIdChamado().indexOf('#') > -1)) {

            // A '#' id means the server never received the activity, so the row is simply deleted.
            // Otherwise it is closed as "Cancelado" so the server can be told.
            database.deletarChamadoLocal(this.chamado.getIdChamado());

            //O chamado ja foi enviado, entao encerramos como cancelado
        } else {

            database.encerrarChamado(this.chamado.getIdChamado(), this.latitude, this.longitude, "Cancelado");

        }

        database.close();

        //Voltar para a lista
        voltarLista();

    }

    /**
     * Mostrar a imagem do problema encontrado pelo o solicitante
     */
    private void abrirDialogImagem() {

        try {

            View viewInflated = getLayoutInflater().inflate(R.layout.dialog_imagem, null);
            //Botao clicado para informar que o alerta deve ser escondido
            viewInflated.findViewById(R.id.bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // alerta is shared with the location dialog. This closes whichever dialog was
                    // created most recently, which is the image dialog while it is showing.
                    alerta.dismiss();

                }

            });

            PhotoView mImageView = viewInflated.findViewById(R.id.imgFotoAntes2);
            // The photo is downloaded off the main thread and set on the PhotoView when done. The
            // dialog is shown immediately and stays empty until then.
            DownloadPhotoViewImageTask task = new DownloadPhotoViewImageTask(mImageView);
            task.execute(chamado.getNomeFotoAntes());


            //Alerta dialog de imagem ampliada
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setTitle("Foto do Problema");
            dialogo.setView(viewInflated);

            //Aqui o diálogo é criado e exibido para o usuário
            alerta = dialogo.create();
            alerta.show();

        } catch (Exception ex) {

            Log.i("mmm", "abrirDialogImagem: " + ex.getLocalizedMessage());

        }

    }

    private class DownloadPhotoViewImageTask extends AsyncTask<String, Void, Bitmap> {

        PhotoView bmImage;

        public DownloadPhotoViewImageTask(PhotoView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap imagem = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                imagem = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Returns null on any failure, and onPostExecute then sets a null bitmap, leaving the
            // view empty.
            return imagem;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }


    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap imagem = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                imagem = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return imagem;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }


}

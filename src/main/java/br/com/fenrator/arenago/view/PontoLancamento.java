package br.com.fenrator.arenago.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.fenrator.arenago.MapFragment;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.domain.DiaHoraEscala;
import br.com.fenrator.arenago.observer.PontoEnviadoObservado;
import br.com.fenrator.arenago.servico.ArenaService;

import com.instacart.library.truetime.TrueTimeRx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

/**
 * Tela que executa a confirmação dos lançamentos de ponto da Aplicação
 **/

public class PontoLancamento extends AppCompatActivity
        implements View.OnClickListener, Observer {

    /**
     * Holds the dialog that asks whether the user really wants to change the time.
     */
    private AlertDialog alerta;
    List<DiaHoraEscala> escala;
    TextView horaPonto, text_view_tipo_ponto;
    LinearLayout layoutBotoesEscala;
    Button btnConfirmaLancamento;

    Spinner spinner;
    private Calendar c;
    private int mHour, mMinute;
    EditText observacaoMotivo;
    private Context ctx;

    private PontoEnviadoObservado pontoEnviadoObservado;

    String latitude = "", longitude = "", idUsuario = "", chave = "";

    int diaEscalaAtual;
    Date trueTime = new Date();

    int botaoEscalaAtual = 0;
    int diferencaHoraAtualEscala = 0;
    String tipoLancamentoNovo = "Entrada";
    int intTipoLancamentoNovo = 0;

    /**
     * The zone is fixed here. timeZone below is built from it once when the field is set up, so
     * changing strTimeZone later does not change timeZone.
     */
    String strTimeZone = "America/Recife";

    String dataManual = "";

    TimeZone timeZone = TimeZone.getTimeZone(strTimeZone);

    String horaAtual = "", lancamentoAnterior = "";

    /**
     * ctx is this activity. The time picker and the colour lookup use it, so they always get an
     * activity context.
     */
    public PontoLancamento() {
        this.ctx = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_ponto_lancamento);

            layoutBotoesEscala = findViewById(R.id.ll_botao_escala);
            horaPonto = findViewById(R.id.text_view_hora_ponto);
            text_view_tipo_ponto = findViewById(R.id.text_view_tipo_ponto);
            observacaoMotivo = findViewById(R.id.txtObsMotivo);
            btnConfirmaLancamento = findViewById(R.id.btnConfirmaLancamento);

            //chamando conexão com o serviço da Aplicação
            ArenaService arenaService = new ArenaService(getApplicationContext());
            arenaService.callConnection(PontoLancamento.this);

            pontoEnviadoObservado = PontoEnviadoObservado.getInstance();

            // This screen is registered on the shared PontoEnviadoObservado instance until
            // onDestroy, so update() is called when that instance notifies.
            pontoEnviadoObservado.addObserver(this);

            //setando a data de hoje
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Uses the device clock, not the server time. Calendar.DAY_OF_WEEK runs from 1
            // (Sunday) to 7 (Saturday).
            diaEscalaAtual = cal.get(Calendar.DAY_OF_WEEK);


            // Fazendo tratamento para receber os intenes da activity anterior.
            if (getIntent().getExtras() != null) {
                //Recebendo o paramentro com a hora lançada pelo usuário
                lancamentoAnterior = getIntent().getExtras().get("lancamentoAnterior").toString();
                //Recebendo o paramentro com informações do dia da escala
                diferencaHoraAtualEscala = Integer.parseInt(getIntent().getExtras().get("diferencaHoraAtualEscala").toString());
                //Atribuindo o tipo de lançamento
                intTipoLancamentoNovo = Integer.parseInt(getIntent().getExtras().get("tipoLancamento").toString());
                // Type codes: 1 entry, 2 start of break, 3 return from break, 4 exit. Any other
                // code, or no extras at all, keeps the default title "Entrada".
                if (intTipoLancamentoNovo == 1) {
                    tipoLancamentoNovo = "Lançamento de Entrada Expediente";
                    text_view_tipo_ponto.setText("Entrada Expediente");
                } else {
                    if (intTipoLancamentoNovo == 2) {
                        tipoLancamentoNovo = "Lançamento de Início de Intervalo";
                        text_view_tipo_ponto.setText("Início de Intervalo");
                    } else {
                        if (intTipoLancamentoNovo == 3) {
                            tipoLancamentoNovo = "Lançamento de Volta do Intervalo";
                            text_view_tipo_ponto.setText("Volta do Intervalo");
                        } else {
                            if (intTipoLancamentoNovo == 4) {
                                tipoLancamentoNovo = "Lançamento de Saída Expediente";
                                text_view_tipo_ponto.setText("Saída Expediente");
                            }
                        }
                    }
                }

            }

            //atribuindo o nome da página
            setTitle(tipoLancamentoNovo);


            // se a diferença de horas da hora atual e da escala for menor que 15 minutos não da necessidade de informar o motivo do lançamento
            if (diferencaHoraAtualEscala < 15) {
                // Below 15 the reason field is hidden and the time stays read-only. At 15 or more
                // the time becomes tappable and the field stays visible, but the confirm click
                // demands a reason only above 15.
                observacaoMotivo.setVisibility(View.GONE);
            } else {
                //se a diferença de horas da hora atual e da escala for maior que 15 minutos da necessidade de informar o motivo do lançamento
                this.horaPonto.setClickable(true);
                this.horaPonto.setOnClickListener(this);
                this.layoutBotoesEscala.hasFocus();
            }

            //adicionando os botão da escala
            addBotoesEscala();

            // recebendo a hora atual certa do servidor e setando no objeto correspondente
            try {
                // The displayed and sent times come from TrueTime, not the device clock. If no
                // time can be obtained, the catch shows a toast and leaves for the list.
                trueTime = TrueTimeRx.now();
                SimpleDateFormat classeFormata = new SimpleDateFormat("HH:mm");
                classeFormata.setTimeZone(timeZone);
                horaAtual = classeFormata.format(trueTime);// data e hora do NTP
                horaPonto.setText(classeFormata.format(trueTime).toString());
                // This works only because "HH:mm" always has two-digit fields. For example,
                // "09:05" gives mHour 9 and mMinute 5, which then seed the time picker.
                mHour = Integer.parseInt(classeFormata.format(trueTime).substring(0, 2));
                mMinute = Integer.parseInt(classeFormata.format(trueTime).substring(3, 5));

                Log.i("mmm ", classeFormata.format(trueTime));

                Log.i("mmm ", classeFormata.format(trueTime).toString());
            } catch (Exception exx) {
                this.trace("Data e hora indisponível");
                // voltarLista only finishes the activity; the rest of onCreate still runs after
                // it.
                voltarLista();
                exx.printStackTrace();
            }


            // Session values saved earlier by the app. A missing key reads as an empty string.
            SharedPreferences preferences = getSharedPreferences("sessao", Context.MODE_PRIVATE);
            // Recuperando os dados fixos do usuário que estão salvo localmente no dispositiov
            latitude = preferences.getString("latitude", "");
            longitude = preferences.getString("longitude", "");
            idUsuario = preferences.getString("idUsuario", "");
            chave = preferences.getString("chave", "");

            //criando o mapa
            addFragment(new MapFragment(), false, "one");

        } catch (Exception error) {
            Log.i("onResume: ", error.getLocalizedMessage());
            Log.i("2: ", error.getLocalizedMessage());
        }
    }

    // função que cria o campo para informar o motivo do lançamento, caso seja necessário
    /**
     * Em desuso
     */
    private void mostrarMotivo(boolean visible) {

        observacaoMotivo = new EditText(this);
        observacaoMotivo.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        observacaoMotivo.setSingleLine(false);

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);

        ll.addView(observacaoMotivo);

        layoutBotoesEscala.addView(ll);

    }

    //função que cria o botão com função lançar o ponto.

    private void addBotoesEscala() {

        try {

            // Sizes are in pixels: 120 high, with 5 px side margins and 20 px below.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);

            param.setMargins(5, 0, 5, 20);

            btnConfirmaLancamento.setClickable(true);
            btnConfirmaLancamento.setOnClickListener(this);
            btnConfirmaLancamento.setText("Confirmação / Foto do Rosto");
            // setando o os layout param no rado btn
            btnConfirmaLancamento.setLayoutParams(param);
            btnConfirmaLancamento.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca, 0, 0, 0);

        } catch (Exception error) {
            Log.i("onResume: ", "Erro ao salvar o ponto");
        }
    }

    /**
     * Substitui o fragment exibido no container da tela, opcionalmente adicionando-o à pilha de retorno
     */

    public void addFragment(Fragment fragment, boolean addToBackStack, String tag) {

        // Get the support fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }

        // Replaces whatever is in container_frame_back. commitAllowingStateLoss allows the commit
        // even after the state was saved, but then the change can be lost if the activity is
        // restored.
        transaction.replace(R.id.container_frame_back, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

        // Any click that is neither the back button nor the time falls through to the confirm
        // branch.
        if (v.getId() == R.id.btnVoltar) {
            voltarLista();
        } else if (v.getId() == R.id.text_view_hora_ponto) {
            this.confirmacaoAlteracaoData();

        } else {
            try {

                // A reason of fewer than 3 characters counts as missing.
                if (diferencaHoraAtualEscala > 15 && observacaoMotivo.getText().toString().length() < 3) {

                    observacaoMotivo.setError("Informe o motivo do lançamento estar fora do horário");
                    return;
                }
                Intent intent = new Intent(PontoLancamento.this, PontoFoto.class);

                // "yyyyMMddHHmm" yields 12 digits, so two such stamps compare in time order as
                // longs. The previous entry must use the same format.
                SimpleDateFormat classeFormata = new SimpleDateFormat("yyyyMMddHHmm");
                classeFormata.setTimeZone(timeZone);

                // Offset
                SimpleDateFormat formato = new SimpleDateFormat("XXX");
                formato.setTimeZone(timeZone);
                String zoneTime = formato.format(trueTime);

                String dataAutomatica = classeFormata.format(trueTime).toString();


                String dataManualCompleta = dataManual;
                if (!dataManual.equals("")) {
                    // The manual HHmm replaces the time part. The first 8 digits (yyyyMMdd) come
                    // from the server date, so a manual time always falls on the server's current
                    // day. dataManual keeps the HHmm for another try after a refusal below.
                    dataAutomatica = classeFormata.format(trueTime).toString().substring(0, 8) + dataManual;
                    dataManualCompleta = dataAutomatica;
                }

                // Aqui está o bloco de validação, onde o primeiro passo é certificar que o lançamento anterior
                // seja diferente de vazio, e certificar que a data do novo ponto seja maior que o anterior.
                if (!lancamentoAnterior.equals("") && Long.parseLong(lancamentoAnterior) > Long.parseLong(dataAutomatica)) {
                    trace("A hora lançada não pode ser menor que a hora do ultimo registro de ponto");
                    return;
                }
                // Aqui a validação seguinte, trata tipicamente a necessidade de que os lançamento do intervalo ocorrass com 60 minutos de diferença.
                else if (intTipoLancamentoNovo == 3 && Util.diferençaEmMinutos(classeFormata.parse(lancamentoAnterior), classeFormata.parse(dataAutomatica)) < 60) {
                    trace("O intervalo deve ter pelo menos 60 minutos.");
                    return;
                }

                // Criando os extras para passas para a página seguinte
                intent.putExtra("intTipoLancamentoNovo", intTipoLancamentoNovo);
                // This extra always carries the server time. A manually chosen time travels
                // separately in dataManual.
                intent.putExtra("dataAutomatica", classeFormata.format(trueTime).toString());
                intent.putExtra("dataManual", dataManualCompleta);
                intent.putExtra("timeZone", strTimeZone);
                intent.putExtra("timeOffset", zoneTime);
                intent.putExtra("observacaoMotivo", observacaoMotivo.getText().toString());

                //abrindo a tela da foto e fechando esta
                startActivity(intent);
                // Finishing removes this screen from the stack, so back from the photo screen does
                // not return here.
                finish();
                Log.i("onResume: ", "Ponto Salvo com sucesso");
            } catch (Exception error) {
                Log.i("onResume: ", "Erro ao salvar o ponto");
            }
        }


    }

    private void voltarLista() {
        Intent intent = new Intent(PontoLancamento.this, HomePontoEscala.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always opens a new list screen and closes this one, instead of popping the stack.
        voltarLista();
    }

    private void trace(String msgTrace) {
        Toast.makeText(getApplicationContext(), msgTrace, Toast.LENGTH_LONG).show();
    }


    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof PontoEnviadoObservado) {
            // The flag is only read into a local and not used further.
            boolean isPontoEnviado = (boolean) arg;
        }
    }

    private void confirmacaoAlteracaoData() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PontoLancamento.this);

        //configurar titulo e mensagem
        alertDialog.setTitle("ATENÇÃO");
        alertDialog.setMessage("A alteração de hora acarreta obrigatoriedade de informar motivo da alteração e posterior conferência do lançamento pelo supervisor. Deseja realmente alterar a hora? ");

        //configurar botão sim
        alertDialog.setPositiveButton("Desejo alterar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                show_Timepicker();
            }
        });

        //configurar botão não
        alertDialog.setNegativeButton("Não vou alterar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

            }
        });

        //Criar e exibir o alerta
        alerta = alertDialog.create();
        alerta.show();
    }

    // Função criada para confirmar que o horário do lançamento é válido
    private void show_Timepicker() {

        TimePickerDialog timePickerDialog = new TimePickerDialog(ctx,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        try {

                            mHour = hourOfDay;
                            mMinute = minute;

                            String hora = mHour + "";
                            String minutos = minute + "";

                            // Zero-padding keeps both parts at two digits, so "HHmm" below is
                            // always 4 digits and matches the format dataManual is spliced into.
                            if (mHour < 10) {
                                hora = "0" + hora;
                            }
                            if (mMinute < 10) {
                                minutos = "0" + minutos;
                            }

                            // For example, "14:30" becomes 1430 and a pick of 09:05 becomes 905.
                            // Only times strictly earlier than the server time are accepted, and
                            // an equal time is rejected.
                            int horaAtualInt = Integer.parseInt(horaAtual.replace(":", ""));
                            int novaHoraInt = Integer.parseInt(hora + minutos);

                            if (horaAtualInt > novaHoraInt) {
                                dataManual = hora + minutos;
                                horaPonto.setText(hora + ":" + minutos);
                                horaPonto.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
                            } else {
                                trace("A hora não pode ser superior a hora atual.");
                            }

                        } catch (Exception error) {
                            Log.i("onResume: ", "Erro ao salvar o ponto");
                        }
                    }
                }, mHour, mMinute, true);
        timePickerDialog.show();

    }

    private boolean diferencaEntreHoras(String horaAtual, String lancamentoAnterior){
        int horaAtualInt = Integer.parseInt(horaAtual);
        int novaHoraInt = Integer.parseInt(lancamentoAnterior);

        if (horaAtualInt > novaHoraInt) {
            return true;
        }
        return  false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pontoEnviadoObservado != null) {
            pontoEnviadoObservado.deleteObserver(this);
        }
    }
}

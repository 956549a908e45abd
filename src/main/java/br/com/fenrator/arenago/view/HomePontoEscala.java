/*
 * Shows the user's four daily time-clock steps (entry, break start, break return, exit) as buttons
 * and opens the PontoLancamento screen for the step that is due. onCreate loads the week schedule
 * and the day's records from SQLite through carregarEscalaLancamentos, folds the records into the
 * shared lancamentosDia object, and has addBotoesEscala build one button per step from those
 * flags. Only the next unsaved step in the sequence gets a click listener. Clicking it passes the
 * step id, its distance in minutes from the schedule and the previous step's time to the next
 * screen. The activity also observes the PontoEnviadoObservado singleton between onCreate and
 * onDestroy.
 */
package br.com.fenrator.arenago.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.DiaHoraEscala;
import br.com.fenrator.arenago.domain.PontoDomain;
import br.com.fenrator.arenago.dto.LancamentosDia;
import br.com.fenrator.arenago.observer.PontoEnviadoObservado;
import br.com.fenrator.arenago.servico.ArenaService;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.instacart.library.truetime.TrueTimeRx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

public class HomePontoEscala extends AppCompatActivity implements View.OnClickListener, Observer {

    /**
     * Session values copied from the "sessao" preferences at the end of onCreate; each stays "" if
     * the key is absent or if onCreate fails earlier.
     */
    String latitude = "";
    String longitude = "";
    String idUsuario = "";
    String chave = "";
    String patrimonio = "";
    /**
     * Starts as the device clock when the activity is built; onCreate replaces it with
     * TrueTimeRx.now() only after the schedule and records have been loaded.
     */
    Date trueTime = new Date();

    /**
     * Zero-based index (0 to 3) of the step whose scheduled time is closest to now, set by
     * definirBotaoEscalaAtual; button ids run 1 to 4, one higher.
     */
    int botaoEscalaAtual = 0;
    /**
     * Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday; schedule lookups subtract 1
     * to index escala.
     */
    int diaEscalaAtual;
    int diaEscalaAnterior;

    /**
     * Zone used for the day of week and for getDiferencaHoraAtualEscala; the date filter and
     * definirBotaoEscalaAtual use a fixed "GMT-03:00" zone instead.
     */
    String strTimeZone = "America/Recife";
    TimeZone timeZone = TimeZone.getTimeZone(strTimeZone);

    private PontoEnviadoObservado pontoEnviadoObservado;

    /**
     * Label and code for the next record; they switch to "Saída"/1 in onCreate only when the first
     * loaded record has type 0.
     */
    String tipoLancamentoNovo = "Entrada";
    int intTipoLancamentoNovo = 0;
    /**
     * One entry per weekday, read by position as diaEscalaAtual - 1, so Sunday's schedule must sit
     * at index 0.
     */
    List<DiaHoraEscala> escala;
    int diferencaHoraAtualEscala;

    /**
     * Per-step flags (saved, synced, manual date) and launched times built by
     * carregarEscalaLancamentos and read by the button builders and retornaPontoAnterior.
     */
    LancamentosDia lancamentosDia = new LancamentosDia();

    LinearLayout layoutBotoesEscala;
    LinearLayout layoutBotoesForaEscala;

    List<PontoDomain> pontos;

    /**
     * Bottom bar handler: the activities tab opens HomeAtividades without finishing this screen,
     * the time-clock tab returns true because it is already shown, and any other item returns
     * false so it is not selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home_atividades:
                    Intent intent = new Intent(HomePontoEscala.this, HomeAtividades.class);
                    startActivity(intent);
                    return true;
                case R.id.navigation_home_ponto:
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything after the superclass call runs inside one try, so an exception at any step is
        // only logged and the later steps, including the preference reads, are skipped.
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_home_ponto_escala);
            layoutBotoesEscala = findViewById(R.id.ll_botao_escala);
            layoutBotoesForaEscala = findViewById(R.id.ll_botao_fora_escala);

            layoutBotoesForaEscala = findViewById(R.id.ll_botao_fora_escala);


            ArenaService service = new ArenaService(getApplicationContext());
            // Hands this activity to ArenaService.callConnection before the screen content is
            // filled in.
            service.callConnection(this);

            // Shared singleton. Each onCreate adds this activity as another observer, and
            // onDestroy removes it.
            pontoEnviadoObservado = PontoEnviadoObservado.getInstance();
            pontoEnviadoObservado.addObserver(this);

            // Menu item 1 is the time-clock tab; checking it keeps the bar in step with this
            // screen when it is opened from elsewhere.
            BottomNavigationView navView = findViewById(R.id.nav_view_home);
            navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            navView.getMenu().getItem(1).setChecked(true);

            // Runs before trueTime is replaced below, so the weekday and the record date come from
            // the Date created with the activity.
            carregarEscalaLancamentos();

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
            try {
                // If TrueTimeRx.now() throws, the user sees a toast and is sent back to
                // HomeAtividades, which finishes this activity; the rest of onCreate still runs.
                trueTime = TrueTimeRx.now();
                Log.i("mmm ", dateFormat.format(trueTime));
                Log.i("mmm ", dateFormat.format(trueTime));
            } catch (Exception exception) {
                trace("Data e hora indisponível");
                voltarLista();
                exception.printStackTrace();
            }


            // Only the first record of the day decides the next type: a type 0 record there
            // switches the default "Entrada"/0 to "Saída"/1. pontos is assumed non-null here, so a
            // null list is caught by the outer handler.
            if (pontos.size() > 0){
                if (pontos.get(0).getTipoLancamento() == 0) {
                    tipoLancamentoNovo = "Saída";
                    intTipoLancamentoNovo = 1;
                }
                pontos.get(0).getEnviado();
            }

            SharedPreferences shPref = getSharedPreferences("sessao", Context.MODE_PRIVATE);
            latitude = shPref.getString("latitude", "");
            longitude = shPref.getString("longitude", "");
            idUsuario = shPref.getString("idUsuario", "");
            chave = shPref.getString("chave", "");
            patrimonio = shPref.getString("patrimonio", "");

        } catch (Exception e) {
            Log.i("onResume: ", String.valueOf(e.getLocalizedMessage()));
            Log.i("2: ", String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * Loads today's records and the schedule, then builds the buttons; with a null or empty
     * schedule no buttons are added at all.
     */
    private void carregarEscalaLancamentos() {
        Calendar c = Calendar.getInstance();
        c.setTime(trueTime);
        // The zone is set after setTime, so the same instant is read back as fields in
        // America/Recife when DAY_OF_WEEK is computed.
        c.setTimeZone(timeZone);

        //Numeral do dia da semana (1 a 7)
        diaEscalaAtual = c.get(Calendar.DAY_OF_WEEK);

        lancamentosDia.setDiaSemana(diaEscalaAtual);

        //pega dados da escala do banco
        SQLiteManage bd = new SQLiteManage(this);
        bd.open();

        // Produces the yyyyMMdd key of trueTime in GMT-03:00 that listarPontos uses to select the
        // day's records.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT-03:00"));

        trueTime.getTimezoneOffset();

        pontos = bd.listarPontos("4", "", 0, formatter.format(trueTime));

        // Each query opens and closes the database on its own.
        bd.close();

        bd.open();
        escala = bd.listarEscalaAtual(-1, -1);

        bd.close();

        if (escala != null && escala.size() > 0) {
            if (pontos.size() > 0) {
                // Records are matched by type 1 to 4; a later record of the same type overwrites
                // the time and manual-date flag of an earlier one, while the saved and synced
                // flags are only ever set to true here.
                for (int x = 0; x < pontos.size(); x++) {

                    if (pontos.get(x).getTipoLancamento() == 1) {
                        lancamentosDia.setEntradaSalva(true);
                        // Set to true first and then settled by the branch below, which stores the
                        // manual date when it is non-null and non-empty and the automatic date
                        // otherwise.
                        lancamentosDia.setEntradaComDataManual(true);
                        if (pontos.get(x).getEnviado() == 1) {
                            lancamentosDia.setEntradaSincronizada(true);
                        }
                        if (pontos.get(x).getDataManual() != null && !pontos.get(x).getDataManual().equals("")){
                            lancamentosDia.setEntradaLancada(pontos.get(x).getDataManual());
                            lancamentosDia.setEntradaComDataManual(true);
                        } else {
                            lancamentosDia.setEntradaLancada(pontos.get(x).getDataAutomatica());
                            lancamentosDia.setEntradaComDataManual(false);
                        }
                    }

                    if (pontos.get(x).getTipoLancamento() == 2) {
                        lancamentosDia.setSaidaIntervaloSalva(true);
                        lancamentosDia.setSaidaIntervaloComDataManual(true);
                        if (pontos.get(x).getEnviado() == 1) {
                            lancamentosDia.setSaidaIntervaloSincronizada(true);
                        }
                        if (pontos.get(x).getDataManual() != null && !pontos.get(x).getDataManual().equals("")){
                            lancamentosDia.setSaidaIntervaloLancada(pontos.get(x).getDataManual());
                            lancamentosDia.setSaidaIntervaloComDataManual(true);
                        } else {
                            lancamentosDia.setSaidaIntervaloLancada(pontos.get(x).getDataAutomatica());
                            lancamentosDia.setSaidaIntervaloComDataManual(false);
                        }
                    }

                    if (pontos.get(x).getTipoLancamento() == 3) {
                        lancamentosDia.setEntradaIntervaloSalva(true);
                        lancamentosDia.setEntradaIntervaloComDataManual(true);
                        if (pontos.get(x).getEnviado() == 1) {
                            lancamentosDia.setEntradaIntervaloSincronizada(true);
                        }
                        if (pontos.get(x).getDataManual() != null && !pontos.get(x).getDataManual().equals("")){
                            lancamentosDia.setEntradaIntervaloLancada(pontos.get(x).getDataManual());
                            lancamentosDia.setEntradaIntervaloComDataManual(true);
                        } else {
                            lancamentosDia.setEntradaIntervaloLancada(pontos.get(x).getDataAutomatica());
                            lancamentosDia.setEntradaIntervaloComDataManual(false);
                        }
                    }

                    if (pontos.get(x).getTipoLancamento() == 4) {
                        lancamentosDia.setSaidaSalva(true);
                        lancamentosDia.setSaidaComDataManual(true);
                        if (pontos.get(x).getEnviado() == 1) {
                            lancamentosDia.setSaidaSincronizada(true);
                        }
                        if (pontos.get(x).getDataManual() != null && !pontos.get(x).getDataManual().equals("")){
                            lancamentosDia.setSaidaLancada(pontos.get(x).getDataManual());
                            lancamentosDia.setSaidaComDataManual(true);
                        } else {
                            lancamentosDia.setSaidaLancada(pontos.get(x).getDataAutomatica());
                            lancamentosDia.setSaidaComDataManual(false);
                        }
                    }
                }
            }
            addBotoesEscala();
        }
    }

    /**
     * Returns the absolute gap between now and today's scheduled time for step 1 to 4, for example
     * a schedule value of 480 against a current value of 510 gives -30 and then 30. Any other type
     * returns 0, and a schedule shorter than diaEscalaAtual entries throws
     * IndexOutOfBoundsException, which onClick catches.
     */
    private int getDiferencaHoraAtualEscala(int tipoLancamento) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(timeZone);
        // Current time is formatted as "HH:mm" in the activity zone and converted by
        // Util.horaParaMinutos, the same conversion applied to the schedule string, so both sides
        // are compared in one unit.
        int horaAtual = Util.horaParaMinutos(dateFormat.format(trueTime));
        int horaEscala = 0;
        int diferencaHora = 0;


        if (tipoLancamento == 1) {
            horaEscala = Util.horaParaMinutos(escala.get(diaEscalaAtual - 1).getEntrada());
            diferencaHora = horaEscala - horaAtual;
        } else if (tipoLancamento == 2) {
            horaEscala = Util.horaParaMinutos(escala.get(diaEscalaAtual - 1).getSaidaIntervalo());
            diferencaHora = horaEscala - horaAtual;
        } else if (tipoLancamento == 3) {
            horaEscala = Util.horaParaMinutos(escala.get(diaEscalaAtual - 1).getEntradaIntervalo());
            diferencaHora = horaEscala - horaAtual;
        } else if (tipoLancamento == 4) {
            horaEscala = Util.horaParaMinutos(escala.get(diaEscalaAtual - 1).getSaida());
            diferencaHora = horaEscala - horaAtual;
        }

        if (diferencaHora < 0) {
            diferencaHora = diferencaHora * -1;
        }

        return diferencaHora;
    }

    /**
     * Computes the absolute gap from now to each of the four scheduled times of the given day and
     * keeps the step with the smallest gap in botaoEscalaAtual and the gap itself in
     * diferencaHoraAtualEscala.
     */
    private void definirBotaoEscalaAtual(DiaHoraEscala escala) //recebe os dados da escala do banco
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-03:00"));

        trueTime.getTimezoneOffset();
        int horaAtual = Util.horaParaMinutos(dateFormat.format(trueTime));
        int diferenca1;
        int diferenca2;
        int diferenca3;
        int diferenca4;

        diferenca1 = Util.horaParaMinutos(escala.getEntrada()) - horaAtual;
        diferenca2 = Util.horaParaMinutos(escala.getSaidaIntervalo()) - horaAtual;
        diferenca3 = Util.horaParaMinutos(escala.getEntradaIntervalo()) - horaAtual;
        diferenca4 = Util.horaParaMinutos(escala.getSaida()) - horaAtual;

        if (diferenca1 < 0) {
            diferenca1 = diferenca1 * -1;
        }
        if (diferenca2 < 0) {
            diferenca2 = diferenca2 * -1;
        }
        if (diferenca3 < 0) {
            diferenca3 = diferenca3 * -1;
        }
        if (diferenca4 < 0) {
            diferenca4 = diferenca4 * -1;
        }



        Integer[] listaDiferencas = new Integer[]{diferenca1, diferenca2, diferenca3, diferenca4};

        int indexMenorDiferenca = 0;

        // Strict less-than keeps the earliest index on ties; for gaps 120, 30, 90, 30 the result
        // is index 1 with gap 30.
        for (int i = 0; i < listaDiferencas.length; i++) {
            if (listaDiferencas[i] < listaDiferencas[indexMenorDiferenca]) {//Nova menor diferença
                indexMenorDiferenca = i;
            }
        }
        botaoEscalaAtual = indexMenorDiferenca;
        diferencaHoraAtualEscala = listaDiferencas[indexMenorDiferenca];
        Log.i("onResume: ", "Erro ao salvar o ponto" + indexMenorDiferenca);
    }

    /**
     * Returns the formatted automatic time of the last record whose type matches tipoLancamento,
     * or escalaPadrao unchanged when no record of that type exists.
     */
    private String retornaEscalaPonto(String escalaPadrao, int tipoLancamento) {
        String horarioValido = escalaPadrao;
        if (pontos.size() > 0) {
            for (int x = 0; x < pontos.size(); x++) {

                if (pontos.get(x).getTipoLancamento() == tipoLancamento) {
                    horarioValido = Util.getHoraFormatada(pontos.get(x).getDataAutomatica());
                }
            }
        }
        return horarioValido;
    }

    /**
     * Builds the four step buttons into one container and adds it to layoutBotoesEscala only at
     * the end, so an exception midway leaves the screen without any of them.
     */
    private void addBotoesEscala() {
        try {
            // Sunday (1) wraps to Saturday (7); every other day steps back by one.
            if (diaEscalaAtual == 1) {
                diaEscalaAnterior = 7;
            } else {
                diaEscalaAnterior = diaEscalaAtual - 1;
            }

            // Both lookups throw when escala has fewer than seven entries; the surrounding catch
            // then only logs.
            DiaHoraEscala escalaAtual = this.escala.get(diaEscalaAtual - 1);
            DiaHoraEscala escalaAnterior = this.escala.get(diaEscalaAnterior - 1);

            definirBotaoEscalaAtual(escalaAtual);
            // Built horizontal and switched to vertical just before it is attached, so the buttons
            // end up stacked one per row.
            LinearLayout l = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            l.setLayoutParams(layoutParams);

            l.setOrientation(LinearLayout.HORIZONTAL);
            // Each button fills the width at a fixed height of 120 pixels with small side and
            // bottom margins.
            LinearLayout.LayoutParams paramsBotoes = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    120);
            paramsBotoes.setMargins(5, 0, 5, 20);

            //Botão Entrada
            String hora = "";
            String horaEscala = escalaAtual.getEntrada();
            Button bt;

            // Entry is the one step with no prerequisite: it is clickable whenever it is not yet
            // saved, using the template_botao_na layout, and becomes a non-clickable
            // template_botao_ponto button once saved.
            if (lancamentosDia.isEntradaSalva()) {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_ponto, null);
                bt.setClickable(false);
            } else {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_na, null);
                bt.setClickable(true);
                bt.setOnClickListener(this);
            }
            if (lancamentosDia.isEntradaSalva()) {
                hora = Util.getHoraFormatada(lancamentosDia.getEntradaLancada());
            } else {

                if (lancamentosDia.isEntradaSalva()) {
                    hora = Util.getHoraFormatada(lancamentosDia.getEntradaLancada());
                } else {
                    hora = horaEscala;
                }
            }

            // Ids 1 to 4 are the record types; onClick sends them on as tipoLancamento, so they
            // must stay in this order.
            bt.setId(1);
            bt.setText("Entrada - " + hora);
            bt.setLayoutParams(paramsBotoes);
            // Right-hand icon: checkall when the record is saved and synchronized, checkverde when
            // saved but not yet sent, none when not saved.
            if (lancamentosDia.isEntradaSalva()){
                if (lancamentosDia.isEntradaSincronizada()){
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca,0,R.drawable.checkall,0);
                } else {
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca,0,R.drawable.checkverde,0);
                }
            } else {
                bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca,0,0,0);
            }


            l.addView(bt);

            //Botão Início de Intervalo

            hora = "";
            horaEscala = escalaAtual.getSaidaIntervalo();
            // Break start becomes clickable only after entry is saved and while break start itself
            // is not; otherwise it shows the launched time if saved or the scheduled time if not.
            if (lancamentosDia.isEntradaSalva() && !lancamentosDia.isSaidaIntervaloSalva()) {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_na, null);
                bt.setClickable(true);
                bt.setOnClickListener(this);
                hora = horaEscala;
            } else {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_ponto, null);
                bt.setClickable(false);
                if (lancamentosDia.isSaidaIntervaloSalva()) {

                    hora = Util.getHoraFormatada(lancamentosDia.getSaidaIntervaloLancada());
                } else {

                    if (lancamentosDia.isSaidaIntervaloSalva()) {
                        hora = Util.getHoraFormatada(lancamentosDia.getSaidaIntervaloLancada());
                    } else {
                        hora = horaEscala;
                    }
                }
            }

            bt.setId(2);
            bt.setText("Início Intervalo - " + hora);
            bt.setLayoutParams(paramsBotoes);
            if (lancamentosDia.isSaidaIntervaloSalva()){
                if (lancamentosDia.isSaidaIntervaloSincronizada()){
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_saida_branca,0,R.drawable.checkall,0);
                } else {
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_saida_branca,0,R.drawable.checkverde,0);
                }
            } else {
                bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_saida_branca,0,0,0);
            }


            l.addView(bt);


            //Botão Volta Intervalo
            hora = "";
            horaEscala = escalaAtual.getEntradaIntervalo();
            // Break return follows the same rule, enabled only after break start is saved and
            // while it is still unsaved.
            if (lancamentosDia.isSaidaIntervaloSalva() && !lancamentosDia.isEntradaIntervaloSalva()) {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_na, null);
                bt.setClickable(true);
                bt.setOnClickListener(this);
                hora = horaEscala;
            } else {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_ponto, null);
                bt.setClickable(false);
                if (lancamentosDia.isEntradaIntervaloSalva()) {

                    hora = Util.getHoraFormatada(lancamentosDia.getEntradaIntervaloLancada());
                } else {

                    if (lancamentosDia.isEntradaIntervaloSalva()) {
                        hora = Util.getHoraFormatada(lancamentosDia.getEntradaIntervaloLancada());
                    } else {
                        hora = horaEscala;
                    }
                }
            }
            bt.setId(3);
            bt.setText("Volta Intervalo - " + hora);
            bt.setLayoutParams(paramsBotoes);
            if (lancamentosDia.isEntradaIntervaloSalva()){
                if (lancamentosDia.isEntradaIntervaloSincronizada()){
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca,0,R.drawable.checkall,0);
                } else {
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca,0,R.drawable.checkverde,0);
                }
            } else {
                bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca,0,0,0);
            }


            l.addView(bt);


            //Botão Saída
            hora = "";
            horaEscala = escalaAtual.getSaida();
            // Exit is enabled only after break return is saved and while exit is still unsaved,
            // which completes the one-step-at-a-time chain.
            if (lancamentosDia.isEntradaIntervaloSalva() && !lancamentosDia.isSaidaSalva()) {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_na, null);
                bt.setClickable(true);
                bt.setOnClickListener(this);
                hora = horaEscala;
            } else {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_ponto, null);
                bt.setClickable(false);
                if (lancamentosDia.isSaidaSalva()) {

                    hora = Util.getHoraFormatada(lancamentosDia.getSaidaLancada());
                } else {

                    if (lancamentosDia.isSaidaSalva()) {
                        hora = Util.getHoraFormatada(lancamentosDia.getSaidaLancada());
                    } else {
                        hora = horaEscala;
                    }
                }
            }
            bt.setId(4);
            bt.setText("Saída - " + hora);
            bt.setLayoutParams(paramsBotoes);
            if (lancamentosDia.isSaidaSalva()){
                if (lancamentosDia.isSaidaSincronizada()){
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_saida_branca,0,R.drawable.checkall,0);
                } else {
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_saida_branca,0,R.drawable.checkverde,0);
                }
            } else {
                bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_saida_branca,0,0,0);
            }


            l.addView(bt);

            l.setOrientation(LinearLayout.VERTICAL);
            layoutBotoesEscala.addView(l);

        } catch (Exception e) {
            Log.i("onResume: ", "Erro ao salvar o ponto");
        }
    }

    /**
     * Builds buttons for records beyond the scheduled four and adds them to
     * layoutBotoesForaEscala; it reads the last record, so pontos must not be empty.
     */
    private void addBotoesForaEscala() {
        String DataPonto = pontos.get(pontos.size() - 1).getDataManual();
        LinearLayout l = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        l.setLayoutParams(layoutParams);

        l.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramsBotoes = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                120);
        paramsBotoes.setMargins(5, 0, 5, 20);


        // An empty manual date falls back to the automatic one.
        if (DataPonto.equals("")) {
            DataPonto = pontos.get(pontos.size() - 1).getDataAutomatica();
        }

        Button bt;
        String texto = "";
        int tipoPonto = 0;

        // An even record count means the next extra record is an entry (type 1), an odd one an
        // exit (type 4); for example 5 records give "Saída Fora da Escala".
        if (pontos.size() % 2 == 0) {
            texto = "Entrada Fora da Escala";
            tipoPonto = 1;
            } else {
            texto = "Saída Fora da Escala";
            tipoPonto = 4;
        }

        // Creates size - 3 buttons once there are at least four records and none below that, so 5
        // records give buttons for x = 4 and x = 5.
        for (int x = 4; x <= pontos.size(); x++) {

            if (lancamentosDia.isEntradaIntervaloSalva() && !lancamentosDia.isSaidaSalva()) {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_na, null);
                bt.setClickable(true);
                bt.setOnClickListener(this);
            } else {
                bt = (Button) getLayoutInflater().inflate(R.layout.template_botao_ponto, null);
                bt.setClickable(false);
            }
            // Every extra button gets id 4, so a click opens PontoLancamento as an exit whatever
            // its label says.
            bt.setId(4);
            bt.setText(texto);
            bt.setLayoutParams(paramsBotoes);

            // The icon image follows tipoPonto, while the check mark follows the exit step's saved
            // and synced flags.
            if (tipoPonto == 1){
                if (lancamentosDia.isSaidaSalva()){
                    if (lancamentosDia.isSaidaSincronizada()) {
                        bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca, 0, R.drawable.checkall, 0);
                    } else {
                        bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca, 0, R.drawable.checkverde, 0);
                    }
                } else {
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_entrada_branca, 0, 0, 0);
                }
            } else {
                if (lancamentosDia.isSaidaSalva()){
                    if (lancamentosDia.isSaidaSincronizada()) {
                        bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_saida_branca, 0, R.drawable.checkall, 0);
                    } else {
                        bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_saida_branca, 0, R.drawable.checkverde, 0);
                    }
                } else {
                    bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.porta_saida_branca, 0, 0, 0);
                }
            }
            l.addView(bt);

        }
        l.setOrientation(LinearLayout.VERTICAL);
        layoutBotoesForaEscala.addView(l);

        trace("fora da escala");
    }

    /**
     * Any id other than btnVoltar is taken as a record type 1 to 4 and passed with its schedule
     * gap and the previous step's time; the activity then finishes, so returning to this screen
     * means it is created again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnVoltar) {
            voltarLista();
        } else {
            try {
                Intent newTelaLancamento = new Intent(HomePontoEscala.this, PontoLancamento.class);
                newTelaLancamento.putExtra("diferencaHoraAtualEscala", getDiferencaHoraAtualEscala(v.getId()));
                newTelaLancamento.putExtra("tipoLancamento", v.getId());
                newTelaLancamento.putExtra("lancamentoAnterior", retornaPontoAnterior(v.getId()));
                startActivity(newTelaLancamento);
                finish();
                Log.i("onResume: ", "Ponto Salvo com sucesso");
            } catch (Exception e) {
                Log.i("onResume: ", "Erro ao salvar o ponto");
            }
        }
    }

    /**
     * Gives the launched time of the step just before the requested one (entry for 2, break start
     * for 3, break return for 4), or "" for step 1 or when that previous step is not saved.
     */
    private String retornaPontoAnterior(int idPontoAtual){
        if (idPontoAtual == 2 && lancamentosDia.isEntradaSalva()){
            return lancamentosDia.getEntradaLancada();
        } else if (idPontoAtual == 3 && lancamentosDia.isSaidaIntervaloSalva()){
            return lancamentosDia.getSaidaIntervaloLancada();
        } else if (idPontoAtual == 4 && lancamentosDia.isEntradaIntervaloSalva()){
            return lancamentosDia.getEntradaIntervaloLancada();
        }
        return "";
    }



    /**
     * Opens HomeAtividades and finishes this screen, so back navigation does not return here.
     */
    private void voltarLista() {
        Intent i = new Intent(this, HomeAtividades.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back behaviour.
        super.onBackPressed();
    }

    /**
     * Shows a long toast through the application context, so it does not depend on this activity
     * staying alive.
     */
    private void trace(String descricao) {
        Toast.makeText(getApplicationContext(),
                descricao,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Reacts only to notifications from PontoEnviadoObservado, whose argument must be a Boolean;
     * any other non-null type throws ClassCastException and null throws NullPointerException when
     * unboxed.
     */
    @Override
    public void update(Observable o, Object arg) {

        if (o instanceof PontoEnviadoObservado) {
            ((Boolean) arg).booleanValue();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that failed before the singleton was assigned.
        if (pontoEnviadoObservado != null) {
            pontoEnviadoObservado.deleteObserver(this);
        }
    }
}

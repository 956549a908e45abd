/*
 * Time-clock screen that shows the last recorded punch, the current time from TrueTime and the
 * type of the next punch, then sends the user to PontoFoto to record it. onCreate reads the latest
 * punch from SQLite and makes the next punch the opposite type. It also reads session preferences
 * to build a link to the monthly report and places a MapFragment. The screen observes the
 * PontoEnviadoObservado singleton to turn the sent mark green when a punch is reported sent, and
 * unregisters in onDestroy.
 */
package br.com.fenrator.arenago.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.fenrator.arenago.MapFragment;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.PontoDomain;
import br.com.fenrator.arenago.observer.PontoEnviadoObservado;
import br.com.fenrator.arenago.servico.ArenaService;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.instacart.library.truetime.TrueTimeRx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Handles its own button clicks and punch-sent notifications.
 */
public class HomePonto extends AppCompatActivity implements
        View.OnClickListener, Observer {


    List<String[]> pontos;

    Button btnSalvar;
    LinearLayout layoutBotoes;
    TextView txtUltimoPonto;
    TextView txtTipoPonto;
    TextView txtHorario;
    TextView HyperLink;


    String latitude = "";
    String longitude = "";
    String idUsuario = "";
    String chave = "";


    /**
     * Starts as device time and is replaced by TrueTime when that clock is available.
     */
    Date trueTime = new Date();
    /**
     * Entrada (0) is the default next type, used when there is no punch yet or the last one was
     * Saída.
     */
    String tipoLancamentoNovo = "Entrada";
    int intTipoLancamentoNovo = 0;


    private PontoEnviadoObservado pontoEnviadoObservado;

    /**
     * Mirrors the activities screen: the ponto item is this screen, and the activities item opens
     * HomeAtividades.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home_atividades:
                    Intent intent = new Intent(HomePonto.this, HomeAtividades.class);
                    HomePonto.this.startActivity(intent);
                    return true;
                case R.id.navigation_home_ponto:
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_home_ponto);

            new ArenaService(getApplicationContext()).callConnection(this);

            pontoEnviadoObservado = PontoEnviadoObservado.getInstance();
            pontoEnviadoObservado.addObserver(this);




            BottomNavigationView navView = findViewById(R.id.nav_view_home);
            navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            // Item 1 is checked because this screen is the second navigation entry.
            navView.getMenu().getItem(1).setChecked(true);

            SQLiteManage sqLiteManage = new SQLiteManage(this);
            sqLiteManage.open();
            // Only element 0 of this list is read below, as the last punch.
            List<PontoDomain> listaPontos = sqLiteManage.listarPontos("1","",0L,"");
            sqLiteManage.close();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");

            layoutBotoes = findViewById(R.id.ll_botoes);

            txtUltimoPonto = findViewById(R.id.tvUltimoPontoValor);
            txtTipoPonto = findViewById(R.id.tvTipoPontoValor);
            txtHorario = findViewById(R.id.tvHorarioValor);

            try {
                // If the synchronized clock fails, the user is told and sent to the activities
                // list, but the rest of onCreate still runs using device time.
                trueTime = TrueTimeRx.now();
                Log.i("mmm ",dateFormat.format(trueTime));
                Log.i("mmm ",dateFormat.format(trueTime));
            }catch(Exception ex){
                trace("Data e hora indisponível");
                voltarLista();


                ex.printStackTrace();
            }
            if (listaPontos.size() > 0) {
                // A last punch of type 0 (Entrada) makes the next one Saída with code 1; any other
                // type leaves Entrada and 0.
                if (listaPontos.get(0).getTipoLancamento() == 0) {
                    tipoLancamentoNovo = "Saída";
                    intTipoLancamentoNovo = 1;
                    txtUltimoPonto.setText(Util.getDataFormatada(listaPontos.get(0).getDataAutomatica()) + " - Entrada");
                } else {
                    txtUltimoPonto.setText(Util.getDataFormatada(listaPontos.get(0).getDataAutomatica()) + " - Saída ");
                }

                // A last punch with enviado equal to 1 shows the green sent mark at once.
                if (listaPontos.get(0).getEnviado() == 1){
                    ImageView imgView = findViewById(R.id.checkLido);
                    imgView.setImageResource(R.drawable.checkverde);
                }



            }

            // Shows the current time as dd/MM/yy HH:mm followed by the type of the next punch.
            txtHorario.setText(dateFormat.format(trueTime) + " - "+ tipoLancamentoNovo);

            btnSalvar = findViewById(R.id.btnSalvarPonto);
            btnSalvar.setOnClickListener(this);
            btnSalvar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera_branca, 0, 0, 0);

            SharedPreferences prefs = getSharedPreferences("sessao", MODE_PRIVATE);
            latitude = prefs.getString("latitude", "");
            longitude = prefs.getString("longitude", "");
            idUsuario = prefs.getString("idUsuario", "");
            chave = prefs.getString("chave", "");



            // The report link carries the session user id and key as query parameters.
            String link = "teste.servidor.example/rh/rest/chamadoMovel/gerarFolhaPonto?idUsuario="+idUsuario+"&chave="+ chave;

            MapFragment mapFrag = new MapFragment();
            addFragment(mapFrag, false, "one");


            HyperLink = findViewById(R.id.tvLinkPDF);
            // The anchor adds the https scheme, and LinkMovementMethod makes the link open when
            // tapped.
            Spanned text = Html.fromHtml("<a href='https://" + link + "'>Visualizar lançamentos do mês</a>");
            HyperLink.setMovementMethod(LinkMovementMethod.getInstance());
            HyperLink.setText( text );
        }catch(Exception ex){

            Log.i("onResume: ", String.valueOf(ex.getLocalizedMessage()));
            Log.i("2: ", String.valueOf(ex.getLocalizedMessage()));
        }


    }

    /**
     * Replaces whatever occupies container_frame_back with the fragment, pushing a back-stack
     * entry only when asked. commitAllowingStateLoss lets the commit go through even after state
     * is saved, at the cost of that change possibly not being restored.
     */
    public void addFragment(Fragment fragment, boolean addToBackstack, String tag)
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if(addToBackstack)
        {
            transaction.addToBackStack(tag);
        }

        transaction.replace(R.id.container_frame_back, fragment, tag);
        transaction.commitAllowingStateLoss();
    }



    /**
     * Only btnSalvarPonto gets this listener here. It passes the next punch type code to PontoFoto
     * and finishes this screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnVoltar) {
            voltarLista();
        } else if (v.getId() == R.id.btnSalvarPonto) {
            try {
                Intent intent = new Intent(HomePonto.this, PontoFoto.class);

                intent.putExtra("intTipoLancamentoNovo", intTipoLancamentoNovo);
                HomePonto.this.startActivity(intent);
                finish();
                Log.i("onResume: ", "Ponto Salvo com sucesso");
            }
            catch (Exception ex){
                Log.i("onResume: ", "Erro ao salvar o ponto");
            }
        }
        else if (v.getId() == R.id.btnDeslocamento) {

        }else {

            Button b = (Button) v;
            String buttonText = b.getText().toString();

            if(buttonText.equals("NA")){



            }
        }
    }

    /**
     * Opens the activities list and closes this screen, so Back does not return here.
     */
    private void voltarLista() {
        Intent intent = new Intent(HomePonto.this, HomeAtividades.class);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    private void trace(String mensagem) {
        Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
    }

    /**
     * The arg is read as a Boolean; true turns the sent mark green, and false leaves it as is.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof PontoEnviadoObservado) {

            Boolean novo = (Boolean) arg;

            if(novo) {
                ImageView imgView = findViewById(R.id.checkLido);
                imgView.setImageResource(R.drawable.checkverde);
            }
        }
    }

    /**
     * The null check covers an onCreate that failed before the observer was obtained.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pontoEnviadoObservado != null) {
            pontoEnviadoObservado.deleteObserver(this);
        }
    }
}

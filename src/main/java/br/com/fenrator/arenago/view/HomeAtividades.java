/*
 * Shows the activities stored on the device in a list, opens one when it is tapped, and creates a
 * new one from a registered opening model. onCreate wires the bottom navigation and registers this
 * screen with the ChamadoNovoObservado singleton. It enables the floating button only when models
 * exist and seeds a default weekly schedule on first run. onResume reloads the list from SQLite
 * into the shared chamados field, updates the app badge and starts BackgroundService when it is
 * not running. Creation flows from novaAtividade, a dialog that sets idAtividadeModelo, to
 * abrirNovaAtividade, which saves the record, starts sending it and opens the editor.
 */
package br.com.fenrator.arenago.view;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.ChamarWebService;
import br.com.fenrator.arenago.biblioteca.DateInputMask;
import br.com.fenrator.arenago.biblioteca.EnviarChamadoLocal;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.observer.ChamadoNovoObservado;
import br.com.fenrator.arenago.servico.ArenaService;
import br.com.fenrator.arenago.servico.BackgroundService;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity that also observes new-activity notifications; it must be registered in onCreate and
 * removed in onDestroy so the singleton does not keep a finished screen.
 */
public class HomeAtividades extends AppCompatActivity implements Observer {
    /**
     * These values serve as menu group ids in onCreateOptionsMenu and are matched against item ids
     * in onOptionsItemSelected; the Sincronizar entry gets item id 0, which is the ARQUIVO case.
     */
    private static final int ARQUIVO = 0;
    private static final int EDITAR = 1;
    private static final int FORMATAR = 2;
    private static final int NOVA_ATIVIDADE = 3;
    private static final int ARQ_SALVAR = 4;
    private static final int EDITAR_RECORTAR = 5;
    private static final int EDITAR_COPIAR = 6;
    private static final int FORMATAR_FONTE = 7;
    /**
     * Filled by getChamados or consultarChamados; the list click handler uses the tapped row id as
     * an index here, so it must keep the same order as the adapter rows.
     */
    ArrayList<ChamadoMovelV3> chamados;

    ListView lista;

    private ChamadoNovoObservado chamadoNovoObservado;

    /**
     * Bottom navigation: the activities item is this screen, so it only reports selection; the
     * ponto item opens HomePontoEscala. Unknown ids return false so they are not marked selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home_atividades:
                    return true;
                case R.id.navigation_home_ponto:
                    Intent intent = new Intent(HomeAtividades.this, HomePontoEscala.class);
                    HomeAtividades.this.startActivity(intent);
                    return true;
            }
            return false;
        }
    };

    /**
     * Seeds the default weekly schedule only when TAB_DiaHoraEscala has no rows, so later runs
     * never overwrite edits. Any exception is ignored and the screen still opens.
     */
    public void criarEscalaPadrao(){
        try {
            SQLiteManage sqLiteManage = new SQLiteManage(this);
            sqLiteManage.open();
            int ultimoId = sqLiteManage.consultarUltimoId("TAB_DiaHoraEscala");
            sqLiteManage.close();

            // A last id of 0 means the table is empty; any existing row skips the seeding.
            if (ultimoId == 0){

                // Every seeded row carries the same timestamp in yyyyMMddHHmm form, so a save at
                // 14:05 ends in 1405.
                SimpleDateFormat simpleDateFormatAux = new SimpleDateFormat("yyyyMMddHHmm");
                Date dataAux = new Date();
                // The same manager is reopened because it was closed right after the id query.
                sqLiteManage.open();
                String dataFormatada = simpleDateFormatAux.format(dataAux);
                // Seven rows with third argument 1 to 7: rows 1 and 7 have empty times and flag 1,
                // while rows 2 to 6 get 08:00 to 12:00 and 13:00 to 18:00 with flag 0.
                sqLiteManage.atualizarTabDiaHoraEscala(1, 1, 1, "", "", "", "", 1, "",dataFormatada);
                sqLiteManage.atualizarTabDiaHoraEscala(1, 1, 2, "08:00", "12:00", "13:00", "18:00", 0, "",dataFormatada);
                sqLiteManage.atualizarTabDiaHoraEscala(1, 1, 3, "08:00", "12:00", "13:00", "18:00", 0, "",dataFormatada);
                sqLiteManage.atualizarTabDiaHoraEscala(1, 1, 4, "08:00", "12:00", "13:00", "18:00", 0, "",dataFormatada);
                sqLiteManage.atualizarTabDiaHoraEscala(1, 1, 5, "08:00", "12:00", "13:00", "18:00", 0, "",dataFormatada);
                sqLiteManage.atualizarTabDiaHoraEscala(1, 1, 6, "08:00", "12:00", "13:00", "18:00", 0, "",dataFormatada);
                sqLiteManage.atualizarTabDiaHoraEscala(1, 1, 7, "", "", "", "", 1, "",dataFormatada);

                sqLiteManage.close();
            }
        }  catch (Exception ex) {
                 }
    }




    /**
     * Setup order: the layout must be set before findViewById, and registering the observer here
     * pairs with the deleteObserver call in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_atividades);

        BottomNavigationView navView = findViewById(R.id.nav_view_home);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Item 0 is checked because this screen is the first navigation entry.
        navView.getMenu().getItem(0).setChecked(true);

        chamadoNovoObservado = ChamadoNovoObservado.getInstance();
        chamadoNovoObservado.addObserver(this);

        setTitle("Minhas Atividades");

        FloatingActionButton fab = findViewById(R.id.floatingActionButton);

        //só habilita a nova atividade quando existe algum modelo cadastrado
        SQLiteManage sqLiteManage = new SQLiteManage(this);
        sqLiteManage.open();
        List<String[]> modeloAbertura = sqLiteManage.consultarModeloAbertura(false,false);
        sqLiteManage.close();

        // With no model registered the button gets no listener, so tapping it does nothing.
        if(modeloAbertura.size()>0){
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    novaAtividade();
                }
            });
        }


        criarEscalaPadrao();
    }


    /**
     * Loads all activities into chamados, turns each into a display row with
     * ChamadoListAdapter.getLinha, and sets the badge to the count, so 3 activities show a badge
     * of 3. On failure it logs and returns the rows built so far, which may be empty.
     */
    private List<String> getChamados() {
        List<String> listaChamados = new ArrayList<String>();
        try {
            SQLiteManage sqLiteManage = new SQLiteManage(this);
            sqLiteManage.open();
            chamados = sqLiteManage.consultarChamados();
            sqLiteManage.close();

            for (int i = 0; i < chamados.size(); i++) {
                listaChamados.add(ChamadoListAdapter.getLinha(chamados.get(i)));
            }
            new ArenaService(getApplicationContext());
            ArenaService.setBadge(getApplicationContext(), chamados.size());
            return listaChamados;
        } catch (Exception e) {
            Log.i("getChamados: ", e.getLocalizedMessage());
            return listaChamados;
        }
    }


    /**
     * Same query as getChamados but returns the objects themselves and also refreshes chamados and
     * the badge; it returns null on failure, so a caller must check for it.
     */
    private ArrayList<ChamadoMovelV3> consultarChamados() {
        ArrayList<ChamadoMovelV3> chamadosAux;
        try {
            SQLiteManage sqLiteManage = new SQLiteManage(this);
            sqLiteManage.open();
            chamadosAux = sqLiteManage.consultarChamados();
            chamados = chamadosAux;
            sqLiteManage.close();

            new ArenaService(getApplicationContext());
            ArenaService.setBadge(getApplicationContext(), chamados.size());

            return chamadosAux;
        } catch (Exception e) {
            Log.i("consultarChamados: ", e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    /**
     * The adapter is rebuilt on every resume, so changes made in other screens show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            List<String> listaChamados = getChamados();
            ChamadoListAdapter adapter = new ChamadoListAdapter(this, listaChamados, listaChamados);
            lista = findViewById(R.id.list);
            lista.setAdapter(adapter);


            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentAdapter, View view, int clickedPosition, long id) {
                    Intent intent = new Intent(HomeAtividades.this, AtividadeActivity.class);
                    // The row id the adapter reports is turned into an int and used as the index
                    // into chamados; the selected activity's id goes to AtividadeActivity.
                    intent.putExtra("id", chamados.get(Integer.parseInt(Long.toString(id))).getId());

                    startActivity(intent);
                    // Finishing here means Back from the detail screen does not return to this
                    // instance.
                    finish();
                }
            });


            // The service is started only when isServicoRodando does not find it, which avoids a
            // second start request on each resume.
            if (!isServicoRodando()) {
                startService(new Intent(getApplicationContext(), BackgroundService.class));
            }


        } catch (Exception ex) {
            Log.i("onResume: ", ex.getLocalizedMessage());
        }
    }


    /**
     * Builds the options menu from session preferences: a sync entry (group ARQUIVO, id 0), a
     * label entry (group EDITAR, id 1), and the patrimonio and user name entries, both in group
     * FORMATAR with id 2. Any exception is shown as a toast and the menu is still returned.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try {
            SharedPreferences prefs = getSharedPreferences("sessao", MODE_PRIVATE);
            prefs.getString("idUsuario", "");
            String patrimonio = prefs.getString("patrimonio", "");
            String userName = prefs.getString("username", "");

            menu.addSubMenu(ARQUIVO, 0, 0, "Sincronizar").setIcon(R.drawable.sincronizar);
            menu.addSubMenu(EDITAR, 1, 0, "Versão 5.2.4");
            menu.addSubMenu(FORMATAR, 2, 0, "Patrimônio " + patrimonio);
            menu.addSubMenu(FORMATAR, 2, 0, userName);
        } catch (Exception e) {
            trace("Erro : " + e.getMessage());
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Always returns true, so every item counts as handled, even ids that fall to default.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case ARQUIVO:
                // Starts the web service call on its own thread with the application context, so
                // it can outlive this activity.
                ChamarWebService chamarWebService = new ChamarWebService(getApplicationContext(), true);
                chamarWebService.start();
                trace("Sincronizando.");
                // This calls the overridden onBackPressed, which relaunches this screen so the
                // list reloads.
                onBackPressed();

                break;
            case ARQ_SALVAR:
                trace("Você selecionou o menu Salvar");
                break;
            case EDITAR_RECORTAR:
                trace("Você selecionou o menu Recortar");
                break;
            case EDITAR_COPIAR:
                trace("Você selecionou o menu Copiar");
                break;
            case FORMATAR_FONTE:
                trace("Você selecionou o menu Formatar");
                break;
            case NOVA_ATIVIDADE:
                novaAtividade();


                break;
            default:
                break;
        }
        return true;
    }

    private void trace(String mensagem) {
        Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
    }


    /**
     * super finishes the activity; voltar then starts a fresh HomeAtividades, so Back reloads this
     * screen instead of leaving it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        voltar();
    }

    /**
     * Starts a new instance of this screen and finishes the current one; this refresh is used by
     * Back, sync and observer notifications.
     */
    private void voltar() {
        Intent intent = new Intent(HomeAtividades.this, HomeAtividades.class);
        startActivity(intent);
        finish();
    }

    /**
     * Compares each running service's class name with className; Integer.MAX_VALUE asks the system
     * for as many entries as it will give.
     */
    private boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) getSystemService(HomeAtividades.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo item : runningServices) {
            if (item.service.getClassName().equals(className))
                return true;
        }
        return false;
    }

    /**
     * Checks for BackgroundService by its fully qualified class name. An exception is treated as
     * not running, so onResume would then try to start it.
     */
    private boolean isServicoRodando() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(HomeAtividades.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("br.com.fenrator.arenago.servico.BackgroundService".equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }catch (Exception ex){
            Log.i("isServicoRodando: ", ex.getLocalizedMessage());
            return false;
        }
    }


    /**
     * Model id set by the radio listener. 0 means none chosen. Each new dialog starts it at 0, so
     * an earlier selection does not carry over.
     */
    long idAtividadeModelo = 0;


    /**
     * Builds the new-activity dialog: a Local text field, a masked Prazo date field and one radio
     * button per opening model. The radio listener records the chosen model id, and Abrir
     * validates before calling abrirNovaAtividade. Any exception, such as a non-numeric model id,
     * is logged and no dialog appears.
     */
    public void novaAtividade() {
        try {
            // A connection call is made before the dialog opens.
            new ArenaService(getApplicationContext()).callConnection(this);
            idAtividadeModelo = 0;


            final AlertDialog.Builder alerta = new AlertDialog.Builder(HomeAtividades.this);
            alerta.setTitle("Nova Atividade");
            View layout = LayoutInflater.from(HomeAtividades.this).inflate(R.layout.alert_scroll, null);

            SQLiteManage sqLiteManage = new SQLiteManage(this);
            sqLiteManage.open();
            List<String[]> modeloAbertura = sqLiteManage.consultarModeloAbertura(false,false);
            sqLiteManage.close();

            RadioButton radioButtons[] = new RadioButton[modeloAbertura.size()];
            RadioGroup rGroup = layout.findViewById(R.id.radioAtividade);

            rGroup.setOrientation(RadioGroup.VERTICAL);
            final EditText obs = new EditText(this);
            obs.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            obs.setWidth(500);

            TextView lblPrazo = new TextView(this);
            lblPrazo.setText("Prazo:");

            final EditText prazo = new EditText(this);
            prazo.setInputType(InputType.TYPE_CLASS_DATETIME);
            prazo.setWidth(300);
            new DateInputMask(prazo);

            TextView lblLocal = new TextView(this);
            lblLocal.setText("Local:");
            // The labels and fields are added to the RadioGroup before the radio buttons, so they
            // appear above the model options.
            rGroup.addView(lblLocal);
            rGroup.addView(obs);

            rGroup.addView(lblPrazo);
            rGroup.addView(prazo);


            for (int i = 0; i < modeloAbertura.size(); i++) {


                radioButtons[i] = new RadioButton(this);
                // The label joins columns 5 and 3 of the model row with " - ".
                radioButtons[i].setText(modeloAbertura.get(i)[5] + " - " + modeloAbertura.get(i)[3]);
                // Column 0 becomes the button id, and the checked id later becomes
                // idAtividadeModelo, so the model id must parse as an int.
                radioButtons[i].setId(Integer.parseInt(modeloAbertura.get(i)[0]));

                // A model whose column 4 equals "1" gets the emergency icon; any other value gets
                // the preventive one.
                if (modeloAbertura.get(i)[4].equals("1")) {
                    radioButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.emergencia, 0, 0, 0);
                } else {
                    radioButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.preventiva, 0, 0, 0);
                }

                rGroup.addView(radioButtons[i]);
            }

            rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    RadioButton radioButton = group.findViewById(checkedId);
                    String selectedtext = radioButton.getText().toString();


                    // The checked button id is the model id taken from column 0.
                    idAtividadeModelo = checkedId;

                }
            });

            alerta.setView(layout);


            alerta.setPositiveButton("Abrir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // Both a chosen model and non-empty Local text are required; otherwise only a
                    // toast is shown and nothing is saved.
                    if (idAtividadeModelo == 0 || obs.getText().toString().equals("")) {

                        trace("Seleciona a atividade e informe a observação");
                    } else {
                        // The Local text and the raw Prazo text are passed on, with the date
                        // conversion done later.
                        abrirNovaAtividade(obs.getText().toString(), prazo.getText().toString());
                        dialog.cancel();
                    }


                }
            });

            alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });


            alerta.show();
        } catch (Exception ex) {
            Log.i("novaAtividade: ", ex.getLocalizedMessage());
        }

    }


    /**
     * Creates a new activity locally from the chosen model. The next local id is the last id plus
     * one, so a last id of 41 gives 42 and the label "#42". Model columns are copied into the new
     * object. Location comes from session preferences, and the Local text is stored as the
     * station. After a successful save it starts sending in the background and opens ChamadoEdit.
     * A parse failure on any column is logged, and nothing is saved.
     */
    private void abrirNovaAtividade(String obs, String prazo) {
        try {
            ChamadoMovelV3 chamado;
            String prazoFormatado = "";

            SQLiteManage sqLiteManageChamado = new SQLiteManage(this);
            sqLiteManageChamado.open();
            long ultimoId = sqLiteManageChamado.consultarUltimoId("chamados");
            sqLiteManageChamado.close();


            SharedPreferences prefs = getSharedPreferences("sessao", MODE_PRIVATE);
            String latitude = prefs.getString("latitude", "");
            String longitude = prefs.getString("longitude", "");
            String idUsuario = prefs.getString("idUsuario", "");
            String senha = prefs.getString("chave", "");

            sqLiteManageChamado.open();
            // The model row is looked up by the id recorded by the dialog's radio listener.
            String[] modeloAbertura = sqLiteManageChamado.localizarModeloAbertura(idAtividadeModelo);
            sqLiteManageChamado.close();

            long idChamado = ultimoId + 1;


            chamado = new ChamadoMovelV3();
            chamado.setIdChamado("#" + idChamado);
            chamado.setIdChamadoLocal(idChamado);
            // Columns 5, 7, 6 and 11 are parsed as numbers; a non-numeric value throws and aborts
            // before the save.
            chamado.setIdContrato(Long.parseLong(modeloAbertura[5]));
            chamado.setNomeContrato(modeloAbertura[1]);


            chamado.setIdModeloChamado(modeloAbertura[4]);


            chamado.setIdTipoChamado(Integer.parseInt(modeloAbertura[7]));
            chamado.setIdTipoAtividade(Integer.parseInt(modeloAbertura[6]));

            // This empty station is replaced by the Local text below.
            chamado.setEstacao("");

            // The address is the stored latitude and longitude joined by ", ", for example "-23.5,
            // -46.6"; the same values are used for the service and station coordinates.
            chamado.setEndereco(latitude + ", " + longitude);
            chamado.setLatitudeAtendimento(latitude);
            chamado.setLongitudeAtendimento(longitude);
            chamado.setLatitudeEstacao(latitude);
            chamado.setLongitudeEstacao(longitude);

            chamado.setNomeTipoAtividade(modeloAbertura[3]);
            chamado.setNomeTipoChamado(modeloAbertura[2]);
            chamado.setSituacao("Aberto");
            chamado.setEmergencial(Integer.parseInt(modeloAbertura[11]));

            chamado.setEstacao(obs);
            chamado.setIdEstacao(null);
            // Marked as read and read-synced, since the record was created on this device.
            chamado.setLido(1);
            chamado.setLidoSincronizado(1);
            chamado.setSiglaContrato(modeloAbertura[14]);

            // The deadline is converted only when typed; otherwise it stays unset.
            if (!prazo.equals("")) {
                prazoFormatado = Util.getDataFormatadayyyyMMdd(prazo);
                chamado.setPrazo(prazoFormatado);
            }


            long idBancoLocal;
            sqLiteManageChamado.open();
            idBancoLocal = sqLiteManageChamado.salvarChamadoLocal(chamado);
            sqLiteManageChamado.close();

            // Only a positive local id counts as saved; otherwise the screen stays open with no
            // message.
            if (idBancoLocal > 0) {
                //inicia o envio do chamado salvo localmente
                EnviarChamadoLocal enviarChamadoLocal = new EnviarChamadoLocal(idUsuario, senha, "0.0", "0.0", getApplicationContext());
                enviarChamadoLocal.start();

                Intent intent = new Intent(this, ChamadoEdit.class);
                // The local database id, not the "#n" label, identifies the record for the editor.
                intent.putExtra("id", idBancoLocal);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            Log.i("abrirNovaAtividade: ", ex.getLocalizedMessage());
        }
    }


    /**
     * Any notification from ChamadoNovoObservado relaunches the screen through voltar so the list
     * reloads; arg is not read.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ChamadoNovoObservado) {
            voltar();
        }
    }

    /**
     * Removing the observer stops the singleton from calling voltar on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        chamadoNovoObservado.deleteObserver(this);
    }
}

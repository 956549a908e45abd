/*
 * Main call-list screen. It reads the session from the "sessao" preferences, shows unread notices
 * and lists the local calls from SQLite. It also lets the user open a new activity from a chosen
 * opening model, either from all models or filtered by a station or asset id passed in the intent.
 * The fields latitude, longitude, idEstacao, idAtivo, chamados and idAtividadeModelo are state
 * shared between the dialogs, the location callback and the save path. Three observable singletons
 * report sync, new-call and QR-model results through update, which either relaunches the screen
 * via voltar or opens the new-activity dialog. onResume rebuilds the list each time, and this is
 * what fills chamados for the duplicate check in abrirNovaAtividade.
 */
package br.com.fenrator.arenago.view;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.biblioteca.DateInputMask;
import br.com.fenrator.arenago.biblioteca.EnviarChamadoLocal;
import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.observer.ChamadoNovoObservado;
import br.com.fenrator.arenago.observer.ModelosQRCodeObservado;
import br.com.fenrator.arenago.observer.SincronizarObservado;
import br.com.fenrator.arenago.servico.ArenaService;
import br.com.fenrator.arenago.servico.BackgroundService;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.instacart.library.truetime.TrueTimeRx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ChamadoList extends AppCompatActivity implements Observer {

	/**
	 * Start with the values saved in the session preferences and are replaced by getDeviceLocation
	 * when a fix arrives. An empty latitude stops abrirNovaAtividade before anything is saved.
	 */
	String latitude = "";
	String longitude = "";
	String idUsuario = "";
	String chave = "";
	/**
	 * Station and asset ids as text, empty when absent. They are set from the intent extras in
	 * carregarBotoesFloat and cleared by the open button. They decide whether novaAtividade
	 * filters the models and how existeAtividadeAberta matches open calls.
	 */
	String idEstacao = "";
	String idAtivo = "";
	private AutoCompleteTextView autoTextView;
	/**
	 * Opening-model rows: column 6 equal to 1 enables the QR button, and column 7 equal to 1
	 * enables the plain open button.
	 */
	List<String[]> modelosAbertura;
	private ModelosQRCodeObservado modelosQRCodeObservado;
	ImageView imgListaVazia;
	private static final int ARQUIVO = 0;
	private static final int EDITAR = 1;
	private static final int SINCRONIZARLPU = 2;
	private static final int NOVA_ATIVIDADE = 3;
	private static final int ARQ_SALVAR = 4;
	private static final int EDITAR_RECORTAR = 5;
	private static final int EDITAR_COPIAR = 6;
	private static final int FORMATAR_FONTE = 7; 
	FloatingActionButton floatingActionButton;
	FloatingActionButton floatingNovaAtividadeQRCode;
	private ChamadoNovoObservado chamadoNovoObservado;
	private SincronizarObservado sincronizarObservado;
	private ProgressBar sincronizando;
	/**
	 * Has the same value 1 as PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, so results for both
	 * requests arrive with the same request code.
	 */
	private static int MY_PERMISSIONS_READ_PHONE_STATE = 1;

	private FusedLocationProviderClient fusedLocationProviderClient;

	private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
	/**
	 * Set to true only when fine location is already granted at a check; nothing here sets it back
	 * to false.
	 */
	private boolean locationPermissionGranted;
	private Location lastKnownLocation;

	ChamadoListAdapter adapter;
	/**
	 * Filled by getChamados on each onResume and read by existeAtividadeAberta; it is null until
	 * the first load.
	 */
	ArrayList<ChamadoMovelV3> chamados;
	ListView lista;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chamado_list);

		imgListaVazia = findViewById(R.id.imgListaVazia);
		floatingActionButton = findViewById(R.id.floatingActionButton);
		floatingActionButton.setScaleType(ImageView.ScaleType.CENTER);
		floatingNovaAtividadeQRCode = findViewById(R.id.floatingNovaAtividadeQRCode);
		floatingNovaAtividadeQRCode.setScaleType(ImageView.ScaleType.CENTER);
		chamadoNovoObservado = ChamadoNovoObservado.getInstance();
		chamadoNovoObservado.addObserver(this);
		sincronizarObservado = SincronizarObservado.getInstance();
		sincronizarObservado.addObserver(this);
		modelosQRCodeObservado = ModelosQRCodeObservado.getInstance();
		modelosQRCodeObservado.addObserver(this);
		sincronizando = findViewById(R.id.progressBar2);
		// Session values are read before carregarBotoesFloat because that method may at once
		// request QR models using idUsuario, the coordinates and chave.
		SharedPreferences preferences = getSharedPreferences("sessao", MODE_PRIVATE);
		latitude = preferences.getString("latitude", "");
		longitude = preferences.getString("longitude", "");
		idUsuario = preferences.getString("idUsuario", "");
		chave = preferences.getString("chave", "");

		fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

		carregarBotoesFloat();
		verificarPermissoes();
		// Shows the notice dialog on top of the list when the user has at least one unread notice.
		carregarComunicados();
	}

	/**
	 * Decides which floating buttons appear from the stored opening models. When the intent
	 * carries a station or asset id, it also starts the QR-model request at once. Any parse or
	 * database error is only logged, leaving the buttons as the layout set them.
	 */
	private void carregarBotoesFloat() {
		try{
			SQLiteManage manage = new SQLiteManage(this);
			manage.open();
			modelosAbertura = manage.consultarModeloAbertura(false,false);
			manage.close();
			int visibleBtAbrir = 0;
			int visibilefloatingNovaAtividadeQRCode = 0;

			// One matching row is enough. For example, rows with column 6 values 0 and 1 still
			// show the QR button.
			if(modelosAbertura.size() > 0){
				for (int x = 0; x < modelosAbertura.size(); x++) {
					if(Integer.parseInt(modelosAbertura.get(x)[6]) == 1) visibilefloatingNovaAtividadeQRCode = 1;
					if(Integer.parseInt(modelosAbertura.get(x)[7]) == 1) visibleBtAbrir = 1;
				}
			}

			if(visibleBtAbrir != 0){
				floatingActionButton.show();
				floatingActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clearing the ids makes novaAtividade list every openable model instead
						// of the station or asset filtered set.
						idEstacao = "";
						idAtivo = "";
						ChamadoList.this.novaAtividade();
					}
				});
			}

			if(visibilefloatingNovaAtividadeQRCode != 0){
				floatingNovaAtividadeQRCode.show();
				// With the open button hidden, the QR button gets a 16-pixel right and bottom
				// margin.
				if(visibleBtAbrir == 0){
					CoordinatorLayout.LayoutParams params =(CoordinatorLayout.LayoutParams) floatingNovaAtividadeQRCode.getLayoutParams();
					params.setMargins(0, 0, 16, 16);
				}

				floatingNovaAtividadeQRCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ChamadoList.this.novaAtividadePorQRCode();
					}
				});

				// These extras are read only when the QR button is enabled. A station id takes
				// precedence over an asset id, and a non-numeric value throws
				// NumberFormatException, which the catch below logs.
				idEstacao = request("idEstacao");
				idAtivo = request("idAtivo");

				if(!idEstacao.equals("")) consultarModelosQrCode(Long.parseLong(idEstacao), null);
				else if(!idAtivo.equals("")) consultarModelosQrCode(null, Long.parseLong(idAtivo));
			}

		}catch (Exception e){
			Log.i("mmm: ", "ERRO:carregarBotoesFloat: " + e.getLocalizedMessage());
			Log.i("mmm: ", "carregarBotoesFloat: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Pages through the user's unread notices in one dialog, rendering each body as HTML. Each
	 * notice can be marked read in the database on a background thread.
	 */
	private void carregarComunicados() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_comunicado, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		AlertDialog dialog = builder.create();

		// Ids marked read while this dialog is open, so paging back to one shows its button as
		// done; the notice list itself is not reloaded.
		Set<Integer> lidos = new HashSet<>();
		// One-element array so the click lambdas can change the current index, since captured
		// locals must be effectively final.
		final int[] indice = { 0 };

		TextView tvTitulo = dialogView.findViewById(R.id.tvTitulo);
		TextView tvContador = dialogView.findViewById(R.id.tvContador);
		TextView tvSubtitulo = dialogView.findViewById(R.id.tvSubtitulo);
		WebView webMensagem = dialogView.findViewById(R.id.webMensagem);

		// Configurar WebView para permitir scroll
		webMensagem.getSettings().setJavaScriptEnabled(true);
		webMensagem.setVerticalScrollBarEnabled(true);
		webMensagem.setHorizontalScrollBarEnabled(true);
		webMensagem.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
		webMensagem.setScrollbarFadingEnabled(false);

		Button btnAnterior = dialogView.findViewById(R.id.btnAnterior);
		Button btnProximo = dialogView.findViewById(R.id.btnProximo);
		Button btnMarcarComoLido = dialogView.findViewById(R.id.btnMarcarComoLido);
		Button btnOk = dialogView.findViewById(R.id.btnOk);

		SQLiteManage manage = new SQLiteManage(this);
		manage.open();
		List<String[]> comunicados = manage.listarComunicados(idUsuario, false);
		manage.close();

		// With no unread notice, the dialog already built is never shown.
		if (comunicados.isEmpty()) {
			return;
		}

		// Redraws the current notice. The counter shows the total count, not the position. Each
		// arrow is enabled only when a neighbour exists: at index 0 of 3, only the next button is
		// enabled.
		Runnable mostrar = () -> {
			String[] comunicado = comunicados.get(indice[0]);
			int idComunicado = Integer.parseInt(comunicado[0]);

			tvSubtitulo.setText(comunicado[1]);
			webMensagem.loadDataWithBaseURL(null, comunicado[2], "text/html", "UTF-8", null);

			tvContador.setText(String.valueOf(comunicados.size()));

			btnAnterior.setEnabled(indice[0] > 0);
			btnProximo.setEnabled(indice[0] < comunicados.size() - 1);

			if (lidos.contains(idComunicado)) {
				btnMarcarComoLido.setEnabled(false);
				btnMarcarComoLido.setAlpha(0.5f);
				btnMarcarComoLido.setText("Lido");
			} else {
				btnMarcarComoLido.setEnabled(true);
				btnMarcarComoLido.setAlpha(1f);
				btnMarcarComoLido.setText("Marcar como lido");
			}
		};

		mostrar.run();

		btnAnterior.setOnClickListener(v -> {
			if (indice[0] > 0) {
				indice[0]--;
				mostrar.run();
			}
		});

		btnProximo.setOnClickListener(v -> {
			if (indice[0] < comunicados.size() - 1) {
				indice[0]++;
				mostrar.run();
			}
		});

		btnMarcarComoLido.setOnClickListener(v -> {
			int idComunicado = Integer.parseInt(comunicados.get(indice[0])[0]);
			ProgressDialog progresso = new ProgressDialog(this);
			progresso.setMessage("Aguarde...");
			progresso.setCancelable(false);
			progresso.show();

			// The database write runs off the UI thread on the same SQLiteManage instance; views
			// are touched only inside runOnUiThread.
			new Thread(() -> {
				manage.open();
				manage.marcarComunicadoLido(idComunicado);
				manage.close();

				lidos.add(idComunicado);

				runOnUiThread(() -> {
					progresso.dismiss();
					Toast.makeText(this, "Comunicado marcado como lido", Toast.LENGTH_SHORT).show();
					mostrar.run();
				});
			}).start();
		});

		btnOk.setOnClickListener(v -> dialog.dismiss());

		dialog.show();
	}

	/**
	 * Shows the progress bar and asks the QR-model observable for the models allowed at the given
	 * station or asset; one id is passed and the other is null. The answer returns through update,
	 * which hides the bar and opens novaAtividade.
	 */
	void consultarModelosQrCode(Long idEstacao, Long idAtivo){
			trace("Localizando atividades permitidas...");
			try{
				sincronizando.setVisibility(View.VISIBLE);
				modelosQRCodeObservado.enviar(getApplicationContext(), idUsuario, latitude, longitude, chave, idEstacao, idAtivo);
				// java.util.Observable skips an observer that is already registered, so this adds
				// no second callback after onCreate.
				modelosQRCodeObservado.addObserver(this);
			}catch (Exception e){
				e.printStackTrace();
			}
	}

	/**
	 * Returns the intent extra as text via toString, or an empty string when there are no extras
	 * or the key is missing. Callers therefore compare with "" rather than null.
	 */
	private String request(String key){
		if(getIntent().getExtras() != null && getIntent().getExtras().get(key) !=null){
			return getIntent().getExtras().get(key).toString();
		}
		else return "";
	}

	private void novaAtividadePorQRCode(){
		startActivity(new Intent(ChamadoList.this, ScannedBarcodeActivity.class));
	}

	/**
	 * Requests the whole permission set only when phone-state access is missing and no rationale
	 * is due, then handles battery optimisation.
	 */
	public void verificarPermissoes() {
		if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) !=
				PackageManager.PERMISSION_GRANTED) &&
				(!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE))) {

			requestPermissions(new String[]{
					android.Manifest.permission.CAMERA,
					android.Manifest.permission.READ_PHONE_STATE,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					android.Manifest.permission.ACCESS_FINE_LOCATION,
					android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
					android.Manifest.permission.ACCESS_COARSE_LOCATION},
					MY_PERMISSIONS_READ_PHONE_STATE);
		}

		Intent intent = new Intent();
		String packageName  = getPackageName();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// When the app is already exempt, the intent gets the settings action but is not started.
		// Otherwise the system exemption request for this package is launched every time this
		// runs.
		if (pm.isIgnoringBatteryOptimizations(packageName))
			intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
		else {
			intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + packageName));
			startActivity(intent);
		}

	}

	/**
	 * Loads the calls with their assets into chamados, builds the adapter rows and updates the app
	 * badge. Calls limited to their deadline are dropped by the date test below. On error the
	 * message is logged and the rows gathered so far are returned.
	 */
	private List<String> getChamados(){
        List<String> values = new ArrayList<>();

        try{
			SQLiteManage manage = new SQLiteManage(this);
			manage.open();
			chamados = manage.consultarChamadosComAtivos();
			manage.close();

			if(chamados.size() == 0){
				imgListaVazia.setVisibility(View.VISIBLE);
			}

			int cont = 0;
        	for (int i = 0; i < chamados.size(); i++) {
				Boolean exibir = true;
				// Only calls with a non-zero show-only-within-deadline flag and a non-empty
				// deadline are tested; all others are listed.
				if (chamados.get(i).getMostrarSomenteNoPrazo() != null && chamados.get(i).getMostrarSomenteNoPrazo() != 0 && !chamados.get(i).getPrazo().equals("")) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmm");
					// Only the first eight characters of the deadline are used, as yyyyMMdd,
					// padded with 0000 so the time is midnight of that day. A shorter deadline
					// throws, which ends the loop in the catch without setting the badge.
					Date prazo = dateFormat.parse(chamados.get(i).getPrazo().substring(0, 8) + "0000");
					Long diferenca = Util.diferençaEmMinutos(new Date(), prazo);
					// Counts the hidden calls, so the badge below equals the calls listed.
					if (diferenca > 0L) {
						exibir = false;
						cont++;
					}
				}
				if (exibir) {
					values.add(ChamadoListAdapter.getLinha(chamados.get(i)));
				}
        	}

			ArenaService service = new ArenaService(getApplicationContext());
			service.setBadge(getApplicationContext(), chamados.size() - cont);
		}catch (Exception e){
			Log.i("mmm: ", e.getLocalizedMessage());
		}
		return values;
	}

	private ArrayList<ChamadoMovelV3> consultarChamados() {
		try{
			SQLiteManage manage = new SQLiteManage(this);
			manage.open();
			chamados = manage.consultarChamados();
			manage.close();

			ArenaService service = new ArenaService(getApplicationContext());
			service.setBadge(getApplicationContext(), chamados.size());
			return chamados;
		}catch (Exception e){
			Log.i("consultarChamados: ", e.getLocalizedMessage());
			return null;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume(){
		super.onResume();
		try{
            // Rebuilds the list from the database each time the screen returns, so changes made
            // elsewhere show up. It also starts the background service when none is found running.
            List<String> values = getChamados();
            // The same list is passed twice; the adapter's filter is driven by the search box set
            // up in onCreateOptionsMenu.
            adapter = new ChamadoListAdapter(this, values, values);
            lista = findViewById(R.id.list);
            lista.setAdapter(adapter);
            lista.setOnItemClickListener(onItemClickListener);

            if(isServicoRodando() == false){
                startService(new Intent(getApplicationContext(), BackgroundService.class));
            }
        }catch (Exception e){
            Log.i("onResume: ", e.getLocalizedMessage());
        }
	}

	/**
	 * Recovers the local id from the tapped row's text, opens the editor for it and finishes this
	 * screen.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
			String conteudo = adapter.getItemAtPosition(position).toString();
			Intent _intent = new Intent(ChamadoList.this, ChamadoEdit.class);
			ChamadoMovelV3 chamado = getChamado(conteudo);
			_intent.putExtra("id", chamado.getId());
			startActivity(_intent);
			finish();
		}
	};

	/**
	 * Parses a row built by ChamadoListAdapter.getLinha back into a call. It needs at least ten
	 * "##-##"-separated fields in this order, with numeric fields 0 and 9. Fewer fields throw
	 * ArrayIndexOutOfBoundsException, which is not caught here. The click handler uses only the
	 * id.
	 */
	private ChamadoMovelV3 getChamado(String conteudo){
		ChamadoMovelV3 chamado = new ChamadoMovelV3();
		String splitChamado[] = conteudo.split("##-##");
		chamado.setId(Integer.parseInt(splitChamado[0]));
		chamado.setIdChamado(splitChamado[1]);
		chamado.setSiglaContrato(splitChamado[2]);
		chamado.setSituacao(splitChamado[3]);
		chamado.setDataAgendamento(splitChamado[4]);
		chamado.setPrazo(splitChamado[5]);
		chamado.setNomeTipoAtividade(splitChamado[6]);
		chamado.setNomeTipoChamado(splitChamado[7]);
		chamado.setEstacao(splitChamado[8]);
		chamado.setEmergencial(Integer.parseInt(splitChamado[9]));

		return chamado;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		try{
			// Wires the search box to the adapter filter on each keystroke. It also adds session
			// entries: the user name, the code, a Sincronizar entry with id 0 and the version
			// label.
			getMenuInflater().inflate(R.menu.main, menu);

			final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					searchView.clearFocus();
					// Returning false leaves the default search behaviour in place.
					return false;
				}
				@Override
				public boolean onQueryTextChange(String newText) {
					adapter.getFilter().filter(newText);
					return false;
				}
			});

			SharedPreferences preferences = getSharedPreferences("sessao", MODE_PRIVATE);
			String id = preferences.getString("idUsuario", "");
			String cod = preferences.getString("patrimonio", "");

			// Both session entries get item id 2, which is the same value as SINCRONIZARLPU in
			// onOptionsItemSelected.
			SubMenu userName = menu.addSubMenu(2, 2, 0, preferences.getString("username", ""));
			SubMenu userCod = menu.addSubMenu(2, 2, 0, "Código " + cod);
			// Item id 0 is handled by case 0 in onOptionsItemSelected, which starts a sync.
			SubMenu userSinc = menu.addSubMenu(0, 0, 0, "Sincronizar").setIcon(R.drawable.sincronizar);
			SubMenu userVersion = menu.addSubMenu(1, 1, 0, "Versão 5.2.4");
		
		}catch(Exception e){

			trace("Erro : " + e.getMessage());
		}
		return super.onCreateOptionsMenu(menu);
 	}

 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		// Both sync cases show the progress bar and send the changed data through the sync
 		// observable; update then hides the bar and relaunches the screen. Every item id returns
 		// true, including ids with no case.
 		switch (item.getItemId()) {
		case SINCRONIZARLPU:
			sincronizando.setVisibility(View.VISIBLE);
			sincronizarObservado.enviar(getApplicationContext(), idUsuario, latitude, longitude, chave, "alterado");
			sincronizarObservado.addObserver(this);
			trace("Sincronizando LPU.");

			break;
		case 0:
			sincronizando.setVisibility(View.VISIBLE);
			sincronizarObservado.enviar(getApplicationContext(), idUsuario, latitude, longitude, chave, "alterado");
			sincronizarObservado.addObserver(this);
			trace("Sincronizando.");
			break;
		case NOVA_ATIVIDADE:
			novaAtividade();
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
		case ARQ_SALVAR:
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
			try {
				trace("TrueTimeRx.now(): " + TrueTimeRx.now());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
        return true;
 	}

	private void trace(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		voltar();
	}

	/**
	 * Relaunches this activity and finishes the current instance, so onCreate runs again. The
	 * preferences are reread, the notice dialog and permission checks repeat, and the list is
	 * rebuilt.
	 */
	private void voltar(){
		Intent _intent = new Intent(this, ChamadoList.class);
		startActivity(_intent);
		finish();
	}

	private boolean isServicoRodando() {
		try{
			// Finds the service by its fully qualified class name among running services; on
			// recent Android versions getRunningServices lists only this app's own services. Any
			// failure counts as not running, so onResume then calls startService.
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if ("br.com.fenrator.arenago.servico.BackgroundService".equals(service.service.getClassName())) {
					return true;
				}
			}
		}catch (Exception e){
			Log.i("isServicoRodando: ", e.getLocalizedMessage());
		}
		return false;
	}

	public void novaAtividade(){
		// Builds the new-activity dialog: one radio button per allowed opening model, a note field
		// labelled Local and a deadline field. Without a station or asset, all openable models are
		// listed. Otherwise only models whose contract and model pair appears in the
		// modelosContratoEstacao preference are listed. It also starts a location read, so
		// latitude may be filled by the time Abrir is pressed.
		try{
			ArenaService service = new ArenaService(getApplicationContext());
			service.callConnection(this);
			// Reset so Abrir cannot reuse a model chosen in an earlier dialog.
			idAtividadeModelo = 0;

			getDeviceLocation();

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Nova Atividade");
			View promptsView = LayoutInflater.from(this).inflate(R.layout.alert_scroll, null);

			SQLiteManage manage = new SQLiteManage(this);
			manage.open();

			List<String[]> itens = new ArrayList<>();
			if(idEstacao.equals("") && idAtivo.equals("")) itens = manage.consultarModeloAbertura(false,true);
			else{
				itens = manage.consultarModeloAbertura(true,false);
				SharedPreferences preferences = getSharedPreferences("sessao", MODE_PRIVATE);
				String modelosContratoEstacao = preferences.getString("modelosContratoEstacao","");
				List<String[]> modelosEstacao = new ArrayList<>();
				if(modelosContratoEstacao.isEmpty()){
					trace("Nenhum modelo de atividade habilitado para este local.");
					manage.close();
					return;
				}
				// The preference holds contract,model pairs separated by pipes. For example,
				// "12,34|12,35" keeps rows whose column 8 is 12 and column 9 is 34 or 35. A first
				// pair starting with ERRO carries, in its second part, a message that is shown
				// instead.
				String[] modelos = modelosContratoEstacao.split("\\|");
				String[] contAtiv = modelos[0].split(",");
				if(contAtiv[0].equals("ERRO")){
					trace(contAtiv[1]);
					manage.close();
					return;
				}
				for(int i = 0; i < itens.size(); i++){
					String contrato = itens.get(i)[8];
					String modelo = itens.get(i)[9];
					for (int m = 0; m < modelos.length; m++){
						String[] tipoModelos = modelos[m].split(",");
						if(contrato.equals(tipoModelos[0]) && modelo.equals(tipoModelos[1])){
							modelosEstacao.add(itens.get(i));
						}
					}
				}

				itens = modelosEstacao;

				if(itens.size() == 0){
					trace("Nenhum modelo de atividade habilitado para este local.");
					manage.close();
					return;
				}
			}
			manage.close();

			RadioButton[] views = new RadioButton[itens.size()];
			RadioGroup linear = promptsView.findViewById(R.id.radioAtividade);
			linear.setOrientation(LinearLayout.VERTICAL);

			final EditText  obs = new EditText(this);
			obs.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
			obs.setWidth(500);

			final TextView lblPrazo = new TextView(this);
			lblPrazo.setText("Prazo:");

			final EditText  prazo = new EditText(this);
			prazo.setInputType(InputType.TYPE_CLASS_DATETIME);
			prazo.setWidth(300);
			DateInputMask entrada = new DateInputMask(prazo);

			final TextView lblLocal = new TextView(this);
			lblLocal.setText("Local:");

			linear.addView(lblLocal);
			linear.addView(obs);
			linear.addView(lblPrazo);
			linear.addView(prazo);

			for (int i = 0; i < itens.size(); i++) {
				views[i] = new RadioButton(this);
				views[i].setText(itens.get(i)[5] + " - " + itens.get(i)[3]);
				// The model id from column 0 becomes the radio button id. checkedId in the
				// listener is therefore the model id later passed to localizarModeloAbertura, and
				// 0 means nothing is chosen.
				views[i].setId(Integer.parseInt(itens.get(i)[0]));
				// Column 4 equal to "1" marks an emergency model and selects its icon.
				if(itens.get(i)[4].equals("1")) views[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.emergencia, 0, 0, 0);
				else views[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.preventiva, 0, 0, 0);
				linear.addView(views[i]);
			}
			linear.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton radioButton = group.findViewById(checkedId);
					String text = radioButton.getText().toString();
					idAtividadeModelo = checkedId;
				}
			});

			alertDialogBuilder.setView(promptsView);
			alertDialogBuilder.setPositiveButton("Abrir",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Both a model and a non-empty note are required; the deadline may
							// stay empty.
							if(idAtividadeModelo != 0 && !obs.getText().toString().equals("")){
								abrirNovaAtividade(obs.getText().toString(), prazo.getText().toString());
								dialog.cancel();
							}else{
								trace("Seleciona a atividade e informe a observação");
							}
						}
					});

			alertDialogBuilder.setNegativeButton("Cancelar",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		}catch (Exception e){
			Log.i("novaAtividade: ", e.getLocalizedMessage());
		}
	}

	//Variavel global da id da atividade selecionada pela OS atual
	long idAtividadeModelo = 0;

	//Verifica se existe atividade aberta do mesmo modelo da selecionada.
	private long existeAtividadeAberta(String[] atividade){

		// Returns the local id of the first listed call whose call type and activity type match
		// the model's columns 7 and 6, and which is at the same station or has idAtivo as its
		// first asset. Returns 0 when none matches. Errors, for example chamados still being null,
		// are logged and also give 0.
		long idChamado = 0;
		try{
			for (int i = 0; i < chamados.size(); i++){
				if(!idEstacao.equals("") && chamados.get(i).getIdEstacao() != null && chamados.get(i).getIdEstacao() == Long.parseLong(idEstacao) &&
						chamados.get(i).getIdTipoChamado() == Integer.parseInt(atividade[7]) &&
						chamados.get(i).getIdTipoAtividade() == Integer.parseInt(atividade[6])){
						idChamado = chamados.get(i).getId();
						break;
				}
				if(!idAtivo.equals("") && chamados.get(i).getAtivosChamado() != null &&
						Long.parseLong(chamados.get(i).getAtivosChamado().get(0)[0]) == Long.parseLong(idAtivo) &&
						chamados.get(i).getIdTipoChamado() == Integer.parseInt(atividade[7]) &&
						chamados.get(i).getIdTipoAtividade() == Integer.parseInt(atividade[6])){
					idChamado = chamados.get(i).getId();
					break;
				}
			}
		}catch (Exception e){
			Log.i("mmm: existeAtividadeAberta: ", e.getLocalizedMessage());
		}
		return idChamado;
	}

	public void editarChamado(long id){
        // Opens the editor for a local call id and finishes this screen.
        Intent _intent = new Intent(this, ChamadoEdit.class);
        _intent.putExtra("id", id);
        startActivity(_intent);
        finish();
    }

	//Cria a nova atividade escolhida pela OS em aberto
	private void abrirNovaAtividade(String obs, String prazo){
		try{
			// Looks up the chosen model first, so an open call of the same type at the same
			// station or asset is opened instead of a new one being created.
			SQLiteManage manage = new SQLiteManage(this);
			manage.open();
			String[] modelo = manage.localizarModeloAbertura(idAtividadeModelo);
			manage.close();

			long idChamadoLocal = existeAtividadeAberta(modelo);

			if(idChamadoLocal != 0){
				trace("Você já possui uma atividade aberta.");
				this.editarChamado(idChamadoLocal);
				return;
			}

			// Without coordinates, it only starts a location read and asks the user to retry. The
			// read completes asynchronously, so this call never waits for it.
			if(latitude.equals("")){
				getDeviceLocation();
				trace("Não foi possivel pegar a localização, confira as permissão do aplicativo e tente novamente");
				return;
			}

			manage.open();
			modelo = manage.localizarModeloAbertura(idAtividadeModelo);
			manage.close();

			//Consulta a ultima id da tabela chamados
			manage.open();
			// The new local id is the last id in the chamados table plus one. For example, a last
			// id of 41 gives 42 and the label #42, all assigned before salvarChamadoLocal returns
			// the stored id.
			long id = manage.consultarUltimoId("chamados");
			manage.close();
			id = id + 1;

			ChamadoMovelV3 chamado = new ChamadoMovelV3();
			chamado.setIdChamado("#" + id);
			chamado.setIdChamadoLocal(id);
			chamado.setIdContrato(Long.parseLong(modelo[5]));
			chamado.setNomeContrato(modelo[1]);
			chamado.setIdModeloChamado(modelo[4]);
			chamado.setIdTipoAtividade(Integer.parseInt(modelo[6]));
			chamado.setIdTipoChamado(Integer.parseInt(modelo[7]));
			chamado.setEstacao("");
			chamado.setEndereco(latitude + ", " + longitude);
			chamado.setLatitudeAtendimento("" + latitude);
			chamado.setLongitudeAtendimento("" + longitude);
			chamado.setLatitudeEstacao(latitude);
			chamado.setLongitudeEstacao(longitude);
			chamado.setNomeTipoAtividade(modelo[3]);
			chamado.setNomeTipoChamado(modelo[2]);
			chamado.setSituacao("Aberto");
			chamado.setEmergencial(Integer.parseInt(modelo[11]));
			// The note typed in the dialog is stored in the station field, replacing the empty
			// value set above.
			chamado.setEstacao(obs);
			if(!idEstacao.equals("")) chamado.setIdEstacao(Long.parseLong(idEstacao));
			chamado.setLido(1);
			chamado.setLidoSincronizado(1);
			chamado.setSiglaContrato(modelo[14]);
			// A non-empty deadline is reformatted by Util before it is stored; an empty one leaves
			// the deadline unset.
			if(!prazo.equals("")) chamado.setPrazo(Util.getDataFormatadayyyyMMdd(prazo));

			manage.open();
			idChamadoLocal = manage.salvarChamadoLocal(chamado);
			manage.close();


			// When an asset is in context, the new call is linked to it through a single asset
			// row.
			if(!idAtivo.equals("")){
				List<String[]> ativos = new ArrayList<>();
				ativos.add(new String[]{idAtivo,""});
				manage.open();
				manage.salvarAtivosChamado(ativos,String.valueOf(idChamadoLocal),"");
				manage.close();
			}

			//Se o chamado foi salvo, envia-o e abre a edicao
			if(idChamadoLocal > 0){
				// The upload is started with coordinates of "0.0" before the editor opens for the
				// saved local id.
				EnviarChamadoLocal enviarChamado = new EnviarChamadoLocal(idUsuario,chave, "0.0", "0.0", getApplicationContext());
				enviarChamado.start();
			}
			if(idChamadoLocal > 0) editarChamado(idChamadoLocal);

		}catch (Exception e){
			Log.i("abrirNovaAtividade: ", e.getLocalizedMessage());
		}
	}

	private void getLocationPermission() {
		/*
		 * Request location permission, so that we can get the location of the
		 * device.
		 */
		if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			locationPermissionGranted = true;
		} else {
			// After a request the flag stays false; only a later call that finds the grant in
			// place sets it.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
		}
	}

	private void getDeviceLocation() {
		/*
		 * Get the most recent location of the device, which may be null in rare
		 * cases when a location is not available.
		 */
		try {

			// On the first call without permission, only the request is made and no location is
			// read.
			getLocationPermission();

			if (locationPermissionGranted) {
				Task<Location> locationResult = fusedLocationProviderClient.getLastLocation();
				locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
					@Override
					public void onComplete(@NonNull Task<Location> task) {
						if (task.isSuccessful()) {
							try{
								lastKnownLocation = task.getResult();
								// A null last location leaves the previous coordinates in place,
								// which may be the ones from the session preferences; new values
								// are not written back to the preferences.
								if (lastKnownLocation != null) {
									latitude = String.valueOf(lastKnownLocation.getLatitude());
									longitude = String.valueOf(lastKnownLocation.getLongitude());
								}
							}catch (Exception e){
								Log.e("Exception: %s", e.getMessage(), e);
							}
						} else {
							Log.d("aaa", "Current location is null. Using defaults.");
							Log.e("aaa", "Exception: %s", task.getException());
						}
					}
				});
			}
		} catch(SecurityException e)  {
			Log.e("Exception: %s", e.getMessage(), e);
			trace("Verifique se a localização esta habilitada no dispositivo.");
		}
	}

	@Override
	public void update(Observable observable, Object o) {
		// New-call and sync notifications relaunch the screen through voltar so the list reloads.
		// A QR-model result opens the new-activity dialog, which filters by idEstacao or idAtivo
		// when either is set.
		if(observable instanceof ChamadoNovoObservado){
			voltar();
		}
		else if (observable instanceof SincronizarObservado){
			sincronizando.setVisibility(View.INVISIBLE);
			voltar();
		}else if (observable instanceof ModelosQRCodeObservado){
			sincronizando.setVisibility(View.INVISIBLE);
			novaAtividade();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches from the new-call, sync and QR model singletons, which would otherwise keep
		// calling this instance.
		chamadoNovoObservado.deleteObserver(this);
		sincronizarObservado.deleteObserver(this);
		modelosQRCodeObservado.deleteObserver(this);
	}

}

/*
 * Shows one button per area for the "before" photos of a ticket; a tap opens CameraActivity with
 * that area's code and closes this screen. carregarLayout reads the before photos already saved
 * for the ticket and hides the buttons that do not apply to the activity kind. It marks each area
 * that already has a photo. When the saved count reaches the number required for that kind, it
 * records completion with the stored position and returns to ChamadoEdit.
 */
package br.com.fenrator.arenago.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;
import br.com.fenrator.arenago.domain.FotoMovel;

import java.util.ArrayList;

public class ChamadoFotoAntes extends Activity implements OnClickListener{
	
	Button btnPortaoAntes, btnPatioAntes, btnCalhaAntes, btnSalaAntes, btnBanheiroAntes, buybutton, btnVoltar;
	LinearLayout layout;
	/**
	 * Static, so every instance shares these values and each onCreate overwrites them.
	 */
	private static String idChamado = "";
	private String id = "";
	private String atividade = "";
	String fotoAntes = "";
	private static int codigoTipoAtividade;
	private static String acao = "";
	private static String nomeFoto = "";
	ArrayList<FotoMovel> fotos = new ArrayList<FotoMovel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chamado_foto_antes);

		this.id = getIntent().getExtras().get("id").toString();
		// codigoTipoAtividade must parse as an integer or NumberFormatException is thrown.
		codigoTipoAtividade = Integer.parseInt(getIntent().getExtras().get("codigoTipoAtividade").toString());
		idChamado = getIntent().getExtras().get("idChamado").toString();
		fotoAntes = getIntent().getExtras().get("fotoAntes").toString();
		atividade = getIntent().getExtras().get("atividade").toString();

		btnVoltar = findViewById(R.id.btn_voltar_chamado_antes);
		btnPortaoAntes = findViewById(R.id.btn_portao_antes);
		btnPatioAntes = findViewById(R.id.btn_patio_antes);
		btnCalhaAntes = findViewById(R.id.btn_calha_antes);
		btnSalaAntes = findViewById(R.id.btn_equipamentos_antes);
		btnBanheiroAntes = findViewById(R.id.btn_banheiro_antes);
		
		btnPortaoAntes.setOnClickListener(this);
		btnPatioAntes.setOnClickListener(this);
		btnCalhaAntes.setOnClickListener(this);
		btnSalaAntes.setOnClickListener(this);
		btnBanheiroAntes.setOnClickListener(this);
		btnVoltar.setOnClickListener(this);
		
		// With an empty ticket id all buttons stay visible and no completion check runs.
		if (!idChamado.equals("")) {

			carregarLayout();

		}

	}
	


	public void onClick(View v) {

		if (v.getId() == R.id.btn_voltar_chamado_antes) {
			
			voltar();
			
		} else {

			final Intent it = new Intent(ChamadoFotoAntes.this, CameraActivity.class);
			it.putExtra("id", id);
			it.putExtra("idChamado", idChamado);
			it.putExtra("codigoTipoAtividade", codigoTipoAtividade);
			// antes "1" marks a before photo, matching the "1" filter in carregarLayout; seq is
			// always "1" on this screen.
			it.putExtra("antes", "1");
			it.putExtra("seq", "1");
			it.putExtra("atividade", atividade);
			it.putExtra("fotoAntes", fotoAntes);

			// Each acao code equals the tipoFoto that carregarLayout checks for the same button:
			// patio 1, equipamentos 2, banheiro 3, portao 4, calha 5.
			switch (v.getId()) {
			
				case R.id.btn_portao_antes:
					it.putExtra("acao", "4");
					it.putExtra("nomeBotao", btnPortaoAntes.getText());
					startActivity(it);
					finish();
					break;
	
				case R.id.btn_calha_antes:
					it.putExtra("acao", "5");
					it.putExtra("nomeBotao", btnCalhaAntes.getText());
					startActivity(it);
					finish();
					break;
					
				case R.id.btn_patio_antes:
					it.putExtra("acao", "1");
					it.putExtra("nomeBotao", btnPatioAntes.getText());
					startActivity(it);
					finish();
					break;
					
				case R.id.btn_equipamentos_antes:	
					it.putExtra("acao", "2");
					it.putExtra("nomeBotao", btnSalaAntes.getText());
					startActivity(it);
					finish();
					break;
					
				case R.id.btn_banheiro_antes:	
					it.putExtra("acao", "3");
					it.putExtra("nomeBotao", btnBanheiroAntes.getText());
					startActivity(it);
					finish();
					break;

			}

		}

	}
	
	private void voltar() {
		
		final Intent it = new Intent(ChamadoFotoAntes.this, ChamadoEdit.class);

		it.putExtra("id", this.id);

		startActivity(it);
		finish();		
		
	}
	
	public void carregarLayout() {

		// A missing position is passed on as empty strings.
		SharedPreferences sistemaPreferences = getSharedPreferences("sessao", MODE_PRIVATE);
		// A missing position is stored as empty strings.
		String latitude = sistemaPreferences.getString("latitude", "");
		String longitude = sistemaPreferences.getString("longitude", "");
		
		SQLiteManage db = new SQLiteManage(ChamadoFotoAntes.this);

		db.open();
		fotos = db.listarFotos(idChamado, "1");
		db.close();
		
		// Corretiva is tested before codigoTipoAtividade, so it wins whatever the type; only the
		// portao button, relabelled, remains, and one photo completes the set.
		if (atividade.equals("Corretiva")) {
			
			btnPortaoAntes.setText("Foto 1");

			btnCalhaAntes.setVisibility(View.GONE);
			btnSalaAntes.setVisibility(View.GONE);
			btnPatioAntes.setVisibility(View.GONE);
			btnBanheiroAntes.setVisibility(View.GONE);
			
			// The count must equal the required total exactly for completion to be recorded.
			if (fotos.size() == 1) { 
				
				db = new SQLiteManage(ChamadoFotoAntes.this);
				db.open();
				// The record id must parse as a long; after recording, voltar and return skip the
				// button marking below.
				db.atualizarFotoAntes(Long.parseLong(this.id), "antes", latitude, longitude);
				db.close();
				voltar();
				return;
				
			}
			
		} else if (codigoTipoAtividade == 1) {
		
			btnBanheiroAntes.setVisibility(View.GONE);

			if (fotos.size() == 4) { 
				
				db = new SQLiteManage(ChamadoFotoAntes.this);
				db.open();
				db.atualizarFotoAntes(Long.parseLong(this.id), "antes", latitude, longitude);
				db.close();
				voltar();
				return;
				
			}
			
		} else if (codigoTipoAtividade == 2) { 
			
			btnCalhaAntes.setVisibility(View.GONE);
			btnPortaoAntes.setVisibility(View.GONE);

			if (fotos.size() == 3) { 
				
				db = new SQLiteManage(ChamadoFotoAntes.this);
				db.open();
				db.atualizarFotoAntes(Long.parseLong(this.id), "antes", latitude, longitude);
				db.close();
				voltar();
				return;
				
			}
			
		} else if (codigoTipoAtividade == 3) {
			
			if (fotos.size() == 5) { 
				
				db = new SQLiteManage(ChamadoFotoAntes.this);
				db.open();
				db.atualizarFotoAntes(Long.parseLong(this.id), "antes", latitude, longitude);
				db.close();
				voltar();
				return;
				
			}
			
		}
		
		// Listeners were set in onCreate before this runs; setOnClickListener makes a view
		// clickable again, so this order keeps setClickable(false) in force. A photo for a hidden
		// area only marks a button the user cannot see.
		for (int i = 0; i < fotos.size(); i++) {

			if (fotos.get(i).getTipoFoto() == 1) {
				btnPatioAntes.setClickable(false);
				btnPatioAntes.setTextColor(Color.GRAY);
				btnPatioAntes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}
			if (fotos.get(i).getTipoFoto() == 2) {
				btnSalaAntes.setClickable(false);
				btnSalaAntes.setTextColor(Color.GRAY);
				btnSalaAntes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}
			if (fotos.get(i).getTipoFoto() == 3) {
				btnBanheiroAntes.setClickable(false);
				btnBanheiroAntes.setTextColor(Color.GRAY);
				btnBanheiroAntes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}
			if (fotos.get(i).getTipoFoto() == 4) {
				btnPortaoAntes.setClickable(false);
				btnPortaoAntes.setTextColor(Color.GRAY);
				btnPortaoAntes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}
			if (fotos.get(i).getTipoFoto() == 5) {
				btnCalhaAntes.setClickable(false);
				btnCalhaAntes.setTextColor(Color.GRAY);
				btnCalhaAntes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}
			
		}

	}
	
}

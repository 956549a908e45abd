/*
 * Shows one button per area for the "after" photos of a ticket, including two patio slots and an
 * extinguisher; a tap opens CameraActivity with the area code and a sequence number, then closes
 * this screen. carregarLayout reads the after photos already saved, hides buttons that do not
 * apply to the activity kind and marks areas already photographed. When the saved count reaches
 * the total for that kind, it records completion with the stored position and opens ChamadoList.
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

public class ChamadoFotoDepois extends Activity implements OnClickListener{
	
	Button btnPortaoDepois, btnPatioDepois, btnPatioDepois2, btnCalhaDepois, btnSalaDepois, btnBanheiroDepois, buybutton, btnVoltar, btnExtintorDepois;
	LinearLayout layout;
	/**
	 * Static, so every instance shares these values and each onCreate overwrites them.
	 */
	private static String idChamado = "";
	private String id = "";
	private String atividade = "";
	private static int codigoTipoAtividade;
	private static String acao = "";
	private static String nomeFoto = "";
	ArrayList<FotoMovel> fotos = new ArrayList<FotoMovel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chamado_foto_depois);

		this.id = getIntent().getExtras().get("id").toString();
		// Every extra must be present, and codigoTipoAtividade must parse as an integer.
		codigoTipoAtividade = Integer.parseInt(getIntent().getExtras().get("codigoTipoAtividade").toString());
		idChamado = getIntent().getExtras().get("idChamado").toString();
		atividade = getIntent().getExtras().get("atividade").toString();

		btnVoltar = findViewById(R.id.btn_voltar_chamado_depois);
		btnPortaoDepois = findViewById(R.id.btn_portao_depois);
		btnPatioDepois = findViewById(R.id.btn_patio_depois);
		btnPatioDepois2 = findViewById(R.id.btn_patio_depois_2);
		btnCalhaDepois = findViewById(R.id.btn_calha_depois);
		btnSalaDepois = findViewById(R.id.btn_equipamentos_depois);
		btnBanheiroDepois = findViewById(R.id.btn_banheiro_depois);
		btnExtintorDepois = findViewById(R.id.btn_extintor_depois);

		btnPortaoDepois.setOnClickListener(this);
		btnPatioDepois.setOnClickListener(this);
		btnPatioDepois2.setOnClickListener(this);
		btnCalhaDepois.setOnClickListener(this);
		btnSalaDepois.setOnClickListener(this);
		btnBanheiroDepois.setOnClickListener(this);
		btnExtintorDepois.setOnClickListener(this);
		btnVoltar.setOnClickListener(this);

		// With an empty ticket id all seven photo buttons stay visible and no completion check
		// runs.
		if (!idChamado.equals("")) {

			carregarLayout();

		}

	}
	

	public void onClick(View v) {

		if (v.getId() == R.id.btn_voltar_chamado_depois) {
			
			voltar();
			
		} else {

			final Intent it = new Intent(ChamadoFotoDepois.this, CameraActivity.class);
			it.putExtra("id", id);
			it.putExtra("idChamado", idChamado);
			it.putExtra("codigoTipoAtividade", codigoTipoAtividade);
			// antes "0" marks an after photo, matching the "0" filter in carregarLayout.
			it.putExtra("antes", "0");
			it.putExtra("atividade", atividade);

			// acao codes match the tipoFoto values checked below, with extintor as 6. Both patio
			// buttons send 1 and are told apart only by seq, "1" or "2".
			switch (v.getId()) {
			
				case R.id.btn_portao_depois:
					it.putExtra("acao", "4");
					it.putExtra("nomeBotao", btnPortaoDepois.getText());
					it.putExtra("seq", "1");
					startActivity(it);
					finish();
					break;

				case R.id.btn_patio_depois:
					it.putExtra("acao", "1");
					it.putExtra("nomeBotao", btnPatioDepois.getText());
					it.putExtra("seq", "1");
					startActivity(it);
					finish();
					break;
					
				case R.id.btn_patio_depois_2:
					it.putExtra("acao", "1");
					it.putExtra("nomeBotao", btnPatioDepois2.getText());
					it.putExtra("seq", "2");
					startActivity(it);
					finish();
					break;

				case R.id.btn_calha_depois:
					it.putExtra("acao", "5");
					it.putExtra("nomeBotao", btnCalhaDepois.getText());
					it.putExtra("seq", "1");
					startActivity(it);
					finish();
					break;
					
				case R.id.btn_equipamentos_depois:
					it.putExtra("acao", "2");
					it.putExtra("nomeBotao", btnSalaDepois.getText());
					it.putExtra("seq", "1");
					startActivity(it);
					finish();
					break;
					
				case R.id.btn_banheiro_depois:	
					it.putExtra("acao", "3");
					it.putExtra("nomeBotao", btnBanheiroDepois.getText());
					it.putExtra("seq", "1");
					startActivity(it);
					finish();
					break;
					
				case R.id.btn_extintor_depois:	
					it.putExtra("acao", "6");
					it.putExtra("nomeBotao", btnExtintorDepois.getText());
					it.putExtra("seq", "1");
					startActivity(it);
					finish();
					break;
					
			}

		}

	}
	
	private void voltar() {
		
		final Intent it = new Intent(ChamadoFotoDepois.this, ChamadoEdit.class);

		// Reads id again from the launching intent, the same value stored in the id field.
		it.putExtra("id", getIntent().getExtras().get("id").toString());

		startActivity(it);
		finish();		
		
	}
	
	public void carregarLayout() {
		
		SharedPreferences sistemaPreferences = getSharedPreferences("sessao", MODE_PRIVATE);
		String latitude = sistemaPreferences.getString("latitude", "");
		String longitude = sistemaPreferences.getString("longitude", "");

		SQLiteManage db = new SQLiteManage(ChamadoFotoDepois.this);

		db.open();
		fotos = db.listarFotos(idChamado, "0");
		db.close();
		
		// Corretiva wins over codigoTipoAtividade; only equipamentos ("Foto 1") and portao ("Foto
		// 2") stay, so two photos complete it.
		if (atividade.equals("Corretiva")) {
			
			btnPortaoDepois.setText("Foto 2");
			btnSalaDepois.setText("Foto 1");
			
			btnExtintorDepois.setVisibility(View.GONE);
			btnCalhaDepois.setVisibility(View.GONE);
			btnPatioDepois.setVisibility(View.GONE);
			btnPatioDepois2.setVisibility(View.GONE);
			btnBanheiroDepois.setVisibility(View.GONE);
			
			// Completion needs the count to equal the total exactly. It then opens ChamadoList,
			// and return skips the button marking; this screen is not finished at this point.
			if (fotos.size() == 2) { 
				
				db = new SQLiteManage(ChamadoFotoDepois.this);
				db.open();
				db.atualizarFotoDepois(Long.parseLong(this.id), "depois", latitude, longitude);
				db.close();
				startActivity(new Intent(ChamadoFotoDepois.this, ChamadoList.class));
				return;
					
			}
			
		} else if (codigoTipoAtividade == 1) {
		
			btnBanheiroDepois.setVisibility(View.GONE);
			
			if (fotos.size() == 6) { 
				
				db = new SQLiteManage(ChamadoFotoDepois.this);
				db.open();
				db.atualizarFotoDepois(Long.parseLong(this.id), "depois", latitude, longitude);
				db.close();
				startActivity(new Intent(ChamadoFotoDepois.this, ChamadoList.class));
				return;
					
			}
			
		} else if (codigoTipoAtividade == 2) { 
			
			btnCalhaDepois.setVisibility(View.GONE);
			btnPortaoDepois.setVisibility(View.GONE);
			btnExtintorDepois.setVisibility(View.GONE);
			
			if (fotos.size() == 4) { 
				
				db = new SQLiteManage(ChamadoFotoDepois.this);
				db.open();
				db.atualizarFotoDepois(Long.parseLong(this.id), "depois", latitude, longitude);
				db.close();
				startActivity(new Intent(ChamadoFotoDepois.this, ChamadoList.class));
				return;
					
			}
			
		} else if (codigoTipoAtividade == 3) {
			
			if (fotos.size() == 7) { 
				
				db = new SQLiteManage(ChamadoFotoDepois.this);
				db.open();
				db.atualizarFotoDepois(Long.parseLong(this.id), "depois", latitude, longitude);
				db.close();
				startActivity(new Intent(ChamadoFotoDepois.this, ChamadoList.class));
				return;
					
			}
			
		}
		
		// Listeners were set in onCreate first; setOnClickListener re-enables clicking, so that
		// order keeps setClickable(false) in force.
		for (int i = 0; i < fotos.size(); i++) {

			if (fotos.get(i).getTipoFoto() == 1) {
				// the character before the file extension holds the photo's sequence number
				String nomeFoto = fotos.get(i).getNome();
				// This assumes a four-character extension such as ".jpg": for "abc2.jpg" (length
				// 8), substring(3, 4) gives "2". A name shorter than five characters throws. Any
				// value other than "2" marks the first patio button.
				nomeFoto = nomeFoto.substring((nomeFoto.length() - 5), (nomeFoto.length() - 4));
				if (nomeFoto.equals("2")){
					btnPatioDepois2.setClickable(false);
					btnPatioDepois2.setTextColor(Color.GRAY);
					btnPatioDepois2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
				} else {
					btnPatioDepois.setClickable(false);
					btnPatioDepois.setTextColor(Color.GRAY);
					btnPatioDepois.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
				}

			}
			if (fotos.get(i).getTipoFoto() == 2) {
				btnSalaDepois.setClickable(false);
				btnSalaDepois.setTextColor(Color.GRAY);
				btnSalaDepois.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}
			if (fotos.get(i).getTipoFoto() == 3) {
				btnBanheiroDepois.setClickable(false);
				btnBanheiroDepois.setTextColor(Color.GRAY);
				btnBanheiroDepois.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}
			if (fotos.get(i).getTipoFoto() == 4) {
				btnPortaoDepois.setClickable(false);
				btnPortaoDepois.setTextColor(Color.GRAY);
				btnPortaoDepois.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}
			if (fotos.get(i).getTipoFoto() == 5) {
				btnCalhaDepois.setClickable(false);
				btnCalhaDepois.setTextColor(Color.GRAY);
				btnCalhaDepois.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}
			if (fotos.get(i).getTipoFoto() == 6) {
				btnExtintorDepois.setClickable(false);
				btnExtintorDepois.setTextColor(Color.GRAY);
				btnExtintorDepois.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkverde, 0);
			}

		}

	}
	
}

/*
 * Lists the assets still pending for one ticket and button, read from the local SQLite database,
 * and shows their labels in a plain list. Tapping an asset opens ChamadoInteracao with the ticket
 * context it was given plus that asset's id. If no assets remain, or the user presses back, it
 * opens ChamadoEdit for the record id and finishes.
 */
package br.com.fenrator.arenago.view;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.dao.SQLiteManage;

import java.util.ArrayList;
import java.util.List;

public class ChamadoAtivoList extends ListActivity {

	private String id = "";
	private String idChamado = "";
	private String idBotao = "";
	private String idModelo = "";
	private String titulo = "";
	private String strBotoes = "";
	private String idContrato = "";
	/**
	 * Rows from listarAtivosChamadosRestantes: column 1 is the label shown in the list and used in
	 * the next screen's title, column 2 is sent on as idAtivo. Row order matches adapter order, so
	 * a list position indexes this list.
	 */
	private List<String[]> listaAtivosChamado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every extra must be present, because a missing key makes get return null and toString
		// then throws.
		id = getIntent().getExtras().get("id").toString();
		idChamado = getIntent().getExtras().get("idChamado").toString();
		idBotao = getIntent().getExtras().get("idBotao").toString();
		idModelo = getIntent().getExtras().get("idModelo").toString();
		titulo = getIntent().getExtras().get("tituloBotao").toString().toUpperCase();
		strBotoes = getIntent().getExtras().get("strBotoes").toString().toUpperCase();
		idContrato = getIntent().getExtras().get("idContrato").toString();
		this.setTitle("Ativos do chamado: " + idChamado);

		SQLiteManage db = new SQLiteManage(ChamadoAtivoList.this);
		db.open();
		listaAtivosChamado = db.listarAtivosChamadosRestantes(idChamado, idBotao);
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < listaAtivosChamado.size(); i++) {
			items.add(listaAtivosChamado.get(i)[1].toString());
		}
		db.close();
		
		// With nothing pending the empty list is never shown; return skips creating the adapter
		// after voltar has finished this screen.
		if (items.size() == 0) {
			voltar();
			return;
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		setListAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chamado_ativo_list, menu);
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String selecionado = getListAdapter().getItem(position).toString();

		Intent it = new Intent(ChamadoAtivoList.this, ChamadoInteracao.class);
		it.putExtra("id", this.id);
		it.putExtra("idChamado", this.idChamado);
		it.putExtra("idBotao", this.idBotao);
		// ArrayAdapter reports an item's position as its id, so the long parameter, which hides
		// the id field here, indexes the tapped row; tapping the third row gives id 2 and reads
		// row 2.
		it.putExtra("tituloBotao", "Ativo: " + listaAtivosChamado.get(Integer.parseInt(Long.toString(id)))[1]);
		it.putExtra("acao", "fotoAntes");
		it.putExtra("idModelo", idModelo);
		it.putExtra("strBotoes", strBotoes);
		it.putExtra("idAtivo", listaAtivosChamado.get(Integer.parseInt(Long.toString(id)))[2]);
		it.putExtra("idContrato", idContrato);
		startActivity(it);
	}
	
	@Override
	public void onBackPressed() {
		// super finishes this screen, and voltar then opens ChamadoEdit.
		super.onBackPressed();
		voltar();
	}
	
	/**
	 * Only the record id is passed back; the ticket, button and contract extras are not forwarded.
	 */
	private void voltar() {

		Intent it = new Intent(ChamadoAtivoList.this, ChamadoEdit.class);
		it.putExtra("id", this.id);
		startActivity(it);
		finish();
		
	}
	
}

package br.com.fenrator.arenago.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import java.util.ArrayList;
import java.util.List;

public class SQLiteManage
{
	private final Context nContext;
	private SQLiteDatabase nBaseDados;

	//******************************* tabela tipoMaterialContrato  *********************************		
	public String consultarDataAtualizacaoTipoMaterialContrato() throws SQLException
	{
		String dataAtualiza = null;

		// MAX always yields one row. The value is null when no row has dataAtualizacao.
		Cursor c = nBaseDados.rawQuery("Select MAX(dataAtualizacao) from tipoMaterialContrato", null);

		if(c != null && c.moveToFirst())
			dataAtualiza = c.getString(0);

		c.close();
		return dataAtualiza;
	}

	/**
	 * Returns idTipoMaterial only when no tipoMaterialContrato row had that type before this call
	 * and the row was inserted or updated. It returns 0 when the type was already linked or the
	 * row was removed.
	 */
	public int atualizarTipoMaterialContrato(int id, int idContrato, int idTipoMaterial, String ativo, String dataAtualizacao)
	{
		int altera = idTipoMaterial;
		// Turns a numeric text such as "1.0" into "1", so the comparisons below see "1" or "0".
		ativo = ativo.replace(".0","");
		ContentValues cv = new ContentValues();		 		
		cv.put("id", id); 
		cv.put("idContrato", idContrato); 
		cv.put("idTipoMaterial", idTipoMaterial); 
		cv.put("ativo", ativo); 		
		cv.put("dataAtualizacao", dataAtualizacao); 

		int existe = 0;
		Cursor cur1 = nBaseDados.rawQuery("Select id from tipoMaterialContrato WHERE id = " + id, null);
		if(cur1 != null && cur1.moveToFirst())
			existe = cur1.getInt(0);

		// Counted before the insert or delete, so it reflects the links that existed before this
		// change.
		int existeTM = 0;
		cur1 = nBaseDados.rawQuery("Select count(id) from tipoMaterialContrato WHERE idTipoMaterial = " + idTipoMaterial, null);
		if(cur1 != null && cur1.moveToFirst())
			existeTM = cur1.getInt(0);

		// A new id is inserted only when active. An unknown id with ativo "0" goes to the delete
		// branch, and any other value goes to update.
		if(existe == 0 && ativo.equals("1"))
		{
			nBaseDados.insert("tipoMaterialContrato", null, cv);
			if(existeTM != 0)
				altera = 0;			
		}
		else if (ativo.equals("0"))
		{
			nBaseDados.delete("tipoMaterialContrato", "id=" + id, null);
			int existeTM2 = existeTM;

			cur1 = nBaseDados.rawQuery("Select count(id) from tipoMaterialContrato WHERE idTipoMaterial = " + idTipoMaterial, null);
			if(cur1 != null && cur1.moveToFirst())
				existeTM2 = cur1.getInt(0);

			// Removing the last link for a type also removes that type and its materials.
			if(existeTM2 == 0)
			{
				nBaseDados.delete("tipoMaterial", "idTipoMaterial=" + idTipoMaterial, null);
				nBaseDados.delete("material", "idTipoMaterial=" + idTipoMaterial, null);
			}						
			altera = 0;
		}
		else
		{
			nBaseDados.update("tipoMaterialContrato", cv, "id=" + id, null);
			if(existeTM != 0)
				altera = 0;
		}
		cv.clear();
		cur1.close();

		return altera;
	}

	public int consultarUltimoIdTipoMaterialContrato() throws SQLException
	{		
		String[] coluns = new String[] { "dataAtualizacao" };
		int id = 0;

		Cursor c = nBaseDados.rawQuery("Select MAX(id) from tipoMaterialContrato", null);

		if(c != null && c.moveToFirst())
			id = c.getInt(0);

		c.close();
		return id;
	}

	public void salvarMaterialChamado(String idChamado, String idMaterial, int id, String qtd, String nomeLista, String obs)
	{
		ContentValues cv = new ContentValues();
		cv.put("idChamado", idChamado);
		// Throws NumberFormatException when idMaterial is not an integer.
		cv.put("idMaterial", Integer.parseInt(idMaterial));		
		cv.put("idAtivoEstacao", id);
		cv.put("qtd", qtd);
		cv.put("nomeLista", nomeLista);
		cv.put("obs", obs);
		// 0 marks the row as pending upload.
		cv.put("sincronizada", 0);
		cv.put("dataAtualizacao", Util.getDataAtualFormatada(nContext));
		nBaseDados.insert("materialChamado", null, cv);
	}

	public List<String[]> listarMaterialChamado(String idChamado, String sinc)
	{
		String sql = "Select id, nomeLista, idMaterial, qtd, idAtivoEstacao "+
				" from materialChamado "+
				" WHERE idChamado=? ";
		// Rows with qtd "0" were logically deleted and are hidden here.
		sql += " AND qtd <> '0' ";		
		List<String> parametros = new ArrayList<String>();
		parametros.add(idChamado);
		// An empty sinc returns rows in any sync state.
		if(!sinc.equals(""))
		{
			sql += " AND sincronizada=? ";
			parametros.add(sinc);
		}

		sql +=" Order BY nomeLista ASC ";

		Cursor c = nBaseDados.rawQuery(sql, parametros.toArray(new String[parametros.size()]));


		int id = c.getColumnIndex("id");
		int idMaterial = c.getColumnIndex("idMaterial");
		int qtd = c.getColumnIndex("qtd");
		int idAtivoEstacao = c.getColumnIndex("idAtivoEstacao");
		int nomeLista = c.getColumnIndex("nomeLista");

		List<String[]> li = new ArrayList<String[]>();

		if (c != null)
		{
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++)
			{
				// Order: id, nomeLista, idMaterial, qtd, idAtivoEstacao.
				String[] n = new String[5];

				n[0] = c.getString(id);
				n[1] = c.getString(nomeLista);
				n[2] = c.getString(idMaterial);
				n[3] = c.getString(qtd);
				n[4] = c.getString(idAtivoEstacao);
				li.add(n);
				c.moveToNext();
			}
		}
		c.close();
		return li;	
	}

	/**
	 * After upload, rows of a missing, "Encerrado" or "Pendente" chamado are dropped. Other rows
	 * are kept and marked as sent.
	 */
	public void sincronizarMaterial(int id, String idChamado) throws SQLException
	{		
		ChamadoMovelV3 chamado = localizarChamadoPorIdChamado(idChamado);

		if(chamado == null)
			deletarMaterial(id);
		else if(chamado.getSituacao().equals("Encerrado")||chamado.getSituacao().equals("Pendente"))
			deletarMaterial(id);
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("sincronizada", 1);
			nBaseDados.update("materialChamado", cv, "id=" + id, null);
		}
	}

	public void delecaoLogicaMaterial(String id) throws SQLException
	{
		ContentValues cv = new ContentValues();
		cv.put("qtd", "0");
		// Marked unsynchronized so that the zero quantity is sent again as a deletion.
		cv.put("sincronizada", 0);
		// Accepts a comma-separated id list: "3, 7" becomes "id in(?,?)" with arguments "3" and
		// "7".
		String[] ids = id.split(",");
		StringBuilder marcadores = new StringBuilder();
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = ids[i].trim();
			if (i > 0)
				marcadores.append(",");
			marcadores.append("?");
		}
		nBaseDados.update("materialChamado", cv, "id in(" + marcadores + ")", ids);
	}

	public void deletarMateriaisSincronizadasChamado(String idChamado)
	{
		// Only rows already sent are removed. Pending rows stay for the next sync.
		nBaseDados.delete("materialChamado", "idChamado=? and sincronizada=1", new String[] { idChamado });
	}

	public void deletarMaterial(int id) throws SQLException
	{
		nBaseDados.delete("materialChamado", "id=" + id, null);
	}

	/**
	 * Returns the first unsynchronized row with an id greater than the given one, or null when
	 * none is left. Passing back element 6 walks all pending rows in id order.
	 */
	public String[] localizarProximoMaterialChamado(int id)
	{
		Cursor c = nBaseDados.rawQuery("Select id, idChamado, idMaterial, idAtivoEstacao, qtd, obs, dataAtualizacao"+ 
				" from materialChamado "+
				" WHERE id > "+ id + " AND sincronizada=0 "+
				" order by id", null);


		int id2 = c.getColumnIndex("id");
		int idChamado = c.getColumnIndex("idChamado");
		int idMaterial = c.getColumnIndex("idMaterial");
		int qtd = c.getColumnIndex("qtd");
		int idAtivoEstacao = c.getColumnIndex("idAtivoEstacao");
		int obs = c.getColumnIndex("obs");
		int dataA = c.getColumnIndex("dataAtualizacao");
		String[] n = null;

		if (c != null && c.moveToFirst())
		{
			// Order: idChamado, idMaterial, idAtivoEstacao, qtd, obs, dataAtualizacao, id. The id
			// is last here, unlike listarMaterialChamado.
			n = new String[7];

			n[0] = c.getString(idChamado);
			n[1] = c.getString(idMaterial);
			n[2] = c.getString(idAtivoEstacao);
			n[3] = c.getString(qtd);
			n[4] = c.getString(obs);
			n[5] = c.getString(dataA);
			n[6] = c.getString(id2);			
		}
		c.close();
		return n;	
	}

	public void deletarInteracoesBotao(int idBotao, String idChamado) throws SQLException
	{
		// Removes every interaction of one button in the chamado.
		nBaseDados.delete("interacao", " idBotao = " + idBotao + " and idChamado = ?", new String[] { idChamado });
	}

	/**
	 * A dependent interaction takes precedence over a parent one. "0" and "" are turned into null,
	 * so callers only see null, a parent id, or "ehCondicional".
	 */
	public String retornarValor2(Integer idInteracao, String idChamado) // se tiver condicionadas retorna "ehCondicional", se for condicionada retorna o id da interacao condicionante
	{
		String res = null;

		Integer idIntCondicionante = interacaoEhCondicionada(idInteracao, idChamado);

		if(idIntCondicionante != null && idIntCondicionante !=0)
			res = idIntCondicionante.toString();
		else if(interacaoEhCondicional(idInteracao))
			res = "ehCondicional";
		
		if(res != null && (res.equals("0") || res.equals("")))
			res = null;

		return res;
	}

	/**
	 * Returns null when MOD_INTERACAO has no row for the id.
	 */
	public Integer interacaoEhCondicionada(Integer idInteracao, String idChamado) //Retorna o id da interacao condicionante
	{
		Integer idInteracaoCondicionante = null;
		Cursor c = nBaseDados.rawQuery("select idInteracaoCondicionante" +	
				" from MOD_INTERACAO" +
				" where MOD_INTERACAO.id = " + idInteracao, null);

		if (c!=null && c.getCount() > 0)
		{
			c.moveToFirst();
			idInteracaoCondicionante = c.getInt(0);
		}

		c.close();
		
		return idInteracaoCondicionante;
	}

	/**
	 * Compares the number of active children sharing this interaction's condicao and valorCondicao
	 * under the parent with the number of rows in this chamado pointing to the parent. When the
	 * answered count reaches the expected count, valor2 on the parent is cleared. The returned
	 * flag is false on every path.
	 */
	public boolean verificarTodasCondicionadasConcluidas(String idIntCond, String idChamado, String valCond, Integer idInteracao)
	{
		boolean concluidas = false;
		Cursor c;

		String condicao = "";
		String valorCond = "";

		c = nBaseDados.rawQuery("select MOD_INTERACAO.condicao, MOD_INTERACAO.valorCondicao" +
				" from MOD_INTERACAO" +
				" where MOD_INTERACAO.id = " + idInteracao + " AND MOD_INTERACAO.ativo = 1", null);

		if (c!=null)
		{
			c.moveToFirst();
			condicao = c.getString(0);
			valorCond = c.getString(1);
		}

		Integer totalCondicionadasChamado = 0;

		String sql = "select count(*) as total" +
				" from MOD_INTERACAO" +
				" where MOD_INTERACAO.idInteracaoCondicionante = ?" +
				" AND MOD_INTERACAO.ativo = 1 AND MOD_INTERACAO.condicao = ? AND MOD_INTERACAO.valorCondicao = ? ";

		Cursor c2 = nBaseDados.rawQuery(sql, new String[] { idIntCond, String.valueOf(condicao), String.valueOf(valorCond) });

		if (c2!=null)
		{
			c2.moveToFirst();
			totalCondicionadasChamado = c2.getInt(0);
		}	

		Integer totalCondicionadasConcluidas = 0;

		String sql2 = "Select count(*) as total"+
				" from interacao "+
				" WHERE idChamado = ? AND valor2 = ?";

		Cursor c3 = nBaseDados.rawQuery(sql2, new String[] { idChamado, idIntCond });

		if (c3 != null)
		{
			c3.moveToFirst();
			totalCondicionadasConcluidas = c3.getInt(0);
		}

		if(totalCondicionadasConcluidas >= totalCondicionadasChamado)
		{
			atualizarInteracaoPaiParaConcluidaFechamento(idChamado, idIntCond);
		}
		c3.close();
		c2.close();
		c.close();

		return concluidas;
	}

	/**
	 * Clears valor2 on the parent rows, which removes their "ehCondicional" mark in this chamado.
	 */
	public void atualizarInteracaoPaiParaConcluidaFechamento(String idChamado, String idIntCond) throws SQLException
	{				
		ContentValues cv = new ContentValues();
		cv.put("valor2", (Integer)null);
		nBaseDados.update("interacao", cv, "idChamado=? AND idInteracao = ?", new String[] { idChamado, idIntCond });
		cv.clear();
		return;
	}

	public boolean interacaoEhCondicional(Integer idInteracao) //Indica se a interacao tem interacoes condicionadas ativas
	{
		boolean ehCondicionante = false;		
		Integer totalCondicionadas = 0;
		Cursor c1;

		c1 = nBaseDados.rawQuery("select count(*) as total"+
				" from MOD_INTERACAO"+
				" where MOD_INTERACAO.idInteracaoCondicionante = " + idInteracao + " AND MOD_INTERACAO.ativo = 1", null);
		if (c1!=null)
		{
			c1.moveToFirst();
			totalCondicionadas = c1.getInt(0);
		}		
		if(totalCondicionadas > 0)
			ehCondicionante = true;		

		c1.close();

		return ehCondicionante;
	}

	public int totalCondicionadasConcluidas(String idBotao, String idChamado)
	{
		int totalCondicionadasConcluidas = 0;

		// NA rows written for branches not taken are left out of the count.
		String sql2 = "Select count(*) as total"+
				" from interacao "+
				" WHERE idChamado = ? AND valor2 = ? AND valor <> 'NA'";

		Cursor c2 = nBaseDados.rawQuery(sql2, new String[] { idChamado, idBotao });

		if (c2!=null)
		{
			c2.moveToFirst();
			totalCondicionadasConcluidas = c2.getInt(0);
		}
		Log.i("totalCondicionadas", "sql " +  sql2);
		Log.i("totalCondicionadas", "idBotao " + idBotao);
		Log.i("totalCondicionadas", "totalCondicionadasChamado " + totalCondicionadasConcluidas);
		Log.i("totalCondicionadas", "idChamado " + idChamado);
		c2.close();

		return totalCondicionadasConcluidas;
	}

	public long salvarInteracaoNABotao(InteracaoMovelV3 interacao, String origem)
	{
		interacao.getId();

		long retorno = 0;
		ContentValues cv = new ContentValues();		
		cv.put("idChamado", interacao.getIdChamado()); 
		cv.put("idInteracao", interacao.getIdInteracao()); 
		cv.put("idTipoInteracao", interacao.getIdTipoInteracao()); 
		cv.put("idBotao", interacao.getIdBotao()); 
		cv.put("valor", interacao.getValor());
		cv.put("latitude", interacao.getLatitude());
		cv.put("longitude", interacao.getLongitude());
		cv.put("sincronizada", 0);
		cv.put("idAtivoEstacao", interacao.getIdAtivoEstacao());
		cv.put("idComplementar", interacao.getIdComplementar());
		cv.put("titulo", interacao.getTitulo());
		cv.put("data", Util.getDataAtualFormatada(nContext));
		String valor2 = null;

		// 9999 asks for the next idComplementar in this chamado: a maximum of 4 stores 5. In this
		// branch valor2 stays null, so no condition handling runs.
		if (interacao.getIdComplementar() == 9999)
		{
			Cursor c = nBaseDados.rawQuery("select Max(idComplementar) as idComplementar, id=0 from INTERACAO WHERE idChamado = ?", new String[] { interacao.getIdChamado() });
			if (c!=null && c.moveToFirst())
				cv.put("idComplementar", (c.getInt(0))+1);
			c.close();
		}
		else
			valor2 = retornarValor2(interacao.getIdInteracao(), interacao.getIdChamado());

		cv.put("valor2", (String)valor2);
		try
		{			
			retorno = nBaseDados.insert("interacao", null, cv);
			cv.clear();	
			// A numeric valor2 means this interaction depends on another. "ehCondicional" marks a
			// parent and triggers no completion check.
			if(valor2 != null && !valor2.equals("ehCondicional"))
				verificarTodasCondicionadasConcluidas(valor2, interacao.getIdChamado(), interacao.getValor(), interacao.getIdInteracao());

			// The chamado is closed right after this save if the check says it is finished, using
			// the coordinates of this interaction.
			boolean estaEncerrado = verificarChamadoEncerrado(interacao.getIdChamado(), origem, 0);

			if (estaEncerrado)
			{
				String situacao = retornaTipoEncerramento(interacao.getIdChamado());
				encerrarChamado(interacao.getIdChamado(), interacao.getLatitude(), interacao.getLongitude(), situacao);
			}
		}
		catch (Exception e)
		{			
			retorno = 0;
			Log.i("mmm", "ERRO: salvarInteracao: "+e.getLocalizedMessage());
		}
		return retorno;        
	}

	public void salvarNAInteracoesCondicionais(InteracaoMovelV3 interacao, String origem)
	{		
		// Earlier NA rows for this button and parent are removed first, so answering the parent
		// again does not duplicate them.
		nBaseDados.delete("interacao", "idChamado=? AND idBotao = " + interacao.getIdBotao() + " AND valor2 = " + interacao.getIdInteracao(), new String[] { interacao.getIdChamado() });

		String sql = 	"Select id, idTipoInteracao "+
						" from MOD_INTERACAO "+			
						" Where idInteracaoCondicionante = " + interacao.getIdInteracao();

		// Only active children whose valorCondicao differs from the chosen value get NA. These are
		// the branches not taken.
		sql += " AND valorCondicao <> ? AND ativo = 1";
		sql += " Order BY id ASC";
		Cursor c = nBaseDados.rawQuery(sql, new String[] { String.valueOf(interacao.getValor()) });
		ArrayList<String[]> li = new ArrayList<String[]>();
		if (c != null)
		{
			c.moveToFirst();

			ContentValues cv = new ContentValues();
			// The same ContentValues is reused. Every key is written again on each pass, so no
			// value carries over between rows.
			for (int i = 0; i < c.getCount(); i++)
			{				
				cv.put("idChamado", interacao.getIdChamado());
				cv.put("idInteracao", c.getInt(0));
				cv.put("idTipoInteracao", c.getInt(1));
				cv.put("idBotao", interacao.getIdBotao());
				cv.put("valor", "NA");
				cv.put("valor2", interacao.getIdInteracao()); 
				cv.put("latitude", interacao.getLatitude());
				cv.put("longitude", interacao.getLongitude());
				// Stored as already synchronized, so these NA rows are not picked up as pending.
				cv.put("sincronizada", 1);
				cv.put("idAtivoEstacao", interacao.getIdAtivoEstacao());
				cv.put("idComplementar", interacao.getIdComplementar());
				cv.put("titulo", interacao.getTitulo());
				cv.put("data", Util.getDataAtualFormatada(nContext));

				nBaseDados.insert("interacao", null, cv);
				c.moveToNext();
			}
			c.close();
		}
		return;
	}

	public long salvarInteracao(InteracaoMovelV3 interacao, String origem)
	{
		long id = interacao.getId();

		ContentValues cv = new ContentValues();		
		cv.put("idChamado", interacao.getIdChamado()); 
		cv.put("idInteracao", interacao.getIdInteracao()); 
		cv.put("idTipoInteracao", interacao.getIdTipoInteracao()); 
		cv.put("idBotao", interacao.getIdBotao()); 
		cv.put("valor", interacao.getValor());
		cv.put("latitude", interacao.getLatitude());
		cv.put("longitude", interacao.getLongitude());
		cv.put("sincronizada", 0);
		cv.put("idAtivoEstacao", interacao.getIdAtivoEstacao());
		cv.put("idComplementar", interacao.getIdComplementar());
		cv.put("titulo", interacao.getTitulo());
		cv.put("data", Util.getDataAtualFormatada(nContext));
		cv.put("generico", interacao.getGenerico());
		String valor2 = null;

		if (interacao.getIdComplementar() == 9999)
		{
			Cursor c = nBaseDados.rawQuery("select Max(idComplementar) as idComplementar, id=0 from INTERACAO WHERE idChamado = ?", new String[] { interacao.getIdChamado() });
			if (c!=null && c.moveToFirst())
				cv.put("idComplementar", (c.getInt(0))+1);
			c.close();
		}
		else
			valor2 = retornarValor2(interacao.getIdInteracao(), interacao.getIdChamado());

		cv.put("valor2", (String)valor2);
		try
		{			
			// A nonzero id updates the existing row. Otherwise a new row is inserted, and its
			// rowid is returned.
			if (interacao.getId() != 0)
				nBaseDados.update("interacao", cv, "id=" + interacao.getId(), null);	
			else
				id = nBaseDados.insert("interacao", null, cv);

			if(valor2 != null && !valor2.equals("ehCondicional"))
				verificarTodasCondicionadasConcluidas(valor2, interacao.getIdChamado(), interacao.getValor(), interacao.getIdInteracao());			

			// Runs only for interactions with idComplementar 0. A 9999 request keeps 9999 on the
			// object, so it skips this step even though a new number was stored.
			if(interacao.getIdComplementar() == 0)
				verificacaoInteracaoChamado(interacao, origem);		

			cv.clear();	
		}
		catch (Exception e)
		{			
			// Any failure during save or the follow-up checks returns 0 to the caller.
			id = 0;
			Log.i("mmm", "ERRO: salvarInteracao: "+e.getLocalizedMessage());
		}
		return id;        
	}

	public long salvarInteracaoFoto(InteracaoMovelV3 interacao, String origem)
	{
		long id = interacao.getId();

		ContentValues cv = new ContentValues();		
		cv.put("idChamado", interacao.getIdChamado()); 
		cv.put("idInteracao", interacao.getIdInteracao()); 
		cv.put("idTipoInteracao", interacao.getIdTipoInteracao()); 
		cv.put("idBotao", interacao.getIdBotao()); 
		cv.put("valor", interacao.getValor());
		cv.put("latitude", interacao.getLatitude());
		cv.put("longitude", interacao.getLongitude());
		cv.put("sincronizada", 0);
		cv.put("idAtivoEstacao", interacao.getIdAtivoEstacao());
		cv.put("idComplementar", interacao.getIdComplementar());
		cv.put("titulo", interacao.getTitulo());
		cv.put("data", Util.getDataAtualFormatada(nContext));
		cv.put("imagem", interacao.getArquivo());
		cv.put("generico", interacao.getGenerico());
		String valor2 = null;

		if (interacao.getIdComplementar() == 9999)
		{
			String sql = "select Max(idComplementar) as idComplementar, id=0 from INTERACAO WHERE idChamado = ?";
			Cursor c = nBaseDados.rawQuery(sql, new String[] { interacao.getIdChamado() });
			
			if (c!=null && c.moveToFirst())
				cv.put("idComplementar", (c.getInt(0))+1);
			c.close();
		}
		else
		{
			valor2 = retornarValor2(interacao.getIdInteracao(), interacao.getIdChamado());
		}

		cv.put("valor2", (String)valor2);
		try
		{			
			if (interacao.getId() != 0)
				nBaseDados.update("interacao", cv, "id=" + interacao.getId(), null);	
			else
				id = nBaseDados.insert("interacao", null, cv);
			
			if(valor2 != null && !valor2.equals("ehCondicional"))
				verificarTodasCondicionadasConcluidas(valor2, interacao.getIdChamado(), interacao.getValor(), interacao.getIdInteracao());			

			if(interacao.getIdComplementar() == 0)
				verificacaoInteracaoChamado(interacao, origem);		

			cv.clear();
		}
		catch (Exception e)
		{			
			id = 0;
			Log.i("mmm", "ERRO: salvarInteracaoFoto: "+e.getLocalizedMessage());
		}
		return id;        
	}	

	/**
	 * finalizado accumulates values separated by ";": stored "2" plus 5 gives "2;5". An empty
	 * value starts the list.
	 */
	public void encerrarAtivoChamado(String idChamado, int idAtivo, Integer finalizado)
	{
		String[] vetor = localizarAtivoChamado(idChamado, idAtivo);
		String finalizado2 = "";
		if(vetor[3].equals(""))
			finalizado2 = finalizado.toString();
		else
			finalizado2 = vetor[3] + ";" + finalizado;
		ContentValues cv = new ContentValues();
		cv.put("finalizado", finalizado2);
		nBaseDados.update("ativochamado", cv, "idChamado=?" + " AND idAtivoEstacao = " + idAtivo, new String[] { idChamado });
	}

	public String[] localizarAtivoChamado(String idChamado, int idAtivo)
	{
		Cursor c = nBaseDados.rawQuery("Select id, idAtivoEstacao, nome, finalizado from ativochamado "+
				" WHERE idChamado = ? AND idAtivoEstacao='" + idAtivo + "'", new String[] { idChamado });


		int id = c.getColumnIndex("id");
		int idAtivoEstacao = c.getColumnIndex("idAtivoEstacao");
		int nome = c.getColumnIndex("nome");
		int finalizado = c.getColumnIndex("finalizado");
		String[] n = null;

		if (c != null)
		{
			c.moveToFirst();
			// Order: id, idAtivoEstacao, nome, finalizado.
			n = new String[4];
			n[0] = c.getString(id);
			n[1] = c.getString(idAtivoEstacao);
			n[2] = c.getString(nome);
			n[3] = c.getString(finalizado);
		}
		c.close();
		return n;	
	}

	/**
	 * Stamps the closing situation, coordinates and current date on the chamado.
	 */
	public void encerrarChamado(String idChamado, String latitude, String longitude, String situacao) throws SQLException
	{				
		ContentValues cv = new ContentValues();
		cv.put("situacao", situacao);
		cv.put("latitudeFechamento", latitude);
		cv.put("longitudeFechamento", longitude);		
		cv.put("dataFechamento", Util.getDataAtualFormatada(nContext));		
		nBaseDados.update("chamados", cv, "idChamado=?", new String[] { idChamado });
	}

}

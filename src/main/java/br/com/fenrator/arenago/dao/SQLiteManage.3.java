package br.com.fenrator.arenago.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.fenrator.arenago.biblioteca.Util;
import br.com.fenrator.arenago.domain.RastreamentoMovel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wraps the writable database from DbHelper. Each section reads and writes one table, and lists
 * are returned as String[] rows in a fixed column order.
 */
public class SQLiteManage {

	// Database fields
	private SQLiteDatabase nBaseDados;
	private DbHelper nAjuda; // gerencia o modelo de dados
	private final Context nContext;

	/**
	 * Returns true when the call's recorded interactions plus encerramento reach the number the
	 * model expects. The expected number is the active, non-grouped interactions counted once,
	 * plus the active grouped interactions counted once per asset of the call. For example, 3
	 * non-grouped, 2 grouped and 4 assets expect 3 + 2*4 = 11, so 10 recorded plus encerramento 1
	 * returns true.
	 */
	public Boolean verificarChamadoEncerrado(String idChamado, final String idModelo, int encerramento) {
		String queryMod = "SELECT id FROM MOD_BOTAO WHERE idModelo = ?"
				+ " AND ativo=1 AND agruparAtivos = 0";
		queryMod = "SELECT id FROM MOD_INTERACAO WHERE idBotao in (" + queryMod + ") AND ativo=1";
		// Only rows with idComplementar = 0 count, which is the value
		// salvarInteracoesSincronizadas writes.
		queryMod = "Select count(*) as total from interacao WHERE idChamado = ?"
				+ " AND idComplementar = 0 AND idInteracao in (" + queryMod + ")";
		// The idChamado placeholder comes before the nested idModelo placeholder in the SQL text,
		// so the bind array must keep this order.
		Cursor cursor = nBaseDados.rawQuery(queryMod,
				new String[] { String.valueOf(idChamado), String.valueOf(idModelo) });

		int coluna = cursor.getColumnIndex("total");
		int interacao = 0;
		if (cursor != null) {
			cursor.moveToFirst();
			interacao = cursor.getInt(coluna);
		}

		queryMod = "SELECT id FROM MOD_BOTAO WHERE idModelo = ? AND ativo=1 AND agruparAtivos = 0";
		queryMod = "Select count(*) as total from MOD_INTERACAO WHERE idBotao in (" + queryMod + ") AND ativo=1";
		Cursor cursorModelo = nBaseDados.rawQuery(queryMod, new String[] { String.valueOf(idModelo) });

		coluna = cursor.getColumnIndex("total");
		int inacaoModelo = 0;
		if (cursorModelo != null) {
			cursorModelo.moveToFirst();
			inacaoModelo = cursorModelo.getInt(coluna);
		}

		queryMod = "SELECT id FROM MOD_BOTAO WHERE idModelo = ? AND ativo=1 AND agruparAtivos = 1";
		Cursor cursorA = nBaseDados.rawQuery("Select count(*) as total from MOD_INTERACAO WHERE idBotao in (" + queryMod
				+ ") AND ativo=1 ", new String[] { String.valueOf(idModelo) });
		coluna = cursor.getColumnIndex("total");
		int inacaoModeloMultiplo = 0;
		if (cursorA != null) {
			cursorA.moveToFirst();
			inacaoModeloMultiplo = cursorA.getInt(coluna);
		}

		cursorA = nBaseDados.rawQuery("SELECT count(*) as total FROM ativochamado WHERE idChamado = ? ",
				new String[] { String.valueOf(idChamado) });
		coluna = cursor.getColumnIndex("total");
		int numeroAtivos = 0;
		if (cursorA != null) {
			cursorA.moveToFirst();
			numeroAtivos = cursorA.getInt(coluna);
		}

		// Interactions on buttons with agruparAtivos = 1 are expected once for every asset in
		// ativochamado. With no assets, they add nothing.
		inacaoModeloMultiplo = numeroAtivos * inacaoModeloMultiplo;
		cursor.close();
		Log.i("verificarChamado", "totalInteracao " + interacao);
		Log.i("verificarChamado", "encerramento " + encerramento);
		Log.i("verificarChamado", "totalModInteracao " + inacaoModelo);
		Log.i("verificarChamado", "totalInteracoesAtivos " + inacaoModeloMultiplo);
		if ((interacao + encerramento) >= (inacaoModelo + inacaoModeloMultiplo)) {
			return true;
		}

		return false;
	}

	public SQLiteManage(Context context) {
		this.nContext = context;
	}

	/**
	 * Instancia o DBHelper e abre uma conexão
	 */
	public SQLiteManage open() throws SQLException {
		// Every other method uses nBaseDados, which is only assigned here, so open() must be
		// called first.
		nAjuda = new DbHelper(nContext);
		nBaseDados = nAjuda.getWritableDatabase();

		return this;
	}

	public void close() {
		// atualizarDataSessao runs before nAjuda.close(), while the database is still open.
		atualizarDataSessao();
		nAjuda.close();
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA RASTREAMENTO           *
	 *
	 *----------------------------------------------------------------*/

	public Long salvarRastreamento(String provedor, String precisao, String altura, String velocidade, String direcao,
			String latitude, String longitude, String dataLocalizacao) {
		try {
			ContentValues values = new ContentValues();
			Date dataAtual = Util.getDataAtual(this.nContext);
			// The last stored data is parsed with this pattern. The purge query also slices year,
			// month and day from the first eight characters, so data values must begin in
			// yyyyMMddHHmm form.
			SimpleDateFormat formatador = new SimpleDateFormat("yyyyMMddHHmm");
			// The latest row is picked by id, not by date, so the throttle compares against the
			// most recently inserted row.
			Cursor cursor = nBaseDados.rawQuery("SELECT data FROM rastreamento ORDER BY ID DESC LIMIT 1", null);
			if (cursor != null && cursor.moveToFirst()) {
				Date data = new Date(formatador.parse(cursor.getString(0)).getTime());
				// ignora posições gravadas menos de 8 minutos após a última
				if (Util.diferençaEmMinutos(data, dataAtual) < 8)
					return null;
			}
			values.put("provedor", provedor);
			values.put("precisao", precisao);
			values.put("altura", altura);
			values.put("velocidade", velocidade);
			values.put("direcao", direcao);
			values.put("latitude", latitude);
			values.put("longitude", longitude);
			values.put("dataLocalizacao", dataLocalizacao);
			values.put("data", Util.getDataAtualFormatada(this.nContext));
			return nBaseDados.insert("rastreamento", null, values);
		} catch (Exception e) {
			// Any failure, including a data value that does not parse, returns null. This is the
			// same result as a throttled skip. A successful call returns the insert's row id, or
			// -1 if the insert fails.
			return null;
		}
	}

	/**
	 * Consulta os 25 rastreamentos mais antigos armazenados no dispositivo móvel
	 */
	public List<RastreamentoMovel> consultarRastreamentos() {
		String[] colunas = { "id", "provedor", "precisao", "altura", "velocidade", "direcao", "latitude", "longitude",
				"data", "dataLocalizacao" };
		// The order-by argument also carries the limit, giving the 25 rows with the lowest ids,
		// oldest first.
		Cursor cursor = nBaseDados.query("rastreamento", colunas, null, null, null, null, " id ASC limit 25");

		int coluna_id = cursor.getColumnIndex("id");
		int coluna_provedor = cursor.getColumnIndex("provedor");
		int coluna_precisao = cursor.getColumnIndex("precisao");
		int coluna_altura = cursor.getColumnIndex("altura");
		int coluna_velocidade = cursor.getColumnIndex("velocidade");
		int coluna_direcao = cursor.getColumnIndex("direcao");
		int coluna_latitude = cursor.getColumnIndex("latitude");
		int coluna_longitude = cursor.getColumnIndex("longitude");
		int coluna_data = cursor.getColumnIndex("data");
		int coluna_dataLocalizacao = cursor.getColumnIndex("dataLocalizacao");

		List<RastreamentoMovel> rastreamentos = new ArrayList<RastreamentoMovel>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RastreamentoMovel rastreamento = new RastreamentoMovel();
			rastreamento.setId(cursor.getInt(coluna_id));
			rastreamento.setProvedor(cursor.getString(coluna_provedor));
			rastreamento.setPrecisao(cursor.getString(coluna_precisao));
			rastreamento.setAltura(cursor.getString(coluna_altura));
			rastreamento.setVelocidade(cursor.getString(coluna_velocidade));
			rastreamento.setDirecao(cursor.getString(coluna_direcao));
			rastreamento.setLatitude(cursor.getString(coluna_latitude));
			rastreamento.setLongitude(cursor.getString(coluna_longitude));
			rastreamento.setData(cursor.getString(coluna_data));
			rastreamento.setDataLocalizacao(cursor.getString(coluna_dataLocalizacao));
			rastreamentos.add(rastreamento);
			cursor.moveToNext();
		}

		cursor.close();
		return rastreamentos;
	}

	/**
	 * Deleta todos os rastreamentos armazenados no dispositivo móvel
	 */
	public void deletarTodosRastreamentos() throws SQLException {
		nBaseDados.delete("rastreamento", null, null);
	}

	/**
	 * Deleta os 25 rastreamentos mais antigos e os acumulados há mais de 7 dias
	 */
	public void deletarRastreamentosEnviados() throws SQLException {
		nBaseDados.delete("rastreamento", "id  in(select id from rastreamento order by id asc limit 25)", null);
		deletarRastreamentosAcumulados();
	}

	/**
	 * Deleta os rastreamentos com data anterior a 7 dias atrás
	 */
	public void deletarRastreamentosAcumulados() throws SQLException {
		// Builds a YYYY-MM-DD date from the first eight characters of data. Rows dated before
		// midnight seven days ago are removed. SQLite's date('now') is UTC, so that cutoff is UTC
		// midnight.
		nBaseDados.delete("rastreamento",
				"id  in(select id from rastreamento where date(substr(data, 1, 4) || '-' || substr(data, 5, 2) || '-' || substr(data, 7, 2)) < date('now', 'start of day','-7 days'))",
				null);
	}

	/**
	 * Método apenas para teste: grava o rastreamento usando a data de
	 * localização como data
	 */
	public Long salvarRastreamentoTeste(String provedor, String precisao, String altura, String velocidade,
			String direcao, String latitude, String longitude, String dataLocalizacao) {
		try {
			ContentValues values = new ContentValues();
			SimpleDateFormat formatador = new SimpleDateFormat("yyyyMMddHHmm");

			values.put("provedor", provedor);
			values.put("precisao", precisao);
			values.put("altura", altura);
			values.put("velocidade", velocidade);
			values.put("direcao", direcao);
			values.put("latitude", latitude);
			values.put("longitude", longitude);
			values.put("dataLocalizacao", dataLocalizacao);
			// data is set to dataLocalizacao instead of the current time, so the 8-minute check
			// and the 7-day purge work from the location time.
			values.put("data", dataLocalizacao);
			return nBaseDados.insert("rastreamento", null, values);
		} catch (Exception e) {
			return null;
		}
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA Interacoes*
	 *
	 *----------------------------------------------------------------*/

	public void salvarInteracoesSincronizadas(List<Object[]> lista, String idChamado) {
		// Each Object[] is read as [idInteracao, idTipoInteracao, idBotao, valor, idAtivoEstacao].
		// Rows are saved with sincronizada = 1 and idComplementar = 0.
		for (int i = 0; i < lista.size(); i++) {
			Integer idAtivoEstacao = 0;
			if (lista.get(i)[4] != null)
				idAtivoEstacao = Integer.parseInt(lista.get(i)[4].toString().replace(".", ""));

			Log.i("mmm", "idInteracao" + Util.parseL(lista.get(i)[0]));
			Log.i("mmm", "idTipoInteracao" + Util.parseI(lista.get(i)[1]));
			Log.i("mmm", "idBotao" + Util.parseI(lista.get(i)[2]));
			Log.i("mmm", "valor" + (String) lista.get(i)[3]);
			Log.i("mmm", "idAtivoEstacao" + idAtivoEstacao);

			ContentValues values = new ContentValues();
			values.put("idChamado", idChamado);
			values.put("idInteracao", Util.parseL(lista.get(i)[0]));
			values.put("idTipoInteracao", Util.parseI(lista.get(i)[1]));
			values.put("idBotao", Util.parseI(lista.get(i)[2]));
			values.put("valor", (String) lista.get(i)[3]);
			values.put("idAtivoEstacao", idAtivoEstacao);
			values.put("idComplementar", 0);
			values.put("sincronizada", 1);
			values.put("data", Util.getDataAtualFormatada(this.nContext));
			nBaseDados.insert("interacao", null, values);
		}
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA MaterialChamado*
	 *
	 *----------------------------------------------------------------*/

	public void salvarMateriaisSincronizados(List<Object[]> lista, String idChamado) {

		// Each Object[] is read as [idMaterial, qtd, obs]. Each item has its own try, so one
		// failure is logged and the remaining items are still saved.
		for (int i = 0; i < lista.size(); i++) {

			try {
				ContentValues values = new ContentValues();
				values.put("idChamado", idChamado);

				values.put("idMaterial", Util.parseI(lista.get(i)[0])); // id

				values.put("qtd", Util.parseI(lista.get(i)[1]));

				if (lista.get(i)[2] != null && lista.get(i)[2] != "") {
					values.put("obs", lista.get(i)[2].toString());
				}

				values.put("sincronizada", 1);
				values.put("dataAtualizacao", Util.getDataAtualFormatada(this.nContext));

				List<String[]> mat = this.listarMaterial(Util.parseL(lista.get(i)[0]));

				// nomeLista is the quantity followed by the material name. For example, qtd 3 of
				// "Cabo" gives "3 Cabo". It is only set when the material exists locally.
				if (mat != null && mat.size() > 0)
					values.put("nomeLista", Util.parseI(lista.get(i)[1]) + " " + mat.get(0)[1]);

				long id = nBaseDados.insert("materialChamado", null, values);
				if (id < 0) {
					Log.i("mmm", "ERRO ao INSERIR");
				}

			} catch (Exception e) {
				Log.i("mmm", e.getLocalizedMessage());
			}

		}

	}

	/**
	 * Each row is [id, nome, idMaterial]. The list is empty when the material is not stored
	 * locally.
	 */
	public List<String[]> listarMaterial(Long idMaterial) {

		String query = "Select material.id, material.nome, material.idMaterial  from material "
				+ "WHERE material.idMaterial = " + idMaterial;
		Cursor cursor = nBaseDados.rawQuery(query, null);
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idMat = cursor.getColumnIndex("idMaterial");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[3];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idMat);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA AtivoChamado           *
	 *
	 *----------------------------------------------------------------*/

	public void salvarAtivosChamado(List<String[]> lista, String idChamado, String finalizado) {

		for (int i = 0; i < lista.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("idChamado", idChamado);
			values.put("idAtivoEstacao", lista.get(i)[0]); // id
			values.put("nome", lista.get(i)[1]);
			values.put("finalizado", finalizado);
			nBaseDados.insert("ativochamado", null, values);
		}
	}

	/**
	 * Each row is [id, nome, idAtivoEstacao, finalizado], ordered by nome.
	 */
	public List<String[]> listarAtivosChamadosRestantes(String idChamado, String finalizado) {
		Cursor cursor = nBaseDados.rawQuery(
				"Select id, idAtivoEstacao, nome, finalizado from ativochamado WHERE idChamado = ?"
						+ "  Order BY nome ASC ",
				new String[] { String.valueOf(idChamado) });
		int coluna_id = cursor.getColumnIndex("id");
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idAtivo = cursor.getColumnIndex("idAtivoEstacao");
		int coluna_finalizado = cursor.getColumnIndex("finalizado");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.getString(coluna_finalizado).equals("")) {
					String[] arr = new String[4];
					arr[0] = cursor.getString(coluna_id);
					arr[1] = cursor.getString(coluna_nome);
					arr[2] = cursor.getString(coluna_idAtivo);
					arr[3] = cursor.getString(coluna_finalizado);
					lista.add(arr);
				} else {
					// finalizado holds markers separated by ';'. The row is added once for every
					// marker that differs from the finalizado argument. With "1;2" and argument
					// "1" the row appears once, and with argument "3" it appears twice. An empty
					// column adds the row once.
					String[] campos = cursor.getString(coluna_finalizado).split(";");

					for (int j = 0; j < campos.length; j++) {
						if (!campos[j].equals(finalizado)) {
							String[] arr = new String[4];
							arr[0] = cursor.getString(coluna_id);
							arr[1] = cursor.getString(coluna_nome);
							arr[2] = cursor.getString(coluna_idAtivo);
							arr[3] = cursor.getString(coluna_finalizado);
							lista.add(arr);
						}

					}

				}
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	public List<String[]> listarAtivosChamadoLocal(int idChamado) {
		Cursor cursor = nBaseDados.rawQuery(
				"Select id, idAtivoEstacao, nome, finalizado from ativochamado WHERE idChamado = '" + idChamado
						+ "'  Order BY nome ASC ",
				null);
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idAtivo = cursor.getColumnIndex("idAtivoEstacao");
		int coluna_finalizado = cursor.getColumnIndex("finalizado");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[4];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idAtivo);
				arr[3] = cursor.getString(coluna_finalizado);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/**
	 * Each row is [id, nome, idAtivoEstacao, finalizado], ordered by nome, with no filtering on
	 * finalizado.
	 */
	public List<String[]> listarAtivosChamado(String idChamado) {
		Cursor cursor = nBaseDados.rawQuery(
				"Select id, idAtivoEstacao, nome, finalizado from ativochamado WHERE idChamado = ?"
						+ "  Order BY nome ASC ",
				new String[] { String.valueOf(idChamado) });
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idAtivo = cursor.getColumnIndex("idAtivoEstacao");
		int coluna_finalizado = cursor.getColumnIndex("finalizado");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[4];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idAtivo);
				arr[3] = cursor.getString(coluna_finalizado);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA Material           *
	 *
	 *----------------------------------------------------------------*/
	public List<String[]> listarMateriais(String idTipoMaterial, String idContrato) {
		String query = "Select material.id, material.nome, material.idMaterial  from material Join tipoMaterialContrato"
				+ " ON material.idTipoMaterial = tipoMaterialContrato.idTipoMaterial  AND tipoMaterialContrato.idContrato="
				+ "?" + " WHERE material.idTipoMaterial = ?" + " Order BY material.nome ASC ";
		Cursor cursor = nBaseDados.rawQuery(query,
				new String[] { String.valueOf(idContrato), String.valueOf(idTipoMaterial) });
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idMat = cursor.getColumnIndex("idMaterial");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[3];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idMat);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	public List<String[]> listarMateriaisSimples(String idTipoMaterial, String idContrato) {
		String query = "Select material.id, material.nome, material.idMaterial , material.idTipoMaterial "
				+ " from material " + "Join tipoMaterialContrato ON tipoMaterialContrato.idTipoMaterial="
				+ "?" + " AND tipoMaterialContrato.idContrato=" + "?"
				+ " WHERE material.idTipoMaterial = ?" + " AND material.generico = ?";

		// The values are bound in the order the four placeholders appear in the query text.
		Cursor cursor = nBaseDados.rawQuery(query, new String[] { String.valueOf(idTipoMaterial),
				String.valueOf(idContrato), String.valueOf(idTipoMaterial), String.valueOf(idContrato) });
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_idMat = cursor.getColumnIndex("idMaterial");
		int coluna_idTipoMat = cursor.getColumnIndex("idTipoMaterial");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[4];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_idMat);
				arr[3] = cursor.getString(coluna_idTipoMat);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

	/**
	 * Seleciona a maior data de atualização registrada na tabela material
	 */
	public String consultarDataAtualizacaoMaterial() throws SQLException {
		// MAX always yields one row. Its value is null when the table is empty, so this returns
		// null in that case.
		Cursor cursor = nBaseDados.rawQuery("Select MAX(dataAtualizacao) from material", null);
		if (cursor != null && cursor.moveToFirst()) {
			return cursor.getString(0);
		}
		cursor.close();
		return null;
	}

	public void atualizarMaterial(int idMaterial, String nome, int idTipoMaterial, String ativo, String dataAtualizacao,
			String generico) {
		ContentValues values = new ContentValues();
		values.put("idMaterial", idMaterial);
		values.put("idTipoMaterial", idTipoMaterial);
		values.put("nome", nome);
		// ".0" is stripped so that a value like "1.0" is stored as "1". The delete test below uses
		// the unstripped ativo, so only an exact "0" deletes.
		values.put("ativo", ativo.replace(".0", ""));
		values.put("dataAtualizacao", dataAtualizacao);
		values.put("generico", generico.replace(".0", ""));

		int id = 0;
		Cursor cursor = nBaseDados.rawQuery("Select id from material WHERE idMaterial = " + idMaterial, null);
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}

		// An id of 0 is taken to mean there is no local row. A new material is always inserted,
		// whatever its ativo value. Only an existing row can be deleted or updated.
		if (id == 0) {
			nBaseDados.insert("material", null, values);
		} else if (ativo.equals("0")) {
			nBaseDados.delete("material", "idMaterial=" + idMaterial, null);
		} else
			nBaseDados.update("material", values, "idMaterial=" + idMaterial, null);
		cursor.close();
	}

	/**
	 * Seleciona o maior idMaterial cadastrado na tabela
	 */
	public int consultarUltimoIdMaterial() throws SQLException {
		String[] colunas = { "dataAtualizacao" };
		// The first row holds the highest idMaterial. The method falls back to 0 only when no row
		// can be read.
		Cursor cursor = nBaseDados.rawQuery("Select MAX(idMaterial) from material", null);
		if (cursor != null && cursor.moveToFirst()) {
			return cursor.getInt(0);
		}
		cursor.close();

		return 0;
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA TipoMaterial           *
	 *
	 *----------------------------------------------------------------*/

	public List<String[]> listarTipoMateriais(String idContrato) {
		String query = "Select tipoMaterial.id, tipoMaterial.nome, tipoMaterial.idTipoMaterial, tipoMaterial.unidadeMedida, tipoMaterial.tituloObs  "
				+ "from tipoMaterial  " + "Join tipoMaterialContrato    ON tipoMaterialContrato.idTipoMaterial= "
				+ "tipoMaterial.idTipoMaterial   AND tipoMaterialContrato.idContrato=" + "?"
				+ " Order BY nome ASC";

		Cursor cursor = nBaseDados.rawQuery(query, new String[] { String.valueOf(idContrato) });
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_nome = cursor.getColumnIndex("nome");
		int coluna_id_tipoMat = cursor.getColumnIndex("idTipoMaterial");
		int coluna_unidadeMedida = cursor.getColumnIndex("unidadeMedida");
		int coluna_tituloObs = cursor.getColumnIndex("tituloObs");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[5];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_nome);
				arr[2] = cursor.getString(coluna_id_tipoMat);
				arr[3] = cursor.getString(coluna_unidadeMedida);
				arr[4] = cursor.getString(coluna_tituloObs);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;

	}

	/**
	 * Seleciona a maior data de atualização registrada na tabela tipoMaterial
	 */
	public String consultarDataAtualizacaoTipoMaterial() throws SQLException {

		Cursor cursor = nBaseDados.rawQuery("Select MAX(dataAtualizacao) from tipoMaterial", null);
		if (cursor != null && cursor.moveToFirst()) {
			return cursor.getString(0);
		}
		cursor.close();
		return null;
	}

	public void atualizarTipoMaterial(int idTipoMaterial, String nome, String descricao, String unidadeMedida,
			String tituloObs, String ativo, String dataAtualizacao) {
		ContentValues values = new ContentValues();
		values.put("idTipoMaterial", idTipoMaterial);
		values.put("nome", nome);
		values.put("unidadeMedida", unidadeMedida);
		values.put("tituloObs", tituloObs);
		values.put("ativo", ativo);
		values.put("dataAtualizacao", dataAtualizacao);

		Cursor cursor = nBaseDados.rawQuery("Select id from tipoMaterial WHERE idTipoMaterial = " + idTipoMaterial, null);
		int id = 0;
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}

		// This is the same insert, delete or update rule as atualizarMaterial, keyed by
		// idTipoMaterial. Here ativo is stored and compared without stripping ".0".
		if (id == 0)
			nBaseDados.insert("tipoMaterial", null, values);
		else if (ativo.equals("0"))
			nBaseDados.delete("tipoMaterial", "idTipoMaterial=" + idTipoMaterial, null);
		else
			nBaseDados.update("tipoMaterial", values, "idTipoMaterial=" + idTipoMaterial, null);
		values.clear();
		cursor.close();

	}

	/**
	 * Seleciona o maior idTipoMaterial cadastrado na tabela
	 */
	public int consultarUltimoIdTipoMaterial() throws SQLException {
		String[] colunas = { "dataAtualizacao" };
		Cursor cursor = nBaseDados.rawQuery("Select MAX(idTipoMaterial) from tipoMaterial", null);
		if (cursor != null && cursor.moveToFirst()) {
			return cursor.getInt(0);
		}
		cursor.close();

		return 0;
	}

	/*----------------------------------------------------------------
	 *
	 *   TABELA TipoMaterialContrato           *
	 *
	 *----------------------------------------------------------------*/

	public List<String[]> listarTipoMaterialContrato() {
		Cursor cursor = nBaseDados.rawQuery(
				"Select id, idTipoMaterial, idContrato from tipoMaterialContrato Order BY idTipoMaterial ASC ", null);
		int coluna_id = cursor.getColumnIndex("id"); // retorna o índice da
														// coluna específicada
		int coluna_idTipoMaterial = cursor.getColumnIndex("idTipoMaterial");
		int coluna_idContrato = cursor.getColumnIndex("idContrato");

		List<String[]> lista = new ArrayList<>();
		if (cursor != null) {
			// colocando o cursor no início do resultado
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String[] arr = new String[3];
				arr[0] = cursor.getString(coluna_id);
				arr[1] = cursor.getString(coluna_idTipoMaterial);
				arr[2] = cursor.getString(coluna_idContrato);
				lista.add(arr);
				cursor.moveToNext();
			}

		}
		cursor.close();
		return lista;
	}

}

package br.com.fenrator.arenago.dao;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.widget.TableRow;
import android.widget.TextView;
import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import br.com.fenrator.arenago.domain.FotoMovel;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import java.util.ArrayList;

// Data access for the local SQLite database: queries that read chamados (service calls),
// fotos (photos) and interacao (interaction) rows and turn each row into a domain object
// or a table row.
public class SQLiteManage {

    /**
     * Used only by getData to build views.
     */
    private final Context nContext;
    /**
     * Must be open before any method here is called. Every query goes through it.
     */
    private SQLiteDatabase nBaseDados;

    /**
     * Lists chamados that are in progress, closed or pending, with only id, idChamado and
     * dataAtualizacao filled in.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosEmAndamento_E_Encerrados() {
        String[] colunas = new String[]{"id", "idChamado", "dataAtualizacao"};
        // Pendente rows are included alongside both states in the method name.
        String query = "situacao in ('Em Andamento', 'Encerrado', 'Pendente') ";
        Cursor cursor = nBaseDados.query("chamados", colunas, query,
                null, null, null, "nomeTipoAtividade ASC, dataAgendamento ASC", null);
        // getColumnIndex returns -1 for a name missing from colunas, so each name here must also
        // appear in colunas.
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int dataAtualizacaoIndex = cursor.getColumnIndex("dataAtualizacao");

        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        // On an empty result, moveToFirst leaves the cursor after the last row, the loop does not
        // run, and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Rows whose idChamado contains '#' are skipped. idChamado must be non-null here,
            // since indexOf is called on it.
            if (cursor.getString(idChamadoIndex).indexOf('#') == -1) {
                chamadoV3 = new ChamadoMovelV3();
                chamadoV3.setId(cursor.getInt(idIndex));
                chamadoV3.setIdChamado(cursor.getString(idChamadoIndex));
                chamadoV3.setDataAtualizacao(cursor.getString(dataAtualizacaoIndex));
                chamadoV3s.add(chamadoV3);
            }
            cursor.moveToNext();
        }
        // The cursor is closed only after the loop, so each row is fully copied before closing.
        // None of these loops close the cursor if a read throws.
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Lists open and in-progress chamados, with the same three fields and ordering as the previous
     * query.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosAbertos_E_Andamento() {
        String[] colunas = new String[]{"id", "idChamado", "dataAtualizacao"};
        String query = "situacao = 'Aberto' OR situacao = 'Em Andamento'";
        Cursor cursor = nBaseDados.query("chamados", colunas, query, null, null, null,
                "nomeTipoAtividade ASC, dataAgendamento ASC", null);
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int dataAtualizacaoIndex = cursor.getColumnIndex("dataAtualizacao");

        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Same '#' filter as above. Changing the rule means changing it in each query that
            // applies it.
            if (cursor.getString(idChamadoIndex).indexOf('#') == -1) {
                chamadoV3 = new ChamadoMovelV3();
                chamadoV3.setId(cursor.getInt(idIndex));
                chamadoV3.setIdChamado(cursor.getString(idChamadoIndex));
                chamadoV3.setDataAtualizacao(cursor.getString(dataAtualizacaoIndex));
                chamadoV3s.add(chamadoV3);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Lists closed and pending chamados with their attendance, closing and travel dates and
     * coordinates, ordered by idChamado.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosEncerrados() {
        String[] colunas = new String[]{
                "idChamado",
                "dataInicioAtendimento",
                "dataFechamento",
                "latitudeAtendimento",
                "longitudeAtendimento",
                "latitudeFechamento",
                "longitudeFechamento",
                "situacao",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "generico"
        };
        // Pendente rows count as closed here, in addition to Encerrado.
        String query = "situacao in ('Encerrado', 'Pendente') ";
        Cursor cursor = nBaseDados.query("chamados", colunas, query, null, null, null,
                "idChamado ASC", null);

        int idChamado = cursor.getColumnIndex("idChamado");
        int dataInicioAtendimento = cursor.getColumnIndex("dataInicioAtendimento");
        int dataFechamento = cursor.getColumnIndex("dataFechamento");
        int latitudeAtendimento = cursor.getColumnIndex("latitudeAtendimento");
        int longitudeAtendimento = cursor.getColumnIndex("longitudeAtendimento");
        int latitudeFechamento = cursor.getColumnIndex("latitudeFechamento");
        int longitudeFechamento = cursor.getColumnIndex("longitudeFechamento");
        int situacao = cursor.getColumnIndex("situacao");
        int dataInicioDeslocamento = cursor.getColumnIndex("dataInicioDeslocamento");
        int latitudeDeslocamento = cursor.getColumnIndex("latitudeDeslocamento");
        int longitudeDeslocamento = cursor.getColumnIndex("longitudeDeslocamento");
        int generico = cursor.getColumnIndex("generico");

        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Same '#' filter. The two queries below do not apply it and return every matching
            // row.
            if (cursor.getString(idChamado).indexOf('#') == -1) {
                chamadoV3 = new ChamadoMovelV3();
                chamadoV3.setIdChamado(cursor.getString(idChamado));
                chamadoV3.setDataInicioAtendimento(cursor.getString(dataInicioAtendimento));
                chamadoV3.setDataFechamento(cursor.getString(dataFechamento));
                chamadoV3.setLatitudeAtendimento(cursor.getString(latitudeAtendimento));
                chamadoV3.setLongitudeAtendimento(cursor.getString(longitudeAtendimento));
                chamadoV3.setLatitudeFechamento(cursor.getString(latitudeFechamento));
                chamadoV3.setLongitudeFechamento(cursor.getString(longitudeFechamento));
                chamadoV3.setSituacao(cursor.getString(situacao));
                chamadoV3.setDataInicioDeslocamento(cursor.getString(dataInicioDeslocamento));
                chamadoV3.setLatitudeDeslocamento(cursor.getString(latitudeDeslocamento));
                chamadoV3.setLongitudeDeslocamento(cursor.getString(longitudeDeslocamento));
                chamadoV3.setGenerico(cursor.getString(generico));
                chamadoV3s.add(chamadoV3);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Lists in-progress chamados whose progress has not yet been synchronized.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosEmAndamento() {
        String[] colunas = new String[]{
                "idChamado",
                "dataInicioAtendimento",
                "latitudeAtendimento",
                "longitudeAtendimento",
                "situacao",
                "andamentoSincronizado",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "generico"
        };
        // In SQL, NULL <> 1 is not true. Rows whose andamentoSincronizado is NULL are left out,
        // not just rows where it equals 1.
        String query = "situacao = 'Em Andamento' and andamentoSincronizado <> 1 ";
        Cursor cursor = nBaseDados.query("chamados", colunas, query, null, null, null,
                "idChamado ASC", null);
        int idChamado = cursor.getColumnIndex("idChamado");
        int dataInicioAtendimento = cursor.getColumnIndex("dataInicioAtendimento");
        int latitudeAtendimento = cursor.getColumnIndex("latitudeAtendimento");
        int longitudeAtendimento = cursor.getColumnIndex("longitudeAtendimento");
        int dataInicioDeslocamento = cursor.getColumnIndex("dataInicioDeslocamento");
        int latitudeDeslocamento = cursor.getColumnIndex("latitudeDeslocamento");
        int longitudeDeslocamento = cursor.getColumnIndex("longitudeDeslocamento");
        int generico = cursor.getColumnIndex("generico");
        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        cursor.moveToFirst();
        // No '#' filter here, so ids containing '#' are returned too. situacao and
        // andamentoSincronizado are selected but not copied into the result.
        while (!cursor.isAfterLast()) {
            chamadoV3 = new ChamadoMovelV3();
            chamadoV3.setIdChamado(cursor.getString(idChamado));
            chamadoV3.setDataInicioAtendimento(cursor.getString(dataInicioAtendimento));
            chamadoV3.setLatitudeAtendimento(cursor.getString(latitudeAtendimento));
            chamadoV3.setLongitudeAtendimento(cursor.getString(longitudeAtendimento));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(dataInicioDeslocamento));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(latitudeDeslocamento));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(longitudeDeslocamento));
            chamadoV3.setGenerico(cursor.getString(generico));
            chamadoV3s.add(chamadoV3);
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Lists chamados whose start of travel is recorded but not yet synchronized.
     */
    public ArrayList<ChamadoMovelV3> consultarChamadosEmDeslocamento() {
        String[] colunas = new String[]{
                "idChamado",
                "dataInicioAtendimento",
                "latitudeAtendimento",
                "longitudeAtendimento",
                "situacao",
                "andamentoSincronizado",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento"
        };

        Cursor cursor = nBaseDados.query("chamados", colunas,
                " deslocamentoSincronizado = 0 AND dataInicioDeslocamento is not null ", null,
                null, null, "idChamado ASC", null);
        int idChamado = cursor.getColumnIndex("idChamado");
        int dataInicioAtendimento = cursor.getColumnIndex("dataInicioAtendimento");
        int latitudeAtendimento = cursor.getColumnIndex("latitudeAtendimento");
        int longitudeAtendimento = cursor.getColumnIndex("longitudeAtendimento");
        int dataInicioDeslocamento = cursor.getColumnIndex("dataInicioDeslocamento");
        int latitudeDeslocamento = cursor.getColumnIndex("latitudeDeslocamento");
        int longitudeDeslocamento = cursor.getColumnIndex("longitudeDeslocamento");
        ArrayList<ChamadoMovelV3> chamadoV3s = new ArrayList<>();
        ChamadoMovelV3 chamadoV3;
        cursor.moveToFirst();
        // No '#' filter, and no situacao condition: any row with an unsynchronized start of travel
        // is returned, whatever its state.
        while (!cursor.isAfterLast()) {
            chamadoV3 = new ChamadoMovelV3();
            chamadoV3.setIdChamado(cursor.getString(idChamado));
            chamadoV3.setDataInicioAtendimento(cursor.getString(dataInicioAtendimento));
            chamadoV3.setLatitudeAtendimento(cursor.getString(latitudeAtendimento));
            chamadoV3.setLongitudeAtendimento(cursor.getString(longitudeAtendimento));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(dataInicioDeslocamento));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(latitudeDeslocamento));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(longitudeDeslocamento));
            chamadoV3s.add(chamadoV3);
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    /**
     * Builds one TableRow per chamado, showing id, estacao and nomeTipoAtividade.
     */
    public ArrayList<TableRow> getData() {
        String[] colunas = new String[]{
                "id",
                "estacao",
                "nomeTipoAtividade"
        };
        // No filter and no ORDER BY, so every chamado is returned in the order SQLite yields it.
        Cursor cursor = nBaseDados.query("chamados", colunas, null, null,
                null, null, null);
        int idIndex = cursor.getColumnIndex("id");
        int estacaoIndex = cursor.getColumnIndex("estacao");
        int nomeTipoAtividadeIndex = cursor.getColumnIndex("nomeTipoAtividade");
        TableRow tr;
        TextView txt1;
        TextView txt2;
        TextView txt3;
        ArrayList<TableRow> chamadoV3s = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The views are built with nContext, which must be a context able to create views.
            tr = new TableRow(nContext);
            tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));


            txt1 = new TextView(nContext);
            // The weights 1, 10 and 10 split the spare row width 1:10:10. The id column gets 1/21
            // of it, and each of the other two gets 10/21.
            txt1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
            txt1.setText(cursor.getString(idIndex));
            tr.addView(txt1);

            txt2 = new TextView(nContext);
            txt2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 10.0f));
            txt2.setText(cursor.getString(estacaoIndex));
            tr.addView(txt2);

            txt3 = new TextView(nContext);
            txt3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 10.0f));
            txt3.setText(cursor.getString(nomeTipoAtividadeIndex));
            tr.addView(txt3);

            chamadoV3s.add(tr);
            cursor.moveToNext();
        }
        cursor.close();
        return chamadoV3s;
    }

    public ChamadoMovelV3 localizarChamado(long rowId) throws SQLException {
        String[] colunas = new String[]{
                "id",
                "estacao",
                "nomeTipoAtividade",
                "idChamado",
                "endereco",
                "situacao",
                "dataAgendamento",
                "local",
                "obs",
                "qtdImagemAntes",
                "qtdImagemDepois",
                "idTipoChamado",
                "nomeTipoChamado",
                "idTipoAtividade",
                "idModelo",
                "nomeContrato",
                "siglaContrato",
                "prazo",
                "latitudeEstacao",
                "longitudeEstacao",
                "idContrato",
                "idChamadoLocal",
                "lido",
                "dataLido",
                "lidoSincronizado",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "deslocamentoSincronizado",
                "generico"
        };
        // rowId is a long, so concatenating it always yields a numeric literal.
        Cursor cursor = nBaseDados.query("chamados", colunas, "id=" + rowId, null,
                null, null, null);
        ChamadoMovelV3 chamadoV3 = new ChamadoMovelV3();
        // When no row matches, the freshly built object is dropped and null is returned.
        if ((cursor != null) && (cursor.moveToFirst())) {
            // Fields are read by position, so each index must match its place in colunas.
            // Inserting or removing a name shifts every later index. Position 0 ("id") is selected
            // but never read.
            chamadoV3.setEstacao(cursor.getString(1));
            chamadoV3.setNomeTipoAtividade(cursor.getString(2));
            chamadoV3.setIdChamado(cursor.getString(3));
            chamadoV3.setEndereco(cursor.getString(4));
            chamadoV3.setSituacao(cursor.getString(5));
            chamadoV3.setDataAgendamento(cursor.getString(6));
            chamadoV3.setLocal(cursor.getString(7));
            chamadoV3.setObs(cursor.getString(8));
            chamadoV3.setNomeFotoAntes(cursor.getString(9));
            chamadoV3.setNomeFotoDepois(cursor.getString(10));
            chamadoV3.setIdTipoChamado(cursor.getInt(11));
            chamadoV3.setNomeTipoChamado(cursor.getString(12));
            chamadoV3.setIdTipoAtividade(cursor.getInt(13));
            chamadoV3.setIdModeloChamado(cursor.getString(14));
            chamadoV3.setNomeContrato(cursor.getString(15));
            chamadoV3.setSiglaContrato(cursor.getString(16));
            chamadoV3.setPrazo(cursor.getString(17));
            chamadoV3.setLatitudeEstacao(cursor.getString(18));
            chamadoV3.setLongitudeEstacao(cursor.getString(19));
            chamadoV3.setIdContrato(cursor.getLong(20));
            chamadoV3.setIdChamadoLocal(cursor.getLong(21));
            chamadoV3.setLido(cursor.getInt(22));
            chamadoV3.setDataLido(cursor.getString(23));
            chamadoV3.setLidoSincronizado(cursor.getInt(24));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(25));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(26));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(27));
            chamadoV3.setDeslocamentoSincronizado(cursor.getInt(28));
            chamadoV3.setGenerico(cursor.getString(29));
            cursor.close();
            return chamadoV3;
        }
        cursor.close();
        // Callers must handle null for an unknown id.
        return null;
    }

    public ChamadoMovelV3 localizarChamadoPorIdChamado(String idChamado) throws SQLException {
        String[] colunas = new String[]{
                "id",
                "estacao",
                "nomeTipoAtividade",
                "idChamado",
                "endereco",
                "situacao",
                "dataAgendamento",
                "local",
                "obs",
                "qtdImagemAntes",
                "qtdImagemDepois",
                "idTipoChamado",
                "nomeTipoChamado",
                "idTipoAtividade",
                "idModelo",
                "nomeContrato",
                "siglaContrato",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "generico"
        };
        Cursor cursor = nBaseDados.query("chamados", colunas, "idChamado=?",
                new String[]{String.valueOf(idChamado)},
                null, null, null);
        ChamadoMovelV3 chamadoV3 = new ChamadoMovelV3();
        if ((cursor != null) && (cursor.moveToFirst())) {
            // Read by position as in localizarChamado. This column list is shorter, so positions
            // from 17 on map to other columns than there.
            chamadoV3.setEstacao(cursor.getString(1));
            chamadoV3.setNomeTipoAtividade(cursor.getString(2));
            chamadoV3.setIdChamado(cursor.getString(3));
            chamadoV3.setEndereco(cursor.getString(4));
            chamadoV3.setSituacao(cursor.getString(5));
            chamadoV3.setDataAgendamento(cursor.getString(6));
            chamadoV3.setLocal(cursor.getString(7));
            chamadoV3.setObs(cursor.getString(8));
            chamadoV3.setNomeFotoAntes(cursor.getString(9));
            chamadoV3.setNomeFotoDepois(cursor.getString(10));
            chamadoV3.setIdTipoChamado(cursor.getInt(11));
            chamadoV3.setNomeTipoChamado(cursor.getString(12));
            chamadoV3.setIdTipoAtividade(cursor.getInt(13));
            chamadoV3.setIdModeloChamado(cursor.getString(14));
            chamadoV3.setNomeContrato(cursor.getString(15));
            chamadoV3.setSiglaContrato(cursor.getString(16));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(17));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(18));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(19));
            chamadoV3.setGenerico(cursor.getString(20));
            cursor.close();
            return chamadoV3;
        }
        cursor.close();
        return null;
    }

    public ChamadoMovelV3 localizarChamadoPorIdChamadoLocal(
            String idChamadoLocal) throws SQLException {
        String[] colunas = new String[]{
                "id",
                "estacao",
                "nomeTipoAtividade",
                "idChamado",
                "endereco",
                "situacao",
                "dataAgendamento",
                "local",
                "obs",
                "qtdImagemAntes",
                "qtdImagemDepois",
                "idTipoChamado",
                "nomeTipoChamado",
                "idTipoAtividade",
                "idModelo",
                "nomeContrato",
                "siglaContrato",
                "dataInicioDeslocamento",
                "latitudeDeslocamento",
                "longitudeDeslocamento",
                "generico"
        };
        // idChamadoLocal is placed into the SQL text as is, so it must be a valid SQL value.
        Cursor cursor = nBaseDados.query("chamados", colunas, "idChamadoLocal=" + idChamadoLocal,
                null, null, null, null);
        ChamadoMovelV3 chamadoV3 = new ChamadoMovelV3();
        if ((cursor != null) && (cursor.moveToFirst())) {
            // Same positional mapping as localizarChamadoPorIdChamado. Both column lists must stay
            // identical for these indexes to hold.
            chamadoV3.setEstacao(cursor.getString(1));
            chamadoV3.setNomeTipoAtividade(cursor.getString(2));
            chamadoV3.setIdChamado(cursor.getString(3));
            chamadoV3.setEndereco(cursor.getString(4));
            chamadoV3.setSituacao(cursor.getString(5));
            chamadoV3.setDataAgendamento(cursor.getString(6));
            chamadoV3.setLocal(cursor.getString(7));
            chamadoV3.setObs(cursor.getString(8));
            chamadoV3.setNomeFotoAntes(cursor.getString(9));
            chamadoV3.setNomeFotoDepois(cursor.getString(10));
            chamadoV3.setIdTipoChamado(cursor.getInt(11));
            chamadoV3.setNomeTipoChamado(cursor.getString(12));
            chamadoV3.setIdTipoAtividade(cursor.getInt(13));
            chamadoV3.setIdModeloChamado(cursor.getString(14));
            chamadoV3.setNomeContrato(cursor.getString(15));
            chamadoV3.setSiglaContrato(cursor.getString(16));
            chamadoV3.setDataInicioDeslocamento(cursor.getString(17));
            chamadoV3.setLatitudeDeslocamento(cursor.getString(18));
            chamadoV3.setLongitudeDeslocamento(cursor.getString(19));
            chamadoV3.setGenerico(cursor.getString(20));
            cursor.close();
            return chamadoV3;
        }
        cursor.close();
        return null;
    }

    public void deletarChamado(String idChamado) throws SQLException {
        // Removes every row with this idChamado, and does nothing when none matches. A null
        // idChamado is bound as the text "null" by String.valueOf.
        nBaseDados.delete("chamados", "idChamado=?",
                new String[]{String.valueOf(idChamado)});
    }

    /**
     * Lists the photos of one chamado whose antes column equals the given value.
     */
    public ArrayList<FotoMovel> listarFotos(String idChamado, String antes) {
        String[] colunas = new String[]{
                "id",
                "idChamado",
                "tipoFoto",
                "nome"
        };
        // antes is placed into the SQL text as is, so it must be a valid SQL value. Only idChamado
        // is a bound argument.
        String query = "idChamado = ? AND antes = " + antes;
        Cursor cursor = nBaseDados.query("fotos", colunas, query,
                new String[]{String.valueOf(idChamado)}, null, null, null);
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int tipoFotoIndex = cursor.getColumnIndex("tipoFoto");
        int nomeIndex = cursor.getColumnIndex("nome");
        ArrayList<FotoMovel> fotos = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            fotos.add(new FotoMovel(
                    cursor.getInt(idIndex),
                    cursor.getString(idChamadoIndex),
                    cursor.getInt(tipoFotoIndex),
                    cursor.getString(nomeIndex)
            ));
            cursor.moveToNext();
        }
        cursor.close();
        return fotos;
    }

    /**
     * Returns the id of the next unsynchronized interaction after idAtual.
     */
    public int idProximaInteracao(int idAtual) {
        String[] colunas = new String[]{
                "id"
        };
        // The strict ">" lets callers walk the pending rows one at a time by passing back the last
        // id they got.
        String query = " sincronizada=0 AND id > " + idAtual + " ";
        Cursor cursor = nBaseDados.query("interacao", colunas, query, null, null, null,
                "id ASC", "1");
        int idIndex = cursor.getColumnIndex("id");
        // Zero is returned when no later unsynchronized row exists, so callers cannot tell that
        // case apart from a row whose id is 0. Example: with unsynchronized ids 3, 5 and 8,
        // idAtual 5 gives 8, and idAtual 8 gives 0.
        int id = 0;
        if ((cursor != null) && (cursor.moveToFirst())) {
            id = cursor.getInt(idIndex);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns the next unsynchronized interaction after idAtual, attaching its image blob for the
     * types listed below.
     */
    public ArrayList<InteracaoMovelV3> listarInteracao(
            int idAtual, int maxHeap
    ) {
        String[] colunas = new String[]{
                "id",
                "idChamado",
                "idInteracao",
                "valor",
                "data",
                "latitude",
                "longitude",
                "sincronizada",
                "idTipoInteracao",
                "idAtivoEstacao",
                "imagem",
                "idComplementar",
                "titulo",
                "idBotao",
                "generico"
        };
        String query = " sincronizada=0 AND id > " + idAtual + " ";
        // The limit "1" means the returned list holds at most one interaction: the unsynchronized
        // one with the smallest id above idAtual.
        Cursor cursor = nBaseDados.query("interacao", colunas, query, null, null,
                null, "id ASC", "1");
        // Larger cursor window so rows holding image blobs fit
        if (maxHeap > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Five million bytes, about 4.8 MiB, instead of the platform default window. This
            // CursorWindow constructor exists only from API 28 (P), hence the version check. A
            // maxHeap of zero or less keeps the default window.
            CursorWindow cursorWindow = new CursorWindow("test", 5000000L);
            ((SQLiteCursor) cursor).setWindow(cursorWindow);
        }
        int idIndex = cursor.getColumnIndex("id");
        int idChamadoIndex = cursor.getColumnIndex("idChamado");
        int idInteracaoIndex = cursor.getColumnIndex("idInteracao");
        int valorIndex = cursor.getColumnIndex("valor");
        int dataIndex = cursor.getColumnIndex("data");
        int latitudeIndex = cursor.getColumnIndex("latitude");
        int longitudeIndex = cursor.getColumnIndex("longitude");
        int sincronizadaIndex = cursor.getColumnIndex("sincronizada");
        int idTipoInteracaoIndex = cursor.getColumnIndex("idTipoInteracao");
        int idAtivoEstacaoIndex = cursor.getColumnIndex("idAtivoEstacao");
        int imagemIndex = cursor.getColumnIndex("imagem");
        int idComplementarIndex = cursor.getColumnIndex("idComplementar");
        int tituloIndex = cursor.getColumnIndex("titulo");
        int idBotaoIndex = cursor.getColumnIndex("idBotao");
        int genericoIndex = cursor.getColumnIndex("generico");

        ArrayList<InteracaoMovelV3> interacao = new ArrayList<>();
        InteracaoMovelV3 aux;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // idInteracao is boxed because this constructor takes an Integer in that position.
                aux = new InteracaoMovelV3(
                        cursor.getInt(idIndex),
                        cursor.getString(idChamadoIndex),
                        Integer.valueOf(cursor.getInt(idInteracaoIndex)),
                        cursor.getInt(idTipoInteracaoIndex),
                        cursor.getString(valorIndex)
                );
                aux.setData(cursor.getString(dataIndex));
                aux.setLatitude(cursor.getString(latitudeIndex));
                aux.setLongitude(cursor.getString(longitudeIndex));
                aux.setSincronizada(cursor.getInt(sincronizadaIndex));
                aux.setIdAtivoEstacao(cursor.getInt(idAtivoEstacaoIndex));
                aux.setTitulo(cursor.getString(tituloIndex));
                aux.setIdComplementar(cursor.getInt(idComplementarIndex));
                aux.setIdBotao(cursor.getInt(idBotaoIndex));
                aux.setGenerico(cursor.getString(genericoIndex));

                // Only these interaction types carry an image blob
                if (cursor.getInt(idTipoInteracaoIndex) == 1
                        || cursor.getInt(idTipoInteracaoIndex) == 10
                        || cursor.getInt(idTipoInteracaoIndex) == 13
                ) {
                    aux.setArquivo(cursor.getBlob(imagemIndex));
                }

                interacao.add(aux);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return interacao;
    }
}

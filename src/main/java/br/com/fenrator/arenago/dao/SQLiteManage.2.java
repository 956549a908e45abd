package br.com.fenrator.arenago.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import br.com.fenrator.arenago.domain.InteracaoMovelV3;
import java.util.ArrayList;
import java.util.List;

public class SQLiteManage {

    private SQLiteDatabase nBaseDados;

    /**
     * Returns the 15 columns as strings in a fixed order, which callers index by position. If no
     * row matches, reading the first row throws, the error is logged and null is returned.
     */
    public String[] localizarModeloAbertura(long id) {
        String sql = "Select * from MOD_MODELOABERTURA WHERE id = " + id;
        Cursor xcursor = nBaseDados.rawQuery(sql, null);
        int xidColumn = xcursor.getColumnIndex("id");
        int xnomeContratoColumn = xcursor.getColumnIndex("nomeContrato");
        int xnomeTipoChamadoColumn = xcursor.getColumnIndex("nomeTipoChamado");
        int xnomeTipoAtividadeColumn = xcursor.getColumnIndex("nomeTipoAtividade");
        int xidModeloChamadoColumn = xcursor.getColumnIndex("idModeloChamado");
        int xidContratoColumn = xcursor.getColumnIndex("idContrato");
        int xidTipoAtividadeColumn = xcursor.getColumnIndex("idTipoAtividade");
        int xidTipoChamadoColuna = xcursor.getColumnIndex("idTipoChamado");
        int xpermitirTecnicoAbrirColuna = xcursor.getColumnIndex("permitirTecnicoAbrir");
        int xpermitirQRcodeColuna = xcursor.getColumnIndex("permitirQRcode");
        int xpermitirLocalizacaoGPSColuna = xcursor.getColumnIndex("permitirLocalizacaoGPS");
        int xemergencialColuna = xcursor.getColumnIndex("emergencial");
        int xgenericoColuna = xcursor.getColumnIndex("generico");
        int xdataAtualizacaoColuna = xcursor.getColumnIndex("dataAtualizacao");
        int xsiglaContratoColuna = xcursor.getColumnIndex("siglaContrato");
        String[] dados = null;
        if (xcursor != null) {
            try {
                xcursor.moveToFirst();
                dados = new String[]{
                        xcursor.getString(xidColumn),
                        xcursor.getString(xnomeContratoColumn),
                        xcursor.getString(xnomeTipoChamadoColumn),
                        xcursor.getString(xnomeTipoAtividadeColumn),
                        xcursor.getString(xidModeloChamadoColumn),
                        xcursor.getString(xidContratoColumn),
                        xcursor.getString(xidTipoAtividadeColumn),
                        xcursor.getString(xidTipoChamadoColuna),
                        xcursor.getString(xpermitirTecnicoAbrirColuna),
                        xcursor.getString(xpermitirQRcodeColuna),
                        xcursor.getString(xpermitirLocalizacaoGPSColuna),
                        xcursor.getString(xemergencialColuna),
                        xcursor.getString(xgenericoColuna),
                        xcursor.getString(xdataAtualizacaoColuna),
                        xcursor.getString(xsiglaContratoColuna)
                };
            } catch (Exception xe) {
                Log.i("mmm", "ERRO: localizarModeloAbertura: " + xe.getLocalizedMessage());
            }
        }
        xcursor.close();
        return dados;

    }


    /**
     * xidAtendimento binds to idChamado and xidInteracao binds to idBotao, in that order. An empty
     * station id adds no station filter; unlike the other methods, "0" is still used as a filter.
     * The rows come back in ascending id order.
     */
    public List<String[]> consultarInteracao(String xidInteracao, String xidAtendimento, String vidAtivoEstacao) {
        String sql = "Select id, idInteracao, valor, idTipoInteracao, idComplementar, titulo, sincronizada from interacao WHERE idChamado = ? AND idBotao = ?";
        List<String> args = new ArrayList<String>();
        args.add(xidAtendimento);
        args.add(xidInteracao);

        if (!vidAtivoEstacao.isEmpty()) {
            sql = sql + " AND idAtivoEstacao = ?";
            args.add(vidAtivoEstacao);
        }

        sql = sql + " Order BY id ASC ";

        Cursor xcursor = nBaseDados.rawQuery(sql, args.toArray(new String[0]));
        int xidColuna = xcursor.getColumnIndex("id");
        int xidInteracaoColuna = xcursor.getColumnIndex("idInteracao");
        int xvalorColuna = xcursor.getColumnIndex("valor");
        int xidTipoInteracaoColuna = xcursor.getColumnIndex("idTipoInteracao");
        List<String[]> vlista = new ArrayList<String[]>();
        if (xcursor != null) {
            xcursor.moveToFirst();
            for (int i = 0; i < xcursor.getCount(); ++i) {
                // Positions 4 to 6 are read by index and follow the select list: idComplementar,
                // titulo, sincronizada. Changing the select list shifts them.
                vlista.add(new String[]{xcursor.getString(xidColuna), xcursor.getString(xidInteracaoColuna), xcursor.getString(xvalorColuna), xcursor.getString(xidTipoInteracaoColuna), xcursor.getString(4), xcursor.getString(5), xcursor.getString(6)});
                xcursor.moveToNext();
            }
        }
        xcursor.close();
        return vlista;
    }


    public int totalCondicionadasDesconsiderarModelo(String vidBotao) {
        String SQLInteracoesCondicionadas = "select MOD_INTERACAO.idInteracaoCondicionante, MOD_INTERACAO.valorCondicao " +
                "from MOD_INTERACAO where MOD_INTERACAO.idBotao = ?"
                + " AND MOD_INTERACAO.ativo = 1 AND MOD_INTERACAO.idInteracaoCondicionante is Not Null";
        Cursor cursor = nBaseDados.rawQuery(SQLInteracoesCondicionadas, new String[]{vidBotao});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idInteracaoCondicionante = cursor.getInt(0);
                String valorCondicao = cursor.getString(1);
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Decides whether every active model interaction of the button has been answered for the call.
     * Rows with idComplementar other than 0 are not counted. An empty or "0" station id means the
     * count is not multiplied per station.
     */
    public Boolean consultarInteracaoCompletas(String xidInteracao, String xidAtendimento, String vidAtivoEstacao) {
        String sql = "Select count(*) as total from interacao WHERE idChamado = ? AND idBotao = ? AND idComplementar = 0";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidAtendimento, xidInteracao});
        int xtotalColuna = xcursor.getColumnIndex("total");
        int totalInteracao = 0;

        if (xcursor != null) {
            xcursor.moveToFirst();
            totalInteracao = xcursor.getInt(xtotalColuna);
            xcursor.close();
        }

        Log.i("verificarChamado", "consultarInteracaoCompletas - aa totalInteracao " + totalInteracao);

        // localizar o total de modelo da interacao
        String sqlModelo = "Select count(*) as total from MOD_INTERACAO WHERE idBotao = ? AND ativo=1";
        xcursor = nBaseDados.rawQuery(sqlModelo, new String[]{xidInteracao});
        int xtotalModInteracao = 0;
        if (xcursor != null) {
            xcursor.moveToFirst();
            xtotalModInteracao = xcursor.getInt(0);
            xcursor.close();
        }
        boolean completas;
        if (!vidAtivoEstacao.isEmpty() && !vidAtivoEstacao.equals("0")) {
            String sqlEstacoes = "Select count(*) as total from ativochamado WHERE idChamado = ?";
            xcursor = nBaseDados.rawQuery(sqlEstacoes, new String[]{xidAtendimento});
            int totalEstacoes = 0;
            if (xcursor != null) {
                xcursor.moveToFirst();
                totalEstacoes = xcursor.getInt(0);
                xcursor.close();
            }
            // A call with no station rows is treated as having one station, so the expected total
            // is never forced to 0.
            if (totalEstacoes == 0) {
                totalEstacoes = 1;
            }
            // Each station must answer the whole model, and the totals must match exactly. For
            // example, 4 active model rows and 3 stations give complete only at 12, not at 11 or
            // 13.
            completas = totalInteracao == xtotalModInteracao * totalEstacoes;
        } else {
            completas = totalInteracao == xtotalModInteracao;
        }
        Log.i("verificarChamado", "consultarInteracaoCompletas - sql " + sql);
        Log.i("verificarChamado", "consultarInteracaoCompletas - totalInteracao " + totalInteracao);
        Log.i("verificarChamado", "consultarInteracaoCompletas - totalModInteracao " + xtotalModInteracao);
        Log.i("verificarChamado", "consultarInteracaoCompletas - idBotao " + xidInteracao);
        return completas;
    }

    /**
     * Same idea as consultarInteracaoCompletas, but it counts only 'NA' answers with a null valor2
     * against model rows that allow NA.
     */
    public Boolean consultarInteracaoCompletasNA(String xidInteracao, String xidAtendimento, String vidAtivoEstacao) {
        String sql = "Select count(*) as total from interacao WHERE idChamado = ? AND idBotao = ? AND valor = 'NA' AND valor2 is null";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidAtendimento, xidInteracao});
        int xtotalColuna = xcursor.getColumnIndex("total");
        int totalInteracao = 0;

        if (xcursor != null) {
            xcursor.moveToFirst();
            totalInteracao = xcursor.getInt(xtotalColuna);
        }

        // localizar o total de modelo da interacao
        String sqlModelo = "Select count(*) as total from MOD_INTERACAO WHERE idBotao = ? AND ativo=1 " +
                " AND permiteNA = 1";
        Cursor xcursorModelo = nBaseDados.rawQuery(sqlModelo, new String[]{xidInteracao});
        int xtotalModInteracao = 0;
        if (xcursorModelo != null) {
            xcursorModelo.moveToFirst();
            xtotalModInteracao = xcursorModelo.getInt(0);
            xcursorModelo.close();
        }
        boolean completas;
        if (!vidAtivoEstacao.isEmpty() && !vidAtivoEstacao.equals("0")) {
            String sqlEstacoes = "Select count(*) as total from ativochamado WHERE idChamado = ?";
            Cursor xcursorEstacoes = nBaseDados.rawQuery(sqlEstacoes, new String[]{xidAtendimento});
            int totalEstacoes = 0;
            if (xcursorEstacoes != null) {
                xcursorEstacoes.moveToFirst();
                totalEstacoes = xcursorEstacoes.getInt(0);
                xcursorEstacoes.close();
            }
            if (totalEstacoes == 0) {
                totalEstacoes = 1;
            }
            // This uses at-least rather than exact equality. For example, 2 NA-capable model rows
            // and 3 stations give true from 6 upward. When the model has no NA-capable rows, the
            // result is always true, since 0 >= 0.
            completas = totalInteracao >= xtotalModInteracao * totalEstacoes;
        } else {
            completas = totalInteracao >= xtotalModInteracao;
        }
        Log.i("InteracaoCompletasNA", "sql " + sql);
        Log.i("InteracaoCompletasNA", "idBotao " + xidInteracao);
        Log.i("InteracaoCompletasNA", "idChamado " + xidAtendimento);
        Log.i("InteracaoCompletasNA", "totalInteracao " + totalInteracao);
        Log.i("InteracaoCompletasNA", "totalModInteracao " + xtotalModInteracao);
        Log.i("InteracaoCompletasNA", "retorno " + completas);
        xcursor.close();
        return completas;
    }

    /**
     * The station id 0 means no station filter. Any exception is logged and the result stays
     * false.
     */
    public Boolean consultarInteracaoCompletasAtivo(int xidInteracao, String xidAtendimento, int vidAtivoEstacao) {
        boolean completas = false;
        try {
            String sql = "Select count(idInteracao) as total from interacao WHERE idChamado = ? AND idBotao = " + xidInteracao;

            if (vidAtivoEstacao != 0)
                sql = sql + " AND idAtivoEstacao = " + vidAtivoEstacao;

            // Grouping by idInteracao yields one row per distinct interaction. Repeated answers
            // therefore count once.
            sql = sql + " group by idInteracao ";

            Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidAtendimento});
            if (xcursor != null) {
                xcursor.moveToFirst();
                // The number of grouped rows is the number of distinct interactions, not the sum
                // of the counts. For example, 3 rows for interaction 7 and 1 row for interaction 8
                // give 2.
                int totalInteracao = xcursor.getCount();

                sql = "Select count(*) as total from MOD_INTERACAO WHERE idBotao = " + xidInteracao + " AND ativo=1 ";
                Cursor xcursorModelo = nBaseDados.rawQuery(sql, null);
                int xtotalColuna = xcursor.getColumnIndex("total");
                int xtotalModInteracao = 0;
                if (xcursorModelo != null) {
                    xcursorModelo.moveToFirst();
                    xtotalModInteracao = xcursorModelo.getInt(xtotalColuna);
                    xcursorModelo.close();
                }
                // Equality is required. Having fewer distinct interactions than active model rows
                // leaves the station open.
                if (totalInteracao == xtotalModInteracao) {
                    completas = true;
                }
                xcursor.close();
            }
        } catch (Exception xe) {
            Log.i("mmm", "ERRO: consultarInteracaoCompletasAtivo: " + xe.getLocalizedMessage());
        }
        return completas;
    }

    /**
     * idModeloInteracao is a comma-separated list of button ids, and the active model rows of all
     * of them are added together. The interaction count covers the whole call, across every
     * button.
     */
    public Boolean podeEncerrarChamado(String idAtendimento, String idModeloInteracao) {
        String sql = "Select count(*) as total from interacao WHERE idChamado = ?";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{idAtendimento});

        int xtotalColuna = xcursor.getColumnIndex("total");
        int totalInteracao = 0;

        if (xcursor != null) {
            xcursor.moveToFirst();
            totalInteracao = xcursor.getInt(xtotalColuna);

            // localizar o total de modelo da interacao
            String[] idsModelo = idModeloInteracao.split(",");
            StringBuilder marcadores = new StringBuilder();
            // Each id is trimmed and given its own placeholder. For example, "3, 5" becomes "?,?"
            // bound to {"3","5"}.
            for (int i = 0; i < idsModelo.length; i++) {
                idsModelo[i] = idsModelo[i].trim();
                marcadores.append(i == 0 ? "?" : ",?");
            }
            sql = "Select count(*) as total from MOD_INTERACAO WHERE idBotao in (" + marcadores + ") AND ativo=1 ";
            Cursor xcursorModelo = nBaseDados.rawQuery(sql, idsModelo);
            int xtotalModInteracao = 0;
            if (xcursorModelo != null) {
                xcursorModelo.moveToFirst();
                xtotalModInteracao = xcursorModelo.getInt(xtotalColuna);
                xcursorModelo.close();
            }
            xcursor.close();


            // True only when exactly one interaction is still missing. For example, 9 saved
            // against 10 model rows gives true, while 10 saved gives false.
            if ((totalInteracao + 1) == xtotalModInteracao)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Never returns null. When no row matches, an empty InteracaoMovelV3 is returned. When several
     * rows match, only the first is used.
     */
    public InteracaoMovelV3 localizarInteracao(String xidInteracao, String xidChamado) {
        InteracaoMovelV3 vinteracaoMovel = new InteracaoMovelV3();
        String sql = "Select * from interacao WHERE idInteracao = ? and idChamado=?";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidInteracao, xidChamado});
        int xidColumn = xcursor.getColumnIndex("id");
        int xidChamadoColumn = xcursor.getColumnIndex("idChamado");
        int xidInteracaoColumn = xcursor.getColumnIndex("idInteracao");
        int xidTipoInteracaoColumn = xcursor.getColumnIndex("idTipoInteracao");
        int xvalorColumn = xcursor.getColumnIndex("valor");
        int xdataColumn = xcursor.getColumnIndex("data");
        int xlatitudeColumn = xcursor.getColumnIndex("latitude");
        int xlongitudeColumn = xcursor.getColumnIndex("longitude");
        int ximagemColumn = xcursor.getColumnIndex("imagem");
        int xsincColumn = xcursor.getColumnIndex("sincronizada");
        int ximagemIdAtivoEstacaoColumn = xcursor.getColumnIndex("idAtivoEstacao");
        int ximagemIdBotaoColumn = xcursor.getColumnIndex("idBotao");
        int xIdComplementarcolumn = xcursor.getColumnIndex("idComplementar");
        int xTituloColumn = xcursor.getColumnIndex("titulo");
        if (xcursor != null) {
            if (xcursor.getCount() > 0) {
                xcursor.moveToFirst();
                vinteracaoMovel.setId(xcursor.getInt(xidColumn));
                vinteracaoMovel.setIdChamado(xcursor.getString(xidChamadoColumn));
                vinteracaoMovel.setIdInteracao(xcursor.getInt(xidInteracaoColumn));
                vinteracaoMovel.setValor(xcursor.getString(xvalorColumn));
                vinteracaoMovel.setIdTipoInteracao(xcursor.getInt(xidTipoInteracaoColumn));
                vinteracaoMovel.setData(xcursor.getString(xdataColumn));
                vinteracaoMovel.setLatitude(xcursor.getString(xlatitudeColumn));
                vinteracaoMovel.setLongitude(xcursor.getString(xlongitudeColumn));
                // The image blob is loaded only for interaction type 1. For other types the file
                // stays unset.
                if (xcursor.getInt(xidTipoInteracaoColumn) == 1) {
                    vinteracaoMovel.setArquivo(xcursor.getBlob(ximagemColumn));
                }

                vinteracaoMovel.setSincronizada(xcursor.getInt(xsincColumn));
                vinteracaoMovel.setIdAtivoEstacao(xcursor.getInt(ximagemIdAtivoEstacaoColumn));
                vinteracaoMovel.setIdBotao(xcursor.getInt(ximagemIdBotaoColumn));
                vinteracaoMovel.setIdComplementar(xcursor.getInt(xIdComplementarcolumn));
                vinteracaoMovel.setTitulo(xcursor.getString(xTituloColumn));
            }
        }
        xcursor.close();
        return vinteracaoMovel;

    }

    /**
     * Same mapping as localizarInteracao, keyed by the row id. An empty object is returned when
     * the id is absent.
     */
    public InteracaoMovelV3 localizarInteracaoPorId(long id) {
        InteracaoMovelV3 vinteracaoMovel = new InteracaoMovelV3();
        String sql = "Select * from interacao WHERE id = " + id;
        Cursor xcursor = nBaseDados.rawQuery(sql, null);

        int xidColumn = xcursor.getColumnIndex("id");
        int xidChamadoColumn = xcursor.getColumnIndex("idChamado");
        int xidInteracaoColumn = xcursor.getColumnIndex("idInteracao");
        int xidTipoInteracaoColumn = xcursor.getColumnIndex("idTipoInteracao");
        int xvalorColumn = xcursor.getColumnIndex("valor");
        int xdataColumn = xcursor.getColumnIndex("data");
        int xlatitudeColumn = xcursor.getColumnIndex("latitude");
        int xlongitudeColumn = xcursor.getColumnIndex("longitude");
        int ximagemColumn = xcursor.getColumnIndex("imagem");
        int xsincColumn = xcursor.getColumnIndex("sincronizada");
        int ximagemIdAtivoEstacaoColumn = xcursor.getColumnIndex("idAtivoEstacao");
        int ximagemIdBotaoColumn = xcursor.getColumnIndex("idBotao");
        int xIdComplementarcolumn = xcursor.getColumnIndex("idComplementar");
        int xTituloColumn = xcursor.getColumnIndex("titulo");
        if (xcursor != null) {
            if (xcursor.getCount() > 0) {
                xcursor.moveToFirst();
                vinteracaoMovel.setId(xcursor.getInt(xidColumn));
                vinteracaoMovel.setIdChamado(xcursor.getString(xidChamadoColumn));
                vinteracaoMovel.setIdInteracao(xcursor.getInt(xidInteracaoColumn));
                vinteracaoMovel.setValor(xcursor.getString(xvalorColumn));
                vinteracaoMovel.setIdTipoInteracao(xcursor.getInt(xidTipoInteracaoColumn));
                vinteracaoMovel.setData(xcursor.getString(xdataColumn));
                vinteracaoMovel.setLatitude(xcursor.getString(xlatitudeColumn));
                vinteracaoMovel.setLongitude(xcursor.getString(xlongitudeColumn));
                if (xcursor.getInt(xidTipoInteracaoColumn) == 1) {
                    vinteracaoMovel.setArquivo(xcursor.getBlob(ximagemColumn));
                }

                vinteracaoMovel.setSincronizada(xcursor.getInt(xsincColumn));
                vinteracaoMovel.setIdAtivoEstacao(xcursor.getInt(ximagemIdAtivoEstacaoColumn));
                vinteracaoMovel.setIdBotao(xcursor.getInt(ximagemIdBotaoColumn));
                vinteracaoMovel.setIdComplementar(xcursor.getInt(xIdComplementarcolumn));
                vinteracaoMovel.setTitulo(xcursor.getString(xTituloColumn));
            }
        }
        xcursor.close();
        return vinteracaoMovel;

    }


    /**
     * Same mapping as localizarInteracao, matched on idComplementar within the call. Only the
     * first matching row is used.
     */
    public InteracaoMovelV3 localizarInteracaoComplementar(String xidComplementar, String xidChamado) {
        InteracaoMovelV3 vinteracaoMovel = new InteracaoMovelV3();

        String sql = "Select * from interacao WHERE idComplementar = ? and idChamado=?";
        Cursor xcursor = nBaseDados.rawQuery(sql, new String[]{xidComplementar, xidChamado});

        int xidColumn = xcursor.getColumnIndex("id");
        int xidChamadoColumn = xcursor.getColumnIndex("idChamado");
        int xidInteracaoColumn = xcursor.getColumnIndex("idInteracao");
        int xidTipoInteracaoColumn = xcursor.getColumnIndex("idTipoInteracao");
        int xvalorColumn = xcursor.getColumnIndex("valor");
        int xdataColumn = xcursor.getColumnIndex("data");
        int xlatitudeColumn = xcursor.getColumnIndex("latitude");
        int xlongitudeColumn = xcursor.getColumnIndex("longitude");
        int ximagemColumn = xcursor.getColumnIndex("imagem");
        int xsincColumn = xcursor.getColumnIndex("sincronizada");
        int ximagemIdAtivoEstacaoColumn = xcursor.getColumnIndex("idAtivoEstacao");
        int ximagemIdBotaoColumn = xcursor.getColumnIndex("idBotao");
        int xIdComplementarcolumn = xcursor.getColumnIndex("idComplementar");
        int xTituloColumn = xcursor.getColumnIndex("titulo");

        if (xcursor != null) {
            if (xcursor.getCount() > 0) {
                xcursor.moveToFirst();
                vinteracaoMovel.setId(xcursor.getInt(xidColumn));
                vinteracaoMovel.setIdChamado(xcursor.getString(xidChamadoColumn));
                vinteracaoMovel.setIdInteracao(xcursor.getInt(xidInteracaoColumn));
                vinteracaoMovel.setValor(xcursor.getString(xvalorColumn));
                vinteracaoMovel.setIdTipoInteracao(xcursor.getInt(xidTipoInteracaoColumn));
                vinteracaoMovel.setData(xcursor.getString(xdataColumn));
                vinteracaoMovel.setLatitude(xcursor.getString(xlatitudeColumn));
                vinteracaoMovel.setLongitude(xcursor.getString(xlongitudeColumn));
                if (xcursor.getInt(xidTipoInteracaoColumn) == 1) {
                    vinteracaoMovel.setArquivo(xcursor.getBlob(ximagemColumn));
                }

                vinteracaoMovel.setSincronizada(xcursor.getInt(xsincColumn));
                vinteracaoMovel.setIdAtivoEstacao(xcursor.getInt(ximagemIdAtivoEstacaoColumn));
                vinteracaoMovel.setIdBotao(xcursor.getInt(ximagemIdBotaoColumn));
                vinteracaoMovel.setIdComplementar(xcursor.getInt(xIdComplementarcolumn));
                vinteracaoMovel.setTitulo(xcursor.getString(xTituloColumn));
            }
        }

        xcursor.close();
        return vinteracaoMovel;
    }


    /**
     * The order of steps matters. Duplicates are removed first so the counts that follow see each
     * interaction once. The station is closed before the call-closure check runs, so that check
     * sees the updated station state.
     */
    public void verificacaoInteracaoChamado(InteracaoMovelV3 interacao, String xsituacao) {
        //verificar se existem interações duplicadas e deletar
        verificarInteracoesDuplicadas(interacao.getIdChamado());

        String tipoEncerramento = "";
        // A station id of 0 means the interaction is not tied to a station, so no station is
        // closed.
        if (interacao.getIdAtivoEstacao() != 0) {
            if (consultarInteracaoCompletasAtivo(interacao.getIdBotao(), interacao.getIdChamado(), interacao.getIdAtivoEstacao())) {
                encerrarAtivoChamado(interacao.getIdChamado(), interacao.getIdAtivoEstacao(), interacao.getIdBotao());
            }
        }

        // The closing type is looked up only when the call is to be closed, and it is passed on
        // together with the interaction's coordinates.
        if (verificarChamadoEncerrado(interacao.getIdChamado(), xsituacao, 0)) {
            // obter o tipo de finalizacao do chamado
            tipoEncerramento = retornaTipoEncerramento(interacao.getIdChamado());
            encerrarChamado(interacao.getIdChamado(), interacao.getLatitude(), interacao.getLongitude(), tipoEncerramento);
        }
    }

    //Excluir interacoes duplicadas
    public void verificarInteracoesDuplicadas(String idChamado) {
        // Rows are sorted by idInteracao and then idAtivoEstacao so that duplicates sit next to
        // each other and one pass can find them. Only rows with idComplementar = 0 are checked, so
        // complementary rows are never deleted here.
        String xsql = "Select id, idInteracao, idAtivoEstacao from interacao WHERE idChamado = ? AND idComplementar = 0 order by idInteracao ASC, idAtivoEstacao ASC";
        Cursor xcursor;
        try {
            xcursor = nBaseDados.rawQuery(xsql, new String[]{idChamado});
            if (xcursor != null) {
                if (xcursor.getCount() > 0) {
                    String idInteracoesExcluir = "";
                    xcursor.moveToFirst();
                    Integer[] regAnterior = null;
                    while (xcursor.isAfterLast() == false) {
                        if (regAnterior != null) {
                            // A duplicate has the same idInteracao and idAtivoEstacao as the row
                            // before it. The earlier row's id is queued for deletion, so the last
                            // row of each run survives. For example, rows (10,5,0), (11,5,0),
                            // (12,5,0) queue 10 and 11 and keep 12.
                            if (xcursor.getInt(1) == regAnterior[1] && xcursor.getInt(2) == regAnterior[2]) {
                                //Add Id para excluir interações duplicadas
                                if (idInteracoesExcluir.equals(""))
                                    idInteracoesExcluir = regAnterior[0].toString();
                                else
                                    idInteracoesExcluir += "," + regAnterior[0];
                            }
                        }

                        // The previous row is remembered only after the comparison, so each row is
                        // compared with the one just before it and never with itself.
                        regAnterior = new Integer[]{xcursor.getInt(0), xcursor.getInt(1), xcursor.getInt(2)};
                        xcursor.moveToNext();
                    }
                    if (!idInteracoesExcluir.equals("")) {
                        // The id list is built only from integer column values, so the IN clause
                        // contains nothing but numbers and commas. Nothing is deleted when no
                        // duplicates were found.
                        nBaseDados.delete("interacao", " id in (" + idInteracoesExcluir + ")", null);
                    }
                }
            }
            xcursor.close();
        } catch (Exception xe) {
            Log.i("mmm", "ERRO: verificarInteracoesDuplicadas: " + xe.getLocalizedMessage());
        }
    }

    /**
     * Defaults to "Encerrado". It becomes "Pendente" only when the first type-5 interaction of the
     * call has a valor read as 0. Any Throwable is swallowed and the default is returned.
     */
    public String retornaTipoEncerramento(String idChamado) {
        String tipo = "Encerrado";
        String xsql = "Select id, idInteracao, valor, idTipoInteracao from INTERACAO WHERE idChamado = ? AND idTipoInteracao = 5";
        Cursor xcursor;
        try {
            xcursor = nBaseDados.rawQuery(xsql, new String[]{idChamado});
            if (xcursor != null) {
                if (xcursor.getCount() > 0) {
                    xcursor.moveToFirst();
                    if (xcursor.getInt(2) == 0) {
                        tipo = "Pendente";
                    }
                }
            }
            xcursor.close();
        } catch (Throwable xe) {
        }
        return tipo;
    }

}

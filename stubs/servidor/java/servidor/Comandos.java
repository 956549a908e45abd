package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Regras dos comandos do app (notas/protocolo.md §6) sobre os dados do servidor substituto.
 * Pedido: [comando, usuario, senha, latitude, longitude, payload...]; o payload começa no slot 5.
 * Os métodos mexem nos dados vivos e são chamados dentro do lock do ServidorArena.
 */
class Comandos {

    private final JsonObject dados;
    private final String base;
    private int proximoIdChamado = 5001;

    Comandos(JsonObject dados, String base) {
        this.dados = dados;
        this.base = base;
    }

    JsonObject executar(String comando, JsonArray p) {
        if (comando.equals("autenticar")) {
            return autenticar(p);
        }
        if (comando.equals("autenticarIMEI")) {
            return ok();
        }
        JsonObject usuario = usuarioDaChave(texto(arg(p, 1)), texto(arg(p, 2)));
        if (usuario == null) {
            return erro(2, "Usuário não autenticado");
        }
        String idUsuario = usuario.get("idUsuario").getAsString();
        switch (comando) {
            case "consultarDataAtualizacaoModelo":
                return modelos(usuario, p);
            case "consultarDataAtualizacaoTipoMaterial":
                return com("objects", emArray(novos("tiposMaterial", 6, texto(arg(p, 5)))));
            case "consultarDataAtualizacaoTipoMaterialContrato":
                return com("objects", emArray(novos("tiposMaterialContrato", 4, texto(arg(p, 5)))));
            case "consultarDataAtualizacaoMaterial":
                return com("objects", emArray(novos("materiais", 4, texto(arg(p, 5)))));
            case "adicionarChamados":
                return adicionarChamados(idUsuario, lista(arg(p, 5)));
            case "verificarChamados":
                return verificarChamados(idUsuario, lista(arg(p, 5)));
            case "enviarChamadosEncerrados":
            case "enviarChamadosEmAndamento":
            case "enviarChamadosEmDeslocamento":
                return registrarSituacao(comando, idUsuario, lista(arg(p, 5)));
            case "enviarChamadoLido":
                return chamadoLido(idUsuario, lista(arg(p, 5)));
            case "listarChamadosAbertos":
                return listarChamados(idUsuario, "Aberto", lista(arg(p, 5)));
            case "listarChamadosEmAndamento":
                return listarChamados(idUsuario, "Em Andamento", lista(arg(p, 5)));
            case "listarChamadosAlterados":
                return listarChamadosAlterados(idUsuario, lista(arg(p, 5)));
            case "enviarInteracao": {
                JsonArray linha = lista(arg(p, 5));
                registrarInteracao(idUsuario, linha);
                return com("retorno", textos(texto(arg(linha, 0)), texto(arg(linha, 9))));
            }
            case "enviarTodasInteracoes":
                return enviarTodasInteracoes(idUsuario, lista(arg(p, 5)));
            case "enviarMaterialChamado":
                registrarMaterial(idUsuario, lista(arg(p, 5)));
                return ok();
            case "verificarComunicado":
                return verificarComunicado(idUsuario);
            case "enviarComunicadoRecebido":
            case "enviarComunicadoLido":
                return confirmarComunicados(comando, idUsuario, lista(arg(p, 5)));
            case "consultarModelosQrCode":
                return modelosQrCode(lista(arg(p, 5)));
            case "consultarUltimoRelatorioChamado":
                if (chamadoDoUsuario(texto(arg(p, 5)), idUsuario) == null) {
                    return erro(1, "Relatório não encontrado");
                }
                return com("objects", emArray(dados.get("relatorioPdf")));
            case "enviarRastreamentos":
            case "enviarDadosDispositivo":
            case "enviarAlteracoesData":
            case "enviarPonto":
            case "enviarLog":
            case "verificarVersao":
            case "listarTipoMaterial":
            case "enviarInteracaoDebug":
                return ok(); // guardados em recebidos
            case "consultarDadosFuncionais":
                return usuario.has("dadosFuncionais") ? com("objects", emArray(usuario.get("dadosFuncionais"))) : ok();
            default:
                return erro(99, "Comando desconhecido: " + comando);
        }
    }

    // ---------------------------------------------------------------- login e modelos

    private JsonObject autenticar(JsonArray p) {
        String login = texto(arg(p, 2));
        String senha = texto(arg(p, 7));
        for (JsonElement e : dados.getAsJsonArray("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("login").getAsString().equals(login == null ? null : login.trim())
                    && u.get("senha").getAsString().equals(senha)) {
                return com("retorno", textos(u.get("idUsuario").getAsString(), u.get("chave").getAsString(),
                        u.get("username").getAsString(), u.get("patrimonio").getAsString()));
            }
        }
        return erro(1, "Usuário ou senha inválidos");
    }

    private JsonObject usuarioDaChave(String idUsuario, String chave) {
        for (JsonElement e : dados.getAsJsonArray("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("idUsuario").getAsString().equals(idUsuario) && u.get("chave").getAsString().equals(chave)) {
                return u;
            }
        }
        return null;
    }

    /** §6.1: as 11 listas; cada uma só com as linhas mais novas que a data do aparelho. */
    private JsonObject modelos(JsonObject usuario, JsonArray p) {
        String desde = texto(arg(p, 5));
        Set<String> noAparelho = conjunto(lista(arg(p, 7)));
        JsonArray abertura = new JsonArray();
        for (JsonElement e : dados.getAsJsonArray("modelosAbertura")) {
            JsonArray linha = e.getAsJsonArray();
            if (novo(linha, 11, desde) || !noAparelho.contains(texto(linha.get(0)))) {
                abertura.add(linha);
            }
        }
        JsonArray o = new JsonArray();
        o.add(novos("tiposChamado", 3, desde));
        o.add(novos("tiposAtividade", 2, desde));
        o.add(novos("modelos", 5, desde));
        o.add(novos("botoes", 5, desde));
        o.add(novos("tiposInteracao", 2, desde));
        o.add(novos("interacoes", 6, desde));
        o.add(usuario.get("idUsuario").getAsString());
        o.add(usuario.get("username").getAsString());
        o.add(abertura);
        o.add(novos("tabelas", 4, desde));
        o.add(novos("itensTabela", 5, desde));
        return com("objects", o);
    }

    private JsonArray novos(String nome, int colunaData, String desde) {
        JsonArray r = new JsonArray();
        for (JsonElement e : dados.getAsJsonArray(nome)) {
            if (novo(e.getAsJsonArray(), colunaData, desde)) {
                r.add(e);
            }
        }
        return r;
    }

    private static boolean novo(JsonArray linha, int colunaData, String desde) {
        return desde == null || desde.isEmpty() || texto(linha.get(colunaData)).compareTo(desde) > 0;
    }

    // ---------------------------------------------------------------- chamados

    JsonObject chamado(String idChamado) {
        for (JsonElement e : dados.getAsJsonArray("chamados")) {
            if (e.getAsJsonObject().get("idChamado").getAsString().equals(idChamado)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject chamadoDoUsuario(String idChamado, String idUsuario) {
        JsonObject c = chamado(idChamado);
        return c != null && c.get("idUsuario").getAsString().equals(idUsuario) ? c : null;
    }

    private static boolean aberto(JsonObject c) {
        String s = c.get("situacao").getAsString();
        return s.equals("Aberto") || s.equals("Em Andamento");
    }

    /** Cópia para o app: sem idUsuario e com {base} trocado pelo endereço deste servidor. */
    private JsonObject paraEnvio(JsonObject c) {
        JsonObject r = c.deepCopy();
        r.remove("idUsuario");
        if (r.has("nomeFotoAntes")) {
            r.addProperty("nomeFotoAntes", r.get("nomeFotoAntes").getAsString().replace("{base}", base));
        }
        return r;
    }

    boolean fotoConhecida(String nome) {
        for (JsonElement e : dados.getAsJsonArray("chamados")) {
            JsonElement foto = e.getAsJsonObject().get("nomeFotoAntes");
            if (foto != null && foto.getAsString().endsWith(ServidorArena.CAMINHO_FOTOS + nome)) {
                return true;
            }
        }
        return false;
    }

    /** §6.2: linhas [idContrato, idModeloChamado, idEstacao, dataAgendamento, lat, lng, "#N", obs, estacao, prazo, idAtivo]. */
    private JsonObject adicionarChamados(String idUsuario, JsonArray linhas) {
        JsonArray pares = new JsonArray();
        for (JsonElement e : linhas) {
            if (!e.isJsonArray()) {
                continue;
            }
            JsonArray l = e.getAsJsonArray();
            String idContrato = texto(arg(l, 0));
            String idModelo = texto(arg(l, 1));
            JsonArray modelo = modeloAbertura(idModelo, idContrato);
            JsonObject estacao = porId("estacoes", texto(arg(l, 2)));
            JsonObject contrato = porId("contratos", modelo != null ? texto(modelo.get(2)) : idContrato);
            String agendamento = ouVazio(texto(arg(l, 3)));
            if (agendamento.isEmpty()) {
                agendamento = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
            }
            String novoId = String.valueOf(proximoIdChamado++);

            JsonObject c = new JsonObject();
            c.addProperty("idChamado", novoId);
            c.addProperty("idUsuario", Integer.parseInt(idUsuario));
            c.addProperty("idModeloChamado", ouVazio(idModelo));
            String nomeEstacao = ouVazio(texto(arg(l, 8)));
            c.addProperty("estacao", !nomeEstacao.isEmpty() || estacao == null ? nomeEstacao : estacao.get("nome").getAsString());
            c.addProperty("endereco", estacao == null ? "" : estacao.get("endereco").getAsString());
            c.addProperty("idTipoAtividade", modelo == null ? 0 : modelo.get(4).getAsInt());
            c.addProperty("nomeTipoAtividade", modelo == null ? "" : modelo.get(5).getAsString());
            c.addProperty("idTipoChamado", modelo == null ? 0 : modelo.get(6).getAsInt());
            c.addProperty("nomeTipoChamado", modelo == null ? "" : modelo.get(7).getAsString());
            c.addProperty("situacao", "Aberto");
            c.addProperty("dataAgendamento", agendamento);
            String prazo = ouVazio(texto(arg(l, 9)));
            c.addProperty("prazo", prazo.isEmpty() ? agendamento : prazo);
            c.addProperty("local", "");
            c.addProperty("obs", ouVazio(texto(arg(l, 7))));
            // o aparelho grava dataAtualizacao = dataAgendamento ao criar: assim não volta como "alterado"
            c.addProperty("dataAtualizacao", agendamento);
            c.addProperty("generico", "");
            c.addProperty("emergencial", modelo == null ? 0 : modelo.get(13).getAsInt());
            c.addProperty("nomeContrato", contrato == null ? ouVazio(idContrato) + "#;#"
                    : contrato.get("id").getAsString() + "#;#" + contrato.get("nome").getAsString());
            c.addProperty("siglaContrato", contrato == null ? "" : contrato.get("sigla").getAsString());
            c.addProperty("nomeFotoAntes", "");
            c.addProperty("latitudeEstacao", estacao == null ? ouVazio(texto(arg(l, 4))) : estacao.get("latitude").getAsString());
            c.addProperty("longitudeEstacao", estacao == null ? ouVazio(texto(arg(l, 5))) : estacao.get("longitude").getAsString());
            c.addProperty("mostrarSomenteNoPrazo", 0);
            JsonArray ativos = new JsonArray();
            String idAtivo = ouVazio(texto(arg(l, 10)));
            if (!idAtivo.isEmpty() && !idAtivo.equals("0")) {
                JsonObject ativo = porId("ativos", idAtivo);
                ativos.add(textos(idAtivo, ativo == null ? "Ativo " + idAtivo : ativo.get("nome").getAsString()));
            }
            c.add("ativosChamado", ativos);
            dados.getAsJsonArray("chamados").add(c);

            JsonArray par = new JsonArray();
            par.add(Integer.parseInt(novoId));
            par.add(texto(arg(l, 6)));
            pares.add(par);
        }
        return com("objects", pares);
    }

    /** A linha de MOD_MODELOABERTURA do modelo e contrato; senão a primeira do modelo; senão null. */
    private JsonArray modeloAbertura(String idModelo, String idContrato) {
        JsonArray doModelo = null;
        for (JsonElement e : dados.getAsJsonArray("modelosAbertura")) {
            JsonArray linha = e.getAsJsonArray();
            if (texto(linha.get(1)).equals(idModelo)) {
                if (texto(linha.get(2)).equals(idContrato)) {
                    return linha;
                }
                if (doModelo == null) {
                    doModelo = linha;
                }
            }
        }
        return doModelo;
    }

    /** §6.6: devolve os ids que o servidor já não tem abertos para o usuário. */
    private JsonObject verificarChamados(String idUsuario, JsonArray ids) {
        JsonArray retorno = new JsonArray();
        for (JsonElement e : ids) {
            String id = texto(e);
            if (id == null) {
                continue;
            }
            JsonObject c = chamadoDoUsuario(id, idUsuario);
            if (c == null || !aberto(c)) {
                retorno.add(id);
            }
        }
        return com("retorno", retorno);
    }

    /** §6.7-6.9: grava situação, datas e coordenadas enviadas pelo aparelho. */
    private JsonObject registrarSituacao(String comando, String idUsuario, JsonArray linhas) {
        for (JsonElement e : linhas) {
            if (!e.isJsonArray()) {
                continue;
            }
            JsonArray l = e.getAsJsonArray();
            JsonObject c = chamadoDoUsuario(texto(arg(l, 0)), idUsuario);
            if (c == null) {
                continue;
            }
            if (comando.equals("enviarChamadosEncerrados")) {
                String situacao = texto(arg(l, 5));
                c.addProperty("situacao", "Pendente".equals(situacao) ? "Pendente" : "Encerrado");
                copiar(c, l, "latitudeAtendimento", "longitudeAtendimento", "latitudeFechamento", "longitudeFechamento",
                        null, "dataInicioAtendimento", "dataFechamento", "dataInicioDeslocamento",
                        "latitudeDeslocamento", "longitudeDeslocamento");
            } else if (comando.equals("enviarChamadosEmAndamento")) {
                if (aberto(c)) {
                    c.addProperty("situacao", "Em Andamento");
                }
                copiar(c, l, "dataInicioAtendimento", "dataInicioDeslocamento", "latitudeDeslocamento",
                        "longitudeDeslocamento", "latitudeAtendimento", "longitudeAtendimento");
            } else {
                copiar(c, l, "dataInicioDeslocamento", "latitudeDeslocamento", "longitudeDeslocamento");
            }
        }
        return ok();
    }

    /** Copia l[1], l[2], ... para as chaves dadas (null pula a coluna), quando não nulos. */
    private static void copiar(JsonObject c, JsonArray l, String... chaves) {
        for (int i = 0; i < chaves.length; i++) {
            String valor = texto(arg(l, i + 1));
            if (chaves[i] != null && valor != null) {
                c.addProperty(chaves[i], valor);
            }
        }
    }

    private JsonObject chamadoLido(String idUsuario, JsonArray p) {
        JsonObject c = chamadoDoUsuario(texto(arg(p, 0)), idUsuario);
        if (c != null && texto(arg(p, 1)) != null) {
            c.addProperty("dataLido", texto(arg(p, 1)));
        }
        return ok();
    }

    /** §6.10 e §6.12: chamados do usuário na situação pedida que o aparelho não listou. */
    private JsonObject listarChamados(String idUsuario, String situacao, JsonArray idsNoAparelho) {
        Set<String> noAparelho = conjunto(idsNoAparelho);
        JsonArray chamados = new JsonArray();
        for (JsonElement e : dados.getAsJsonArray("chamados")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("idUsuario").getAsString().equals(idUsuario) && c.get("situacao").getAsString().equals(situacao)
                    && !noAparelho.contains(c.get("idChamado").getAsString())) {
                chamados.add(paraEnvio(c));
            }
        }
        return com("chamados", chamados);
    }

    /** §6.11: pares [idChamado, dataAtualizacao]; devolve os abertos cuja data difere da do servidor. */
    private JsonObject listarChamadosAlterados(String idUsuario, JsonArray pares) {
        JsonArray chamados = new JsonArray();
        for (JsonElement e : pares) {
            if (!e.isJsonArray()) {
                continue;
            }
            JsonObject c = chamadoDoUsuario(texto(arg(e.getAsJsonArray(), 0)), idUsuario);
            if (c != null && aberto(c)
                    && !Objects.equals(c.get("dataAtualizacao").getAsString(), texto(arg(e.getAsJsonArray(), 1)))) {
                chamados.add(paraEnvio(c));
            }
        }
        return com("chamados", chamados);
    }

    // ---------------------------------------------------------------- respostas e materiais

    /**
     * Linha de enviarInteracao (e de enviarTodasInteracoes, mesmas posições): [0] idChamado, [1] idInteracao,
     * [2] idTipoInteracao, [3] valor, [8] idAtivoEstacao, [9] id local, [12] idBotao. Guarda no chamado, em
     * "interacoes", a linha que listarChamadosEmAndamento devolve: [idInteracao, idTipo, idBotao, valor, "idAtivo"].
     */
    private void registrarInteracao(String idUsuario, JsonArray l) {
        JsonObject c = chamadoDoUsuario(texto(arg(l, 0)), idUsuario);
        if (c == null) {
            return;
        }
        if (!c.has("interacoes")) {
            c.add("interacoes", new JsonArray());
        }
        JsonArray respostas = c.getAsJsonArray("interacoes");
        String idInteracao = texto(arg(l, 1));
        String idAtivo = texto(arg(l, 8)) == null ? "0" : texto(arg(l, 8));
        for (int i = respostas.size() - 1; i >= 0; i--) {
            JsonArray r = respostas.get(i).getAsJsonArray();
            if (idInteracao != null && idInteracao.equals(texto(r.get(0))) && idAtivo.equals(texto(r.get(4)))) {
                respostas.remove(i);
            }
        }
        JsonArray linha = new JsonArray();
        linha.add(arg(l, 1));
        linha.add(arg(l, 2));
        linha.add(arg(l, 12));
        linha.add(texto(arg(l, 3)));
        linha.add(idAtivo);
        respostas.add(linha);
    }

    private JsonObject enviarTodasInteracoes(String idUsuario, JsonArray linhas) {
        JsonArray pares = new JsonArray();
        for (JsonElement e : linhas) {
            if (e.isJsonArray() && e.getAsJsonArray().size() >= 10) {
                registrarInteracao(idUsuario, e.getAsJsonArray());
                pares.add(textos(texto(arg(e.getAsJsonArray(), 0)), texto(arg(e.getAsJsonArray(), 9))));
            }
        }
        return com("objects", pares);
    }

    /** §6.14: [idChamado, idMaterial, idAtivoEstacao, qtd, obs, data, id]; qtd "0" apaga. */
    private void registrarMaterial(String idUsuario, JsonArray l) {
        JsonObject c = chamadoDoUsuario(texto(arg(l, 0)), idUsuario);
        if (c == null) {
            return;
        }
        if (!c.has("materiais")) {
            c.add("materiais", new JsonArray());
        }
        JsonArray materiais = c.getAsJsonArray("materiais");
        String idMaterial = texto(arg(l, 1));
        String idAtivo = ouVazio(texto(arg(l, 2)));
        for (int i = materiais.size() - 1; i >= 0; i--) {
            JsonArray m = materiais.get(i).getAsJsonArray();
            if (texto(m.get(0)).equals(idMaterial) && texto(m.get(3)).equals(idAtivo)) {
                materiais.remove(i);
            }
        }
        String qtd = texto(arg(l, 3));
        if (qtd != null && !qtd.equals("0")) {
            // [idMaterial, qtd, obs] como o app lê; [3] idAtivoEstacao só para o servidor
            materiais.add(textos(idMaterial, qtd, ouVazio(texto(arg(l, 4))), idAtivo));
        }
    }

    // ---------------------------------------------------------------- comunicados e QR code

    private JsonObject verificarComunicado(String idUsuario) {
        JsonArray lista = new JsonArray();
        for (JsonElement e : dados.getAsJsonArray("comunicados")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("idUsuario").getAsString().equals(idUsuario)) {
                JsonArray linha = new JsonArray();
                linha.add(c.get("id").getAsInt());
                linha.add(c.get("titulo").getAsString());
                linha.add(c.get("html").getAsString());
                lista.add(linha);
            }
        }
        return com("objects", lista);
    }

    /** Recebido: ["4", …]; lido: [["4", dataLido], …]. Marca e confirma os comunicados do usuário. */
    private JsonObject confirmarComunicados(String comando, String idUsuario, JsonArray itens) {
        JsonArray confirmados = new JsonArray();
        for (JsonElement e : itens) {
            String id = texto(e.isJsonArray() ? arg(e.getAsJsonArray(), 0) : e);
            JsonObject c = porId("comunicados", id);
            if (c != null && c.get("idUsuario").getAsString().equals(idUsuario)) {
                if (comando.equals("enviarComunicadoRecebido")) {
                    c.addProperty("recebido", true);
                } else {
                    c.addProperty("lido", e.isJsonArray() ? ouVazio(texto(arg(e.getAsJsonArray(), 1))) : "");
                }
                confirmados.add(c.get("id").getAsString());
            }
        }
        return com("retorno", confirmados);
    }

    /** §6.25: [idEstacao ou null, idAtivoEstacao ou null] → pares [idModeloChamado, idContrato]. */
    private JsonObject modelosQrCode(JsonArray ids) {
        String idEstacao = texto(arg(ids, 0));
        String idAtivo = texto(arg(ids, 1));
        JsonObject local = idEstacao != null && !idEstacao.equals("0") ? porId("estacoes", idEstacao)
                : idAtivo != null && !idAtivo.equals("0") ? porId("ativos", idAtivo) : null;
        if (local == null) {
            return erro(1, "Local não encontrado");
        }
        String idContrato = local.get("idContrato").getAsString();
        JsonArray pares = new JsonArray();
        for (JsonElement e : dados.getAsJsonArray("modelosAbertura")) {
            JsonArray m = e.getAsJsonArray();
            if (m.get(9).getAsInt() == 1 && m.get(12).getAsInt() != 0 && texto(m.get(2)).equals(idContrato)) {
                JsonArray par = new JsonArray();
                par.add(m.get(1));
                par.add(m.get(2));
                pares.add(par);
            }
        }
        // sem modelos: sem "objects" (o app lê objects[0]; um array vazio daria exceção lá)
        return pares.size() == 0 ? ok() : com("objects", pares);
    }

    // ---------------------------------------------------------------- utilitários

    private JsonObject porId(String lista, String id) {
        for (JsonElement e : dados.getAsJsonArray(lista)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("codigo", 0);
        return r;
    }

    static JsonObject erro(int codigo, String mensagem) {
        JsonObject r = new JsonObject();
        r.addProperty("codigo", codigo);
        r.addProperty("mensagem", mensagem);
        return r;
    }

    /** {"codigo":0, chave: valor} */
    private static JsonObject com(String chave, JsonElement valor) {
        JsonObject r = ok();
        r.add(chave, valor);
        return r;
    }

    /** [e]: para as respostas cujo objects[0] é a lista (materiais) ou o valor (PDF). */
    private static JsonArray emArray(JsonElement e) {
        JsonArray r = new JsonArray();
        r.add(e);
        return r;
    }

    /** Elemento i do array, ou null se faltar ou for JSON null. */
    private static JsonElement arg(JsonArray a, int i) {
        return a == null || i >= a.size() || a.get(i).isJsonNull() ? null : a.get(i);
    }

    private static JsonArray lista(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String texto(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String ouVazio(String s) {
        return s == null ? "" : s;
    }

    private static JsonArray textos(String... valores) {
        JsonArray r = new JsonArray();
        for (String v : valores) {
            r.add(v);
        }
        return r;
    }

    private static Set<String> conjunto(JsonArray a) {
        Set<String> r = new HashSet<>();
        for (JsonElement e : a) {
            if (texto(e) != null) {
                r.add(texto(e));
            }
        }
        return r;
    }
}

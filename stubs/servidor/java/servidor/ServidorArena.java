/*
 * Substituto do servidor da empresa (endpoint JSON de comandos .../rh/rest/chamadoMovel/executar e as
 * fotos em /fotos/) e de um servidor de hora SNTP, para os testes e o comando de início.
 * Dados: stubs/servidor/dados.json. Chave TLS: stubs/servidor/servidor.p12 (senha "arenago").
 * Caminhos relativos ao diretório de trabalho (a raiz do projeto).
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorArena {

    static final String ARQUIVO_DADOS = "stubs/servidor/dados.json";
    static final String CHAVEIRO = "stubs/servidor/servidor.p12";
    static final char[] SENHA_CHAVEIRO = "arenago".toCharArray();
    static final String CAMINHO_COMANDOS = "/rh/rest/chamadoMovel/executar";
    static final String CAMINHO_FOTOS = "/fotos/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Map<String, List<JsonArray>> recebidos = new HashMap<>();
    private JsonObject dados;
    private Comandos comandos;
    private byte[] foto;
    private HttpsServer https;
    private ExecutorService executor;
    private ServidorNtp ntp;

    private ServidorArena() {
    }

    /** Sobe o HTTPS e o SNTP em portas livres de 127.0.0.1, com os dados de dados.json. */
    public static ServidorArena iniciar() {
        ServidorArena s = new ServidorArena();
        try {
            s.dados = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ARQUIVO_DADOS)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            s.foto = gerarFoto();

            KeyStore chaveiro = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(CHAVEIRO)) {
                chaveiro.load(in, SENHA_CHAVEIRO);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(chaveiro, SENHA_CHAVEIRO);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            s.https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.https.createContext("/", s::atender);
            s.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "servidor-arena");
                t.setDaemon(true);
                return t;
            });
            s.https.setExecutor(s.executor);
            s.https.start();

            s.comandos = new Comandos(s.dados, "https://localhost:" + s.getPortaHttps());
            s.ntp = new ServidorNtp();
            return s;
        } catch (Exception e) {
            s.parar();
            throw new IllegalStateException("Falha ao iniciar o servidor substituto: " + e, e);
        }
    }

    public int getPortaHttps() {
        return https.getAddress().getPort();
    }

    public int getPortaNtp() {
        return ntp.getPorta();
    }

    /** Código da empresa digitado no login: leva o app a https://localhost:porta/... */
    public String getCodigoEmpresa() {
        return "localhost:" + getPortaHttps() + "/";
    }

    /** Os dados vivos do servidor. Para alterá-los com tráfego em curso, use synchronized (servidor). */
    public JsonObject getDados() {
        return dados;
    }

    /** O chamado vivo (ou null). Ao mudá-lo para o app perceber, troque também dataAtualizacao. */
    public synchronized JsonObject chamado(String idChamado) {
        return comandos.chamado(idChamado);
    }

    /** Cópia dos pedidos recebidos para o comando, na ordem de chegada. */
    public synchronized List<JsonArray> recebidos(String comando) {
        return new ArrayList<>(recebidos.getOrDefault(comando, new ArrayList<>()));
    }

    /** Espera até chegarem ao menos quantidade pedidos do comando; no tempo esgotado devolve o que houver. */
    public synchronized List<JsonArray> aguardar(String comando, int quantidade, long timeoutMs) {
        long fim = System.currentTimeMillis() + timeoutMs;
        while (recebidos.getOrDefault(comando, new ArrayList<>()).size() < quantidade) {
            long resta = fim - System.currentTimeMillis();
            if (resta <= 0) {
                break;
            }
            try {
                wait(resta);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return recebidos(comando);
    }

    public void parar() {
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (ntp != null) {
            ntp.parar();
        }
    }

    private void atender(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath();
            String metodo = troca.getRequestMethod();
            if (caminho.endsWith(CAMINHO_COMANDOS) && metodo.equals("POST")) {
                String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                responder(troca, 200, "application/json; charset=utf-8",
                        gson.toJson(executar(corpo)).getBytes(StandardCharsets.UTF_8));
            } else if (caminho.startsWith(CAMINHO_FOTOS) && metodo.equals("GET")
                    && fotoConhecida(caminho.substring(CAMINHO_FOTOS.length()))) {
                responder(troca, 200, "image/jpeg", foto);
            } else {
                responder(troca, 404, "text/plain", "Não encontrado".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            troca.close();
        }
    }

    private JsonObject executar(String corpo) {
        try {
            JsonArray pedido = JsonParser.parseString(corpo).getAsJsonArray();
            String comando = pedido.get(0).getAsString();
            synchronized (this) {
                recebidos.computeIfAbsent(comando, k -> new ArrayList<>()).add(pedido);
                JsonObject resposta = comandos.executar(comando, pedido);
                notifyAll();
                return resposta;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Comandos.erro(500, "Erro no servidor: " + e);
        }
    }

    private synchronized boolean fotoConhecida(String nome) {
        return !nome.isEmpty() && comandos.fotoConhecida(nome);
    }

    private static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }

    /** Foto do problema: um JPEG pequeno de cor lisa. */
    private static byte[] gerarFoto() throws IOException {
        BufferedImage imagem = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                imagem.setRGB(x, y, 0xE6781E);
            }
        }
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        ImageIO.write(imagem, "jpg", saida);
        return saida.toByteArray();
    }
}

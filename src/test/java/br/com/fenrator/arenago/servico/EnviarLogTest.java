/*
 * Signs in, stores a session value under ultimoInitTrueTime, then calls Util.iniciarTrueTime and
 * checks the enviarLog request that reaches the test server.
 */
package br.com.fenrator.arenago.servico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.biblioteca.Util;
import com.google.gson.JsonArray;
import org.junit.Test;

public class EnviarLogTest extends ComServidor {

    @Test
    public void logDoReinicioDaHoraChegaAoServidorNoFormatoPlano() {
        entrar();
        sessao().edit().putString("ultimoInitTrueTime", "202001010000").commit();

        Util.iniciarTrueTime(app, 2);

        JsonArray pedido = servidor.aguardar("enviarLog", 1, 20000).get(0);
        // Positions 1 and 2 must carry fixed values, and the log sits at position 5 as a plain
        // array of three strings.
        assertEquals("15", pedido.get(1).getAsString());
        assertEquals("c0ffee15", pedido.get(2).getAsString());
        JsonArray log = pedido.get(5).getAsJsonArray();
        assertEquals(3, log.size());
        // The first line is checked only for its length of twelve characters.
        assertEquals(12, log.get(0).getAsString().length());
        assertTrue(log.get(1).getAsString().startsWith("Data do celular:"));
        assertEquals("Util.iniciarTrueTime", log.get(2).getAsString());
    }
}

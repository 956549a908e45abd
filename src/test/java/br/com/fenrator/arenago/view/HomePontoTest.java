/*
 * Checks that opening and then destroying a HomePonto screen leaves the observer count of the
 * PontoEnviadoObservado singleton as it was, so a closed screen gets no more notices about sent
 * points.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;

import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.observer.PontoEnviadoObservado;
import br.com.fenrator.arenago.therad.InitTrueTime;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomePontoTest extends ComServidor {

    @Test
    public void fechadaDeixaDeSerAvisadaDosPontosEnviados() {
        entrar();
        new InitTrueTime(app).run();
        // The count taken before is the baseline rather than zero, because the singleton is shared
        // across the process and may already hold observers.
        int antes = PontoEnviadoObservado.getInstance().countObservers();

        Robolectric.buildActivity(HomePonto.class).setup().destroy();

        assertEquals(antes, PontoEnviadoObservado.getInstance().countObservers());
    }
}

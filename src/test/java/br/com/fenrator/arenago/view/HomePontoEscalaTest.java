/*
 * Tests HomePontoEscala, the time-clock screen reached from the Ponto tab of HomeAtividades. With
 * a four-step schedule and stored punches, each step button shows the punched or scheduled time.
 * Icons mark a sent punch (checkall) and a saved but unsent one (checkverde), and only the next
 * step opens PontoLancamento. Without network time the screen warns and returns to HomeAtividades.
 * Destroying the screen is checked to leave the PontoEnviadoObservado observer count as it was.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.observer.PontoEnviadoObservado;
import br.com.fenrator.arenago.therad.InitTrueTime;
import com.instacart.library.truetime.TrueTimeRx;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomePontoEscalaTest extends ComServidor {

    /**
     * Holds the controller from abrirPeloMenu so a test can destroy that same screen.
     */
    private ActivityController<HomePontoEscala> controlador;

    @Test
    public void mostraOsPassosDoDiaEAbreSoOProximo() throws Exception {
        entrar();
        // InitTrueTime is run directly on the test thread, so network time is set before the
        // screen reads it.
        new InitTrueTime(app).run();
        passadoOPrimeiroMinutoDoDia();
        escala("08:00", "12:00", "13:00", "18:00");
        long entrada = ponto(1, hoje("0803"));
        // The entry punch is marked as sent and the interval start is left unsent, which is what
        // separates their icons below.
        banco().atualizarEnvioPonto(entrada);
        ponto(2, hoje("1201"));

        HomePontoEscala tela = abrirPeloMenu();

        // Step buttons use ids 1 to 4, equal to the punch type; a step without a punch shows its
        // scheduled time.
        Button volta = tela.findViewById(3);
        assertEquals("Entrada - 08:03", texto(tela, 1));
        assertEquals("Início Intervalo - 12:01", texto(tela, 2));
        assertEquals("Volta Intervalo - 13:00", volta.getText().toString());
        assertEquals("Saída - 18:00", texto(tela, 4));
        assertEquals(R.drawable.checkall, iconeDireita(tela.findViewById(1)));
        assertEquals(R.drawable.checkverde, iconeDireita(tela.findViewById(2)));
        assertEquals(0, iconeDireita(volta));
        assertEquals(0, iconeDireita(tela.findViewById(4)));

        // Clicks on a done step and on a step past the next one start nothing; only step 3 opens
        // PontoLancamento.
        tela.findViewById(1).performClick();
        tela.findViewById(4).performClick();
        assertNull(shadowOf(tela).peekNextStartedActivity());

        volta.performClick();
        Intent lancamento = shadowOf(tela).getNextStartedActivity();
        assertEquals(PontoLancamento.class.getName(), lancamento.getComponent().getClassName());
        assertEquals(3, lancamento.getIntExtra("tipoLancamento", 0));
        assertEquals(hoje("1201"), lancamento.getStringExtra("lancamentoAnterior"));
        // The extra is the gap in minutes between now and the scheduled 13:00; a delta of 1 allows
        // the minute to roll over between the screen's reading and this one.
        assertEquals(Math.abs(13 * 60 - minutosAgora()), lancamento.getIntExtra("diferencaHoraAtualEscala", -1), 1);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void semHoraDaRedeAvisaEVoltaParaAtividades() throws Exception {
        entrar();
        semHoraDaRede();
        escala("08:00", "12:00", "13:00", "18:00");

        HomePontoEscala tela = abrirPeloMenu();

        assertEquals("Data e hora indisponível", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeAtividades.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void fechadaDeixaDeSerAvisadaDosPontosEnviados() {
        entrar();
        new InitTrueTime(app).run();
        escala("08:00", "12:00", "13:00", "18:00");
        int antes = PontoEnviadoObservado.getInstance().countObservers();
        abrirPeloMenu();

        // Destroying through the same controller runs the screen's teardown, after which the count
        // must match.
        controlador.destroy();

        assertEquals(antes, PontoEnviadoObservado.getInstance().countObservers());
    }

    /** HomeAtividades' bottom navigation "Ponto", as the user reaches the time clock. */
    private HomePontoEscala abrirPeloMenu() {
        HomeAtividades home = Robolectric.buildActivity(HomeAtividades.class).setup().get();
        home.findViewById(R.id.navigation_home_ponto).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HomePontoEscala.class.getName(), intent.getComponent().getClassName());
        controlador = Robolectric.buildActivity(HomePontoEscala.class, intent).setup();
        return controlador.get();
    }

    private long ponto(int tipo, String dataAutomatica) {
        // Fixed punch data; only the type and the automatic timestamp change between calls.
        return banco().salvarPonto(tipo, "-03:00", "", 0, "", new byte[] {1, 2, 3}, "-8.05", "-34.9",
                dataAutomatica, "America/Recife", "c0ffee15", "", "PAT-001");
    }

    private static int minutosAgora() {
        String[] hora = recife("HH:mm").format(TrueTimeRx.now()).split(":");
        // Converts the current network time formatted as HH:mm into minutes since midnight, for
        // example 14:05 gives 14 * 60 + 5 = 845.
        return Integer.parseInt(hora[0]) * 60 + Integer.parseInt(hora[1]);
    }
}

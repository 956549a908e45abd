/*
 * Exercises the confirm screen of a clock-in, started with a step type, the minutes away from
 * schedule, and the last point's yyyyMMddHHmm time. The time is read through TrueTimeRx after
 * InitTrueTime runs. The Confirm outcomes checked are: straight to PontoFoto when on schedule; a
 * required motive when off schedule; a manual time that may not be later than now or earlier than
 * the last point; a break of at least 60 minutes; and a return to HomePontoEscala when network
 * time is missing.
 */
package br.com.fenrator.arenago.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import br.com.fenrator.arenago.ComServidor;
import br.com.fenrator.arenago.R;
import br.com.fenrator.arenago.therad.InitTrueTime;
import com.instacart.library.truetime.TrueTimeRx;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PontoLancamentoTest extends ComServidor {

    @Test
    public void noHorarioConfirmaDiretoParaAFoto() throws Exception {
        entrar();
        new InitTrueTime(app).run();
        passadoOPrimeiroMinutoDoDia();
        // The clock is read both before and after the screen is built, so the check still holds if
        // the minute turns in between.
        String antes = recife("HH:mm").format(TrueTimeRx.now());

        PontoLancamento tela = abrir(1, 0, "");

        String hora = texto(tela, R.id.text_view_hora_ponto);
        assertTrue(hora.equals(antes) || hora.equals(recife("HH:mm").format(TrueTimeRx.now())));
        assertEquals("Entrada Expediente", texto(tela, R.id.text_view_tipo_ponto));
        assertEquals("Lançamento de Entrada Expediente", tela.getTitle().toString());
        assertEquals(View.GONE, tela.findViewById(R.id.txtObsMotivo).getVisibility());

        Intent foto = confirmar(tela);
        assertEquals(PontoFoto.class.getName(), foto.getComponent().getClassName());
        assertEquals(1, foto.getIntExtra("intTipoLancamentoNovo", 0));
        // The expected date is today's date followed by the shown time without its colon, e.g.
        // "08:05" gives the suffix "0805".
        assertEquals(hoje(hora.replace(":", "")), foto.getStringExtra("dataAutomatica"));
        assertEquals("", foto.getStringExtra("dataManual"));
        assertEquals("America/Recife", foto.getStringExtra("timeZone"));
        assertEquals("-03:00", foto.getStringExtra("timeOffset"));
        assertEquals("", foto.getStringExtra("observacaoMotivo"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void foraDoHorarioExigeMotivo() {
        entrar();
        new InitTrueTime(app).run();
        // Type 4 with a difference of 40 minutes puts the point off schedule, which makes the
        // motive field required.
        PontoLancamento tela = abrir(4, 40, "");
        EditText motivo = tela.findViewById(R.id.txtObsMotivo);

        assertNull(confirmar(tela));
        assertEquals("Informe o motivo do lançamento estar fora do horário", motivo.getError().toString());

        // Two characters are still refused; the error is cleared first, so the assertion proves
        // that Confirm sets it again.
        motivo.setText("ab");
        motivo.setError(null);
        assertNull(confirmar(tela));
        assertEquals("Informe o motivo do lançamento estar fora do horário", motivo.getError().toString());

        motivo.setText("Trânsito");
        Intent foto = confirmar(tela);
        assertEquals(4, foto.getIntExtra("intTipoLancamentoNovo", 0));
        assertEquals("Trânsito", foto.getStringExtra("observacaoMotivo"));
    }

    @Test
    public void horaSoPodeSerTrocadaPorUmaAnterior() throws Exception {
        entrar();
        new InitTrueTime(app).run();
        passadoOPrimeiroMinutoDoDia();
        PontoLancamento tela = abrir(1, 40, "");
        String hora = texto(tela, R.id.text_view_hora_ponto);

        // A time later than now is refused with a toast and the shown time stays unchanged, while
        // 00:00 is accepted.
        trocarHora(tela, 23, 59);
        assertEquals("A hora não pode ser superior a hora atual.", ShadowToast.getTextOfLatestToast());
        assertEquals(hora, texto(tela, R.id.text_view_hora_ponto));

        trocarHora(tela, 0, 0);
        assertEquals("00:00", texto(tela, R.id.text_view_hora_ponto));

        ((EditText) tela.findViewById(R.id.txtObsMotivo)).setText("Esqueci de bater");
        Intent foto = confirmar(tela);
        // The chosen time goes to dataManual, and dataAutomatica keeps the clock time shown when
        // the screen opened.
        assertEquals(hoje("0000"), foto.getStringExtra("dataManual"));
        assertEquals(hoje(hora.replace(":", "")), foto.getStringExtra("dataAutomatica"));
    }

    @Test
    public void horaAntesDoUltimoPontoERecusadaACadaConfirmacao() throws Exception {
        entrar();
        new InitTrueTime(app).run();
        passadoOPrimeiroMinutoDoDia();
        // The last point is at 00:01 today, and the manual time set next is 00:00, one minute
        // before it.
        PontoLancamento tela = abrir(2, 40, hoje("0001"));
        ((EditText) tela.findViewById(R.id.txtObsMotivo)).setText("Esqueci de bater");
        trocarHora(tela, 0, 0);

        assertNull(confirmar(tela));
        assertEquals("A hora lançada não pode ser menor que a hora do ultimo registro de ponto", ShadowToast.getTextOfLatestToast());

        // Confirming again must answer the same way (the manual time is still 4 digits, not 12).
        ShadowToast.reset();
        assertNull(confirmar(tela));
        assertEquals("A hora lançada não pode ser menor que a hora do ultimo registro de ponto", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intervaloDeMenosDeUmaHoraERecusadoMesmoVirandoAHora() throws Exception {
        entrar();
        new InitTrueTime(app).run();
        passadoOPrimeiroMinutoDoDia();
        // Break from 23:10 to 00:00: 50 minutes, though the yyyyMMddHHmm numbers differ by 7690.
        PontoLancamento tela = abrir(3, 40, ontem("2310"));
        ((EditText) tela.findViewById(R.id.txtObsMotivo)).setText("Plantão noturno");
        trocarHora(tela, 0, 0);

        // The refusal keeps the screen open on the same step, Volta do Intervalo, which is type 3.
        assertNull(confirmar(tela));
        assertEquals("O intervalo deve ter pelo menos 60 minutos.", ShadowToast.getTextOfLatestToast());
        assertEquals("Volta do Intervalo", texto(tela, R.id.text_view_tipo_ponto));
    }

    @Test
    public void semHoraDaRedeAvisaEVoltaParaAEscala() throws Exception {
        entrar();
        semHoraDaRede();

        PontoLancamento tela = abrir(1, 0, "");

        assertEquals("Data e hora indisponível", ShadowToast.getTextOfLatestToast());
        assertEquals(HomePontoEscala.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    /** Started as HomePontoEscala starts it when a step is tapped. */
    private PontoLancamento abrir(int tipo, int diferencaHoraAtualEscala, String lancamentoAnterior) {
        // lancamentoAnterior is a yyyyMMddHHmm string, as the callers build it with hoje or ontem,
        // or it is empty when there is no earlier point.
        Intent intent = new Intent(app, PontoLancamento.class)
                .putExtra("diferencaHoraAtualEscala", diferencaHoraAtualEscala)
                .putExtra("tipoLancamento", tipo)
                .putExtra("lancamentoAnterior", lancamentoAnterior);
        return Robolectric.buildActivity(PontoLancamento.class, intent).setup().get();
    }

    /** Taps Confirm; returns the screen it started, if any. */
    private static Intent confirmar(PontoLancamento tela) {
        tela.findViewById(R.id.btnConfirmaLancamento).performClick();
        // getNextStartedActivity takes the intent off the queue and gives null when Confirm
        // started nothing, which the refusal checks rely on.
        return shadowOf(tela).getNextStartedActivity();
    }

    /** Taps the time, accepts the "ATENÇÃO" warning and sets the time picker. */
    private static void trocarHora(PontoLancamento tela, int hora, int minuto) {
        // The main looper is idled after each button, so the dialog dismissal and the posted
        // picker and time update have run before the next step reads them.
        tela.findViewById(R.id.text_view_hora_ponto).performClick();
        AlertDialog aviso = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ATENÇÃO", shadowOf(aviso).getTitle().toString());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog relogio = (TimePickerDialog) ShadowDialog.getLatestDialog();
        relogio.updateTime(hora, minuto);
        relogio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String ontem(String horaMinuto) {
        // 86400000 ms is one day; it is subtracted from network time and formatted in Recife's
        // zone to get yesterday's yyyyMMdd, and the HHmm is appended, e.g. "2310".
        return recife("yyyyMMdd").format(new Date(TrueTimeRx.now().getTime() - 86400000L)) + horaMinuto;
    }
}

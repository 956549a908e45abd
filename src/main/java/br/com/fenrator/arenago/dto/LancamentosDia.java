/*
 * Carries one day's values as a plain mutable bean with no logic of its own: every getter returns
 * its field and every setter stores its argument unchanged. Fields come in four parallel groups,
 * entrada, saidaIntervalo, entradaIntervalo and saida. Each group holds an Escala string, a
 * Lancada string and four flags named Salva, Sincronizada, ComDataManual and OnLine. The three
 * ints and folga sit outside the groups. Nothing here ties fields together, so callers must keep a
 * group's strings and flags consistent themselves.
 */
package br.com.fenrator.arenago.dto;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with null strings, zero
 * ints and false flags until setters run.
 */
public class LancamentosDia {
    /**
     * The ids and diaSemana are int, never null; an unset one reads as 0, which callers cannot
     * tell apart from a real 0.
     */
    private int idEscala;
    private int idTipoEscala;
    private int diaSemana;

    /**
     * The Escala and Lancada values are free-form strings; no format is parsed or checked here,
     * and null stays null.
     */
    private String entradaEscala;
    private String entradaLancada;
    /**
     * The explicit false initializers match Java's default for boolean fields, so removing them
     * changes nothing; each flag changes only through its setter.
     */
    private boolean entradaSalva = false;
    private boolean entradaSincronizada = false;
    private boolean entradaComDataManual = false;
    private boolean entradaOnLine = false;

    /**
     * Same layout as the entrada group: two strings, then the Salva, Sincronizada, ComDataManual
     * and OnLine flags in that order.
     */
    private String saidaIntervaloEscala;
    private String saidaIntervaloLancada;
    private boolean saidaIntervaloSalva = false;
    private boolean saidaIntervaloSincronizada = false;
    private boolean saidaIntervaloComDataManual = false;
    private boolean saidaIntervaloOnLine = false;

    /**
     * Third group, laid out like the others; its getters and setters are independent of the
     * saidaIntervalo fields.
     */
    private String entradaIntervaloEscala;
    private String entradaIntervaloLancada;
    private boolean entradaIntervaloSalva = false;
    private boolean entradaIntervaloSincronizada = false;
    private boolean entradaIntervaloComDataManual = false;
    private boolean entradaIntervaloOnLine = false;

    /**
     * Last group; as with the others, setting saidaLancada does not touch saidaSalva or any other
     * flag.
     */
    private String saidaEscala;
    private String saidaLancada;
    private boolean saidaSalva = false;
    private boolean saidaSincronizada = false;
    private boolean saidaComDataManual = false;
    private boolean saidaOnLine = false;

    /**
     * Stored as a plain int with no range check; setFolga accepts any value, including negatives.
     */
    private int folga;

    public int getIdEscala() {
        return idEscala;
    }

    /**
     * No validation: zero or negative ids are stored as given.
     */
    public void setIdEscala(int idEscala) {
        this.idEscala = idEscala;
    }

    public int getIdTipoEscala() {
        return idTipoEscala;
    }

    public void setIdTipoEscala(int idTipoEscala) {
        this.idTipoEscala = idTipoEscala;
    }

    public int getDiaSemana() {
        return diaSemana;
    }

    /**
     * Accepts any int; no mapping to weekdays and no range check is applied here.
     */
    public void setDiaSemana(int diaSemana) {
        this.diaSemana = diaSemana;
    }

    public String getEntradaEscala() {
        return entradaEscala;
    }

    public void setEntradaEscala(String entradaEscala) {
        this.entradaEscala = entradaEscala;
    }

    public String getEntradaLancada() {
        return entradaLancada;
    }

    /**
     * Stores the reference as given, including null or an empty string; String is immutable, so
     * the caller cannot alter the stored value later.
     */
    public void setEntradaLancada(String entradaLancada) {
        this.entradaLancada = entradaLancada;
    }

    public boolean isEntradaSalva() {
        return entradaSalva;
    }

    /**
     * Flag setters only overwrite their own field; for example, setEntradaSalva(true) leaves
     * entradaSincronizada as it was.
     */
    public void setEntradaSalva(boolean entradaSalva) {
        this.entradaSalva = entradaSalva;
    }

    public boolean isEntradaSincronizada() {
        return entradaSincronizada;
    }

    public void setEntradaSincronizada(boolean entradaSincronizada) {
        this.entradaSincronizada = entradaSincronizada;
    }

    public boolean isEntradaComDataManual() {
        return entradaComDataManual;
    }

    public void setEntradaComDataManual(boolean entradaComDataManual) {
        this.entradaComDataManual = entradaComDataManual;
    }

    public boolean isEntradaOnLine() {
        return entradaOnLine;
    }

    public void setEntradaOnLine(boolean entradaOnLine) {
        this.entradaOnLine = entradaOnLine;
    }

    public String getSaidaIntervaloEscala() {
        return saidaIntervaloEscala;
    }

    public void setSaidaIntervaloEscala(String saidaIntervaloEscala) {
        this.saidaIntervaloEscala = saidaIntervaloEscala;
    }

    public String getSaidaIntervaloLancada() {
        return saidaIntervaloLancada;
    }

    public void setSaidaIntervaloLancada(String saidaIntervaloLancada) {
        this.saidaIntervaloLancada = saidaIntervaloLancada;
    }

    public boolean isSaidaIntervaloSalva() {
        return saidaIntervaloSalva;
    }

    public void setSaidaIntervaloSalva(boolean saidaIntervaloSalva) {
        this.saidaIntervaloSalva = saidaIntervaloSalva;
    }

    public boolean isSaidaIntervaloSincronizada() {
        return saidaIntervaloSincronizada;
    }

    public void setSaidaIntervaloSincronizada(boolean saidaIntervaloSincronizada) {
        this.saidaIntervaloSincronizada = saidaIntervaloSincronizada;
    }

    public boolean isSaidaIntervaloComDataManual() {
        return saidaIntervaloComDataManual;
    }

    public void setSaidaIntervaloComDataManual(boolean saidaIntervaloComDataManual) {
        this.saidaIntervaloComDataManual = saidaIntervaloComDataManual;
    }

    public boolean isSaidaIntervaloOnLine() {
        return saidaIntervaloOnLine;
    }

    public void setSaidaIntervaloOnLine(boolean saidaIntervaloOnLine) {
        this.saidaIntervaloOnLine = saidaIntervaloOnLine;
    }

    public String getEntradaIntervaloEscala() {
        return entradaIntervaloEscala;
    }

    public void setEntradaIntervaloEscala(String entradaIntervaloEscala) {
        this.entradaIntervaloEscala = entradaIntervaloEscala;
    }

    public String getEntradaIntervaloLancada() {
        return entradaIntervaloLancada;
    }

    public void setEntradaIntervaloLancada(String entradaIntervaloLancada) {
        this.entradaIntervaloLancada = entradaIntervaloLancada;
    }

    public boolean isEntradaIntervaloSalva() {
        return entradaIntervaloSalva;
    }

    public void setEntradaIntervaloSalva(boolean entradaIntervaloSalva) {
        this.entradaIntervaloSalva = entradaIntervaloSalva;
    }

    public boolean isEntradaIntervaloSincronizada() {
        return entradaIntervaloSincronizada;
    }

    public void setEntradaIntervaloSincronizada(boolean entradaIntervaloSincronizada) {
        this.entradaIntervaloSincronizada = entradaIntervaloSincronizada;
    }

    public boolean isEntradaIntervaloComDataManual() {
        return entradaIntervaloComDataManual;
    }

    public void setEntradaIntervaloComDataManual(boolean entradaIntervaloComDataManual) {
        this.entradaIntervaloComDataManual = entradaIntervaloComDataManual;
    }

    public boolean isEntradaIntervaloOnLine() {
        return entradaIntervaloOnLine;
    }

    public void setEntradaIntervaloOnLine(boolean entradaIntervaloOnLine) {
        this.entradaIntervaloOnLine = entradaIntervaloOnLine;
    }

    public String getSaidaEscala() {
        return saidaEscala;
    }

    public void setSaidaEscala(String saidaEscala) {
        this.saidaEscala = saidaEscala;
    }

    public String getSaidaLancada() {
        return saidaLancada;
    }

    /**
     * Like the other Lancada setters, this accepts null, and getSaidaLancada later returns it.
     */
    public void setSaidaLancada(String saidaLancada) {
        this.saidaLancada = saidaLancada;
    }

    public boolean isSaidaSalva() {
        return saidaSalva;
    }

    public void setSaidaSalva(boolean saidaSalva) {
        this.saidaSalva = saidaSalva;
    }

    public boolean isSaidaSincronizada() {
        return saidaSincronizada;
    }

    public void setSaidaSincronizada(boolean saidaSincronizada) {
        this.saidaSincronizada = saidaSincronizada;
    }

    public boolean isSaidaComDataManual() {
        return saidaComDataManual;
    }

    public void setSaidaComDataManual(boolean saidaComDataManual) {
        this.saidaComDataManual = saidaComDataManual;
    }

    public boolean isSaidaOnLine() {
        return saidaOnLine;
    }

    /**
     * Last flag setter of the saida group; the four groups have no shared or combined flag.
     */
    public void setSaidaOnLine(boolean saidaOnLine) {
        this.saidaOnLine = saidaOnLine;
    }

    public int getFolga() {
        return folga;
    }

    /**
     * Overwrites folga directly; nothing derives it from the other fields.
     */
    public void setFolga(int folga) {
        this.folga = folga;
    }
}

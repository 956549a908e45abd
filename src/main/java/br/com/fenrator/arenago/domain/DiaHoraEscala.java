/*
 * Describes one day of an escala as a plain mutable bean, linking a row by id to idTipoEscala and
 * idEscala. It stores the four clock times as unvalidated strings. Nothing here checks their
 * format or order.
 */
package br.com.fenrator.arenago.domain;

public class DiaHoraEscala {

    private int id;
    private int idTipoEscala;
    private int idEscala;
    /**
     * No range is enforced, and the numbering convention for days is not fixed by this class.
     */
    private int diaSemana;
    /**
     * Stored as given, so entrada, saidaIntervalo, entradaIntervalo and saida may be null, empty
     * or in any format.
     */
    private String entrada;
    private String saidaIntervalo;
    private String entradaIntervalo;
    private String saida;
    /**
     * A plain int that defaults to 0. Any value is accepted.
     */
    private int folga;  
    private String generico;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdTipoEscala() {
        return idTipoEscala;
    }

    public void setIdTipoEscala(int idTipoEscala) {
        this.idTipoEscala = idTipoEscala;
    }

    public int getIdEscala() {
        return idEscala;
    }

    public void setIdEscala(int idEscala) {
        this.idEscala = idEscala;
    }

    public int getDiaSemana() {
        return diaSemana;
    }

    public void setDiaSemana(int diaSemana) {
        this.diaSemana = diaSemana;
    }

    public String getEntrada() {
        return entrada;
    }

    public void setEntrada(String entrada) {
        this.entrada = entrada;
    }

    public String getSaidaIntervalo() {
        return saidaIntervalo;
    }

    public void setSaidaIntervalo(String saidaIntervalo) {
        this.saidaIntervalo = saidaIntervalo;
    }

    public String getEntradaIntervalo() {
        return entradaIntervalo;
    }

    public void setEntradaIntervalo(String entradaIntervalo) {
        this.entradaIntervalo = entradaIntervalo;
    }

    public String getSaida() {
        return saida;
    }

    public void setSaida(String saida) {
        this.saida = saida;
    }

    public int getFolga() {
        return folga;
    }

    public void setFolga(int folga) {
        this.folga = folga;
    }

	public String getGenerico() {
		return generico;
	}

	public void setGenerico(String generico) {
		this.generico = generico;
	}
    
}

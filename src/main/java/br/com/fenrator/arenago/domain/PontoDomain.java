/*
 * Mutable holder for one punch on its way between the screens, the local table and the upload.
 * Every field has a setter and no value is checked, so ranges such as tipoLancamento 1 to 4 and
 * enviado 0 or 1 are kept by the callers. Dates, offsets and coordinates stay strings in whatever
 * format the caller wrote.
 */
package br.com.fenrator.arenago.domain;

/**
 * One time-clock punch (table TAB_Ponto). tipoLancamento: 1 Entrada, 2 Início intervalo, 3 Volta
 * intervalo, 4 Saída; enviado is 1 once the server has it.
 */
public class PontoDomain {

    private long id;
    private int tipoLancamento;
    private String dataAutomatica;
    private String timezone;
    private String observacao;
    /**
     * Can be set but has no getter in this class.
     */
    private String dataEnvio;
    /**
     * Stays 0, Java's default, until a caller sets it.
     */
    private int enviado;
    /**
     * getFoto and setFoto hand over the same array, so changing the returned bytes changes this
     * punch too.
     */
    private byte[] foto;
    /**
     * Kept beside dataAutomatica; the class stores both and does not choose between them.
     */
    private String dataManual;
    private String latitude;
    private String longitude;
    /**
     * Separate from timezone; nothing here keeps the two consistent with each other.
     */
    private String timeOffset;
    /**
     * 0 when never set, the int default.
     */
    private int idMotivo;
    private String chave;
    private String cpt;
    private String patrimonio;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTipoLancamento() {
        return tipoLancamento;
    }

    public void setTipoLancamento(int tipoLancamento) {
        this.tipoLancamento = tipoLancamento;
    }

    public String getDataAutomatica() {
        return dataAutomatica;
    }

    public void setDataAutomatica(String dataAutomatica) {
        this.dataAutomatica = dataAutomatica;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setDataEnvio(String dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public int getEnviado() {
        return enviado;
    }

    public void setEnviado(int enviado) {
        this.enviado = enviado;
    }

    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

    public String getDataManual() {
        return dataManual;
    }

    public void setDataManual(String dataManual) {
        this.dataManual = dataManual;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public int getIdMotivo() {
        return idMotivo;
    }

    public void setIdMotivo(int idMotivo) {
        this.idMotivo = idMotivo;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public String getCpt() {
        return cpt;
    }

    public void setCpt(String cpt) {
        this.cpt = cpt;
    }

    public String getPatrimonio() {
        return patrimonio;
    }

    public void setPatrimonio(String patrimonio) {
        this.patrimonio = patrimonio;
    }
}

/*
 * Mutable holder for one location fix. Every reading, accuracy, altitude, speed and bearing
 * included, is kept as a string and is neither parsed nor range-checked here.
 */
package br.com.fenrator.arenago.domain;

/**
 * One stored location fix (table rastreamento), as sent by ArenaService.enviarRastreamentos.
 */
public class RastreamentoMovel {

    /**
     * Can be set but is never read back through this class.
     */
    private int id;
    /**
     * Name of the location source as given; no list of allowed values is kept here.
     */
    private String provedor;
    private String precisao;
    private String altura;
    private String velocidade;
    private String direcao;
    private String latitude;
    private String longitude;
    /**
     * data and dataLocalizacao are two separate timestamps, both unchecked strings; the code that
     * fills them decides which is which.
     */
    private String data;
    private String dataLocalizacao;

    public void setId(int id) {
        this.id = id;
    }

    public String getProvedor() {
        return provedor;
    }

    public void setProvedor(String provedor) {
        this.provedor = provedor;
    }

    public String getPrecisao() {
        return precisao;
    }

    public void setPrecisao(String precisao) {
        this.precisao = precisao;
    }

    public String getAltura() {
        return altura;
    }

    public void setAltura(String altura) {
        this.altura = altura;
    }

    public String getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(String velocidade) {
        this.velocidade = velocidade;
    }

    public String getDirecao() {
        return direcao;
    }

    public void setDirecao(String direcao) {
        this.direcao = direcao;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDataLocalizacao() {
        return dataLocalizacao;
    }

    public void setDataLocalizacao(String dataLocalizacao) {
        this.dataLocalizacao = dataLocalizacao;
    }
}

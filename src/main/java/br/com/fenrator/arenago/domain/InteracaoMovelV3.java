/*
 * Holds one interaction recorded against a chamado, linked through the String idChamado, as a
 * mutable Serializable bean. It carries a value, title, coordinates, an optional byte payload and
 * an int sincronizada that defaults to 0. The two constructors set different defaults, so which
 * one built the object decides whether titulo starts as an empty string or as null.
 */
package br.com.fenrator.arenago.domain;

import java.io.Serializable;

public class InteracaoMovelV3 implements Serializable {

    private int id;
    private int idComplementar;
    private int idBotao;
    private String idChamado;
    /**
     * Boxed, so it can be null, unlike idTipoInteracao and the other int ids, which default to 0.
     * Unboxing a null value throws NullPointerException.
     */
    private Integer idInteracao;
    private int idTipoInteracao;
    private String valor;
    private String data;
    private String titulo;
    private String latitude;
    private String longitude;
    /**
     * The array reference is stored and returned as given, so the caller and this bean share its
     * contents. Because the field is not transient, serializing the bean writes the whole array.
     */
    private byte[] arquivo;
    private int sincronizada;
    private int idAtivoEstacao;
    private String generico;

    /**
     * Sets titulo to an empty string, so getTitulo returns "" rather than null for objects built
     * this way. The explicit zeros match the int defaults.
     */
    public InteracaoMovelV3() {
        id = 0;
        idComplementar = 0;
        titulo = "";
        idAtivoEstacao = 0;
    }

    /**
     * Sets only five fields. titulo is left null here, unlike the no-argument constructor, so code
     * that reads getTitulo must handle both "" and null.
     */
    public InteracaoMovelV3(int id, String idChamado, Integer idInteracao, int idTipoInteracao, String valor) {
        this.id = id;
        this.idChamado = idChamado;
        this.idInteracao = idInteracao;
        this.idTipoInteracao = idTipoInteracao;
        this.valor = valor;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getIdComplementar() {
        return idComplementar;
    }

    public void setIdComplementar(int idComplementar) {
        this.idComplementar = idComplementar;
    }

    public int getIdBotao() {
        return idBotao;
    }

    public void setIdBotao(int idBotao) {
        this.idBotao = idBotao;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdChamado() {
        return idChamado;
    }

    public void setIdChamado(String idChamado) {
        this.idChamado = idChamado;
    }

    public Integer getIdInteracao() {
        return idInteracao;
    }

    public void setIdInteracao(Integer idInteracao) {
        this.idInteracao = idInteracao;
    }

    public int getIdTipoInteracao() {
        return idTipoInteracao;
    }

    public void setIdTipoInteracao(int idTipoInteracao) {
        this.idTipoInteracao = idTipoInteracao;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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

    public byte[] getArquivo() {
        return arquivo;
    }

    public void setArquivo(byte[] arquivo) {
        this.arquivo = arquivo;
    }

    public int getSincronizada() {
        return sincronizada;
    }

    public void setSincronizada(int sincronizada) {
        this.sincronizada = sincronizada;
    }

    public int getIdAtivoEstacao() {
        return idAtivoEstacao;
    }

    public void setIdAtivoEstacao(int idAtivoEstacao) {
        this.idAtivoEstacao = idAtivoEstacao;
    }

	public String getGenerico() {
		return generico;
	}

	public void setGenerico(String generico) {
		this.generico = generico;
	}
}

/*
 * Holder whose four values are set once in the constructor and never changed; only tipoFoto and
 * nome have getters.
 */
package br.com.fenrator.arenago.domain;

/**
 * One row of table fotos: a photo of a chamado in a fixed slot (tipoFoto) of the older photo screens.
 */
public class FotoMovel {

    private int id;
    private String idChamado;
    private int tipoFoto;
    private String nome;

    public FotoMovel(int id, String idChamado, int tipoFoto, String nome) {
        this.id = id;
        this.idChamado = idChamado;
        this.tipoFoto = tipoFoto;
        this.nome = nome;
    }

    public int getTipoFoto() {
        return tipoFoto;
    }

    public String getNome() {
        return nome;
    }
}

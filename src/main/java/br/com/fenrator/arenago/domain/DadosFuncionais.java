/*
 * Holds one collaborator's functional data as a plain mutable bean with no constructor, validation
 * or Serializable marker. Int fields read as 0 and String fields as null until their setters run.
 */
package br.com.fenrator.arenago.domain;

public class DadosFuncionais {

    private int id;
    /**
     * These two ints, like situacao, carry no range check; any int is stored as given.
     */
    private int habilitadoAtividades;
    private int habilitadoFuncaoPonto;
    /**
     * Under JavaBeans introspection a name whose first two letters are uppercase keeps its case,
     * so getCPF and setCPF expose the property as CPF rather than cPF. Mappers keyed on property
     * names need that exact spelling.
     */
    private String CPF;
    private String nomeColaborador;
    private String empresa;
    private String cnpj;
    private int situacao;
    /**
     * Kept as free text. Nothing here checks that it names a valid zone identifier.
     */
    private String timeZone;
    private String matricula;
    private String dataAtualizacao;
    private String generico;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHabilitadoAtividades() {
        return habilitadoAtividades;
    }

    public void setHabilitadoAtividades(int habilitadoAtividades) {
        this.habilitadoAtividades = habilitadoAtividades;
    }

    public int getHabilitadoFuncaoPonto() {
        return habilitadoFuncaoPonto;
    }

    public void setHabilitadoFuncaoPonto(int habilitadoFuncaoPonto) {
        this.habilitadoFuncaoPonto = habilitadoFuncaoPonto;
    }

    public String getCPF() {
        return CPF;
    }

    public void setCPF(String CPF) {
        this.CPF = CPF;
    }

    public String getNomeColaborador() {
        return nomeColaborador;
    }

    public void setNomeColaborador(String nomeColaborador) {
        this.nomeColaborador = nomeColaborador;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(String dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public String getGenerico() {
        return generico;
    }

    public void setGenerico(String generico) {
        this.generico = generico;
    }

}

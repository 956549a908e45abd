/*
 * Holds one chamado record as a mutable, Serializable bean: three constructors fill different
 * subsets of fields, and plain getters and setters read and replace them with no validation or
 * cross-field checks. Every constructor sets the int fields lido, lidoSincronizado and
 * deslocamentoSincronizado to 0. Dates and coordinates are kept as text. Only dataAgendamento and
 * prazo are parsed, by two read-only helpers that turn a yyyyMMddHHmm string into dd/MM/yyyy HH:mm
 * and return an empty string when that fails. toString joins a fixed subset of fields into one
 * line.
 */
package br.com.fenrator.arenago.domain;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChamadoMovelV3 implements Serializable {

    /**
     * Three identifiers sit side by side with different types: id is a primitive int that defaults
     * to 0, idChamado is a String that stays null unless set, and idChamadoLocal is a nullable
     * Long. Nothing here keeps them consistent with each other.
     */
    private int id;
    private String estacao;
    private int idTipoAtividade;
    private String nomeTipoAtividade;
    private int idTipoChamado;
    private String nomeTipoChamado;
    private String obs;
    private String situacao;
    /**
     * Stored exactly as given. getDataAgendamentoFormatada can only reformat it when it starts
     * with the twelve-digit yyyyMMddHHmm layout; any other text yields an empty string there.
     */
    private String dataAgendamento;
    private String idChamado;
    private String idModeloChamado;
    private String endereco;
    private String local;
    private String latitudeEstacao;
    private String longitudeEstacao;
    /**
     * These are boxed Longs, so they stay null until set, unlike the int fields, which read as 0.
     * Callers that unbox them must handle null first.
     */
    private Long idEstacao;
    private Long idContrato;
    private Long idChamadoLocal;
    /**
     * Each entry is a String array whose length and column order this class neither defines nor
     * checks. The setter keeps the caller's list reference, so later changes to that list show
     * through the getter.
     */
    private List<String[]> ativosChamado;

    private String generico;
    /**
     * Boxed, so null means "never set", which is distinct from 0. Unboxing through
     * getMostrarSomenteNoPrazo into an int throws NullPointerException when it is null.
     */
    private Integer mostrarSomenteNoPrazo;

    private int emergencial;
    private String nomeContrato;
    private String siglaContrato;
    private String dataAtualizacao;
    private String andamentoSincronizado;
    
    private String dataInicioDeslocamento;
    private String latitudeDeslocamento;
    private String longitudeDeslocamento;
    /**
     * Starts at 0 in every constructor and changes only through its setter.
     */
    private int deslocamentoSincronizado;
    private String dataInicioAtendimento;
    private String dataFechamento;
    private String latitudeAtendimento;
    private String longitudeAtendimento;
    private String latitudeFechamento;
    private String longitudeFechamento;
    private String relatoTecnico;
    
    private String nomeFotoAntes;
    private String nomeFotoDepois;
    
    /**
     * No field is transient, so serializing this object also walks these lists. Any element inside
     * an Object[] row that is not Serializable makes writeObject fail with
     * NotSerializableException.
     */
    private List<Object[]> interacoes;
    
    private List<Object[]> materiais;
    
    private int lido;
    private String dataLido;
    private int lidoSincronizado;
    /**
     * Expected in the same yyyyMMddHHmm layout as dataAgendamento, because getDatPrazoFormatado
     * parses it with that pattern.
     */
    private String prazo;

    /**
     * Leaves every reference field null and every other int at 0, so a bean built this way must be
     * filled through setters before the formatting helpers return anything but an empty string.
     */
    public ChamadoMovelV3() {
        lido = 0;
        lidoSincronizado = 0;
        deslocamentoSincronizado = 0;
    }

    /**
     * Fills the core descriptive fields in one call. Location, contract, coordinates, timestamps,
     * photo names and the lists stay null, and emergencial stays 0.
     */
    public ChamadoMovelV3(int id, String estacao, int idTipoAtividade, String nomeTipoAtividade, int idTipoChamado, String nomeTipoChamado, String obs, String situacao, String dataAgendamento, String idChamado, String idModeloChamado) {
        this.id = id;
        this.estacao = estacao;
        this.idTipoAtividade = idTipoAtividade;
        this.nomeTipoAtividade = nomeTipoAtividade;
        this.idTipoChamado = idTipoChamado;
        this.nomeTipoChamado = nomeTipoChamado;
        this.obs = obs;
        this.situacao = situacao;
        this.dataAgendamento = dataAgendamento;
        this.idChamado = idChamado;
        this.idModeloChamado = idModeloChamado;
        lido = 0;
        lidoSincronizado = 0;
        deslocamentoSincronizado = 0;
    }

    /**
     * Sets only idChamado and dataAtualizacao. Every other reference field is null, so
     * getDataAgendamentoFormatada and getDatPrazoFormatado both return an empty string for an
     * object built this way.
     */
    public ChamadoMovelV3(String idChamado, String dataAtualizacao) {
        this.idChamado = idChamado;
        this.dataAtualizacao = dataAtualizacao;
        lido = 0;
        lidoSincronizado = 0;
        deslocamentoSincronizado = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeslocamentoSincronizado() {
        return deslocamentoSincronizado;
    }

    public void setDeslocamentoSincronizado(int deslocamentoSincronizado) {
        this.deslocamentoSincronizado = deslocamentoSincronizado;
    }

    public String getDataInicioDeslocamento() {
        return dataInicioDeslocamento;
    }

    public void setDataInicioDeslocamento(String dataInicioDeslocamento) {
        this.dataInicioDeslocamento = dataInicioDeslocamento;
    }

    public String getLatitudeDeslocamento() {
        return latitudeDeslocamento;
    }

    public void setLatitudeDeslocamento(String latitudeDeslocamento) {
        this.latitudeDeslocamento = latitudeDeslocamento;
    }

    public String getLongitudeDeslocamento() {
        return longitudeDeslocamento;
    }

    public void setLongitudeDeslocamento(String longitudeDeslocamento) {
        this.longitudeDeslocamento = longitudeDeslocamento;
    }

    public String getDataLido() {
        return dataLido;
    }

    public void setDataLido(String dataLido) {
        this.dataLido = dataLido;
    }

    public int getLidoSincronizado() {
        return lidoSincronizado;
    }

    public void setLidoSincronizado(int lidoSincronizado) {
        this.lidoSincronizado = lidoSincronizado;
    }

    public int getLido() {
        return lido;
    }

    public void setLido(int lido) {
        this.lido = lido;
    }

    public String getGenerico() {
        return generico;
    }

    public void setGenerico(String generico) {
        this.generico = generico;
    }

    public Long getIdEstacao() {
        return idEstacao;
    }

    public void setIdEstacao(Long idEstacao) {
        this.idEstacao = idEstacao;
    }

    public Long getIdContrato() {
        return idContrato;
    }

    public void setIdContrato(Long idContrato) {
        this.idContrato = idContrato;
    }

    public Long getIdChamadoLocal() {
        return idChamadoLocal;
    }

    public void setIdChamadoLocal(Long idChamadoLocal) {
        this.idChamadoLocal = idChamadoLocal;
    }

    public String getIdChamado() {
        return idChamado;
    }

    public void setIdChamado(String idChamado) {
        this.idChamado = idChamado;
    }

    public String getIdModeloChamado() {
        return idModeloChamado;
    }

    public void setIdModeloChamado(String idModeloChamado) {
        this.idModeloChamado = idModeloChamado;
    }

    public String getEstacao() {
        return estacao;
    }

    public void setEstacao(String estacao) {
        this.estacao = estacao;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public int getIdTipoChamado() {
        return idTipoChamado;
    }

    public void setIdTipoChamado(int idTipoChamado) {
        this.idTipoChamado = idTipoChamado;
    }

    public String getNomeTipoChamado() {
        return nomeTipoChamado;
    }

    public void setNomeTipoChamado(String nomeTipoChamado) {
        this.nomeTipoChamado = nomeTipoChamado;
    }

    public int getIdTipoAtividade() {
        return idTipoAtividade;
    }

    public void setIdTipoAtividade(int idTipoAtividade) {
        this.idTipoAtividade = idTipoAtividade;
    }

    public String getNomeTipoAtividade() {
        return nomeTipoAtividade;
    }

    public void setNomeTipoAtividade(String nomeTipoAtividade) {
        this.nomeTipoAtividade = nomeTipoAtividade;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getRelatoTecnico() {
        return relatoTecnico;
    }

    public void setRelatoTecnico(String relatoTecnico) {
        this.relatoTecnico = relatoTecnico;
    }

    public String getDataAgendamento() {
        return dataAgendamento;
    }

    public void setDataAgendamento(String dataAgendamento) {
        this.dataAgendamento = dataAgendamento;
    }

    public String getDataInicioAtendimento() {
        return dataInicioAtendimento;
    }

    public void setDataInicioAtendimento(String dataInicioAtendimento) {
        this.dataInicioAtendimento = dataInicioAtendimento;
    }

    public String getDataFechamento() {
        return dataFechamento;
    }

    public void setDataFechamento(String dataFechamento) {
        this.dataFechamento = dataFechamento;
    }

    public String getPrazo() {
        return prazo;
    }

    public void setPrazo(String prazo) {
        this.prazo = prazo;
    }

    public String getLatitudeAtendimento() {
        return latitudeAtendimento;
    }

    public void setLatitudeAtendimento(String latitudeAtendimento) {
        this.latitudeAtendimento = latitudeAtendimento;
    }

    public String getLongitudeAtendimento() {
        return longitudeAtendimento;
    }

    public void setLongitudeAtendimento(String longitudeAtendimento) {
        this.longitudeAtendimento = longitudeAtendimento;
    }

    public String getLatitudeFechamento() {
        return latitudeFechamento;
    }

    public void setLatitudeFechamento(String latitudeFechamento) {
        this.latitudeFechamento = latitudeFechamento;
    }

    public String getLongitudeFechamento() {
        return longitudeFechamento;
    }

    public void setLongitudeFechamento(String longitudeFechamento) {
        this.longitudeFechamento = longitudeFechamento;
    }

    public String getNomeFotoAntes() {
        return nomeFotoAntes;
    }

    public void setNomeFotoAntes(String nomeFotoAntes) {
        this.nomeFotoAntes = nomeFotoAntes;
    }

    public String getNomeFotoDepois() {
        return nomeFotoDepois;
    }

    public void setNomeFotoDepois(String nomeFotoDepois) {
        this.nomeFotoDepois = nomeFotoDepois;
    }

    public String getAndamentoSincronizado() {
        return andamentoSincronizado;
    }

    public void setAndamentoSincronizado(String andamentoSincronizado) {
        this.andamentoSincronizado = andamentoSincronizado;
    }

    public String getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(String dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public int getEmergencial() {
        return emergencial;
    }

    public void setEmergencial(int emergencial) {
        this.emergencial = emergencial;
    }

    public String getNomeContrato() {
        return nomeContrato;
    }

    public void setNomeContrato(String nomeContrato) {
        this.nomeContrato = nomeContrato;
    }

    public String getSiglaContrato() {
        return siglaContrato;
    }

    public void setSiglaContrato(String siglaContrato) {
        this.siglaContrato = siglaContrato;
    }

    public String getLatitudeEstacao() {
        return latitudeEstacao;
    }

    public void setLatitudeEstacao(String latitudeEstacao) {
        this.latitudeEstacao = latitudeEstacao;
    }

    public String getLongitudeEstacao() {
        return longitudeEstacao;
    }

    public void setLongitudeEstacao(String longitudeEstacao) {
        this.longitudeEstacao = longitudeEstacao;
    }

    public List<String[]> getAtivosChamado() {
        return ativosChamado;
    }

    /**
     * Stores the reference as passed, and null is accepted. The bean and the caller then share one
     * list.
     */
    public void setAtivosChamado(List<String[]> ativosChamado) {
        this.ativosChamado = ativosChamado;
    }

    public List<Object[]> getInteracoes() {
        return interacoes;
    }

    public void setInteracoes(List<Object[]> interacoes) {
        this.interacoes = interacoes;
    }

    public List<Object[]> getMateriais() {
        return materiais;
    }

    public void setMateriais(List<Object[]> materiais) {
        this.materiais = materiais;
    }

    /**
     * May return null. See the field note on unboxing.
     */
    public Integer getMostrarSomenteNoPrazo() {
        return mostrarSomenteNoPrazo;
    }

    public void setMostrarSomenteNoPrazo(Integer mostrarSomenteNoPrazo) {
        this.mostrarSomenteNoPrazo = mostrarSomenteNoPrazo;
    }
    
    
    /**
     * Rearranges the stored twelve digits by position: characters 7–8 become the day, 5–6 the
     * month and 1–4 the year, followed by a space and characters 9–10 and 11–12 as hour:minute. A
     * null field, or text the parser cannot read from its start, gives an empty string rather than
     * an exception.
     */
    public String getDataAgendamentoFormatada() {
        if (dataAgendamento != null) {
            try {
                // Fresh formatter instances are built on each call, so no formatter state is
                // shared between calls or threads. Both use the default time zone, so parsing and
                // formatting cancel out and no hour shift occurs.
                SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmm");
                SimpleDateFormat ft2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over (a
                // month of 13 becomes January of the next year) instead of failing. parse also
                // stops once the pattern is satisfied and ignores any trailing characters.
                return ft2.format(ft.parse(dataAgendamento));
            } catch (ParseException e) {
                // Only ParseException is caught. It covers text whose start does not match the
                // pattern, such as an empty string or letters in the first digits.
                return "";
            }
        }
        return "";
    }

    /**
     * Applies the same parse-and-reformat steps as getDataAgendamentoFormatada to prazo, with the
     * same empty-string results for null or unreadable text and the same lenient roll-over.
     */
    public String getDatPrazoFormatado() {
        if (prazo != null) {
            try {
                SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmm");
                SimpleDateFormat ft2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                return ft2.format(ft.parse(prazo));
            } catch (ParseException e) {
                return "";
            }
        }
        return "";
    }

   @Override
    public String toString() {
        // Uses the raw getDataAgendamento and getPrazo values, not the formatted ones. Null fields
        // print as the text "null", and emergencial prints as its int value.
        return " ### " + emergencial + " / " + estacao + " / " + idChamado + " / " + getDataAgendamento() + " / " + getPrazo() + " / " + situacao + " / " + nomeTipoChamado + " / " + siglaContrato;
    }

}

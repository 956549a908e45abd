/*
 * Gson sets the fields by reflection from JSON keys of the same names, so renaming a field breaks
 * the mapping. A missing key leaves the field at its default, so a reply without codigo reads as
 * 0, which is success.
 */
package br.com.fenrator.arenago.dto;

import br.com.fenrator.arenago.domain.ChamadoMovelV3;
import java.util.List;

/**
 * Reply of every server command, filled by Gson from the reply's JSON keys. codigo 0 means
 * success.
 */
public class ChamadoRetornoV3 {

    private int codigo;
    private String mensagem;
    /**
     * Declared as Object, so Gson fills it with its generic maps, lists, numbers and strings, and
     * readers must cast them.
     */
    private Object[] objects;
    private String[] retorno;
    private List<ChamadoMovelV3> chamados;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Object[] getObjects() {
        return objects;
    }

    public String[] getRetorno() {
        return retorno;
    }

    public List<ChamadoMovelV3> getChamados() {
        return chamados;
    }
}

/*
 * Holds one ObituarioOnLine row as eleven strings. They are set once through the constructor and
 * read back through getters, with no setters. It is Serializable, so ObituarioCadastro_Alterar can
 * pass a chosen record to ObituarioCadastro as an Intent extra.
 */
package fendafen.com.obituariojarapax.Pontes;

import java.io.Serializable;

// Um registro da tabela ObituarioOnLine
public class ObtuarioOnline implements Serializable {

    /**
     * Kept as text even though the test inserts numeric ids. ResultSet.getString converts the
     * value, so 2 arrives as "2".
     */
    private String id;
    private String nomeObito;
    private String conhecidocomo;
    private String dataObito;
    /**
     * Free text, as read from the Idade column. Nothing here checks that it is a number.
     */
    private String idade;
    private String velorioLocal;
    private String sepultamentoLocal;
    private String horarioSepultamento;
    private String dataSepultamento;
    private String cidadeSepultamento;
    /**
     * Filled from the CaminhoFoto column, the address saved after a photo upload.
     */
    private String imgUrl;

    /**
     * Every parameter is a String, so two arguments passed in the wrong order still compile.
     * ObituarioCadastro_Alterar passes the columns in exactly this order.
     */
    public ObtuarioOnline(String id, String nomeObito, String conhecidocomo, String dataObito, String idade, String velorioLocal, String sepultamentoLocal, String horarioSepultamento, String dataSepultamento, String cidadeSepultamento, String imgUrl) {
        this.id = id;
        this.nomeObito = nomeObito;
        this.conhecidocomo = conhecidocomo;
        this.dataObito = dataObito;
        this.idade = idade;
        this.velorioLocal = velorioLocal;
        this.sepultamentoLocal = sepultamentoLocal;
        this.horarioSepultamento = horarioSepultamento;
        this.dataSepultamento = dataSepultamento;
        this.cidadeSepultamento = cidadeSepultamento;
        this.imgUrl = imgUrl;
    }

    public String getId() {
        return id;
    }

    public String getNomeObito() {
        return nomeObito;
    }

    public String getConhecidocomo() {
        return conhecidocomo;
    }

    public String getDataObito() {
        return dataObito;
    }

    public String getIdade() {
        return idade;
    }

    public String getVelorioLocal() {
        return velorioLocal;
    }

    public String getSepultamentoLocal() {
        return sepultamentoLocal;
    }

    public String getHorarioSepultamento() {
        return horarioSepultamento;
    }

    public String getDataSepultamento() {
        return dataSepultamento;
    }

    public String getCidadeSepultamento() {
        return cidadeSepultamento;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}

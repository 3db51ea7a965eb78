/*
 * Holds one address row from S_ADDR_PER and provides static finders that build these objects. The
 * zipcode finder turns a boolean into the flag Y or N and returns one object per row, ordered by
 * street. The row-id finder returns a single object, or null. Both fill each field through its
 * setter. They pass the same concatenated street-plus-descriptor text to setLogradouro and
 * setLogradouroCompleto, so only logradouro is trimmed. logradouroSemDscricao gets the bare street
 * column. Errors in the finders are printed, not thrown.
 */
package com.selsafen.gis;

import com.selsafen.db.PoolManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Vector;

/**
 * Este componente representa um Endereço de Corte.
 */
public class CutAddress {

  /**
   * Trimmed street text. The same input stays untouched in logradouroCompleto.
   */
  private String logradouro;
  private String numero;
  private String cidade;
  private String pais;
  private String estado;
  private String bairro;
  private String cep;
  private String tipoLogradouro;
  private String codLogradouro;
  private String codLocalidade;
  private String cnlFlag;
  /**
   * Neither finder fills codigo or desc. Only their setters change them.
   */
  private String codigo;
  private String desc;
  private String rowId;
  private String logradouroCompleto;

  private String cnl;

  /**
   * true becomes the flag "Y" and false becomes "N" before the string overload runs.
   */
  public static Collection ejbFindByCepAndInstall(String cep, boolean install) {

    String cnlFlag = "N";
    if(install) {
      cnlFlag = "Y";
    }

    return ejbFindByCepAndInstall(cep, cnlFlag);
  }

  public static Collection ejbFindByCepAndInstall(String cep, String cnlFlag) {

    Vector enderecos = new Vector();

    // The ADDR alias replaces the raw column with street, a space and the descriptor. ADDRORIG
    // keeps the bare street. The column list matches ejbFindByRowId, so both finders fill objects
    // the same way.
    String sql
        = " SELECT ROW_ID, (ADDR || ' ' || DESCRIPTOR) ADDR, ADDR ADDRORIG, "
            + " ADDR_NUM, CITY, "
            + " COUNTRY, PROVINCE, STATE, ZIPCODE, X_TIPO_LOGR, X_LOG_CODE, "
            + " X_COUNTY_CODE, X_CNL_FLAG, X_CNL "
            + " FROM S_ADDR_PER  "
            + " WHERE ZIPCODE = ? AND X_CNL_FLAG = ? "
            + " ORDER BY ADDR";

    Connection gvtConnection = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      gvtConnection = PoolManager.getPool("portal").getConnection();

      ps = gvtConnection.prepareStatement(sql);

      ps.setString(1, cep);
      ps.setString(2, cnlFlag);

      rs = ps.executeQuery();

      while(rs.next()) {
        CutAddress enderecoSagre = new CutAddress();

        String addr = rs.getString("ADDR"); 

        // The same concatenated value goes to both setters. Only setLogradouro strips suffixes
        // from it.
        enderecoSagre.setLogradouro(addr);
        enderecoSagre.setLogradouroCompleto(addr);
        enderecoSagre.setLogradouroSemDscricao(rs.getString("ADDRORIG"));
        enderecoSagre.setNumero(rs.getString("ADDR_NUM"));
        enderecoSagre.setCidade(rs.getString("CITY"));
        enderecoSagre.setPais(rs.getString("COUNTRY"));
        enderecoSagre.setBairro(rs.getString("PROVINCE"));
        enderecoSagre.setEstado(rs.getString("STATE"));
        enderecoSagre.setCep(rs.getString("ZIPCODE"));
        enderecoSagre.setTipoLogradouro(rs.getString("X_TIPO_LOGR"));
        enderecoSagre.setCodLogradouro(rs.getString("X_LOG_CODE"));
        enderecoSagre.setCodLocalidade(rs.getString("X_COUNTY_CODE"));
        enderecoSagre.setCnlFlag(rs.getString("X_CNL_FLAG"));
        enderecoSagre.setCnl(rs.getString("X_CNL"));
        enderecoSagre.setRowId(rs.getString("ROW_ID"));

        enderecos.addElement(enderecoSagre);
      }
    }
    catch(Exception ex) {
      // Rows read before a failure stay in the vector. An empty result can mean no match or a
      // failed query.
      ex.printStackTrace();
    }
    finally {
      // Closed on every path, so a failed query does not keep its pooled connection.
      try {
        if (rs != null) rs.close();
        if (ps != null) ps.close();
        if (gvtConnection != null) gvtConnection.close();
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }

    return enderecos;
  }

  /*
   * Metodo responsavel por pesquisar uma unico endereço pelo seu row_id.
   */
  public static CutAddress ejbFindByRowId(String rowid) {

    // The query has no ORDER BY because it is looked up by row id.
    String sql
        = " SELECT ROW_ID, (ADDR || ' ' || DESCRIPTOR) ADDR, ADDR ADDRORIG, "
            + " ADDR_NUM, CITY, "
            + " COUNTRY, PROVINCE, STATE, ZIPCODE, X_TIPO_LOGR, X_LOG_CODE, "
            + " X_COUNTY_CODE, X_CNL_FLAG, X_CNL "
            + " FROM S_ADDR_PER  "
            + " WHERE ROW_ID = ? ";

    Connection gvtConnection = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    CutAddress enderecoSagre = null;

    try {
      gvtConnection = PoolManager.getPool("portal").getConnection();

      ps = gvtConnection.prepareStatement(sql);

      ps.setString(1, rowid);

      rs = ps.executeQuery();

      // If several rows share the id, the last one wins. With no row, null is returned.
      while(rs.next()) {
        enderecoSagre = new CutAddress();
        enderecoSagre.setLogradouro(rs.getString("ADDR"));
        enderecoSagre.setLogradouroCompleto(rs.getString("ADDR"));
        enderecoSagre.setLogradouroSemDscricao(rs.getString("ADDRORIG"));
        enderecoSagre.setNumero(rs.getString("ADDR_NUM"));
        enderecoSagre.setCidade(rs.getString("CITY"));
        enderecoSagre.setPais(rs.getString("COUNTRY"));
        enderecoSagre.setBairro(rs.getString("PROVINCE"));
        enderecoSagre.setEstado(rs.getString("STATE"));
        enderecoSagre.setCep(rs.getString("ZIPCODE"));
        enderecoSagre.setTipoLogradouro(rs.getString("X_TIPO_LOGR"));
        enderecoSagre.setCodLogradouro(rs.getString("X_LOG_CODE"));
        enderecoSagre.setCodLocalidade(rs.getString("X_COUNTY_CODE"));
        enderecoSagre.setCnlFlag(rs.getString("X_CNL_FLAG"));
        enderecoSagre.setCnl(rs.getString("X_CNL"));
        enderecoSagre.setRowId(rs.getString("ROW_ID"));
      }
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    finally {
      // Closed on every path, so a failed query does not keep its pooled connection.
      try {
        if (rs != null) rs.close();
        if (ps != null) ps.close();
        if (gvtConnection != null) gvtConnection.close();
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }

    return enderecoSagre;
  }

  public String getRowId() {
    return rowId;
  }

  public void setRowId(String newRowId) {
    rowId = newRowId;
  }

  public String getLogradouro() {
    return logradouro;
  }

  /**
   * Removes up to two kinds of trailing text. The first is everything from the last "(GVT" marker
   * on. The second is a " DE " followed by a digit, which covers a number range. For example, "RUA
   * DAS FLORES DE 100 A 200" becomes "RUA DAS FLORES", while "RUA DE SAO JOSE" is kept because 'S'
   * is not a digit.
   */
  public void setLogradouro(String newLogradouro) {
    
	//limpando descricao
	int i = newLogradouro.lastIndexOf("(GVT");
	// A marker at index 0 is ignored. Otherwise the one character before the marker is cut as
	// well, because substring stops at i-1.
	if(i>0) newLogradouro = newLogradouro.substring(0, i-1);
	
	i = newLogradouro.lastIndexOf(" DE ");
	// The upper bound makes sure charAt(i+4) exists. With " DE " at the very end, nothing is
	// checked or cut.
	if(i>0 && i<newLogradouro.length()-4) {
		char c = newLogradouro.charAt(i+4);
		if(c>='0' && c<='9')
			newLogradouro = newLogradouro.substring(0, i);
	}
	
    logradouro = newLogradouro;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String newDesc) {
    desc = newDesc;
  }

  public String getNumero() {
    return numero;
  }

  public void setNumero(String newNumero) {
    numero = newNumero;
  }

  public String getCidade() {
    return cidade;
  }

  public void setCidade(String newCidade) {
    cidade = newCidade;
  }

  public String getPais() {
    return pais;
  }

  public void setPais(String newPais) {
    pais = newPais;
  }

  public String getEstado() {
    return estado;
  }

  public void setEstado(String newEstado) {
    estado = newEstado;
  }

  public String getCep() {
    return cep;
  }

  public void setCep(String newCep) {
    cep = newCep;
  }

  public String getTipoLogradouro() {
    return tipoLogradouro;
  }

  public void setTipoLogradouro(String newTipoLogradouro) {
    tipoLogradouro = newTipoLogradouro;
  }

  public String getCodLogradouro() {
    return codLogradouro;
  }

  public void setCodLogradouro(String newCodLogradouro) {
    codLogradouro = newCodLogradouro;
  }

  public String getCodLocalidade() {
    return codLocalidade;
  }

  public void setCodLocalidade(String newCodLocalidade) {
    codLocalidade = newCodLocalidade;
  }

  public String getCnlFlag() {
    return cnlFlag;
  }

  public void setCnlFlag(String newCnlFlag) {
    cnlFlag = newCnlFlag;
  }

  public String getCodigo() {
    return codigo;
  }

  public void setCodigo(String newCodigo) {
    codigo = newCodigo;
  }

  public String getBairro() {
    return bairro;
  }

  public void setBairro(String newBairro) {
    bairro = newBairro;
  }

  /**
   * Manual check: it looks up one sample zipcode with flag "N" and prints the first address with
   * the default toString.
   */
  public static void main(String[] args) {

    Collection col = ejbFindByCepAndInstall("81350300", false);
    System.out.println(col.iterator().next());
  }

  public void setCnl(String newCnl) {
    cnl = newCnl;
  }

  public String getCnl() {
    return cnl;
  }

  /**
   * Keeps the street text exactly as passed in, with no trimming.
   */
  public void setLogradouroCompleto(String newLogradouroCompleto) {
    this.logradouroCompleto = newLogradouroCompleto;
  }

  public String getLogradouroCompleto() {
    return logradouroCompleto;
  }

/**
 * The bare street column (ADDRORIG), without the descriptor appended in the query.
 */
private String logradouroSemDscricao;

public String getLogradouroSemDscricao() {
	return logradouroSemDscricao;
}

public void setLogradouroSemDscricao(String logradouroSemDscricao) {
	this.logradouroSemDscricao = logradouroSemDscricao;
}
	
}

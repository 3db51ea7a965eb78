/*
 * Reads one row of a credit-score view matching a ranking and a technology, and reports whether
 * that ranking is released. checkValid is the entry point: it finds the row through ejbLoadBase
 * and then tests the LIBERADO column. The lifecycle and statement hooks do nothing, so instances
 * are only ever read.
 */
package com.selsafen.serasa;

import com.selsafen.GvtException;
import com.selsafen.ejbBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ValidateCreditRanking extends ejbBase {

	private String tecnologia;
	private String ranking;
	private String liberado;

	
	public Long ejbCreate() {
		return null;
	}

	public void ejbLoad() {
		
	}
	
	public void ejbStore() {
	}

	public void setParametersToPreparedStatement(PreparedStatement st, String table) {
	}

	public void initializeFromResultSet(ResultSet rset) throws SQLException {
		this.tecnologia = rset.getString("TECNOLOGIA");
		this.ranking	= rset.getString("RANKING");
		this.liberado	= rset.getString("LIBERADO");
		// classeCriada is inherited from ejbBase and is reset for each row loaded.
		this.classeCriada = false;
	}
	
	public static ValidateCreditRanking ejbFindByRankingAndTec(String rank, String tec) throws GvtException {
		ValidateCreditRanking cred = new ValidateCreditRanking();
		// The query also matches rows whose technology is 'AMBAS'. If ejbLoadBase reports no row,
		// null is returned.
		boolean ok = cred.ejbLoadBase("SELECT * FROM WBVWLOV_CREDIT_SCORE WHERE RANKING = ? AND TECNOLOGIA IN (?, 'AMBAS') ", new Object[] {rank, tec});
		if (ok)
			return cred;
		else
			return null;
	}
	
	/**
	 * Returns true only when a row exists and LIBERADO is "S" in either case. A null LIBERADO
	 * gives false.
	 */
	public static boolean checkValid(String rank, String tec) throws GvtException {
		ValidateCreditRanking cred = ejbFindByRankingAndTec(rank, tec);
		if (cred == null) return false;
		if ("S".equalsIgnoreCase(cred.getLiberado()))
			return true;
		return false;
	}
	
	public String getLiberado() {
		return this.liberado;
	}
	
	public String getRanking() {
		return this.ranking;
	}
	
	public String getTecnologia() {
		return this.tecnologia;
	}
	
	public void setLiberado(String liberado) {
		this.liberado = liberado;
	}
	
	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
	
	public void setTecnologia(String tecnologia) {
		this.tecnologia = tecnologia;
	}
	
	
	public static void main(String[] args) throws Exception {
		System.out.println(checkValid("E01", "WLL"));
	}
		
	
}

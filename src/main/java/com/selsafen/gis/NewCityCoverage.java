/*
 * Holds one row of the S_ADDR_PER_COV coverage table in the siebel database, found by county code.
 * ejbFindByCityCode builds an instance, hands ejbLoadBase a parameterized SELECT with the code,
 * and returns the instance only when that call reports success, otherwise null.
 * initializeFromResultSet copies a row's technology, station, two equipment, city, CNL and
 * county-code columns into the fields that Gis.novasCidades reads.
 */
package com.selsafen.gis;

import com.selsafen.GvtException;
import com.selsafen.ejbBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NewCityCoverage extends ejbBase {
	///////////////////////////////////////////////////////////////////////////
	// ATRIBUTOS
	///////////////////////////////////////////////////////////////////////////
    private String tecnologia;
    private String telStation;
    private String equipment1;
    private String equipment2;
    private String cityName;
    private String cnl;
    private String cityCode;

    public NewCityCoverage() {
        super();
        this.database="siebel";
    }

    public Long ejbCreate() {
    	return null;
    }
    
    
    public void ejbLoad() {
    	
    }

    public void ejbStore() {
    }

    public void setParametersToPreparedStatement(PreparedStatement st,String table) {
    }


    /**
     * Column names must match those in the finder's SELECT; a column absent from the result set
     * makes getString throw SQLException.
     */
    public void initializeFromResultSet(ResultSet rset) throws SQLException {

        tecnologia			 = rset.getString("X_TECNOLOGIA");
        telStation			 = rset.getString("X_ESTACAO_TELEFONICA");
        equipment1			 = rset.getString("X_ARMARIO_OPTICO");
        equipment2			 = rset.getString("X_CAIXA_TERMINAL");
        cityName			 = rset.getString("X_CIDADE");
        cnl	    			 = rset.getString("X_CNL");
        // Unlike the other columns, a null county code throws NullPointerException here instead of
        // leaving the field null.
        cityCode   			 = new String(rset.getString("X_COUNTY_CODE")); 
	 	classeCriada=false;
    }


    
    public static NewCityCoverage ejbFindByCityCode(String cityCode) throws GvtException {
    	NewCityCoverage newCityCoverage = new NewCityCoverage();
    	
    	// The city code is bound as the single ? parameter of the statement.
    	boolean ok = newCityCoverage.ejbLoadBase("SELECT ROW_ID, CREATED, CREATED_BY, LAST_UPD, LAST_UPD_BY, " +
    												"DCKING_NUM, MODIFICATION_NUM, CONFLICT_ID, X_ARMARIO_OPTICO, " +
    												"X_CAIXA_TERMINAL, X_CIDADE, X_CNL, X_COUNTY_CODE, " +
    												"X_ESTACAO_TELEFONICA, X_ESTADO, X_TECNOLOGIA FROM S_ADDR_PER_COV " +
    											 "WHERE X_COUNTY_CODE = ?"
    											 , cityCode );
        // A false result from ejbLoadBase, whatever its cause, yields null, which Gis.novasCidades
        // treats as not a new city.
        if(ok)
	        return newCityCoverage;
	    return null;
    }

	public String getTecnologia() {
		return tecnologia;
	}

	public void setTecnologia(String aTecnologia) {
		tecnologia = aTecnologia;
	}

	public String getTelStation() {
		return telStation;
	}

	public void setTelStation(String aTelStation) {
		telStation = aTelStation;
	}

	public String getEquipment1() {
		return equipment1;
	}

	public void setEquipment1(String aEquipment1) {
		equipment1 = aEquipment1;
	}

	public String getEquipment2() {
		return equipment2;
	}

	public void setEquipment2(String aEquipment2) {
		equipment2 = aEquipment2;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String aCityName) {
		cityName = aCityName;
	}

	public String getCnl() {
		return cnl;
	}

	public void setCnl(String aCnl) {
		cnl = aCnl;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String aCityCode) {
		cityCode = aCityCode;
	}
    
}

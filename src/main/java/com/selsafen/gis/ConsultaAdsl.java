/*
 * Reads cabinet codes from the pool named tbs and asks a stored procedure about one cabinet's
 * availability. listaDeArmarios returns every code whose seventh character is 'O', sorted. It
 * returns null if anything fails. verificaDisponibilidade sends codArmario to the procedure,
 * stores the integer it returns in resposta and also returns it. Set the code through the
 * constructor or setCodArmario before calling it.
 */
package com.selsafen.gis;

import com.selsafen.db.PoolManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.apache.log4j.Category;

public class ConsultaAdsl
{
	/**
	 * Input for the procedure call. It is an empty string when the no-argument constructor is
	 * used.
	 */
	private String codArmario;
	/**
	 * Holds 0 until a call succeeds. The failure result 5 is returned, not written here.
	 */
	private int    resposta;
	private Category log;

	public ConsultaAdsl()
	{
	  this.codArmario = "";
	  this.resposta = 0;
      log = Category.getInstance(this.getClass());
   }

	public ConsultaAdsl(String armario)
	{
		codArmario = armario;
		resposta = 0;
		log = Category.getInstance(this.getClass());
	}

   public Vector listaDeArmarios()
   {
     Connection bd = null;
	 Statement st = null;
     ResultSet rs = null;
	 String sql;
	 Vector armarios = null;

	 try
	 {
		armarios = new Vector();
		bd = PoolManager.getPool("tbs").getConnection();
	 	st = bd.createStatement();
 	 	// SUBSTR counts from 1, so only codes with 'O' as their seventh character are listed.
 	 	sql = "SELECT CLLI_CODE FROM NETWORK_LOCATION "+
            "WHERE SUBSTR(CLLI_CODE,7,1) = 'O' "+
            "ORDER BY CLLI_CODE";
	 	rs = st.executeQuery(sql);
	 	while( rs.next() )
   	  	{
			armarios.add(rs.getString("CLLI_CODE"));
	 	}
	 }
	 catch(Exception e)
	 {
     	e.printStackTrace();
        // Returning null lets callers tell a failed query apart from an empty list.
        armarios = null;
     }
	 finally
	 {
	    try
		{
		  if (rs != null)
		  {
		     rs.close();
		  }
		  if (st != null)
		  {
		     st.close();
		  }
		  if (bd != null)
		  {
		     bd.close();
		  }
		}
		catch (Exception ex)
		{
		  ex.printStackTrace();
	    }
	 }
   	 return armarios;
   }

	public int verificaDisponibilidade() {
		  Connection bd = null;
		  CallableStatement callst = null;

		  try{
        bd = PoolManager.getPool("tbs").getConnection();

        String sql = "CALL asap.gvt_sp_disponibilidade_adsl (?,?)";
        callst = bd.prepareCall(sql);

        callst.setString(1,codArmario);
        // The out value is registered as VARCHAR and read back with getInt after execute.
        callst.registerOutParameter(2, Types.VARCHAR);
        callst.execute();
        resposta = callst.getInt(2);

        // The procedure's work is committed here, and the catch block rolls it back on failure.
        bd.commit();

        return resposta;
		  }catch (Exception e){
			  log.error(e.toString());
			  e.printStackTrace(System.out);
        try
        {
           bd.rollback();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        // Every exception ends here, including a failed commit after resposta was set. If no
        // connection was obtained, the rollback attempt throws too and is only printed.
        return 5;
		  }finally{
			  try{
				  if (callst != null){callst.close();}
				  if (bd != null){bd.close();}
			  }
			  catch (Exception ex){
				  ex.printStackTrace();
		   }
		  }
    }

	public String getCodArmario()
	{
		return codArmario;
	}

	public void setCodArmario(String newCod)
	{
		codArmario = newCod;
	}

	public int getResposta()
	{
		return resposta;
	}

	public void setResposta(int newResposta)
	{
		resposta = newResposta;
	}

}

/*
 * Runs the stored procedure asap.gvt_sp_reserva_adsl on a connection from the tbs pool with a
 * cabinet code and a service order, and returns the integer from its third parameter, an output
 * one. Set both inputs through the constructor or the setters before calling realizaReserva; a
 * failed call returns 5 instead.
 */
package com.selsafen.gis;

import com.selsafen.db.PoolManager;

import java.sql.CallableStatement;
import java.sql.Connection;

public class ReservaAdsl {
        
    private String codArmario;
    private String ordemServico;
    private int resposta;
    
    
    public ReservaAdsl() {
        codArmario="";
        ordemServico="";
        resposta=0;
    }
    
    public ReservaAdsl(String armario, String ordem) {
        codArmario=armario;
        ordemServico=ordem;
        resposta=0;
    }

    public int realizaReserva() {
        
        Connection bd = null;
        CallableStatement callst = null;
        
        try {
        
            bd = PoolManager.getPool("tbs").getConnection();
            callst = bd.prepareCall("CALL asap.gvt_sp_reserva_adsl (?,?,?)");
            
            callst.setString(1, codArmario);
            callst.setString(2, ordemServico);
            // Registered as VARCHAR but read with getInt, so the driver must convert it; a
            // non-numeric value throws, and the method returns 5.
            callst.registerOutParameter(3, java.sql.Types.VARCHAR);
            callst.execute();
            resposta= callst.getInt(3);
            // The commit comes after the output is read, so it runs only when the call and the
            // read both succeeded.
            bd.commit();
            return resposta;
        
        } catch (Exception e){
            e.printStackTrace();
            // The 5 is only returned: resposta keeps its earlier value, so getResposta does not
            // show the failure.
            return 5;
        } finally {
            try {
                if (callst != null) {callst.close();}
                if (bd != null) {bd.close();}
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
     
    public String getCodArmario() {
        return codArmario;
    }
    
    public void setCodArmario(String newCod) {
        codArmario=newCod;
    }

    public int getResposta() {
        return resposta;
    }
    
    public void setResposta(int newResposta) {
        resposta = newResposta;
    }
    
    public String getOrdemServico() {
        return ordemServico;
    }
    
    public void setOrdemServico(String newOrdem) {
        ordemServico = newOrdem;
    }
}// end class

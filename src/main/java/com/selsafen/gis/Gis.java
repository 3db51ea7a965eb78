/*
 * Answers whether an address has coverage. It first looks the locality up in the new-city table;
 * otherwise it sends one tab-separated request to a GIS service over TCP and parses the status,
 * result and operation codes of the reply into the coverage, capacity and equipment fields.
 * Callers set the locality, street code and number before calling temCobertura, plus logradouro
 * for Brasília localities or quadra and lote for quadra-lote ones, then read the results,
 * getErrorCode and analiseCodigoOperacao. A class-wide counter under the Gis.class lock caps
 * concurrent temCobertura calls across all instances. A TimerControl built from the configured
 * timeout is handed each query's thread and input stream.
 */
package com.selsafen.gis;

import com.selsafen.GvtException;
import com.selsafen.config.ConfigManager;
import com.selsafen.util.TimerControl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.StringTokenizer;

public class Gis{

    private String codLocalidade;
    private String codLogradouro;
    private String numero;
    private String cobertura;
    /**
     * Holds S only when the reply is status 000, result 2, operation 31, and N in every other
     * case.
     */
    private String lotado;
    private String tecnologia;
    private String estacaoTelefonica;
    private String armarioOtico;
    private String landTerminalBox;
    private ConfigManager config;
    /**
     * Counts the temCobertura calls that hold a slot, across every instance; it is read and
     * changed only under the Gis.class lock.
     */
    private static int numGis=0;
    /**
     * Holds the third field of the last GIS reply; the new-city path does not set it.
     */
    private String codigoOperacao;
    private String quadra;
    private String lote;
    
    /**
     * Built once per instance with the timeout read at construction, so a later change to that
     * setting does not reach this instance.
     */
    private TimerControl timer;
    
    //Variavel para definicao de erro:
    // 0 = sem erro.
    // 1 = Timeout.
    // 2 = limite de conexoes atingido.
    // 3 = Problema no GIS.
    private int errorCode;

    public Gis() throws GvtException {
        super();
        config = ConfigManager.getInstance();
        timer = new TimerControl(getTimeout());
        errorCode = 0;
    }

    /**
     * Verifica se a WLL está aceitando conexoes.
     */
    public boolean checkGIS() {

    	Socket soc = null;
    	
    	try {
    		
        	// Only connects and closes at once, with no slot, timer or request; any failure, even
        	// one while closing, reports false.
        	soc = new Socket(getGisHost(), getGisPort());
        	soc.close();
        	return true;
        
    	}catch (Exception e) {
    		return false;
    	}
    	
    }

    /**
     * Polls every 500 while the shared count is at or above the configured limit, under the
     * class's lock, since the count is shared. An interrupt, as from the timer, ends the wait as
     * a reached limit (errorCode 2). A missing or non-numeric limit throws before the count
     * changes.
     */
    private void entraConsulta() throws GvtException, ConnectException {

        int threads = Integer.valueOf(config.getString("/gvt/gis/threads")).intValue();

        synchronized (Gis.class) {
            // A loop rather than a single wait, because waking from notifyAll or from the 500
            // timeout does not guarantee a free slot: with a limit of 2 and two holders, a third
            // caller keeps waiting until one of them leaves.
            while (numGis >= threads) {
                try {
                    Gis.class.wait(500);
                } catch (InterruptedException ie) {
                    throw new ConnectException("limite de conexoes atingido");
                }
            }
            numGis++;
        }
    }

    /**
     * Gives the slot back and wakes every waiter in entraConsulta, so waiters recheck the count at
     * once instead of at their next 500 timeout. It must run once per successful entraConsulta, or
     * the count stays raised and later callers block.
     */
    private void saiConsulta() {

        synchronized (Gis.class) {
            numGis--;
            Gis.class.notifyAll();
        }

    }

    /**
     * Copies only locality, street code and number. Results, quadra, lote and logradouro are left
     * unset; settings and timer are set up as in Gis().
     */
    public Gis(Gis gis) throws GvtException {

        this();

        setCodLocalidade(gis.getCodLocalidade());
        setCodLogradouro(gis.getCodLogradouro());
        setNumero(gis.getNumero());

    }

    /**
     * Read on every query; falls back to a built-in host name when the configuration lookup
     * throws.
     */
    private String getGisHost() {

        try {
            return config.getString("/gvt/gis/host");
        } catch (Exception ex) {
            return "svntarp1";
        }
    }

    /**
     * A missing or non-numeric setting, or any lookup error, yields 5000; for example a value of
     * "abc" makes valueOf throw, so the default is used.
     */
    private int getGisPort() {
        try {
            String ret = config.getString("/gvt/gis/port");

            return Integer.valueOf(ret).intValue();
        } catch (Exception ex) {
            return 5000;
        }

    }


    /**
     * Consulta o GIS para saber se o endereco tem cobertura.
     * @return boolean
     */
    public boolean temCobertura() throws GvtException {
    	
    	// The timer is started before entraConsulta, so time spent waiting for a slot falls inside
    	// it. Only a query that took a slot gives it back.
    	boolean entrou = false;
    	Socket soc = null;
    	try {
            timer.setCurrent(Thread.currentThread());
            timer.start();
            entraConsulta();
            entrou = true;
            
            // Ao receber um CEP se for de uma cidade nova - verificar em NewCityCoverage
            //			Se existir então pegar o as informações de X_ARMARIO_OPTICO, X_CAIXA_TERMINAL, X_ESTACAO_TELEFONICA e X_TACNOLOGIA 
            //			não chama o GIS.
            //			Se não existir então chama o GIS.
            
            if(novasCidades()) {
                // New cities never open the socket. Their fields come from novasCidades, and they
                // are covered.
                System.out.println("Cidade Nova!");
                setCobertura("S");
                setLotado("N");
            	return true;
            }
    		
    		// The socket is opened only after a slot is held, so the thread limit also bounds the
    		// open GIS connections.
    		soc = new Socket(getGisHost(), getGisPort());
    		OutputStream output = soc.getOutputStream();
    		PrintWriter out =  new PrintWriter(output);
    		String num= getNumero();
    		System.out.println(">>loc"+codLocalidade);
    		// Brasília localities send the street name instead of the number, cut just before a
    		// trailing "(GVT" marker along with the character before it. For "QD 5 (GVT1)" the
    		// index is 5, so "QD 5" is sent; an index of 0 keeps the whole text, and a null
    		// logradouro throws and ends with errorCode 3.
    		if (isBrasilia(codLocalidade)){
    			num=logradouro;
                int index = num.lastIndexOf("(GVT");
    			System.out.println(index);
                if (index > 0) {
                    num = num.substring(0, index - 1);
                }
    			System.out.println(">>num"+num);	
    		}else if (isQuadraLote(codLocalidade) && quadra != null && (!quadra.equals(""))) {
    			num =lote+";"+"Q "+quadra;
    		}
    		else{
    			// In every other case, a missing number, or S/N or SN in any letter case, is sent
    			// as an empty field.
    			if (num== null) { num = "";}
    			if (num.equalsIgnoreCase("S/N")) {
    				num="";
    			}
    			if (num.equalsIgnoreCase("SN")) {
    				num="";
    			}
    		}
    		// The request fields are 101, locality, street code, three single-space fields, the
    		// number and one more single space, each followed by a tab, with no line ending.
    		out.print("101\t"+codLocalidade+"\t"+codLogradouro+"\t \t \t");
    		out.print(" \t");
    		out.print(num+"\t");
    		out.print(" \t");
			
    		System.out.print("101\t"+codLocalidade+"\t"+codLogradouro+"\t \t \t");
    		System.out.print(" \t");
    		System.out.print(num+"\t");
    		System.out.print(" \t");
			
    		// Flushing pushes the request out; the read below then waits for the reply.
    		out.flush();
    		InputStream input = soc.getInputStream();
            // The timer holds the input stream only while the reply is read and parsed, and it is
            // cleared again before the stream is closed.
            timer.setIs(input);
    		// The reply is read to its end, 80 bytes at a time, so a long or split reply is whole.
    		ByteArrayOutputStream resposta = new ByteArrayOutputStream();
    		byte[] buf = new byte[80];
    		int lidos;

    		// read returns -1 only at end of stream, so this loop blocks until the service closes
    		// its side or the read fails; the bytes are then decoded with the platform default
    		// charset.
    		while ((lidos = input.read(buf)) > 0)
    			resposta.write(buf, 0, lidos);
            String dados = resposta.toString();

            System.out.println("---> GIS ==> " + dados);

            // StringTokenizer skips empty fields, so two adjacent tabs yield no empty token and
            // later fields shift left. A reply with fewer than three tokens throws
            // NoSuchElementException and ends with errorCode 3.
            StringTokenizer st = new StringTokenizer(dados, "\t");


            String status = st.nextToken();
            String resultado = st.nextToken();
            String operacao = st.nextToken();
    		
    		setCodigoOperacao(operacao);
			
            // A non-numeric status throws NumberFormatException and ends with errorCode 3; a
            // negative one becomes ConnectException and ends with errorCode 2.
            if (Integer.parseInt(status) < 0) {
                throw new ConnectException();
            } else if (status.equals("000") && resultado.equals("0") && operacao.equals("-1")) {
    			setCobertura("S");
    			setLotado("N");
    			setTecnologia(st.nextToken().trim());
    			setEstacaoTelefonica(st.nextToken().trim());
    			setArmarioOtico(st.nextToken().trim());
    			setLandTerminalBox(st.nextToken().trim());
            } else if (status.equals("000") && resultado.equals("2") && operacao.equals("31")){
                setCobertura("N");
                setLotado("S");
                setTecnologia(st.nextToken().trim());
                setEstacaoTelefonica(st.nextToken().trim());
                setArmarioOtico(st.nextToken().trim());
                setLandTerminalBox(st.nextToken().trim());
    		} else {
    			setCobertura("N");
    			setLotado("N");
    			setTecnologia("");
    			setEstacaoTelefonica("");
    			setArmarioOtico("");
    			setLandTerminalBox("");
    		}
            timer.setIs(null);
    		input.close();
            timer.setOk(true);
            // Clears the interrupt flag the watchdog may have set.
            Thread.interrupted();
            synchronized (timer) {
                timer.notify();
            }
    		soc.close();
            errorCode = 0;
    		// The success path ends with errorCode 0, and the answer is the first character of
    		// cobertura, which one of the three branches above always sets.
    		return (getCobertura().charAt(0) == 'S');

		} catch (ConnectException ce) {
			ce.printStackTrace();
            errorCode = 2;
			return false;
        } catch (SocketException se) {
			se.printStackTrace();
            errorCode = 1;
			return false;
		} catch (UnknownHostException se) {
			se.printStackTrace();
            errorCode = 2;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
            errorCode = 3;
			return false;
        } finally {
            // The new-city and error returns stop the watchdog and close the socket here, as the
            // socket path does.
            timer.setOk(true);
            synchronized (timer) {
                timer.notify();
            }
            try {
                if (soc != null) soc.close();
            } catch (Exception e) {}
            if (entrou)
                saiConsulta();
		}

	}

    /**
     * Maps the operation code kept from the last GIS reply to a reason text. parseInt throws
     * NumberFormatException when the code is null, as before any socket reply on this instance, or
     * when it is not numeric; -1 from a covered reply falls to the default text.
     */
    public String analiseCodigoOperacao() {
    	
    	String motivo = "";
    	switch (Integer.parseInt(codigoOperacao)) {        
        case 9:
            motivo = "Recurso Bloqueado";
            break;
        case 15:
            motivo = "Número do Serviço não encontrado";
            break;
        case 16:
            motivo = "Endereço não cadastrado";
            break;
        case 17:
            motivo = "Localidade não encontrada";
            break;
        case 18:
            motivo = "Estação Telefõnica/Área Telefõnica não encontrada";
            break;
        case 19:
            motivo = "Endereço não encontrado no raio de busca";
            break;
        case 23:
            motivo = "Serviço principal não encontrado";
            break;
        case 31:
            motivo = "Falta de facilidades";
            break;
        case 36:
            motivo = "Endereço sem área de cobertura WLL/Wire Line na COVERAGE_AREA";
            break;
        case 37:
            motivo = "Tipo de serviço inválido";
            break;
        case 46:
            motivo = "Endereço com restrição de atendimento";
            break;
        case 54:
            motivo = "Número de serviço inválido";
            break;
        default:
        	motivo = "Motivo não identificado";
    }
    	return motivo;    	
	}    
    
    public java.lang.String getCodLocalidade() {
        return codLocalidade;
    }


    public java.lang.String getCodLogradouro() {
        return codLogradouro;
    }


    public java.lang.String getNumero() {
        return numero;
    }


    public void setCodLocalidade(java.lang.String newCodLocalidade) {
        codLocalidade = newCodLocalidade;
    }


    public void setCodLogradouro(java.lang.String newCodLogradouro) {
        codLogradouro = newCodLogradouro;
    }


    public void setNumero(java.lang.String newNumero) {
        numero = newNumero;
    }


    public java.lang.String getCobertura() {
        return cobertura;
    }


    private void setCobertura(java.lang.String newCobertura) {
        cobertura = newCobertura;
    }


    public java.lang.String getLotado() {
        return lotado;
    }


    private void setLotado(java.lang.String newLotado) {
        lotado = newLotado;
    }


    public java.lang.String getTecnologia() {
        return tecnologia;
    }


    private void setTecnologia(java.lang.String newTecnologia) {
        tecnologia = newTecnologia;
    }


    public java.lang.String getEstacaoTelefonica() {
        return estacaoTelefonica;
    }


    private void setEstacaoTelefonica(java.lang.String newEstacaoTelefonica) {
        estacaoTelefonica = newEstacaoTelefonica;
    }


    public java.lang.String getArmarioOtico() {
        return armarioOtico;
    }


    private void setArmarioOtico(java.lang.String newArmarioOtico) {
        armarioOtico = newArmarioOtico;
    }


    public java.lang.String getLandTerminalBox() {
        return landTerminalBox;
    }


    private void setLandTerminalBox(java.lang.String newLandTerminalBox) {
        landTerminalBox = newLandTerminalBox;
    }

    public void setCodigoOperacao(java.lang.String newCodigoOperacao) {
        codigoOperacao = newCodigoOperacao;
    }

    public java.lang.String getCodigoOperacao() {
        return codigoOperacao;
    }


    public void setQuadra(String newQuadra) {
        quadra = newQuadra;
    }


    public String getQuadra() {
        return quadra;
    }

    public void setLote(String newLote) {
        lote = newLote;
    }


    public String getLote() {
        return lote;
    }

    /**
     * Arrays.binarySearch needs this array in ascending string order, as the codes are now; an
     * entry added out of order can make lookups miss.
     */
    public static String[] bsaCodes=new String[]{ "61000","61001","61003","61004","61005",
    		"61006","61007","61009","61010","61011","61012",
    		"61013","61049","61050","61051","61053","61060",
    		"61070","61080","64000"};
    /**
     * Null is checked first because binarySearch would throw on a null key.
     */
    public static boolean isBrasilia(String codLocal) {
    	if (codLocal==null) { return false;}
    	return  (Arrays.binarySearch(bsaCodes, codLocal)>=0);
    }
    /**
     * Must also stay in ascending order for binarySearch.
     */
    public static String[] quadraCodes=new String[]{"62000", "62009", "62198"};
    public static boolean isQuadraLote(String codLocal) {
    	if (codLocal==null) { return false;}
    	return  (Arrays.binarySearch(quadraCodes, codLocal)>=0);
    }
    
    /**
     * Read only for Brasília localities, where its text replaces the number in the request.
     */
    private String logradouro;
	public void setLogradouro(String newLogradouro) {
		this.logradouro =newLogradouro;
	}
	public String getLogradouro(){
		return logradouro;
	}
	
    // Dados de cobertura das cidades novas, com as colunas de S_ADDR_PER_COV.
	public static String[][] cov =
		{{"X_ARMARIO_OPTICO","X_CAIXA_TERMINAL","X_CIDADE","X_CNL","X_COUNTY_CODE","X_ESTACAO_TELEFONICA","X_ESTADO","X_TECNOLOGIA"},
		 {"PRATT_W1901","010101","ALMIRANTE TAMANDARE","ATT","41015","PRATT_W1901" ,"PR","WLL"},
		 {"PRAPU_W1901","010101","APUCARANA","APU","41041","PRAPU_W1901","PR","WLL"},
		 {"PRAUC_W1901","010101","ARAUCARIA","AUC","41049","PRAUC_W1901","PR","WLL"},
		 {"RSCBM_W1901","010101","CAMPO BOM","CBM","51053","RSCBM_W1901","RS","WLL"},
		 {"PRCLG_W1901","010101","CAMPO LARGO","CLG","41119","PRCLG_W1901","PR","WLL"},
		 {"PRCBX_W1901","010101","COLOMBO","CBX","41161","PRCBX_W1901","PR","WLL"},
		 {"RSGUB_W1901","010101","GUAIBA","GUB","51131","RSGUB_W1901","RS","WLL"},
		 {"SCIAI_W1901","010101","ITAJAI","IAI","47089","SCIAI_W1901","SC","WLL"},
		 {"GOLZA_W1901","010101","LUZIANIA","LZA","62337","GOLZA_W1901","GO","WLL"},
		 {"ROPVO_W1901","010101","PORTO VELHO","PVO","69000","ROPVO_W1901","RO","WLL"},
		 {"ACRBO_W1901","010101","RIO BRANCO","RBO","68000","ACRBO_W1901","AC","WLL"},
		 {"PRSJP_W1901","010101","SAO JOSE DOS PINHAIS","SJP","41585","PRSJP_W1901","PR","WLL"}};

    // Ao receber um CEP se for de uma cidade nova - verificar em NewCityCoverage
	//			Se existir então pegar o as informações de X_ARMARIO_OPTICO, X_CAIXA_TERMINAL, X_ESTACAO_TELEFONICA e X_TACNOLOGIA 
	//			não chama o GIS.
    //			Se não existir então chama o GIS.
	public boolean novasCidades() {
		try {
			System.out.println("codLocalidade = "+codLocalidade);
			// Any lookup failure is printed and treated like no match, so temCobertura queries the
			// GIS socket instead.
			NewCityCoverage newCityCoverage = NewCityCoverage.ejbFindByCityCode(codLocalidade);
			if(newCityCoverage != null) {
		    	armarioOtico	= newCityCoverage.getEquipment1();
		    	landTerminalBox	= newCityCoverage.getEquipment2();
				estacaoTelefonica = newCityCoverage.getTelStation();
				// CABO becomes 0 and WLL becomes 1, ignoring letter case; any other value leaves
				// tecnologia as it was.
				if (newCityCoverage.getTecnologia().equalsIgnoreCase("CABO")) 
					tecnologia = "0";
				else if(newCityCoverage.getTecnologia().equalsIgnoreCase("WLL"))
					tecnologia = "1";
				// Returning true makes temCobertura report coverage without opening the socket; it
				// sets cobertura and lotado itself, not here.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
    public void setErrorCode(int newErrorCode) {
        errorCode = newErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * A missing or non-numeric setting yields 15000, which is passed unchanged to TimerControl.
     */
    private int getTimeout() {
        try {
            return Integer.parseInt(config.getString("/gvt/gis/timeout"));
        } catch (Exception ex) {
            return 15000;
        }
    }
}

/*
 * Builds one fixed-width text record by joining formatted fields in a hard-coded order. Each
 * field's alignment type, default value and width come from a properties file, parsed once into a
 * static table that all instances share. Values passed to setValue on an instance override those
 * defaults. geraLayout sends each field name through addField, which looks up type, value and size
 * and pads or cuts the value with FormataString. The constructor runs init, so the table is loaded
 * before any lookup.
 */
package com.selsafen.serasa;

import com.selsafen.config.ConfigManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class LayoutConfig
{
	/**
	 * One parsed layout entry: alignment type (0 or 1 in FormataString), default value, and width
	 * in characters.
	 */
	static class Data
	{
		int type;
		String value;
		int size;
		int pos;
	}
	
	/**
	 * Per-instance overrides keyed by field name; getValue checks these before the file defaults.
	 */
	HashMap values = new HashMap();
	/**
	 * Maps each field name to its Data after init; keys starting with % or # keep their raw string
	 * value.
	 */
	static Properties prop; 
	/**
	 * Output being built; geraLayout creates it, so addField only works during or after a
	 * geraLayout call.
	 */
	private StringBuffer buffer;

	/**
	 * Sets three overrides and prints the record; every other field takes its default from the
	 * layout file.
	 */
	public static void main(String[] args) throws Exception
	{
		LayoutConfig cfg = new LayoutConfig();
		cfg.setValue("H03_NUM_DOC","150895208");
		cfg.setValue("H05_DIGITO_DOC","60");
		cfg.setValue("H04_TIPO_PESSOA","F");
		
		System.out.println(cfg.geraLayout());
	}	

	public static synchronized void init() throws IOException 
	{
		int position = 0;
		// prop is static and filled once for all instances; synchronized so only one thread parses
		// the file. It is set only after the whole file is parsed, so a failed load is tried again
		// by the next instance.
		if ( prop == null )
		{
			Properties lida = new Properties();
			// The path comes from getLayoutFile, which falls back to a fixed path if configuration
			// lookup fails.
			FileInputStream in = new FileInputStream(getLayoutFile());
			try
			{
				lida.load(in);
			}
			finally
			{
				in.close();
			}

			Iterator keys = lida.keySet().iterator();
			while (keys.hasNext())
			{
				String key = (String) keys.next();
				if ( !(key.startsWith("%")) && !(key.startsWith("#")))
				{ // retira os comentários.
					String data = (String) lida.get(key);
					data = data.trim();
					Data dreg = new Data();
					
					// Each entry is tab-separated: type, default value, size; for example
					// "1\tnull\t9" gives type 1, value "" and size 9. Fewer than three tokens or a
					// non-numeric type or size throws, which aborts init and leaves prop null.
					StringTokenizer tokenizer = new StringTokenizer(data,"\t",false);
					String type = tokenizer.nextToken().trim();
					dreg.type = Integer.parseInt(type);

					String value = tokenizer.nextToken().trim();
					// The literal token null stands for an empty default value.
					if (value.equalsIgnoreCase("null"))
						dreg.value = "";
					else
						dreg.value = value;

					String size = tokenizer.nextToken().trim();
					if (size.equalsIgnoreCase("null"))
						dreg.size = 0;
					else
						dreg.size = Integer.parseInt(size);

					// Replaces the raw string with the parsed Data under the same key; this
					// changes no keys, so the keySet iteration goes on unaffected.
					lida.put(key, dreg);
				}
			}
			prop = lida;
		}
	}

	public LayoutConfig() throws IOException
	{
		init();
	}

	/**
	 * The field must be defined in the layout file; an unknown name gives a null Data and a
	 * NullPointerException.
	 */
	public int getType(String field)
	{
		Data d = (Data) prop.get(field);
		return(d.type);
	}

	/**
	 * Falls back from override to file default to "", so unknown names never fail here, unlike
	 * getType and getSize.
	 */
	public String getValue(String field)
	{
		String value = (String) values.get(field);
		if (value != null)
			return(value);

		Data d = (Data) prop.get(field);
		if (d != null)
			return(d.value);
		else
			return("");
	}

	public void setValue(String field, String value)
	{
		values.put(field, value);
	}

	public int getSize(String field)
	{
		Data d = (Data) prop.get(field);
		return(d.size);
	}

	/**
	 * Any exception from the configuration lookup, including a null result, selects the fixed
	 * default path.
	 */
	private static String getLayoutFile()
	{
		try {return(ConfigManager.getInstance().getString("/gvt/serasa/layout").toString());}
		catch (Exception e) {
			return("/syncSerasa/cfg/syncSerasa.cfg");
		}
	}
	
	/**
	 * Uppercases and trims the value, then builds exactly iTamanho characters. Type 0: "ação" with
	 * width 5 gives "ACAO ". Type 1: "150895208" with width 11 gives "00150895208". Any other type
	 * returns "", adding nothing to the record.
	 */
	private String FormataString( int iTipo, String sValorString, int iTamanho )
	{
		if ( sValorString == null ) sValorString = "";
		sValorString = sValorString.toUpperCase();
		sValorString = sValorString.trim();
			
		StringBuffer sAux = new StringBuffer(iTamanho);
		sValorString = sValorString.trim();

		/* TIPO DE ALINHAMENTO
		 * 0 = Alinhado Esquerda.
		 * 1 = Alinha a direita, numeros acertando para zero
		*/
		if ( iTipo == 0 ){	
			
			// Accent folding runs after uppercasing, so only uppercase forms are listed; it is
			// done only for left-aligned fields.
			sValorString = sValorString.replace( 'Á', 'A' );
			sValorString = sValorString.replace( 'É', 'E' );
			sValorString = sValorString.replace( 'Í', 'I' );
			sValorString = sValorString.replace( 'Ó', 'O' );
			sValorString = sValorString.replace( 'Ú', 'U' );
			sValorString = sValorString.replace( 'Ã', 'A' );
			sValorString = sValorString.replace( 'Õ', 'O' );
			sValorString = sValorString.replace( 'Â', 'A' );
			sValorString = sValorString.replace( 'Ê', 'E' );
			sValorString = sValorString.replace( 'Î', 'I' );
			sValorString = sValorString.replace( 'Ô', 'O' );
			sValorString = sValorString.replace( 'Û', 'U' );
			sValorString = sValorString.replace( 'Ç', 'C' );
			sValorString = sValorString.replace( 'Ü', 'U' );
			
			// Left-aligned values that are too long keep their leading characters.
			if ( sValorString.length() > iTamanho)
				sValorString = sValorString.substring(0, iTamanho);
			sAux.append(sValorString);
			for (int n = sValorString.length(); n < iTamanho; n++) 
			{
				sAux.append(' ');
			}
		}	
		
		if ( iTipo == 1 )
		{
			// Right-aligned values that are too long keep their trailing characters, so
			// "150895208" with width 5 becomes "95208".
			if (sValorString.length() > iTamanho)
				sValorString = sValorString.substring((sValorString.length() - iTamanho));

			for (int n = sValorString.length(); n < iTamanho; n++)
			{
				sAux.append('0');
			}
			sAux.append(sValorString);
		}
		return sAux.toString();		
	}
	
    /**
     * Type, value and size are all looked up under the same name, so the name must exist in the
     * layout file.
     */
    public void addField(String field) 
    {
        String piece =  FormataString(getType(field), getValue(field), getSize(field));
        buffer.append(piece);
    }
	
	/**
	 * Starts a fresh buffer, so repeated calls do not pile up output. The order of the addField
	 * calls is the order of fields in the record.
	 */
	public String geraLayout()
	{
		buffer = new StringBuffer();
		
		// HEADER
		addField("H01_FILLER_01");
		addField("H02_FILLER_02");
		addField("H03_NUM_DOC");
		addField("H04_TIPO_PESSOA");
		addField("H05_BASE_CONS");
		addField("H06_MODALIDADE");
		addField("H07_VLR_CONSUL");
		addField("H08_CENTRO_CUST");
		addField("H09_CODIFICADO");
		addField("H10_QTD_REG");
		addField("H11_CONVERSA");
		addField("H12_FUNCAO");
		addField("H13_TP_CONSULTA");
		addField("H14_ATUALIZA");
		addField("H15_IDENT_TERM");
		addField("H16_USO_CLIENTE");
		addField("H17_DELTS");
		addField("H18_COBRA");
		addField("H19_PASSA");
		addField("H20_CONS_COLLEC");
		addField("H21_LOCALIZADOR");
		addField("H22_DOC_CREDOR");
		addField("H23_QTDE_CHEQUE");
		addField("H24_END_TEL");
		addField("H25_FILLER_03");
		addField("H26_QTD_COMPR");
		addField("H27_NEGATIVOS");
		addField("H28_CHEQUE");
		addField("H29_DATA_CONSUL");
		addField("H30_HORA_CONSUL");
		addField("H31_TOTAL_REG");
		addField("H32_QTD_REG1");
		addField("H33_COD_TAB");
		addField("H34_SERASA");
		addField("H35_TS_DADOS");
		addField("H36_TS_SCORE1");
		addField("H37_TS_SCORE2");
		addField("H38_TS_AUTOR");
		addField("H39_FILLER_04");
		
		// P002
		addField("P002_01_TIPO_REG");
		addField("P002_02_COD1");
		addField("P002_03_CHAVE1");
		addField("P002_04_COD2");
		addField("P002_05_CHAVE2");
		addField("P002_06_COD3");
		addField("P002_07_CHAVE3");
		addField("P002_08_COD4");
		addField("P002_09_CHAVE4");
		addField("P002_10_FILLER_01");
		
		// P006
		addField("P006_01_TIPO_REG");
		addField("P006_02_GRAFIAS");
		addField("P006_03_DET_GRAF");
		addField("P006_04_RES_SINT");
		addField("P006_05_CONSULTAS");
		addField("P006_06_PARTICIPA");
		addField("P006_07_PORCENTAGEM");
		addField("P006_08_OCORREN");
		addField("P006_09_RES_NEGATIV");
		addField("P006_10_PENDENCIAS");
		addField("P006_11_DIVIDA_VENC");
		addField("P006_12_ACHEI_CCF");
		addField("P006_13_RECHEQUE");
		addField("P006_14_PROTESTO");
		addField("P006_15_ACAO_JUDIC");
		addField("P006_16_FALENCIA");
		addField("P006_17_SRF");
		addField("P006_18_HISTORICO");
		addField("P006_19_PREV_PG");
		addField("P006_20_COMPR_PREV");
		addField("P006_21_REFEREN");
		addField("P006_22_FILLER_01");

		// P007
		addField("P007_01_TIPO_REG");
		addField("P007_02_POSITIVO");
		addField("P007_03_HABITO");
		addField("P007_04_COMPROM");
		addField("P007_05_PESSOAL");
		addField("P007_06_PROFISSIO");
		addField("P007_07_PATRIMON");
		addField("P007_08_ENDERECOS");
		addField("P007_09_ATIV_ANTER");
		addField("P007_10_FILLER_01");

		// R1
		addField("R1_01_TIPO_REG");
		addField("R1_02_GRAFIA");
		addField("R1_03_CPF");
		addField("R1_04_RG");
		addField("R1_05_DATA_NASC");
		addField("R1_06_COD_CIDADE");
		addField("R1_07_TITULAR");
		addField("R1_08_FILLER_01");
		addField("R1_09_LINK_N");
		addField("R1_10_SITUACAO");
		addField("R1_11_DT_ATUAL");
		addField("R1_12_RESERVADO");
		addField("R1_13_INDIC_ERRO");
		addField("R1_14_EXCLUIR_GRAF");
		addField("R1_15_FILLER_02");

		// R2
		addField("R2_01_TIPO_REG");
		addField("R2_02_FILLER_01");
		addField("R2_03_ATUALIZA");
		addField("R2_04_DATA_NASC");
		addField("R2_05_NOME_MAE");
		addField("R2_06_SEXO");
		addField("R2_07_TIPO_DOC");
		addField("R2_08_NUM_DOC");
		addField("R2_09_ORGAO_EMIS");
		addField("R2_10_DATA_EMIS");
		addField("R2_11_UF_EMISSOR");
		addField("R2_12_FILLER_02");

		// R3
		addField("R3_01_TIPO_REG");
		addField("R3_02_ESTADO_CIVIL");
		addField("R3_03_DEPEND");
		addField("R3_04_ESCOLAR");
		addField("R3_05_MUN_NASC");
		addField("R3_06_UF_NASC");
		addField("R3_07_CPF_COJUGUE");
		addField("R3_08_DDD_RES");
		addField("R3_09_FONE_RES");
		addField("R3_10_DDD_COML");
		addField("R3_11_FONE_COML");
		addField("R3_12_RAMAL");
		addField("R3_13_CELULAR");
		addField("R3_14_FILLER_01");

		// R4
		addField("R4_01_TIPO_REG");
		addField("R4_02_LOGRADOURO");
		addField("R4_03_NUMERO");
		addField("R4_04_COMPLEMENTO");
		addField("R4_05_ENDERECO");
		addField("R4_06_BAIRRO");
		addField("R4_07_CIDADE");
		addField("R4_08_UF");
		addField("R4_09_CEP");
		addField("R4_10_DESDE");
		addField("R4_11_FILLER_01");

		// R5
		addField("R5_01_TIPO_REG");
		addField("R5_02_OCUPACAO");
		addField("R5_03_RENDA");
		addField("R5_04_CT_SERIE");
		addField("R5_05_NUM_CT");
		addField("R5_06_FILLER_01");
		addField("R5_07_PORC_PARTIC");
		addField("R5_08_RENDA_MED");
		addField("R5_09_LIMITE_1");
		addField("R5_10_LIMITE_98");
		addField("R5_11_QTDE_OBS");
		addField("R5_12_TP_TECNOLOGIA");
		addField("R5_13_CANAL_VENDA");
		addField("R5_14_FILLER_02");

		// R6
		addField("R6_01_TIPO_REG");
		addField("R6_02_EMPRESA");
		addField("R6_03_DESDE");
		addField("R6_04_TIPO_MOEDA");
		addField("R6_05_PROFISSAO");
		addField("R6_06_CARGO");
		addField("R6_07_FILLER_01");
		
		// T999
		addField("T999_01_TIPO_REG");
		addField("T999_02_CODIGO");
		addField("T999_03_MENSAGEM");
		addField("T999_04_FILLER_01");
		
		// The length is the sum of the widths of all fields whose type is 0 or 1.
		return buffer.toString();
	}
}

package com.selsafen.config;

import com.selsafen.GvtException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>Title: ConfigManager </p>
 * <p>Description: Gerenciador de Configuracoes </p>
 */

public class GvtConfigManager extends GvtConfigSection {
  private String configFile;
  private static GvtConfigManager defaultConfig;
  private Category log;
  public static String defaultConfigFile = "/web/portal/conf/gvt-config.xml";

  /** 
   * Instancia uma nova instancia do Gerenciador de Configuracoes, 
   * conforme o arquivo de configuracoes padrao.
   */
  public GvtConfigManager() throws GvtException
  {
    // The config.file system property, when set, overrides defaultConfigFile.
    super(null);
    String cfg = System.getProperty("config.file");
    if( cfg != null ) {
		  init(cfg);
    } else {
      	init( defaultConfigFile );
    }
  }

  /** 
   * Instancia uma nova instancia do Gerenciador de Configuracoes,
   * conforme o arquivo de configuracoes informado.
   * @param configFile Nome do arquivo de configuração.
   */
  public GvtConfigManager(String configFile) throws GvtException
  {
    super(null);
    init(configFile);
  }
  
  /** 
   * Inicializa uma nova instancia do Gerenciador de Configuracoes 
   * conforme o arquivo de configuracoes informado.
   * @param configFile Nome do arquivo de configuração
   */
  public void init(String configFile) throws GvtException
  {
    // Looks for log4j.properties in the same directory as the configuration file. It is applied
    // before the logger is obtained, and the logger must exist before reload, which logs through
    // it.
    this.configFile = configFile;
    File f = new File(configFile);
	f = new File(f.getParent() + "/log4j.properties");
	if (f.exists()) {
       System.out.println("Configura log4j " + f );
	   PropertyConfigurator.configure( f.getAbsolutePath() );
	}
	log = Category.getInstance(getClass());
    reload();
  }
  
  /** 
   * Obtem a instancia do GvtConfigManager, para a aplicacao
   * conforme o arquivo de configuracoes padrao.
   */
  public static GvtConfigManager getInstance() throws GvtException
  {
    // Lazily created from the default file. ConfigManager keeps its own separate instance.
    if (defaultConfig == null) {
      defaultConfig = new GvtConfigManager();
    }
    return defaultConfig;
  }

  /**
   * Reabre o arquivo de configuracoes e recarrega os parametros da aplicacao.
   */
  public void reload() throws GvtException
  {
    log.info("Loading configurations from "+configFile);
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(configFile);
      InputSource in = new InputSource(fis);
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      // Disables external entities. A parser that rejects these features throws
      // ParserConfigurationException, which is wrapped in GvtException like every other load
      // failure.
      docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      Document doc = docBuilder.parse(in);
      doc.normalize();
      // Assigned only after a full parse, so a failed reload keeps the previous document.
      section = doc;
    } catch (SAXException e) {
      throw new GvtException(e);
    } catch (ParserConfigurationException e) {
      throw new GvtException(e);
    } catch (FileNotFoundException e) {
      throw new GvtException(e);
    } catch (IOException e) {
      throw new GvtException(e);
    } finally {
      try {
        if (fis != null) fis.close();
      } catch (IOException e) {}
    }
  }


}

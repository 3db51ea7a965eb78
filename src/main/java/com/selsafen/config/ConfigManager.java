package com.selsafen.config;

import com.selsafen.GvtException;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * <p>Title: ConfigManager </p>
 * <p>Description: Gerenciador de Configuracoes </p>
 */

public class ConfigManager extends GvtConfigSection {
  /**
   * Shared instance, created on the first getInstance call.
   */
  public static ConfigManager instance = null;

  private ConfigManager(Node section) throws GvtException {
    super(section);
  }

  /** 
   * Obtem a instancia do ConfigManager, para a aplicacao
   * conforme o arquivo de configuracoes padrao.
   */
  public static ConfigManager getInstance() throws GvtException
  {
    // Sets the static default path before building GvtConfigManager, so this also changes the file
    // used by any later no-argument GvtConfigManager. The config.file system property still takes
    // precedence.
    if (instance == null) {
	GvtConfigManager.defaultConfigFile = "/intra2001/www/conf/gvt-config-lab.xml";
      GvtConfigManager cfg = new GvtConfigManager();
      instance = new ConfigManager(cfg.section);
    }
    return instance;
  }

  /**
   * Returns the id attribute of every node matching the path. Each match must carry an id.
   */
  public Vector getVector(String xpath) throws GvtException 
  {
    // The path must be non-empty. A leading '/' is added so the path is resolved from the document
    // root.
    if (xpath.charAt(0) != '/') {
      xpath = '/'+xpath;
    }
    Vector v = new Vector();
    v.addAll(getIdList( xpath ) );
    return v;
  }


  /**
   * Converte "a/b.id/c" em "/a/b[@id='id']/c" e obtem o valor do XPath.
   */
  public String getString(String xpath) throws GvtException {
    if (xpath.charAt(0) != '/') {
      xpath = '/'+xpath;
    }
    // Only the first '.' is converted, and it must be followed by a '/'. Example:
    // "gvt/oracle.x/url" becomes "/gvt/oracle[@id='x']/url".
    int i = xpath.indexOf('.');
    if (i > 0) {
      int j = xpath.indexOf("/",i);
      xpath = xpath.substring(0,i)+"[@id='"+xpath.substring(i+1,j)+"']"+ xpath.substring(j);
    }
    return getValue( xpath );
  }

}

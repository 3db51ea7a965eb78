package com.selsafen.config;

import com.selsafen.GvtException;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * <p>Title: GvtConfigSection </p>
 * <p>Description: Secao do Gerenciador de Configuracoes, interface usada
 * na aplicacao para os dados dentro do arquivo de configuracoes </p>
*/
public class GvtConfigSection {
    
    private Category log;
    public  Node  section;
    
    /** Novo objeto GvtConfigSection */
    public GvtConfigSection() {
    }

    /**
     * Instancia uma nova instancia de GvtConfigSection
     * @param section Arvore de nodes do arquivo de configuracao
     */
    protected GvtConfigSection(Node section)
    {
        // The logger is named after the runtime class, so subclasses log under their own name.
        log = Category.getInstance(getClass());
        this.section = section;
    }

    /** 
     * Obtem uma string com o conteudo da secao, conforme o path do XPath
     * @param expr Path do XPath para o Node que esta sendo pedido
     */
    public String getValue( String expr ) throws GvtException {
        String value = null;
        try {
            // No match returns null. A match must have a child. The value is that child's text, so
            // "@id" yields the attribute value, and an element yields only its leading text node.
            Node n = XPathAPI.selectSingleNode( section, expr );
            if (n == null) {
                log.debug("Config value for "+expr+" not found");
                return null;
            }
            value = n.getFirstChild().getNodeValue();
            log.debug("Config value for "+expr+" is "+value);
            return value;
        } catch (javax.xml.transform.TransformerException e) {
            throw new GvtException(e);
        }
    }

    
    /** 
     * Obtem uma lista com os nomes dos elementos filhos do Node, conforme o path do XPath
     * @param expr Path do XPath para o Node que esta sendo pedido
     */
    public List getChildList( String expr ) throws GvtException {
        String value = null;
        List l = new LinkedList();
        try {
            Node n = XPathAPI.selectSingleNode( section, expr );
            if (n == null) {
                return l;
            }
            NodeList nodeList = n.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++) {
            	Node inode = nodeList.item(i);
            	if (inode.getNodeType() != Node.ELEMENT_NODE)
            		continue;
            	value = inode.getNodeName();
            	l.add( value );
            }
        } catch (javax.xml.transform.TransformerException e) {
            throw new GvtException(e);
        }
        return l;
    }

    /** 
     * Obtem uma lista com o conteudo da secao, conforme o path do XPath
     * @param expr Path do XPath para o Node que esta sendo pedido
     */
    public List getList( String expr ) throws GvtException {
        String value = null;
        List l = new LinkedList();
        try {
            NodeIterator nl = XPathAPI.selectNodeIterator( section, expr );
            Node n;
            while( (n = nl.nextNode() ) != null ) {
               value = n.getFirstChild().getNodeValue();
               l.add( value );
            }
        } catch (javax.xml.transform.TransformerException e) {
            throw new GvtException(e);
        }
        return l;
    }

    
    /** 
     * Obtem uma lista com os atributos "id" dos Nodes, conforme o path do XPath
     * @param expr Path do XPath para o Node que esta sendo pedido
     */
    public List getIdList( String expr ) throws GvtException {
        String value = null;
        List l = new LinkedList();
        try {
            NodeIterator nl = XPathAPI.selectNodeIterator( section, expr );
            Node n;
            while( (n = nl.nextNode() ) != null ) {
                value = n.getAttributes().getNamedItem("id").getNodeValue();
                l.add( value );
            }
        } catch (javax.xml.transform.TransformerException e) {
            throw new GvtException(e);
        }
        return l;
    }
    
    

    /**
     * Usando uma sub arvore dentro de uma secao, cria uma outra secao onde
     * a arvore usada é o expr do XPath
     * @param expr Path do XPath para o Node que esta sendo pedido
     */
    public GvtConfigSection getSection(String expr) throws GvtException
    {
        GvtConfigSection s = null;
        try {
            // When nothing matches, the new section wraps null.
            Node n = XPathAPI.selectSingleNode(section, expr);
            s = new GvtConfigSection(n);
        } catch (javax.xml.transform.TransformerException e) {
            throw new GvtException(e);
        }
        return s;
    }
    
    
    /**
     * Obtem uma lista de objetos GvtConfigSection, conforme uma lista de
     * tags com o mesmo nome especificado pelo expr do XPath
     * @param expr Path do XPath para o Node que esta sendo pedido
     */
    public List getSectionList(String expr) throws GvtException
    {
        List l = new LinkedList();
        try {
            NodeIterator nl = XPathAPI.selectNodeIterator(section, expr);
            Node n;
            while ((n = nl.nextNode()) != null) {
                GvtConfigSection s = new GvtConfigSection(n);
                l.add(s);
            }
        } catch (javax.xml.transform.TransformerException e) {
            throw new GvtException(e);
        }
        return l;
    }

}

/*
 * Parses a configuration file from disk into a namespace-aware DOM document and stores it as the
 * inherited node, so the parent class's XPath lookups query the whole document. Until load
 * succeeds, that node stays null and those lookups return null. A missing file is rethrown with
 * its own type; parser and I/O failures become plain Exceptions carrying only the message.
 */
package net.SELSAFEN.util.config;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A default XML file holder for the util.config package.
 */
public class XMLConfigFile extends XMLConfigNode
{
    /**
     * Assigned before the file is opened, so it holds the requested name even when loading fails.
     */
    protected String /*@ null @*/configFileName = null;

    /** 
     * Creates a new XMLConfig file object.
     */
    public XMLConfigFile()
    {
    }

    /**
     * @param filename The configuration filename to be loaded.
     * @exception java.io.FileNotFoundException 
     */
    public void load(String /*@ non_null @*/ filename) throws Exception, FileNotFoundException
    {
        // Starts as null so the finally block closes the stream only if it was opened.
        FileInputStream fileInput = null;
        try 
        {
            configFileName = filename;

            fileInput = new FileInputStream(configFileName);
            InputSource in = new InputSource( fileInput );

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setNamespaceAware(true);                    
            // Keep external entities and DTDs from being loaded.
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docbuilder = docFactory.newDocumentBuilder(); 

            Document document = docbuilder.parse( in );
            // Merges adjacent text nodes, so a first-child read returns an element's whole text.
            document.normalize();

            // Replaces any previously loaded document; on failure the earlier one stays in place.
            configNode = document;
            fileInput.close();
        }
        catch (FileNotFoundException fnfe)
        {
            throw fnfe;
        }
        catch(ParserConfigurationException pce) 
        {
            throw new Exception (pce.getMessage());
        }
        catch(SAXException saxe) 
        {
            throw new Exception (saxe.getMessage());
        }
        catch(IOException ioe) 
        {
            throw new Exception (ioe.getMessage());
        }
        finally
        {
            if (fileInput != null)
                fileInput.close();
        }
    }

}

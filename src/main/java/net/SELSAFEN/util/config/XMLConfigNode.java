package net.SELSAFEN.util.config;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML node holder for the util.config package.
 */
public class XMLConfigNode
{
    /**
     * Null until a node is supplied or a file is loaded; every accessor returns null while it is.
     */
    protected Node /*@ null @*/configNode = null;

    /** 
     * Creates a new XMLConfigNode object.
     */
    public XMLConfigNode()
    {
    }

    /**
     * @param node   Pointer to a parsed DOM tree node.
     */
    public XMLConfigNode(Node /*@ non_null @*/ node)
    {
        configNode = node;
    }

    /**
     * @param namespace The element path comprises the element's name.
     *                  ie. "/*\/HeaderLevel"
     * @return The element's cdata as a string.
     */
    public String getElementValue( String namespace)
    {
        if (configNode == null)
        {
            return null;
        }

        try
        {
            Node node = XPathAPI.selectSingleNode(configNode, namespace);
            if (node != null)
            {
                // Only the first child's value is returned. If that child is an element rather
                // than text, getNodeValue gives null.
                node = node.getFirstChild();
                if (node != null)
                {
                    return node.getNodeValue();
                }
            }
            return null;
        }
        catch(TransformerException trfe)
        {
            return null;
        }
        catch(Exception e)
        {
            // Any failure, including a malformed path, is reported as null, the same as a missing
            // element.
            return null;
        }
    }


    /**
     * @param namespace The name of an attribute of this node.
     * @return The attribute value as a string.
     */
    public String getAttributeValue( String namespace)
    {
        if (configNode == null)
        {
            return null;
        }

        try
        {
            // On a Document node, such as one loaded by XMLConfigFile, getAttributes() is null;
            // the exception is caught below and gives null.
            Node node = configNode.getAttributes().getNamedItem(namespace);
            if (node != null)
            {
                return node.getNodeValue();
            }
            return null;
        }
        catch(Exception e)
        {
            return null;
        }
    }


    /**
     * @param namespace The element path comprises of the element's name.
     *                  ie. "/*\/HeaderLevel"
     * @return An iterator to iterate over the node(s) that match the selection.
     */
    public XMLConfigNodeIterator selectIterator( String namespace)
    {
        if (configNode == null)
        {
            return null;
        }

        try
        {
            // A path that matches nothing yields an empty iterator, not null. Null means no node
            // is loaded or the selection failed.
            NodeList children = XPathAPI.selectNodeList(configNode, namespace);
            return new XMLConfigNodeIterator(children);
        }
        catch(TransformerException trfe)
        {
            return null;
        }
        catch(Exception e)
        {
            return null;
        }

    }

    /**
     * An extra utility method to extract a child node's value from the specified parent node.
     * @param contextNode DOM Node pointer to the parent node.
     * @param namespace The element path comprises the element's name.
     *                  ie. "/Header"
     * @return The element's cdata as a string.
     */
    protected String getElementValue(Node contextNode, String namespace)
    {
        // Same lookup rules as getElementValue(String), but relative to the given node instead of
        // configNode.
        if (contextNode == null)
        {
            return null;
        }

        try
        {
            Node node = XPathAPI.selectSingleNode(contextNode, namespace);
            if (node != null)
            {
                node = node.getFirstChild();
                if (node != null)
                {
                    return node.getNodeValue();
                }
            }
            return null;
        }
        catch(TransformerException trfe)
        {
            return null;
        }
        catch(Exception e)
        {
            return null;
        }
    }

}

package net.SELSAFEN.util.config;

import java.util.Vector;

import org.w3c.dom.NodeList;

/**
 * An XML iterator for the util.config package.
 * @invariant nodeList != null 
 */
public class XMLConfigNodeIterator
{
	private NodeList /*@ null @*/nodeList = null;
    
    //@ private invariant configNodes != null;   
	private Vector configNodes = null;
    /**
     * -1 means before the first node, so the first nextNode returns index 0.
     */
    int currentPosition = -1;

    /** 
     * Creates a new XMLConfigNodeIterator object given a NodeList to iterate through.
     * @param list     Pointer to a parsed DOM NodeList.
     */
    public XMLConfigNodeIterator(NodeList /*@ non_null @*/ list)
    {
    	nodeList = list;
        int numElements = nodeList.getLength();
        configNodes = new Vector(numElements);
        
        for (int index = 0; index < numElements; index++) 
        {
    		// Each node is wrapped once here, so stepping back and forth returns the same
    		// XMLConfigNode objects.
    		configNodes.add(index, new XMLConfigNode( list.item(index) ));
		}
    }

    /**
     * @return XMLConfigNode of the node pointed to by the current position relative 
     *         to this node-set, or null if there are no more nodes.
     */
    public XMLConfigNode nextNode() 
    {
        // The position keeps moving past the end. With 3 nodes and 5 nextNode calls the position
        // is 4; previousNode then gives null at 3 and the last node at 2.
        currentPosition++;
        if (currentPosition < configNodes.size())
        {
            return (XMLConfigNode) configNodes.get(currentPosition);
        }
        return null;
    }

    /**
     * @return XMLConfigNode of the node prior to the current position relative 
     *         to this node-set, or null if there are no more nodes.
     */
    public XMLConfigNode previousNode() 
    {
        // Likewise the position can go below zero, and each extra step back must be undone by a
        // nextNode.
        currentPosition--;
        if (currentPosition >= 0 && currentPosition < configNodes.size())
        {
            return (XMLConfigNode) configNodes.get(currentPosition);
        }
        return null;
    }

}

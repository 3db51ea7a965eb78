package net.SELSAFEN.util.format;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import net.SELSAFEN.util.config.XMLConfigFile;
import net.SELSAFEN.util.config.XMLConfigNode;
import net.SELSAFEN.util.config.XMLConfigNodeIterator;

/**
 * FlatFormatConfiguration holds on to an array of configuration information
 * for a given Flat file record. The object creates an array of field information
 * objects as well as a non-sequential access hash to those same objects. 
 * The data is loaded initially from a configuration file as specified by a 
 * pathname.
 */
public class FlatFormatConfiguration
{
    //@ private invariant configName != null;
    private Hashtable /*@ null @*/configName = null;

    //@ private invariant configSeq != null;
    private Vector /*@ null @*/configSeq = null;

    //@ private invariant length >= 0;
    private int length = 0;

    /** 
     * Creates a new FlatFormatConfiguration object.
     */
    public FlatFormatConfiguration ()
    {
    }

    /**
     * @return The overall length of the FlatFormatData stream.
     */
    public int getLength()
    {
    	return length;
    }


    /**
     * @return The total number of fields defined for the FlatFormatData stream.
     */
    public int getNumFields()
    {
    	// Needs load() first; before that configSeq is null and this throws.
    	return configSeq.size();
    }


    /**
     * @param fieldname The name of the field of interest.
     * @return FieldInfoData object for the named field.
     */
    public FieldInfoData getFieldInfo(/*@ non_null @*/String fieldname)
    {
        // Returns null for an unknown name; FlatFormatter dereferences the result without
        // checking.
        FieldInfoData info = (FieldInfoData) configName.get(fieldname);
        return info;
    }
    

    /**
     * @param seqnum The sequence of the field of interest.
     * @return FieldInfoData object for the field at the specified sequence number.
     */
    public /*@ non_null @*/FieldInfoData getFieldInfo(int seqnum)
    {
        // seqnum is a 0-based index, so the field with sequence 3 is fetched with 2.
        FieldInfoData info = (FieldInfoData) configSeq.get(seqnum);
        return info;
    }

    /**
     *  Clears all configuration field objects.
     */    
    public void clear()
    {
        configName.clear();
        configSeq.clear();
    }

    /**
     * @param filename The configuration filename containing information to be loaded.
     * @exception java.lang.Exception 
     */
    public void load(String /*@ non_null @*/ filename) throws Exception
    {
	    try
        {
                String value = null;
                int seqNum = 0;
                int currentPosition = 0;
                configName = new Hashtable();
                configSeq = new Vector();
                length = 0;

                XMLConfigNode currentNode = null;

                /* load the config xml */
                XMLConfigFile configFile = new XMLConfigFile();
                configFile.load(filename);

                // Absolute path, so the root element may have any name.
                String fieldsPath = "/*/FlatFormatLayout/field";
                XMLConfigNodeIterator iterator = configFile.selectIterator( fieldsPath );
                // An empty match is not an error: the loop below simply adds no fields and the
                // length stays 0.
                if (iterator == null)
                {
                    throw new Exception (Exception.class.getName() + ": Cannot find path " + "\"" + fieldsPath + "\"");
                }
                while ((currentNode = iterator.nextNode()) != null)
                {
                    FieldInfoData fieldInfo = new FieldInfoData();

                    seqNum++;
                    fieldInfo.sequence = seqNum;

                    value =  currentNode.getElementValue("name");
                    if (value != null)
                    {
                        fieldInfo.name = value;
                    }

                    value =  currentNode.getElementValue("type");
                    if (value != null)
                    {
                        // Only the first character is kept, upper-cased, so "numeric" becomes 'N'.
                        fieldInfo.type = Character.toUpperCase( value.charAt(0) );
                    }

                    value =  currentNode.getElementValue("length");
                    if (value != null)
                    {
                        // A non-numeric length throws NumberFormatException out of load. A field
                        // without a length keeps start 0 and length 0 and does not advance the
                        // position.
                        fieldInfo.length = Integer.parseInt(value);
                        // Starts accumulate in document order: lengths 3, 5, 2 give starts 0, 3, 8
                        // and a total length of 10.
                        fieldInfo.start = currentPosition;
                        currentPosition += fieldInfo.length;
                        length += fieldInfo.length;
                    }

                    value =  currentNode.getElementValue("defaultValue");
                    if (value != null)
                    {
                        fieldInfo.defaultValue = value;
                    }

                    // Hashtable rejects a null key, so a field without a name aborts the load.
                    // With duplicate names the later field wins the name lookup, while both stay
                    // in the sequence list.
                    configName.put(fieldInfo.name, fieldInfo);
                    // sequence - 1 always equals the current size, so this is an append.
                    configSeq.add(fieldInfo.sequence - 1, fieldInfo);
                }
        }
        catch(FileNotFoundException fnfe)
        {
        	// Only FileNotFoundException is rewrapped; other failures propagate with their own
        	// type.
        	throw new Exception( fnfe.getMessage() );
        }

    }


}

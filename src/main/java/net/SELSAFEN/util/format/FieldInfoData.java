package net.SELSAFEN.util.format;

/**
 * Data structure to hold field configuration data, field lengths, defaults values etc.
 */
public class FieldInfoData
{
    public String /*@ null @*/name = null;
    /**
     * 1-based, in document order. The position in the configuration's sequence list is sequence -
     * 1.
     */
    public int sequence = 0;
    public char type;
    /**
     * 0-based offset into the record; start + length is the exclusive end.
     */
    public int start = 0;
    public int length = 0;
    public String /*@ null @*/ defaultValue = null;

    /**
     * Creates a new FieldInfoData object.
     */
    public FieldInfoData ()
    {
    }

    /**
     * Creates a new FieldInfoData object; this constructor has a parameter for
     * every FieldInfoData field.
     * @param name     The filed name.
     * @param sequence The sequence number of the field in the FlatFormatData stream.
     * @param type     The field type ('N'umeric, 'X' (alphanumeric)). 
     * @param start    The starting position within the FlatFormatData stream.
     * @param length   The length of the field in the FlatFormatData stream.
     * @param defaultValue The default value of the field.
     */
    public FieldInfoData (String /*@ non_null @*/ name, int sequence, char type, int start, int length, String /*@ null @*/defaultValue)
    {
        this.name = name;
        this.sequence = sequence;
        this.type = type;
        this.start = start;
        this.length = length;
        this.defaultValue = defaultValue;
    }

}

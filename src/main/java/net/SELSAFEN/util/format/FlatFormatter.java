package net.SELSAFEN.util.format;

import java.util.Arrays;

/**
 * FlatFormatter is a class which allows the user to manipulate a flat stream
 * of data based upon a given layout configuration. It uses the field configuration
 * information provided in a FlatFormatConfiguration object to allow manipulation 
 * and formatting of the FlatFormatData data stream.
 */
public class FlatFormatter
{

    private /*@ null @*/FlatFormatConfiguration config = null;

    /**
     * Null until setData, setDataFromTo or setBlankData is called. Every field getter and setter
     * needs it first.
     */
    private /*@ null @*/StringBuffer buffer = null; 


    /** 
     * Creates a new FlatFormatter object using the FlatFormatConfiguration object
     * in order to build the internal data holder and formatter for the flat file.
     * @param config  A pointer to a FlatFormatConfiguration object.
     */
    public FlatFormatter ( /*@ non_null @*/FlatFormatConfiguration config )
    {
        setConfiguration( config );
    }

    
    /**
     * Retreives a pointer to the configuration object which describes the 
     * layout of the data contained in this object.
     * @return A FlatFormatConfiguration pointer.
     */
    public /*@ non_null @*/FlatFormatConfiguration getConfiguration()
    {
        return config;
    }

    
    /**
     * @param  config A FlatFormatConfiguration object which describes the layout
     *                of the data. 
     */
    public void setConfiguration( /*@ non_null @*/FlatFormatConfiguration config )
    {
        // The current buffer is kept, even if it was built for a different record length.
        this.config = config;
    }


    /**
     * @return String containing the contents of the current data without any type of 
     * processing or formatting.
     */
    public String getData()
    {
        return buffer.toString();
    }


    /**
     * @param data  String object that should be used in the underlying data buffer.
     */
    public void setData( /*@ non_null @*/ String data )
    {
        // Longer data is truncated to the record length, and shorter data is blank-padded to it,
        // so every field can be read.
        int length = config.getLength();

        this.buffer = new StringBuffer( length );
        if (data.length() > length)
        {
            this.buffer.insert(0, data.substring( 0, length ) ); 
        }
        else
        {
            this.buffer.insert(0, data + getBlankBuffer(length - data.length())); 
        }
    }

    /**
     * Retreive a range of data from the flat file
     * @param fromField String object containing the name of the field marking 
     *                  where the returned data should begin.
     * @param toField String object containing the name of the field marking 
     *                  where the returned data should end.
     * @return String object containing the range of data between 
     *         the specified from and to fields.
     */
    public String getDataFromTo( /*@ non_null @*/ String fromField, /*@ non_null @*/ String toField )
    {
        FieldInfoData fromInfo = config.getFieldInfo( fromField );
        FieldInfoData toInfo = config.getFieldInfo( toField );

        // Spans both fields in full: from start 3 to a field at 8 of length 2 gives positions 3 to
        // 10. fromField must not lie after toField.
        return buffer.substring( fromInfo.start, toInfo.start + toInfo.length );
    }

    /**
     * Set a range of data from the flat file
     * @param data    String object containing the data to set.
     * @param fromField String object containing the name of the field marking 
     *                  where the data should begin.
     * @param toField String object containing the name of the field marking 
     *                  where the data should end.
     */
    public void setDataFromTo( /*@ non_null @*/String data, /*@ non_null @*/ String fromField, /*@ non_null @*/ String toField )
    {
        FieldInfoData fromInfo = config.getFieldInfo( fromField );
        FieldInfoData toInfo = config.getFieldInfo( toField );

        // Any existing content is discarded; only the given range is filled and the rest of the
        // record is blank.
        this.buffer = new StringBuffer( getBlankBuffer(config.getLength()) );
        // Covers both fields in full. Longer data is truncated; shorter data is blank-padded, so
        // the record keeps its length and later positions stay in place.
        int length = toInfo.start + toInfo.length - fromInfo.start;
        if (data.length() > length)
        {
            this.buffer.replace( fromInfo.start, toInfo.start + toInfo.length, data.substring( 0, length ) ); 
        }
        else
        {
            this.buffer.replace( fromInfo.start, toInfo.start + toInfo.length, data + getBlankBuffer(length - data.length())); 
        }
    }

    /**
     * Set the buffer (all fields) to blank.
     */
    public void setBlankData( )
    {
        int length = config.getLength();

        this.buffer = new StringBuffer( length );
        this.buffer.insert(0, getBlankBuffer(length) ); 
    }

    /**
     * getField is a method for returning data from the flat file after it has
     * been formatted in the following way, Numeric right justified with leading 
     * zeros; alphanumeric data is left justified with trailing blanks. 
     * The filed is indentified by the field name.
     * @param name The field name.
     * @return Returns the formatted string value of a numeric or alphanumeric field.
     */
    public String getField( /*@ non_null @*/ String name )
    {
        FieldInfoData field = config.getFieldInfo( name );
        // The buffer must reach start + length, or substring throws.
        return buffer.substring( field.start, field.start + field.length );
    }

    /**
     * getField is a method for returning data from the flat file after it has
     * been formatted in the following way, Numeric right justified with leading 
     * zeros; alphanumeric data is left justified with trailing blanks. 
     * The filed is indentified by the field sequence number.
     * @param seqnum The field sequence number as defined in the field 
     *               data configuration.
     * @return Returns the formatted string value of a numeric or alphanumeric field.
     */
    public String getField( int seqnum )
    {
        // seqnum is the 0-based index used by FlatFormatConfiguration.getFieldInfo(int), not
        // FieldInfoData.sequence.
        FieldInfoData field = config.getFieldInfo( seqnum );
        return buffer.substring( field.start, field.start + field.length );
    }

    /** 
     * getUnformattedField is a method for returning data from the flat file in 
     * it's absolute form exactly as it would appear in the original data, 
     * stripped of any non-significant characters.
     * The filed is indentified by the field name.
     * Numeric data has leading zeros removed and alphanumeric data is stripped
     * of trailing blanks.
     * @param name The field name.
     * @return Returns the unformatted string value of a numeric or alphanumeric field.
     */
    public String getUnformattedField( /*@ non_null @*/ String name )
    {
        FieldInfoData field = config.getFieldInfo(name);

        // Reads the raw slice, then strips the filler according to the field type.
        return unformatValue(getField(name), field.type, field.length);
    }

    /** 
     * getUnformattedField is a method for returning data from the flat file in 
     * it's absolute form exactly as it would appear in the original data, 
     * stripped of any non-significant characters.
     * The filed is indentified by the field sequence number.
     * Numeric data has leading zeros removed and alphanumeric data is stripped
     * of trailing blanks.
     * @param seqnum The field sequence number as defined in the field 
     *               data configuration.
     * @return Returns the unformatted string value of a numeric or alphanumeric field.
     */
    public String getUnformattedField( int seqnum )
    {
        FieldInfoData field = config.getFieldInfo(seqnum);
        
        return unformatValue(getField(seqnum), field.type, field.length);
    }


    /**
     * setField is a method for setting a given field value from the flat file.  The
     * value is strategically placed in a formatted number-line style for numeric
     * fields (X indicating unused filler information).
     * <pre>
     *   XXXX1234
     * </pre>
     * Like-wise for alphnumeric strings.
     * <pre>
     *   ABCDEXXXXXXX
     * </pre>
     * The filed is indentified by the field name.
     * 
     * WARNING: The value string passed is formatted to fit into the field.  If 
     * the pieces you need are substringed out of a long numeric string for the
     * alphanumeric portion should also have any non alphanumeric characters 
     * stipped out prior to using substring(). (something like data.replaceAll("\\W", "")
     * will accomplish this.
     *
     * @param name  The input String representing the field to be set. 
     * @param value The input String representing the field value to set as defined in the field 
     *              data configuration.
     */
    public void setField( /*@ non_null @*/ String name, /*@ non_null @*/String value )
    {
        // A null or empty value leaves the field unchanged. To blank an alphanumeric field, pass "
        // ", which is padded to the field length.
        if ( (value == null) || (value.length() == 0) )
        {
            return;
        }
        FieldInfoData field = config.getFieldInfo( name );
        // formatValue returns null for a type other than N or X (unless the value already has the
        // field's length), and replace then throws.
        String data = formatValue( value, field.type, field.length );
        this.buffer.replace(field.start, field.start + field.length, data); 
    }

    /**
     * setField is a method for setting a given field value from the flat file.  The
     * value is strategically placed in a formatted number-line style for numeric
     * fields (X indicating unused filler information).
     * <pre>
     *   XXXX1234
     * </pre>
     * Like-wise for alphnumeric strings.
     * <pre>
     *   ABCDEXXXXXXX
     * </pre>
     * The filed is indentified by the field sequence number.
     * 
     * WARNING: The value string passed is formatted to fit into the field.  If 
     * the pieces you need are substringed out of a long numeric string for the
     * alphanumeric portion should also have any non alphanumeric characters 
     * stipped out prior to using substring(). (something like data.replaceAll("\\W", "")
     * will accomplish this.
     *
     * @param seqnum The field sequence number as defined in the field 
     *               data configuration.
     * @param value The input String representing the field value to set as defined in the field 
     *              data configuration.
     */
    public void setField( int seqnum, /*@ non_null @*/String value )
    {
        if ( (value == null) || (value.length() == 0) )
        {
            return;
        }

        FieldInfoData field = config.getFieldInfo( seqnum );

        String data = formatValue( value, field.type, field.length );
        // Same rules as setField(String, String), including the failure for an unknown type.
        this.buffer.replace(field.start, field.start + field.length, data); 
    }

   
    /**
     * setFieldDefaultValue is a convenience function to set the defined default.
     * The field is indentified by the field name.
     * @param name The field name.
     */
    public void setFieldDefaultValue( /*@ non_null @*/ String name )
    {
        FieldInfoData field = config.getFieldInfo( name );
        String value = field.defaultValue;
        // A field with no configured default is left as it is.
        if (value == null)
        {
            return;
        }
        setField( name, value );
    }


    /**
     * setFieldDefaultValue is a convenience function to set the defined default.
     * The field is indentified by the field sequence number as defined by the field 
     * data configuration.
     * @param seqnum The field sequence number as defined in the field data configuration.
     */
    public void setFieldDefaultValue( int seqnum )
    {
        FieldInfoData field = config.getFieldInfo( seqnum );
        String value = field.defaultValue;
        if (value == null)
        {
            return;
        }
        setField( seqnum, value );
    }


    /**
     * Helper method to format data from the flat file according to the formatting 
     * rules set forth by the configuration.
     * @param value String which should be formatted.
     * @param type  A char which defines the output value type.
     * @param length An integer which defines the output value length.
     * @return Returns the formatted string value according to output type rules,
     *         or null for an unknown type.
     */
    public static /*@ null @*/ String formatValue( /*@ non_null @*/ String value, char type, int length )
    {
        StringBuffer buffer = new StringBuffer();
        char[] filler = null;
        int difLen = 0;

        // A value of exact length is returned unchanged, whatever the type. An unknown type
        // therefore only gives null when the length differs.
        if ( value.length() == length )
        {
            return value;
        }

        // The type is compared case-insensitively.
        if ( Character.toUpperCase( type ) == 'X' )
        {
            if (value.length() < length)
            {
                difLen = length - value.length();
                filler = new char [difLen];
                // Alphanumeric is left justified: "AB" with length 5 gives "AB   ". A longer value
                // loses characters on the right.
                Arrays.fill( filler, 0, difLen, ' ');
                buffer.append( value ).append( filler ); 
            }
            else
            if (value.length() > length)
            {
                buffer.append( value.substring(0, length) ); 
            }
        }
        else
        if ( Character.toUpperCase( type ) == 'N' )
        {
            if (value.length() < length)
            {
                difLen = length - value.length();
                filler = new char [difLen];
                // Numeric is right justified: "42" with length 5 gives "00042". A longer value
                // keeps its rightmost digits, so "123456" with length 4 gives "3456". Digits and
                // signs are not checked.
                Arrays.fill( filler, 0, difLen, '0');
                buffer.append( filler ).append( value ); 
            }
            else
            if (value.length() > length)
            {
                difLen = value.length() - length;
                buffer.append( value.substring(difLen, value.length()) ); 
            }
        }
        else
        {
            return null;
        }

        return buffer.toString();
    }


    /**
     * Helper method to UNFORMAT data from the flat file according to the formatting 
     * rules set forth by the configuration. This method basically removes the 
     * strategically placed filler characters of a flat format and returns the input
     * string formatted as suggested by a flat format. For example, <br />
     * XX12345 -&gt; 12345 or <br />
     * MARKXX -&gt; MARK
     * @param value String which should be modified and returned.
     * @param type  A char which defines the output value type.
     * @param length An integer which defines the output value length.
     * @return Returns the formatted string value according to output type rules.
     */
    public static /*@ null @*/String unformatValue( /*@ non_null @*/String value, char type, int length )
    {
        // trim strips leading and trailing whitespace for both types; a field that is all blank
        // gives null.
        String data = value.trim();

        if (data.length() == 0)
        {
            return null;
        }

        if (Character.toUpperCase( type ) == 'N' )
        {
            StringBuffer buf = new StringBuffer(data);
            boolean isFiller = true;
            while (isFiller)
            {
                // Leading zeros are removed: "00042" gives "42", and an all-zero field such as
                // "0000" gives "0".
                if (buf.charAt(0) == '0')
                {
                    buf.deleteCharAt(0);
                }
                else
                {
                    data = buf.toString();
                    isFiller = false;
                }

                // Checked after each deletion, so charAt(0) is never called on an empty buffer.
                if (buf.length() == 0)
                {
                    data = "0";
                    isFiller = false;
                }
            }
        }

        return data;
    }

    /**
     * @param length An integer which defines the output value length.
     * @return Returns the a blank filled String of specified length.
     */
    public static /*@ non_null @*/ String getBlankBuffer( int length )
    {
        StringBuffer buffer = new StringBuffer(length);

        for (int index = 0; index < length; index++)
        {
            buffer.append(' ');
        }
        return buffer.toString();
    }


}

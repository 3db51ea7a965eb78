/*
 * Runs manual console checks of XML configuration loading and of fixed-width record formatting.
 * doTest01 reads one element value from an XML config. doTest02 loads a flat-format field layout
 * and prints each field's metadata. doTest03 and doTest04 wrap such a layout in a FlatFormatter,
 * write fields into a record and print the result. Each test builds its configuration and calls
 * load before using it, the formatter takes the loaded configuration, and exceptions are caught
 * and printed rather than thrown.
 */
package tests;

import net.SELSAFEN.util.config.XMLConfigFile;
import net.SELSAFEN.util.format.FlatFormatConfiguration;
import net.SELSAFEN.util.format.FlatFormatter;

public class ConfigFileTest
{

    /**
     * Looks up a single value by a slash-separated element path and prints it; on failure only the
     * exception message is shown, with no stack trace.
     */
    public void doTest01()
    {
        try
        {
            XMLConfigFile config = new XMLConfigFile();
            config.load("c:/Program Files/jakarta-tomcat-4.1.18/webapps/gvt-services/WEB-INF/conf/gvt_services.xml");
            System.out.println("Value: " + config.getElementValue("/gvt-services/transact/serverHost"));
        }
        catch ( Exception e )
        {
            System.out.println("Exception: " + e.getMessage());
        }
    }

    public void doTest02()
    {
        try
        {
            FlatFormatConfiguration config = new FlatFormatConfiguration();
            config.load("c:/Program Files/jakarta-tomcat-4.1.18/webapps/gvt-services/WEB-INF/conf/flat_format_final.xml");
            // Fields are addressed by index from 0 up to getNumFields() minus one, and
            // getFieldInfo is called again for every attribute printed.
            for ( int i = 0; i < config.getNumFields(); i++ )
            {
                System.out.println("------------------------");
                System.out.println("Name: [" + config.getFieldInfo(i).name + "]");
                System.out.println("Sequence: [" + config.getFieldInfo(i).sequence + "]");
                System.out.println("Type: [" + config.getFieldInfo(i).type + "]");
                System.out.println("Length: [" + config.getFieldInfo(i).length + "]");
                System.out.println("Position: [" + config.getFieldInfo(i).start + "]");
                System.out.println("Value: [" + config.getFieldInfo(i).defaultValue + "]");
            }
        }
        catch ( Exception e )
        {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void doTest03()
    {
        try
        {
            String value = null;
            FlatFormatConfiguration config = new FlatFormatConfiguration();
            config.load("c:/Program Files/jakarta-tomcat-4.1.18/webapps/gvt-services/WEB-INF/conf/flat_format.xml");
            FlatFormatter format = new FlatFormatter(config);
            // Blanks the record before any field is written, so the first print shows the record
            // with no fields set.
            format.setBlankData();
            System.out.println("Data = [" + format.getData() + "]");
            // Writing ApplicationCreation and then printing the data again shows how that single
            // write changes the record.
            format.setField("ApplicationCreation", "0");
            value = format.getUnformattedField("ApplicationCreation");
            System.out.println("Data = [" + format.getData() + "]");
            System.out.println("\n");
            // The first loop prints each field's current value read back by index, and the second
            // prints the layout metadata in the same way as doTest02.
            for ( int i = 0; i < config.getNumFields(); i++ )
            {
                System.out.println(config.getFieldInfo(i).name + " = [" + format.getField(i) + "]");
            }
            for ( int i = 0; i < config.getNumFields(); i++ )
            {
                System.out.println("------------------------");
                System.out.println("Name: [" + config.getFieldInfo(i).name + "]");
                System.out.println("Sequence: [" + config.getFieldInfo(i).sequence + "]");
                System.out.println("Type: [" + config.getFieldInfo(i).type + "]");
                System.out.println("Length: [" + config.getFieldInfo(i).length + "]");
                System.out.println("Position: [" + config.getFieldInfo(i).start + "]");
                System.out.println("Value: [" + config.getFieldInfo(i).defaultValue + "]");
            }
        }
        catch ( Exception e )
        {
            System.out.println("Exception: " + e.getMessage() + "\n");
            e.printStackTrace();
        }
    }

    public void doTest04()
    {
        try
        {
            FlatFormatConfiguration config = new FlatFormatConfiguration();
            // Unlike the other tests, this one loads its layout from the d: drive.
            config.load("d:/Program Files/jakarta-tomcat-4.1.18/webapps/gvt-services/WEB-INF/conf/flat_format.xml");
            FlatFormatter format = new FlatFormatter(config);
            // The sample record is handed whole to setData, and the prints before and after the
            // three setField calls show how each write changes it.
            String data = "150   ABCDEFGHI     021                        ";
            format.setData(data);
            System.out.println(format.getData());
            format.setField("EventType", "      ");
            format.setField("EventStatus", "-02");
            format.setField("TaxId", "AAA BBB");
            System.out.println(format.getData());
            System.out.println("\n");
            // Reads every field back through getUnformattedField by index after the writes above.
            for ( int i = 0; i < config.getNumFields(); i++ )
            {
                System.out.println(config.getFieldInfo(i).name + " = [" + format.getUnformattedField(i) + "]");
            }
        }
        catch ( Exception e )
        {
            System.out.println("Exception: " + e.getMessage() + "\n");
            e.printStackTrace();
        }
    }

    /**
     * Runs only doTest02; the other tests run only if they are called here.
     */
    public static void main(String[] args)
    {
        ConfigFileTest test = new ConfigFileTest();
        test.doTest02();
    }
    
}

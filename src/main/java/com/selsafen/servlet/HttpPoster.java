/*
 * Sends a set of name/value pairs as a URL-encoded request body to one URL and returns the reply
 * as text. Pairs are collected with putParameter into a Hashtable. postIt then builds the body
 * with makePostString, writes it over a new URLConnection and reads the whole reply. Parameters
 * are never cleared, so the same set can be posted again, and each postIt call opens its own
 * connection.
 */
package com.selsafen.servlet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpPoster{

    private String          urlString;
    private URL             urlObject;
    private URLConnection   urlConnection;

    private Hashtable       parameters;

    public HttpPoster(String url)throws Exception{
        this.urlString = url;
        parameters = new Hashtable();
    }
    /**
     * The reply lines are joined with nothing between them, because readLine drops line
     * terminators, so a reply of "ok\ndone" comes back as "okdone". An empty reply gives "".
     */
    public String postIt()throws Exception{
        //creates a new URL object
        urlObject = new URL(urlString);
        //opens the connection to the object
        urlConnection = urlObject.openConnection();

        String  response = "", postString="", responseString="";
        //the connection will be used for output
        urlConnection.setDoOutput(true);

        //creates the object that writes to the URL.
        PrintWriter out = new PrintWriter(urlConnection.getOutputStream());

        //Writes the string to the URL
        postString = this.makePostString();
        // The whole body is written, flushed and closed before getInputStream is called, since
        // asking for the input is what completes the request and waits for the reply.
        out.print(postString);

        //Flushes the stream
        out.flush();
        //Closes the output stream.
        out.close();

        //----------------- RESPONSE --------------------

        out = null;


        //creates the object that reads from the URL
        BufferedReader in = new BufferedReader (new InputStreamReader(urlConnection.getInputStream()));

        while ((responseString = in.readLine()) != null)
            response += responseString;

        in.close();
        in = null;
        return response;
    }

    /**
     * A null value is stored as "" because Hashtable rejects null values. A repeated name replaces
     * the earlier value.
     */
    public void putParameter(String name, String value) throws Exception{
        if(name==null){
            throw new Exception("Nome do parâmetro não pode ser nulo");
        }
        if(value==null){
            value="";
        }
        parameters.put(name, value);

    }

    /**
     * The '+' in "hello+world" is sent as %2B by URLEncoder, not as a space.
     */
    public static void main(String args[]) {
        try{
            HttpPoster poster = new HttpPoster("http://");
            poster.putParameter("radParticipante", "hello+world");
            poster.putParameter("answer", "despertar");
            poster.putParameter("poll_id", "76");
            poster.putParameter("opt", "");
            String output = poster.postIt();
            System.out.println(output);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    public String getPostString(){
       return makePostString();
    }
    /**
     * Pairs follow the Hashtable's enumeration order, not insertion order, and only the first pair
     * has no leading '&'. For example, {a="x y"} gives "a=x+y\n", and an empty table gives just
     * "\n".
     */
    private String makePostString(){
        String res = "";
        Enumeration enumeration = parameters.keys();

        if(enumeration.hasMoreElements()){
            String key= (String)enumeration.nextElement();
            String param= URLEncoder.encode(key);
            String value= URLEncoder.encode((String)parameters.get(key));

            res+= param+"="+value;
            while(enumeration.hasMoreElements()){
                key= (String)enumeration.nextElement();
                param= URLEncoder.encode(key);
                value= URLEncoder.encode((String)parameters.get(key));

                res+="&"+param+"="+value;
            }
        }

        return res + "\n";
    }
}

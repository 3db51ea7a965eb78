/*
 * Static helpers for building HTML text: line breaks to <BR>, word-boundary truncation, escaping
 * of markup characters with a null guard, and date, number and yes/no formatting.
 */
package com.selsafen.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HtmlUtil {
	public static String lfToBr(String text) {
		int l = text.length();
		StringBuffer buf = new StringBuffer(l);
		int p;
		// Every segment gets <BR> appended, including the last: "a\nb" becomes "a<BR>b<BR>", and
		// "a\n" becomes "a<BR>".
		for (int i = 0; i < l; i = p + 1) {
			p = text.indexOf("\n", i);
			if (p < 0)
				p = l;
			buf.append(text.substring(i, p) + "<BR>");
		}
		return buf.toString();
	}
	public static String abreviaTexto(String texto,int tamanho) {
		if (texto.length() <= tamanho)
			return texto;
		
		// With tamanho 13, "hello world foo" is cut to "hello world f" and then back to the last
		// space, giving "hello world".
		texto = texto.substring(0,tamanho);
		int p = texto.lastIndexOf(" ");
		if (p > 0)	
			texto = texto.substring(0,p);
		// A newline past position 15 shortens the text further, so the result ends before its last
		// line break.
		int l = texto.lastIndexOf("\n");
		if (l > 15)
			texto = texto.substring(0,l);
		
		return texto;
	}

    public static String ns(String x) {
        if (x!=null)
            return encodeChars(x);
        else
            return "";
    }
    public static String encodeChars(String x) {
        StringBuffer resp = new StringBuffer(x.length());
        for (int i=0;i<x.length();i++) {
            char c = x.charAt(i);
            switch (c) {
                case '<': case '>':case '&':
                    // Numeric references are used: '<' becomes "&#60;", '>' becomes "&#62;", '&'
                    // becomes "&#38;".
                    resp.append("&#").append((int)c).append(';');
                    break;
                default :
                    resp.append(c);
            }
        }
        return resp.toString();
    }
    public static String fmtDate(Date d) {
        if (d != null) {
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
            return fmt.format(d);
        } else
            return "";
    }
     public static String fmtVal(double val) {
        // Brazilian Portuguese symbols give '.' for grouping and ',' for decimals, so 1234.5
        // becomes 1.234,50.
        DecimalFormat fmt = new DecimalFormat("#,##0.00",new DecimalFormatSymbols(new Locale("PT","BR")));
        return fmt.format(val);
    }
    public static String yn(boolean b) {
        if (b)
            return "Y";
        return "N";
    }
}

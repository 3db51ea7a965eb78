/*
 * Splits a string on any of a set of separator characters, with optional quoting. A token that
 * starts with the delimiter character is read as quoted: separators inside it are kept, and a
 * doubled delimiter becomes one literal delimiter. nextToken advances currPos past each separator
 * and returns null once it has moved beyond the end.
 */
package com.selsafen.util;

import java.util.ArrayList;

public class GvtTokenizer {
	ArrayList seps = new ArrayList();
	char delimChar = 0;
	String string = "";
	int currPos = 0;
	public GvtTokenizer() {
	}
	public GvtTokenizer(String str, char sep) {
		addSeparator(sep);
		string = str;
	}
	public GvtTokenizer(String str, char sep, char delim) {
		delimChar = delim;
		addSeparator(sep);
		string = str;
	}
	public void reset() {
		currPos = 0;
	}
	public static void main(String[] args) {
		GvtTokenizer tok = new GvtTokenizer();
		// Yields Rua '7', then 134, then X;Y, then null.
		tok.setString("'Rua ''7''';134;'X;Y'");
		tok.addSeparator(';');
		tok.setDelimChar('\'');
		String x;
		while ((x = tok.nextToken()) != null)
			System.out.println(x);
		
		System.out.println("CABOU") ;
	}
	public char getDelimChar() {
		return delimChar;
	}
	public String getString() {
		return string;
	}
	public void setDelimChar(char delimChar) {
		this.delimChar = delimChar;
	}
	public void setString(String string) {
		this.string = string;
	}
	public void addSeparator(char sep) {
		seps.add(new Character(sep));
	}
	public boolean hasMoreTokens() {
		// True while currPos has not passed the end, so an empty string or a trailing separator
		// still gives one final empty token.
		return currPos  <= string.length();
	}
	public String nextToken() {
		int i;
		boolean indelim=false;
		boolean hasdelim=false;
		int fim = string.length();
		StringBuffer resp = new StringBuffer();
		if (currPos > fim)
			return null;
	
		i = currPos;
		if ((i < fim) && (string.charAt(i) == delimChar)) { 
			indelim=true;
			hasdelim=true;
			i++;
		}
		for (; i < fim; i++) {
			char c = string.charAt(i);
			if (!indelim)
				for (int j=0;j<seps.size();j++) 
					if (c == ((Character) seps.get(j)).charValue()) {
						currPos = i + 1;
						return resp.toString();
					} 
			// inside a quoted token a doubled delimiter yields one literal delimiter
			if (hasdelim && (c == delimChar))	{
				indelim = !indelim;
				if (indelim)
					resp.append(delimChar);
			} else
				resp.append(c);
		}
		// Moving currPos past the end makes the next call return null.
		currPos = i+1;
		return resp.toString();
	}
	
}

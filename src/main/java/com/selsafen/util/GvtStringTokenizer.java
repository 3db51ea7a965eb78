/*
 * Reads one field from a StringTokenizer whose delimiters come back as tokens: a leading delimiter
 * is skipped, two delimiters in a row give an empty field, and an exhausted tokenizer gives an
 * empty string.
 */
package com.selsafen.util;

import java.util.StringTokenizer;

public class GvtStringTokenizer {
	public static String getValue(StringTokenizer st, String delim) {
		if (!st.hasMoreTokens()) {
			return "";
		}

		String nextValue = st.nextToken();

		if (nextValue.equalsIgnoreCase(delim)) {
			if (!st.hasMoreTokens()) {
				return "";
			}

			nextValue = st.nextToken();

			if (nextValue.equalsIgnoreCase(delim)) {
				nextValue = "";
			}
		}

		return nextValue;
	}
}

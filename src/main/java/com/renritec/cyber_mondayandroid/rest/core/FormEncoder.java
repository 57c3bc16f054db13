/*
 * Escapes a string for use in form data through a chain of literal substring replacements, then
 * optionally wraps the result in double quotes.
 */
package com.renritec.cyber_mondayandroid.rest.core;

/**
 * {@code Form data} encoding helper
 */
public final class FormEncoder {

  public static String escapeValue(String value, boolean quote){
    if( value != null ){
      // Backslash is escaped first so the backslashes added for quotes are not doubled again;
      // likewise % comes before + & ? = so their %XX output is not re-encoded, e.g. a+b%c becomes
      // a+b%25c and then a%2Bb%25c.
      value = replaceAllOccurrences( value, "\\", "\\\\");
      value = replaceAllOccurrences( value, "\"", "\\\"");
      value = replaceAllOccurrences( value, "%", "%25");
      value = replaceAllOccurrences( value, "+", "%2B");
      value = replaceAllOccurrences( value, "&", "%26");
      value = replaceAllOccurrences( value, "?", "%3F");
      value = replaceAllOccurrences( value, "=", "%3D");
      // Carriage returns and line feeds are removed rather than encoded.
      value = replaceAllOccurrences( value, "\r", "");
      value = replaceAllOccurrences( value, "\n", "");

      if( quote ){
        value = new String("\"").concat(value).concat("\"");
      }
    }
    // A null input returns null, even when quote is true.
    return value;
  }

  private static String replaceAllOccurrences( String str, String occ, String replacement ){
    StringBuffer sb = new StringBuffer();
    int ctr = 0;
    // Each match copies the text before it plus the replacement, and the search continues after
    // the match, so inserted replacement text is never scanned again.
    while( (ctr = str.indexOf(occ)) != -1 ){
      sb.append( str.substring(0, ctr)+ replacement );
      str = str.substring(ctr+occ.length());
    }
    sb.append(str);
    return sb.toString();
  }
  
}

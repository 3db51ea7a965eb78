/*
 * Keeps a breadcrumb trail of path steps and renders it as HTML, with every step but the last
 * followed by a small "&gt;&gt;" separator and the last step in bold.
 */
package com.selsafen.servlet;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class StepControl implements Serializable {

    private Vector steps = new Vector();

    /**
     * The path must not be empty, or charAt(0) throws. A leading '/', also after backslashes are
     * turned into slashes, restarts the trail. Any other path replaces only the last step. For
     * example, after "/A/B", setPath("C") leaves [A, C], and then "C/D" gives [A, C, D].
     */
    public String setPath(String path) {
        path = path.replace('\\','/');

        if (path.charAt(0)=='/')
            steps = new Vector();
        else {
            if (steps.size()>0)
                steps.removeElementAt(steps.size()-1);
        }

        StringTokenizer tok = new StringTokenizer(path,"/");
        while (tok.hasMoreElements())
            steps.addElement(tok.nextElement());

        return toString();
    }

    public String toString() {
        StringBuffer resp = new StringBuffer(80);
        for (int i=0; i<steps.size(); i++) {
            boolean last = i == steps.size()-1;
            if (last) resp.append("<b>");
            resp.append(steps.elementAt(i));
            if (last)
                resp.append("</b>");
            else
                resp.append("  <font size=1>&gt;&gt;</font> ");
        }

        return resp.toString();
    }

    public static void main(String[] args) {
        StepControl s = new StepControl();
        System.out.println(s.setPath("/Compras Mil/Endereço para o Banheiro"));
        System.out.println(s.setPath("Sala"));
        System.out.println(s.setPath("Cozinha"));
        System.out.println(s.setPath("Cozinha/Área de Serviços"));
        System.out.println(s.setPath("/Serviços gerais/Cozinha"));
    }
}

/*
 * Describes one field of a query: its name, its value, and flags saying whether it is searched on,
 * read, written, drilled into or multi-valued. A field can also carry a pick field and, for
 * drill-down fields, a list of child fields. The static factories set common flag combinations,
 * and addField fills the child list.
 */
package com.selsafen.siebel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Field implements Serializable,Cloneable
{
  public String name;
  public String value;
  /**
   * Indica que o Campo é de Chave
   */
  public boolean search;
  /**
   * Indica que o Campo será lido
   */
  public boolean read = true;
  /**
   * Indica que o campo será atualizado
   */
  public boolean write;
  /**
   * Indica que o campo é drill down
   */
  public boolean drillDown;
  /**
   * Indica que o campo é pickField
   */
  public String pickField;
  /**
   * Indica qual será a lista de campos na drill down
   */
  public Collection drillDownList;

  public boolean mvg;
  
  /**
   * Unlike createReadField, this constructor makes a field that is both searched on and read.
   */
  public Field(String n){
    name = n;
    value = "";
    search = true;
    read = true;
    write = false;
  }

  public Field(String n, String v, boolean s, boolean r, boolean w, String p)
  {
    name = n;
    value = v;
    search = s;
    read = r;
    write = w;
    drillDown = false;
    pickField = p;
  }

  /**
   * drillDownList is created only when d is true, so addField on any other field throws
   * NullPointerException.
   */
  public Field(String n, String v, boolean s, boolean r, boolean w, boolean d, boolean m, String p)
  {
    name = n;
    value = v;
    search = s;
    read = r;
    write = w;
    drillDown = d;
    mvg = m;
    if (d){
      drillDownList = new ArrayList();
    }
    pickField = p;
  }



  public static Field createReadField(String n){
    return new Field(n,"",false,true,false,null);
  }

  public static Field createWriteField(String n, String v){
    return new Field(n,v,false,false,true,null);
  }

  public static Field createWriteFieldPick(String n, String v, String p){
    return new Field(n,v,false,false,true,p);
  }

  public static Field createSearchField(String n, String v){
    return new Field(n,v,true,true,false,null);
  }

  public static Field createDrillDownField(String n, String v){
    return new Field(n,v,false,true,false,true, false, null);
  }

  public static Field createMvgField(String n, String v){
    // A multi-valued field is also a drill-down field, so it gets a child list.
    return new Field(n,v,false,true,false,true, true, null);

  }

  public void addField(Field f){
    drillDownList.add(f);
  }

  public void addField(String n){
   addField(  createReadField(n) );
  }

  public String toString(){
    return value;
  }
  
  /**
   * Object.clone is shallow, so the copy shares drillDownList with the original. It returns null
   * if cloning fails.
   */
  public Field makeClone()
  {
	  try
	  {
		return (Field)this.clone();
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
		  return null;
	  }
  }

}

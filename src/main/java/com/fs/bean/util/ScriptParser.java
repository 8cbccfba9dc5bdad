/*
 * Resolves placeholders of the form ${name} against a map of values. When the trimmed text is
 * exactly one placeholder, with no other '$' after its first character, the value object itself is
 * returned. Any other text has each placeholder replaced by its value's string form. Lookups use
 * only the part of a name before its first dot, so ${order.id} reads the entry "order".
 */
package com.fs.bean.util;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class ScriptParser {

	/**
	 * Strips the braces only when the trimmed text is one whole placeholder; otherwise the trimmed
	 * text comes back unchanged, so "x${a}" stays "x${a}".
	 */
	public static String getVariable(String s) {
		String var = s.trim();
		if (var.startsWith("${") && var.endsWith("}") && var.indexOf('$', 1) == -1) {
			var = var.substring(2, var.length() - 1);
		}
		return var;
	}
	
	public static Object getVariableFromMaps(String var,Map transientVars){
		// Everything from the first dot on is dropped: "a.b.c" looks up "a" and returns that entry
		// as it is.
		int firstDot = var.indexOf('.');
		String actualVar = var;
		if(firstDot != -1){
			actualVar = var.substring(0, firstDot);
		}
		return transientVars.get(actualVar);
	}
	
	public static String[] getVariables(String s) {
		String temp = s.trim();
		if (temp.startsWith("${") && temp.endsWith("}") && temp.indexOf('$', 1) == -1) {
			String var = temp.substring(2, temp.length() - 1);
			return new String[]{var};
		} else {
			Vector vector = new Vector();
			while (true) {
				// Each found placeholder is cut out of s, so the next search finds the next one:
				// "a${b}c${d}" yields b, then d. A "${" with no later "}" ends the scan, and
				// finding nothing gives null rather than an empty array.
				int x = s.indexOf("${");
				int y = s.indexOf("}",x);
				if (x==-1 || y==-1) {
					break;
				}
				String var = s.substring(x+2,y);
				vector.addElement(var);
				s = s.substring(0,x)+ s.substring(y+1); 
			}
			if (vector.size()>0) {
				String[] results = new String[vector.size()];
				vector.toArray(results);
				return results;
			}
		}
		return null;
	}

	/**
	 * If text is formated as ${xxx}, which means it is variable.
	 */
	public static boolean isVariable(String text) {
		// Unlike the other checks, the text is not trimmed here, so " ${a}" is not a variable.
		if (text == null) {
			return false;
		} else if (text.startsWith("${") && text.endsWith("}") && text.indexOf('$', 1) == -1) {
			return true;
		} else
			return false;
	}

	/**
	 * Prints TSO, then ARP,KSE,SMT, then null for the undefined single placeholder, then reviewer
	 * unchanged, and last " is over", because the missing xxx is dropped when verification is off.
	 */
	public static void main(String[] args) {
		try {
			Hashtable hat = new Hashtable();
			hat.put("caller", "TSO");
			hat.put("approver1", "ARP");
			hat.put("approver2", "KSE");
			hat.put("approver3", "SMT");

			String singleText = "${caller}";
			String multiText = "${approver1},${approver2},${approver3}";

			System.out.println(translateVariables(singleText, hat));
			System.out.println(translateVariables(multiText, hat));
			System.out.println(translateVariables("${reveiwer}", hat));
			System.out.println(translateVariables("reviewer", hat));
			System.out.println(translateVariables("${xxx} is over", hat));
	

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Looks the stripped name up in inputVar first. If it is absent there, looks in the map stored
	 * under "properties" in transientVar. A null inputVar, or a name found in neither map, throws.
	 * Unlike translateVariables, the name is used whole, dots included.
	 */
	public static Object parseVariable(String variable, Map inputVar, Map transientVar) throws Exception {
		Object result = null;
		String var = getVariable(variable);

		if (inputVar != null) {
			result = inputVar.get(var);
			if (result == null && transientVar!=null) {
				Map prop = (Map) transientVar.get("properties");
				if (prop != null) {
					result = prop.get(var);
				}
			}
		}

		if (result == null) {
			throw new Exception("Variable " + var + " is not defined");
		}
		return result;
	}

	public static Object translateVariables(String s, Map transientVars) throws Exception {
		return translateVariables(s, transientVars, false);
	}
	
	/**
	 * With verifyVariable false, a missing single placeholder returns null and a missing embedded
	 * one is removed from the text; with it true, both throw.
	 */
	public static Object translateVariables(String s, Map transientVars, boolean verifyVariable) throws Exception {
		
		String temp = s.trim();
		if (temp.startsWith("${") && temp.endsWith("}") && temp.indexOf('$', 1) == -1) {
			String var = temp.substring(2, temp.length() - 1);
			Object result = getVariableFromMaps(var, transientVars);			
			if(verifyVariable && result==null){
				throw new Exception("Variable '" + var + "' is not defined");
			}			
			
			return result;
		} else {
			// Replaced values are searched again, so a value that itself contains ${...} is
			// expanded in turn; a value that leads back to a name still being expanded throws.
			Vector open = new Vector();
			Vector ends = new Vector();
			while (true) {
				int x = s.indexOf("${");
				int y = s.indexOf("}",x);
				if (x==-1 || y==-1) {
					break;
				}
				String var = s.substring(x+2,y);								
				String text = null;
				// open and ends form a stack of names being expanded, each paired with the index
				// just past its inserted text. Entries whose text ends at or before x are finished
				// and are popped before the cycle check.
				while (!ends.isEmpty() && ((Integer) ends.lastElement()).intValue() <= x) {
					ends.removeElementAt(ends.size() - 1);
					open.removeElementAt(open.size() - 1);
				}
				if (open.contains(var)) {
					throw new Exception("Variable '" + var + "' refers back to itself");
				}
				Object value = getVariableFromMaps(var, transientVars);				
				if(value!=null){
					text=value.toString();
				}
			
				
				// Each region still open contains this placeholder, so its end moves by the change
				// in length. Example: with a="-${a}", "${a}." becomes "-${a}." with a open up to
				// 5. The next match, at 1, lies inside that region, so it throws.
				int shift = (text!=null ? text.length() : 0) - (y+1-x);
				for (int i = 0; i < ends.size(); i++) {
					ends.setElementAt(Integer.valueOf(((Integer) ends.elementAt(i)).intValue() + shift), i);
				}
				if (text!=null) {
					open.addElement(var);
					ends.addElement(Integer.valueOf(x + text.length()));
					s = s.substring(0,x)+ text+ s.substring(y+1); 
				} else {
					if(verifyVariable){
						throw new Exception("Variable '" + var + "' is not defined");
					}else{
						s = s.substring(0,x)+ s.substring(y+1);
					}	
					
				}
			}
			return s;
		}
	}
}

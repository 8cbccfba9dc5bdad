package com.fs;

import java.lang.reflect.Method;

/**
 * Lists the declared methods of a class and optionally invokes one.
 */
public class lsm {
public lsm() {
	super();
}
/**
 * Lists the declared methods of the class.
 * @param clazz java.lang.Class
 */
public String listing(Class clazz) {
	// Each entry is "n.returnType name(paramTypes)" with parameter types joined by commas; a null
	// class gives an empty string.
	StringBuffer buffer = new StringBuffer();
	if (clazz != null) {
		System.out.println("list methods for : " + clazz);
		// Declared methods cover this class only, not inherited ones, in no guaranteed order.
		Method[] mets = clazz.getDeclaredMethods();
		for (int i=0, icount = mets.length; i<icount; i++) {
			buffer.append((i+1) + "." + mets[i].getReturnType().getName() + " " + mets[i].getName()+"(");
			Class[] mcs = mets[i].getParameterTypes();
			for (int j=0, jcount = mcs.length; j<jcount; j++) {
				if (j > 0) {
					buffer.append(",");
				}
				buffer.append(mcs[j].getName());
			}
			buffer.append(")\n");
		}
	}
	return buffer.toString();
}
/**
 * Lists the declared methods of the named class.
 * @param classname java.lang.String
 */
public String listing(String classname) {
	StringBuffer buffer = new StringBuffer();
	try {
		// A load failure is printed and an empty string returned, so the caller cannot tell it
		// from a class with no methods.
		Class cls = Class.forName(classname);
		return listing(cls);
	} catch(Exception ex) {
		ex.printStackTrace();
	}
	return buffer.toString();
}
/**
 * @param args java.lang.String[]
 */
public static void main(String[] args) {
	if (args.length > 0) {
		String classname = args[0];
		lsm ls = new lsm();
		// list all the method name of the class
		System.out.println(ls.listing(classname));
		if (args.length > 1) {
			String methodName = args[1];
			// Used as the argument when no third argument is given.
			String param = "xxx";
			if (args.length > 2) {
				param = args[2];
			}
			try {
				// find method name .
				Class cls = Class.forName(classname);
				if (cls != null) {
					System.out.println("list methods for : " + classname);
					Object object = cls.newInstance();
					System.out.println("object : " + object);
					// find method name is <methodName> with parameter String.
					Method met = object.getClass().getMethod(methodName, new Class[]{String.class});
					System.out.println("method : " + met);
					String result = (String)met.invoke(object, new Object[]{param});
					System.out.println("result = " + result);
				} 
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	} else {
		System.out.println("USAGE: " + lsm.class + " class-name");
	}
	// Status is 0 whatever happened.
	System.exit(0);
}
}

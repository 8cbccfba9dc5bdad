/*
 * Development helper: getCurrentDateTime builds a compact timestamp string, and main prints the
 * VersionInfo and CreateInfo annotation values of a class named on the command line.
 */
package com.fs.dev.annotate;

import java.util.Calendar;

/**
 * <p> Title: Annotate.java </p>
 */
public class Annotate {

	public static Calendar calendar = Calendar.getInstance(java.util.Locale.US);

	

	public Annotate() {
		super();
	}


	

	public static String getCurrentDateTime(){
		Calendar now = Calendar.getInstance(java.util.Locale.US);
		// Gives the year, month and day, a hyphen, then the hour (00-23), minute and second, all
		// zero-padded; one Calendar feeds all six fields, so they come from a single instant.
		return String.format("%tY%tm%td-%tH%tM%tS",now,now,now,now,now,now);
	}


    public static void main(String[] args) {
    	try{
    		if(args.length > 0){
    			String className = args[0];
    			// Class.forName throws for an unknown name, and the catch below prints the trace.
    			Class clazz = Class.forName(className);
    			if(clazz != null){
    				if(clazz.isAnnotationPresent(VersionInfo.class)){
    					VersionInfo vi = (VersionInfo)clazz.getAnnotation(VersionInfo.class);
    					System.out.println(className + " : " + vi.value());
    				}else{
    					System.out.println(className + " is not annotate with VersionInfo");
    				}
    				if(clazz.isAnnotationPresent(CreateInfo.class)){
    					CreateInfo ci = (CreateInfo)clazz.getAnnotation(CreateInfo.class);
    					System.out.println("created : " + ci.created());
    					System.out.println("author  : " + ci.author() + " " + ci.email());
    				}
    			}else{
    				System.out.println(className + " not found");
    			}
    		}else{
    			System.out.println("USAGE : " + Annotate.class + " class-name");
    		}
    	}catch(Exception ex){ex.printStackTrace();}
    }

}

package com.fs.dev.tool;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * special class loader for development.
 * 
 * used to loading class from one place.
 */
public final class CustomClassLoader extends ClassLoader 
{
    /**
     * synchronized map so the class cache can be shared across threads loading classes.
     */
    private Map cache=Collections.synchronizedMap(new HashMap());

    /**
     * starting for test class loader.
     * the variable arg[0] is main class.
     * 
     * @param arg the main class followed by its arguments.
     * @throws Throwable if error occurred.
     */
    public static void main(String arg[])
            throws Throwable
    {
        if(arg.length>0)
        {
            // load data
            CustomClassLoader loader=new CustomClassLoader();
            // the main class and everything it loads through this loader pass through loadClass
            // below.
            Class cls=loader.loadClass(arg[0]);

            // the target main always gets an array, empty when only the class name is given.
            String[] params=new String[0];
            if(arg.length>1)
            {
                params=new String[arg.length-1];
                
                for(int i=1; i<arg.length; i++)
                {
                    params[i-1]=arg[i];
                }
            }
            
            // invoke main method
            Method main=cls.getMethod("main", new Class[] {String[].class });
            // static main, so the target object is null.
            main.invoke(null, new Object[] {params});            
        }
        // endif arg>0
    }

    /**
     * method to log messasge. 
     * default is disable.
     * 
     * @param text the message.
     */    
    private void log(String text)
    {
    }
    
    /**
     * overide finding class method. 
     * 
     * @param classname the class wills load.
     * @return the reference of class.
     * @throws ClassNotFoundException if error occurred.
     */    
    protected Class findClass(String classname) 
        throws ClassNotFoundException 
    {
        log("findClass("+classname+")");
        
        Class c=(Class)this.cache.get(classname);
        
        log("loading class : "+classname);

        if(c==null) 
        {
            String classFile=classname.replace('.', File.separatorChar)+".class";
            // the check runs on the file path, whose separators replace the dots, so on systems
            // where the separator is not a dot the package name may not match.
            boolean convertflag=isPrivateClass(classFile);
            if(convertflag)
            {
                // matching classes are read from the .fsc file instead of .class.
                classFile=classname.replace('.', File.separatorChar)+".fsc"; // as fsc
            }

            try 
            {
                InputStream in=getResourceAsStream(classFile);

                if(in!=null)
                {
                    // The whole stream is read, to its end.
                    byte data[]=in.readAllBytes();
                    in.close();
                    
                    if(convertflag)
                    {
                        ClassConvertInterface co=getClassConverter();
                        data=co.decodeBytes(data);
                    }

                    c=defineClass(classname, data, 0, data.length);
                }
                else
                {
                    c=findSystemClass(classname);
                }
            }
            catch (Throwable ex) 
            {
                // any failure, including a bad decode, falls back to the system loader.
                ex.printStackTrace();

                c=findSystemClass(classname);
            }

            // the result is cached so later lookups skip reading and defining again.
            this.cache.put(classname, c);
        }

        return c;
    }
    
    /**
     * method to test this class is private.
     * 
     * @param className class name.
     * @return true if private, otherwise false.
     */
    protected boolean isPrivateClass(String className)
    {
        if(className!=null && className.indexOf("com.fs")>=0)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * method to provide class converter. 
     * 
     * @return the class convert for load class method.
     */    
    protected ClassConvertInterface getClassConverter()
    {
        return new ClassConverter();
    }

    /**
     * overriding load class method. 
     * 
     * @param classname the class to load.
     * @param resolve the flag.
     * @return the reference of class.
     * @throws ClassNotFoundException if error occurred.
     */    
    public Class loadClass(String classname, boolean resolve)
            throws ClassNotFoundException
    {
        try
        {
            log("loadClass("+classname+","+resolve+")");

            // classes already defined by this loader return first, since defineClass cannot run
            // twice for one name.
            Class cls=findLoadedClass(classname);
            if(cls!=null)
            {
                return cls;
            }

            Class c=(Class)this.cache.get(classname);
            
            log("loading class : "+classname);

            if(c==null)
            {
                // detect the ClassConvertInterface and apply for load special class
                boolean convertflag=isPrivateClass(classname);
                String classFile=classname.replace('.', File.separatorChar)+".class";
                if(convertflag)
                {
                    classFile=classname.replace('.', File.separatorChar)+".fsc"; // as fsc
                }
                
                try
                {
                    InputStream in=getResourceAsStream(classFile);

                    if(in!=null)
                    {
                        byte data[]=in.readAllBytes();
                        in.close();

                        if(convertflag)
                        {
                            ClassConvertInterface co=getClassConverter();
                            data=co.decodeBytes(data);
                        }

                        c=defineClass(classname, data, 0, data.length);
                    }
                    else
                    {
                        c=findSystemClass(classname);
                    }
                }
                catch(Throwable ex)
                {
                    ex.printStackTrace();

                    // fallback to the system loader; if that also fails, the outer catch turns it
                    // into ClassNotFoundException.
                    c=findSystemClass(classname);
                }

                this.cache.put(classname, c);
            }
            
            if(resolve)
            {
                resolveClass(c);
            }

            return c;
        }
        catch(Throwable ex)
        {
            // every failure surfaces as ClassNotFoundException carrying only the original message
            // text.
            throw(new ClassNotFoundException(ex.toString()));
        }
    }
    
    /**
     * remove class from cache list.
     * 
     * @param classname the class to remove.
     */    
    public void remove(String classname)
    {
        // removing a cache entry does not undo findLoadedClass, so the same class is still
        // returned afterwards.
        this.cache.remove(classname);

        System.gc();
    }

    /**
     * release class list.
     */    
    public void removeAll()
    {
        this.cache.clear();

        System.gc();
    }
}

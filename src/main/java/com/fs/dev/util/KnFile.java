package com.fs.dev.util;

import com.fs.bean.util.BeanUtility;
import com.fs.interfaces.VersionInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * load and analyze initial / ini / inf file.
 */
public class KnFile implements VersionInterface
{
    // define variable(s)
    private String encoding = null;
    private Map ivHt = null;

    /**
     * Creates new KnFile.
     *
     * @param file the file to read
     * @exception IOException if error occurred
     */
    public KnFile(File file) throws IOException
    {
        this(file, null);
    }


    /**
     * Creates new KnFile.
     *
     * @param file the file to read
     * @param encoding the file encoding, null is default OS encoding
     * @exception IOException if error occurred
     */
    public KnFile(File file, String encoding) throws IOException
    {
        this.encoding = encoding;

        FileInputStream input = new FileInputStream(file);

        try
        {
            init(input);
        }
        finally
        {
            input.close();
        }
    }


    /**
     * Creates new KnFile.
     *
     * @param input the input stream
     * @exception IOException if error occurred
     */
    public KnFile(InputStream input) throws IOException
    {
        this(input, null);
    }


    /**
     * Creates new KnFile.
     *
     * @param input the input stream
     * @param encoding the encoding to read in
     * @exception IOException if error occurred
     */
    public KnFile(InputStream input, String encoding) throws IOException
    {
        this.encoding = encoding;

        init(input);
    }


    /**
     * Creates new KnFile.
     *
     * @param filename the file to read
     * @exception IOException if error occurred
     */
    public KnFile(String filename) throws IOException
    {
        this(filename, null);
    }


    /**
     * Creates new KnFile.
     *
     * @param filename the file to read
     * @param encoding the encoding to read in
     * @exception IOException if error occurred
     */
    public KnFile(String filename, String encoding) throws IOException
    {
        this.encoding = encoding;

        FileInputStream input = new FileInputStream(filename);

        try
        {
            init(input);
        }
        finally
        {
            input.close();
        }
    }

    /**
     * stating point of main application for testing.
     *
     * @param arg the command line argument
     */
    public static void main(String arg[])
    {
        try
        {
            // define parameter(s)
            String filename=null;
            String encoding=null;

            String section=null;
            String key=null;

            int isz=arg.length;
            for(int i=0; i<isz; i++)
            {
                String para=arg[i];

                if(para.equalsIgnoreCase("-file"))
                {
                    if(arg.length>(i+1))
                    {
                        filename=arg[i+1];
                    }
                }
                else if(para.equalsIgnoreCase("-section"))
                {
                    if(arg.length>(i+1))
                    {
                        section=arg[i+1];
                    }
                }
                else if(para.equalsIgnoreCase("-key"))
                {
                    if(arg.length>(i+1))
                    {
                        key=arg[i+1];
                    }
                }
                else if(para.equalsIgnoreCase("-encode"))
                {
                    if(arg.length>(i+1))
                    {
                        encoding=arg[i+1];
                    }
                }
            }

            if(filename!=null && filename.trim().length()>0)
            {
                KnFile knfile=new KnFile(filename, encoding);
                List allsections=knfile.readSections();
                System.out.println("sections="+allsections);

                if(section!=null && section.trim().length()>0)
                {
                    List allkeys=knfile.readKeys(section);
                    System.out.println(section+"="+allkeys);

                    List sectionlist=knfile.readSection(section);
                    System.out.println("section list = "+sectionlist);

                    Map mapvalues=knfile.readSectionValue(section);
                    System.out.println("section values = "+mapvalues);

                    if(key!=null && key.trim().length()>0)
                    {
                        String value=knfile.readValue(section, key);
                        System.out.println(section+" => "+key+" = "+value);
                    }
                }
                // endif section!=null

                Map mapalls=knfile.readAll();
                System.out.println("alls = "+mapalls);

                System.out.println("----------------------------------");
                knfile.show();
            }
            // endif filename!=null
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * @param input the input stream
     * @exception IOException if error occurred
     */
    private void init(InputStream input) throws IOException
    {
        BufferedReader br = null;

        try
        {
            // a null or blank encoding falls back to the platform default charset.
            if(getEncoding() == null || getEncoding().trim().equals(""))
            {
                br = new BufferedReader(new InputStreamReader(input));
            }
            else
            {
                br = new BufferedReader(new InputStreamReader(input, getEncoding()));
            }

            // read all data including sections
            keepData(br);
        }
        finally
        {
            if(br != null)
            {
                try
                {
                    br.close();
                }
                catch(Exception e)
                {
                }
            }
        }
    }

    /**
     * @exception IOException if error occurred
     */
    private void keepData(BufferedReader br) throws IOException
    {
        // declare variable(s)
        boolean sectionflag=true;
        String section = null;
        ivHt = new HashMap();

        List vt=new ArrayList();
        String line;

        while((line=br.readLine())!=null)
        {
            if(line.trim().length() == 0)
            {
                continue;
            }

            // only lines whose very first character is ; or # are comments; indented ones are kept
            // as data.
            if(line.charAt(0)==';' || line.charAt(0)=='#')
            {
                continue;
            }

            sectionflag=false;

            // a line with both brackets and no = starts a section; with = it stays a key line.
            if(line.indexOf("[")>=0 && line.indexOf("]")>=0)
            {
                sectionflag=true;

                if(line.indexOf("=")>=0) // a line with '=' is a key, not a section
                {
                    sectionflag=false;
                }
            }
            // endif

            if(sectionflag)
            {
                // a repeated section name is only stored the first time; lines under later
                // duplicates are dropped.
                if(section!=null && !ivHt.containsKey(section))
                {
                    if(vt!=null)
                    {
                        ivHt.put(section.toUpperCase().trim(), vt);
                    }
                }

                // section names are upper-cased so lookups are case insensitive.
                section=line.substring(line.indexOf("[")+1, line.indexOf("]")).toUpperCase();

                vt = new ArrayList();
            }
            else
            {
                // lines before the first section are collected but never stored.
                vt.add(line.trim());
            }
            // endif
        }
        // endwhile

        if(section!=null && !ivHt.containsKey(section))
        {
            ivHt.put(section.toUpperCase().trim(), vt);
        }
    }
    
    /**
     * check yes / no flag in ini file.
     * 
     * @param sec section (what section you want to check)
     * @param ident the property name to check (ex TRANSIENT to ckeck TRANSIENT=yes,true,1)
     * @return true if existing flag / yes, true or 1 includes, otherwise false (or 0)
     */
    public boolean checkFlag(String sec, String ident)
    {
        String str=readValue(sec, ident);
        if(str==null)
        {
            return false;
        }
        
        BeanUtility util=new BeanUtility();
        
        // checks the value against the list yes, true and 1.
        return util.isInset(str, "yes,true,1");
    }
    
    /**
     * fetching version name of this application.
     *
     * @return the application version.
     */
    public String fetchVersion()
    {
        return KnFile.class+"=$Revision: FS-20160909-173000 $\n";
    }

    /**
     * @return the encoding
     */
    public String getEncoding()
    {
        return this.encoding;
    }

    /**
     * read all data.
     *
     * @return null if error, otherwise return map of data (TYPE|KEY => VALUE)
     */
    public Map readAll()
    {
        if(ivHt == null)
        {
            return null;
        }

        Map resultHt = new HashMap();

        Iterator its = ivHt.keySet().iterator();
        List vt=new ArrayList();

        while(its.hasNext())
        {
            String section = (String)its.next();
            vt = (List)ivHt.get(section);

            for(int i = 0; i < vt.size(); i++)
            {
                String line = (String)vt.get(i);
                // delimiters are returned as tokens so any = inside the value is kept; "a=b=c"
                // gives key A, value "b=c".
                StringTokenizer token = new StringTokenizer(line, "=", true);
                String key = "", value = "";

                if(token.hasMoreTokens())
                {
                    key = token.nextToken();
                }

                if(token.hasMoreTokens())
                {
                    token.nextToken();
                }

                while(token.hasMoreTokens())
                {
                    value = value + token.nextToken();
                }

                // keys are SECTION|KEY, both upper-cased, e.g. "MAIN|PORT".
                resultHt.put(section.toUpperCase().trim() + "|" + key.toUpperCase().trim(), value.trim());
            }
        }
        // endwhile

        return resultHt;
    }

    /**
     * read all rwos.
     *
     * @return null if error, otherwise return map of data (SECTION*[LIST OF LINE])
     */
    public Map readAllSections()
    {
        if(ivHt == null)
        {
            return null;
        }

        // shallow copy: the map is new but the section lists are shared with this object.
        return (Map)((HashMap)ivHt).clone();
    }

    /**
     * read all key.
     *
     * @param section the section
     * @return null if error, otherwise return list of keys (key1,key2,...keyN).
     */
    public List readKeys(String section)
    {
        if(ivHt == null)
        {
            return null;
        }

        List vt=readSection(section);
        if(vt==null)
        {
            return null;
        }

        ArrayList vec=new ArrayList();

        for(int i=0;i<vt.size();i++)
        {
            String line=(String)vt.get(i);
            // lines starting with = or without = are not keys.
            if(line.indexOf("=")>0)
            {
                String key=line.substring(0,line.indexOf("="));

                vec.add(key.trim());
            }
        }

        return vec;
    }

    /**
     * read data in section
     *
     * @param section the section name
     * @return null if error, otherwise list of section lines.
     */
    public List readSection(String section)
    {
        if(ivHt == null)
        {
            return null;
        }

        List vt=(List)ivHt.get(section.toUpperCase().trim());
        if(vt!=null)
        {
            // copy so callers cannot change the stored lines.
            return (List)((ArrayList)vt).clone();
        }

        return null;
    }

    /**
     * read all sections.
     *
     * @return null if error, otherwise return list of sections (sec1,sec2,sec3...,secN)
     */
    public List readSections()
    {
        if(ivHt == null)
        {
            return null;
        }

        List vec=new ArrayList();

        Iterator its = ivHt.keySet().iterator();
        while(its.hasNext())
        {
            vec.add(((String)its.next()).trim());
        }

        return vec;
    }

    /**
     * read all value from section
     *
     * @param section the section name
     * @return null if error, otherwise map of key => value in the section.
     */
    public Map readSectionValue(String section)
    {
        if(ivHt == null)
        {
            return null;
        }

        Map ht=new HashMap();

        List vt=(List)ivHt.get(section.toUpperCase().trim());
        if(vt!=null)
        {
            for(int i=0;i<vt.size();i++)
            {
                String line=(String)vt.get(i);

                String key=null;
                String value=null;

                if(line.indexOf("=")>0)
                {
                    key=line.substring(0,line.indexOf("="));
                    // indexOf never equals length, so this branch is not taken; a trailing =
                    // yields "" through substring anyway.
                    if(line.indexOf("=")==line.length())
                    {
                        value="";
                    }
                    else
                    {
                        value=line.substring(line.indexOf("=")+1).trim();
                    }

                    // later duplicates of a key overwrite earlier ones here, unlike readValue,
                    // which returns the first.
                    ht.put(key.toUpperCase().trim(), value.trim());
                }
            }

            return ht;
        }
        else
        {
            return null;
        }
    }

    /**
     * read value for key
     *
     * @param section the section
     * @param ident the key to search
     * @return value of key
     */
    public String readValue(String section, String ident)
    {
        if(ivHt == null)
        {
            return null;
        }

        // name is upper-cased but not trimmed, unlike readSection.
        List vt=(List)ivHt.get(section.toUpperCase());
        if(vt==null)
        {
            return null;
        }

        String result=null;

        for(int i=0;i<vt.size();i++)
        {
            String line=(String)vt.get(i);

            if(line.indexOf("=")>0)
            {
                String key=line.substring(0,line.indexOf("="));
                // key is compared trimmed, so "key =x" matches "key".
                if(key.trim().equalsIgnoreCase(ident))
                {
                    if(line.indexOf("=")==line.length())
                    {
                        result="";
                    }
                    else
                    {
                        result=line.substring(line.indexOf("=")+1).trim();
                    }

                    break;
                }
            }
        }

        return result;
    }

    /**
     * @param encoding the encoding to set
     */
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    /**
     * display all debugging data in KnFile object (always show)
     */
    public void show()
    {
        if(ivHt == null)
        {
            return;
        }

        Iterator its = ivHt.keySet().iterator();
        while(its.hasNext())
        {
            String key = (String)its.next();
            System.out.println("["+key+"]");

            List vt=(List)ivHt.get(key);
            for(int i=0;i<vt.size();i++)
            {
                System.out.println((String)vt.get(i));
            }
        }
    }
}

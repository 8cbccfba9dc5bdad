/*
 * Keeps process-wide configuration in one static table of upper-case keys. The static initializer
 * seeds defaults, then overlays the root-element attributes of an XML config file found through
 * system properties or GlobalHandler. Reads go through getVariable. It can re-read the file first,
 * follows '@' references into CenterVariable, and decrypts values whose KEY_ENCRYPT flag is "true"
 * or "1". Writes go through setVariable, which turns the numeric and boolean keys into typed
 * objects and can encrypt other values with the encrypter built from ENCRYPTION_KEY and
 * ENCRYPTION_SCHEME.
 */
package com.fs.bean.util;

import com.fs.dev.encrypt.StringEncrypter;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Centralize global variable that will be loaded from global_config.xml
 */
public class GlobalVariable extends VersionAdapter implements Serializable{
    /**
     * Shared by every static method; values are Strings except for TIMEOUT, MAXROUND,
     * MAXCONNECTION (Integer), DB_TIMEOUT (Long) and INTERNAL_RELOAD (Boolean).
     */
    private static Hashtable varhat;
    static{
        // The table must exist before reload() runs at the end of this block, because reload
        // stores through setVariable.
        varhat = new Hashtable();

        /**
         * default values, overridden by global_config.xml on reload
         */
        String ip = "127.0.0.1";
        String port = "3306";
        String database = "stock";
        String user = "root";
        String password = "";

        varhat.put("TRACE_PATH","C:\\LogFile\\");
        varhat.put("LOGPATH","C:\\LogFile\\");
        varhat.put("PATH","C:\\LogFile\\");
        varhat.put("DRIVER","com.mysql.jdbc.Driver");
        varhat.put("IP",ip);
        varhat.put("PORT",port);
        varhat.put("DATABASE",database);
        varhat.put("URL",new StringBuilder("jdbc:mysql://").append(ip).append(":").append(port).append("/").append(database).toString());
        varhat.put("USER",user);
        varhat.put("PASSWORD",password);
        varhat.put("TIMEOUT",new Integer(300));
        varhat.put("MAXROUND",new Integer(10));
        varhat.put("MAXCONNECTION",new Integer(0));
        // 1000*60*60*8 = 28,800,000 milliseconds, eight hours, which still fits in an int before
        // boxing.
        varhat.put("DB_TIMEOUT",new Long(1000*60*60*8));
        // Runs last so that values from the config file replace the defaults above; any failure is
        // printed inside reload, so class loading still succeeds.
        reload();
    }

    private GlobalVariable() {
    }

    @Override
    public String fetchVersion() {
        return new StringBuilder(String.valueOf(super.fetchVersion())).append(GlobalVariable.class).append("=$Revision: 1.10 $\n").toString();
    }

    /**
     * Picks the cipher from the table. A non-blank ENCRYPTION_KEY uses that key, and the scheme
     * alone uses a built-in key. Either way, DESede is chosen for "DESede" or "3DES" and DES for
     * anything else. With neither set, the no-argument constructor decides.
     */
    private static StringEncrypter getEncrypter() throws Exception{

      StringEncrypter sen = null;
      String encryptKey = (String) varhat.get("ENCRYPTION_KEY");
      String encryptScheme = (String) varhat.get("ENCRYPTION_SCHEME");
      if((encryptKey != null) && !encryptKey.trim().equals("")){
        String scheme = "DES";
        if("DESede".equals(encryptScheme) || "3DES".equals(encryptScheme)){
          scheme = "DESede";
        }
        sen = new StringEncrypter(scheme,encryptKey);
      }else if ((encryptScheme != null) && (encryptScheme.trim().length() > 0)){
        String scheme = "DES";
        if("DESede".equals(encryptScheme) || "3DES".equals(encryptScheme)){
          scheme = "DESede";
        }
        sen = new StringEncrypter(scheme,"ENCRYPTION-KEY-PLACEHOLDER");
      }else{
        sen = new StringEncrypter();
      }
      return sen;
    }

    public static Object decryptVariable(String key){
      return decryptVariable(key,false);
    }

    public static Object decryptVariable(String key,boolean rawness){
      if(key == null) return null;
      if(key.length() > 1 && key.charAt(0) == '@'){
        String refkey = key.substring(1);
        return CenterVariable.decryptVariable(refkey,rawness);
      }
      Object result = varhat.get(key);
      /**
       * check reference to CenterVariable
       */
      if(result != null && (result instanceof String)){
        String refkey = result.toString();
        if(refkey.length() > 1 && refkey.charAt(0) == '@'){
          refkey = refkey.substring(1);
          return CenterVariable.decryptVariable(refkey,rawness);
        }
      }
      /**
       * check rawness
       */
      if(rawness) return result;

      // For key PASSWORD the flag is read from PASSWORD_ENCRYPT; only a String value is decrypted.
      String verifier = (String) varhat.get(key.concat("_ENCRYPT"));
      /**
       * check encryption flag
       */
      if(verifier != null && (result instanceof String)){
        if(verifier.equalsIgnoreCase("true") || verifier.equals("1")){
          try{
            StringEncrypter sen = getEncrypter();
            result = sen.decrypt((String)result);
          }catch(Exception ex){
          }
        }
      }
      return result;
    }

    /**
     * Returns the value unchanged when KEY_ENCRYPT is absent or not "true"/"1", or when encryption
     * throws.
     */
    public static String encryptVariable(String key,String value){
      if(value == null) return null;
      String result = value;
      String verifier = (String) varhat.get(key.concat("_ENCRYPT"));
      if(verifier != null && (verifier.equalsIgnoreCase("true") || verifier.equals("1"))){
        try{
          StringEncrypter sen = getEncrypter();
          result = sen.encrypt(value);
        }catch(Exception ex){
        }
      }
      return result;
    }

    public static String getEncoding(){
      String result = (String) getVariable("LANGUAGE_ENCODING");
      if(result == null){
        /**
         * default encoding is TIS-620
         */
        result = "TIS-620";
      }
      return result;
    }

    public static Object getVariable(String key){
      return getVariable(key,null);
    }

    public static Object getVariable(String key,boolean rawness){
      return getVariable(key,null,rawness);
    }

    public static Object getVariable(String key,String defaultValue){
      return getVariable(key,defaultValue,false);
    }

    /**
     * When INTERNAL_RELOAD is true, every call re-reads the whole config file before the lookup. A
     * missing value, or one whose CenterVariable reference resolves to null, yields defaultValue.
     */
    public static Object getVariable(String key,String defaultValue,boolean rawness){
      if(key == null) return null;
      Boolean bool = (Boolean)varhat.get("INTERNAL_RELOAD");
      if(bool != null && bool.booleanValue()){
        reload();
      }
      Object result = decryptVariable(key.toUpperCase(),rawness);
      if(result == null) return defaultValue;
      return result;
    }

    public static boolean isLocalizable(){
      Object local = getVariable("ISLOCALIZABLE");
      // Only the text "true", in any case, counts; anything else or a missing entry gives false.
      if(local != null && "true".equalsIgnoreCase(local.toString())){
        return true;
      }
      return false;
    }

    /**
     * refresh the XML (global_config.xml) configuration on both local and shared hashtable
     */
    public static void reload(){
        String filename = "global_config.xml";
        String propname = "global.config";
        /**
         * support -D global.config=... (file or directory)
         */
        String filedir = System.getProperty(propname);
        // Lookup order: global.config as a directory gets the file name appended with the platform
        // separator, and as a file it is used directly. If the property is unset or the path does
        // not exist, the warning prints and GlobalHandler searches, using global.config.url when
        // it parses as a URL and null otherwise.
        try{
            boolean found = false;
            if (filedir != null){
              File f = new File(filedir);
              if (f.exists()){
                if (f.isDirectory()){
                  String fullfilename = new StringBuilder(filedir).append(System.getProperty("file.separator")).append(filename).toString();
                  System.out.println("loading ".concat(fullfilename));
                  reload(new FileInputStream(fullfilename));
                  found = true;
                }else{
                  System.out.println("loading ".concat(filedir));
                  reload(new FileInputStream(filedir));
                  found = true;
                }
              }
            }

            if (!found){
              System.out.println("Warning! property '".concat(propname).concat("' is unspecified"));
              /**
               * support -D global.config.url=...
               */
              URL url = null;
              String configUrl = System.getProperty("global.config.url");
              if (configUrl != null){
                try{
                  url = new URL(configUrl);
                }catch (Exception ex){
                  ex.printStackTrace();
                }
              }
              reload(GlobalHandler.getInputStream(filename,url));
            }

        }catch (Throwable ex){
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
    }

    /**
     * refresh the XML (global_config.xml) configuration on both local and shared hashtable
     */
    public static void reload(InputStream is){
      // A null stream leaves both this table and CenterVariable untouched.
      if(is == null) return;

      // CenterVariable is refreshed before the local attributes are applied.
      CenterVariable.reload();

      try{
            DOMReader reader = new DOMReader();
            reader.loadXML(is);
            Hashtable hat = reader.getRootAttributes();
            System.out.println(hat);
            Enumeration els = hat.keys();
            while(els.hasMoreElements()){
                String key = (String)els.nextElement();
                String value = (String)hat.get(key);
                // Attributes are overlaid: keys absent from the file keep their current values.
                // Encryption is off here, so file values are stored as read, with keys upper-cased
                // by setVariable.
                setVariable(key,value,false);
            }
        }catch (Throwable ex){
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
    }

    public static void removeVariable(String key){
      if(key == null) return;
      key = key.toUpperCase();
      varhat.remove(key);
    }

    public static void setVariable(String key,String value){
      setVariable(key,value,true);
    }

    /**
     * Null keys or values are ignored. For the typed keys, an unparsable number leaves the
     * previous value in place. INTERNAL_RELOAD becomes true only for "true" in any case. Other
     * keys are encrypted only when encrypted is set and KEY_ENCRYPT is already "true" or "1", so
     * the flag must be stored before the value.
     */
    public static void setVariable(String key,String value,boolean encrypted){
      if(key == null || value == null) return;
      key = key.toUpperCase();
      if(key.equalsIgnoreCase("timeout")){
          try{
            varhat.put(key,new Integer(value));
          }catch(Exception ex){}
          return;
      }else if(key.equalsIgnoreCase("maxround")){
          try{
              varhat.put(key,new Integer(value));
          }catch(Exception ex){}
          return;
      }else if(key.equalsIgnoreCase("maxconnection")){
          try{
              varhat.put(key,new Integer(value));
          }catch(Exception ex){}
          return;
      }else if(key.equalsIgnoreCase("db_timeout")){
          try{
              varhat.put(key,new Long(value));
          }catch(Exception ex){}
          return;
      }else if(key.equalsIgnoreCase("internal_reload")){
          varhat.put(key,new Boolean(value));
          return;
      }


      if(encrypted){
        value = encryptVariable(key,value);
      }
      if(value != null){
        varhat.put(key,value);
      }
    }
    /**
     * enumerate the keys of all stored variables
     */
    public static Enumeration variables(){
      // Enumerates the live table, whose keys are upper-case except those stored through
      // reload(InputStream) before setVariable normalised them, which setVariable always does.
      return varhat.keys();
    }

}

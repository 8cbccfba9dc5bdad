/*
 * Copies one file to or from an FTP server using Apache Commons Net, through ftpFile for downloads
 * and doPut for uploads, or from main, which maps command-line flags to a host, credentials, paths
 * and a transfer mode. setHost must be called before the first transfer, because each transfer
 * creates and connects the single FTPClient on first use. Later transfers reuse that client and
 * log in again each time. The binary flag set by setBinary or setMode decides the file type set
 * before every transfer. doPut reports failure through its return value and errmsg, while ftpFile
 * lets exceptions propagate.
 */
package com.fs.dev.exec;

import com.fs.bean.misc.Trace;
import com.fs.interfaces.VersionInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

public class FileFtp implements VersionInterface {
	/**
	 * Created and connected on the first transfer, then reused by every later transfer on this
	 * instance.
	 */
	private FTPClient ftp=null;
	/**
	 * @uml.property  name="bimode"
	 */
	boolean bimode=true;
	
	/**
	 * @uml.property  name="errmsg"
	 */
	private String errmsg;
	
	/**
	 * @uml.property  name="serverflag"
	 */
	private boolean serverflag=false;

	public FileFtp(){
        super();
	}
	/**
	 * Only records the host; no connection is made until a transfer runs.
	 */
	public FileFtp(String server){
		super();
		try {
			setHost(server);
		}catch(Exception ex){
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
    public static void main(String args[]) {   
    	
    	if(args.length>0){
    		String host=null;
    		String uid=null;
    		String pwd=null;
    		String filename=null;
    		// dir and rdir start as empty strings, so the null checks below always pass and paths
    		// are built by plain concatenation with no separator added.
    		String dir="";
    		String rfile=null;
    		String rdir="";
        boolean ftpflag = true;
        boolean binary = true;

        int argCount = args.length;
        // Each value flag takes the next argument when one exists; that value is then also visited
        // as a flag, matches none of the branches and so is skipped.
        for (int i = 0 ; i < argCount; i++) {
          String para = args[i];
          
          
          if (para.equalsIgnoreCase("-f")) {
    				if (args.length > i + 1)
    					filename = args[i + 1];
    			} else  if (para.equalsIgnoreCase("-d")) {
    				if (args.length > i + 1)
    					dir = args[i + 1];
    			} else if (para.equalsIgnoreCase("-u")) {
    				if (args.length > i + 1)
    					uid = args[i + 1];
    			} else if (para.equalsIgnoreCase("-p")) {
    				if (args.length > i + 1)
    					pwd = args[i + 1];
    			} else if (para.equalsIgnoreCase("-h")) {
    				if (args.length > i + 1)
    					host = args[i + 1];
    			}	else if (para.equalsIgnoreCase("-r")) {
    				if (args.length > i + 1)
    					rdir = args[i + 1];
    			}	else if (para.equalsIgnoreCase("-t")) {
    				if (args.length > i + 1)
    					rfile = args[i + 1];
    			} else if (para.equalsIgnoreCase("-put"))  {
    				// Switches from the default download to an upload.
    				ftpflag= false;
    			}	else if (para.equalsIgnoreCase("-bin"))  {
    				binary = true;
    			}	else if (para.equalsIgnoreCase("-ascii"))  {
    				binary = false;
    			}	else if (para.equalsIgnoreCase("-?"))  {
    				usage();
    				System.exit(0);
    			}
        }
        
       try {

         FileFtp ftp= new FileFtp();
         ftp.setHost(host);
	 		   ftp.setBinary(binary);
	 		   
	 		   if (ftpflag ){
	           String src = rfile;
	           // For example, -r /out/ -t a.txt gives the remote source /out/a.txt, so the
	           // trailing slash must be part of the -r value.
	           if (rdir !=null )
	             src = rdir + rfile;
	           
	           String dest = filename;
	           if (dir != null)
	             dest = dir + filename;
	 		   	
	 		   	 // Download: the remote file rdir+rfile is saved as the local file dir+filename.
	 		   	 ftp.ftpFile(src,uid,pwd,dest);
	 		   	 
	 		   }	else {
	 		   	
               String src = filename;
               if (dir != null) 
                 src= dir + filename;
               // Upload: the local file dir+filename is stored as rfile after changing to rdir on
               // the server.
               ftp.doPut(src,uid,pwd,rdir,rfile);
         }
       }catch (Exception ex) {
           ex.printStackTrace();
       }
    }else	usage();
}
	
	public static void usage(){
		System.out.println("USAGE : "+FileFtp.class);		
		System.out.println("\t-h\thost");
		System.out.println("\t-u\tuser");
		System.out.println("\t-p\tpassword");
		System.out.println("\t-f\tfile name");
		System.out.println("\t-d\tdirectory");
		System.out.println("\t-t\ttermial file");
		System.out.println("\t-r\tremote host path");
		System.out.println("\t-put\tupload file to the server");
		System.out.println("\t-bin\tbinary transfer");
		System.out.println("\t-ascii\tascii transfer");
	}
		
	/**
	 * Drops the references to the client, message and host before the superclass finalizer runs.
	 */
	protected void finalize() throws Throwable {
		ftp=null;
		errmsg=null;
		host=null;
		super.finalize();
		
	}
	

	public boolean doPut(String src,String userid,String pwd,String destpath,String dest) {
		return (this.doPut(src, userid, pwd,destpath, dest,"sitealpha") );
	}
	
	public boolean doPut(String src,String userid,String pwd,String destpath,String dest,String site) {
		
		try{			
			if (ftp==null) {
				ftp=new FTPClient();
				ftp.connect(getHost());
			}
			Trace.info(this,"Start FTP-LOGIN");
			// A refused login becomes an IOException carrying the server's reply text, so that
			// text ends up in errmsg.
			if (!ftp.login(userid,pwd)) throw new IOException(ftp.getReplyString());
			Trace.info(this,"Pass LOGIN-Change Dir");
			// A failed directory change is an error only when a non-empty destpath was given; with
			// an empty one the upload goes to the current directory.
			if (!ftp.changeWorkingDirectory(destpath) && destpath != null && destpath.length() > 0)
				throw new IOException(ftp.getReplyString());
			Trace.info(this,"Pass CD");
			if (isBinary())
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			else
				ftp.setFileType(FTPClient.ASCII_FILE_TYPE);
			Trace.info(this,"PUTSRC : " + src);
			OutputStream toutput=ftp.storeFileStream(dest);
			// storeFileStream returns null when the server refuses the data transfer, and its
			// reply becomes the exception message.
			if (toutput==null) throw new IOException(ftp.getReplyString());
			Trace.info(this,"After PUT : " + src);			
			FileInputStream input=new FileInputStream(src);
			byte readByte[]=new byte[1024];
			int bytesRead=0;
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while( (bytesRead=input.read(readByte)) != -1)
				toutput.write(readByte,0,bytesRead);
			input.close();
			toutput.flush();
			toutput.close();
			// Both streams are closed first; completePendingCommand then reads the server's final
			// reply to the transfer, so the connection is ready for the next command.
			ftp.completePendingCommand();
		
			return true;
		}catch (Exception ex) {
			setErrmsg(ex.getMessage());
      Trace.error(ex);
		}
		return false;
		
	}


	public String fetchVersion() {
		return FileFtp.class+"=$Revision: 1.1 $\n";
		
	}
	public boolean ftpFile(String src,String userid,String pwd,String dest) throws Exception{
		return this.ftpFile(src, userid, pwd, dest,"sitealpha");
	}
  public boolean ftpFile(String src,String userid,String pwd,String dest,String site) throws Exception{
  	// The password is masked in the trace.
  	Trace.info(this,"ftpFile("+src+","+userid+",????,"+dest+","+site+")");
  	
			if (ftp==null) {
				ftp=new FTPClient();
				ftp.connect(getHost());
			}
			Trace.info(this,"FTP Login "+getHost() + " as "+userid);
			ftp.login(userid.trim(),pwd.trim());	
			System.out.println("FTP Pass Login");		
			byte[] bytes = new byte[1024];
			
			if (isBinary())
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			else
				ftp.setFileType(FTPClient.ASCII_FILE_TYPE);

			Trace.info(this,"FTP get File :" + src.trim());
		  InputStream	is=ftp.retrieveFileStream(src.trim());									
		  // A null stream means the server refused the retrieval, and its reply becomes the
		  // exception message.
		  if (is==null) throw new IOException(ftp.getReplyString());
		 
		  // FileOutputStream creates the local file or overwrites an existing one.
		  File file_out = new File(dest.trim());
			FileOutputStream os = new FileOutputStream(file_out);
		 
			int c=0;
		  while ((c = is.read(bytes)) != -1) {
		    os.write(bytes, 0, c);
		  }
		  is.close();
			os.close();
			ftp.completePendingCommand();
			Trace.info(this,"save as "+file_out);
	return true;
}
	
	/** Getter for property errmsg.
	 * @return Value of property errmsg.
	 *
	 */
	public java.lang.String getErrmsg() {
		return errmsg;
	}	

    public java.lang.String getHost() {
        return host;
    }
    
    public boolean isBinary() {
        return bimode;
    }
    
    public boolean isServer() {
        return serverflag;
    }
    
    public void setBinary(boolean binary) {
        bimode =  binary;
    }

	public void setErrmsg(java.lang.String newErrmsg) {
		errmsg = newErrmsg;
	}
	
	private String host;
    public void setHost(java.lang.String host) {
    	this.host=host;
    }
    
    public void setMode(String mode) {
	    // Any value other than binary, compared ignoring case, selects ASCII mode, and so does
	    // null.
	    if ( mode != null && "binary".equalsIgnoreCase(mode) )
	       bimode = true ;
	    else
	       bimode = false ;       
    }
    
    public void setServer(boolean flag) {
        serverflag =flag;
    }
    
		
}

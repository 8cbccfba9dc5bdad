package com.fs.dev.tool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * the main program for converting class files to and from the fs library format.
 */
public class ClassConverter implements ClassConvertInterface
{
    // declare variable(s)
    private String fileExtension="fsc";
    private ByteArrayOutputStream buffer=null;

    /**
     * starting method for convert java library to fs library.
     *
     * @param arg the command line argument list. follow list below : <br>
     * <ul>
     * <li>-f source-file-name
     * <li>-s target-file-name
     * <li>-d input-directory
     * <li>-o output-directory
     * </ul>
     *
     * @see #loadFile(java.lang.String)
     * @see #loadFile(java.lang.String, boolean)
     * @see #saveFileAs(java.lang.String)
     * @see #saveFileAs(java.lang.String, boolean)
     */
    public static void main(String arg[])
    {
        try
        {
            // define parameter(s)
            String afile=null;
            String asfile=null;
            String indir=null;
            String outdir=null;
            boolean encoding=false;
            boolean decoding=false;

            // with no arguments only the usage text is printed.
            if(arg.length>0)
            {
                ClassConverter converter=new ClassConverter();
                int argCount=arg.length;

                for(int i=0; i<argCount; i++)
                {
                    String para=arg[i];

                    if(para.equalsIgnoreCase("-f"))
                    {
                        // an option given as the last argument has no value and is ignored.
                        if(arg.length>(i+1))
                        {
                            afile=arg[i+1];
                        }
                    }
                    else if(para.equalsIgnoreCase("-s"))
                    {
                        if(arg.length>(i+1))
                        {
                            asfile=arg[i+1];
                        }
                    }
                    else if(para.equalsIgnoreCase("-d"))
                    {
                        if(arg.length>(i+1))
                        {
                            indir=arg[i+1];
                        }
                    }
                    else if(para.equalsIgnoreCase("-o"))
                    {
                        if(arg.length>(i+1))
                        {
                            outdir=arg[i+1];
                        }
                    }
                    else if(para.equalsIgnoreCase("-enc"))
                    {
                        encoding=true;
                    }
                    else if(para.equalsIgnoreCase("-dec"))
                    {
                        decoding=true;
                    }
                    else if(para.equals("-?") || para.equals("-h"))
                    {
                        // -? and -h are matched case sensitively, unlike the other options, and
                        // end the program immediately.
                        System.out.println("USAGE "+ClassConverter.class+" -f file-name -s save as file -d input-directory -o output-directory");

                        System.exit(0);
                    }
                    // endif
                }
                // end for

                if(afile==null)
                {
                    if(indir!=null)
                    {
                        if(outdir==null)
                        {
                            // without -o the output goes back into the input directory,
                            // overwriting files with the same name.
                            outdir=indir;
                        }

                        // ask for out directory
                        BufferedReader rd=new BufferedReader(new InputStreamReader(System.in));
                        System.out.println("Warning, you do not specified output directory !!!");
                        System.out.println("All files in "+outdir+" will be replace with the newer one");
                        System.out.println("or you may defined it now.");
                        System.out.print("Enter output directory : ");

                        String readin=rd.readLine();
                        // an empty answer keeps the current output directory; a typed one must
                        // already exist or the program exits. readLine returns null at end of
                        // input, which throws here.
                        if(!readin.trim().equals(""))
                        {
                            outdir=readin;

                            File ofile=new File(outdir);
                            if(!ofile.exists())
                            {
                                System.out.println("Output directory is not existing !!!");

                                System.exit(0);
                            }
                        }
                        // endif

                        System.out.println("Convert files will be deliver to "+outdir);

                        File file=new File(indir);
                        if(file.exists())
                        {
                            File files[]=file.listFiles();
                            // only readable regular files in the top level are converted;
                            // subdirectories are skipped.
                            for(int i=0; i<files.length; i++)
                            {
                                if(files[i].isFile() && files[i].canRead())
                                {
                                    String fname=files[i].getName();
                                    String fpath=files[i].getAbsolutePath();

                                    // the same converter is reused, so each file replaces the
                                    // previous buffer before saving.
                                    converter.loadFile(fpath, decoding);
                                    converter.saveFileAs(outdir+File.separator+fname, encoding);
                                }
                            }
                            // end for
                        }
                        // endif file exists
                    }
                    // end if indir!=null
                }
                else
                {
                    converter.loadFile(afile, decoding);
                    // without -s the target name is null and saveFileAs throws on it.
                    converter.saveFileAs(asfile, encoding);
                }
                // endif afile==null
            }
            else
            {
                System.out.println("USAGE "+ClassConverter.class+" -f file-name -s save as file -d input-directory -o output-directory");
            }
            // end if arg.length processing
        }
        catch(Exception ex)
        {
                ex.printStackTrace();
        }
    }

    /**
     * finalized resource before release all object. this method will release
     * all cache contains in this class.
     */
    protected void finalize()
        throws Throwable
    {
        // fields are cleared before the superclass finalizer runs.
        fileExtension=null;
        buffer=null;

        super.finalize();
    }

    /**
     * read and return file content
     */
    protected ByteArrayOutputStream readStream(InputStream is)
        throws Exception
    {
        // read input stream
        ByteArrayOutputStream bout=new ByteArrayOutputStream();

        byte buff[]=new byte[8192];
        int count=0;

        // copy until end of stream; the stream itself is not closed here.
        while((count=is.read(buff, 0, buff.length))!=-1)
        {
            bout.write(buff, 0, count);
        }

        bout.close();

        return bout;
    }

    /**
     * write bytes array into specific file
     *
     * @param bytes the byte(s)
     * @param filename the file
     */
    protected void saveFileAs(byte[] bytes, String filename)
        throws Exception
    {
        // exception
        if(bytes==null)
        {
            // null content or an empty name writes nothing and reports nothing.
            return;
        }

        // exception
        if(filename==null || filename.trim().equals(""))
        {
            return;
        }

        try
        {
            // write errors are printed and swallowed, so callers never see a failure from this
            // method.
            FileOutputStream fos=new FileOutputStream(filename);

            fos.write(bytes);

            fos.close();

            // show message
            System.out.println("save file as "+filename);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * revert encoded byte array to original one. when the first four bytes
     * are all 0xFF, the original header is taken from the last four bytes.
     *
     * @param bytes the byte(s) to revert
     * @return array of byte(s)
     * @exception Exception if error occurred
     */
    public byte[] decodeBytes(byte bytes[])
        throws Exception
    {
        // declare variable(s)
        int skip=0;

        // a header of four 0xFF bytes marks encoded content; the real header was moved to the last
        // four bytes, so restore it in place and drop the trailing copy. Arrays shorter than four
        // bytes throw here.
        if(bytes[0]==(byte)255 && bytes[1]==(byte)255 && bytes[2]==(byte)255 && bytes[3]==(byte)255)
        {
            bytes[3]=(bytes[bytes.length-1]);
            bytes[2]=(bytes[bytes.length-2]);
            bytes[1]=(bytes[bytes.length-3]);
            bytes[0]=(bytes[bytes.length-4]);

            skip=4;
        }

        // now translate
        byte results[]=new byte[bytes.length-skip];
        // without the marker skip stays 0 and the bytes are copied unchanged, so decoding plain
        // content is harmless. Example: 12 encoded bytes give 8 decoded bytes.
        System.arraycopy(bytes, 0, results, 0, bytes.length-skip);

        return results;
    }

    /**
     * revert encoded stream to original byte array
     *
     * @param is the stream
     * @return array of byte(s)
     * @exception Exception if error occurred
     */
    public byte[] decodeStream(InputStream is)
        throws Exception
    {
        // read input stream
        ByteArrayOutputStream bout=readStream(is);

        return decodeBytes(bout.toByteArray());
    }

    /**
     * encode bytes: the first four bytes are replaced with 0xFF and
     * appended to the end of the result.
     *
     * @param bytes the byte(s) to encode
     * @return the encoding result
     * @throws Exception if error occurred.
     */
    public byte[] encodeBytes(byte[] bytes)
        throws Exception
    {
        // define variable(s)
        byte header[]=new byte[4];
            // save the first four bytes before overwriting them; they are appended at the end so
            // decodeBytes can put them back. Input shorter than four bytes throws.
            header[0]=(bytes[0]);
            header[1]=(bytes[1]);
            header[2]=(bytes[2]);
            header[3]=(bytes[3]);

            // the caller's array is modified in place, so the buffer passed in no longer holds the
            // original header afterwards.
            bytes[0]=(byte)255;
            bytes[1]=(byte)255;
            bytes[2]=(byte)255;
            bytes[3]=(byte)255;

        // define variable(s)
        int len=bytes.length+4;
        byte results[]=new byte[len];

        System.arraycopy(bytes, 0, results, 0, bytes.length);

        results[len-4]=header[0];
        results[len-3]=header[1];
        results[len-2]=header[2];
        results[len-1]=header[3];

        return results;
    }

    /**
     * encode the content of a stream.
     *
     * @param is the stream to encode.
     * @return the encoding result.
     * @throws Exception if error occurred.
     *
     * @see #encodeBytes(byte[])
     */
    public byte[] encodeStream(InputStream is)
        throws Exception
    {
        // read input stream
        ByteArrayOutputStream bout=readStream(is);

        return encodeBytes(bout.toByteArray());
    }

    /**
     * return extension of class file.
     *
     * @return the extension of class file.
     */
    public String getExtension()
    {
        return this.fileExtension;
    }

    /**
     * load file into cache.
     *
     * @param filename the filename to load.
     *
     * @throws Exception if error occurred.
     *
     * @see #loadFile(java.lang.String, boolean)
     */
    public void loadFile(String filename)
        throws Exception
    {
        this.loadFile(filename, false);
    }

    /**
     * load file into cache.
     *
     * @param filename the file to load.
     * @param decoded the flag that mean decode the file content.
     *
     * @throws Exception if error occurred.
     */
    public void loadFile(String filename, boolean decoded)
        throws Exception
    {
        // define variable(s)
        int idx=filename.lastIndexOf(".");
        // with no dot, idx is -1 and the whole name is treated as the extension.
        String extension=filename.substring(idx+1);

        // a file with the fsc extension is always decoded, whatever the decoded flag says.
        if(extension.equalsIgnoreCase(getExtension()))
        {
            // fs library file is encoded
            // so, it must be decoded after reading
            byte b[]=decodeStream(new FileInputStream(filename));
            buffer=new ByteArrayOutputStream();
            buffer.write(b);
        }
        else
        {
            if(decoded)
            {
                byte b[]=decodeStream(new FileInputStream(filename));
                buffer=new ByteArrayOutputStream();
                buffer.write(b);
            }
            else
            {
                // plain read keeps the bytes exactly as stored on disk.
                buffer=readStream(new FileInputStream(filename));
            }
        }
    }

    /**
     * save the cached memory into file.
     *
     * @param filename the file to save cache.
     *
     * @throws Exception if error occurred.
     *
     * @see #saveFileAs(java.lang.String, boolean)
     */
    public void saveFileAs(String filename)
        throws Exception
    {
        this.saveFileAs(filename, false);
    }

    /**
     * save the cached memory into file.
     *
     * @param filename the file to save cache.
     * @param encoded encode the content for this save method.
     *
     * @throws Exception if error occurred.
     */
    public void saveFileAs(String filename, boolean encoded)
        throws Exception
    {
        // define variable(s)
        int idx=filename.lastIndexOf(".");
        String extension=filename.substring(idx+1);

        // saving under the fsc extension always encodes, whatever the encoded flag says.
        if(extension.equalsIgnoreCase(getExtension()))
        {
            // fs library file is encoded
            // so, the output byte(s) must be encoded
            // before saving to file
            saveFileAs(encodeBytes(buffer.toByteArray()), filename);
        }
        else
        {
            if(encoded)
            {
                saveFileAs(encodeBytes(buffer.toByteArray()), filename);
            }
            else
            {
                // when not encoding, the buffer goes through decodeBytes, which only changes
                // content carrying the 0xFF marker; plain content is written unchanged.
                saveFileAs(decodeBytes(buffer.toByteArray()), filename);
            }
        }
    }
}

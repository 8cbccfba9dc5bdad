/*
 * Wraps every line of a text file between two optional fixed strings and escapes double quotes
 * inside the line with a backslash. main fills the fields from command-line options and calls
 * execute. execute reads the input file line by line and writes one wrapped line per input line.
 * convert does the quoting and is protected, so a subclass can replace it.
 */
package com.fs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class JPress  {

    private String infile = null;
    private String outfile = null;
    private String firstexpress = null;
    private String secondexpress = null;

	/**
	 * Escapes double quotes with a backslash.
	 * @return java.lang.String
	 * @param source java.lang.String
	 */
	protected String convert(String source) {
        // A null line yields an empty string rather than an exception.
        if (source == null) return "";
		StringBuffer buf = new StringBuffer();
		// Returning delimiters as tokens lets each quote be seen on its own and prefixed. Only the
		// double-quote character is changed; all other text, backslashes included, is copied as
		// is. For example, say "hi" becomes say \"hi\".
		StringTokenizer token =
			new StringTokenizer(source, "\"", true);
		while(token.hasMoreElements()) {
			String item = token.nextToken();
			if (item.equals("\"")) {
				buf.append("\\");
			}
			buf.append(item);
		}			
		return buf.toString();
	}
    /**
     * Wraps each input line between the first and second expressions.
     */
    public void execute() throws Exception {
        // Without both an input and an output file name, execute returns and nothing is read or
        // written.
        if ( (getInfile() == null) || getInfile().trim().equals("") ) {
            return;
        }
        if ( (getOutfile() == null) || getOutfile().trim().equals("") ) {
            return;
        }
        String LF = "\n";
        FileInputStream in = new FileInputStream(getInfile());
        BufferedReader br =
            new BufferedReader(
                new InputStreamReader(in));
        FileOutputStream out = new FileOutputStream(getOutfile());
        BufferedWriter bw =
            new BufferedWriter(
                new OutputStreamWriter(out));
        // Lines are not trimmed, and an empty line still gets both expressions. For example, with
        // first expression x(" and second expression "); the line a"b is written as x("a\"b");.
        String line = br.readLine();
        while(line != null) {
            // A null expression is skipped, so either side can be left unset.
            if (getFirstExpress() != null) {
                bw.write(getFirstExpress());
            }
			line = convert(line);
			bw.write(line);
            if (getSecondExpress() != null) {
                bw.write(getSecondExpress());
            }
            // Each output line ends with a bare newline regardless of platform, and the default
            // charset is used for reading and writing.
            bw.write(LF);
            line = br.readLine();
        }
        br.close();
        bw.close();
        in.close();
        out.close();
    }
    /**
     * Returns the first expression.
     * @return String
     */
    public String getFirstExpress() {
        return firstexpress;
    }

    /**
     * Returns the infile.
     * @return String
     */
    public String getInfile() {
        return infile;
    }

    /**
     * Returns the outfile.
     * @return String
     */
    public String getOutfile() {
        return outfile;
    }
    /**
     * Returns the second expression.
     * @return java.lang.String
     */
    public java.lang.String getSecondExpress() {
        return secondexpress;
    }

    public static void main(String[] args) {
        try {
            if (args.length > 0) {
                JPress jp = new JPress();
                // An option takes its value from the next argument. An option given last with no
                // value is ignored, and a repeated option keeps its last value.
                for (int i = 0, icount = args.length; i < icount; i++) {
                    String para = args[i];
                    if (para.equalsIgnoreCase("-i")) {
                        if (args.length > i + 1) {
                            jp.setInfile(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-o")) {
                        if (args.length > i + 1) {
                            jp.setOutfile(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-f")) {
                        if (args.length > i + 1) {
                            jp.setFirstExpress(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-s")) {
                        if (args.length > i + 1) {
                            jp.setSecondExpress(args[i + 1]);
                        }
                    }
                }
                jp.execute();
            } else {
                // usage
                System.out.println("USAGE : " + JPress.class);
                System.out.println("\t-i input file");
                System.out.println("\t-o output file");
                System.out.println("\t-f first expression");
                System.out.println("\t-s second expression");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the first expression.
     * @param express The first expression to set
     */
    public void setFirstExpress(String express) {
        this.firstexpress = express;
    }

    /**
     * Sets the infile.
     * @param infile The infile to set
     */
    public void setInfile(String infile) {
        this.infile = infile;
    }

    /**
     * Sets the outfile.
     * @param outfile The outfile to set
     */
    public void setOutfile(String outfile) {
        this.outfile = outfile;
    }

    /**
     * Sets the second expression.
     * @param express java.lang.String
     */
    public void setSecondExpress(java.lang.String express) {
        this.secondexpress = express;
    }
}

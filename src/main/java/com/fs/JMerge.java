/*
 * Joins physical lines of a delimited text file into records. A line with fewer delimiter
 * characters than the maximum is held in a buffer, and the first line that reaches the maximum is
 * written after the buffered text, ending the record. main copies option values into the instance
 * fields and then calls execute, which streams the input file to the output file line by line. All
 * settings are plain fields, so the setters must be called before execute.
 */
package com.fs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class JMerge  {

    private String infile = null;
    private String outfile = null;
    private String concatinator = "\\";
    /**
     * Each character of this string counts as a delimiter, because StringTokenizer splits on any
     * of them individually.
     */
    private String delimiter = "|";
    /**
     * Number of delimiter characters a line must contain to be treated as the end of a record.
     */
    private int maximum = 70;

    /**
     * Merges lines with fewer delimiters than maximum into the next complete line.
     */
    public void execute() throws Exception {
        // A missing or blank file name on either side makes execute return without opening any
        // file.
        if ( (getInfile() == null) || getInfile().trim().equals("") ) {
            return;
        }
        if ( (getOutfile() == null) || getOutfile().trim().equals("") ) {
            return;
        }
        String LF = "\n";
        // Reading and writing use the platform default charset, and every output record ends with
        // a bare newline whatever the platform.
        FileInputStream in = new FileInputStream(getInfile());
        BufferedReader br =
            new BufferedReader(
                new InputStreamReader(in));
        FileOutputStream out = new FileOutputStream(getOutfile());
        BufferedWriter bw =
            new BufferedWriter(
                new OutputStreamWriter(out));
        String line = br.readLine();
        StringBuffer buf = new StringBuffer();
        while(line != null) {
            // count delimiters in the line
            int counter = 0;
            // With returnDelims true, each delimiter comes back as its own one-character token,
            // and those tokens are what the counter tallies. For example, with delimiter "|" and
            // maximum 3, "a|b" counts 1 and is buffered. Then "c|d|e|f" counts 3, so "a|bc|d|e|f"
            // is written.
            StringTokenizer token =
                new StringTokenizer(
                    line,
                    getDelimiter(),
                    true);
            while(token.hasMoreElements()) {
                String key = token.nextToken();
                if (key.length() == 1 && getDelimiter().indexOf(key) >= 0) {
                    counter++;
                }
            }
            if (counter < getMaximum()) {
                // Pieces are trimmed and appended with no separator between them, so spaces at the
                // split points are lost.
                buf.append(line.trim());
            } else {
                bw.write(buf.toString());
                bw.write(line.trim());
                bw.write(LF);
                buf.setLength(0);
            }
            line = br.readLine();
        }
        br.close();
        bw.close();
        in.close();
        out.close();
    }
    /**
     * Returns the concatinator.
     * @return String
     */
    public String getConcatinator() {
        return concatinator;
    }

    /**
     * Returns the delimiter.
     * @return String
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * Returns the infile.
     * @return String
     */
    public String getInfile() {
        return infile;
    }

    /**
     * Returns the maximum.
     * @return int
     */
    public int getMaximum() {
        return maximum;
    }

    /**
     * Returns the outfile.
     * @return String
     */
    public String getOutfile() {
        return outfile;
    }

    public static void main(String[] args) {
        try {
            if (args.length > 0) {
                JMerge jm = new JMerge();
                // Each option takes its value from the following argument. The loop still advances
                // one step at a time, so the value itself is also checked against the option
                // names.
                for (int i = 0, icount = args.length; i < icount; i++) {
                    String para = args[i];
                    if (para.equalsIgnoreCase("-i")) {
                        if (args.length > i + 1) {
                            jm.setInfile(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-o")) {
                        if (args.length > i + 1) {
                            jm.setOutfile(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-c")) {
                        if (args.length > i + 1) {
                            jm.setConcatinator(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-d")) {
                        if (args.length > i + 1) {
                            jm.setDelimiter(args[i + 1]);
                        }
                    } else if (para.equalsIgnoreCase("-x")) {
                        if (args.length > i + 1) {
                            // The maximum is read from -x. A non-numeric value throws
                            // NumberFormatException, which the outer catch prints, and execute is
                            // not run.
                            jm.setMaximum(Integer.parseInt(args[i + 1]));
                        }
                    }
                }
                jm.execute();
            } else {
                // usage
                System.out.println("USAGE : " + JMerge.class);
                System.out.println("\t-i input file");
                System.out.println("\t-o output file");
                System.out.println("\t-c concatinator");
                System.out.println("\t-d delimiter");
                System.out.println("\t-m maximum number");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the concatinator.
     * @param concator The concatinator to set
     */
    public void setConcatinator(String concator) {
        this.concatinator = concator;
    }

    /**
     * Sets the delimiter.
     * @param delimit The delimiter to set
     */
    public void setDelimiter(String delimit) {
        this.delimiter = delimit;
    }

    /**
     * Sets the infile.
     * @param infile The infile to set
     */
    public void setInfile(String infile) {
        this.infile = infile;
    }

    /**
     * Sets the maximum.
     * @param max The maximum to set
     */
    public void setMaximum(int max) {
        this.maximum = max;
    }

    /**
     * Sets the outfile.
     * @param outfile The outfile to set
     */
    public void setOutfile(String outfile) {
        this.outfile = outfile;
    }
}

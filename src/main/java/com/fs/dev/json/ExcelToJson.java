package com.fs.dev.json;

import com.fs.bean.util.JSONUtility;
import com.fs.interfaces.DisposeInterface;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel to JSON (javascript object text format)
 */
public class ExcelToJson implements Serializable, DisposeInterface {

    public static void main(String[] args) {
        try{
            if(args.length>0){
                String  para;
                ExcelToJson ext = new ExcelToJson();
                int isz = args.length ;
                // The loop does not skip an option's value, so a value that matches an option name
                // is read as that option too. A later repeat of an option overrides the earlier
                // one.
                for(int i=0 ; i< isz ; i++){
                    para = args[i];
                    if(para.equalsIgnoreCase("-f")){
                        if(args.length>i+1){
                            ext.setFileName(args[i+1]);
                        }
                    }else if(para.equalsIgnoreCase("-h")){
                        if(args.length>i+1){
                            // A non-numeric value makes parseInt throw, and the outer catch only
                            // prints the stack trace.
                            ext.setHeaderRow(Integer.parseInt(args[i+1]));
                        }
                    }else if(para.equalsIgnoreCase("-k")){
                        if(args.length>i+1){
                            ext.setKeyColumn(Integer.parseInt(args[i+1]));
                        }
                    }else if(para.equalsIgnoreCase("-o")){
                        if(args.length>i+1){
                            ext.setOutfile(args[i+1]);
                        }
                    }else if(para.equalsIgnoreCase("-enc")){
                        if(args.length>i+1){
                            ext.setEncoding(args[i+1]);
                        }
                    }else if(para.equalsIgnoreCase("-?")){
                        usage();
                        System.exit(0);
                    }
                }
                if(ext.getFileName()!=null){
                    ext.execute();
                }else{
                    System.out.println("Input file is not specified");
                }
            }else{
                usage();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * usage
     */
    public static void usage(){
        System.out.println("USAGE : "+ExcelToJson.class);
        System.out.println("\t-f excel-file-name");
        System.out.println("\t-h header row number");
        System.out.println("\t-k key column index");
        System.out.println("\t-o out put json text file");
        System.out.println("\t-enc out put json file encoding");
    }
    private String  filename = null;
    private String  outfile  = null;
    /**
     * -1 means all sheets; 0 or more picks that one sheet by its 0-based index.
     */
    private int     sheetNo  = -1;
    private int     keycolumn= 0;
    /**
     * 1-based row number of the header row. The key column is a 0-based index.
     */
    private int     headerRow= 1;
    private String  encoding = null;
    
    /**
     * new ExcelToJson object
     */
    public ExcelToJson(){
        super();
    }
    
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /* (non-Javadoc)
     * @see com.fs.interfaces.DisposeInterface#dispose()
     */
    public void dispose() {
        filename = null;
        outfile  = null;
        encoding = null;
    }
    
    /**
     * execute
     * @throws Exception
     */
    public void execute() throws Exception{
        execute(getFileName(), getOutfile());
    }
    
    /**
     * execute
     * @param in
     * @return Map
     * @throws Exception
     */
    public Map execute(InputStream in) throws Exception {
        return execute(in, getKeyColumn(), getHeaderRow(), HashMap.class);
    }

    /**
     * execute
     * @param in
     * @return Map
     * @throws Exception
     */
    public Map execute(InputStream in, int keyColumn, int headerRow) throws Exception {
        return execute(in, keyColumn, headerRow, HashMap.class);
    }

    /**
     * execute
     * @param in
     * @return Map
     * @throws Exception
     */
    public Map execute(InputStream in, int keyColumn, int headerRow, Class mapClass) throws Exception {
        // Entries are keyed by the header text of each value column, each holding a map of
        // key-cell text to cell text. All sheets share this one map, so a header repeated across
        // sheets keeps adding to the inner map that the later sheet created.
        Map result = new Hashtable();
        Sheet cursheet;
        int i, isz;
        // Both the POIFS wrapper and HSSFWorkbook handle only the binary .xls format. The mapClass
        // argument sets only the type of the inner maps, and it needs a public no-argument
        // constructor.
        POIFSFileSystem fs = new POIFSFileSystem(in);
        Workbook wb = new HSSFWorkbook(fs);
        isz = wb.getNumberOfSheets();
        for (i = 0; i < isz; i++) {
            System.out.println("sheet = "+i+", require = "+getSheetNumber()+" : "+(getSheetNumber()>=0 && i!=getSheetNumber()));
            // A sheet number of zero or more limits the output to that sheet; the default -1
            // processes every sheet.
            if(getSheetNumber()>=0 && i!=getSheetNumber()){
                continue;
            }
            cursheet = wb.getSheetAt(i);
            int rows = cursheet.getLastRowNum() + 1;
            Hashtable colhat = new Hashtable();
            System.out.println("sheet("+i+") = rows="+rows+", header = "+headerRow+", key = "+keyColumn);
            // With headerRow 1 and a sheet whose last row index is 0, rows is 1 and the test 0 < 1
            // still passes. A header row past the sheet's end skips the whole sheet.
            if(headerRow-1<rows){
                Row hrow = cursheet.getRow(headerRow - 1);
                if (hrow != null) {
                    Cell cell;
                    String lang;
                    int j;
                    int colno = hrow.getLastCellNum()+1;
                    // The header row is 1-based (default 1 means POI row 0), but column indexes
                    // are 0-based. Value columns start just after the key column. getLastCellNum
                    // already returns last index plus one, so the bound of colno + 1 probes two
                    // empty slots past the end, and getCell returns null for them.
                    for (j = keyColumn + 1; j < colno + 1; j++) {
                        cell = hrow.getCell((short)j);
                        if (cell != null) {
                            lang = cell.getStringCellValue();
                            // A header text seen twice replaces the earlier column's inner map, so
                            // only the last column with that header keeps its values.
                            result.put(lang, (Map)mapClass.newInstance());
                            colhat.put(j + "", lang);
                        }
                    }
                }
                int r, j;
                Cell cell, keyCell;
                String lang;
                DataFormatter formatter = new DataFormatter();
                formatter.setUseCachedValuesForFormulaCells(true);
                // Data rows start at the 0-based index equal to headerRow, which is the row right
                // below the header. For example, headerRow 1 reads rows 1 to rows - 1.
                for (r = headerRow; r < rows; r++) {
                    Row row = cursheet.getRow(r);
                    if (row != null) {
                        keyCell = row.getCell((short)keyColumn);
                        // rows without a key cell have nothing to map to
                        if(keyCell==null){
                            continue;
                        }
                        int colno = row.getLastCellNum()+1;
                        for (j = keyColumn + 1; j < colno + 1; j++) {
                            cell = row.getCell((short)j);
                            if (cell!=null) {
                                // Columns whose header cell was missing have no name in colhat, so
                                // their values are dropped.
                                lang = (String)colhat.get(j + "");
                                if(lang==null){
                                    continue;
                                }
                                Map hatCol = (Map)result.get(lang);
                                if(hatCol!=null){
                                    String value;
                                    // The key and the value are both read as formatted text, so
                                    // numeric cells and the cached results of formula cells are
                                    // converted to strings. A key that appears twice keeps the
                                    // value from the later row.
                                    value = formatter.formatCellValue(cell);
                                    hatCol.put(formatter.formatCellValue(keyCell), value);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * execute
     * @param in
     * @param out
     * @throws Exception
     */
    public void execute(InputStream in, OutputStream out) throws Exception{
        if(in!=null && out!=null){
            Map result = execute(in, getKeyColumn(), getHeaderRow(), HashMap.class);
            if(result!=null){
                BufferedWriter writer = null;
                // A null or blank encoding falls back to the platform default charset.
                if(getEncoding()==null || (getEncoding().trim()).equals("")){
                    writer = new BufferedWriter(new OutputStreamWriter(out));
                }else{
                    writer = new BufferedWriter(new OutputStreamWriter(out, getEncoding()));
                }
                writer.write(JSONUtility.parseJSON(result, null));
                // Closing the writer also closes the caller's output stream. The input stream is
                // never closed here.
                writer.close();
            }
        }
    }
    /**
     * execute
     * @param infile
     * @param outfile
     * @throws Exception
     */
    public void execute(String infile, String outfile) throws Exception{
        if(infile!=null){
            if(outfile==null){
                int idx = infile.lastIndexOf(".");
                // The output name replaces the last extension, for example "data.xls" becomes
                // "data.json". A dot inside a directory name with no extension in the file name is
                // also treated as the extension.
                outfile = (idx>=0 ? infile.substring(0, idx) : infile)+".json";
            }
            System.out.println("open "+infile);
            // Opening the output stream creates or truncates the output file before the workbook
            // is parsed. A parse failure therefore leaves an empty file behind.
            execute(new FileInputStream(infile), new FileOutputStream(outfile));
            System.out.println("save as "+outfile);
        }
    }
    /**
     * fetch encoding
     * @return String
     */
    public String getEncoding(){
        return encoding;
    }
    /**
     * fetch file name
     * @return String
     */
    public String getFileName(){
        return filename;
    }
    /**
     * fetch header row no
     * @return int
     */
    public int getHeaderRow(){
        return headerRow;
    }
    /**
     * fetch key column No
     * @return int
     */
    public int getKeyColumn(){
        return keycolumn;
    }
    /**
     * fetch out put file name
     * @return String
     */
    public String getOutfile(){
        return outfile;
    }
    /**
     * fetch sheet number in workbook
     * @return sheet number
     */
    public int getSheetNumber(){
        return sheetNo;
    }
    /**
     * set json encoding
     * @param encoding
     */
    public void setEncoding(String encoding){
        this.encoding = encoding;
    }
    /**
     * set file name
     * @param filename
     */
    public void setFileName(String filename){
        this.filename = filename;
    }
    /**
     * set header row number
     * @param row
     */
    public void setHeaderRow(int row){
        this.headerRow = row;
    }
    /**
     * set key column number
     * @param columnNo
     */
    public void setKeyColumn(int columnNo){
        this.keycolumn = columnNo;
    }
    /**
     * set out put file name
     * @param outfile
     */
    public void setOutfile(String outfile){
        this.outfile = outfile;
    }
    /**
     * set Sheet number , -1 for all sheet.
     * @param sheet
     */
    public void setSheetNumber(int sheet){
        this.sheetNo = sheet;
    }
}

/*
 * Describes a nine-field record whose values are all held as strings, and a command-line driver
 * that exercises it. initialize registers each field name with a JDBC type and a type label. Each
 * getter and setter reads or writes that same name through getMember and setMember. main builds a
 * GlobalBean holding the request settings and a pre-filled ExampleBean, applies command-line
 * options to both, and passes both to TheTransportor.transport. It then prints the bean and every
 * row it carries back.
 */
package com.fs.bean;

import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.util.GlobalBean;

import java.sql.Types;
import java.util.Enumeration;

/**
 * ExampleBean is the BeanSchema for the sample table.
 * 
 * @see BeanSchema
 */
public class ExampleBean extends BeanSchema {
    /**
     * Initialize the bean.
     */
    protected void initialize() {
        // Runs the base setup before this class registers its own fields.
        super.initialize();

        // Each name registered here is the key the accessors below pass to getMember and
        // setMember, so renaming one means changing both places. Several fields share
        // Types.VARCHAR but carry different labels, such as "String" for fieldchar and "Char" for
        // fieldvarchar.
        addSchema("fieldchar", Types.VARCHAR, "String");
        addSchema("fielddecimal", Types.DECIMAL, "Decimal");
        addSchema("fielddate", Types.DATE, "Date");
        addSchema("fieldtime", Types.TIME, "Time");
        addSchema("fieldinteger", Types.INTEGER, "Integer");
        addSchema("fieldvarchar", Types.VARCHAR, "Char");
        addSchema("fieldflag", Types.VARCHAR, "Flag");
        addSchema("fieldbox", Types.VARCHAR, "Box");
        addSchema("fieldtext", Types.VARCHAR, "Text");
    }

    /**
     * To get class version.
     * 
     * @return java.lang.String version.
     */
    public String fetchVersion() {
        // Appends one line for this class to the version text built by the superclass chain.
        String version = super.fetchVersion()
                + ExampleBean.class + "=$Revision$\n";
        return version;
    }

    /**
     * Get char field.
     * 
     * @return java.lang.String
     */
    public String getFieldchar() {
        // Returns the string stored under the name registered in initialize, not a typed value.
        return getMember("fieldchar");
    }

    /**
     * Set char field.
     */
    public void setFieldchar(String newFieldchar) {
        setMember("fieldchar", newFieldchar);
    }

    /**
     * Get decimal field with comma separate.
     * 
     * @return java.lang.String
     */
    public String getFielddecimal() {
        // Returns the stored member string as it is; any comma handling happens in getMember or
        // the reform adapter, not here.
        return getMember("fielddecimal");
    }

    /**
     * Set decimal field.
     */
    public void setFielddecimal(String newFielddecimal) {
        // Takes a plain string such as "12350", as main passes.
        setMember("fielddecimal", newFielddecimal);
    }

    /**
     * Get date field.
     * 
     * @return java.lang.String
     */
    public String getFielddate() {
        return getMember("fielddate");
    }

    /**
     * Set date field.
     */
    public void setFielddate(String newFielddate) {
        setMember("fielddate", newFielddate);
    }

    /**
     * Get time field.
     * 
     * @return java.lang.String
     */
    public String getFieldtime() {
        return getMember("fieldtime");
    }

    /**
     * Set time field.
     */
    public void setFieldtime(String newFieldtime) {
        setMember("fieldtime", newFieldtime);
    }

    /**
     * Get integer field with comma separate.
     * 
     * @return java.lang.String
     */
    public String getFieldinteger() {
        return getMember("fieldinteger");
    }

    /**
     * Set integer field.
     */
    public void setFieldinteger(String newFieldinteger) {
        setMember("fieldinteger", newFieldinteger);
    }

    /**
     * Get varchar field.
     * 
     * @return java.lang.String
     */
    public String getFieldvarchar() {
        return getMember("fieldvarchar");
    }

    /**
     * Set varchar field.
     */
    public void setFieldvarchar(String newFieldvarchar) {
        setMember("fieldvarchar", newFieldvarchar);
    }

    /**
     * Get flag field.
     * 
     * @return java.lang.String
     */
    public String getFieldflag() {
        return getMember("fieldflag");
    }

    /**
     * Set flag field.
     */
    public void setFieldflag(String newFieldflag) {
        setMember("fieldflag", newFieldflag);
    }

    /**
     * Get box field.
     * 
     * @return java.lang.String
     */
    public String getFieldbox() {
        return getMember("fieldbox");
    }

    /**
     * Set box field.
     */
    public void setFieldbox(String newFieldbox) {
        setMember("fieldbox", newFieldbox);
    }

    /**
     * Get text field.
     * 
     * @return java.lang.String
     */
    public String getFieldtext() {
        return getMember("fieldtext");
    }

    /**
     * Set text field.
     */
    public void setFieldtext(String newFieldtext) {
        setMember("fieldtext", newFieldtext);
    }

    /**
     * For testing only. A entry method.
     * 
     * @param args
     *            -ms a section
     */
    public static void main(String[] args) {
        // Any exception is printed with its stack trace and not rethrown, so the process ends
        // normally after a failure.
        try {
            if (args.length > 0) {
                String endsv = null;
                // A value of -1 means the option was not given; 1 and 0 record true and false, so
                // the row loop below can tell "not set" apart from "set to false".
                int remdec = -1, remcom = -1;
                String user = "tso";
                String arg;
                GlobalBean global = new GlobalBean();
                global.setFsProg("sample");
                global.setFsVar("fsUser", user);
                global.setFsLanguage("EN");
                global.setFsAction("retrieve");
                ExampleBean data = new ExampleBean();
                // These sample values are set before the options are read, so -key and -date can
                // override them.
                data.setFielddate("05/05/2016");
                data.setFielddecimal("12350");
                data.setFieldinteger("1000");
                data.setFieldflag("1");
                data.setFieldtime("10:10:10");
                data.setFieldbox("1");
                data.setFieldvarchar("T");
                data.setFieldtext("test");
                // The loop does not skip a value it has consumed, so that value is checked again
                // as an option on the next pass.
                for (int i = 0, isz = args.length; i < isz; i++) {
                    arg = args[i];
                    if (arg.equalsIgnoreCase("-ms")) {
                        if (args.length > i + 1)
                            global.setFsSection(args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-key")) {
                        if (args.length > i + 1)
                            data.setFieldchar(args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-p")) {
                        if (args.length > i + 1)
                            global.setFsProg(args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-act")) {
                        if (args.length > i + 1)
                            global.setFsAction(args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-lang")) {
                        if (args.length > i + 1)
                            global.setFsLanguage(args[i + 1]);
                    }
                    else if (arg.equalsIgnoreCase("-direct")) {
                        // Passes ExampleData's class to mapClass, the class whose schema maps the
                        // same nine fields to the "sample" table.
                        data.mapClass(ExampleData.class);
                    }
                    else if (arg.equalsIgnoreCase("-remdec")) {
                        // A bare -remdec counts as true; it also stays true when the next argument
                        // starts with '-', as in "-remdec -key X".
                        remdec = 1;
                        if ((args.length > (i + 1))
                            && args[i + 1].charAt(0) != '-') {
                            // Boolean.parseBoolean is true only for "true" in any case, so
                            // "-remdec yes" gives 0 and turns the removal off.
                            remdec = Boolean.parseBoolean(args[i + 1]) ? 1 : 0;
                        }
                        data.getReformAdapter().setRemoveDecimalSeparator(
                                remdec == 1);
                    }
                    else if (arg.equalsIgnoreCase("-remcom")) {
                        // Follows the same rules as -remdec, applied to the comma separator.
                        remcom = 1;
                        if ((args.length > (i + 1))
                            && args[i + 1].charAt(0) != '-') {
                            remcom = Boolean.parseBoolean(args[i + 1]) ? 1 : 0;
                        }
                        data.getReformAdapter().setRemoveCommaSeparator(
                                remcom == 1);
                    }
                    else if (arg.equalsIgnoreCase("-remfield")) {
                        // The value is split on commas, so "fielddecimal,fieldinteger" passes a
                        // two-element array of field names.
                        if ((args.length > (i + 1))) {
                            data.getReformAdapter()
                                .setRemoveCommaWithinFieldName(
                                        args[i + 1].split(","));
                        }
                    }
                    else if (arg.equalsIgnoreCase("-rmi")) {
                        // A non-null endsv selects the three-argument transport call below.
                        if (args.length > i + 1)
                            endsv = args[i + 1];
                    }
                    else if (arg.equalsIgnoreCase("-reform")) {
                        // Defaults to true when -reform is the last argument; otherwise
                        // Boolean.valueOf of the next argument decides, so "-reform no" gives
                        // false.
                        data.forceReform(true);
                        if (args.length > i + 1)
                            data.forceReform(Boolean.valueOf(args[i + 1]));
                    }
                    else if (arg.equalsIgnoreCase("-date")) {
                        if (args.length > i + 1)
                            data.setFielddate(args[i + 1]);
                    }

                }
                // Runs after the loop so that a -lang value reaches the bean.
                data.setDefaultLanguage(global.getFsLanguage());
                long st1 = System.currentTimeMillis();
                System.out.println("bean : " + data);
                System.out.println("bean fielddate = " + data.getFielddate()
                                   + " : "
                                   + data.getFieldByName("fielddate").asDate());
                // Without -rmi the two-argument transport is used.
                if (endsv == null)
                    TheTransportor.transport(global, data);
                else
                    TheTransportor.transport(global, data, endsv);
                long st2 = System.currentTimeMillis();
                // The bean itself reports how many rows the transport affected.
                int iet = data.effectedTransactions();
                System.out.println("effected " + iet + " rows. response time "
                                   + (st2 - st1) + " msecs.");
                System.out.println(data);
                System.out.println("decimal = " + data.getMember("fielddecimal")
                                   + ", integer = "
                                   + data.getMember("fieldinteger"));
                // Each element is cast to ExampleBean, so the transport must return rows of that
                // type. elements() may return null, which is why it is checked.
                Enumeration elms = data.elements();
                ExampleBean bean;
                if (elms != null)
                    while (elms.hasMoreElements()) {
                        bean = (ExampleBean) elms.nextElement();
                        // The separator settings are copied onto a row only when the option was
                        // given, so a row keeps its own adapter settings otherwise.
                        if (remcom >= 0)
                            bean.getReformAdapter().setRemoveCommaSeparator(
                                    remcom == 1);
                        if (remdec >= 0)
                            bean.getReformAdapter().setRemoveDecimalSeparator(
                                    remdec == 1);
                        System.out.println(bean);
                        System.out
                        .println("decimal = " + bean.getMember("fielddecimal")
                                 + ", integer = "
                                 + bean.getMember("fieldinteger"));
                    }
            }
            else {
                // Reached only when no arguments are given; the program prints this usage text and
                // does nothing else.
                System.out.println("USAGE : " + ExampleBean.class);
                System.out.println("\t-ms main section via global_config.xml");
                System.out.println("\t-u user id");
                System.out.println("\t-p program id");
                System.out.println("\t-key key field value");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

/*
 * Prints, in the default time zone, the Date for a millisecond epoch count given as the argument.
 * With no argument, it prints usage and the current millisecond and nanosecond clock values.
 */
package com.fs;

import java.util.Date;

public class ts {
    public static void main(String[] args) {
        if (args.length > 0) {
            try {
                long timer = Long.parseLong(args[0]);
                System.out.println(new Date(timer));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else {
            System.out.println(ts.class + " long-number-timing");
            System.out.println("current = "
                + System.currentTimeMillis()
                + ", nano = " + System.nanoTime());
        }
    }
}

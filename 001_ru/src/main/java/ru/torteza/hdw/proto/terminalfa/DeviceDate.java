/*
 * Holds a date and time as separate fields and turns them into a java.util.Date in the JVM's
 * default time zone, exact to the minute.
 */
package ru.torteza.hdw.proto.terminalfa;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DeviceDate {
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;

    /**
     * month is 1-based, because toDate subtracts one before handing it to Calendar.
     */
    public DeviceDate(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }
    
        public Date toDate(){
        // Starts from a calendar set to the current instant in the default zone. Every date and
        // time field is then overwritten, and seconds and milliseconds are zeroed.
        GregorianCalendar gc = new GregorianCalendar();
        System.out.println(gc.getTime());
        gc.set(Calendar.YEAR, year);
        // Calendar months count from zero, so month 3 becomes Calendar.MONTH 2, which is March.
        gc.set(Calendar.MONTH, month - 1);
        gc.set(Calendar.DATE, day);
        gc.set(Calendar.HOUR_OF_DAY, hour);
        gc.set(Calendar.MINUTE, minute);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        return gc.getTime();
    }

    @Override
    public String toString() {
        return "DeviceDate{" + "year=" + year + ", month=" + month + ", day=" + day + ", hour=" + hour + ", minute=" + minute + '}';
    }
}

/*
 * Keeps a non-negative ticket count stored as decimal text in one file. The count is read once in
 * the constructor, and the whole file is rewritten after each change. The mutators and the getter
 * are synchronized on the instance.
 */
package ru.torteza.hdw.dev.printer.ticket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class TicketCounter {
    private final File file;
    private int count;



    public TicketCounter(File file){
        this.file = file;
        this.count = load();
    }


    public synchronized void setCount(int count){
        if(count < 0)
            throw new IllegalArgumentException("Wrong value: " + count);
        this.count = count;
        save();
    }

    public synchronized void decrementCount(int count){
        if(count < 0)
            throw new IllegalArgumentException("Wrong count: " + count);
        // The count stops at zero: 5 minus 8 gives 0, never a negative value.
        if(this.count - count > 0)
            this.count = this.count - count;
        else
            this.count = 0;
        save();
    }

    public synchronized int getCount(){
        return count;
    }


    /**
     * Overwrites the file with the digits alone. An IOException is only printed, and the in-memory
     * count keeps its new value.
     */
    private void save(){
        try(OutputStream out = new FileOutputStream(file)){
            out.write(Integer.toString(this.count).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int load(){
        // A file of 10 or more bytes reads as 0, so a saved count of 1000000000 or more comes back
        // as 0. Text with a trailing newline, such as "5\n", fails parseInt and also gives 0.
        if(!file.exists() || !file.canRead() || file.length() >= 10)
            return 0;
        else {
            try {
                return Integer.parseInt(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            }catch(IOException| NumberFormatException e){
                return 0;
            }
        }
    }

}

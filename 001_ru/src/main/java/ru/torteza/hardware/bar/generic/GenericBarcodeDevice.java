/*
 * Reads barcodes from a serial port: run polls the port, decodes each chunk as UTF-8 and splits
 * the text on the configured stop character, sending each completed code, trimmed, to listeners.
 * Text after the last stop character stays buffered until a later chunk completes it.
 */
package ru.torteza.hardware.bar.generic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.barcode.BarcodeConverter;
import ru.torteza.hdw.dev.barcode.BarcodeOptions;
import ru.torteza.hdw.dev.barcode.BarcodeReader;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;

/**
 * Универсальнный сканер штрих кода: COM-порт + байты в кодировке UTF-8
 */
class GenericBarcodeDevice extends BarcodeReader
{
    private final SerialPort port; //порт
    
    //Конструктор
    public GenericBarcodeDevice(String model, int readSpeed, SerialPort port, BarcodeOptions options, BarcodeConverter converter, Logger logger)
    {
        super(model, readSpeed, options, converter, logger);
        if(port == null)
            throw new IllegalArgumentException("SerialPort is null");
        this.port = port;
    }

    //Прочитать данные из COM порта
    @Override
    public void run()
    {
        log.info("Start thread");
        log.info("Device type: {}", getDeviceId().getType());
        log.info("Options: {}", options);
        log.info("Serial params: {}", SerialPortFormatter.describe(port));
        updateInfo(getDeviceInfo());
        updateStatus(0);
        
        // b holds a partial code across reads and is replaced after every completed code.
        StringBuilder b = new StringBuilder();
        String content;
        
        while(!Thread.currentThread().isInterrupted()) 
        {
            try
            {
                try 
                {
                    // Reopening here also recovers from the close done in the IOException handler.
                    if(!port.isOpen())
                        port.open();
                    
                    int available = port.available();
                    if(available > 0) 
                    {
                        byte[] bytes = port.read(available);
                        log.debug("<<{}, len={}", ByteUtil.toHex(bytes), bytes.length);
                        content = new String(bytes, StandardCharsets.UTF_8);
                        
                        //Ищем терминальный символ
                        int index = content.indexOf(options.getStopChar());
                        if(index < 0) //нет терминального символа
                            b.append(content);
                        else if(index == content.length() - 1) //терминальный символ в конце строки
                        {
                            // When the stop character ends the chunk, the whole chunk including
                            // that character is appended before trimming and sending.
                            b.append(content);
                            notifyListeners(b.toString().trim());
                            b = new StringBuilder();
                        }
                        else //терминальный символ где-то в середине строки
                        {
                            // Example with stop char '#', buffer "9" and chunk "12#34#5":
                            // listeners get "912", then "34", and "5" becomes the new buffer.
                            b.append(content, 0, index);
                            notifyListeners(b.toString().trim());
                            String rest = content.substring(index + 1);
                            int next;
                            while((next = rest.indexOf(options.getStopChar())) >= 0)
                            {
                                notifyListeners(rest.substring(0, next).trim());
                                rest = rest.substring(next + 1);
                            }
                            b = new StringBuilder(rest);
                        }
                    }
                    else
                        sleep(100); //Нечего читать, дадим паузу
                    
                    // Error state is cleared after every pass that ends without an IOException,
                    // idle passes included.
                    resetErrors();
                } 
                catch(IOException e) //Проблема с портом
                {
                    // After reporting, the port is closed and the thread waits one second before
                    // the next pass tries to reopen it.
                    handleError(e);
                    port.close(); //Закрываем соединение
                    sleep(1000);
                }
            }
            catch(InterruptedException e) //Остановка
            {
                // Restoring the interrupt flag makes the while condition false, so the loop exits
                // and the port is closed below.
                Thread.currentThread().interrupt();
            }
        } //end while
        
        port.close();
        log.info("Stop thread");
    }

    //Идентификационная строка
    @Override
    protected String getModel()
    {
        // The model string is the serial port description rather than anything reported by the
        // scanner.
        return SerialPortFormatter.describe(port);
    }
}

/*
 * Loads an image file and packs it into a 1-bit printer bitmap in one of four byte layouts, then
 * returns the bytes with the padded dimensions in a PrinterImage. Each conversion pads the width
 * up to a multiple of 8 and the height up to a multiple of 8, or of 24 for stripes. It then visits
 * every padded dot and sets a bit where grayAt gives a luminance below 150; padding dots read as
 * white. loadImage runs first in each method and rejects files that are unreadable, cannot be
 * decoded or are too large.
 */
package ru.torteza.hdw.dev.printer.pos.img;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ru.torteza.hdw.dev.printer.pos.WrongImageException;

class BitmapConverter {


    // Packs the image into 24-dot vertical stripes, 3 bytes per column
    public static PrinterImage toStripeBitmap(File file, ImageSettings settings ) throws WrongImageException, IOException {
    	BufferedImage bufImage = loadImage(file);
        
    	PrinterImage prnImage= new PrinterImage();
        // Width rounds up to a multiple of 8, so 100 becomes 104, and height to a multiple of 24,
        // so 50 becomes 72. This gives exactly 3 bytes per column in each stripe.
        prnImage.setWidth(bufImage.getWidth() + ((bufImage.getWidth()%8==0) ? 0 : (8-bufImage.getWidth()%8)));
        prnImage.setHeight(bufImage.getHeight() +  ((bufImage.getHeight()%24==0) ? 0 : (24- bufImage.getHeight()%24)));
        System.out.println("WxH="+prnImage.getWidth()+"x"+prnImage.getHeight());
    	byte[] bitmap = new byte[(prnImage.getWidth()*prnImage.getHeight())/8];
    	
    	for (int x=0; x<prnImage.getWidth(); x++ ) {
    		for (int y=0; y<prnImage.getHeight(); y++ ) {
    			int gray = grayAt(x, y, bufImage);
    			if (gray<150) {
	    			// Each 24-row stripe takes 3*width bytes. With width 8, x=1 and y=30, stripe 1
	    			// starts at 24, the column adds 3 and (30%24)/8 is 0, so byte 27 gets mask
	    			// 0x80>>6 = 0x02.
	    			int offset = 3*x + 3*prnImage.getWidth()*(y/24)+(y%24)/8;
	    			bitmap[offset] |= 0x80 >> y%8;	    			
    			}
    		}
    	}
    	prnImage.setData(bitmap);
    	return prnImage;
    }
    

    // Packs the image into 8-dot bands: each band of 8 rows takes width bytes, the top dot in the high bit
    public static PrinterImage toBandBitmap(File file, ImageSettings settings ) throws WrongImageException, IOException {
    	BufferedImage bufImage = loadImage(file);

    	PrinterImage prnImage= new PrinterImage();
        prnImage.setWidth(bufImage.getWidth() + ((bufImage.getWidth()%8==0) ? 0 : (8-bufImage.getWidth()%8)));
        prnImage.setHeight(bufImage.getHeight() +  ((bufImage.getHeight()%8==0) ? 0 : (8- bufImage.getHeight()%8)));
    	byte[] bitmap = new byte[(prnImage.getWidth()*prnImage.getHeight())/8];

    	for (int x=0; x<prnImage.getWidth(); x++ ) {
    		for (int y=0; y<prnImage.getHeight(); y++ ) {
    			if (grayAt(x, y, bufImage)<150) {
	    			// With width 16, x=3 and y=10, band 1 starts at byte 16, so byte 19 gets mask
	    			// 0x80>>2 = 0x20.
	    			bitmap[prnImage.getWidth()*(y/8)+x] |= 0x80 >> y%8;
    			}
    		}
    	}
    	prnImage.setData(bitmap);
    	return prnImage;
    }
    
    public static PrinterImage toRowBitmap(File file, ImageSettings settings ) throws WrongImageException, IOException {

    	BufferedImage bufImage = loadImage(file);
        
    	PrinterImage prnImage= new PrinterImage();
        prnImage.setWidth(bufImage.getWidth() + ((bufImage.getWidth()%8==0) ? 0 : (8-bufImage.getWidth()%8)));
        prnImage.setHeight(bufImage.getHeight() +  ((bufImage.getHeight()%8==0) ? 0 : (8- bufImage.getHeight()%8)));

    	byte[] bitmap = new byte[(prnImage.getWidth()*prnImage.getHeight())/8];
    	
    	for (int x=0; x<prnImage.getWidth(); x++ ) {
    		for (int y=0; y<prnImage.getHeight(); y++ ) {
    			int gray = grayAt(x, y, bufImage);
    			if (gray<150) {
	    			// The layout is column after column: each column x owns height/8 consecutive
	    			// bytes going down, with the top dot in the high bit. With height 16, x=2 and
	    			// y=9, the byte is 5 and the mask is 0x40.
	    			int offset = prnImage.getHeight()*x/8+y/8;
	    			bitmap[offset] |= 0x80 >> y%8;	    			
    			}
    		}
    	}
    	prnImage.setData(bitmap);
    	return prnImage;
    }

    public static PrinterImage toColumnBitmap(File file, ImageSettings settings ) throws WrongImageException, IOException {
    	BufferedImage bufImage = loadImage(file);
        
    	PrinterImage prnImage= new PrinterImage();
        prnImage.setWidth(bufImage.getWidth() + ((bufImage.getWidth()%8==0) ? 0 : (8-bufImage.getWidth()%8)));
        prnImage.setHeight(bufImage.getHeight() +  ((bufImage.getHeight()%8==0) ? 0 : (8- bufImage.getHeight()%8)));
        
    	byte[] bitmap = new byte[(prnImage.getWidth()*prnImage.getHeight())/8];
    	try {
	    	for (int y=0; y<prnImage.getHeight(); y++ ) {
	    		for (int x=0; x<prnImage.getWidth(); x++ ) {
	    			int gray = grayAt(x, y, bufImage);
	    			if (gray<150) {
		    			// The layout is row after row: each row owns width/8 bytes, with the
		    			// leftmost dot in the high bit. With width 16, x=9 and y=2, the byte is
		    			// 4+1=5 and the mask is 0x80>>1 = 0x40.
		    			int offset = prnImage.getWidth()*y/8+x/8;
		    				
		    			bitmap[offset] |= 0x80 >> x%8;	    			
	    			}
	    		}
	    	}
    	} catch (Exception e) {
    		return null;
    	}
    	prnImage.setData(bitmap);
    	return prnImage;
    }


    // Pixels outside the image count as white
    private static int grayAt (int x, int y, BufferedImage bufImage) {
    	// The bounds check is needed because the loops cover the padded size, which can exceed the
    	// source image.
    	if (x<bufImage.getWidth() && y<bufImage.getHeight()) {  
    		int clr = bufImage.getRGB(x, y) & 0x00FFFFFF;
    		int red = (clr & 0x00ff0000) >> 16;
    		int green = (clr & 0x0000ff00) >> 8;
    		int blue = clr & 0x000000ff;
    		// This is a weighted luminance from 0 to 255. Pure red (255,0,0) gives 76, which is
    		// below the 150 threshold, so it prints as a dot.
    		return (int)(red*0.3+green*0.59+blue*0.11);
    	} else {
    		return 0xFFFFFF;
    	}    	
    }

    
    private static BufferedImage loadImage(File file) throws IOException, WrongImageException {
        if (!file.canRead()) 
            throw new IOException("File is not exist: " + file.getAbsolutePath() );
        
        // ImageIO.read returns null when no installed reader handles the format.
        BufferedImage bufImage = ImageIO.read(file); 
        if (bufImage == null)
            throw new IOException("Unsupported image format: " + file.getAbsolutePath());
        // These limits cap the bitmap size: 600x400 pads to 600x408 in stripe layout, which is
        // 30600 bytes.
        if (bufImage.getWidth() > 600)
            throw new WrongImageException("Width must be in range 1..600px");
        if (bufImage.getHeight() > 400)
            throw new WrongImageException("Height must be in range 1..400px");
        
        return bufImage;
    }
}

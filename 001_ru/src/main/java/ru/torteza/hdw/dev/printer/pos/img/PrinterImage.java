/*
 * Mutable holder for a packed 1-bit bitmap and its padded width and height in dots, which
 * BitmapConverter fills through the setters.
 */
package ru.torteza.hdw.dev.printer.pos.img;

public class PrinterImage {
    private int width;
    private int height;
    private byte[] data;

    public byte[] getData() {
		return data;
	}
    
	public void setData(byte[] data) {
		this.data = data;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

    /**
     * For converter output this equals data.length * 8.
     */
    public int getPixelCount() {
        return width*height;
    }

    @Override
    public String toString() {
    	// Reads data.length, so it throws NullPointerException before setData has been called.
    	return "PrnImage{width="+width+", height="+height+", datalen="+data.length+"}";
    }
}

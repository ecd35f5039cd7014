/*
 * Holds immutable text layout measurements for one font size, used by ReceiptPrintable: characters
 * per line, line width and line height in page units. The font size and character width appear
 * only in toString.
 */
package ru.torteza.hdw.dev.printer.ipp;

public class LineParams {

	private final int fontSize;
	private final int symbolWidth;
	/**
	 * Number of monospaced characters that fit across the line. Text is padded and split into
	 * chunks of this length.
	 */
	private final int symbolsPerLine;
	private final int lineWidth;
	private final int lineHeight;

	public LineParams(int fontSize, int symbolWidth, int symbolsPerLine, int lineWidth, int lineHeight) {
		this.fontSize = fontSize;
		this.symbolWidth = symbolWidth;
		this.symbolsPerLine = symbolsPerLine;
		this.lineWidth = lineWidth;
		this.lineHeight = lineHeight;
	}

	public int getSymbolsPerLine() {
		return symbolsPerLine;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("LineParams{");
		sb.append("fontSize=").append(fontSize);
		sb.append(", symbolWidth=").append(symbolWidth);
		sb.append(", symbolPerLine=").append(symbolsPerLine);
		sb.append(", lineWidth=").append(lineWidth);
		sb.append(", lineHeight=").append(lineHeight);
		sb.append('}');
		return sb.toString();
	}
}

package ru.torteza.hdw.dev.printer.ipp;

/**
 * Параметры для печати чека
 */
public class PrintOptions {

	private final int fontSize;
	private final String fontName;
	private final int scrollLines;

	/**
	 * @param fontSize Размер шрифта
	 * @param fontName Имя шрифта
	 * @param scrollLines Число строк прокрутки
	 */
	public PrintOptions(int fontSize, String fontName, int scrollLines) {
		this.fontSize = fontSize;
		this.fontName = fontName;
		this.scrollLines = scrollLines;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("IppPrtOptions{");
		sb.append("fontSize=").append(fontSize);
		sb.append(", fontName='").append(fontName).append('\'');
		sb.append(", scroll=").append(scrollLines);
		sb.append('}');
		return sb.toString();
	}
}

/*
 * Gson-mapped document holding a print flag, a session id, a message, a result code and a
 * DocumentData2 payload. The builder sets only print and data, so sessionId, message and result
 * stay null or 0 in built instances. Those three fields get values when Gson reads a document.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

public class Document2 {

	@SerializedName("print")
	private final int print;
	@SerializedName("sessionId")
	private final String sessionId;
	@SerializedName("message")
	private final Message message;
	@SerializedName("result")
	private final int result;
	@SerializedName("data")
	private final DocumentData2 data;

	/**
	 * Copies the builder's fields, so later builder changes do not touch this instance.
	 */
	private Document2(Builder builder) {
		print = builder.print;
		sessionId = builder.sessionId;
		message = builder.message;
		result = builder.result;
		data = builder.data;
	}

	public Message getMessage() {
		return message;
	}

	public int getResult() {
		return result;
	}

	public DocumentData2 getData() {
		return data;
	}

	@Override
	public String toString() {
		return "Document{" +
				"print=" + print +
				", sessionId='" + sessionId + '\'' +
				", message=" + message +
				", result=" + result +
				", data=" + data +
				'}';
	}

	public static final class Builder {

		private int print;
		private String sessionId;
		private Message message;
		private int result;
		private DocumentData2 data;

		/**
		 * Stored as 1 or 0 rather than as a JSON boolean.
		 */
		public Builder setPrint(boolean print) {
			this.print = print ? 1 : 0;
			return this;
		}

		public Builder setData(DocumentData2 data) {
			this.data = data;
			return this;
		}

		public Document2 build() {
			return new Document2(this);
		}
	}
}

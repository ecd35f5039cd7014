/*
 * Declares what each request exposes: its type text and whether to log it.
 */
package ru.torteza.hdw.proto.atol5;

interface Request2 {
	String getType();
	
	boolean isLogRequest();
}

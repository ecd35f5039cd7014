/*
 * Declares an empty class; Gson writes an instance as an empty object.
 */
package ru.torteza.hdw.proto.atol5;

class Operator {
	
	
	
	
}

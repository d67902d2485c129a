/*
 * Holds one int that callers read, overwrite, or lower in place; deleteValue subtracts its
 * argument rather than clearing the value.
 */
package com.qualelio.AnalyseMain;

/**
 * A mutable int, handed to a method that sets it (an out parameter) or kept as a table index.
 */
class MyInteger {
	private int value;

	MyInteger(int value) {
		this.value = value;
	}

	int intValue() {
		return value;
	}

	void setValue(int value) {
		this.value = value;
	}

	void deleteValue(int value) {
		this.value -= value;
	}
}

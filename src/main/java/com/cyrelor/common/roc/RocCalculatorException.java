package com.cyrelor.common.roc;

/**
 * Thrown when samp data can't be used. The message carries the code: 1 too few usamp rows to fit,
 * 3 a sampType that does not match the parser, 5 no row with a nonzero weight.
 */
public class RocCalculatorException extends Exception {
	private static final long serialVersionUID = 1L;

	////////////////////////////////////////////////////////////////////////
	///// CONSTRUCTORS //////////////////////////
	////////////////////////////////////////////////////////////////////////
	
	public RocCalculatorException(int code) {
		// assertRefused in UsampParserTest compares this exact text, so rewording it breaks those
		// tests.
		super("ROC calculator error code " + code);
	}
}

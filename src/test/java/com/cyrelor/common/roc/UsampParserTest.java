/*
 * Feeds UsampParser small in-memory texts and checks the rows it keeps, the counts, frequencies
 * and exceedance values it derives, the quadratic it fits, and the error codes it throws for
 * unusable input.
 */
package com.cyrelor.common.roc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.commons.math.analysis.polynomials.PolynomialFunction;
import org.junit.Test;

import com.cyrelor.common.roc.SampParser.SampDataRow;
import com.cyrelor.common.roc.UsampParser.USampDataRow;

public class UsampParserTest {
	
	private static UsampParser parse(String text, float usampMaxScore, int minUsampSize) throws Exception {
		return new UsampParser(new ByteArrayInputStream(text.getBytes("UTF-8")), new RocConstants(usampMaxScore, minUsampSize));
	}
	
	@Test
	public void parsesRows() throws Exception {
		// the file's own frq, sumCnt and sumFrq (9, 0.9) are replaced
		UsampParser parser = parse("usamp data\nsampType U\n-----\n"
				+ "1\t0.5\t2\t0.9\t9\t0.9\t(10,11)\n"
				+ "2  1.5  3  0.9  9  0.9  (20,21)\n"
				+ "3  0    4  0.9  9  0.9  (30,31)\n"
				+ "4  2.5  5  0.9  9  0.9  (40,41)\n"
				+ "\n"
				+ "5  3.0  100  0.9  9  0.9  (50,51)\n", 3, 2);
		
		// Only nonzero-weight rows above the blank line count: 2 + 3 + 5 = 10, leaving out the
		// zero-weight row's 4 and the 100 after the blank line.
		assertEquals(10, parser.getSampleCount());
		List<SampDataRow> rows = parser.getSampData();
		assertEquals(3, rows.size());
		int[] slots = {1, 2, 4};
		int[] sumCnts = {2, 5, 10};
		double[] frqs = {0.2, 0.3, 0.5};
		double[] sumFrqs = {0.2, 0.5, 1.0};
		// Each value is log10(1 - sumFrq), so 0.8 and then 0.5; on the last row 1 - sumFrq is 0,
		// and the value is expected to be 0, not negative infinity.
		double[] exceedanceValues = {Math.log10(0.8), Math.log10(0.5), 0};
		// Weights 0.5, 1.5 and 2.5 round up to 1, 2 and 3.
		int[] roundedWeights = {1, 2, 3};
		for (int i = 0; i < 3; i++) {
			USampDataRow row = (USampDataRow) rows.get(i);
			assertEquals(slots[i], row.getSlot());
			assertEquals(frqs[i], row.getFrq(), 1e-12);
			assertEquals(sumCnts[i], row.getSumCnt());
			assertEquals(sumFrqs[i], row.getSumFrq(), 1e-12);
			assertEquals(slots[i] * 10, row.getRecno1());
			assertEquals(slots[i] * 10 + 1, row.getRecno2());
			assertEquals(roundedWeights[i], row.getRoundedWeight());
			assertEquals(exceedanceValues[i], row.getExceedanceValue(), 1e-12);
		}
	}
	
	@Test
	public void fitsCurveThroughRowsUpToMaxScore() throws Exception {
		// the row weighing 4 is above the max score and is left out; the one weighing 3 is kept;
		// the last row, with sumFrq 1, is left out though its weight is within the max score
		UsampParser parser = parse("-----\n"
				+ "1  1  1  0  0  0  (1,2)\n"
				+ "2  2  2  0  0  0  (3,4)\n"
				+ "3  3  3  0  0  0  (5,6)\n"
				+ "4  4  4  0  0  0  (7,8)\n"
				+ "5  0.5  5  0  0  0  (9,10)\n", 3, 3);
		
		PolynomialFunction function = parser.getFunction();
		// All five counts add to 15, and sumCnt reaches 1, 3 and 6, giving 1 - sumFrq of 14/15,
		// 12/15 and 9/15; three points fix the quadratic exactly.
		double[] exceedanceValues = {Math.log10(14 / 15.0), Math.log10(12 / 15.0), Math.log10(9 / 15.0)};
		for (int w = 1; w <= 3; w++) {
			double y = exceedanceValues[w - 1];
			assertEquals(y, function.value(w), 1e-9);
			assertEquals(y, parser.getBCoefficient() + parser.getM1Coefficient() * w + parser.getM2Coefficient() * w * w, 1e-9);
		}
	}
	
	@Test
	public void refusesBadInputWithCodes() throws Exception {
		String row = "1  1  1  0  0  0  (1,2)\n";
		assertRefused(3, "sampType D\n-----\n" + row, 3);
		// Without the dashed line the row is not taken as data, so no nonzero weight is found.
		assertRefused(5, "sampType U\n" + row, 1);
		assertRefused(5, "-----\n1  0  1  0  0  0  (1,2)\n", 1);
		// Neither row gives the minimum of three points to fit.
		assertRefused(1, "-----\n" + row + "2  2  1  0  0  0  (3,4)\n", 3);
	}
	
	/**
	 * Matches the whole message, so the code is checked through the text that
	 * RocCalculatorException builds.
	 */
	private static void assertRefused(int code, String text, int minUsampSize) throws Exception {
		try {
			parse(text, 3, minUsampSize);
			fail("expected code " + code);
		} catch (RocCalculatorException e) {
			assertEquals("ROC calculator error code " + code, e.getMessage());
		}
	}
}

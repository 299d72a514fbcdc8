/*
 * Reads the usamp file named by the first argument, with the max score and minimum size taken from
 * the next two, and prints the sample count, each parsed row and the three coefficients of the
 * fitted curve.
 */
import java.io.FileInputStream;
import java.io.InputStream;

import com.cyrelor.common.roc.RocConstants;
import com.cyrelor.common.roc.SampParser.SampDataRow;
import com.cyrelor.common.roc.UsampParser;

/** Parses a usamp file and prints its rows and fitted curve: UsampExample file usampMaxScore minUsampSize **/
public class UsampExample {
	public static void main(String[] args) throws Exception {
		RocConstants constants = new RocConstants(Float.parseFloat(args[1]), Integer.parseInt(args[2]));
		UsampParser parser;
		// The stream is closed once the constructor returns, so the getters below rely on what the
		// parser read by then.
		try (InputStream in = new FileInputStream(args[0])) {
			parser = new UsampParser(in, constants);
		}
		
		System.out.println("sampleCount: " + parser.getSampleCount());
		System.out.println("slot, weight, cnt, frq, sumCnt, sumFrq, (recno1,recno2), roundedWeight, exceedanceValue");
		for (SampDataRow row : parser.getSampData()) {
			// Each row is cast to USampDataRow to reach its exceedance value.
			System.out.println(row.getSlot() + ", " + row.getWeight() + ", " + row.getCnt() + ", " + row.getFrq()
					+ ", " + row.getSumCnt() + ", " + row.getSumFrq() + ", (" + row.getRecno1() + "," + row.getRecno2()
					+ "), " + row.getRoundedWeight() + ", " + ((UsampParser.USampDataRow) row).getExceedanceValue());
		}
		System.out.println("b: " + parser.getBCoefficient());
		System.out.println("m1: " + parser.getM1Coefficient());
		System.out.println("m2: " + parser.getM2Coefficient());
	}
}

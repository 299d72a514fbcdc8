/*
 * Parses a text stream of sample rows into a list, then turns each row's counts into frequencies
 * of the total count. The constructor scans header lines up to the first line starting with five
 * dashes, checking any line that contains "sampType" against the parser's type, and then reads
 * rows. Each row reads the parser's running sampleCount to fill its sumCnt, so rows must be
 * created in stream order. Frequencies are computed only after every row is loaded, and subclass
 * overrides of the two hooks run inside this constructor, before the subclass's own constructor
 * body.
 */
package com.cyrelor.common.roc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SampParser {
	public static final String TYPE_DSAMP = "dsamp";
	public static final String TYPE_MSAMP = "msamp";
	public static final String TYPE_USAMP = "usamp";
	
	////////////////////////////////////////////////////////////////////////
	/// LOGGING CONSTANTS //////////////////////////////
	////////////////////////////////////////////////////////////////////////
	/** Log for this Class **/ 
	private static final Log log = LogFactory.getLog(SampParser.class);

	public static final String copyright = "Licensed Materials -- Property of Example Corp\n" +
			"(c) Copyright Example Corp. 2013, 2014\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure " +
			"restricted by GSA ADP Schedule Contract with Example Corp.";

	
	
	
	////////////////////////////////////////////////////////////////////////
	///// MEMBER VARIABLES ///////////
	////////////////////////////////////////////////////////////////////////	
	protected List<SampDataRow> sampData = new ArrayList<SampDataRow>();
	/**
	 * Sum of cnt over the kept rows; while loading, it is the running total that each new
	 * SampDataRow adds to its own cnt.
	 */
	protected int sampleCount;
		
	protected RocConstants constants;
	protected String type;
	
	
	////////////////////////////////////////////////////////////////////////
	///// CONSTRUCTORS //////////////////////////
	////////////////////////////////////////////////////////////////////////
	
	public SampParser(String type, InputStream inputStream, RocConstants constants) throws Exception {
		this.type = type;
		this.constants = constants;
		
		log.trace("----- BEGIN " + type + " parse -----");
		
		loadSampData(inputStream);
		
		postProcessSampData();

	}
	
	
	////////////////////////////////////////////////////////////////////////
	///// CLASS METHODS /////////////////////
	////////////////////////////////////////////////////////////////////////		

	
	protected void loadSampData(InputStream inputStream) throws Exception {
		log.trace("----- Loading samp data -----");	
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		
		String str = null;
		while ((str = in.readLine()) != null) {
			// check sampType for U, M or D
			if (str.indexOf("sampType") != -1) {
				this.checkSampType(str);
				continue;
			}
			
			// starting read samp data rows after the row with the dashes is reached
			if (str.startsWith("-----")) {
				break;
			}
		}
		
		// read the raw samp data:		
		log.trace("raw samp data (slot, weight, cnt, frq, sumCnt, sumFrq:");
		// An empty line ends the data, so any rows after a blank line are ignored.
		while ((str = in.readLine()) != null && str.length() != 0) {
			SampDataRow sampDataRow = createSampDataRow(str);
			
			// skip the row if the weight = 0
			if(sampDataRow != null && sampDataRow.weight != 0) {
				sampData.add(sampDataRow);
				sampleCount += sampDataRow.cnt;
			}
		}
		
		// no usable samp data rows
		if (sampData.size() == 0) {
			throw new RocCalculatorException(5);
		}
		
		log.debug("samp sumCnt: " + sampleCount);
	}
	

	
	
	
	private void checkSampType(String str) throws Exception {
		str = str.trim();
		
		// get last char; it must match the parser's type
		if (str.endsWith("U") && !type.equals(TYPE_USAMP) ) {
			throw new RocCalculatorException(3);
		}
		
		if (str.endsWith("M") && !type.equals(TYPE_MSAMP)) {
			throw new RocCalculatorException(3);
		}
		
		if (str.endsWith("D") && !type.equals(TYPE_DSAMP)) {
			throw new RocCalculatorException(3);
		}
	}
	
	protected SampDataRow createSampDataRow(String str) {
		// The row is bound to this parser instance, which is how its constructor reads the current
		// sampleCount.
		SampDataRow sampDataRow = this.new SampDataRow(str);
		
		if (log.isTraceEnabled()) {
			log.trace( sampDataRow.slot + "," + sampDataRow.weight + "," + sampDataRow.cnt + "," + sampDataRow.frq 
					+ "," + sampDataRow.sumCnt + "," + sampDataRow.sumFrq + "," + sampDataRow.roundedWeight);
		}
		
		return sampDataRow;
	}
	
	protected void postProcessSampData() {
		for (SampDataRow row : sampData) {
			this.postProcessSampDataRow(row);
		}
	}
	
	protected void postProcessSampDataRow(SampDataRow sampRow) {
		// This runs after loading, so sampleCount is final and the parsed frq and sumFrq are
		// replaced. For example, kept cnts of 3 and 5 give frq 0.375 and 0.625 and sumFrq 0.375
		// and 1.0, so the last row's sumFrq is 1. The division is in double, so a total of 0 gives
		// NaN or infinity, not an exception.
		sampRow.frq = (double) sampRow.cnt / sampleCount;
		sampRow.sumFrq = (double) sampRow.sumCnt / sampleCount;
	}
	
	public int getSampleCount() {
		return sampleCount;
	}
	
	public List<SampDataRow> getSampData() {
		// Returns the parser's own list, so changes made by a caller show up here.
		return sampData;
	}

	
	////////////////////////////////////////////////////////////////////////
	//// MEMBER SUBCLASSES ///////////////////
	////////////////////////////////////////////////////////////////////////		
	
	public class SampDataRow {
		private int slot;
		private float weight; 
		private int cnt; 
		private double frq;
		private int sumCnt; // <-- sum of the row and all preceding rows' cnt
		private double sumFrq; // <-- sum of the row and all preceding rows' frq
		
		private long recno1;
		private long recno2;
		

		int roundedWeight;
		
		public SampDataRow(String str) {
			str = str.trim();
			
			String[] strItems = null;	
			
			if (str.indexOf("\t") == -1) {
				// " ++" matches one or more spaces. If the line has any tab, fields are split on
				// each single tab instead.
				strItems = str.split(" ++");
			} else {
				strItems = str.split("\t");
			}	
			
			
			slot = Integer.valueOf(strItems[0]);
			weight = Float.valueOf(strItems[1]);
			cnt = Integer.valueOf(strItems[2]);
			frq = Double.valueOf(strItems[3]);
			// The fifth field (index 4) is never parsed; sumCnt comes from the running total
			// instead.
			sumCnt = cnt + sampleCount; // <-- running count so far is taken from the parser
			sumFrq = Double.valueOf(strItems[5]);
			
			
			// get the samp pair values
			String samplePair = strItems[6];
			// Drops the first and last characters of the seventh field and splits the rest at
			// commas; the first two parts become recno1 and recno2.
			samplePair = samplePair.substring(1, samplePair.length() -1);
			String[] pairRecnos = samplePair.split(",");
			recno1 = Long.valueOf(pairRecnos[0]);
			recno2 = Long.valueOf(pairRecnos[1]);
			
			// Math.round on a float rounds half up, so 2.5 gives 3 and -2.5 gives -2.
			roundedWeight = Math.round(weight);
		}

		public int getSlot() {
			return slot;
		}

		public float getWeight() {
			return weight;
		}

		public int getCnt() {
			return cnt;
		}

		public double getFrq() {
			return frq;
		}

		public int getSumCnt() {
			return sumCnt;
		}

		public double getSumFrq() {
			return sumFrq;
		}

		public long getRecno1() {
			return recno1;
		}

		public long getRecno2() {
			return recno2;
		}

		public int getRoundedWeight() {
			return roundedWeight;
		}
		
		
	}
	
}

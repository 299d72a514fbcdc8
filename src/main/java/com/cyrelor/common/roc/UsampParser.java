package com.cyrelor.common.roc;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.math.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math.optimization.fitting.PolynomialFitter;
import org.apache.commons.math.optimization.general.LevenbergMarquardtOptimizer;

public class UsampParser extends SampParser {
	
	////////////////////////////////////////////////////////////////////////
	/// LOGGING CONSTANTS //////////////////////////////
	////////////////////////////////////////////////////////////////////////
	/** Log for this Class **/ 
	private static final Log log = LogFactory.getLog(UsampParser.class);

	public static final String copyright = "Licensed Materials -- Property of Example Corp\n" +
			"(c) Copyright Example Corp. 2013, 2014\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure " +
			"restricted by GSA ADP Schedule Contract with Example Corp.";

	////////////////////////////////////////////////////////////////////////
	///// MEMBER VARIABLES ///////////
	////////////////////////////////////////////////////////////////////////	
	private PolynomialFunction function;
	private double m1;
	private double m2;
	private double b;
	
	
	
	////////////////////////////////////////////////////////////////////////
	///// CONSTRUCTORS //////////////////////////
	////////////////////////////////////////////////////////////////////////
	
	public UsampParser(InputStream inputStream, RocConstants constants) throws Exception {
		super(TYPE_USAMP, inputStream, constants);
		// Fitting runs after the super constructor has loaded the data and computed the
		// frequencies.
		this.function = createFunction();
		log.trace("----- END usamp parse -----");
	}
	
	////////////////////////////////////////////////////////////////////////
	///// CLASS METHODS /////////////////////
	////////////////////////////////////////////////////////////////////////
	public double getM1Coefficient() {
		return m1;
	}
	
	public double getM2Coefficient() {
		return m2;
	}
	
	public double getBCoefficient() {
		return b;
	}
	
	public PolynomialFunction getFunction() {
		return function;
	}
	
	private PolynomialFunction createFunction() throws Exception {
		PolynomialFitter fitter = new PolynomialFitter(2, new LevenbergMarquardtOptimizer());
		
		int count = 0;
		for(int i = 0; i < sampData.size(); i++) {
			// This cast is safe only because createSampDataRow is overridden to build USampDataRow
			// objects.
			USampDataRow uSampDataRow = (USampDataRow) sampData.get(i);
			
			// skip values above usampMaxScore. These are ok in the data, just should not 
			// be used when calculating the least squares regression. Rows with sumFrq 1 have no
			// exceedance value and are skipped too.
			if (!(uSampDataRow.getWeight() > constants.getUsampMaxScore()) && uSampDataRow.getSumFrq() < 1) {
				// The x value is the row weight and the y value is log10(1 - sumFrq). Every point
				// is given a weight of 1.
				fitter.addObservedPoint(1, uSampDataRow.getWeight(), uSampDataRow.exceedanceValue);
				count++;
			}
		}
		
		// too few points to fit the polynomial
		if (count < constants.getMinUsampSize()) {
			throw new RocCalculatorException(1);
		}
		
		PolynomialFunction locFunction = fitter.fit();
		// A degree-2 fit returns coefficients with the constant first, so the curve is b + m1*w +
		// m2*w^2.
		b = locFunction.getCoefficients()[0];
		m1 = locFunction.getCoefficients()[1];
		m2 = locFunction.getCoefficients()[2];
		
		log.debug("fitted coefficients for usamp data:");
		log.debug("b: " + b);
		log.debug("m1: " + m1);
		log.debug("m2: " + m2);
		
		return locFunction;

	}
	
	@Override
	protected SampDataRow createSampDataRow(String str) {
		return this.new USampDataRow(str);
	}

	@Override
	protected void postProcessSampDataRow(SampDataRow sampRow) {
		// sumFrq is recalculated by super first, and the exceedance value depends on that.
		super.postProcessSampDataRow(sampRow);
			
		USampDataRow usRow = (USampDataRow) sampRow;
		
		// a value of 0 would give infinity when log10 is taken, so filter out
		double frqValue = 1 - usRow.getSumFrq();
		// When sumFrq is 1, which is always true for the last row, frqValue is 0 and log10 would
		// be -infinity. The exceedance value then stays at its default of 0, and createFunction
		// leaves that row out of the fit.
		if (frqValue > 0 && frqValue < 1) {
			usRow.setExceedanceValue(Math.log10(frqValue));
		}

		if (log.isTraceEnabled()) {
			log.trace(usRow.getSlot() + "," + usRow.getWeight() + "," + usRow.getCnt() + "," + usRow.getFrq() 
					+ "," + usRow.getSumCnt() + "," + usRow.getSumFrq() + "," + usRow.getRoundedWeight() + "," + usRow.getExceedanceValue());
		}		
	}

	
	////////////////////////////////////////////////////////////////////////
	//// MEMBER SUBCLASSES ///////////////////
	//////////////////////////////////////////////////////////////////////
	
	public class USampDataRow extends SampDataRow {
		private double exceedanceValue;
		

		public USampDataRow(String str) {
			super(str);
		}


		public double getExceedanceValue() {
			return exceedanceValue;
		}

		public void setExceedanceValue(double exceedanceValue) {
			this.exceedanceValue = exceedanceValue;
		}
		
	}

}

/*
 * Builds date-format symbols for the given locale, or Locale.US from the no-argument constructor,
 * and logs its short weekday names as one space-separated line; nothing is kept afterwards.
 */
package CROSS.global.inat;

import CROSS.log.LogInit;

import java.text.DateFormatSymbols;
import java.util.Locale;

import org.apache.logging.log4j.Logger;

public class CROSSInatSimple  {

	final static Logger LOGGER = LogInit.getLogger();

	public CROSSInatSimple() {
		initFormaters(Locale.US);
		
	}

	public CROSSInatSimple(Locale l) {
		
		initFormaters(l);
	}

	public void initFormaters(Locale l) {
		
		DateFormatSymbols dfs = new DateFormatSymbols(l);
		// The array is indexed by Calendar day constants, which start at 1, so element 0 is unused
		// and the logged line starts with a space.
		String[] dias = dfs.getShortWeekdays(); 
		
		String s = "";
		for (int ii = 0; ii < dias.length; ii++) {
			s += dias[ii] + " ";
		}
		
		LOGGER.info(s);
	
	}
	
}

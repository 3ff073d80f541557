/*
 * Checks QuotaUtility's percentage of a total and its whole-number rounding.
 */
package tr.com.galvevo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuotaUtilityTest {

	@Test
	public void percentageOfTheTotalRoundsToAWholeNumber() {
		assertEquals(25.0, QuotaUtility.getPercentage(1000, 250), 0.0001);
		// 1 of 3 is 33.33; plus 0.27 it is 33.60, which rounds up to 34.
		assertEquals("34", QuotaUtility.formatPercent(QuotaUtility.getPercentage(3, 1) + 0.27));
	}
}

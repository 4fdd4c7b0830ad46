/*
 * Calls private methods of a newly constructed TracesController by reflection, so the rules are
 * checked without a window or a login.
 */
package traces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** The option indexes the controller picks on the portal's forms, and the section code it keeps. */
class PortalFormRulesTest {

	private final TracesController controller = new TracesController();

	/**
	 * Looks the method up by its name with a single String parameter and unboxes the result to
	 * int; a renamed rule fails here with NoSuchMethodException.
	 */
	private int option(String rule, String value) throws Exception {
		Method method = TracesController.class.getDeclaredMethod(rule, String.class);
		method.setAccessible(true);
		return (int) method.invoke(controller, value);
	}

	@Test
	void formIndexesFollowThePortalsOptionOrder() throws Exception {
		// The indexes fit one step per year, from 1 for 2007-08 to 15 for 2021-22, and a year past
		// the list gives 0. The user-input rule expects four-digit end years, so 2015-16 gives 0
		// there; the quarter rule ignores case.
		assertEquals(1, option("financialYear", "2007-08"));
		assertEquals(9, option("financialYear", "2015-16"));
		assertEquals(15, option("financialYear", "2021-22"));
		assertEquals(0, option("financialYear", "2022-23"));
		assertEquals(9, option("financialYearUserInput", "2015-2016"));
		assertEquals(15, option("financialYearUserInput", "2021-2022"));
		assertEquals(0, option("financialYearUserInput", "2015-16"));
		assertEquals(1, option("quarter", "q1"));
		assertEquals(4, option("quarter", "Q4"));
		assertEquals(0, option("quarter", "Select"));
		assertEquals(1, option("formType", "24Q"));
		assertEquals(4, option("formType", "27eq"));
		assertEquals(0, option("formType", ""));
		assertEquals("194", controller.sectionCode("A194C"));
		assertEquals("194", controller.sectionCode("194"));
	}
}

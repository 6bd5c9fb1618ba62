/*
 * Checks that readIds searches the static fileExams texts case-sensitively by substring and
 * returns 1-based ids in array order.
 */
package com.prirodex.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExamModelTest {

	@Test
	public void readIdsMatchesCaseSensitiveSubstringsInIdOrder() {
		ExamModel model = new ExamModel(RuntimeEnvironment.getApplication());
		ExamModel.fileExams = new String[] { "Apple tree", "pineapple", "Maple", "apple" };
		// apple is found in pineapple (id 2) and apple (id 4), but not in Apple tree or Maple.
		assertEquals(Arrays.asList(2, 4), model.readIds("apple"));
		assertEquals(Arrays.asList(1), model.readIds("Apple"));
		assertEquals(Arrays.asList(1, 2, 3, 4), model.readIds("ple"));
		assertEquals(Collections.emptyList(), model.readIds("APPLE"));
	}
}

/*
 * Checks the survey lists the test server returns for the test account. The active list holds
 * surveys 1 and 2 in that order, and the second one's dates and title are checked. The completed
 * list holds only survey 4.
 */
package com.seltatec.android.models;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	/** The test account has completed survey 4; survey 3 has ended and survey 5 not begun. */
	@Test
	public void activeSurveysAreTheRunningOnesNotCompleted() throws Exception {
		Context context = PanelTestSupport.start();
		List<Survey> surveys = Survey.getPanelistSurveysList(context, "test@example.com");

		// The pattern has no time zone, so the expected dates are parsed in the JVM's default
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// Survey 3 has ended, survey 5 has not begun and survey 4 is completed, which leaves two
		// active surveys.
		assertEquals(2, surveys.size());
		assertEquals(1, surveys.get(0).getSurveyId());
		assertEquals(2, surveys.get(1).getSurveyId());
		assertEquals(format.parse("2024-03-15T08:00:00"), surveys.get(1).getStartDate());
		assertEquals(format.parse("2098-06-30T18:00:00"), surveys.get(1).getFinishDate());
		assertEquals("Breakfast habits", surveys.get(1).getTitle());

		List<Survey> completed = Survey.getPanelistCompletedSurveys(context, "test@example.com");
		assertEquals(1, completed.size());
		assertEquals(4, completed.get(0).getSurveyId());
	}
}

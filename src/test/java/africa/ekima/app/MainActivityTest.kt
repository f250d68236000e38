/*
 * Robolectric Compose tests that launch MainActivity, so the bundled lesson shows first. Most
 * tests then swap in QuizTab over hand-built questions through show. Each reported percentage is
 * collected in reports, which lets tests check how many reports arrive and their values. The
 * virtual main clock is stepped to get past the pause between answering and moving on.
 */
package africa.ekima.app

import africa.ekima.app.core.model.Question
import africa.ekima.app.core.model.QuestionType
import africa.ekima.app.feature.quiz.QuizTab
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The quiz's jobs, in the activity that the app starts. The quiz shuffles, so questions are
 * found by their text.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private val reports = mutableListOf<Float>()

    private fun trueOrFalse(question: String, answer: String) =
        Question(question, QuestionType.TRUE_FALSE, listOf("True", "False"), answer)

    /**
     * Replaces the bundled lesson already on screen with a quiz over just these questions.
     */
    private fun show(vararg questions: Question) {
        rule.activity.setContent { QuizTab(questions = questions.toList(), onQuizCompleted = { reports += it }) }
    }

    /** Taps [text], then lets the feedback pause pass. */
    private fun tapAndWait(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
        // The tests rely on the feedback pause ending within 1 000 ms of virtual time.
        rule.mainClock.advanceTimeBy(1_000)
    }

    @Test
    fun startShowsTheBundledLesson() {
        // This relies on assets/questions.json holding five questions.
        rule.onNodeWithText("Question 1 of 5").assertIsDisplayed()
    }

    @Test
    fun emptyLessonShowsItsMessageAndReportsNothing() {
        show()
        rule.onNodeWithText("No quiz for this lesson yet.").assertIsDisplayed()
        // Time is advanced before the check so that a delayed report would have had its chance to
        // arrive.
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(emptyList<Float>(), reports)
    }

    @Test
    fun choiceQuestionCountsOnlyTheRightChoiceAndMovesOnAfterThePause() {
        // "True" is right for one question and wrong for the other, whichever comes first.
        show(trueOrFalse("The Nile flows north.", "True"), trueOrFalse("Lake Victoria is in Ghana.", "False"))
        // Right after the tap the first question is still showing. It only moves on once the clock
        // passes the pause.
        rule.onNodeWithText("True").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Question 1 of 2").assertIsDisplayed()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Question 2 of 2").assertIsDisplayed()
        tapAndWait("True")
        rule.onNodeWithText("1 of 2 correct").assertIsDisplayed()
    }

    @Test
    fun dragAndDropFillsTheBlanksThenGradesAndMovesOn() {
        show(
            Question(
                "Kilimanjaro is the highest ?b in ?b.",
                QuestionType.DRAG_AND_DROP,
                listOf("peak", "Tanzania", "Kenya"),
                "mountain|peak<>Tanzania",
            ),
        )
        rule.onNodeWithText("peak").performClick()
        // Both blanks show "_____"; the first one receives the selected word.
        rule.onAllNodesWithText("_____")[0].performClick()
        // The word stands in the blank and, greyed out, in the word bank.
        rule.onAllNodesWithText("peak").assertCountEquals(2)
        rule.onNodeWithText("Tanzania").performClick()
        // Filling the last blank grades the question. "peak" matches the alternative in
        // "mountain|peak" and "Tanzania" matches the second part, so the score is 1 of 1.
        tapAndWait("_____")
        rule.onNodeWithText("1 of 1 correct").assertIsDisplayed()
    }

    @Test
    fun dragAndDropWithNoBlanksIsGradedEvenAfterAnother() {
        val noBlanks = Question("Kilimanjaro is in Tanzania.", QuestionType.DRAG_AND_DROP, emptyList(), "")
        show(noBlanks, noBlanks.copy(question = "The Nile flows north."))
        // No tap is made: each question with no blanks moves on by itself. Both are counted as
        // wrong, and 2 000 ms covers the two pauses.
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("0 of 2 correct").assertIsDisplayed()
    }

    @Test
    fun unsupportedQuestionIsSkippedWithoutCounting() {
        show(Question("The Sahara is a ?b.", QuestionType.FILL_IN_THE_BLANK, emptyList(), "desert"))
        rule.onNodeWithText("Question type not supported in mobile view.").assertIsDisplayed()
        rule.onNodeWithText("Skip question").performClick()
        // Skipped questions count toward neither figure, so the result is 0 of 0.
        rule.onNodeWithText("0 of 0 correct").assertIsDisplayed()
    }

    @Test
    fun resultsReportTheScoreOnceAndRetakeStartsAgain() {
        show(trueOrFalse("The Nile flows north.", "True"))
        tapAndWait("True")
        rule.onNodeWithText("100%").assertIsDisplayed()
        rule.onNodeWithText("1 of 1 correct").assertIsDisplayed()
        // Advancing again after the results appear shows that no second report follows.
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(listOf(100f), reports)

        rule.onNodeWithText("Retake quiz").performClick()
        rule.onNodeWithText("Question 1 of 1").assertIsDisplayed()
        // After the retake, "False" is wrong, so a second report of 0 is appended.
        tapAndWait("False")
        rule.onNodeWithText("0%").assertIsDisplayed()
        assertEquals(listOf(100f, 0f), reports)
    }
}

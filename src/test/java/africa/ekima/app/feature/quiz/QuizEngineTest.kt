/*
 * Tests QuizEngine's helpers directly, with no UI. It covers drag-and-drop grading, splitting
 * question text on ?b markers, counting blanks, matching choices, shuffling and the score
 * percentage.
 */
package africa.ekima.app.feature.quiz

import africa.ekima.app.core.model.Question
import africa.ekima.app.core.model.QuestionType
import africa.ekima.app.feature.quiz.QuestionPart.Blank
import africa.ekima.app.feature.quiz.QuestionPart.Text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QuizEngineTest {

    /**
     * Words go through the same join used for dropped answers, so the join and the comparison are
     * tested together.
     */
    private fun grade(answers: List<String>, trueAnswer: String) =
        QuizEngine.isDragDropAnswerCorrect(QuizEngine.joinDropZoneAnswers(answers), trueAnswer)

    @Test
    fun dragAndDropGrading() {
        // "|" separates a blank's alternatives, "<>" separates blanks.
        assertTrue(grade(listOf("peak", "Tanzania"), "mountain|peak<>Tanzania"))
        assertFalse(grade(listOf("river", "Tanzania"), "mountain|peak<>Tanzania"))
        // Case, spaces and the &lt; &gt; &amp; entities are normalised.
        assertTrue(grade(listOf(" Salt  AND\tpepper ", "a<b>c", "R&D"), "salt and pepper<>A&lt;B&gt;C<>r&amp;d"))
        // A different number of parts is wrong.
        assertFalse(grade(listOf("mountain"), "mountain<>Tanzania"))
        // One part too few and one part too many are both wrong.
        assertFalse(grade(listOf("mountain", "Tanzania", "Kenya"), "mountain<>Tanzania"))
        // An alternative that normalises to empty is dropped, so an empty part matches none.
        assertFalse(grade(listOf(" ", "Tanzania"), "mountain| <>Tanzania"))
    }

    @Test
    fun splittingOnBlanksAndCountingThem() {
        // Adjacent markers give consecutive Blank parts numbered from 0, with no empty Text
        // between them. Text after the last marker becomes its own part.
        assertEquals(
            listOf(Blank(0), Blank(1), Text(" and "), Blank(2), Text("?")),
            QuizEngine.splitIntoBlankParts("?b?b and ?b?"),
        )
        assertEquals(listOf(Text("No blank.")), QuizEngine.splitIntoBlankParts("No blank."))
        // Empty text gives a single empty Text part, not an empty list.
        assertEquals(listOf(Text("")), QuizEngine.splitIntoBlankParts(""))

        val question = Question("?b and ?b", QuestionType.DRAG_AND_DROP, emptyList(), "a<>b")
        assertEquals(2, QuizEngine.countBlanks(question))
        // An explicit blanks value wins over the marker count: the result is 1 although the text
        // holds two markers.
        assertEquals(1, QuizEngine.countBlanks(question.copy(blanks = 1)))
    }

    @Test
    fun choicesAndScore() {
        assertTrue(QuizEngine.isChoiceCorrect("lake VICTORIA", "Lake Victoria"))
        assertFalse(QuizEngine.isChoiceCorrect("Lake Malawi", "Lake Victoria"))
        // Sorting shows the shuffled result holds each distinct choice once, so the repeated
        // "True" appears only once.
        assertEquals(listOf("False", "True"), QuizEngine.shuffleChoices(listOf("True", "False", "True")).sorted())
        // 3 right out of 4 gives 75.
        assertEquals(75f, QuizEngine.computeScorePercent(3, 4), 0f)
        // Zero questions gives 0 rather than a division by zero.
        assertEquals(0f, QuizEngine.computeScorePercent(0, 0), 0f)
    }
}

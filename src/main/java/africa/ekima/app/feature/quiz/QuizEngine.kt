package africa.ekima.app.feature.quiz

import africa.ekima.app.core.model.Question
import kotlin.random.Random

/**
 * Engine for shuffling questions/choices, checking answers, and computing scores.
 */
object QuizEngine {

    // ─── Shuffle ───────────────────────────────────────────────────────────────

    /**
     * Randomly reorders questions for the quiz.
     */
    fun shuffleQuestions(questions: List<Question>, random: Random = Random): List<Question> =
        questions.shuffled(random)

    /**
     * Randomly reorders choices for a multiple-choice question and deduplicates.
     */
    fun shuffleChoices(choices: List<String>, random: Random = Random): List<String> =
        choices.shuffled(random).distinct()

    // ─── Answer checking ───────────────────────────────────────────────────────

    fun isChoiceCorrect(selectedChoice: String, trueAnswer: String): Boolean =
        selectedChoice.lowercase() == trueAnswer.lowercase()

    fun countBlanks(question: Question): Int {
        // An explicit blank count takes precedence over counting ?b markers in the text.
        question.blanks?.let { return it }
        return Regex("""\?b""").findAll(question.question).count()
    }

    /**
     * Splits a question string on ?b markers into a flat list of [QuestionPart]s
     * for rendering as inline text + text-field blanks.
     *
     * Example:
     *   "What is ?b and ?b?"  →  [Text("What is "), Blank(0), Text(" and "), Blank(1), Text("?")]
     */
    fun splitIntoBlankParts(question: String): List<QuestionPart> {
        val parts = mutableListOf<QuestionPart>()
        var blankIndex = 0
        var cursor = 0

        while (cursor < question.length) {
            val next = question.indexOf("?b", cursor)
            if (next == -1) {
                if (cursor < question.length) parts.add(QuestionPart.Text(question.substring(cursor)))
                break
            }
            if (next > cursor) parts.add(QuestionPart.Text(question.substring(cursor, next)))
            parts.add(QuestionPart.Blank(blankIndex++))
            // Skip both marker characters, so "?b?b" yields two adjacent blanks with no text
            // between.
            cursor = next + 2
        }
        // An empty question still yields one Text part, so the result is never empty.
        if (parts.isEmpty()) parts.add(QuestionPart.Text(question))
        return parts
    }

    fun renderPlainQuestionText(question: String): String =
        question.replace("?b", "____________")

    private fun decodeDragAnswerEntities(value: String): String =
        value
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&amp;", "&")

    private fun normalizeDragAnswerPart(value: String): String =
        decodeDragAnswerEntities(value)
            .trim()
            .lowercase()
            .replace(Regex("""\s+"""), " ")

    /**
     * Entities are decoded before splitting, so an encoded "&lt;&gt;" also acts as the "<>"
     * separator.
     */
    private fun splitDragAnswer(answer: String): List<String> =
        decodeDragAnswerEntities(answer)
            .split("<>")
            .map { normalizeDragAnswerPart(it) }

    fun isDragDropAnswerCorrect(currentAnswer: String, trueAnswer: String): Boolean {
        val currentParts = splitDragAnswer(currentAnswer)
        val expectedParts = splitDragAnswer(trueAnswer)
        // A different number of parts is wrong, whatever their contents.
        if (currentParts.size != expectedParts.size) return false

        // Optional alternatives are separated by "|" for each blank.
        val expectedPartGroups = expectedParts.map { expectedPart ->
            expectedPart
                .split("|")
                .map { normalizeDragAnswerPart(it) }
                .filter { it.isNotEmpty() }
        }

        // Each part must equal one of its normalised alternatives; alternatives that normalise to
        // empty are dropped.
        return expectedPartGroups.indices.all { index ->
            expectedPartGroups[index].contains(currentParts[index])
        }
    }

    /**
     * Uses the "<>" separator that splitDragAnswer splits on, e.g. ["a ", " b"] gives "a<>b".
     */
    fun joinDropZoneAnswers(answers: List<String>): String =
        answers.joinToString("<>") { it.trim() }

    /**
     * Calculates score as a percentage.
     */
    fun computeScorePercent(scored: Int, total: Int): Float =
        if (total > 0) (scored.toFloat() / total.toFloat()) * 100f else 0f
}

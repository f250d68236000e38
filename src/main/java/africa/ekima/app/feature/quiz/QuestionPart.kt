package africa.ekima.app.feature.quiz

/**
 * Represents a piece of rendered question text for display.
 * ?b placeholders become [Blank] parts; everything else is [Text].
 */
sealed interface QuestionPart {
    data class Text(val text: String) : QuestionPart
    /**
     * Zero-based position of this blank among the question's ?b markers, in reading order.
     */
    data class Blank(val index: Int) : QuestionPart
}

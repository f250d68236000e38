package africa.ekima.app.core.model

/**
 * One question of a lesson's quiz. In [question], each ?b marks a blank.
 *
 * @property answer the right choice, or for drag and drop the words of the blanks joined by "<>",
 * each of which may list alternatives separated by "|".
 * @property blanks how many blanks the question has; null means: count the ?b markers.
 */
data class Question(
    val question: String,
    val type: QuestionType,
    val choices: List<String>,
    val answer: String,
    val blanks: Int? = null,
)

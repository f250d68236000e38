package africa.ekima.app.core.model

enum class QuestionType {
    MULTIPLE_CHOICE,
    TRUE_FALSE,
    DRAG_AND_DROP,

    /** Blanks that the learner types in; the mobile quiz doesn't grade this kind. */
    FILL_IN_THE_BLANK,
}

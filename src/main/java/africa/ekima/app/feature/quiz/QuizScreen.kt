/*
 * Runs a lesson quiz in Compose: QuizTab keeps the question order, current index, running score
 * and a submitted flag, and shows either the current question or the results. QuestionCard sends
 * each question to a choice view, a fill-in-the-blanks view or a skip notice, based on its type.
 * Each answer view reports correctness through onAnswered, which raises the score, then calls
 * onAdvance after ANSWER_FEEDBACK_DELAY_MS, which raises the index. Once the index passes the last
 * question, QuizTab reports the percentage once per attempt and shows the results, whose retake
 * button resets the index, score and flag.
 */
package africa.ekima.app.feature.quiz

import africa.ekima.app.core.designsystem.theme.EkimaCorners
import africa.ekima.app.core.designsystem.theme.EkimaSpacing
import africa.ekima.app.core.model.Question
import africa.ekima.app.core.model.QuestionType
import africa.ekima.app.core.ui.component.EkimaButton
import africa.ekima.app.core.ui.component.EkimaSecondaryButton
import africa.ekima.app.core.ui.state.EmptyContent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.delay

/**
 * Used only to count the scorable total, so it must list the same types that QuestionCard handles
 * by name; a type in one place but not the other would throw the percentage off.
 */
private val SUPPORTED_TYPES: Set<QuestionType> = setOf(
    QuestionType.MULTIPLE_CHOICE,
    QuestionType.TRUE_FALSE,
    QuestionType.DRAG_AND_DROP,
)

// Pause after an answer before advancing so the learner can see whether they were right.
private const val ANSWER_FEEDBACK_DELAY_MS = 800L

@Composable
fun QuizTab(
    questions: List<Question>,
    onQuizCompleted: (scorePercent: Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Without this early return, index 0 would already be at or past a size of 0, so the quiz
    // would count as complete at once and report a score out of zero.
    if (questions.isEmpty()) {
        EmptyContent("No quiz for this lesson yet.", modifier = modifier)
        return
    }

    // Keyed on the incoming list, so a new list gives a new order and, through the keys below, a
    // fresh index, score and submitted flag.
    val shuffledQuestions = remember(questions) { QuizEngine.shuffleQuestions(questions) }
    // Only the graded question types count towards the total.
    val scorableTotal = remember(shuffledQuestions) {
        // Example: five questions with one of an unlisted type give a total of 4, while the
        // progress label still says "of 5".
        shuffledQuestions.count { it.type in SUPPORTED_TYPES }
    }

    // Keyed on the question order, so these three values reset together when the questions change.
    var currentIndex by remember(shuffledQuestions) { mutableIntStateOf(0) }
    var scored by remember(shuffledQuestions) { mutableIntStateOf(0) }
    var hasSubmitted by remember(shuffledQuestions) { mutableStateOf(false) }
    // Lets the completion effect call the newest callback without restarting when the caller
    // passes a new lambda.
    val onQuizCompletedState = rememberUpdatedState(onQuizCompleted)

    // The index goes past the last question only through onAdvance, so completion follows the last
    // answer or skip.
    val isComplete = currentIndex >= shuffledQuestions.size

    // Calls back exactly once when the quiz completes, even though recomposition could
    // otherwise re-trigger this.
    LaunchedEffect(isComplete) {
        // A retake clears hasSubmitted and flips isComplete back to false, so each finished
        // attempt reports one score.
        if (isComplete && !hasSubmitted) {
            hasSubmitted = true
            onQuizCompletedState.value(QuizEngine.computeScorePercent(scored, scorableTotal))
        }
    }

    if (isComplete) {
        // The retake handler keeps the remembered question order, so a retake shows the same
        // sequence again from the first question.
        QuizResults(
            scorePercent = QuizEngine.computeScorePercent(scored, scorableTotal),
            scored = scored,
            total = scorableTotal,
            onRetake = {
                currentIndex = 0
                scored = 0
                hasSubmitted = false
            },
            modifier = modifier,
        )
        return
    }

    Column(modifier = modifier.fillMaxSize().padding(EkimaSpacing.base)) {
        // Shows progress before the current question: the second of four questions has index 1,
        // which gives 1/4 = 0.25.
        LinearProgressIndicator(
            progress = { currentIndex.toFloat() / shuffledQuestions.size },
            modifier = Modifier.fillMaxWidth(),
        )
        // This count includes unscorable questions, unlike the total shown on the results screen.
        Text(
            text = "Question ${currentIndex + 1} of ${shuffledQuestions.size}",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = EkimaSpacing.sm, bottom = EkimaSpacing.base),
        )

        // The index is in range here because the complete case already returned above.
        val question = shuffledQuestions[currentIndex]
        // Passing currentIndex as `key` resets the per-question state (choice shuffle, drop-zone fills)
        // every time the learner advances.
        QuestionCard(
            key = currentIndex,
            question = question,
            onAnswered = { isCorrect -> if (isCorrect) scored++ },
            onAdvance = { currentIndex++ },
        )
    }
}

@Composable
private fun QuestionCard(
    key: Int,
    question: Question,
    onAnswered: (isCorrect: Boolean) -> Unit,
    onAdvance: () -> Unit,
) {
    // Question types not named here reach the else branch and can only be skipped.
    when (question.type) {
        QuestionType.MULTIPLE_CHOICE, QuestionType.TRUE_FALSE ->
            ChoiceQuestion(key, question, onAnswered, onAdvance)

        QuestionType.DRAG_AND_DROP ->
            DragAndDropQuestion(key, question, onAnswered, onAdvance)

        else -> UnsupportedQuestion(onAdvance)
    }
}

// Tap a choice, then auto-advance after a short delay so the learner can see whether they
// were right before moving on.
@Composable
private fun ChoiceQuestion(
    key: Int,
    question: Question,
    onAnswered: (isCorrect: Boolean) -> Unit,
    onAdvance: () -> Unit,
) {
    // Both values are keyed on the question index, so they restart when the learner moves on.
    val shuffledChoices = remember(key) { QuizEngine.shuffleChoices(question.choices) }
    // Null means not yet answered; once a choice is set, all choices are disabled, so each
    // question takes one answer.
    var selectedChoice by remember(key) { mutableStateOf<String?>(null) }
    val onAnsweredState = rememberUpdatedState(onAnswered)
    val onAdvanceState = rememberUpdatedState(onAdvance)

    // Runs first with null and does nothing; the first tap reports correctness at once, then waits
    // so the colours can be seen before advancing.
    LaunchedEffect(selectedChoice) {
        val selected = selectedChoice ?: return@LaunchedEffect
        onAnsweredState.value(QuizEngine.isChoiceCorrect(selected, question.answer))
        delay(ANSWER_FEEDBACK_DELAY_MS)
        onAdvanceState.value()
    }

    Column {
        Text(
            text = QuizEngine.renderPlainQuestionText(question.question),
            style = MaterialTheme.typography.titleMedium,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(EkimaSpacing.sm),
            modifier = Modifier.padding(top = EkimaSpacing.base),
        ) {
            shuffledChoices.forEach { choice ->
                val isSelected = choice == selectedChoice
                // After an answer, every correct choice is tinted, and that check comes before the
                // selection check, so a right pick shows the correct tint and a wrong pick shows
                // the error colour next to the right answer.
                val isCorrectChoice = selectedChoice != null &&
                    QuizEngine.isChoiceCorrect(choice, question.answer)
                Surface(
                    onClick = { selectedChoice = choice },
                    enabled = selectedChoice == null,
                    shape = RoundedCornerShape(EkimaCorners.control),
                    color = when {
                        isCorrectChoice -> MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                        isSelected -> MaterialTheme.colorScheme.errorContainer
                        else -> MaterialTheme.colorScheme.surfaceVariant
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        text = choice,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(EkimaSpacing.md),
                    )
                }
            }
        }
    }
}

// Tap a word to select it, tap a blank to place it.
@Composable
private fun DragAndDropQuestion(
    key: Int,
    question: Question,
    onAnswered: (isCorrect: Boolean) -> Unit,
    onAdvance: () -> Unit,
) {
    // Blank positions come from parts, but the number of slots comes from countBlanks, so the code
    // below guards each blank index against the slot list.
    val parts = remember(key) { QuizEngine.splitIntoBlankParts(question.question) }
    val blankCount = remember(key) { QuizEngine.countBlanks(question) }
    val shuffledChoices = remember(key) { QuizEngine.shuffleChoices(question.choices) }
    // One slot per blank, with null meaning empty.
    val dropZoneAnswers = remember(key) { mutableStateListOf<String?>().apply { repeat(blankCount) { add(null) } } }
    var selectedChoice by remember(key) { mutableStateOf<String?>(null) }
    var isAnswered by remember(key) { mutableStateOf(false) }
    val onAnsweredState = rememberUpdatedState(onAnswered)
    val onAdvanceState = rememberUpdatedState(onAdvance)
    // If there are no blanks, all on an empty list is true, so the question is answered at once
    // with nothing placed.
    val allFilled = dropZoneAnswers.all { it != null }

    // isAnswered stops a second report for the same question if allFilled changes again.
    LaunchedEffect(key, allFilled) {
        if (!allFilled || isAnswered) return@LaunchedEffect
        isAnswered = true
        // Every slot is non-null here because allFilled was true; the words are joined in blank
        // order.
        val answer = QuizEngine.joinDropZoneAnswers(dropZoneAnswers.map { it!! })
        onAnsweredState.value(QuizEngine.isDragDropAnswerCorrect(answer, question.answer))
        delay(ANSWER_FEEDBACK_DELAY_MS)
        onAdvanceState.value()
    }

    Column {
        // Question text with inline blanks.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(EkimaSpacing.xs)) {
            parts.forEach { part ->
                when (part) {
                    is QuestionPart.Text -> Text(
                        text = part.text,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    is QuestionPart.Blank -> BlankChip(
                        value = dropZoneAnswers.getOrNull(part.index),
                        onClick = {
                            selectedChoice?.let { chosen ->
                                if (part.index < dropZoneAnswers.size) {
                                    // Place or replace the word in the blank.
                                    dropZoneAnswers[part.index] = chosen
                                }
                                // The selection is cleared after any tap on a blank while a word
                                // is selected, even if the blank index has no slot. A filled blank
                                // can be overwritten, and its old word becomes usable again.
                                selectedChoice = null
                            }
                        },
                    )
                }
            }
        }

        Text(
            text = "Tap a word, then tap a blank to fill it in.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = EkimaSpacing.sm, bottom = EkimaSpacing.base),
        )

        // Word bank — a word is greyed out once it has been placed in a blank.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(EkimaSpacing.sm)) {
            shuffledChoices.forEach { choice ->
                val alreadyUsed = dropZoneAnswers.contains(choice)
                Surface(
                    onClick = { selectedChoice = if (choice == selectedChoice) null else choice },
                    enabled = !alreadyUsed && !isAnswered,
                    shape = RoundedCornerShape(EkimaCorners.control),
                    color = if (choice == selectedChoice) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant
                    },
                ) {
                    Text(
                        text = choice,
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (alreadyUsed) {
                            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                        } else {
                            Color.Unspecified
                        },
                        modifier = Modifier.padding(horizontal = EkimaSpacing.md, vertical = EkimaSpacing.sm),
                    )
                }
            }
        }
    }
}

@Composable
private fun BlankChip(value: String?, onClick: () -> Unit) {
    // Stays enabled so a filled blank can take a different word.
    Surface(
        onClick = onClick,
        enabled = true,
        shape = RoundedCornerShape(EkimaCorners.control),
        color = MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.wrapContentWidth(),
    ) {
        Text(
            text = value ?: "_____",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = EkimaSpacing.sm, vertical = 2.dp),
        )
    }
}

// Question types that can't be scored show a note and let the learner skip to the next question.
@Composable
private fun UnsupportedQuestion(onAdvance: () -> Unit) {
    // Skipping advances without calling onAnswered, so the score is unchanged; these types are
    // also left out of the scorable total.
    Column {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) { Text("Question type not supported in mobile view.", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(EkimaSpacing.md)) }
        EkimaSecondaryButton(
            onClick = onAdvance,
            modifier = Modifier.padding(top = EkimaSpacing.base),
        ) { Text("Skip question") }
    }
}

// Percentage score plus the breakdown counts.
@Composable
private fun QuizResults(
    scorePercent: Float,
    scored: Int,
    total: Int,
    onRetake: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxSize().padding(EkimaSpacing.lg), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // toInt drops the fraction, so 66.7 shows as 66%.
            Text(
                text = "${scorePercent.toInt()}%",
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Text(
                text = "$scored of $total correct",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = EkimaSpacing.xs, bottom = EkimaSpacing.lg),
            )
            EkimaButton(onClick = onRetake) { Text("Retake quiz") }
        }
    }
}

/*
 * Reads the bundled lesson from assets once in onCreate, before any UI is composed, and hands the
 * parsed list to QuizTab inside a Material theme. Finishing the quiz only writes the percentage to
 * the log.
 */
package africa.ekima.app

import africa.ekima.app.core.model.Question
import africa.ekima.app.core.model.QuestionType
import africa.ekima.app.feature.quiz.QuizTab
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import org.json.JSONArray

/**
 * The start: shows the quiz of the lesson bundled in assets/questions.json and logs its score.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val questions = loadQuestions()
        setContent {
            MaterialTheme {
                QuizTab(
                    questions = questions,
                    onQuizCompleted = { scorePercent -> Log.i(TAG, "Quiz completed: $scorePercent%") },
                )
            }
        }
    }

    private fun loadQuestions(): List<Question> {
        // The whole file is read into one string and parsed as a JSON array. Text that isn't valid
        // JSON, a missing required key, or a type name that doesn't match a QuestionType constant
        // exactly all throw, so onCreate fails.
        val items = JSONArray(assets.open("questions.json").bufferedReader().use { it.readText() })
        return List(items.length()) { index ->
            val item = items.getJSONObject(index)
            val choices = item.getJSONArray("choices")
            // The "blanks" key is optional; when it is absent the field stays null.
            Question(
                question = item.getString("question"),
                type = QuestionType.valueOf(item.getString("type")),
                choices = List(choices.length()) { choices.getString(it) },
                answer = item.getString("answer"),
                blanks = if (item.has("blanks")) item.getInt("blanks") else null,
            )
        }
    }

    private companion object {
        const val TAG = "MainActivity"
    }
}

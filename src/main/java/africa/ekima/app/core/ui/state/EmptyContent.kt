/*
 * Draws one centred message where a screen has nothing else to show.
 */
package africa.ekima.app.core.ui.state

import africa.ekima.app.core.designsystem.theme.EkimaSpacing
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/**
 * Shows [message] centred in the space it is given, where there is nothing else to show.
 */
@Composable
fun EmptyContent(message: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, and fillMaxSize is added after it, so the box takes all
    // the space it is allowed. The lg padding keeps the text off the edges.
    Box(modifier = modifier.fillMaxSize().padding(EkimaSpacing.lg), contentAlignment = Alignment.Center) {
        // contentAlignment centres the text block, and textAlign centres each line of a message
        // that wraps.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
    }
}

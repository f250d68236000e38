/*
 * Thin wrappers that pass the click handler and content straight to the Material 3 filled and
 * outlined buttons. Only the secondary button accepts a modifier, so only it can be sized or
 * placed by its caller.
 */
package africa.ekima.app.core.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The app's primary button.
 */
@Composable
fun EkimaButton(
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    Button(onClick = onClick, content = content)
}

/**
 * The app's secondary button, outlined.
 */
@Composable
fun EkimaSecondaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    OutlinedButton(onClick = onClick, modifier = modifier, content = content)
}

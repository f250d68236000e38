package africa.ekima.app.core.designsystem.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing steps on a 4 dp grid, smallest first.
 */
object EkimaSpacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val base = 16.dp
    val lg = 24.dp
}

/**
 * Corner radii.
 */
object EkimaCorners {
    val control = 8.dp
}

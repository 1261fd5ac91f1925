/*
 * Draws one lazy-list item: an 8dp gap above a full-width, vertically centred row. The row holds a
 * 40dp header and a text field that supports mentions, with an 8dp spacer on each side of the
 * field. The field's hint comes from the status and the service type. Its text, focus and value
 * events go straight to the constructor callbacks. Every input is fixed for the life of the
 * instance.
 */
package app.normera.ui

import androidx.appcompat.widget.l_2
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import d7.Strings
import h7.HeaderText
import i4.e_2
import app.ui.typography.TextFieldStyle
import l6.MentionText
import l6.ServiceType
import s6.FlipStatus
import mentions.TextFieldWithMentions

internal class FormItemContent(
    private val title: String,
    private val subtitle: String,
    private val outerChanged: Int,
    private val status: FlipStatus,
    private val serviceType: String,
    private val enabled: Boolean,
    private val imageLoader: e_2,
    private val mentionsProvider: () -> MentionText,
    private val onTextChange: (String) -> Unit,
    private val onFocusChange: (Boolean) -> Unit,
    private val onValueChange: (l_2) -> Unit,
    private val changed2: Int
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(it: LazyItemScope, composer: Composer, changed: Int) {
        // Kotlin reads this as ((changed and 0x51) xor 0x10) == 0, so it holds only when those
        // bits equal exactly 0x10: changed 0x12 may skip, but 0x13 never does. Skipping also needs
        // composer.skipping, and skipToGroupEnd keeps the group's earlier output.
        if ((changed and 0x51 xor 0x10) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1201773253,
                changed,
                -1,
                "com.example.compose.ui.Content.<anonymous>.<anonymous> (CreateFlipContentScreen.kt:176)"
            )
        }
        Spacer(Modifier.height(8.dp), composer, 6)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only slices of the change mask pass on. For example, outerChanged 0x1C00 shifted
            // right by 6 is 0x70, so middleChanged is 0x70 or 6 = 0x76, and its 0x380 slice is 0.
            HeaderText(
                size = 40.dp,
                title = title,
                subtitle = subtitle,
                composer = composer,
                middleChanged = ((outerChanged shr 6) and 0x70) or 6 or ((outerChanged shr 6) and 0x380)
            )
            // In the hint choice below, a status outside the three listed groups goes to the
            // service-type test. That test gives the external-service hint whenever serviceType
            // differs from the named constant.
            Spacer(Modifier.width(8.dp), composer, 6)
            // The hint depends on the current status and, when idle-like, on the service type
            val placeHolder = when (status) {
                is FlipStatus.Idle -> Strings.idleHint
                is FlipStatus.SelectedWebsite,
                is FlipStatus.Failed,
                is FlipStatus.Loading -> Strings.linkHint

                is FlipStatus.UploadedImage,
                is FlipStatus.Uploading,
                is FlipStatus.Done -> Strings.imageHint

                else -> if (serviceType != ServiceType.flipboard.name) Strings.externalServiceHint else Strings.nativeServiceHint
            }
            // The resolved hint string is what goes in as text. enabled and all three callbacks
            // pass through unchanged, and the field grows to at most 20 lines.
            TextFieldWithMentions(
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                imageLoader = imageLoader,
                text = stringResource(placeHolder, composer, 0),
                maxLines = 20,
                style = TextFieldStyle.Default.value(),
                mentionsProvider = mentionsProvider,
                onTextChange = onTextChange,
                onFocusChange = onFocusChange,
                onValueChange = onValueChange,
                composer = composer,
                middleChanged = (outerChanged and 0x70) or 0x30206 or ((outerChanged shl 6) and 0x70000000),
                middleChanged3 = (changed2 and 0xe) or ((outerChanged shr 24) and 0x70) or ((outerChanged shr 18) and 0x380)
            )
            Spacer(Modifier.width(8.dp), composer, 6)
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

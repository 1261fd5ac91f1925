/*
 * Builds the magazine picker screen in Jetpack Compose: a top bar, a caption row and a searchable,
 * sortable list of magazines with checkboxes. SelectMagazinesScreen keeps only the search text and
 * the list scroll state itself; the sort type, the selected ids, the magazine list and the caption
 * come in as parameters, and every user action goes back out through a callback. Search text flows
 * down through MagazineList to SearchBar, and each edit is passed both to the caller and to the
 * local state. The same LazyListState is shared by the LazyColumn and the search bar, so clearing
 * the query can scroll the list back to the top.
 */
package app.normera.ui

import android.annotation.SuppressLint
import android.view.KeyEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.flipboard.data.models.Magazine
import com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel
import java.util.Locale
import kotlinx.coroutines.launch
import mentions.MentionText
import mentions.TextWithMentions
import app.ui.typography.TextStyles
import buttons.ResourceIconButton
import buttons.VectorIconButton
import checkbox.CheckboxStyles
import design.R
import formatting.compactCount
import formatting.formatCount
import icons.R as IconsR
import images.NetworkImage
import avatar.Avatar as UserAvatar

/**
 * Horizontal inset used for the top bar, the caption row and each list row's padding.
 */
private val IconPadding = 12.dp
/**
 * Used as a corner radius for thumbnails and the new-magazine tile, not as padding.
 */
private val ThumbnailPadding = 8.dp

@Composable
fun SelectMagazinesScreen(
    currentMagazineSortType: MagazinePickerViewModel.SortType,
    selectedMagazineIds: List<String>,
    allMagazines: List<Magazine>,
    userName: String,
    userAvatarUrl: String?,
    mentionsString: MentionText,
    onUpdateMagazineQuery: (String) -> Unit,
    onUpdateMagazineSortType: (MagazinePickerViewModel.SortType) -> Unit,
    onMagazineSelected: (Magazine) -> Unit,
    onNewMagazineClicked: () -> Unit,
    onAddCaptionClicked: () -> Unit,
    onClearCaptionClicked: () -> Unit,
    onCloseClicked: () -> Unit,
) {
    // Held only with remember, so the query survives recomposition but is reset to "" whenever
    // this screen leaves the composition. It decides both the search field text and whether the
    // "new magazine" row is shown.
    val magazineQuery = remember { mutableStateOf("") }
    // Created here rather than inside MagazineList so that both the LazyColumn and SearchBar's
    // clear button act on one scroll position.
    val listState = rememberLazyListState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.screen_background)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TopBar(onCloseClicked = onCloseClicked)

        AddCaptionButton(
            mentionText = mentionsString,
            userName = userName,
            avatarUrl = userAvatarUrl,
            onAddCaptionClicked = onAddCaptionClicked,
            onClearCaptionClicked = onClearCaptionClicked,
        )

        // Listed after TopBar and AddCaptionButton, and given weight(1f) inside MagazineList, so
        // the list takes whatever height those two rows leave.
        MagazineList(
            magazineQuery = magazineQuery.value,
            sortType = currentMagazineSortType,
            selectedMagazineIds = selectedMagazineIds,
            allMagazines = allMagazines,
            listState = listState,
            onUpdateMagazineQuery = { queryString ->
                onUpdateMagazineQuery(queryString)
                magazineQuery.value = queryString
            },
            onUpdateMagazineSortType = onUpdateMagazineSortType,
            onMagazineSelected = onMagazineSelected,
            onNewMagazineClicked = onNewMagazineClicked,
        )
    }
}

@SuppressLint("MissingPermission")
@Composable
private fun TopBar(onCloseClicked: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = IconPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        VectorIconButton(
            imageVector = Icons.Outlined.ArrowBack,
            onClick = { onCloseClicked() },
            tint = colorResource(R.color.text_primary),
        )
        // Uppercased with Locale.ROOT so the casing does not change with the device language.
        // weight(1f) makes the title fill the width left after the back button.
        Text(
            text = stringResource(R.string.magazine_picker_magazines_title).uppercase(Locale.ROOT),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = IconPadding),
            color = colorResource(R.color.text_primary),
            style = TextStyles.ButtonStyles.large,
        )
    }
}

@Composable
private fun SearchBar(
    modifier: Modifier = Modifier,
    queryText: String,
    listState: LazyListState,
    onQueryChanged: (String) -> Unit,
    onClearClicked: () -> Unit,
) {
    // Clearing focus is how both the Enter key and the IME search action close the keyboard.
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    TextField(
        value = queryText,
        onValueChange = onQueryChanged,
        modifier = modifier
            .wrapContentHeight()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            // Enter hides the keyboard instead of inserting a line
            .onKeyEvent { event ->
                if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Returning true consumes the Enter event, so it is not passed on to the
                    // field.
                    focusManager.clearFocus()
                    true
                } else {
                    false
                }
            },
        textStyle = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        placeholder = {
            Text(stringResource(R.string.magazine_picker_search_hint))
        },
        leadingIcon = {
            Icon(Icons.Filled.Search, contentDescription = null)
        },
        trailingIcon = {
            AnimatedVisibility(visible = queryText.isNotEmpty()) {
                // Shown only while queryText is non-empty. A tap first asks the caller to empty
                // the query, then scrolls to index 0; scrollToItem is a suspend function, so it
                // runs in the remembered coroutine scope.
                IconButton(
                    onClick = {
                        onClearClicked()
                        coroutineScope.launch { listState.scrollToItem(0) }
                    },
                ) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }
        },
        keyboardOptions = KeyboardOptions(
            autoCorrect = false,
            imeAction = ImeAction.Search,
        ),
        keyboardActions = KeyboardActions(
            onSearch = {
                focusManager.clearFocus()
            },
        ),
        singleLine = true,
        shape = RoundedCornerShape(50.dp),
        colors = TextFieldDefaults.textFieldColors(
            textColor = colorResource(R.color.search_text),
            backgroundColor = colorResource(R.color.search_background),
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}

/**
 * The ColumnScope receiver is needed for the weight(1f) modifier below, which lets the header,
 * search row and list fill the space left in the parent column.
 */
@Composable
private fun ColumnScope.MagazineList(
    magazineQuery: String,
    sortType: MagazinePickerViewModel.SortType,
    selectedMagazineIds: List<String>,
    allMagazines: List<Magazine>,
    listState: LazyListState,
    onUpdateMagazineQuery: (String) -> Unit,
    onUpdateMagazineSortType: (MagazinePickerViewModel.SortType) -> Unit,
    onMagazineSelected: (Magazine) -> Unit,
    onNewMagazineClicked: () -> Unit,
) {
    // An empty query is what makes the "new magazine" row appear at the top of the list.
    val isQueryEmpty = magazineQuery.isEmpty()
    val isEmpty = allMagazines.isEmpty()
    // When there are no magazines, Arrangement.Center moves the empty message to the vertical
    // middle of the list instead of the top.
    val verticalArrangement = if (isEmpty) Arrangement.Center else Arrangement.Top
    // Open/closed state of the sort menu; it starts closed and is not kept once this list leaves
    // the composition.
    val isDropdownExpanded = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f),
    ) {
        // Fills the format resource with the header label and the current sort name, then
        // uppercases the whole result with Locale.ROOT. The display name comes from
        // getSortTypeDisplayText, so it changes whenever the sort type passed in changes.
        val headerText = String.format(
            stringResource(R.string.magazine_picker_list_header_fmt),
            stringResource(R.string.magazine_picker_list_header_label),
            getSortTypeDisplayText(sortType),
        ).uppercase(Locale.ROOT)

        // Magazine List Header
        MagazineHeader(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .align(Alignment.Start),
            spacerModifier = Modifier
                .height(16.dp),
            title = headerText,
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, fill = false) lets the field shrink to leave room for the 4dp spacer and
            // the 24dp sort button, without being forced to fill the whole width. Clearing sends
            // "" through the same query callback that typing uses.
            SearchBar(
                modifier = Modifier.weight(1f, fill = false),
                queryText = magazineQuery,
                listState = listState,
                onQueryChanged = { value -> onUpdateMagazineQuery(value) },
                onClearClicked = { onUpdateMagazineQuery("") },
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The DropdownMenu is placed inside this Box so that it opens anchored to the sort
            // button.
            Box(
                modifier = Modifier.size(24.dp),
            ) {
                ResourceIconButton(
                    iconRes = IconsR.drawable.ic_sort,
                    onClick = { isDropdownExpanded.value = !isDropdownExpanded.value },
                    tint = colorResource(R.color.text_primary),
                )
                DropdownMenu(
                    expanded = isDropdownExpanded.value,
                    onDismissRequest = { isDropdownExpanded.value = false },
                ) {
                    // Lists every SortType constant in declaration order. Picking one forwards it
                    // to the caller and closes the menu; highlighting the current sort is not done
                    // here.
                    MagazinePickerViewModel.SortType.values().forEach { type ->
                        DropdownMenuItem(
                            onClick = {
                                onUpdateMagazineSortType(type)
                                isDropdownExpanded.value = false
                            },
                        ) {
                            Text(getSortTypeDisplayText(type))
                        }
                    }
                }
            }
        }

        // All Magazines List
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            verticalArrangement = verticalArrangement,
        ) {
            // With an empty list, this message item is added before the item below, so the "new
            // magazine" row can still appear under it when the query is empty.
            if (isEmpty) {
                item(key = "empty_search") {
                    Text(
                        text = LocalContext.current.getString(R.string.magazine_picker_empty_magazine_list),
                    )
                }
            }

            // All rows go into one keyed lazy item wrapped in a Column, so the whole magazine list
            // is composed as a single item instead of one lazy item per magazine.
            item(key = "all_magazines_list") {
                Column {
                    if (isQueryEmpty) {
                        NewMagazineItem(
                            isSelected = false,
                            onClick = onNewMagazineClicked,
                        )
                    }
                    // A row is checked when its id appears anywhere in selectedMagazineIds; the
                    // order of ids and repeated ids make no difference.
                    allMagazines.forEach {
                        MagazineItem(
                            selected = selectedMagazineIds.contains(it.id),
                            magazine = it,
                            onMagazineSelected = onMagazineSelected,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the current caption, or a placeholder prompt when the caption text is empty, next to the
 * user's avatar. A tap anywhere on the row opens caption editing, and a close button clears the
 * caption.
 */
@Composable
private fun AddCaptionButton(
    mentionText: MentionText,
    userName: String,
    avatarUrl: String?,
    onAddCaptionClicked: () -> Unit,
    onClearCaptionClicked: () -> Unit,
) {
    // The placeholder is wrapped in a MentionText so that TextWithMentions can render either case
    // the same way.
    val creator = if (mentionText.text.isEmpty()) {
        MentionText(stringResource(R.string.magazine_picker_add_caption))
    } else {
        mentionText
    }
    val shape = RoundedCornerShape(40.dp)
    // The padding comes before border, so the border is inset from the screen edges. The clip
    // comes before clickable, so the touch ripple stays inside the rounded shape.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = IconPadding)
            .border(2.dp, colorResource(R.color.caption_button_border), shape)
            .clip(shape)
            .clickable { onAddCaptionClicked() },
        shape = shape,
        color = colorResource(R.color.caption_button_background),
        elevation = 0.dp,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            UserAvatar(40.dp, userName, avatarUrl)
            Spacer(modifier = Modifier.size(8.dp))
            // maxLines = 1 with an ellipsis keeps long captions to one line. A no-op handler is
            // passed for mention taps.
            TextWithMentions(
                mentionsString = creator,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                style = TextStyles.HeadlineStyles.body,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                onMentionSelected = {},
            )
            Spacer(modifier = Modifier.size(8.dp))
            // Checks the real caption, not the placeholder, so the clear button is hidden while
            // the prompt is showing.
            AnimatedVisibility(visible = mentionText.text.isNotEmpty()) {
                VectorIconButton(
                    imageVector = Icons.Filled.Close,
                    onClick = onClearCaptionClicked,
                )
            }
        }
    }
}

/**
 * The only caller passes isSelected = false, so it gets the 56x96 bordered tile. The other branch
 * draws a bare 56x69 icon.
 */
@Composable
private fun NewMagazineItem(
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // The padding comes before clickable, so the 12dp inset around the row does not respond to
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(IconPadding)
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (!isSelected) {
            val shape = RoundedCornerShape(ThumbnailPadding)
            Box(
                modifier = Modifier
                    .width(56.dp)
                    .height(96.dp)
                    .border(BorderStroke(2.dp, colorResource(R.color.thumbnail_border)), shape)
                    .background(colorResource(R.color.new_magazine_background), shape)
                    .clip(shape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painterResource(R.drawable.ic_add_magazine),
                    contentDescription = "",
                    modifier = Modifier.padding(14.dp),
                    tint = colorResource(R.color.new_magazine_icon),
                )
            }
        } else {
            Icon(
                painterResource(R.drawable.ic_add_magazine),
                contentDescription = "",
                modifier = Modifier
                    .width(56.dp)
                    .height(69.dp),
                tint = colorResource(R.color.text_primary),
            )
        }

        Column(
            Modifier
                .wrapContentHeight()
                .weight(1f)
                .padding(horizontal = 15.dp),
        ) {
            Text(
                text = stringResource(R.string.magazine_picker_new_magazine_item_title).uppercase(Locale.ROOT),
                color = colorResource(R.color.text_primary),
                style = TextStyles.ButtonStyles.small,
            )
            Text(
                text = stringResource(R.string.magazine_picker_new_magazine_item_subtitle),
                color = colorResource(R.color.text_primary),
                style = TextStyles.HeadlineStyles.caption,
            )
        }
    }
}

/**
 * Row and checkbox both report the magazine through onMagazineSelected. Whether that adds or
 * removes it is up to the caller, which sends back new selectedMagazineIds. With enabled left at
 * its default of false, the row shows the item count and a checkbox. With enabled true, it shows a
 * follower-style count and no checkbox.
 */
@Composable
private fun MagazineItem(
    selected: Boolean,
    magazine: Magazine,
    enabled: Boolean = false,
    onMagazineSelected: (Magazine) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(IconPadding)
            .clickable { onMagazineSelected(magazine) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Thumbnail falls back to a placeholder tile when imageUrl is null or empty.
        MagazineThumbnail(
            imageUrl = magazine.imageUrl,
            title = magazine.title,
        )

        Column(
            modifier = Modifier
                .wrapContentHeight()
                .weight(1f)
                .padding(horizontal = 15.dp),
        ) {
            Text(
                text = magazine.title.uppercase(Locale.ROOT),
                color = colorResource(R.color.text_primary),
                style = TextStyles.ButtonStyles.small,
            )
            // Falls back to the item count when there is no positive follower count
            val follows = if (!enabled) {
                // With enabled false, followerCount is never read.
                magazine.itemCount
            } else {
                // For example, with enabled true, followerCount 0 and itemCount 42, follows
                // becomes 42. That value is still shown through the follower format string chosen
                // below.
                magazine.followerCount.takeIf { it > 0L } ?: magazine.itemCount
            }
            // The count is compacted first and then formatted with the current context before it
            // is put into the format string.
            val formattedCount = formatCount(compactCount(follows), LocalContext.current, false)
            Text(
                text = stringResource(
                    if (!enabled) R.string.magazine_item_count_fmt else R.string.magazine_follower_count_fmt,
                    formattedCount,
                ),
                color = colorResource(R.color.text_primary),
                style = TextStyles.HeadlineStyles.caption,
            )

            // Private magazines get a 10dp lock icon beside the private label; all others get only
            // the public label.
            if (magazine.isPrivate) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Filled.Lock,
                        contentDescription = "",
                        modifier = Modifier.size(10.dp),
                        tint = colorResource(R.color.text_secondary),
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = stringResource(R.string.magazine_private),
                        color = colorResource(R.color.text_secondary),
                        style = TextStyles.HeadlineStyles.caption,
                    )
                }
            } else {
                Text(
                    text = stringResource(R.string.magazine_public),
                    color = colorResource(R.color.text_secondary),
                    style = TextStyles.HeadlineStyles.caption,
                )
            }
        }

        if (!enabled) {
            Checkbox(
                checked = selected,
                onCheckedChange = { onMagazineSelected(magazine) },
                colors = CheckboxStyles.colors(),
            )
        }
    }
}

/**
 * Both branches produce the same 56x69 footprint with rounded corners, so rows line up whether or
 * not an image loads.
 */
@Composable
private fun MagazineThumbnail(imageUrl: String?, title: String) {
    if (imageUrl.isNullOrEmpty()) {
        val shape = RoundedCornerShape(ThumbnailPadding)
        Box(
            modifier = Modifier
                .width(56.dp)
                .height(69.dp)
                .border(BorderStroke(2.dp, colorResource(R.color.thumbnail_border)), shape)
                .background(colorResource(R.color.thumbnail_placeholder_background), shape)
                .clip(shape),
            contentAlignment = Alignment.Center,
        ) {
            // align(BottomStart) overrides the Box's centered contentAlignment for this icon only.
            Icon(
                painterResource(R.drawable.ic_magazine_placeholder),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp),
                tint = Color.White,
            )
        }
    } else {
        // ContentScale.Crop fills the 56x69 frame, and the rounded clip is applied after the size
        // is set.
        NetworkImage(
            imageUrl,
            title,
            Modifier
                .width(56.dp)
                .height(69.dp)
                .clip(RoundedCornerShape(ThumbnailPadding)),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Emits its Spacer and Text straight into the caller's layout without a wrapper. That is why the
 * caller can pass a ColumnScope align modifier and why the spacer sits above the header. The title
 * is uppercased again; this does nothing when the caller has already uppercased it.
 */
@Composable
private fun MagazineHeader(modifier: Modifier = Modifier, spacerModifier: Modifier = Modifier, title: String) {
    Spacer(modifier = spacerModifier)
    Text(
        text = title.uppercase(Locale.ROOT),
        modifier = modifier,
        color = colorResource(R.color.text_secondary),
        style = TextStyles.SubtitleStyle.regular,
    )
}

@Composable
private fun getSortTypeDisplayText(type: MagazinePickerViewModel.SortType): String {
    // The when has no else branch, so every SortType constant must be mapped here; a new constant
    // will not compile until it gets a string.
    return when (type) {
        MagazinePickerViewModel.SortType.MY_ORDER -> stringResource(R.string.magazine_sort_my_order)
        MagazinePickerViewModel.SortType.MOST_RECENT -> stringResource(R.string.magazine_sort_most_recent)
        MagazinePickerViewModel.SortType.A_TO_Z -> stringResource(R.string.magazine_sort_a_to_z)
        MagazinePickerViewModel.SortType.Z_TO_A -> stringResource(R.string.magazine_sort_z_to_a)
    }
}

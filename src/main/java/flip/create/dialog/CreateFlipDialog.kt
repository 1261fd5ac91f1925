/*
 * Hosts a Compose dialog where the user creates a flip by choosing a magazine, editing content or
 * a caption with mentions, picking a URL, or importing an image. onCreate seeds three view models
 * from the constructor's flipArgs and from the arguments bundle built by newInstance.
 * dialogContent then draws whichever screen createFlipViewModel.currentScreen names, and each
 * screen's callbacks send user actions back into those view models. Shared state lives in the view
 * models' flows and in the editText reference the content screen hands over. Sharing, magazine
 * creation and imports report through error callbacks: a non-null error shows a toast, while
 * success dismisses the dialog and then calls createFlipViewModel.onDialogDismissed.
 */
package flip.create.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.viewModels
import coil.ImageLoader
import com.flipboard.flip_compose.viewmodel.CreateFlipViewModel
import com.flipboard.flip_compose.viewmodel.CreateFlipViewModel.Screen
import com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel
import com.flipboard.mentions.MentionsViewModel
import app.extensions.hideKeyboard
import app.util.showKeyboard
import app.normera.ui.CreateFlipContentScreen
import app.normera.ui.SelectMagazinesScreen
import app.normera.ui.SelectUrlScreen
import services.ServiceType
import app.resources.R
import app.ui.AlertDialog
import javax.inject.Inject

/**
 * flipArgs comes in through the constructor rather than the arguments bundle, and onCreate passes
 * it to createFlipViewModel.init only when it is non-null.
 */
class CreateFlipDialog(
    private val flipArgs: FlipArgs? = null
) : BaseDialogFragment() {
    /**
     * Handed to the content screen so it can load images.
     */
    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * Supplies the address shown in the resend-email dialog; a null result is shown as an empty
     * string.
     */
    @Inject
    lateinit var getEmailCurrentUser: () -> String?

    private val createFlipViewModel: CreateFlipViewModel by viewModels()
    /**
     * Holds the magazine selection and the magazine and section id lists that every shareFlip call
     * reads at the moment it runs.
     */
    private val normeRaViewModel: MagazinePickerViewModel by viewModels()
    /**
     * Owns the caption's mention text and the mention suggestions; onCreate requests its mentions.
     */
    private val mentionsViewModel: MentionsViewModel by viewModels()

    /**
     * Set by the content screen's onEditTextCreated callback and null until then, so every use
     * goes through a safe call.
     */
    var editText: AppCompatEditText? = null

    /**
     * currentScreen and isBusy are collected as state and redraw the dialog on every change, but
     * primaryActionHidden and isExistingFlip are wrapped in remember, so they are read once and
     * later view-model changes do not reach them.
     */
    override val dialogContent: @Composable () -> Unit = {
        val currentScreen by createFlipViewModel.currentScreen.collectAsState()
        val isBusy by createFlipViewModel.isBusy.collectAsState()
        val primaryActionHidden = remember { createFlipViewModel.isPrimaryActionHidden() }
        // Either one crossfading screen, or each screen in its own animated visibility block
        val isExistingFlip = remember { createFlipViewModel.isFeedbackFlip() }
        if (!isExistingFlip) {
            // The new flow swaps whole screens with a 600 ms crossfade keyed on currentScreen.
            Crossfade(
                targetState = currentScreen,
                animationSpec = tween(600)
            ) { screen ->
                when (screen) {
                    Screen.SelectMagazines -> SelectMagazine(::handleOnBackPressed)
                    // Outside the feedback flow the content screen is never in caption mode, and
                    // its done button is enabled only when the primary action is not hidden. Back
                    // hides the keyboard before the shared back handling runs.
                    Screen.SelectContent -> SelectFlipContent(false, !primaryActionHidden, isBusy) {
                        editText?.let { it.context.hideKeyboard(it) }
                        handleOnBackPressed()
                    }
                    Screen.SelectUrl -> SelectUrlContent(::handleOnBackPressed)
                    // AddCaption draws nothing in this branch, so reaching that screen here leaves
                    // the dialog blank.
                    Screen.AddCaption -> {}
                }
            }
        } else {
            // For a feedback flip each screen has its own visibility block with 600 ms fades
            // instead of one crossfade.
            AnimatedVisibility(
                currentScreen == Screen.SelectMagazines,
                enter = fadeIn(animationSpec = tween(600)),
                exit = fadeOut(animationSpec = tween(600))
            ) { SelectMagazine(::handleOnBackPressed) }
            // One block covers both SelectContent and AddCaption, so moving between them keeps the
            // same SelectFlipContent on screen and only its caption flag changes. The transition
            // is picked from the current screen: on AddCaption it slides by the full width (the
            // lambda returns its input unchanged) and fades, while on SelectContent it only fades.
            AnimatedVisibility(
                currentScreen == Screen.SelectContent || currentScreen == Screen.AddCaption,
                enter = if (currentScreen == Screen.SelectContent) {
                    fadeIn(animationSpec = tween(600))
                } else {
                    slideInHorizontally(tween(600)) { it } + fadeIn(animationSpec = tween(600))
                },
                exit = if (currentScreen == Screen.SelectContent) {
                    fadeOut(animationSpec = tween(600))
                } else {
                    slideOutHorizontally(tween(600)) { it } + fadeOut(animationSpec = tween(600))
                }
            ) {
                // The first argument is true only on AddCaption, which puts the content screen
                // into caption mode.
                SelectFlipContent(currentScreen == Screen.AddCaption, !primaryActionHidden, isBusy) {
                    editText?.let { it.context.hideKeyboard(it) }
                    handleOnBackPressed()
                }
            }
            AnimatedVisibility(
                currentScreen == Screen.SelectUrl,
                enter = fadeIn(animationSpec = tween(600)),
                exit = fadeOut(animationSpec = tween(600))
            ) { SelectUrlContent(::handleOnBackPressed) }
        }
    }

    /**
     * Always returns true, so the back event counts as handled even when the dialog stays open. On
     * AddCaption, createFlipViewModel.mentionText is first copied into mentionsViewModel. The
     * dialog closes only when shouldDismissOnBack agrees.
     */
    override fun handleOnBackPressed(): Boolean {
        if (createFlipViewModel.currentScreen.value == Screen.AddCaption) {
            mentionsViewModel.updateMentionText(createFlipViewModel.mentionText)
        }
        if (createFlipViewModel.shouldDismissOnBack()) {
            dismiss()
            // Runs after dismiss, matching the order used on every other path that closes the
            // dialog.
            createFlipViewModel.onDialogDismissed()
        }
        return true
    }

    companion object {
        /**
         * Passes a null referenceLink, so onCreate neither imports a URI nor calls setContentUrl
         * for these dialogs.
         */
        fun newInstanceForTarget(targetServiceId: String?, selectedMagazineId: String?, flipArgs: FlipArgs?): CreateFlipDialog =
            newInstance(null, flipArgs, targetServiceId, selectedMagazineId)

        /**
         * Every value except flipArgs goes into the arguments bundle under the same string keys
         * that onCreate reads back. Optional values left at null are stored as null.
         */
        fun newInstance(
            referenceLink: String?,
            flipArgs: FlipArgs?,
            targetServiceId: String?,
            selectedMagazineId: String? = null,
            itemThumbnail: String? = null,
            itemTitle: String? = null,
            flipAttributionAvatar: String? = null,
            flipAttributionName: String? = null,
            itemAttributionName: String? = null,
            fromSectionId: String? = null,
            itemType: String? = null,
            itemText: String? = null,
            itemSocialId: String? = null,
            itemService: String? = null,
            dateCreated: Long = Long.MIN_VALUE
        ): CreateFlipDialog {
            val dialogFragment = CreateFlipDialog(flipArgs)
            val bundle = Bundle()
            bundle.putString("targetServiceId", targetServiceId)
            bundle.putString("selectedMagazineId", selectedMagazineId)
            bundle.putString("referenceLink", referenceLink)
            bundle.putString("itemThumbnail", itemThumbnail)
            bundle.putString("itemTitle", itemTitle)
            bundle.putString("flipAttributionAvatar", flipAttributionAvatar)
            bundle.putString("flipAttributionName", flipAttributionName)
            bundle.putString("itemAttributionName", itemAttributionName)
            bundle.putString("itemType", itemType)
            bundle.putString("itemText", itemText)
            bundle.putString("fromSectionId", fromSectionId)
            bundle.putString("itemSocialId", itemSocialId)
            bundle.putString("itemService", itemService)
            // Always stored, so onCreate's getLong reads back the value given here, Long.MIN_VALUE
            // by default. That method's own Long.MIN_VALUE fallback applies only when the whole
            // bundle is missing.
            bundle.putLong("dateCreated", dateCreated)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    /**
     * isExistingFlip here means caption mode, not the dialog-level feedback check. isPrimaryAction
     * enables the done button.
     */
    @Composable
    fun SelectFlipContent(isExistingFlip: Boolean, isPrimaryAction: Boolean, isBusy: Boolean, onBackPressed: () -> Unit) {
        // contentState is collected so the screen redraws as content changes.
        val currentContentState by createFlipViewModel.contentState.collectAsState()
        // Mention suggestions start as an empty list until the flow's first emission.
        val mentionTextState by mentionsViewModel.mentionSuggestions.collectAsState(emptyList())
        // Text changes ignore the value the screen passes and push mentionsViewModel's copyText,
        // trimmed, into createFlipViewModel. The add-mention button appends "@" to the field's
        // text, moves the cursor to the end and shows the keyboard again.
        CreateFlipContentScreen(
            currentContentState,
            createFlipViewModel.getMentionType(),
            isExistingFlip,
            isBusy,
            createFlipViewModel.isJob(requireContext()),
            mentionsViewModel.shouldShowAddCaptionButton(),
            createFlipViewModel.getProfileName(ServiceType.flipboard.name),
            createFlipViewModel.getProfileImageUrl(),
            mentionTextState,
            imageLoader,
            showBackArrow = true,
            isDoneEnabled = isPrimaryAction,
            getTitle = {
                when {
                    // Existing flips ask for a caption. A non-flipboard mention type names the
                    // comment target. Otherwise there is no title.
                    isExistingFlip -> getString(R.string.add_a_title_caption)
                    // A mention type other than the built-in service type's name gets a title
                    // naming the comment target; other cases fall through to no title.
                    createFlipViewModel.getMentionType() != ServiceType.flipboard.name -> getString(R.string.article_to_magazine, createFlipViewModel.getCommentTarget())
                    else -> null
                }
            },
            getMentionsString = { mentionsViewModel.mentionText },
            onEditTextCreated = { editText ->
                this.editText = editText
                this.editText?.showKeyboard()
            },
            onMentionsUpdated = { mentionsViewModel.setMentioning(it) },
            onTextValueChanged = { _ -> createFlipViewModel.updateUserInput(mentionsViewModel.mentionText.copyText.trim()) },
            onMentionSelected = mentionsViewModel::onMentionSelected,
            addMentionButtonClick = {
                editText?.setText(editText?.text?.toString() + "@")
                editText?.setSelection(editText?.text?.length ?: 0)
                editText?.showKeyboard()
            },
            addFromImagesButtonClick = ::startGalleryAction,
            addFromCameraButtonClick = ::startCameraAction,
            addFromLinkButtonClick = createFlipViewModel::onAddFromLinkClicked,
            onBackPressed = onBackPressed,
            onClearFlipContent = createFlipViewModel::clearStatus,
            onDoneClick = {
                if (!isExistingFlip) {
                    // The magazine selection is read from normeRaViewModel when done is tapped,
                    // not when the screen was composed.
                    createFlipViewModel.shareFlip(
                        normeRaViewModel.selectedMagazine.value,
                        mentionsViewModel.mentionText.mentions,
                        normeRaViewModel.selectedMagazineIds.value,
                        normeRaViewModel.selectedSectionIds.value
                    ) { error ->
                        if (error != null) {
                            // On error the dialog stays open so the user can try again.
                            showConnectivityError()
                        } else {
                            // dismissAllowingStateLoss lets the dismissal go through even if the
                            // fragment's state has already been saved, which a plain dismiss would
                            // reject when the callback arrives late.
                            dismissAllowingStateLoss()
                            createFlipViewModel.onDialogDismissed()
                        }
                    }
                } else {
                    // In caption mode, done stores the caption as typed, without trimming, and
                    // does not close the dialog.
                    editText?.let { it.context.hideKeyboard(it) }
                    createFlipViewModel.updateCaption(mentionsViewModel.mentionText.text)
                    // A blank caption such as "  " also clears the mention text and the user
                    // input, and then records a comment action.
                    if (mentionsViewModel.mentionText.text.isBlank()) {
                        mentionsViewModel.resetMentionText()
                        createFlipViewModel.updateUserInput("")
                        createFlipViewModel.sendCommentActionTaken()
                    }
                }
            }
        )
    }

    @Composable
    fun SelectMagazine(onBackPressed: () -> Unit) {
        // Titles and magazines are collected separately, so the screen redraws when either one
        // changes.
        val currentMagazineTitlesState by normeRaViewModel.magazineTitleState.collectAsState()
        val currentMagazinesState by normeRaViewModel.magazinesState.collectAsState()
        // Search and sort changes go straight to normeRaViewModel. Creating a new magazine first
        // asks for a name, then creates it with the current mentions and refreshes the list
        // through updateAndGetMagazines.
        SelectMagazinesScreen(
            normeRaViewModel.sortType,
            currentMagazineTitlesState,
            currentMagazinesState,
            createFlipViewModel.getProfileName(ServiceType.flipboard.name),
            createFlipViewModel.getProfileImageUrl(),
            createFlipViewModel.mentionText,
            normeRaViewModel::updateSearchQuery,
            normeRaViewModel::updateMagazineSortType,
            onMagazineSelected = { selectedMagazine ->
                val magazineTitle = selectedMagazine.title
                if (createFlipViewModel.accept(selectedMagazine)) {
                    // When accept returns true, the magazine is loaded by title, that title
                    // becomes the only selected identifier, and the flip is shared at once without
                    // a separate done step.
                    normeRaViewModel.loadMagazine(magazineTitle)
                    createFlipViewModel.updateSelectedMagazineIdentifiers(listOf(magazineTitle))
                    createFlipViewModel.shareFlip(
                        normeRaViewModel.selectedMagazine.value,
                        mentionsViewModel.mentionText.mentions,
                        normeRaViewModel.selectedMagazineIds.value,
                        normeRaViewModel.selectedSectionIds.value
                    ) {
                        // Uses the same outcome handling as the done button: a toast on error,
                        // dismissal on success.
                        if (it != null) {
                            showConnectivityError()
                        } else {
                            dismissAllowingStateLoss()
                            createFlipViewModel.onDialogDismissed()
                        }
                    }
                } else {
                    // When accept returns false, the choice is only recorded and nothing is
                    // shared.
                    createFlipViewModel.setSelectedMagazine(selectedMagazine)
                }
            },
            onNewMagazineClicked = {
                createFlipViewModel.requestMagazineName { name ->
                    createFlipViewModel.createMagazine(
                        name,
                        mentionsViewModel.mentionText.mentions,
                        normeRaViewModel::updateAndGetMagazines
                    ) { error ->
                        if (error != null) {
                            // Magazine creation uses the same rule: an error keeps the dialog open
                            // and shows a toast.
                            showConnectivityError()
                        } else {
                            dismissAllowingStateLoss()
                            createFlipViewModel.onDialogDismissed()
                        }
                    }
                }
            },
            onAddCaptionClicked = { createFlipViewModel.showAddMagazine() },
            onClearCaptionClicked = {
                mentionsViewModel.resetMentionText()
                createFlipViewModel.updateUserInput("")
                createFlipViewModel.sendCommentActionTaken()
            },
            onCloseClicked = onBackPressed
        )
        // Called from inside this composable, so the resend-email dialog can appear only while the
        // magazine screen is on display.
        showResendEmailDialog()
    }

    @Composable
    fun SelectUrlContent(onBackPressed: () -> Unit) {
        // Finishing the website selection goes to the view model; back uses the caller's handler.
        SelectUrlScreen(createFlipViewModel::onWebsiteSelectionComplete, onBackPressed)
    }

    /**
     * iconize is true only for camera captures and defaults to false for gallery picks and
     * reference links.
     */
    private fun importUri(uri: Uri, iconize: Boolean = false) {
        createFlipViewModel.queueImportUri(
            requireContext(),
            uri,
            iconize
        ) { error ->
            if (error != null) {
                // Only failures are handled here; a successful import produces no action in this
                // method.
                showConnectivityError()
            }
        }
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment is created. A successful capture imports the saved camera URI as an icon, while
     * a cancel or failure clears the status.
     */
    private val cameraLauncherHolder: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.TakePicture()) { result ->
        if (result) {
            createFlipViewModel.cameraImportUri()?.let {
                importUri(it, true)
                // The temporary URI is cleared only after the import has been queued, and only
                // when cameraImportUri returned one.
                createFlipViewModel.setTempCameraUri(null)
            }
        } else {
            createFlipViewModel.clearStatus()
        }
    }

    /**
     * GetContent returns null when the picker is cancelled, and that case is ignored.
     */
    private val galleryLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            importUri(uri)
        }
    }

    /**
     * With no active network, or a network that is not connected, the reconnect message is shown;
     * otherwise the generic flip error is shown. Either way the toast is followed by
     * setContentActionTaken.
     */
    @SuppressLint("MissingPermission")
    private fun showConnectivityError() {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.activeNetworkInfo.let { networkInfo ->
            val string = if (networkInfo == null || !networkInfo.isConnected) {
                requireContext().getString(R.string.attempt_to_reconnect)
            } else {
                requireContext().getString(R.string.flip_error_generic)
            }
            Toast.makeText(requireContext(), string, Toast.LENGTH_LONG).show()
            createFlipViewModel.setContentActionTaken()
        }
    }

    @Composable
    private fun showResendEmailDialog() {
        // Visibility follows showResendEmail. Dismissing and confirming both clear the flag, but
        // only confirming resends the email.
        AnimatedVisibility(createFlipViewModel.showResendEmail) {
            AlertDialog(
                onDismiss = { createFlipViewModel.setShowResendEmail(false) },
                title = stringResource(R.string.flip_create_complete),
                onConfirmation = {
                    createFlipViewModel.setShowResendEmail(false)
                    createFlipViewModel.resendEmail()
                },
                text = { Text(text = stringResource(R.string.flip_create_complete_message, getEmailCurrentUser() ?: "")) },
                confirmText = stringResource(R.string.ok),
                icon = { Icon(imageVector = Icons.Outlined.Email, contentDescription = null) }
            )
        }
    }

    /**
     * The camera starts only when the view model provides a target URI, which is saved first so
     * the result callback can find it through cameraImportUri.
     */
    private fun startCameraAction() {
        createFlipViewModel.cameraLaunchUri(requireContext())?.let { uri ->
            createFlipViewModel.setTempCameraUri(uri)
            cameraLauncherHolder.launch(uri)
        }
    }

    private fun startGalleryAction() {
        // The MIME filter limits the picker to images of any subtype.
        galleryLauncher.launch("image/*")
    }

    /**
     * The steps run in this order: flipArgs initialisation, then any reference link, then the
     * magazine identifiers and mention setup, so a reference link is handled after init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flipArgs?.let { createFlipViewModel.init(it) }
        arguments?.getString("referenceLink")?.let { referenceLink ->
            createFlipViewModel.setSharedUri(true)
            if (!URLUtil.isNetworkUrl(referenceLink)) {
                val uri = Uri.parse(referenceLink)
                importUri(uri)
            } else {
                createFlipViewModel.setContentUrl(
                    referenceLink = referenceLink,
                    itemThumbnail = arguments?.getString("itemThumbnail"),
                    itemTitle = arguments?.getString("itemTitle"),
                    flipAttributionAvatar = arguments?.getString("flipAttributionAvatar"),
                    flipAttributionName = arguments?.getString("flipAttributionName"),
                    itemAttributionName = arguments?.getString("itemAttributionName"),
                    fromSectionId = arguments?.getString("fromSectionId"),
                    itemType = arguments?.getString("itemType"),
                    itemText = arguments?.getString("itemText"),
                    itemSocialId = arguments?.getString("itemSocialId"),
                    itemService = arguments?.getString("itemService"),
                    dateCreated = arguments?.getLong("dateCreated") ?: Long.MIN_VALUE
                )
            }
        }
        // The same selectedMagazineId goes to both normeRaViewModel and createFlipViewModel.
        normeRaViewModel.setSelectedMagazineIdentifier(arguments?.getString("selectedMagazineId"))
        val targetServiceId = arguments?.getString("targetServiceId")
        createFlipViewModel.setMentionType(targetServiceId)
        createFlipViewModel.setSelectedMagazineIdentifier(arguments?.getString("selectedMagazineId"))
        // A missing targetServiceId falls back to the built-in service type's name for mention
        // lookups, while setMentionType above still receives the null.
        mentionsViewModel.requestMentions(targetServiceId ?: ServiceType.flipboard.name)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the download restarts each time the dialog
        // comes back to the foreground.
        createFlipViewModel.startDownload()
    }
}

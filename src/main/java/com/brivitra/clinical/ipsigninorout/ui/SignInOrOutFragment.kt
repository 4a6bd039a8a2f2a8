/*
 * Shows a sign-in/sign-out screen: a short list of actions built from the view model's sign-in
 * state, plus a profile header with photo, initials and availability badge when the
 * UnifiedDirectory security point is granted. The view model is scoped to the parent fragment, so
 * flags such as message-dialog-shown, progress-bar-showing and load-pending outlive this
 * fragment's recreation. onCreate registers LiveData observers whose one-shot events drive toasts,
 * dialogs, list rebuilds and navigation through the GroupersListener host. onStart starts
 * availability updates and rebuilds the UI, and onStop stops them. Whether the activity is a
 * DepartmentSwitchActivity decides whether this fragment loads data itself or hands the loaded
 * response to the host.
 */
package com.brivitra.clinical.ipsigninorout.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.android.CommonStrings
import com.brivitra.android.EpicHostActivity
import com.brivitra.clinical.ipsigninorout.BaseSignInFragment
import com.brivitra.clinical.ipsigninorout.DimenRes
import com.brivitra.clinical.ipsigninorout.LayoutIds
import com.brivitra.clinical.ipsigninorout.SignInViewModelFactory
import com.brivitra.clinical.ipsigninorout.StringResources
import com.brivitra.clinical.ipsigninorout.ViewIds
import com.brivitra.clinical.ipsigninorout.communication.FailedAssignmentsData
import com.brivitra.clinical.ipsigninorout.communication.Load.Response
import com.brivitra.clinical.ipsigninorout.groupers.GroupersListView
import com.brivitra.clinical.ipsigninorout.groupers.GroupersListener
import com.brivitra.clinical.ipsigninorout.groupers.ReassignDefaults
import com.brivitra.clinical.ipsigninorout.reassign.model.ReassignType
import com.brivitra.communication.CommandError
import com.brivitra.haiku.android.availability.AvailabilityListener
import com.brivitra.haiku.android.availability.AvailabilityManager
import com.brivitra.haiku.android.availability.AvailabilitySubscriber
import com.brivitra.haiku.android.availability.command.AvailabilityInfo
import com.brivitra.haiku.android.AppDrawables
import com.brivitra.haiku.android.infrastructure.activities.DepartmentSwitchActivity
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator
import com.brivitra.haiku.android.profile.ProfileBitmapUtils
import com.brivitra.clinical.ipsigninorout.ui.ProfilePhotoManager
import com.brivitra.haiku.android.profile.UserInitialsView
import com.brivitra.haiku.android.text.AccessibilityUtils
import com.brivitra.haiku.android.text.ActivityServiceLocator
import com.brivitra.haiku.communication.model.HaikuCapability
import com.brivitra.haiku.communication.model.HaikuSecurityPoint
import com.brivitra.haiku.communication.model.HaikuSecurityUtils

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import java.util.Date

internal class SignInOrOutFragment : BaseSignInFragment(), GroupersListView, ProfilePhotoManager.PhotoListener, AvailabilityListener {

    /**
     * Assigned only in setupProfilePhoto, and only if the layout has the view; the photo callbacks
     * below read it, so they must not run before that.
     */
    private lateinit var userInitialsView: UserInitialsView
    /**
     * Obtained in onCreate from the parent fragment's ViewModelProvider, so sibling fragments
     * under the same parent share this instance.
     */
    private lateinit var viewModel: SignInOrOutViewModel
    /**
     * Created in onCreate, but started, subscribed and stopped only when UnifiedDirectory is
     * granted.
     */
    private lateinit var availabilitySubscriber: AvailabilitySubscriber
    /**
     * Used only to supply titleResId.
     */
    private val presenter = ReassignDefaults.INSTANCE

    /**
     * One row in the action list; each row's click behaviour comes from an anonymous subclass
     * built in populateItemList.
     */
    private abstract class SignInItem(val title: String, val subtitle: String = "", val iconResId: Int) {
        abstract fun onClick()
    }

    private class SignInItemViewHolder(
            private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        /**
         * Set by bind; the click listener reads it at click time, so a recycled holder always
         * dispatches to the item it was last bound to.
         */
        lateinit var item: SignInItem
            private set

        fun bind(item: SignInItem) {
            rootView.findViewById<TextView>(ViewIds.titleTextView)!!.text = item.title
            rootView.findViewById<TextView>(ViewIds.subtitleTextView)!!.text = item.subtitle
            rootView.findViewById<ImageView>(ViewIds.iconImageView)!!.setImageResource(item.iconResId)
            this.item = item
        }

        init {
            // Installed once per holder; because it reads item lazily, it needs no re-registration
            // on rebind, but a click before the first bind would fail on the uninitialized
            // property.
            itemView.setOnClickListener { item.onClick() }
        }
    }

    /**
     * Shows a fixed list; populateItemList builds a new adapter each time rather than updating
     * this one.
     */
    private class SignInItemAdapter(private val items: List<SignInItem>) : RecyclerView.Adapter<SignInItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignInItemViewHolder {
            val viewHolder = SignInItemViewHolder(LayoutInflater.from(parent.context)
                    .inflate(LayoutIds.sign_in_item_cell, parent, false))

            return viewHolder
        }

        override fun onBindViewHolder(holder: SignInItemViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * Signed in gives two rows (update sign-in, sign out), else canSignIn gives one sign-in row,
     * else the list is empty. Every click handler acts only while isSignInAllowed is false, that
     * is, while no tracked loading flag is true.
     */
    private fun populateItemList() {
        val items: MutableList<SignInItem> = mutableListOf()

        // The update row's subtitle needs loadResponse and both shift instants; if any is null the
        // NullPointerException is thrown here, so the signed-in branch relies on a loaded
        // response.
        if (viewModel.isSignedIn()) {
            // Currently signed in.
            items.add(object : SignInItem(getString(StringResources.sign_in_out_update_sign_in), formatShiftRange(viewModel.loadResponse?.shiftStartInstant
                    ?: throw NullPointerException(), viewModel.loadResponse?.shiftEndInstant
                    ?: throw NullPointerException()), DimenRes.ic_sign_in) {
                override fun onClick() {
                    if (!isSignInAllowed) {
                        refreshOrNavigate(true)
                    }
                }
            })

            items.add(object : SignInItem(getString(StringResources.sign_in_out_sign_out), "", DimenRes.ic_sign_out) {
                override fun onClick() {
                    if (!isSignInAllowed) {
                        viewModel.signOut()
                    }
                }
            })
        } else if (viewModel.canSignIn()) {
            items.add(object : SignInItem(getString(StringResources.sign_in_title), iconResId = DimenRes.ic_sign_in) {
                override fun onClick() {
                    if (!isSignInAllowed) {
                        refreshOrNavigate(true)
                    }
                }
            })
        }

        // Requires the fragment's view to exist. The divider check matters because decorations
        // persist on the RecyclerView across calls; without it each rebuild would add another
        // divider.
        view!!.findViewById<RecyclerView>(ViewIds.itemRecyclerView)!!.apply {
            adapter = SignInItemAdapter(items)
            val layoutManager = LinearLayoutManager(this@SignInOrOutFragment.context)
            this.layoutManager = layoutManager
            if (itemDecorationCount == 0) {
                addItemDecoration(DividerItemDecoration(this@SignInOrOutFragment.context, layoutManager.orientation))
            }
        }
    }

    /**
     * The localized pattern takes two placeholders, filled in order with the formatted start and
     * end instants.
     */
    private fun formatShiftRange(shiftStartInstant: Date?, shiftEndInstant: Date?): String {
        return String.format(getString(StringResources.sign_in_out_current_sign_in_time),
                haikuApplication.dateFormatter.formatDateTime(shiftStartInstant),
                haikuApplication.dateFormatter.formatDateTime(shiftEndInstant))
    }

    private fun setupProfilePhoto() {
        // The layout that contains the initials stored in a variable for reuse.
        val initialsView = view?.findViewById<UserInitialsView>(ViewIds.userInitialsView)
        if (initialsView != null) {
            userInitialsView = initialsView
        }

        val existingManager = childFragmentManager.findFragmentByTag("SignInOrOutFragmentMyProfileManagerTag") as? ProfilePhotoManager
        // The photo manager joins the child fragment manager only when canLoadPhoto allows it; the
        // photo callbacks below are its way back into this fragment.
        if (existingManager == null && ProfilePhotoManager.canLoadPhoto(this)) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(ProfilePhotoManager(), "SignInOrOutFragmentMyProfileManagerTag")
            transaction.commit()
        }

        // Circular background for the user's initials.
        val imageBitmap = BitmapFactory.decodeResource(resources,
                AppDrawables.profile_circle_background)
        val roundedBitmap = RoundedBitmapDrawableFactory.create(
                resources, imageBitmap)
        // Makes the background drawable circular before it goes under the initials; setInitials
        // receives null for both name parts.
        roundedBitmap.isCircular = true
        userInitialsView.setInitials(null, null, roundedBitmap)
    }

    /**
     * A null profile hides the whole header and returns. Otherwise the shown texts are also
     * collected in sb, which becomes one content description on the text layout so accessibility
     * services read the name, title and detail together.
     */
    private fun updateProfileHeader(profileData: ProfileHeaderData?) {
        val profileHeader = view!!.findViewById<RelativeLayout>(ViewIds.profileHeader)!!

        if (profileData == null) {
            profileHeader.visibility = View.GONE
            return
        } else {
            profileHeader.visibility = View.VISIBLE
        }
        val sb = StringBuilder()

        view?.findViewById<TextView>(ViewIds.profileNameTextView)?.text = profileData.name
        sb.appendLine(profileData.name)

        view?.findViewById<TextView>(ViewIds.profileTitleTextView)?.text = profileData.title
        sb.appendLine(profileData.title)

        val detailView = view?.findViewById<TextView>(ViewIds.profileDetailTextView)
        val epicSettings = epicSettings
        // With the chat-differentiators capability the detail line shows the differentiator;
        // otherwise it shows the description. Either way an empty value hides the detail view.
        if (epicSettings != null && epicSettings.hasCapability(HaikuCapability.UC_CHAT_DIFFERENTIATORS)) {
            if (profileData.differentiator.isNullOrEmpty()) {
                detailView?.visibility = View.GONE
            } else {
                detailView?.visibility = View.VISIBLE
                detailView?.text = profileData.differentiator
                sb.appendLine(profileData.differentiator)
            }
        } else {
            if (profileData.description.isEmpty()) {
                detailView?.visibility = View.GONE
            } else {
                detailView?.visibility = View.VISIBLE
                detailView?.text = profileData.description
                sb.append(profileData.description)
            }
        }

        view?.findViewById<RelativeLayout>(ViewIds.profileTextLayout)?.apply {
            AccessibilityUtils.applyContentDescription(this, sb)
        }

        // The badge is updated only when the profile carries availability info.
        val availabilityInfo = profileData.availabilityInfo
        if (availabilityInfo != null) {
            showAvailabilityBadge(availabilityInfo)
        }
    }

    // True while any of the observed loading states is active.
    private val isSignInAllowed: Boolean
        get() {
            // profileLoading counts only with UnifiedDirectory, activityLoading only inside
            // DepartmentSwitchActivity, and loading always. Example: outside that activity with
            // activityLoading true and loading false, the result is false.
            if (isUnifiedDirectoryEnabled()) {
                if (viewModel.profileLoading.value == true) {
                    return true
                }
            }
            if (isHostedInActivity) {
                if (viewModel.activityLoading.value == true) {
                    return true
                }
            }
            return viewModel.loading.value == true
        }

    /**
     * Looked up on each access; when no GroupersListener is found it is null and every ?.
     * navigation call below does nothing.
     */
    private val signInHost: GroupersListener?
        get() = ActivityServiceLocator.findListener(this, GroupersListener::class.java, true)

    /**
     * Throws if loadResponse is null; the response goes under the same key onCreate reads, so the
     * next screen can start from it without reloading.
     */
    private fun navigateWithLoadedData() {
        val extras = Bundle()
        extras.putSerializable("LOADED_SIGN_IN_BUNDLE_KEY", viewModel.loadResponse!!)
        signInHost?.showSignIn(extras, true)
    }

    /**
     * Each event observer consumes its payload through getContentIfNotHandled and ignores a null
     * result, so handled content is not acted on again.
     */
    private fun observeViewModel() {
        viewModel.toastEvent.observe(this, Observer {
            val error = it.getContentIfNotHandled()
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            }
        })
        viewModel.signOutFailedEvent.observe(this, Observer {
            if (it.getContentIfNotHandled() != null) {
                showSignOutFailure()
            }
        })
        viewModel.reassignEvent.observe(this, Observer {
            val data = it.getContentIfNotHandled()
            if (data != null) {
                navigateToReassign(data)
            }
        })
        // The payload is a Boolean: any value shows content and rebuilds the list, and true
        // additionally forwards the loaded data to the host.
        viewModel.loadedEvent.observe(this, Observer {
            val refreshRoles = it.getContentIfNotHandled()
            if (refreshRoles != null) {
                showContentIfLoaded()
                populateItemList()

                if (refreshRoles) {
                    navigateWithLoadedData()
                }
            }
        })
        // Rebuilds the list before the dialog so the screen behind it reflects the new state.
        viewModel.messageEvent.observe(this, Observer {
            val logoutFailed = it.getContentIfNotHandled()
            if (logoutFailed != null) {
                showContent()
                populateItemList()
                showMessageDialog(logoutFailed)
            }
        })
        // One observer serves up to three loading sources. It shows the busy dialog only when
        // loading, none is showing, and the view model says the progress bar is hidden; it
        // dismisses the dialog when a source reports false. Example: loading true while the
        // progress bar shows adds no dialog.
        val loadingObserver = Observer<Boolean> { isLoading ->
            val tag = BusyIndicator::class.simpleName
            val busyIndicator = childFragmentManager.findFragmentByTag(tag) as DialogFragment?
            val isDialogShowing = busyIndicator?.dialog?.isShowing == true

            if (isLoading && !isDialogShowing && !viewModel.isProgressBarShowing()) {
                // showNow commits synchronously, so a following emission finds the dialog by this
                // tag and does not create a second one.
                BusyIndicator().showNow(childFragmentManager, tag)
            } else if (!isLoading && isDialogShowing) {
                busyIndicator?.dismiss()
            }
        }
        // distinctUntilChanged means repeated equal values skip the observer; the extra sources
        // are observed only under the same conditions isSignInAllowed checks them.
        if (isHostedInActivity) {
            Transformations.distinctUntilChanged(viewModel.activityLoading).observe(this, loadingObserver)
        }
        if (isUnifiedDirectoryEnabled()) {
            Transformations.distinctUntilChanged(viewModel.profileLoading).observe(this, loadingObserver)
        }
        Transformations.distinctUntilChanged(viewModel.loading).observe(this, loadingObserver)
        // Header data can arrive before or after the load response, so both paths call
        // showContentIfLoaded.
        viewModel.profileHeaderData.observe(this, Observer {
            showContentIfLoaded()
            updateProfileHeader(it)
        })
        // A null error is treated as still loading and shows the progress bar.
        viewModel.commandError.observe(this, Observer { showCommandError(it) })
    }

    override fun onNoOpUpdate() {
        // Do nothing
    }

    override fun getSupportsRefresh(): Boolean = true

    /**
     * Shows the progress bar first, then reloads both the profile and the service data.
     */
    override fun onRefresh() {
        super.onRefresh()
        showProgressBar()
        viewModel.loadProfile()
        viewModel.reloadServiceData()
    }

    private fun showCommandError(state: CommandError?) {
        if (state != null) {
            showError(state)
        } else {
            showProgressBar()
        }
    }

    // Shows the message dialog if it isn't already shown.
    private fun showMessageDialog(message: String?) {
        // The shown flag lives in the view model, so it survives recreation; the OK button and the
        // dismiss listener both reset it so later messages can show.
        if (!viewModel.isMessageDialogShown()) {
            AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(StringResources.ok, DialogInterface.OnClickListener { _, _ -> viewModel.setMessageDialogShown(false) })
                    .setOnDismissListener(DialogInterface.OnDismissListener { viewModel.setMessageDialogShown(false) })
                    .create().show()
            // Set right after showing, so a second message event while this dialog is open does
            // not stack another dialog.
            viewModel.setMessageDialogShown(true)
        }
    }

    private fun navigateToReassign(reassignData: FailedAssignmentsData) {
        val extras = Bundle()
        // Always sends the SIGN_OUT reassign type together with the failed assignment data.
        extras.putInt("REASSIGN_TYPE_BUNDLE_KEY", ReassignType.SIGN_OUT.value)
        extras.putSerializable("REASSIGN_DATA_BUNDLE_KEY", reassignData)
        signInHost?.showReassign(extras)
    }

    /**
     * Inside DepartmentSwitchActivity the view model loads, with force passed through; elsewhere
     * the already loaded response goes to the host.
     */
    private fun refreshOrNavigate(force: Boolean) {
        if (isHostedInActivity) {
            viewModel.load(force)
        } else {
            navigateWithLoadedData()
        }
    }

    private fun showSignOutFailure() {
        Toast.makeText(context, StringResources.sign_out_failed, Toast.LENGTH_LONG).show()
        // Inside DepartmentSwitchActivity this fragment reloads itself; elsewhere the host is told
        // the sign-out failed.
        if (isHostedInActivity) {
            viewModel.reloadServiceData()
        } else {
            signInHost?.onSignOutFailed()
        }
    }

    private fun isUnifiedDirectoryEnabled(): Boolean {
        return HaikuSecurityUtils.hasSecurityPoint(epicSettings, HaikuSecurityPoint.UnifiedDirectory)
    }

    // Shows the content once the needed data has loaded.
    private fun showContentIfLoaded() {
        // With UnifiedDirectory both the header data and loadResponse must be present; without it
        // only loadResponse is needed.
        if (isUnifiedDirectoryEnabled() && viewModel.profileHeaderData.value == null) {
            return
        } else if (viewModel.loadResponse == null) {
            return
        }

        showContent()
    }

    // Determines the availability badge and display text for the current user.
    private fun showAvailabilityBadge(availabilityInfo: AvailabilityInfo) {
        // The current time is passed so the badge and end-time text are judged against now.
        val badge = AvailabilityManager.getBadge(availabilityInfo, Date(), context)
        view?.findViewById<UserInitialsView>(ViewIds.userInitialsView)?.setLowerLeftBadge(badge)

        val availabilityString = AvailabilityManager.getDisplayText(AvailabilityManager.AvailabilityDisplayMode.StatusAndEndTime,
                availabilityInfo, context, haikuApplication.dateFormatter, Date())
        val availabilityView = view?.findViewById<TextView>(ViewIds.availabilityTextView)

        // A null display text clears the view rather than leaving stale text.
        if (availabilityString != null) {
            availabilityView?.setText(availabilityString, TextView.BufferType.SPANNABLE)
        } else {
            availabilityView?.text = ""
        }
    }

    override fun onAvailabilityUpdated(info: AvailabilityInfo?) {
        info?.let { showAvailabilityBadge(it) }
    }

    /**
     * The userId is not checked; any non-null info updates this user's badge.
     */
    override fun onUserAvailabilityUpdated(userId: String?, info: AvailabilityInfo?) {
        if (info != null) {
            showAvailabilityBadge(info)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires a parent fragment; the view model is initialized with any response passed in
        // the arguments, the current user ID and the UnifiedDirectory flag.
        viewModel = ViewModelProvider(parentFragment!!, SignInViewModelFactory(haikuApplication)).get(SignInOrOutViewModel::class.java)

        // Sign-in data that was already loaded may be passed in the arguments.
        val response = arguments?.getSerializable("LOADED_SIGN_IN_BUNDLE_KEY") as Response?
        viewModel.initialize(response, haikuApplication.epicSettings.userID, isUnifiedDirectoryEnabled())

        // The activity must be an EpicHostActivity or this cast throws.
        availabilitySubscriber = AvailabilitySubscriber(activity as EpicHostActivity, this)

        // Observers use the fragment as lifecycle owner, so they are registered once per fragment
        // instance, not per view.
        observeViewModel()
        // Inside DepartmentSwitchActivity leftover dialog fragments are dismissed and the shown
        // flag is reset, so the next message can show.
        if (isHostedInActivity) {
            dismissDialogFragments()
            viewModel.setMessageDialogShown(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The base view is returned, and the inflated layout is placed into it through
        // setContentView.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater.inflate(LayoutIds.sign_in_or_out_fragment, container, false))
        setTitle(StringResources.sign_in_out_title)
        setSubtitle(CommonStrings.default_subtitle)
        return view
    }

    override fun onResume() {
        super.onResume()

        if (isHostedInActivity) {
            // A pending load runs once without force and then clears the flag; otherwise only
            // service data is reloaded.
            if (viewModel.isLoadPending()) {
                refreshOrNavigate(false)
                viewModel.setLoadPending(false)
            } else {
                viewModel.reloadServiceData()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Replays the current error state, so a null error shows the progress bar on start.
        showCommandError(viewModel.commandError.value)

        // Subscribes to availability for the signed-in user and reloads the profile, then shows
        // any header data already held.
        if (isUnifiedDirectoryEnabled()) {
            availabilitySubscriber.start()
            availabilitySubscriber.subscribe(haikuApplication.epicSettings.userID)
            viewModel.loadProfile()
            updateProfileHeader(viewModel.profileHeaderData.value)
        }
        refreshUi()
    }

    // Update the UI with the new data.
    private fun refreshUi() {
        // Without UnifiedDirectory the header is hidden, and content shows here only when
        // canSignIn is true; otherwise it waits for showContentIfLoaded.
        if (isUnifiedDirectoryEnabled()) {
            setupProfilePhoto()
            view!!.findViewById<RelativeLayout>(ViewIds.profileHeader)!!.visibility = View.VISIBLE
        } else {
            view!!.findViewById<RelativeLayout>(ViewIds.profileHeader)!!.visibility = View.GONE
        }
        populateItemList()
        if (!isUnifiedDirectoryEnabled()) {
            if (viewModel.canSignIn()) {
                showContent()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (isUnifiedDirectoryEnabled()) {
            availabilitySubscriber.stop()
        }
    }

    /**
     * Selects self-loading behaviour; any other activity type routes through the GroupersListener
     * host.
     */
    private val isHostedInActivity: Boolean
        get() = activity is DepartmentSwitchActivity

    override fun onEmptyCallback() {

    }

    override fun clearProfileInitials() {
        userInitialsView.clearInitials()
    }

    /**
     * A null bitmap leaves the current background in place.
     */
    override fun setProfileBitmap(bm: Bitmap?) {
        if (bm != null) {
            val roundedBitmap = ProfileBitmapUtils.createRoundedDrawable(haikuActivity, bm, true)
            userInitialsView.background = roundedBitmap
        }
    }

    override fun showProfileInitials() {
        userInitialsView.showInitials()
    }

    /**
     * The three overrides below mirror the progress bar's state into the view model, which the
     * loading observer reads to avoid stacking the busy dialog on the progress bar.
     */
    override fun showContent() {
        super.showContent()
        viewModel.setProgressBarShowing(false)
    }

    override fun showError(commandError: CommandError?) {
        super.showError(commandError)
        viewModel.setProgressBarShowing(false)
    }

    override fun showProgressBar() {
        super.showProgressBar()
        viewModel.setProgressBarShowing(true)
    }

    /**
     * Delegates to the ReassignDefaults presenter.
     */
    override val titleResId: Int
        get() = presenter.titleResId
}

/*
 * Shows one onboarding tip, or a short two-step run of tips, in a bottom sheet chosen by an
 * integer identifier, and records in app preferences that the tip was seen. show() puts the
 * identifier into the fragment arguments, and onCreateView reads it back, builds
 * OnboardingNotification entries from UserPrefHelper texts, binds the first entry and wires the
 * positive button. For two-step tips that button swaps its own listener after the first tap.
 * Pressing the final button, closing, dragging the sheet hidden or any dismiss() all end in
 * updateAppPrefAndDismiss, which sets the dismissed flag for mIdentifier. Callers can use
 * shouldShowFor to check that flag and the global disable flag before calling show().
 */
package com.bridabex.android.ui.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bridabex.android.R
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.DialogHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.getColorResource
import com.bridabex.android.playback.queue.QueueManager as QueueService
import java.io.Serializable

class OnboardingNotificationsSheet : BottomSheetDialogFragment() {

    /**
     * The bound views are lateinit and can only be touched after ButterKnife.bind runs in
     * onCreateView. Every handler below relies on that order.
     */
    @BindView(R.id.next)
    lateinit var mPositiveButton: Button

    @BindView(R.id.icon)
    lateinit var mIcon: ImageView

    @BindView(R.id.title)
    lateinit var mTitle: TextView

    @BindView(R.id.body)
    lateinit var mBody: TextView

    @BindView(R.id.skip)
    lateinit var mNegativeButton: Button

    /**
     * Both helpers are fetched in onCreateView, so closeClicked, dismiss and the sheet callback
     * can only work once it has run.
     */
    private lateinit var appPrefHelper: AppPrefHelper
    private lateinit var userPrefHelper: UserPrefHelper

    /**
     * Assigned only inside the one-shot layout listener in onViewCreated. If the bottom sheet
     * container is not found there, this field stays uninitialized and the hide callback is never
     * attached.
     */
    private lateinit var mBottomSheetBehavior: BottomSheetBehavior<*>
    /**
     * Holds one or two entries. Index 1 is read only in the branches that add a second entry.
     */
    private var mNotifications: ArrayList<OnboardingNotification> = ArrayList()
    /**
     * Starts at -1, which matches no identifier, and is replaced from the arguments before any
     * handler can run. The dashboard queue branch reassigns it once, so later dismissals record
     * the reorder tip instead.
     */
    private var mIdentifier = -1

    /**
     * Asks whether to turn tips off altogether. The first callback sets the global disable flag,
     * which makes shouldShowFor return false for every identifier, and then closes. The second
     * callback only records the current tip as dismissed. If the fragment has no context, nothing
     * happens.
     */
    @OnClick(R.id.close)
    fun closeClicked() {
        context?.let {context ->
            DialogHelper.showConfirmDialog(context, {
                appPrefHelper.isOnboardingTipsDisabled = true
                dismiss()
            }, {
                updateAppPrefAndDismiss(mIdentifier)
            }, userPrefHelper.getOnboardingDisableTipsTitle()!!, userPrefHelper.getOnboardingDisableTips()!!)
        }
    }

    /**
     * Every dismissal records the current tip, including dismissals that start inside
     * updateAppPrefAndDismiss. Passing blockDismiss as true stops that call from calling dismiss
     * again, so the two methods do not loop. When the path starts in updateAppPrefAndDismiss, the
     * same flag is simply written a second time.
     */
    override fun dismiss() {
        super.dismiss()
        updateAppPrefAndDismiss(mIdentifier, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View =
            inflater.inflate(R.layout.dialog_onboard_notifications, container, false)
        ButterKnife.bind(this, rootView)

        appPrefHelper = AppPrefHelper.getInstance(requireContext())

        userPrefHelper = UserPrefHelper.getInstance(requireContext())

        // Bundle.getInt returns 0 for a missing key. Since 0 matches no constant, a sheet created
        // without an identifier reaches the else branch below and throws. A null arguments bundle
        // throws right here.
        mIdentifier = arguments?.getInt("notification_identifier") ?: throw ExceptionInInitializerError()!!

        // INVISIBLE hides the negative button but keeps its space in the layout. Only the import
        // branch makes it visible.
        mNegativeButton.visibility = View.INVISIBLE
        // Each branch adds its texts, binds entry 0 and sets what the positive button does. Any
        // identifier outside 1 to 14 throws.
        when (mIdentifier) {
            ONBOARDING_HOME_WELCOME -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingHomeWelcomeTitle()!!,
                        userPrefHelper.getOnboardingHomeWelcome()!!,
                        R.drawable.ic_onboarding_home
                    )
                )
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingHomeCustomizeTitle()!!,
                        userPrefHelper.getOnboardingHomeCustomize()!!,
                        R.drawable.ic_onboarding_customize
                    )
                )
                bindView(mNotifications.get(0))
                // Two-step pattern: the first tap binds entry 1 and replaces this listener, so the
                // second tap records the flag and closes. For example, with HOME_WELCOME the first
                // tap shows the customize text, and the second tap sets
                // isOnboardingHomeWelcomeDismissed and dismisses.
                mPositiveButton.setOnClickListener {
                    bindView(mNotifications.get(1))
                    mPositiveButton.setOnClickListener {
                        updateAppPrefAndDismiss(mIdentifier)
                    }
                }
            }
            ONBOARDING_EXPLORE_DISCOVER -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingExploreDiscoverTitle()!!,
                        userPrefHelper.getOnboardingExploreDiscover()!!,
                        R.drawable.ic_onboarding_explore_discover
                    )
                )
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingExploreSearchTitle()!!,
                        userPrefHelper.getOnboardingExploreSearch()!!,
                        R.drawable.ic_onboarding_search
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    bindView(mNotifications.get(1))
                    mPositiveButton.setOnClickListener {
                        updateAppPrefAndDismiss(mIdentifier)
                    }
                }
            }
            ONBOARDING_DASHBOARD_EPISODE -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingDashboardEpisodeTitle()!!,
                        userPrefHelper.getOnboardingDashboardEpisode()!!,
                        R.drawable.ic_onboarding_dashboard_episode
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {

                    updateAppPrefAndDismiss(mIdentifier)
                }
            }
            ONBOARDING_DASHBOARD_HEARMARKS -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingDashboardHearmarksTitle()!!,
                        userPrefHelper.getOnboardingDashboardHearmarks()!!,
                        R.drawable.ic_onboarding_dashboard_hearmark
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    updateAppPrefAndDismiss(mIdentifier)
                }
            }
            ONBOARDING_EXPLORE_IMPORT -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingExploreImportTitle()!!,
                        userPrefHelper.getOnboardingExploreImport()!!,
                        R.drawable.ic_onboarding_explore_import,
                        "Import Podcasts"
                    )
                )
                bindView(mNotifications.get(0))
                // The import dialog is shown on the activity's fragment manager before this sheet
                // closes, so it outlives the sheet. Skip closes the sheet without opening the
                // import dialog. Both paths record the import flag.
                mPositiveButton.setOnClickListener {
                    OpmlImportDialog().show(activity!!.supportFragmentManager, "IMPORT")
                    updateAppPrefAndDismiss(mIdentifier)
                }
                mNegativeButton.visibility = View.VISIBLE
                mNegativeButton.text = "Skip"
                mNegativeButton.setOnClickListener {
                    updateAppPrefAndDismiss(mIdentifier)
                }

            }
            ONBOARDING_EXPLORE_PLAYBACK -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingExplorePlaybackTitle()!!,
                        userPrefHelper.getOnboardingExplorePlayback()!!,
                        R.drawable.ic_onboarding_explore_playback
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    updateAppPrefAndDismiss(mIdentifier)
                }
            }
            ONBOARDING_FOLLOW -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingFollowTitle()!!,
                        userPrefHelper.getOnboardingFollow()!!,
                        R.drawable.ic_onboarding_follow
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    updateAppPrefAndDismiss(mIdentifier)
                }
            }
            ONBOARDING_FOLLOW_SUCCESS -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingFollowSuccessTitle()!!,
                        userPrefHelper.getOnboardingFollowSuccess()!!,
                        R.drawable.ic_onboarding_dashboard_success
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    updateAppPrefAndDismiss(mIdentifier)
                }
            }
            ONBOARDING_QUEUE_ADD -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingQueueAddTitle()!!,
                        userPrefHelper.getOnboardingQueueAdd()!!,
                        R.drawable.ic_onboarding_dashboard_swipe
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    // Here the button calls dismiss() directly, which passes the current
                    // identifier to updateAppPrefAndDismiss with blockDismiss set to true.
                    dismiss()
                }
            }
            ONBOARDING_QUEUE_ADDED -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingQueueAddedTitle()!!,
                        userPrefHelper.getOnboardingQueueAdded()!!,
                        R.drawable.ic_onboarding_dashboard_success
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    updateAppPrefAndDismiss(mIdentifier)
                }
            }
            ONBOARDING_DASHBOARD -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingDashboardTitle()!!,
                        userPrefHelper.getOnboardingDashboard()!!,
                        R.drawable.ic_onboarding_dashboard
                    )
                )
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingDashboardSwipeTitle()!!,
                        userPrefHelper.getOnboardingDashboardSwipe()!!,
                        R.drawable.ic_onboarding_dashboard_swipe
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    bindView(mNotifications.get(1))
                    mPositiveButton.setOnClickListener {
                        updateAppPrefAndDismiss(mIdentifier)
                    }
                }
            }
            ONBOARDING_DASHBOARD_QUEUE -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingDashboardWelcomeTitle()!!,
                        userPrefHelper.getOnboardingDashboardQueue()!!,
                        R.drawable.ic_onboarding_queue
                    )
                )
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingQueueReorderTitle()!!,
                        userPrefHelper.getOnboardingQueueReorder()!!,
                        R.drawable.ic_onboarding_reorder
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    // Records the queue tip without closing, because the same sheet may continue
                    // to the reorder tip. The reorder step appears only when its flag is still
                    // unset and the queue reports a current episode id other than -1L. In every
                    // other case the sheet closes at once.
                    updateAppPrefAndDismiss(mIdentifier, true)
                    if (!appPrefHelper.isOnboardingQueueReorderDismissed) {
                        val queueService = QueueService.getInstance(context)
                        if (queueService.getCurrentEpisodeId() != -1L) {
                            bindView(mNotifications.get(1))
                            // Switching the identifier means the next button press, the close
                            // control or a hide by drag records the reorder flag rather than the
                            // queue flag again.
                            mIdentifier = ONBOARDING_QUEUE_REORDER
                            mPositiveButton.setOnClickListener {
                                updateAppPrefAndDismiss(mIdentifier)
                            }
                        } else {
                            dismiss()
                        }
                    } else {
                        dismiss()
                    }
                }
            }
            ONBOARDING_QUEUE_REORDER -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingQueueReorderTitle()!!,
                        userPrefHelper.getOnboardingQueueReorder()!!,
                        R.drawable.ic_onboarding_reorder
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    updateAppPrefAndDismiss(mIdentifier)
                }
            }
            ONBOARDING_DASHBOARD_SUCCESS -> {
                mNotifications.add(
                    OnboardingNotification(
                        userPrefHelper.getOnboardingDashboardSuccessTitle()!!,
                        userPrefHelper.getOnboardingDashboardSuccess()!!,
                        R.drawable.ic_onboarding_dashboard_success
                    )
                )
                bindView(mNotifications.get(0))
                mPositiveButton.setOnClickListener {
                    updateAppPrefAndDismiss(mIdentifier)
                }
            }
            else -> throw Exception()
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The BottomSheetDialog container is looked up only after the first layout pass. The
        // listener removes itself first, so this setup runs once even though later layouts also
        // fire.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val bottomSheetDialog = dialog as BottomSheetDialog
                val bottomSheet =
                    bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) ?: return
                val context = bottomSheet.context
                // Clears the default background of the dialog's container so that only this
                // sheet's own layout is drawn.
                bottomSheet.setBackgroundColor(
                    getColorResource(
                        context,
                        R.color.transparent
                    )
                )
                mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                mBottomSheetBehavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
                // With hideable on, collapsed state skipped and a peek height of 0, the sheet
                // opens fully expanded. A downward drag then goes straight to hidden instead of
                // stopping half-way, and that state change triggers the callback below.
                mBottomSheetBehavior.isHideable = true
                mBottomSheetBehavior.skipCollapsed = true
                mBottomSheetBehavior.peekHeight = 0
                mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        })
    }

    /**
     * Being a property, this is created at construction, before onViewCreated's listener attaches
     * it. Reaching STATE_HIDDEN records the current tip and dismisses.
     */
    private val mBottomSheetBehaviorCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    updateAppPrefAndDismiss(mIdentifier)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }

    /**
     * Overwrites title, body, icon and button label every time. An entry without its own label
     * therefore shows the default label, not the previous entry's text.
     */
    private fun bindView(notification: OnboardingNotification) {
        mTitle.setText(notification.title)
        mBody.setText(notification.body)
        mIcon.setImageResource(notification.icon)
        mPositiveButton.setText(notification.buttonText)
    }

    /**
     * Maps the identifier to its own dismissed flag and, unless blockDismiss is set, closes the
     * sheet. An identifier with no branch here writes no flag, but the sheet still closes.
     */
    private fun updateAppPrefAndDismiss(from: Int, blockDismiss: Boolean = false) {
        when (from) {
            ONBOARDING_HOME_WELCOME -> appPrefHelper.isOnboardingHomeWelcomeDismissed = true
            ONBOARDING_EXPLORE_DISCOVER -> appPrefHelper.isOnboardingExploreDiscoverDismissed = true
            ONBOARDING_DASHBOARD_EPISODE -> appPrefHelper.isOnboardingDashboardEpisodeDismissed = true
            ONBOARDING_DASHBOARD_HEARMARKS -> appPrefHelper.setOnboardingDashboardHearmarkDismissed(
                true
            )
            ONBOARDING_EXPLORE_IMPORT -> appPrefHelper.isOnboardingExploreImportDismissed = true
            ONBOARDING_FOLLOW_SUCCESS -> appPrefHelper.isOnboardingFollowSuccessDismissed = true
            ONBOARDING_QUEUE_ADDED -> appPrefHelper.isOnboardingQueueAddedDismissed = true
            ONBOARDING_DASHBOARD -> appPrefHelper.isOnboardingDashboardDismissed = true
            ONBOARDING_DASHBOARD_QUEUE -> {
                // the queue tip's button may go on to the reorder tip, so it passes blockDismiss
                appPrefHelper.isOnboardingDashboardQueueDismissed = true
            }
            ONBOARDING_QUEUE_REORDER -> appPrefHelper.isOnboardingQueueReorderDismissed = true
            ONBOARDING_DASHBOARD_SUCCESS -> appPrefHelper.setOnboardingDashboardSuccessDismissed(
                true
            )
        }
        // The default false is used by button handlers and the hide callback. dismiss() and the
        // queue step pass true, because they are already closing or mean to keep the sheet open.
        if (!blockDismiss) dismiss()
    }

    /**
     * One page of a tip: a title, a body, a drawable resource id for the icon and the positive
     * button label. Serializable lets an instance be put into a Bundle.
     */
    data class OnboardingNotification(
        val title: String,
        val body: String,
        val icon: Int,
        val buttonText: String = "Got it!"
    ) : Serializable

    /**
     * These identifiers travel through the argument bundle. The same value must select the
     * matching branch in onCreateView, updateAppPrefAndDismiss and shouldShowFor.
     */
    companion object {
        private const val ONBOARDING_HOME_WELCOME = 1
        private const val ONBOARDING_EXPLORE_DISCOVER = 2
        private const val ONBOARDING_DASHBOARD_EPISODE = 3
        private const val ONBOARDING_DASHBOARD_HEARMARKS = 4
        private const val ONBOARDING_EXPLORE_IMPORT = 5
        private const val ONBOARDING_EXPLORE_PLAYBACK = 6
        private const val ONBOARDING_FOLLOW = 7
        private const val ONBOARDING_FOLLOW_SUCCESS = 8
        private const val ONBOARDING_QUEUE_ADD = 9
        private const val ONBOARDING_QUEUE_ADDED = 10
        private const val ONBOARDING_DASHBOARD = 11
        private const val ONBOARDING_DASHBOARD_QUEUE = 12
        private const val ONBOARDING_QUEUE_REORDER = 13
        private const val ONBOARDING_DASHBOARD_SUCCESS = 14

        /**
         * Convenience wrapper that looks up the shared AppPrefHelper for the given context.
         */
        fun shouldShow(context: Context, identifier: Int): Boolean {
            return shouldShowFor(
                AppPrefHelper.getInstance(context),
                identifier
            )
        }

        fun shouldShowFor(appPrefHelper: AppPrefHelper, identifier: Int) : Boolean  {
            // The global disable flag set from closeClicked wins over every per-tip flag.
            if (appPrefHelper.isOnboardingTipsDisabled) {
                return false
            }
            // Returns true while a tip's dismissed flag is unset. Identifiers outside 1 to 14,
            // such as 0 or 15, return false.
            return when(identifier) {
                ONBOARDING_HOME_WELCOME -> !appPrefHelper.isOnboardingHomeWelcomeDismissed
                ONBOARDING_EXPLORE_DISCOVER -> !appPrefHelper.isOnboardingExploreDiscoverDismissed
                ONBOARDING_DASHBOARD_EPISODE -> !appPrefHelper.isOnboardingDashboardEpisodeDismissed
                ONBOARDING_DASHBOARD_HEARMARKS ->  !appPrefHelper.isOnboardingDashboardHearmarksDismissed
                ONBOARDING_EXPLORE_IMPORT -> !appPrefHelper.isOnboardingExploreImportDismissed
                ONBOARDING_EXPLORE_PLAYBACK -> !appPrefHelper.isOnboardingExplorePlaybackDismissed
                ONBOARDING_FOLLOW -> !appPrefHelper.isOnboardingFollowDismissed
                ONBOARDING_FOLLOW_SUCCESS -> !appPrefHelper.isOnboardingFollowSuccessDismissed
                ONBOARDING_QUEUE_ADD -> !appPrefHelper.isOnboardingQueueAddDismissed
                ONBOARDING_QUEUE_ADDED -> !appPrefHelper.isOnboardingQueueAddedDismissed
                ONBOARDING_DASHBOARD -> !appPrefHelper.isOnboardingDashboardDismissed
                ONBOARDING_DASHBOARD_QUEUE -> !appPrefHelper.isOnboardingDashboardQueueDismissed
                ONBOARDING_QUEUE_REORDER -> !appPrefHelper.isOnboardingQueueReorderDismissed
                ONBOARDING_DASHBOARD_SUCCESS -> !appPrefHelper.isOnboardingDashboardSucessDismissed
                else -> false
            }
        }

        /**
         * Only one sheet is kept under the tag "onboarding_notifications". If one is already
         * attached, this call dismisses it and the newly built instance is not shown. Otherwise
         * the new sheet is shown with its identifier in the arguments.
         */
        fun show(fragmentManager: FragmentManager, identifier: Int) {
            val modalBottomSheet = OnboardingNotificationsSheet()
            val args = Bundle()
            args.putInt("notification_identifier", identifier)
            modalBottomSheet.arguments = args

            val existingDialog = fragmentManager.findFragmentByTag("onboarding_notifications") as DialogFragment?
            if (existingDialog != null) {
                existingDialog.dismiss()
            } else {
                modalBottomSheet.show(fragmentManager, "onboarding_notifications")
            }
        }
    }
}

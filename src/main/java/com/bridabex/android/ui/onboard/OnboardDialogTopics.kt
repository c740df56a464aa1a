/*
 * When its view is created, the dialog subscribes to EpisodeSyncService.topicsOf(0) off the main
 * thread and lists the keys of the resulting map, one row per topic. onDestroyView drops the
 * subscription, so a late result doesn't reach a view that is gone. A tap dismisses the dialog and
 * hands the topic to OnboardActivity.onTopicSelected, so the dialog must be hosted by that
 * activity.
 */
package com.bridabex.android.ui.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.bridabex.android.R
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.EpisodeSyncService
import com.bridabex.android.util.SchedulerTransformers
import rx.Subscription

/**
 * The topics of the shows stored so far (the recommended ones the onboarding has synced, and any
 * followed); picking one makes its recommended shows the next steps.
 */
class OnboardDialogTopics : DialogFragment() {

    lateinit var mRecycler: RecyclerView

    private var topicsSubscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_onboard_topics, container, false)
        ButterKnife.bind(this, view)
        mRecycler.layoutManager = LinearLayoutManager(context)
        // Only the map's keys are used, in the map's iteration order. On an error the recycler
        // gets no adapter and stays empty.
        topicsSubscription = EpisodeSyncService.get(requireContext()).topicsOf(0)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe({ mRecycler.adapter = TopicsAdapter(it.keys.toList()) }, { logExceptionToApp(it) })
        return view
    }

    override fun onDestroyView() {
        topicsSubscription?.unsubscribe()
        topicsSubscription = null
        super.onDestroyView()
    }

    fun close() = dismiss()

    private inner class TopicsAdapter(val topics: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = topics.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(LayoutInflater
                .from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = topics[position]
            holder.itemView.setOnClickListener {
                // The host is read before dismiss(); any other host activity makes this cast
                // throw.
                val onboarding = activity as OnboardActivity
                dismiss()
                onboarding.onTopicSelected(topics[position])
            }
        }
    }
}

/*
 * Holds Home's ordered rows and picks each row's view type from its style; any style other than
 * greeting, promo or suggestion is drawn as a folder. Each folder row owns a nested HomeRowAdapter
 * with swipe support. Every folder holder created is remembered, so a playback change reaches each
 * nested adapter, and newly bound folders start from the stored state. Rows are added at a clamped
 * index and removed by predicate. Adding a promo first removes any promo already shown. Card
 * buttons and folder headers post EventBus events.
 */
package com.bridabex.android.ui.main.home.adapter

import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.event.AuthEvent
import com.bridabex.android.event.FolderWrapper
import com.bridabex.android.event.GreetingItem
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.model.`object`.sync.Prompt
import com.bridabex.android.ui.main.home.adapter.rows.Greeting
import com.bridabex.android.ui.main.home.adapter.rows.HomeFolderRow
import com.bridabex.android.ui.main.home.adapter.rows.HomeGreetingRow
import com.bridabex.android.ui.main.home.adapter.rows.HomePromoRow
import com.bridabex.android.ui.main.home.adapter.rows.HomeRow
import com.bridabex.android.ui.main.home.adapter.rows.HomeSuggestionRow
import com.bridabex.android.ui.view.swipe.SwipeItemTouchHelperCallback
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * Home's list of rows: greeting, promo, suggestion cards and one nested HomeRowAdapter per folder.
 */
class HomeAdapter(private val activity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val rows = ArrayList<HomeRow>()
    /**
     * Every folder holder this adapter creates, including ones off screen, so updatePlaybackState
     * can reach all nested adapters.
     */
    private val folderHolders = ArrayList<FolderRowHolder>()
    /**
     * Latest playback state, given to each folder row as it binds.
     */
    private var playbackState: PlaybackStateCompat? = null

    /**
     * Replaces all rows at once and redraws the whole list.
     */
    fun setItems(items: List<HomeRow>) {
        rows.clear()
        rows.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Empty while no folder row has items to show.
     */
    fun isEmpty() = rows.none { it is HomeFolderRow && !it.items.isNullOrEmpty() }

    fun addRow(row: HomeRow, position: Int) {
        // Called with no prompt, removePrompt matches every promo, so the new promo replaces any
        // shown before.
        if (row is HomePromoRow) {
            removePrompt()
        }
        // Clamped after any promo removal has shrunk the list. With 4 rows, position 10 becomes 4
        // (appended) and -2 becomes 0.
        val index = position.coerceIn(0, rows.size)
        rows.add(index, row)
        notifyItemInserted(index)
    }

    /**
     * False when no row of this folder exists yet.
     */
    fun updateRowItems(id: Long, items: List<Any>): Boolean {
        // The first folder row with this id; later duplicates are not updated.
        val index = indexOfFolder(id)
        if (index < 0) {
            return false
        }
        (rows[index] as HomeFolderRow).items = items
        // Rebinding the row hands the new items to its nested adapter.
        notifyItemChanged(index)
        return true
    }

    /**
     * Does nothing when no folder row has this id.
     */
    fun updateRowTitle(id: Long, title: String) {
        val index = indexOfFolder(id)
        if (index >= 0) {
            (rows[index] as HomeFolderRow).folder.title = title
            notifyItemChanged(index)
        }
    }

    fun removeRow(id: Long) = removeWhere { it is HomeFolderRow && it.folder.id == id }

    /**
     * Greeting is a data class, so any greeting row with the same newEpisodes count matches.
     */
    fun removeGreeting(greeting: Greeting) = removeWhere { it is HomeGreetingRow && it.greetingData == greeting }

    /**
     * A null prompt removes every promo row; otherwise only rows whose promo equals it.
     */
    fun removePrompt(prompt: Prompt? = null) = removeWhere { it is HomePromoRow && (prompt == null || it.promo == prompt) }

    fun removeSuggestion(action: Int) = removeWhere { it is HomeSuggestionRow && it.suggestionType == action }

    fun updatePlaybackState(state: PlaybackStateCompat) {
        playbackState = state
        // This adapter is not notified itself; only the nested adapters redraw.
        folderHolders.forEach { it.rowAdapter.updatePlaybackState(state) }
    }

    private fun indexOfFolder(id: Long) = rows.indexOfFirst { it is HomeFolderRow && it.folder.id == id }

    private fun removeWhere(match: (HomeRow) -> Boolean) {
        // Walking backwards means a removal never shifts a row not yet checked, and each notified
        // index matches the list at that moment. For example, rows [F, P, F, P] without P remove
        // index 3, then 1.
        for (i in rows.indices.reversed()) {
            if (match(rows[i])) {
                rows.removeAt(i)
                notifyItemRemoved(i)
            }
        }
    }

    override fun getItemCount() = rows.size

    /**
     * The row's style is used directly as the view type.
     */
    override fun getItemViewType(position: Int) = rows[position].style

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // The suggestion card reuses the promo card's layout, so the two holders find the same
            // view ids.
            HomeRow.getGreetingStyle() -> GreetingCardHolder(inflater.inflate(R.layout.item_home_welcome, parent, false))
            HomeRow.getPromoStyle() -> PromoCardHolder(inflater.inflate(R.layout.item_home_prompt, parent, false))
            HomeRow.getSuggestionStyle() -> SuggestionCardHolder(inflater.inflate(R.layout.item_home_prompt, parent, false))
            else -> {
                // The folder row is built in code: a vertical LinearLayout with the header, then
                // the nested list, both attached to it. RecyclerView.LayoutParams are set because
                // it is an item's root view.
                val row = LinearLayout(parent.context)
                row.orientation = LinearLayout.VERTICAL
                row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                inflater.inflate(R.layout.item_header_with_arrow, row, true)
                inflater.inflate(R.layout.item_nested_recycler_row, row, true)
                // Recorded at creation, so playback updates reach this holder's nested adapter
                // from then on.
                FolderRowHolder(row).also { folderHolders.add(it) }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        when (holder) {
            is FolderRowHolder -> holder.bind(row as HomeFolderRow, playbackState)
            is GreetingCardHolder -> holder.bind((row as HomeGreetingRow).greetingData)
            is PromoCardHolder -> holder.bind((row as HomePromoRow).promo)
            is SuggestionCardHolder -> holder.bind((row as HomeSuggestionRow).suggestionType)
        }
    }

    class FolderRowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.title)
        private val list: RecyclerView = itemView.findViewById(R.id.content)
        val rowAdapter = HomeRowAdapter()
        /**
         * Null until the first bind; a header tap before that is ignored.
         */
        private var row: HomeFolderRow? = null

        init {
            list.adapter = rowAdapter
            // Disabled so that vertical drags scroll the outer Home list.
            list.isNestedScrollingEnabled = false
            // Swipes on the nested list's items go to its adapter.
            ItemTouchHelper(SwipeItemTouchHelperCallback(list, rowAdapter)).attachToRecyclerView(list)
            itemView.findViewById<View>(R.id.header).setOnClickListener {
                row?.let { EventBus.getDefault().post(FolderWrapper(it.folder)) }
            }
        }

        fun bind(homeRow: HomeFolderRow, state: PlaybackStateCompat?) {
            row = homeRow
            title.text = homeRow.folder.title
            // podcasts (1) and stations (3) scroll sideways, episodes stack
            val orientation = if (homeRow.folder.homeDisplayType == 1 || homeRow.folder.homeDisplayType == 3)
                RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
            // The manager is replaced only when it is missing or its orientation differs, so a
            // rebind with the same orientation keeps the current one.
            val manager = list.layoutManager as LinearLayoutManager?
            if (manager == null || manager.orientation != orientation) {
                list.layoutManager = LinearLayoutManager(itemView.context, orientation, false)
            }
            // Set before updateData so the items are drawn with the current playback state.
            rowAdapter.playbackState = state
            rowAdapter.updateData(homeRow)
        }
    }

    class GreetingCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.title)
        private val content: TextView = itemView.findViewById(R.id.content)
        private val explore: Button = itemView.findViewById(R.id.action)
        private val dismiss: Button = itemView.findViewById(R.id.action2)

        fun bind(greeting: Greeting) {
            val context = itemView.context
            // Hours before 12 count as morning, so 11:59 reads morning and 12:00 afternoon.
            val partOfDay = if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12) R.string.card_welcome_morning else R.string.card_welcome_afternoon
            title.text = context.getString(R.string.card_welcome_title, context.getString(partOfDay))
            // 0 shows the up-to-date text, 1 the single-episode text, and any other count is
            // formatted in, e.g. 5.
            content.text = when (greeting.newEpisodes) {
                0 -> context.getString(R.string.card_welcome_uptodate_content)
                1 -> context.getString(R.string.card_welcome_single_content)
                else -> context.getString(R.string.card_welcome_count_content, greeting.newEpisodes)
            }
            explore.setText(R.string.card_welcome_action)
            explore.setOnClickListener { EventBus.getDefault().post(AuthEvent()) }
            dismiss.setText(R.string.close)
            dismiss.setOnClickListener { EventBus.getDefault().post(GreetingItem(greeting)) }
        }
    }

    class PromoCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.image)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val content: TextView = itemView.findViewById(R.id.content)
        private val action: Button = itemView.findViewById(R.id.action)
        private val dismiss: Button = itemView.findViewById(R.id.action2)

        fun bind(prompt: Prompt) {
            title.text = prompt.title
            content.text = prompt.body
            // The image is hidden when the prompt has no image URL, and loaded as a thumbnail
            // otherwise.
            image.visibility = if (prompt.imageUrl == null) View.GONE else View.VISIBLE
            if (prompt.imageUrl != null) {
                ImageHelper.newRequestBuilder(itemView.context).apply {
                    from(prompt.imageUrl)
                    intoThumbnailView(image)
                    send()
                }
            }
            // Only the first action is used. With none, the action tap posts a null action.
            val first = prompt.actions?.firstOrNull()
            first?.label?.let { action.text = it }
            action.setOnClickListener { EventBus.getDefault().post(PromoActionClickEvent(prompt, first)) }
            dismiss.setOnClickListener { EventBus.getDefault().post(PromoDismissClickEvent(prompt)) }
        }

        companion object {
            /**
             * Posted when the action or dismiss button of a promo card is tapped.
             */
            class PromoActionClickEvent(val prompt: Prompt, val action: Prompt.Action?)
            class PromoDismissClickEvent(val prompt: Prompt)
        }
    }

    class SuggestionCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.image)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val content: TextView = itemView.findViewById(R.id.content)
        private val action: Button = itemView.findViewById(R.id.action)
        private val dismiss: Button = itemView.findViewById(R.id.action2)

        fun bind(suggestion: Int) {
            // Suggestion cards never show the image.
            image.visibility = View.GONE
            // Any value other than ACTION_OPML is drawn as the create-folder card.
            if (suggestion == HomeSuggestionRow.ACTION_OPML) {
                title.setText(R.string.card_opml_title)
                content.setText(R.string.card_opml_content)
                action.setText(R.string.card_opml_action2)
            } else {
                title.setText(R.string.create_folder)
                content.setText(R.string.please_create_smart_folder)
                action.setText(R.string.create)
            }
            dismiss.setText(R.string.close)
            // Both events carry the suggestion value, so a listener can tell the cards apart.
            action.setOnClickListener { EventBus.getDefault().post(ActionClickEvent(suggestion)) }
            dismiss.setOnClickListener { EventBus.getDefault().post(DismissClickEvent(suggestion)) }
        }

        companion object {
            /**
             * Posted when the action or dismiss button of a suggestion card is tapped.
             */
            class ActionClickEvent(val action: Int)
            class DismissClickEvent(val action: Int)
        }
    }
}

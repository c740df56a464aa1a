package com.bridabex.android.ui.folder.customize

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.event.FolderRef
import com.bridabex.android.event.FolderSelection
import com.bridabex.android.model.`object`.Folder
import org.greenrobot.eventbus.EventBus

/**
 * Lists the system folders, or the user's folders followed by a "Create folder" row. A tap on a
 * folder posts [FolderRef] (null for the create row); its check box posts [FolderSelection] to
 * show or hide it on Home.
 */
class FolderAdapter(private val userFolders: Boolean) : RecyclerView.Adapter<FolderAdapter.FolderHolder>() {

    private var folders: List<Folder> = emptyList()

    fun setFolders(folders: List<Folder>) {
        this.folders = folders
        notifyDataSetChanged()
    }

    override fun getItemCount() = folders.size + if (userFolders) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            FolderHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_folder, parent, false))

    override fun onBindViewHolder(holder: FolderHolder, position: Int) {
        holder.bind(folders.getOrNull(position))
    }

    class FolderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.title)
        private val visible: CheckBox = itemView.findViewById(R.id.display_on_home)
        private var folder: Folder? = null

        init {
            itemView.setOnClickListener { EventBus.getDefault().post(FolderRef(folder)) }
            visible.setOnClickListener { folder?.let { EventBus.getDefault().post(FolderSelection(it, visible.isChecked)) } }
        }

        /**
         * A null folder makes the create row.
         */
        fun bind(folder: Folder?) {
            this.folder = folder
            if (folder == null) {
                title.setText(R.string.create_folder)
                visible.visibility = View.GONE
            } else {
                title.text = folder.title
                visible.visibility = View.VISIBLE
                visible.isChecked = folder.homeVisible
            }
        }
    }
}

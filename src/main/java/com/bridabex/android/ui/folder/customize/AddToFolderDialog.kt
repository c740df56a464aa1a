/*
 * A dialog that lists the given folders by title and lets the user pick one, then posts the pick
 * as a FolderHolder on the default EventBus. When the list is empty, it instead offers to start
 * creating a new folder. show() sets the folder list and total count directly on a new instance.
 * onSaveInstanceState and parseSaveState carry both values through a Bundle, so a recreated
 * fragment still has them when onCreateDialog builds the buttons.
 */
package com.bridabex.android.ui.folder.customize

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.model.`object`.Folder
import com.bridabex.android.event.FolderHolder
import com.bridabex.android.ui.folder.FolderConfigActivity
import org.greenrobot.eventbus.EventBus

class AddToFolderDialog : DialogFragment() {

    /**
     * Stays null until a row is tapped, so pressing Add without a choice posts FolderHolder(null).
     */
    private var mSelectedFolder:Folder? = null

    lateinit var mToolbar: Toolbar
    lateinit var mRecycler: RecyclerView
    /**
     * Set either by show() or from the saved Bundle; onCreateDialog reads it, so one of these must
     * happen first.
     */
    private lateinit var mFolders: List<Folder>
    /**
     * Picks between the two empty-list messages: zero gives the plain create prompt, anything
     * above zero gives the other one.
     */
    private var mTotalFolderCount = 0

    companion object {

        fun show(activity: AppCompatActivity, folders: List<Folder>, folderCount: Int) {
            val hitDialog = AddToFolderDialog()
            hitDialog.mFolders = folders
            hitDialog.mTotalFolderCount = folderCount
            hitDialog.show(activity.supportFragmentManager, "AddToFolderDialog")
        }
    }

    private fun parseSaveState(savedInstanceState: Bundle) {
        // The key must match the one written in onSaveInstanceState.
        mFolders = savedInstanceState.getParcelableArray("folders")?.toList() as List<Folder>
        mTotalFolderCount = savedInstanceState.getInt("folder_count")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArray("folders", mFolders.toTypedArray())
        outState.putInt("folder_count",mTotalFolderCount)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            parseSaveState(savedInstanceState)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder=AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            .setTitle(R.string.dialog_add_to_smart_folder_title)

        // onCreateDialog runs before onViewStateRestored, so restoring here is what fills mFolders
        // on recreation.
        if (savedInstanceState != null) {
            parseSaveState(savedInstanceState)
        }

        if (mFolders.isEmpty()) {
            // For example, an empty list with a count of 3 shows
            // please_create_smart_folder_no_avail, while a count of 0 shows
            // please_create_smart_folder.
            builder.setMessage(if(mTotalFolderCount>0)R.string.please_create_smart_folder_no_avail else R.string.please_create_smart_folder)
            builder.setPositiveButton(R.string.create){_, _ -> FolderConfigActivity.startForNewFolder(activity!!)}
            builder.setNegativeButton(R.string.cancel){_, _ -> }
        } else {
            val names=mFolders.map{it.title}
            // -1 leaves no row pre-checked, and index i maps back into mFolders because names
            // keeps the same order.
            builder.setSingleChoiceItems(names.toTypedArray(), -1) { _, i ->mSelectedFolder = mFolders[i] }
            builder.setPositiveButton(R.string.add){_, _ -> EventBus.getDefault().post(FolderHolder(mSelectedFolder))}
            builder.setNegativeButton(R.string.cancel){_, _ -> }
            builder.setNeutralButton(R.string.create_folder){_, _ -> FolderConfigActivity.startForNewFolder(activity!!) }
        }

        val dialog=builder.create()
        return dialog
    }
}

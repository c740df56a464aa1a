// Pending: a method of SmartFoldersTest (uses its addShow, folders, settle); ShowActivity's "add to folder" menu item
// never showed the AddToFolderDialog under Robolectric within 10 s, cause not yet found.
    @Test
    fun addToFolderDialogOnAShowAddsIt() {
        val podcastId = addShow()
        val saved = folders.getCustomFolder(folders.addFolder(CustomFolder(title = "Later")).toBlocking().single())!!
        val show = Robolectric.buildActivity(com.bridabex.android.ui.show.ShowActivity::class.java,
                Intent(context, com.bridabex.android.ui.show.ShowActivity::class.java).putExtra("id", podcastId)).setup().get()
        // the menu item acts once the show has loaded
        settle { shadowOf(show).clickMenuItem(R.id.menuaction_add_to_folder); ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        settle { folders.getCustomFolder(saved.id)!!.programs == listOf(programId) }
    }


/*
 * Bottom sheet that renders a description string as HTML text. The companion show method stores
 * the string in the fragment arguments and shows the sheet under a fixed tag. onCreate reads it
 * back into description, and onCreateView inflates the layout before bind writes the text.
 */
package com.bridabex.android.ui.show

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import butterknife.ButterKnife
import com.bridabex.android.R
import com.bridabex.android.helper.safeSetTextHtml
import com.bridabex.android.ui.dialogs.abstracts.BottomSheetWrapHeight

class ShowDescriptionSheet : BottomSheetWrapHeight() {

    lateinit var mDescription: TextView

    private var description: String? = null

    companion object {
        private const val SHOW_DESCRIPTION_TAG = "showDescription"
        private const val DESCRIPTION_ARG = "description"

        fun getSheetTag() = SHOW_DESCRIPTION_TAG

        fun show(fragmentManager: FragmentManager, description: String?): ShowDescriptionSheet {
            val sheet = ShowDescriptionSheet()
            val bundle = Bundle()
            bundle.putString(DESCRIPTION_ARG, description)
            sheet.arguments = bundle
            sheet.show(fragmentManager, getSheetTag())
            return sheet
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.dialog_show_description, container, false)
        // mDescription is lateinit, so it must be assigned before bind() runs here, or reading it
        // throws.
        ButterKnife.bind(this, view)
        bind()
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle or a null string both leave description null, which is passed
        // to safeSetTextHtml as is.
        description = arguments?.getString(DESCRIPTION_ARG)
    }

    fun bind() {
        mDescription.safeSetTextHtml(description)
    }
}

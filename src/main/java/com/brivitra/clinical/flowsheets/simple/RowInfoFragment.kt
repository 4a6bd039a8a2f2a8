/*
 * Shows a flowsheet row's informational text in its own fragment. The caller builds the arguments
 * with createArguments. onCreate reads the serialized RowEntity back and titles the fragment with
 * its abbreviation. onViewCreated wraps the row info as no-select HTML and loads it into an
 * InlineWebView that is added to the layout's scroll view.
 */
package com.brivitra.clinical.flowsheets.simple

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.brivitra.android.CommonStrings
import com.brivitra.clinical.components.browser.InlineWebView
import com.brivitra.clinical.flowsheets.FlowsheetUtils
import com.brivitra.clinical.flowsheets.LayoutIds2
import com.brivitra.clinical.flowsheets.ViewIds
import com.brivitra.clinical.model.IRoverContext
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer
import com.brivitra.haiku.resources.flowsheets.RowEntity

internal class RowInfoFragment : BaseFragment<Any, FragmentContainer<Any, Any>>() {

    private lateinit var rowEntity: RowEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must come from createArguments; without them the non-null assertion throws
        // before any view exists.
        rowEntity = arguments!!.getSerializable(ROW_DEF) as RowEntity

        setTitle(rowEntity.abbreviation as CharSequence?)
        setSubtitle(CommonStrings.default_subtitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds2.fragment_row_info, container, false).apply {
            setContentView(this)
        }
    }

    /**
     * Side navigation stays disabled while this fragment is showing; this assumes the hosting
     * activity implements IRoverContext, or the cast throws.
     */
    override fun onResume() {
        super.onResume()
        (activity as IRoverContext).setSideNavigationEnabled(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the row has no info text, no web view is created and the scroll view stays empty.
        if (!TextUtils.isEmpty(rowEntity.rowInfo)) {
            // Show the row info as HTML in a web view.
            val rowInfo = FlowsheetUtils.wrapInNoSelectHtml(rowEntity.rowInfo)

            val webView = InlineWebView(fragmentHost)
            requireView().findViewById<ScrollView>(ViewIds.row_info_scroll_view)!!.addView(webView)

            // Using the asset folder as base URL lets relative references inside the HTML resolve
            // to bundled app assets.
            webView.loadDataWithBaseURL("file:///android_asset/", rowInfo, "text/html", "utf-8", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ROW_DEF = "com.brivitra.clinical.flowsheets.simple.RowInfoFragment.ROW_DEF"

        /**
         * The RowEntity is stored whole as a Serializable under ROW_DEF, which is the only key
         * onCreate reads.
         */
        fun createArguments(rowDef: RowEntity): Bundle {
            return Bundle().apply {
                putSerializable(ROW_DEF, rowDef)
            }
        }
    }
}

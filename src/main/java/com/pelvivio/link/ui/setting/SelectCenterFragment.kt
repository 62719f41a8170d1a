/*
 * Lets the user pick one center from a list loaded through SelectCenterViewModel and confirm it
 * with a Done menu item that finishes the host activity with RESULT_OK. onActivityCreated shows a
 * twinkle-wave loading view, observes loadCentersResult and starts the load; each emission hides
 * the loader and shows either the list, an empty message, or an error with a retry button. The
 * view model holds which center is selected, and every row binding reads it back through
 * isSelected. bottomDone is set in onCreateOptionsMenu, and handleLoadSuccess writes to it, so the
 * menu has to exist before a successful load arrives.
 */
package com.pelvivio.link.ui.setting

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.MMOLocationEntity
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.anim.startTwinkleWave
import com.pelvivio.link.common.ui.anim.stopTwinkleWave
import com.pelvivio.link.common.ui.loadImageWithFullUrl
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import commonmodules.ui.setting.SelectCenterItem
import commonmodules.ui.setting.SelectCenterViewModel
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

class SelectCenterFragment : Fragment(), DIAware {

    override val di: DI by closestDI()

    /**
     * The view model comes from the ViewModelProvider.Factory bound in the Kodein container found
     * by closestDI.
     */
    private val viewModel: SelectCenterViewModel by viewModels { di.direct.instance<ViewModelProvider.Factory>() }

    /**
     * The Done menu item is lateinit and assigned in onCreateOptionsMenu. It is enabled when a row
     * is tapped, or when the loaded list already holds a center that the view model reports as
     * selected.
     */
    private lateinit var bottomDone: MenuItem

    companion object {
        fun newInstance() = SelectCenterFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Without this call onCreateOptionsMenu never runs and bottomDone is never assigned.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.select_center_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The loader is shown only here. The retry path reloads without showing it again.
        showLoading()

        viewModel.loadCentersResult.observe(viewLifecycleOwner, Observer {

            hideLoading()

            // Any result that is neither Success nor Error only hides the loader and changes
            // nothing else.
            if (it is Result.Success) {
                handleLoadSuccess(it.data)
            } else if (it is Result.Error) {
                handleError(it.error)
            }
        })

        // The load starts after the observer is attached, so the observer receives its result.
        viewModel.loadCenters()
    }

    private fun showLoading() {

        // The safe call means a layout without loading_container skips both the visibility change
        // and the animation.
        requireView().findViewById<LinearLayout>(R.id.loading_container)?.apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.loading_container)?.startTwinkleWave()
    }

    private fun hideLoading() {

        requireView().findViewById<LinearLayout>(R.id.loading_container)?.apply {
            visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.loading_container)?.stopTwinkleWave()
    }

    private fun handleError(error: Throwable) {

        // Only the throwable's message is passed on; its type and cause are not shown.
        displayErrorMessage(error.message)
    }

    private fun displayErrorMessage(localizedMessage: String?) {

        // A null message shows as an empty one, so the empty view and retry still appear after the
        // loading view is hidden.
        (localizedMessage ?: "").let {

            requireView().findViewById<View>(R.id.empty_view).apply {
                visibility = View.VISIBLE
            }

            requireView().findViewById<MaterialButton>(R.id.retry_button).apply {
                visibility = View.VISIBLE
            }

            requireView().findViewById<TextView>(R.id.error_text_view).apply {
                text = it
            }


            // Retry hides the empty view and asks the view model to load again. The result arrives
            // through the loadCentersResult observer registered in onActivityCreated.
            requireView().findViewById<MaterialButton>(R.id.retry_button).setOnClickListener(true) {

                requireView().findViewById<View>(R.id.empty_view).apply {
                    visibility = View.GONE
                }

                viewModel.loadCenters()
            }
        }
    }

    /**
     * An empty list goes to displayEmpty. Otherwise each CenterEntity is wrapped in a
     * SelectCenterItem, and that mutable list backs the adapter.
     */
    private fun handleLoadSuccess(data: List<CenterEntity>) {

        if (data.isNullOrEmpty()) {
            displayEmpty()
        } else {

            val allData: MutableList<SelectCenterItem> = data.mapTo(mutableListOf()) {
                SelectCenterItem(it)
            }

            val listView = requireView().findViewById<RecyclerView>(R.id.list)
            val adapter = createSelectCenterAdapter(allData).apply {
                onItemClick {
                    viewModel.selectCenter(it.centerId())
                    // Rebinding every row makes each one read isSelected again, so the old choice
                    // loses its check mark and the new one gains it.
                    notifyDataSetChanged()
                    bottomDone.isEnabled = true
                }
            }

            listView.adapter = adapter

            //scroll to selected item
            for ((index, selectCenterItem) in allData.withIndex()) {

                // Only the first selected item counts. If the item at index 4 is selected, Done is
                // enabled, the list scrolls to position 4 and the loop stops.
                if (viewModel.isSelected(selectCenterItem.centerId())) {
                    bottomDone.isEnabled = true
                    listView.smoothScrollToPosition(index)
                    break
                }
            }
        }
    }

    private fun createSelectCenterAdapter(data: MutableList<SelectCenterItem>): SimpleItemAdapter<SelectCenterItem> {

        // Inside the bind lambda, this is the row view. isChecked is refreshed from the view model
        // before the init calls because initCenterInfo and initChecked both read it.
        return SimpleItemAdapter<SelectCenterItem>(R.layout.center_list_item, data) { _, item, _ ->

            item.isChecked = viewModel.isSelected(item.centerId())

            //init Center
            initCenterInfo(this, item)

            //init phone
            initPhone(this, item)

            //init open hours
            initOpenHours(this, item)

            //init direction
            initDirection(this, item)

            //init web
            initWeb(this, item)

            //init checked status
            initChecked(this, item.isChecked)
        }
    }

    /**
     * A checked row gets the checked icon, the checked shadow background and the
     * center_card_elevation dimension as card elevation; an unchecked row gets the unchecked
     * drawables and zero elevation.
     */
    private fun initChecked(itemView: View, isChecked: Boolean) {

        itemView.findViewById<ImageView>(R.id.center_check_icon)?.apply {

            setImageResource(if (isChecked) R.drawable.ic_center_checked else R.drawable.ic_center_unchecked)
        }

        itemView.findViewById<View>(R.id.center_cover_shadow)?.apply {
            setBackgroundResource(if (isChecked) R.drawable.bg_center_checked else R.drawable.bg_center_unchecked)
        }

        itemView.findViewById<MaterialCardView>(R.id.center_card)?.apply {
            cardElevation = if (isChecked) itemView.resources.getDimension(R.dimen.center_card_elevation) else 0f
        }
    }

    /**
     * Sets the title and the description, hiding the description when it is blank. Then it decides
     * whether the cover image and its shadow are shown, partly from the image loader's callback.
     */
    private fun initCenterInfo(itemView: View, item: SelectCenterItem) {

        val imageUrl = item.centerImageUrl()

        itemView.findViewById<TextView>(R.id.center_title).apply {
            text = item.centerDisplayName()
        }

        itemView.findViewById<TextView>(R.id.center_description).apply {
            text = item.centerDisplayDescription()
        }

        itemView.findViewById<TextView>(R.id.center_description).apply {
            visibility = if (item.centerDisplayDescription().isNullOrBlank()) View.GONE else View.VISIBLE
        }

        itemView.findViewById<View>(R.id.center_cover_shadow)?.apply {
            visibility = itemView.findViewById<ImageView>(R.id.center_image_view)?.visibility ?: View.GONE
        }

        itemView.findViewById<ImageView>(R.id.center_image_view)?.apply {
            visibility = if (imageUrl.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        // Captured before the asynchronous load. The callback instead reads item.isChecked at the
        // moment it runs.
        val isChecked = item.isChecked

        if(imageUrl.isNullOrBlank()){
            itemView.findViewById<View>(R.id.center_cover_shadow)?.apply {
                visibility = View.GONE
            }
        }else{

            itemView.findViewById<ImageView>(R.id.center_image_view)?.apply {

                // The callback's flag decides the final visibility: the image shows only when the
                // flag is true, and the shadow shows when the flag is true or the item is checked.
                loadImageWithFullUrl(imageUrl){

                    itemView.findViewById<ImageView>(R.id.center_image_view)?.apply {
                        visibility = if (it) View.VISIBLE else View.GONE
                    }

                    itemView.findViewById<View>(R.id.center_cover_shadow)?.apply {
                        visibility = if (item.isChecked || it) View.VISIBLE else View.GONE
                    }
                }
            }
        }

        // A checked row always shows the shadow. For example, a checked item with no image URL has
        // the shadow hidden a few lines above and made visible again here.
        if(isChecked){
            itemView.findViewById<View>(R.id.center_cover_shadow)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * A tap lists the item's phone numbers in a dialog that cannot be dismissed by tapping outside
     * it. Choosing an entry passes that number to callNumber, and Cancel only closes the dialog.
     * The button is enabled only when the list is non-empty.
     */
    private fun initPhone(itemView: View, item: SelectCenterItem) {

        itemView.findViewById<ImageView>(R.id.center_phone).setOnClickListener(true) {

            item.phoneNumbers()?.let {

                val phoneNumbers: Array<String> = it.toTypedArray()

                val dialogBuilder = AlertDialog.Builder(itemView.context)

                dialogBuilder.setItems(phoneNumbers) { dialog, which ->
                    callNumber(phoneNumbers[which])
                }

                dialogBuilder.setNegativeButton("Cancel") { dialog, which ->

                }

                val alertDialog = dialogBuilder.create()
                alertDialog.setCancelable(false)
                alertDialog.show()

                // The negative button is read after show(), because the dialog's buttons exist
                // only once it is shown.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
            }
        }

        itemView.findViewById<ImageView>(R.id.center_phone).isEnabled = (!item.phoneNumbers().isNullOrEmpty())

        itemView.findViewById<ImageView>(R.id.center_phone).updateEnableStatus()
    }

    /**
     * A tap opens OpenHoursBottomSheetFragment with the item's opening-hours list. This needs the
     * host activity, and nothing happens when the fragment is detached.
     */
    private fun initOpenHours(itemView: View, item: SelectCenterItem) {

        itemView.findViewById<ImageView>(R.id.center_clock).setOnClickListener(true) {

            item.openingHoursList()?.let {
                activity?.apply {

                    val bottomSheetFragment = OpenHoursBottomSheetFragment.newInstance(it)
                    bottomSheetFragment.show(supportFragmentManager, "cancel_registration_bottom_sheet_fragment")
                }
            }
        }


        itemView.findViewById<ImageView>(R.id.center_clock).isEnabled = (!item.openingHoursList().isNullOrEmpty())

        itemView.findViewById<ImageView>(R.id.center_clock).updateEnableStatus()
    }

    /**
     * If directionInfo has a location, the map opens at once. Otherwise its address is geocoded
     * through the view model, and the button stays disabled until the lookup reports back. The
     * button is enabled whenever directionInfo is non-null.
     */
    private fun initDirection(itemView: View, item: SelectCenterItem) {

        itemView.findViewById<ImageView>(R.id.center_direction).setOnClickListener(true) {

            item.directionInfo()?.let {

                if (it.location() != null) {

                    it.location()?.let {

                        openMapWithLocation(it)
                    }
                } else {

                    it.address()?.let {

                        itemView.findViewById<ImageView>(R.id.center_direction).apply {
                            isEnabled = false
                        }

                        //load ll
                        // One observer at a time, and the last lookup's result, which it would get
                        // at once, is not this one's.
                        val lastResult = viewModel.fetchLocationResult.value
                        viewModel.fetchLocationResult.removeObservers(viewLifecycleOwner)
                        viewModel.fetchLocationResult.observe(viewLifecycleOwner, Observer {
                            if (it === lastResult) return@Observer

                            itemView.findViewById<ImageView>(R.id.center_direction).apply {
                                isEnabled = true
                            }

                            if (it is Result.Success) {
                                handleFetchLocationSuccess(it.data)
                            } else if (it is Result.Error) {
                                handleFetchLocationError(it.error)
                            }
                        })

                        // The lookup starts only after the new observer is attached, so its result
                        // reaches that observer.
                        viewModel.fetch(it)
                    }
                }
            }
        }

        itemView.findViewById<ImageView>(R.id.center_direction).apply {
            isEnabled = item.directionInfo() != null
            updateEnableStatus()
        }
    }

    /**
     * If the URL does not start with the R.string.http prefix, R.string.https is prepended before
     * an ACTION_VIEW intent opens it. A null or empty URL leaves the button disabled.
     */
    private fun initWeb(itemView: View, item: SelectCenterItem) {

        itemView.findViewById<ImageView>(R.id.center_global).setOnClickListener(true) {
            item.webSiteUrl()?.let {

                var webUrl = it
                if (!webUrl.startsWith(itemView.context.getString(R.string.http))) {
                    webUrl = itemView.context.getString(R.string.https) + it
                }

                print("open web url $webUrl")

                val i = Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(webUrl));
                startActivity(i);

            }
        }

        itemView.findViewById<ImageView>(R.id.center_global).apply {
            isEnabled = item.webSiteUrl()?.isNotEmpty() ?: false
            updateEnableStatus()
        }
    }

    /**
     * The navigation intent is restricted to the Google Maps package. For LatLng(48.2, 16.37), the
     * URI is google.navigation:q=48.2,16.37.
     */
    fun openMapWithLocation(loc: LatLng) {
        val mapUri = Uri.parse("google.navigation:q=${loc.latitude},${loc.longitude}")
        val mapIntent = Intent(Intent.ACTION_VIEW, mapUri).apply {
            setPackage("com.google.android.apps.maps")
        }
        startActivity(mapIntent)
    }

    fun handleFetchLocationError(error: Throwable) {
        ErrorHelper(context, error).showError()
    }

    /**
     * A result missing either coordinate opens nothing. The direction button has already been
     * re-enabled by the observer.
     */
    fun handleFetchLocationSuccess(data: MMOLocationEntity) {
        if (data.latitude != null && data.longitude != null) {
            openMapWithLocation(
                LatLng(
                    data.latitude!!,
                    data.longitude!!
                )
            )
        }
    }

    /**
     * ACTION_CALL needs CALL_PHONE. When the permission is missing, it is requested with request
     * code 225 and the method returns without calling, so the user has to pick the number again
     * after granting it.
     */
    fun callNumber(number: String) {
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = Uri.parse("tel:$number")

        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CALL_PHONE), 225)
            return
        }
        requireContext().startActivity(callIntent)
    }

    /**
     * The empty state shows the empty_message text and hides the retry button, so nothing in this
     * view can trigger another load.
     */
    private fun displayEmpty() {

        requireView().findViewById<View>(R.id.empty_view).apply {
            visibility = View.VISIBLE
        }

        requireView().findViewById<MaterialButton>(R.id.retry_button).apply {
            visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.error_text_view).apply {
            text = this@SelectCenterFragment.resources.getString(R.string.empty_message)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        inflater.inflate(R.menu.select_menu, menu)

        // This assignment is the only place bottomDone is set, and handleLoadSuccess depends on
        // it.
        bottomDone = menu.findItem(R.id.select_center_done)

        bottomDone.setTitle("Done")
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Done tells the view model the selection is final, then sets RESULT_OK on the host activity
     * and finishes it. The super call's return value is passed through unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.select_center_done) {

            viewModel.selectDone()

            activity?.setResult(RESULT_OK)
            activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

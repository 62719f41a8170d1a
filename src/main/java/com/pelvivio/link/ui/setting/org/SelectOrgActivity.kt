/*
 * Fetches a list of organisations through SelectOrgViewModel, shows them in a RecyclerView with
 * the selected one highlighted, and opens LoginActivity once the user taps one. Each load goes
 * through loadOrgs, which hides the error panel, starts the loading animation and posts to the
 * view model's loadEvent. The result arrives on loadResult, whose observer stops the animation
 * before handling success or error. The animators list is state shared by showLoading and
 * hideLoading. Which organisation is selected is kept in the view model and read through
 * isSelectOrg both when binding rows and when choosing where to scroll.
 */
package com.pelvivio.link.ui.setting.org

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.biz.setting.org.data.entity.SelectOrgEntity
import com.pelvivio.link.common.ui.ItemRecyclerViewAdapter
import com.pelvivio.link.common.ui.SimpleItemAdapter
import com.pelvivio.link.common.ui.anim.TwinkleAnimator
import com.pelvivio.link.common.ui.loadAvatar
import com.pelvivio.link.ui.login.LoginActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import commonmodules.ui.setting.SelectOrgViewModel
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

class SelectOrgActivity : AppCompatActivity(), DIAware {

    override val di by closestDI()

    /**
     * The lambda resolves a ViewModelProvider.Factory from the Kodein container the first time
     * viewModel is used.
     */
    private val viewModel by viewModels<SelectOrgViewModel> { di.direct.instance() }

    /**
     * Filled by showLoading and cancelled and emptied by hideLoading, so a later retry starts from
     * an empty list.
     */
    private val animators = mutableListOf<TwinkleAnimator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_org)

        findViewById<ImageView>(R.id.img_bkg)
            ?.loadAvatar("", R.drawable.bkg)

        findViewById<ImageView>(R.id.masking_img)
            ?.loadAvatar("", R.drawable.masking_login)

        findViewById<MaterialButton>(R.id.retry_button)
            ?.setOnClickListener(true) {
                // Retry runs the same path as the first load, including hiding the previous error.
                loadOrgs()
            }

        // observe load result
        viewModel.loadResult.observe(this) {
            // Called for both outcomes, so the loading animators are stopped whenever a result
            // comes back.
            hideLoading()

            when (it) {
                is Result.Success<List<SelectOrgEntity>> -> {
                    handleSuccess(it.data)
                }
                is Result.Error -> {
                    handleError(it.error)
                }
            }
        }

        // start loading
        loadOrgs()
    }

    private fun loadOrgs() {
        hideError()
        showLoading()
        // The posted value carries nothing; posting is what starts the load, and postValue
        // delivers it on the main thread later.
        viewModel.loadEvent.postValue(null)
    }

    private fun handleError(error: Throwable) {
        // An error whose message is null shows no error panel at all.
        error.message?.let { showError(it) }
    }

    private fun handleSuccess(data: List<SelectOrgEntity>) {
        findViewById<RecyclerView>(R.id.org_list)?.let {
            it.adapter = initListAdapter(data)
        }

        // scroll to first selected org if has
        kotlin.run loop@{
            data.forEachIndexed { index, entity ->
                if (viewModel.isSelectOrg(entity)) {
                    findViewById<RecyclerView>(R.id.org_list)
                        ?.smoothScrollToPosition(index)
                    return@loop
                }
            }
        }
    }

    private fun initListAdapter(list: List<SelectOrgEntity>): SimpleItemAdapter<Any> {
        return createListAdapter(getDisplayedData(list)).apply {
            // Clicks on non-entity items are ignored; for an entity the selection is stored first
            // so the redraw picks up the new highlight before the screen is replaced.
            onItemClick { data ->
                if (data is SelectOrgEntity) {
                    viewModel.selectOrg(data)
                    this.notifyDataSetChanged()
                    showLogin()
                }
            }
        }
    }

    private fun showLogin() {
        startActivity(
            Intent(this@SelectOrgActivity, LoginActivity::class.java)
        )
        // Finishing removes this screen from the back stack, so Back from login does not return
        // here.
        finish()
    }

    private fun getDisplayedData(list: List<SelectOrgEntity>): List<Any> {
        // Each + builds a new list, so the result is a fresh List<Any> holding the entities in
        // their original order.
        var dataSource = emptyList<Any>()
        list.forEach {
            dataSource = dataSource + it
        }
        return dataSource
    }

    private fun createListAdapter(data: List<Any>): SimpleItemAdapter<Any> {
        return SimpleItemAdapter(data, object :SimpleItemAdapter.ItemViewBinder<Any> {
            override fun getLayout(viewType: Int): Int = R.layout.select_org_item
            // Every item uses view type 1, so all rows inflate select_org_item.
            override fun getViewType(item: Any) = 1

            override val bindAction: View.(ItemRecyclerViewAdapter<Any, RecyclerView.ViewHolder>, Any, Int) -> Unit = { _, item, _ ->
                val itemView = this
                if (item is SelectOrgEntity) {
                    itemView.findViewById<TextView>(R.id.name)
                        ?.text = if (item.customizedName.isNullOrEmpty()) item.name else item.customizedName

                    // A selected row gets the foreground colour, the radius_16 and elevation_7
                    // dimensions and a visible check icon; any other row is transparent, with
                    // radius_0, elevation_0 and no icon.
                    val isCurrentOrg = viewModel.isSelectOrg(item)
                    itemView.findViewById<MaterialCardView>(R.id.card_org)
                        ?.setCardBackgroundColor(
                            if (isCurrentOrg) itemView.resources.getColor(R.color.select_org_foreground) else Color.TRANSPARENT
                        )
                    itemView.findViewById<MaterialCardView>(R.id.card_org)
                        ?.run {
                            radius = itemView.resources.getDimension(if (isCurrentOrg) R.dimen.select_org_card_radius_16 else R.dimen.select_org_card_radius_0)
                        }

                    itemView.findViewById<IconTextView>(R.id.check_icon)
                        ?.visibility = if (isCurrentOrg) View.VISIBLE else View.GONE

                    itemView.findViewById<MaterialCardView>(R.id.card_org)
                        ?.run {
                            cardElevation = itemView.resources.getDimension(if (isCurrentOrg) R.dimen.select_org_card_elevation_7 else R.dimen.select_org_card_elevation_0)
                        }
                }
            }
        })
    }

    private fun showLoading() {
        findViewById<LinearLayout>(R.id.loading_container)
            ?.run {
                visibility = View.VISIBLE
            }

        findViewById<LinearLayout>(R.id.loading_container)
            ?.children?.forEachIndexed { index, view ->
                view.alpha = 1f - index.toFloat() / findViewById<LinearLayout>(R.id.loading_container)
                        .childCount.toFloat()

                // Each child gets its own animator, kept in animators so hideLoading can cancel
                // it.
                TwinkleAnimator(view).run {
                    animators.add(this)
                    start()
                }
            }
    }

    private fun hideLoading() {
        findViewById<LinearLayout>(R.id.loading_container)
            ?.run {
                visibility = View.GONE
            }

        animators.onEach {
            it.cancel()
        }
        animators.clear()
    }

    /**
     * The container is shown before the text is set, and the text replaces any earlier message.
     */
    private fun showError(message: String) {
        findViewById<FrameLayout>(R.id.error_container)
            ?.run {
                visibility = View.VISIBLE
            }
        findViewById<TextView>(R.id.error_text)
            ?.text = message
    }

    private fun hideError() {
        findViewById<FrameLayout>(R.id.error_container)
            ?.run {
                visibility = View.GONE
            }
    }
}

/*
 * Shows a paged list of completed classes, optionally filtered by a family member picked from a
 * chip row. loadCompletedFamilyMember asks the view model for family members, and the result
 * observed in onCreate reaches handleFamilyMemberSuccess, which builds the chips and then either
 * refreshes the current adapter or builds the pager through initPaging. The paging source reads
 * viewModel.selectedCustomerId each time it is created, so the chips and the list share that one
 * value. Two collectors in initPaging feed pages to the adapter and switch the loading, empty and
 * error views.
 */
package com.pelvivio.link.ui.setting.myaccount.completedclasses

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.LoadState
import androidx.paging.cachedIn
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.anim.startTwinkleWave
import com.pelvivio.link.common.ui.anim.stopTwinkleWave
import com.pelvivio.link.ui.schedule.familyMember.HorizontalScrollChipGroup
import com.quarolor.schedule.biz.data.entity.FamilyMemberEntity
import com.quarolor.schedule.biz.data.entity.IScrollItemImplFamilyMemberEntity
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.ui.myaccount.CompletedClassesViewModel
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class CompletedClassesActivity : AppCompatActivity(), DIAware {

  override val di: DI by closestDI()

  /**
   * Stays null until the first initPaging; handleFamilyMemberSuccess uses that null to choose
   * between building the pager and refreshing it.
   */
  private var mPagingAdapter: CompletedClassesAdapter? = null
  /**
   * The collectors of the shown pager. A new pager cancels the last one's, and so does the
   * activity's end.
   */
  private var pagingJob: Job? = null
  private val service: IScheduleService by instance()

  /**
   * The factory comes from the DI container, so the view model's dependencies are supplied there
   * rather than by a default constructor.
   */
  private val viewModel: CompletedClassesViewModel by viewModels {
    di.direct.instance<ViewModelProvider.Factory>()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN)
    setContentView(R.layout.activity_completed_classes)

    findViewById<IconTextView>(R.id.back_button)?.setOnClickListener(true) {
      onBackPressed()
    }

    // A swipe reloads the family members, not just the list; the list refresh follows from
    // handleFamilyMemberSuccess once they arrive.
    findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.setOnRefreshListener {
      loadCompletedFamilyMember()
    }

    // On error the spinner and loading view are cleared here, because no pager is started that
    // would clear them.
    viewModel.loadFamilyMemberResult.observe(this) {
      if (it is Result.Success) {
        handleFamilyMemberSuccess(it.data)
      } else if (it is Result.Error) {
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
        onLoadingComplete()
        handleError(it.error)
      }
    }
    loadCompletedFamilyMember()
  }

  private fun initPaging() {
    pagingJob?.cancel()
    // The child Job is parented to the lifecycle job, so it is cancelled with the activity, yet it
    // can also be cancelled alone when a new pager replaces this one; cachedIn ties the cached
    // pages to the same scope.
    val pagingScope = lifecycleScope + Job(lifecycleScope.coroutineContext.job).also { pagingJob = it }
    // The factory lambda reads selectedCustomerId each time a source is created, so a refresh()
    // picks up the current filter.
    val completeClassFlow = Pager(
        config = PagingConfig(
            pageSize = PAGE_SIZE,
            prefetchDistance = PREFETCH_DISTANCE,
            initialLoadSize = INITIAL_LOAD_SIZE
        ),
        pagingSourceFactory = {
          CompletedClassesPagingSource(
              service,
              viewModel.selectedCustomerId
          )
        }
    ).flow.cachedIn(pagingScope)
    // A new adapter per pager means the old list is dropped, not diffed against, when the filter
    // changes.
    val completedClassPagingAdapter = CompletedClassesAdapter(
        CompletedClassesAdapter.CompletedClassesComparator)
    val statusListAdapter = completedClassPagingAdapter.withLoadStateFooter(
        CompletedClassesLoadStateAdapter()
    )
    findViewById<RecyclerView>(R.id.completed_class_list)?.adapter = statusListAdapter
    pagingScope.launch {
      // collectLatest cancels a pending submitData when newer PagingData arrives.
      completeClassFlow.collectLatest {
        completedClassPagingAdapter.submitData(it)
      }
    }

    pagingScope.launch {
      completedClassPagingAdapter.loadStateFlow.collectLatest {
        // Only the refresh state is checked; append errors show in the footer from the load state
        // adapter.
        when (val loadState = (it.refresh)) {
          is LoadState.Loading -> {
            findViewById<LinearLayout>(R.id.completed_classes_list_empty)?.visibility = View.GONE
          }

          is LoadState.Error -> {
            findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
            onLoadingComplete()
            handleError(loadState.error)
          }

          else -> {
            findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
            onLoadingComplete()
            // For example, a refresh that finishes with zero rows leaves itemCount 0 and shows the
            // empty layout.
            val isListEmpty =
              completedClassPagingAdapter.itemCount == 0
            if (isListEmpty) {
              findViewById<LinearLayout>(R.id.completed_classes_list_empty)?.visibility =
                View.VISIBLE
            } else {
              findViewById<LinearLayout>(R.id.completed_classes_list_empty)?.visibility =
                View.GONE
            }
          }
        }
      }
    }
    mPagingAdapter = completedClassPagingAdapter
  }


  private fun handleFamilyMemberSuccess(familyMembers: List<FamilyMemberEntity>) {
    val activeUserForActiveLink: IActiveUserForActiveLink by instance()
    // Member chips are shown only when the signed-in user is part of the returned family
    val isFamily = familyMembers.any {
      it.id == activeUserForActiveLink.customerId()
    }
    if (isFamily) {
      findViewById<HorizontalScrollChipGroup>(R.id.family_members_completed)?.visibility =
          View.VISIBLE

      // An "All" chip with id 0 and an empty third field is put in front of the members.
      val mutableFamilyMemberList = mutableListOf<FamilyMemberEntity>()
      mutableFamilyMemberList.add(
          FamilyMemberEntity(
              0,
              resources.getString(R.string.all),
              ""
          )
      )
      mutableFamilyMemberList.addAll(familyMembers)
      val scrollList = mutableFamilyMemberList.map { familyMember ->
        return@map IScrollItemImplFamilyMemberEntity(familyMember)
      }
      // "All" is checked when no chip matches the selection, such as a null or stale id.
      scrollList.first().setChecked(scrollList.none { it.id() == viewModel.selectedCustomerId })
      // With a null selection this falls back to the first chip's id, so "All" is checked again; a
      // stale id finds nothing.
      val selectionFamilyMember: IScrollItemImplFamilyMemberEntity? = scrollList.find {
        it.id() == (viewModel.selectedCustomerId ?: scrollList.first().id())
      }
      selectionFamilyMember?.setChecked(true)
      findViewById<HorizontalScrollChipGroup>(R.id.family_members_completed)?.setData(
          scrollList
      )
      findViewById<HorizontalScrollChipGroup>(R.id.family_members_completed)?.setOnChangeListener {
        val customerId = viewModel.selectedCustomerId
        val changeCustomerId = it.id()
        // Tapping the chip that is already selected does nothing; choosing "All" stores its id 0,
        // not null.
        if (customerId == null || customerId != changeCustomerId) {
          viewModel.selectedCustomerId = it.id()
          onLoadingStart()
          initPaging()
        }
      }
    } else {
      // A user outside the returned family loses any filter, so the source gets a null id.
      viewModel.selectedCustomerId = null
      findViewById<HorizontalScrollChipGroup>(R.id.family_members_completed)?.visibility =
          View.GONE
    }
    // The first success builds the pager; later ones, as after a swipe, refresh the adapter so a
    // new source is made.
    mPagingAdapter?.refresh() ?: initPaging()
  }

  /**
   * Shared by the family-member and list refresh error paths.
   */
  fun handleError(error: Throwable) {
    val errorHelper = ErrorHelper(this, error)
    errorHelper.showError()
  }

  fun onLoadingComplete() {
    findViewById<LinearLayout>(R.id.completed_classes_list_loading)?.visibility = View.GONE
    findViewById<LinearLayout>(R.id.completed_classes_list_loading)
        ?.let { it.stopTwinkleWave() }
  }

  private fun onLoadingStart() {
    findViewById<LinearLayout>(R.id.completed_classes_list_loading)?.visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.completed_classes_list_loading)
        ?.let { it.startTwinkleWave() }
  }

  private fun loadCompletedFamilyMember() {
    // Posting null only triggers the load; the answer comes back through loadFamilyMemberResult.
    viewModel.loadFamilyMemberEvent.postValue(null)
    onLoadingStart()
  }

  companion object {
    /**
     * With all three at 10, the first load matches a page, and the next page is fetched once the
     * user is within 10 items of the end.
     */
    const val PAGE_SIZE = 10
    const val PREFETCH_DISTANCE = 10
    const val INITIAL_LOAD_SIZE = 10
  }
}

/*
 * Shows a schedule filter sheet where the user picks a center, an optional category, and whether
 * to reserve for a family member. newInstance stores the center and category lists in the
 * arguments, and onViewCreated reads them back to fill two spinners. It preselects the last
 * applied choice, or the user's current center. Apply turns spinner positions back into entities,
 * calls familyMemberManager.apply(), sends id and name pairs to the listener from
 * setOnApplyListener, and dismisses. The sheet must be shown as a child of ScheduleFragment,
 * because onViewCreated casts parentFragment to it.
 */
package com.pelvivio.link.ui.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.pelvivio.commonmodules.biz.setting.data.entity.CategoryEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.quarolor.schedule.biz.model.IFamilyMemberManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.joanzapata.iconify.widget.IconTextView
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance
import org.kodein.di.android.x.closestDI
import timber.log.Timber

class ScheduleBottomSheetFragment: BottomSheetDialogFragment(),
    DIAware {
    override val di: DI by closestDI()
    private lateinit var familyMemberManager: IFamilyMemberManager
    /**
     * Gets the applied center and category as id and name pairs, each null when no entity is
     * selected; it must be set before Apply is tapped to receive anything.
     */
    private var listener: ((Pair<Int, String>?, Pair<Int, String>?) -> Unit)? = null
    /**
     * Last applied selection, written by Apply and read in onViewCreated, so a view created again
     * for the same instance starts from the previous choice.
     */
    private var center : CenterEntity? = null
    private var category : CategoryEntity? = null

    public fun setOnApplyListener(listener: (Pair<Int, String>?, Pair<Int, String>?) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_schedule_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the parent is not a ScheduleFragment, so the sheet has to be added through
        // that fragment's child manager.
        familyMemberManager = (parentFragment as ScheduleFragment).familyMemberManager

        val centers: List<CenterEntity>? = arguments?.getParcelableArrayList(KEY_CENTERS)
        val centerDropdown = requireView().findViewById<AppCompatSpinner>(R.id.center_dropdown_list)
        // A null center name shows as an empty string, which keeps spinner positions lined up with
        // indexes in centers.
        val centerAdapter = ArrayAdapter(requireContext(), com.pelvivio.link.R.layout.schedule_filter_list_item, centers?.map { it.name ?: "" } ?: emptyList())
        centerDropdown?.adapter = centerAdapter

        val userManager by di.instance<IUserManager>()
        val defaultCenter = userManager.currentCenter

        // With null centers these give 0 and -1, so the center spinner targets position 0.
        val defaultCenterIndex = centers?.indexOf(defaultCenter) ?: 0
        val prevCenterIndex = centers?.indexOf(center) ?: -1
        // The selection is posted, so it runs after the spinner is bound to its adapter.
        centerDropdown?.post(Runnable {
            requireView().findViewById<AppCompatSpinner>(R.id.center_dropdown_list)?.setSelection(if(prevCenterIndex == -1) defaultCenterIndex else prevCenterIndex)
        })

        val categories: List<CategoryEntity>? = arguments?.getParcelableArrayList(KEY_CATEGORIES)
        val categorySection = requireView().findViewById<LinearLayout>(R.id.category_section)
        categorySection?.visibility = if (categories == null) View.GONE else View.VISIBLE

        val categoryDropdown = requireView().findViewById<AppCompatSpinner>(R.id.category_dropdown_list)
        // "All Categories" takes position 0, so category i sits at spinner position i + 1.
        val categoryAdapter = ArrayAdapter(requireContext(), com.pelvivio.link.R.layout.schedule_filter_list_item, mutableListOf("All Categories").apply{addAll(categories?.map { it.name } ?: emptyList())})
        categoryDropdown?.adapter = categoryAdapter
        val prevCategoryIndex = categories?.indexOf(category) ?: -1
        categoryDropdown?.post(Runnable {
            // For example, a saved index of 2 selects position 3, and -1 (nothing saved or not
            // found) selects "All Categories".
            requireView().findViewById<AppCompatSpinner>(R.id.category_dropdown_list)?.setSelection(if(prevCategoryIndex == -1) 0 else prevCategoryIndex + 1)
        })

        requireView().findViewById<IconTextView>(R.id.cancel)?.setOnClickListener(true) {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.apply_filters)?.setOnClickListener(true) {
            val selectedCenterPosition = requireView().findViewById<AppCompatSpinner>(R.id.center_dropdown_list)?.selectedItemPosition ?: 0
            if (centers != null) {
                // An out-of-range position, such as -1 from an empty spinner, clears the center;
                // with null centers the earlier value is kept.
                center = if (selectedCenterPosition < 0 || centers.size <= selectedCenterPosition) { null } else centers[selectedCenterPosition]
            }

            val selectedCategoryPosition = requireView().findViewById<AppCompatSpinner>(R.id.category_dropdown_list)?.let { it.selectedItemPosition - 1 } ?: 0 // -1 is caused by 0 position given to "All Categories"
            if(categories != null) {
                category = if (selectedCategoryPosition < 0 || categories.size <= selectedCategoryPosition) { null } else categories[selectedCategoryPosition]
            }

            // The manager is applied before the listener runs, so the listener sees the
            // family-member setting already committed.
            familyMemberManager.apply()
            // A null center name is sent as an empty string.
            listener?.invoke(if(center == null) null else Pair(center!!.id, center!!.name ?: ""), if(category == null) null else Pair(category!!.id, category!!.name))
            dismiss()
        }

        // Reset changes only the widgets; centers and categories stay as they are until Apply.
        // Clearing the switch, though, fires its listener and disables family-member reserve at
        // once.
        requireView().findViewById<TextView>(R.id.reset)?.setOnClickListener(true) {
            requireView().findViewById<AppCompatSpinner>(R.id.center_dropdown_list)?.setSelection(defaultCenterIndex)
            requireView().findViewById<AppCompatSpinner>(R.id.category_dropdown_list)?.setSelection(0)
            requireView().findViewById<SwitchMaterial>(R.id.family_member_switch)?.isChecked = false
        }

        // Family Member
        requireView().findViewById<LinearLayout>(R.id.family_member_section)?.post {
            // The section is shown only when the manager allows reserving for a family member.
            requireView().findViewById<LinearLayout>(R.id.family_member_section)?.visibility = if(familyMemberManager.canReserveForFamilyMember()) View.VISIBLE else View.GONE
        }
        // Unlike the spinners, each toggle writes straight to the manager without waiting for
        // Apply.
        requireView().findViewById<SwitchMaterial>(R.id.family_member_switch)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                Timber.d("click isChecked " + isChecked)
                if (isChecked) {
                    familyMemberManager.enableFamilyMemberReserve()
                } else {
                    familyMemberManager.disableFamilyMemberReserve()
                }
            }
        })
        // Runs after the listener is registered, so a change here echoes the manager's current
        // value back into it.
        requireView().findViewById<SwitchMaterial>(R.id.family_member_switch)?.post {
            requireView().findViewById<SwitchMaterial>(R.id.family_member_switch)?.isChecked = familyMemberManager.isEnableFamilyMemberReserve()
        }
    }

    companion object {
        private const val KEY_CENTERS = "key_centers"
        private const val KEY_CATEGORIES = "key_categories"

        /**
         * Leaving categories null omits the key, so getParcelableArrayList returns null and the
         * category section is hidden. Lists are copied into ArrayList because the bundle needs
         * that type.
         */
        fun newInstance(centers: List<CenterEntity>?, categories: List<CategoryEntity>? = null): ScheduleBottomSheetFragment {
            val args = Bundle().apply {
                centers?.let {arrayList ->
                    putParcelableArrayList(KEY_CENTERS, ArrayList(arrayList))
                }
                categories?.let {arrayList ->
                    putParcelableArrayList(KEY_CATEGORIES, ArrayList(arrayList))
                }
            }

            return ScheduleBottomSheetFragment().apply {
                arguments = args
            }
        }
    }
}

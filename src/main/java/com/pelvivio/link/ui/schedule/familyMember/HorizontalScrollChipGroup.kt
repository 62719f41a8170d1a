/*
 * Shows a list of items as single-selection chips and keeps each item's checked flag in step with
 * the chip the user picks. setData stores the list and rebuilds the chips, using each item's id as
 * the chip's view id. setOnChangeListener registers a group listener that restyles every chip,
 * clears every item's flag, then marks and reports the item whose id matches the checked chip.
 * Because the listener reads the lateinit list, setData must run before the first selection
 * change, or an UninitializedPropertyAccessException is thrown.
 */
package com.pelvivio.link.ui.schedule.familyMember

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.mvvmCustomView.MvvmCustomView
import com.quarolor.schedule.ui.IScrollItem
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class HorizontalScrollChipGroup(context: Context, attrs: AttributeSet) : MvvmCustomView(context, attrs) {

    private lateinit var list: List<IScrollItem>

    init {
        inflate(context, R.layout.horizontal_scroll_chip_group, this)
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        findViewById<ChipGroup>(R.id.chip_group)?.apply {
            isSingleSelection = true
        }
    }

    fun setData(aList: List<IScrollItem>) {
        this.list = aList

        findViewById<ChipGroup>(R.id.chip_group)?.removeAllViews()

        list.forEach {
            val chip = View.inflate(context, R.layout.horizontal_scroll_chip, null) as? Chip
            chip?.apply {
                isChecked = it.isChecked()
                // The item's id becomes the view id, and the change listener finds the item by
                // this id, so ids must be unique within the list.
                id = it.id()
                text = it.name()
                this@HorizontalScrollChipGroup.findViewById<ChipGroup>(R.id.chip_group)?.addView(this)

                // Runs after isChecked is set, so a chip that starts checked gets no border.
                updateChip(this)
            }
        }
    }

    fun setOnChangeListener(listener: ((IScrollItem) -> Unit)?) {
        findViewById<ChipGroup>(R.id.chip_group)?.apply {
            this.setOnCheckedChangeListener(object : ChipGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: ChipGroup, checkedId: Int) {
                    for (i in group.children.toList()) {
                        (i as Chip).apply {
                            updateChip(this)
                        }
                    }

                    list.forEach {
                        it.setChecked(false)
                    }

                    // If the checked id matches no item, no item is marked and the listener is not
                    // called, but every item's flag has already been cleared.
                    list.firstOrNull {
                        it.id() == checkedId
                    }?.apply {
                        setChecked(true)

                        listener?.invoke(this)
                    }
                }
            })
        }
    }

    private fun updateChip(it: Chip) {
        // Checked chips have no border and unchecked chips get a 1-pixel stroke, so the selected
        // chip stands out.
        if (it.isChecked)
            it.chipStrokeWidth = 0f
        else
            it.chipStrokeWidth = 1f
    }
}

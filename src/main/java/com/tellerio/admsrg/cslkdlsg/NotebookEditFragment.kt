/*
 * Lists the notes from NoteStore in a RecyclerView and lets the user open, add, multi-select and
 * delete them. initViews wires the top-bar buttons and the adapter. loadNotes queries the store
 * again and hands the list to the adapter; onRefresh calls it, onStatusChanged calls it on "add",
 * and a confirmed delete calls it too. Selection lives in each NoteItem's editing and selected
 * flags inside the adapter's data. updateSelectionState recounts those flags to drive the counter
 * text, the select-all icon and the delete button, and loadNotes calls resetEditMode first so they
 * restart from zero.
 */
package com.tellerio.admsrg.cslkdlsg

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseFragment
import app.feature.core.notebook.NoteDeleteDialog
import app.feature.core.notebook.NoteItem
import app.feature.core.notebook.NoteEventListener
import app.feature.core.notebook.NoteStore
import app.text.ExtraStore
import app.text.MessageHelper
import app.text.StatusBarHelper
import app.text.ClickHelper
class NotebookEditFragment : BaseFragment(), NoteEventListener {
    private var adapter: NotebookAdapter? = null

    /**
     * Holds the same list handed to the adapter in loadNotes, so a click position indexes both. It
     * stays empty until loadNotes first runs.
     */
    private var notes: List<NoteItem> = ArrayList()
    /**
     * Flips only on the select-all button, so it records that button's last action rather than
     * whether every item is selected.
     */
    private var editMode = false
    /**
     * Rebuilt by updateSelectionState and zeroed by resetEditMode; the delete button reads it.
     */
    private var selectedCount: Int = 0
    /**
     * Built on the first delete tap that has a selection, then reused.
     */
    private var deleteDialog: NoteDeleteDialog? = null
    /**
     * Read once when the fragment is constructed, so every note made by the add button gets this
     * same value.
     */
    private val sizes = NoteStore.defaultSizes()

    override fun getLayoutId(): Int {
        return R.layout.fragment_notebook_edit
    }

    override fun initViews() {
        // Set here and cleared again in onResume.
        ExtraStore.put("is_note_na", true)
        StatusBarHelper.setupTopBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_notebook_top))
        StatusBarHelper.setLightStatusBar(requireActivity())

        ClickHelper.setOnClick(requireView().findViewById<ImageView>(R.id.iv_notebook_add), object : ClickHelper.Callback {
            override fun onClick() {
                // A new note only carries the default sizes; everything else keeps its defaults
                Navigator.open(requireActivity(), NoteItem(sizes = sizes), this@NotebookEditFragment)
            }
        })

        ClickHelper.setOnClick(requireView().findViewById<TextView>(R.id.iv_notebook_edit), object : ClickHelper.Callback {
            override fun onClick() {
                // The edit bar's visibility is the mode: hidden means enter edit mode, shown means
                // leave it.
                if (requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility == View.GONE) {
                    requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.iv_notebook_edit).text = "取消"
                    // Marks every item as editing so the adapter can show its selector. The
                    // adapter exists by any tap, because it is assigned further down in initViews.
                    for (i in 0 until adapter?.data!!.size) {
                        adapter?.data!![i].editing = true
                        adapter?.notifyDataSetChanged()
                    }
                } else {
                    resetEditMode()
                }
            }
        })

        ClickHelper.setOnClick(requireView().findViewById<TextView>(R.id.tv_delete), object : ClickHelper.Callback {
            override fun onClick() {
                // With nothing selected, shows a message instead of the dialog.
                if (selectedCount == 0) {
                    MessageHelper.show("请选择要删除的照相")
                } else {
                    if (deleteDialog == null) {
                        deleteDialog = NoteDeleteDialog(requireActivity(), "是否删除照相")
                    }

                    // The callback is set again on each tap, so it reads the adapter data current
                    // at confirm time.
                    deleteDialog!!.setCallback(object : NoteDeleteDialog.Callback {
                        override fun delete() {
                            // Deletes each selected item one at a time, then reloads, which also
                            // leaves edit mode. Example: items 0 and 2 of 3 selected gives two
                            // deletes and a reload showing one note.
                            for (i in 0 until adapter?.data!!.size) {
                                if (adapter?.data!![i].selected) {
                                    NoteStore.delete(adapter?.data!![i])
                                }
                            }
                            loadNotes()
                        }
                    })
                    deleteDialog!!.show()
                }
            }
        })


        adapter = NotebookAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).adapter = adapter
        // Registers the per-item selector so its taps reach onItemChildClick rather than
        // onItemClick.
        adapter?.addChildClickViewIds(R.id.iv_picture_selector)

        adapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            onItemClick(adapter, view, position)
        }

        adapter?.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            onItemChildClick(adapter, view, position)
        }

        requireView().findViewById<ImageView>(R.id.iv_all_selector).setOnClickListener { it: View? ->
            onSelectAllClick(it)
        }
    }

    // Toggles between selecting and clearing every note
    fun onSelectAllClick(view: View?) {
        // The first tap selects every item and the next clears them all, whatever single toggles
        // happened in between.
        editMode = !editMode
        if (editMode) {
            for (i in 0 until adapter?.data!!.size) {
                adapter?.data!![i].selected = true
                adapter?.notifyDataSetChanged()
                updateSelectionState()
            }
        } else {
            for (i in 0 until adapter?.data!!.size) {
                adapter?.data!![i].selected = false
                adapter?.notifyDataSetChanged()
                updateSelectionState()
            }
        }
    }

    private fun loadNotes() {
        resetEditMode()
        // Reverses whatever order queryAll returns. resetEditMode has just cleared the flags on
        // the old list before it is replaced.
        notes = NoteStore.queryAll().reversed()
        if (notes.isNotEmpty()) {
            adapter?.setNewData(notes)
            requireView().findViewById<TextView>(R.id.iv_notebook_edit).visibility = View.VISIBLE
        } else {
            adapter?.setNewData(notes)
            // With no notes, the adapter shows the empty layout and the edit button is hidden, so
            // edit mode cannot be entered.
            adapter?.setEmptyView(R.layout.item_list_empty)
            requireView().findViewById<TextView>(R.id.iv_notebook_edit).visibility = View.GONE
        }
    }

    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Reads from notes, which mirrors the adapter data after loadNotes.
        Navigator.open(requireActivity(), notes[position], this@NotebookEditFragment)
    }

    fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.iv_picture_selector) {
            // Toggles only this item, then recounts.
            this.adapter?.data!![position].selected = !this.adapter?.data!![position].selected
            this.adapter?.notifyDataSetChanged()
            updateSelectionState()
        }
    }

    private fun updateSelectionState() {
        // Recounts from scratch. Example: 3 items with 2 selected gives a count of 2, the
        // unselected icon, a label showing 2 and delete enabled; all 3 selected switches to the
        // selected icon. An empty list also shows the selected icon, since 0 equals 0.
        selectedCount = 0
        for (i in 0 until adapter?.data!!.size) {
            if (adapter?.data!![i].selected) {
                selectedCount++
            }
        }
        if (selectedCount == adapter?.data!!.size) {
            requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.drawable.ic_selected)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.drawable.ic_unselected)
        }

        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选" + selectedCount + "个"
        requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = selectedCount > 0
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag that initViews set, on any resume where it is still true.
        if (ExtraStore.getBoolean("is_note_na")) {
            ExtraStore.put("is_note_na", false)
        }
    }

    override fun onStatusChanged(status: String) {
        // Other status values are ignored.
        if (status == "add") {
            resetEditMode()
            loadNotes()
        }
    }

    /**
     * Returns to browse mode: hides the edit bar, restores the button label, clears both flags on
     * every item, and resets the counter, icon and delete button. It dereferences the adapter, so
     * it must not run before initViews.
     */
    private fun resetEditMode() {
        requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.iv_notebook_edit).text = "编辑"

        for (i in 0 until adapter?.data!!.size) {
            adapter?.data!![i].editing = false
            adapter?.data!![i].selected = false
            adapter?.notifyDataSetChanged()
        }
        selectedCount = 0
        editMode = false
        requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.drawable.ic_unselected)
        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选" + 0 + "个"
        requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = false
    }

    override fun onRefresh() {
        loadNotes()
    }
}

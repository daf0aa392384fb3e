package com.misaren.adapters

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.misaren.extensions.current

/**
 * Lets the user reorder a prayer's images by long-pressing one and dragging it along the strip in
 * dragDirs. The rows move on screen during the drag; on drop the new order is written to the
 * item's relay and reported to the delegate's listener as ImagesReordered.
 */
class ImagesItemTouchCallback(
    private val adapter: PrayerImagesAdapter,
    private val item: PrayerComponent.Images,
    private val delegate: PrayerAdapterDelegate.Images,
    dragDirs: Int
) : ItemTouchHelper.SimpleCallback(dragDirs, 0) {

    /**
     * The order being dragged into; null when no drag has moved anything yet.
     */
    private var reorderedUrls: MutableList<String>? = null

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) return false
        val urls = reorderedUrls ?: adapter.urls.toMutableList().also { reorderedUrls = it }
        urls.add(toPosition, urls.removeAt(fromPosition))
        adapter.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val urls = reorderedUrls ?: return
        reorderedUrls = null
        // The relay feeds the adapter, which then rebinds every row in the new order.
        item.value.current = urls
        delegate.actionListener(PrayerAction.ImagesReordered(urls))
    }
}

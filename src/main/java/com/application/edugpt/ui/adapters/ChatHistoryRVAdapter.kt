/*
 * Binds a list of ChatHistory items into chat_history_item rows, one row per entry, and turns a
 * tap on a row into a call to onClick with that row's item. The list is read by position on every
 * bind and its size is the item count, so the rows show whatever the list holds when RecyclerView
 * asks. The adapter keeps no other state.
 */
package com.application.edugpt.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.edugpt.R
import com.application.edugpt.data.models.ChatHistory

/**
 * Rows of past exchanges: the question, the answer and the time; a tap hands the row's item to
 * onClick.
 */
class ChatHistoryRVAdapter(
    private val list: List<ChatHistory>,
    private val context: Context,
    private val onClick: (ChatHistory) -> Unit
) : RecyclerView.Adapter<ChatHistoryRVAdapter.ViewHolder>() {

    /**
     * Finds the three text views once, when the row is inflated, so each later bind only sets
     * their text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.user_text)
        val description: TextView = view.findViewById(R.id.descriptionText)
        val timestamp: TextView = view.findViewById(R.id.timestampText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_history_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.title.text = item.title
        holder.description.text = item.description
        holder.timestamp.text = item.timestamp
        // The listener is replaced on every bind, so a recycled row reports the item now at its
        // position, not the one it showed before.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount(): Int = list.size
}

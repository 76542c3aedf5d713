/*
 * Shows a conversation from a list of Chat entries using two row kinds. Entries whose chatgpt flag
 * is true get the gpt_chat layout with copy, like and dislike buttons, and all others get the
 * plain user_chat layout. getItemViewType picks the kind from the flag, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder branches on the holder's class, so all three
 * must agree. Every reply row shares the clipboard and the onClick callback.
 */
package com.application.edugpt.ui.adapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.edugpt.R
import com.application.edugpt.data.models.Chat
import com.application.edugpt.utils.Constants

/**
 * The conversation: the user's messages (user_chat) and the replies (gpt_chat, Chat.chatgpt). A
 * reply's copy button puts its text on the clipboard; its like and dislike buttons hand the reply
 * and the tapped view to onClick.
 */
class ChatsRVAdapter(
    private val list: List<Chat>,
    private val context: Context,
    private val clipboard: ClipboardManager,
    private val onClick: (Chat, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.userText)
    }

    class GptViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.gptText)
        val copy: ImageView = view.findViewById(R.id.copy)
        val like: ImageView = view.findViewById(R.id.like)
        val dislike: ImageView = view.findViewById(R.id.dislike)
    }

    /**
     * For example, an entry with chatgpt = true yields GPT (1) and one with false yields USER (0);
     * only these two values reach onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = if (list[position].chatgpt) GPT else USER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == GPT) GptViewHolder(inflater.inflate(R.layout.gpt_chat, parent, false))
        else UserViewHolder(inflater.inflate(R.layout.user_chat, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chat = list[position]
        if (holder is UserViewHolder) {
            holder.text.text = chat.message
            return
        }
        // The cast holds because any holder that is not a UserViewHolder was made by the GPT
        // branch of onCreateViewHolder. Adding a third view type without changing this would throw
        // ClassCastException.
        holder as GptViewHolder
        holder.text.text = chat.message
        holder.copy.setOnClickListener {
            // Puts the message on the clipboard as plain text labelled "text", replacing the
            // current clip, then passes "Copied!" to Constants.showToast.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", chat.message))
            Constants.showToast(context, "Copied!")
        }
        // Like and dislike share one callback; the tapped view passed as it is the only thing that
        // tells the caller which button was pressed.
        holder.like.setOnClickListener { onClick(chat, it) }
        holder.dislike.setOnClickListener { onClick(chat, it) }
    }

    override fun getItemCount(): Int = list.size

    /**
     * These private view-type keys only need to differ from each other.
     */
    private companion object {
        const val USER = 0
        const val GPT = 1
    }
}

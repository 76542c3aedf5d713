/*
 * Lists example prompt strings in example_item rows and passes the tapped row's string to onClick.
 * The list is read by position on each bind, so the row count always equals the list size.
 */
package com.application.edugpt.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.edugpt.R

/**
 * Example prompts; a tap hands the prompt's text to onClick.
 */
class ExampleRVAdapter(
    private val list: List<String>,
    private val context: Context,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<ExampleRVAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.example_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val example = list[position]
        holder.text.text = example
        // The listener is set on every bind, so a recycled row sends the prompt now at its
        // position.
        holder.itemView.setOnClickListener { onClick(example) }
    }

    override fun getItemCount(): Int = list.size
}

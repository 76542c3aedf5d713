/*
 * Shows the user's past chats in a RecyclerView, read through the hosting MainActivity's shared
 * view model. onCreateView inflates the layout and finds the list. onViewCreated then builds the
 * adapter over a local list and observes the history LiveData. Only after that does it ask the
 * view model to load history for the stored user token. Each result rebuilds the list
 * newest-first.
 */
package com.application.edugpt.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.application.edugpt.R
import com.application.edugpt.data.models.ChatHistory
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.adapters.ChatHistoryRVAdapter
import com.application.edugpt.utils.Constants

class ChatHistoryFragment : Fragment() {
  private lateinit var mainActivity: MainActivity
  private lateinit var historyList: ArrayList<ChatHistory>
  private lateinit var historyRV: RecyclerView

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    // Inflate the layout for this fragment
    val view = inflater.inflate(R.layout.fragment_chat_history, container, false)
    historyRV = view.findViewById(R.id.historyRV)
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    historyList = ArrayList()
    // Throws ClassCastException if the fragment is hosted by any other activity.
    mainActivity = requireActivity() as MainActivity
    historyRV.setHasFixedSize(true)

    val adapter =
        ChatHistoryRVAdapter(historyList, requireContext()) {
          mainActivity.showChatDialog(it)
        }
    historyRV.adapter = adapter

    // A null or empty result leaves the list unchanged and only shows a toast.
    mainActivity.mainViewModel.chatsHistoryLiveData.observe(viewLifecycleOwner) { res ->
      if (res != null && res.isNotEmpty()) {
        // historyList is the adapter's own backing list, so it is mutated in place and the adapter
        // is then told to redraw.
        historyList.clear()
        res.forEach {
          val newData =
              ChatHistory(
                  it.query.orEmpty(),
                  it.response.orEmpty().replace("\n", ""),
                  it.userId.orEmpty(),
                  Constants.getTimeAndDate(it.createdTime.orEmpty()))
          historyList.add(newData)
        }
        historyList.reverse() //show from latest chats
        adapter.notifyDataSetChanged()
      } else {
        Constants.showToast(requireContext(), "Failed to load Chats History!")
      }
    }
    mainActivity.mainViewModel.getChatsHistory(Constants.getUserToken(requireContext()))
  }
}

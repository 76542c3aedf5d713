/*
 * Runs a chat screen. It binds views when the view is created, loads example prompts and wires the
 * listeners. A send adds a user row, starts a repeating "Thinking" loader through a Handler and
 * asks the activity's mainViewModel to send the prompt. The reply comes back through
 * sendPromptLiveData to chatsObserver, which stops the loader and adds reply rows. Both
 * updateChatUi overloads share chatsList with the adapter, and the refresh card resends
 * previousMessageText without adding a new user row.
 */
package com.application.edugpt.ui.fragments

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.application.edugpt.R
import com.application.edugpt.data.models.Chat
import com.application.edugpt.data.models.ChatExample
import com.application.edugpt.data.models.ChatPromptBody
import com.application.edugpt.data.models.ChatPromptResponse
import com.application.edugpt.data.network.RetrofitApi
import com.application.edugpt.data.network.RetrofitClient
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.adapters.ChatsRVAdapter
import com.application.edugpt.ui.adapters.ExampleRVAdapter
import com.application.edugpt.utils.Constants
import com.application.edugpt.utils.SharedPrefHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatFragment : Fragment() {
    private lateinit var topLayout: RelativeLayout
    private lateinit var typeLayout: RelativeLayout
    private lateinit var refresh: CardView
    private lateinit var send: ImageView
    private lateinit var message: EditText
    private lateinit var loaderText: TextView
    private lateinit var examplesRV: RecyclerView
    private lateinit var chatsRV: RecyclerView
    /**
     * Backing list for chatsRVAdapter; rows are only appended, and notifyDataSetChanged redraws
     * the whole list after each append.
     */
    private lateinit var chatsList: ArrayList<Chat>
    private lateinit var chatsRVAdapter: ChatsRVAdapter
    private lateinit var exampleAdapter: ExampleRVAdapter
    private lateinit var retrofit: RetrofitApi
    private lateinit var activity: MainActivity
    /**
     * Holds the trimmed input text kept current by the TextWatcher; allGood reads it and a send
     * clears it.
     */
    private var messageText = ""
    /**
     * Holds the last user message or the last example picked, which is what the refresh card
     * resends.
     */
    private var previousMessageText=""
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * fragment, and every runnable post and removal goes through it.
     */
    private val handler = Handler()

    /**
     * A null response only hides the loader. Each choice whose text and response id are both
     * non-null is added trimmed under the response id, so several choices share one id. A message
     * or error is added under id -1 instead.
     */
    private val chatsObserver = Observer<ChatPromptResponse?> { response ->
        handler.removeCallbacks(runnable)
        if (loaderText.visibility == View.VISIBLE) {
            loaderText.visibility = View.GONE
        }
        if (response != null) {
            if (response.choices != null) {
                for (choice in response.choices) {
                    choice?.text?.let { text ->
                        response.id?.let { id ->
                            updateChatUi(text.trim(), id)
                        }
                    }
                }
            } else if (response.message != null) {
                updateChatUi(response.message, -1)
            } else if (response.error != null) {
                updateChatUi(response.error, -1)
            }
            // This also covers a response whose choices gave no usable text, so the user can still
            // resend.
            if (refresh.visibility == View.GONE) {
                refresh.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_chat, container, false)
        examplesRV = view.findViewById(R.id.examplesRV)
        chatsRV = view.findViewById(R.id.chatsRV)
        send = view.findViewById(R.id.send)
        message = view.findViewById(R.id.message)
        refresh = view.findViewById(R.id.refreshCard)
        topLayout = view.findViewById(R.id.topLayout)
        typeLayout = view.findViewById(R.id.typeLayout)
        loaderText = view.findViewById(R.id.loaderText)
        return view
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        retrofit = RetrofitClient.create()
        chatsList = ArrayList()
        // The cast throws if the host is not MainActivity; its mainViewModel serves prompts, likes
        // and dislikes.
        activity = requireActivity() as MainActivity
        examplesRV.setHasFixedSize(true)
        chatsRV.setHasFixedSize(true)
        // getExamples uses retrofit, and its fallback uses activity, so this call must come after
        // both are assigned.
        getExamples()
        val clipboard =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The like view id selects likePrompt and any other clicked view selects dislikePrompt; a
        // chat without an id sends -1.
        chatsRVAdapter = ChatsRVAdapter(chatsList, requireContext(), clipboard){chat,view->
            val token = Constants.getUserToken(requireContext())
            if (view.id == R.id.like) activity.mainViewModel.likePrompt(token, chat.id ?: -1)
            else activity.mainViewModel.dislikePrompt(token, chat.id ?: -1)
        }
        chatsRV.adapter = chatsRVAdapter

        message.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(v, 0)
            }
        }

        message.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Trimming means whitespace-only input leaves messageText empty, so allGood blocks the
            // send.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                messageText = s?.toString()?.trim() ?: ""
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        send.setOnClickListener {
            if (allGood()) {
                topLayout.visibility = View.GONE
                // The message is sent before the field is cleared, because setText("") fires
                // onTextChanged and empties messageText.
                sendMessage(messageText,false)
                message.setText("")
                message.clearFocus()
                messageText = ""
                hideKeypad(it)
            }
        }

        refresh.setOnClickListener {
            // Passing repeated as true skips adding a user row and only hides the refresh card
            // while waiting.
            sendMessage(previousMessageText,true)
        }

        typeLayout.setOnClickListener { message.isFocusable = true }

        // Binding to viewLifecycleOwner removes the observer when the view is destroyed. As
        // LiveData behaves, a new observer gets the latest stored value, so the last reply can
        // reappear when the view is recreated.
        activity.mainViewModel.sendPromptLiveData.observe(viewLifecycleOwner, chatsObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The runnable writes to loaderText, so its reposting must stop once the view is gone.
        handler.removeCallbacks(runnable)
    }

    // Cycles the loader text through one to three dots
    private val runnable: Runnable = object : Runnable {
        // Steps 1, 2 and 3, then resets to 0, so the dots run one, two, three, one and so on.
        var count = 0
        override fun run() {
            count++
            when (count) {
                1 -> loaderText.text = "Thinking."
                2 -> loaderText.text = "Thinking.."
                3 -> loaderText.text = "Thinking..."
            }
            if (count == 3) {
                count = 0
            }
            // Reposts itself every 2000 ms until removeCallbacks is called; the first tick comes
            // 1000 ms after sendMessage posts it.
            handler.postDelayed(this, 2000)
        }
    }

    private fun scrollDown() {
        val adapter = chatsRV.adapter
        if (adapter != null) {
            val lastItemIndex: Int = adapter.itemCount - 1
            chatsRV.smoothScrollToPosition(lastItemIndex)
        }
    }

    private fun hideKeypad(currentView: View) {
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(currentView.windowToken, 0)
    }

    private fun allGood(): Boolean {
        return messageText.isNotEmpty()
    }

    private fun sendMessage(message: String, repeated: Boolean) {
        if (!repeated) {
            updateChatUi(message)
        } else {
            // Hides the refresh card so the same message cannot be resent while a reply is
            // pending.
            if (refresh.visibility == View.VISIBLE) {
                refresh.visibility = View.GONE
            }
        }
        if (loaderText.visibility == View.GONE) {
            loaderText.visibility = View.VISIBLE
        }
        // One chain at a time: a send while one runs starts it again.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 1000)
        val promptType = Constants.getPromptType(requireContext())
        // With no stored prompt type, the body falls back to "QA".
        val promptBody = ChatPromptBody(message, promptType ?: "QA")
        // The header is "Bearer " followed by the access_token value read from the user-details
        // preference file.
        activity.mainViewModel.sendPrompt(
            "Bearer ${SharedPrefHandler.getInstance(
                requireContext(), SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
            )?.getValue("access_token")}", promptBody
        )
    }

    private fun updateChatUi(message: String) {
        // Recording each typed message here lets refresh resend the latest one.
        previousMessageText=message

        if (refresh.visibility == View.VISIBLE) {
            refresh.visibility = View.GONE
        }
        // User rows are built with false where reply rows use true, and they get no id.
        chatsList.add(Chat(message, false, ""))
        chatsRVAdapter.notifyDataSetChanged()
    }

    private fun updateChatUi(message: String, id: Int) {
        val chat = Chat(message, true, "", id)
        Log.d("TAG", "updateChatUi: " + chatsList.contains(chat))
        // contains relies on Chat's equality. A redelivered reply with the same text and id 7 is
        // skipped, but id -1 rows such as errors are always added.
        if (!chatsList.contains(chat) || id == -1) {
            Log.d("TAG", "updateChatUi: $chat")
            chatsList.add(chat)
            chatsRVAdapter.notifyDataSetChanged()
            // Scrolling only after an append means itemCount is at least one here.
            scrollDown()
        }
        // The refresh card is shown even when a duplicate was skipped.
        if (refresh.visibility == View.GONE) {
            refresh.visibility = View.VISIBLE
        }
    }

    private fun getExamples() {
        val listPrompts = ArrayList<String>()
        val token = Constants.getUserToken(requireContext())
        val promptType = Constants.getPromptType(requireContext())
        // When no prompt type is stored, the built-in examples are used without any network call.
        if (promptType == null) {
            generateData()
            return
        }
        try {
            // The callback runs later, so the example list stays empty until a response or a
            // failure arrives.
            retrofit.fetchExamples(token, promptType)
                .enqueue(object : Callback<List<ChatExample>> {
                    override fun onResponse(
                        call: Call<List<ChatExample>>,
                        response: Response<List<ChatExample>>
                    ) {
                        // A non-success status, a null or empty body, a network failure and an
                        // exception while enqueueing all fall back to the built-in examples.
                        if (!response.isSuccessful) {
                            generateData()
                            return
                        } else if (response.body().isNullOrEmpty()) {
                            generateData()
                            return
                        }

                        // The body was checked to be non-null and non-empty above, so the non-null
                        // assertion holds; only each example's query is shown.
                        for (detail in response.body()!!) listPrompts.add(detail.query)
                        exampleAdapter = ExampleRVAdapter(listPrompts, activity) { text ->
                            val example = text.removeSurrounding("\"")
                            println(example)
                            message.setText(example)
                            messageText=example
                            // Picking an example also makes it the message that refresh would
                            // resend.
                            previousMessageText=messageText

                        }
                        examplesRV.adapter = exampleAdapter
                    }

                    override fun onFailure(call: Call<List<ChatExample>>, t: Throwable) {
                        Log.d("TAG", "onFailure: " + t.message)
                        generateData()
                    }
                })
        } catch (e: Exception) {
            // Covers exceptions thrown while building or enqueueing the call, which then fall back
            // to the built-in examples.
            e.printStackTrace()
            Log.d("TAG", "getExamples: " + e.message)
            generateData()
        }
    }

    /**
     * Four fixed prompts, with the same click handling as the network examples, so both paths fill
     * the input the same way.
     */
    private fun generateData() {
        val listPrompts = ArrayList<String>()
        listPrompts.add("Explain Blockchain")
        listPrompts.add("Explain pythagorean theorem")
        listPrompts.add("Solve a math problem 3^(4)/3^(2) ")
        listPrompts.add("Write an email to accept client’s Email")
        exampleAdapter = ExampleRVAdapter(listPrompts, activity) { text ->
            val example = text.removeSurrounding("\"")
            println(example)
            message.setText(example)
            messageText=example
            previousMessageText=messageText
        }
        examplesRV.adapter = exampleAdapter
    }
}

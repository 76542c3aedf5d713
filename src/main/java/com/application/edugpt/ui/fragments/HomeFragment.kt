/*
 * Runs the home screen, which offers prompt-category cards, a short list of recent chats and a
 * premium banner. onCreateView inflates the layout and binds every view field. onViewCreated
 * builds an adapter over historyList and observes the ten-latest-chats LiveData on MainActivity's
 * mainViewModel. It then requests that history with the stored user token, and each result refills
 * the list with at most three rows. Each category card saves a prompt type through
 * Constants.updatePromptType and then navigates to the chat screen.
 */
package com.application.edugpt.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.application.edugpt.R
import com.application.edugpt.data.models.ChatHistory
import com.application.edugpt.data.models.Question
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.adapters.ChatHistoryRVAdapter
import com.application.edugpt.utils.Constants

/**
 * All view fields are lateinit, so they must be bound in onCreateView before onViewCreated touches
 * them.
 */
class HomeFragment : Fragment() {

    private lateinit var questionRV: RecyclerView


    //Question Categories
    private lateinit var questionCard: CardView
    private lateinit var grammarCorrection: CardView
    private lateinit var languageTranslate: CardView
    private lateinit var adCopy: CardView
    private lateinit var tldr: CardView
    private lateinit var essayOutline: CardView
    private lateinit var interviewQuestions: CardView
    private lateinit var studyNotes: CardView
    private lateinit var explainCode: CardView
    private lateinit var sql: CardView
    private lateinit var email: CardView


    //chat history
    private lateinit var seeAll: TextView
    private lateinit var historyLayout: RelativeLayout
    private lateinit var historyRV: RecyclerView
    private lateinit var premium: RelativeLayout
    /**
     * Holds the host cast to MainActivity, assigned in onViewCreated. The click listeners and
     * getChatsHistory read mainViewModel and other members through it, so it must be set before
     * either runs.
     */
    private lateinit var activity: MainActivity

    // Declare a list to hold the data
    private lateinit var historyList: ArrayList<ChatHistory>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_home, container, false)
        questionRV = view.findViewById(R.id.questionRV)

        //Question Categories
        val all = view.findViewById<View>(R.id.questionsLayout)
        // The category cards are looked up inside the questionsLayout container rather than the
        // root view.
        questionCard = all.findViewById(R.id.qa)
        grammarCorrection = all.findViewById(R.id.grammarCorrection)
        languageTranslate = all.findViewById(R.id.languageTranslate)
        adCopy = all.findViewById(R.id.adCopy)
        tldr = all.findViewById(R.id.tldr)
        essayOutline = all.findViewById(R.id.essayOutline)
        interviewQuestions = all.findViewById(R.id.interviewQuestions)
        studyNotes = all.findViewById(R.id.studyNotes)
        explainCode = all.findViewById(R.id.explainCode)
        sql = all.findViewById(R.id.sql)
        email = all.findViewById(R.id.email)

        seeAll = view.findViewById(R.id.seeAll)
        historyRV = view.findViewById(R.id.historyRV)
        historyLayout = view.findViewById(R.id.topLayout)
        premium = view.findViewById(R.id.layout2)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new list is created for each view. The adapter keeps this same reference, so the
        // observer can clear and refill it in place and then notify the adapter.
        historyList = ArrayList()
        activity = requireActivity() as MainActivity
        historyRV.setHasFixedSize(true)
        // Tapping a history row passes its ChatHistory to the activity's showChatDialog.
        val chatHistoryRVadapter = ChatHistoryRVAdapter(historyList, requireContext()) { chat ->
            activity.showChatDialog(chat)
        }
        historyRV.adapter = chatHistoryRVadapter

        // Observing with viewLifecycleOwner ties delivery to the view's lifetime rather than the
        // fragment's.
        activity.mainViewModel.tenLatestChatsHistoryLiveData.observe(viewLifecycleOwner) { response ->
            if (!response.isNullOrEmpty()) {
                historyLayout.visibility = View.VISIBLE
                historyRV.visibility = View.VISIBLE
                var count = 0
                // Clearing first stops repeated emissions from appending the same chats again.
                historyList.clear()
                // Only the three most recent chats are shown here
                for (history in response) {
                    // The loop stops once three items are added. A response of ten chats yields
                    // three rows, while a response of two chats yields both.
                    if (count == 3) {
                        break
                    }
                    // Null fields become empty strings. Newlines are stripped from the response so
                    // the description is a single line, and createdTime is formatted through
                    // Constants.getTimeAndDate.
                    val chatHistory = ChatHistory(
                        title = history.query ?: "",
                        description = (history.response ?: "").replace("\n", ""),
                        userProfile = history.userId ?: "",
                        timestamp = Constants.getTimeAndDate(history.createdTime ?: "")
                    )
                    historyList.add(chatHistory)
                    count++
                }
                // The whole list has been replaced, so the adapter is told that every item may
                // have changed.
                chatHistoryRVadapter.notifyDataSetChanged()
            } else {
                historyLayout.visibility = View.GONE
                historyRV.visibility = View.GONE
            }
        }

        // This is called after the observer is attached, and the history it requests comes back
        // through tenLatestChatsHistoryLiveData.
        getChatsHistory()



        // Each card stores its prompt-type string before calling navigate, and every card uses the
        // same action to the chat fragment.
        questionCard.setOnClickListener {
            Constants.updatePromptType(requireContext(), "QA")
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }

        grammarCorrection.setOnClickListener {
            Constants.updatePromptType(
                requireContext(),
                "GRAMMERCORRECTION"
            )
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }

        languageTranslate.setOnClickListener {
            Constants.updatePromptType(
                requireContext(),
                "LANGUAGETRANSLATE"
            )
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }
        adCopy.setOnClickListener {
            Constants.updatePromptType(requireContext(), "ADCOPY")
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }
        tldr.setOnClickListener {
            Constants.updatePromptType(requireContext(), "TLDR")
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }
        essayOutline.setOnClickListener {
            Constants.updatePromptType(requireContext(), "ESSAY")
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }
        interviewQuestions.setOnClickListener {
            Constants.updatePromptType(
                requireContext(),
                "INTERVIEWQUESTIONS"
            )
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }
        studyNotes.setOnClickListener {
            Constants.updatePromptType(
                requireContext(),
                "STUDYNOTES"
            )
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }
        // Both explainCode and sql store "QA", the same type as questionCard.
        explainCode.setOnClickListener {
            Constants.updatePromptType(
                requireContext(),
                "QA"
            )
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }
        sql.setOnClickListener {
            Constants.updatePromptType(
                requireContext(),
                "QA"
            )
            findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }
        email.setOnClickListener {
            Constants.updatePromptType(
                requireContext(),
                "EMAIL"
            )
           findNavController().navigate(R.id.action_homeFragment_to_chatFragment)
        }

        // This opens the full chat history screen instead of the three-row preview.
        seeAll.setOnClickListener {
            findNavController().navigate(R.id.action_homeFragment_to_chatHistoryFragment)
        }

        premium.setOnClickListener {
            // The flag is set on the activity before goToWallet is called.
            activity.premiumClick = true
            activity.goToWallet()
        }

    }

    /**
     * The token is read from Constants with the fragment's context, and the view model request's
     * result reaches the observer registered in onViewCreated.
     */
    private fun getChatsHistory() {
        val userToken = Constants.getUserToken(requireContext())
        activity.mainViewModel.getTenLatestChatsHistory(userToken)
    }

    /**
     * Builds a list of three Question items that all share the same title and body text.
     */
    private fun generateData(): ArrayList<Question> {
        val questionList = ArrayList<Question>()

        // Create sample data items
        val question1 =
            Question(
                "Update with a question",
                "Include an image for each update, extracted from the webpage or manually chosen."
            )
        val question2 =
            Question(
                "Update with a question",
                "Include an image for each update, extracted from the webpage or manually chosen."
            )
        val question3 =
            Question(
                "Update with a question",
                "Include an image for each update, extracted from the webpage or manually chosen."
            )

        // Add items to the list
        questionList.add(question1)
        questionList.add(question2)
        questionList.add(question3)
        return questionList
    }
}

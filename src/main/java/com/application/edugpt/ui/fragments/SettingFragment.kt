/*
 * Shows the settings screen: it inflates its layout, finds four row layouts, and wires three of
 * them to open web pages and the fourth to the host activity's sign-out dialog. onCreateView must
 * run before onViewCreated, because the click wiring uses the rows found there.
 */
package com.application.edugpt.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.application.edugpt.R
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.utils.Constants

class SettingFragment : Fragment() {

    /**
     * Set in onViewCreated by casting the host activity, so a host that is not MainActivity makes
     * that cast throw.
     */
    private lateinit var activity: MainActivity
    private lateinit var feedback: RelativeLayout
    private lateinit var privacy: RelativeLayout
    private lateinit var terms: RelativeLayout
    private lateinit var signout: RelativeLayout


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_setting, container, false)

        terms = view.findViewById(R.id.termsOfServiceLayout)
        privacy = view.findViewById(R.id.privacyPolicyLayout)
        feedback = view.findViewById(R.id.feedbackLayout)
        signout = view.findViewById(R.id.signOutLayout)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity = requireActivity() as MainActivity
        // Each row gets its own ACTION_VIEW intent, and its URI is set on every click just before
        // it starts, so the system opens the link in an app that can show it.
        val tosIntent = Intent(Intent.ACTION_VIEW)
        val privacyIntent = Intent(Intent.ACTION_VIEW)
        val feedbackIntent = Intent(Intent.ACTION_VIEW)
        terms.setOnClickListener {
            tosIntent.data = Uri.parse(Constants.TOS_URL)
            startActivity(tosIntent)
        }
        feedback.setOnClickListener {
            feedbackIntent.data = Uri.parse(Constants.FEEDBACK_URL)
            startActivity(feedbackIntent)
        }
        privacy.setOnClickListener {
            privacyIntent.data = Uri.parse(Constants.PRIVACY_URL)
            startActivity(privacyIntent)
        }

        // Sign-out is passed to the host activity, which shows the dialog and acts on the choice.
        signout.setOnClickListener {
            activity.signoutDialog()
        }


    }


}
